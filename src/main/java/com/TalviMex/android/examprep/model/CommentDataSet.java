/*
 * Mutable holder for one comment: poster id, name and image, post date, text and a total comment
 * count, all as strings.
 */
package com.TalviMex.android.examprep.model;

public class CommentDataSet {

    /**
     * All fields start null until set.
     */
    String uid, uname, image, postedon, comment, totalCommentCount;

    public void setUid(String uid_) {
        uid = uid_;
    }

    public void setImage(String image_) {
        image = image_;
    }

    public void setPostedOn(String postedon_) {
        postedon = postedon_;
    }

    public void setUname(String uname_) {
        uname = uname_;
    }

    public void setCommentText(String comment_) {
        comment = comment_;
    }

    public void setTotalComments(String totalcomments) {
        totalCommentCount = totalcomments;
    }


    public String getUid() {
        return uid;
    }

    public String getImage() {
        return image;
    }

    public String getUname() {
        return uname;
    }

    /**
     * Returns what setPostedOn stored.
     */
    public String getDate() {
        return postedon;
    }

    public String getCommentText() {
        return comment;
    }

    /**
     * Returns what setTotalComments stored; the count is a string and is not parsed here.
     */
    public String getCommentCount() {
        return totalCommentCount;
    }
}
