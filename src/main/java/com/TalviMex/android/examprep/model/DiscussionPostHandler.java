/*
 * Mutable record for one discussion post that also carries one response and one reply. The
 * constructor fills every field except postDetails in a single call, and getters and setters then
 * read or replace fields one at a time. Ids, names, images, dates and times are strings, while
 * like, dislike and reply counts are ints. Nothing validates or copies input, and many accessor
 * names use a lowercase prefix such as getpostId, which callers must match exactly.
 */
package com.TalviMex.android.examprep.model;

public class DiscussionPostHandler {

    /**
     * Post id, its author's id, name and image, and the post text read by getpostDesc.
     */
    String postId, userId, userName, userImage, postDesc;
    String postDate, postTime;
    /**
     * Responder fields, plus description, which getDesc and setDesc expose.
     */
    String responder_id, responder_name, responder_image, response_date, response_time, description;
    /**
     * Person and reply fields; personImage is read and written as getpersonImg and setpersonImg.
     */
    String personId, personName, personImage, reply_id, reply_date, reply_desc, reply_time;
    /**
     * Not a constructor parameter, so it stays null until setpostDetail, whose name lacks the s
     * that getpostDetails has.
     */
    String postDetails;
    /**
     * Counts as ints; reply_likes and reply_dislikes are exposed as getReplyLike and
     * getReplyDislike.
     */
    int like, dislike, replyCount, reply_likes, reply_dislikes;

    /**
     * Arguments are positional and 20 of the 25 are strings, so a swapped pair still compiles.
     * Note that _reply_desc comes before _reply_date here, unlike the field order.
     */
    public DiscussionPostHandler(String _postId, String _userId,
                                 String _userName, String _userImage, String _postDesc,
                                 String _postDate, String _postTime, String _responder_id,
                                 String _responder_name, String _responder_image, String _response_date,
                                 String _response_time, String _description, String _personId,
                                 String _personName, String _personImage, String _reply_id,
                                 String _reply_desc, String _reply_date, String _reply_time, int _like,
                                 int _dislike, int _replyCount, int _reply_likes, int _reply_dislikes)

    {

        postId = _postId;
        userId = _userId;
        userName = _userName;
        userImage = _userImage;
        postDesc = _postDesc;
        postDate = _postDate;
        postTime = _postTime;
        responder_id = _responder_id;
        responder_name = _responder_name;
        responder_image = _responder_image;
        response_date = _response_date;
        response_time = _response_time;
        description = _description;
        personId = _personId;
        personName = _personName;
        personImage = _personImage;
        // reply_id, reply_desc, reply_date and reply_time are each assigned from the matching
        // parameter, so this order differs from the declaration but not from the arguments.
        reply_id = _reply_id;
        reply_desc = _reply_desc;
        reply_date = _reply_date;
        reply_time = _reply_time;
        // Like and dislike counts for the post itself; reply tallies are kept apart in reply_likes
        // and reply_dislikes.
        like = _like;
        dislike = _dislike;
        replyCount = _replyCount;
        reply_likes = _reply_likes;
        reply_dislikes=_reply_dislikes;

    }

    public String getpostId() {
        return postId;

    }

    public void setpostId(String _postId) {
        postId = _postId;
    }

    public String getpostDetails() {
        return postDetails;

    }

    /**
     * Sets only postDetails; the constructor never touches it.
     */
    public void setpostDetail(String _postDetails) {
        postDetails = _postDetails;
    }

    public String getuserId() {
        return userId;

    }

    public void setuserId(String _userId) {
        userId = _userId;
    }

    public String getuserName() {
        return userName;

    }

    public void setuserName(String _userName) {
        userName = _userName;
    }

    public String getuserImage() {
        return userImage;

    }

    public void setuserImage(String _userImage) {
        userImage = _userImage;
    }


    public String getpostDesc() {
        return postDesc;

    }

    public void setpostDesc(String _postDesc) {
        postDesc = _postDesc;
    }

    public String getpostDate() {
        return postDate;

    }

    public void setpostDate(String _postDate) {
        postDate = _postDate;
    }

    public String getpostTime() {
        return postTime;

    }

    public void setpostTime(String _postTime) {
        postTime = _postTime;
    }

    public String getResponderId() {
        return responder_id;

    }

    public void setResponderId(String _responder_id) {
        responder_id = _responder_id;
    }

    public String getResponderName() {
        return responder_name;

    }

    public void setResponderName(String _responder_name) {
        responder_name = _responder_name;
    }

    public String getResponderImage() {
        return responder_image;

    }

    public void setResponderImage(String _responder_image) {
        responder_image = _responder_image;
    }

    public String getResponseDate() {
        return response_date;

    }

    public void setResponseDate(String _response_date) {
        response_date = _response_date;
    }

    public String getResponseTime() {
        return response_time;

    }


    public void setResponseTime(String _response_time) {
        response_time = _response_time;
    }


    public String getDesc() {
        return description;

    }

    public void setDesc(String _description) {
        description = _description;
    }

    public String getpersonId() {
        return personId;

    }

    /**
     * These setters qualify with this. because most parameters reuse the field name.
     */
    public void setpersonId(String personId) {
        this.personId = personId;
    }

    public String getpersonName() {
        return personName;

    }

    public void setpersonName(String personName) {
        this.personName = personName;
    }

    public String getpersonImg() {
        return personImage;

    }

    public void setpersonImg(String personImg) {
        this.personImage = personImg;
    }

    public String getreplyId() {
        return reply_id;

    }

    public void setreplyId(String reply_id) {
        this.reply_id = reply_id;
    }

    public String getreplyDate() {
        return reply_date;

    }

    public void setreplyDate(String reply_date) {
        this.reply_date = reply_date;
    }

    public String getreplyDesc() {
        return reply_desc;

    }

    public void setreplyDesc(String reply_desc) {
        this.reply_desc = reply_desc;
    }

    public String getreplyTime() {
        return reply_time;

    }

    public void setreplyTime(String reply_time) {
        this.reply_time = reply_time;
    }

    public int getLike() {
        return like;

    }

    /**
     * No range check, so negative values are stored as given.
     */
    public void setLike(int _like) {
        like = _like;
    }

    public int getDisLike() {
        return dislike;

    }

    public void setDisLike(int _dislike) {
        dislike = _dislike;
    }

    public int getReplyCount() {
        return replyCount;

    }

    /**
     * Overwrites the count; it is not kept in step with any reply data held here.
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * Getter and setter names are singular while the fields are plural.
     */
    public int getReplyLike() {
        return reply_likes;

    }

    public void setReplyLike(int likes) {
        reply_likes = likes;
    }

    public int getReplyDislike() {
        return reply_dislikes;

    }

    public void setReplyDislike(int dislikes) {
        reply_dislikes = dislikes;
    }



}
