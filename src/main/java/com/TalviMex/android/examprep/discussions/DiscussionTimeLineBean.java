/*
 * A mutable holder filled through setters. options and replies keep the JSON objects as passed in
 * rather than parsed types, and likes is the only numeric field.
 */
package com.TalviMex.android.examprep.discussions;

import org.json.JSONArray;
import org.json.JSONObject;

/** One post of the discussion timeline (discussions-new.php question_listing). */
public class DiscussionTimeLineBean {

    /**
     * Callers read this object's keys themselves; nothing here checks its shape.
     */
    private JSONObject options;
    private String date;
    private String image;
    private int likes;
    private String name;
    private String question;
    private JSONArray replies;
    private String doc;
    private String id;
    private String video;

    public JSONObject getOptions() {
        return options;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns 0 until setLikes is called.
     */
    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public JSONArray getReplies() {
        return replies;
    }

    public void setReplies(JSONArray replies) {
        this.replies = replies;
    }

    /**
     * doc, id and video have setters only; nothing in this class reads them back.
     */
    public void setDoc(String doc) {
        this.doc = doc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
