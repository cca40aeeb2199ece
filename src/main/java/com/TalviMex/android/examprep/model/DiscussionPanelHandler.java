/*
 * A mutable holder filled through setters, with every field a string. Description, title, ID,
 * total post count and url can be read back; share, both dates, image, reply and responder fields
 * are write-only in this class.
 */
package com.TalviMex.android.examprep.model;

/** One discussion of a category as discussion_listing gives it, with its latest post. */
public class DiscussionPanelHandler {

    private String description;
    private String title;
    private String ID;
    private String share;
    /**
     * totalPost is a string, so it must be parsed before any arithmetic.
     */
    private String totalPost;
    private String url;
    /**
     * discussionDate and postingDate are kept as the text given, with no parsing or format check.
     */
    private String discussionDate;
    private String image;
    private String postingDate;
    private String reply;
    private String responderId;
    private String responderName;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getTotalPost() {
        return totalPost;
    }

    public void setTotalPost(String totalPost) {
        this.totalPost = totalPost;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDiscussionDate(String discussionDate) {
        this.discussionDate = discussionDate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPostingDate(String postingDate) {
        this.postingDate = postingDate;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setResponderId(String responderId) {
        this.responderId = responderId;
    }

    public void setResponderName(String responderName) {
        this.responderName = responderName;
    }
}
