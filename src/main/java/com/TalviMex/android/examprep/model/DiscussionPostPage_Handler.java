/*
 * Mutable record for one entry on a discussion page. It holds the discussion's title, description,
 * question, image and date, two sets of user identity, counts, a type code and an optional JSON
 * options object, each behind a plain getter and setter.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONObject;

public class DiscussionPostPage_Handler {

    /**
     * uid, uname and uimg are one user; pUser_id and pUser_name in the next line are a second,
     * with no image field.
     */
    String post_id, discussion_desc, uid, uname, uimg;
    String discussion_title, pUser_id, pUser_name, post_date, question, postCount,queImage;
    /**
     * answer_count is an int while postCount is a string; type stays 0 until setType.
     */
    int answer_count, type;
    /**
     * Stays null unless setJobjectoption runs; the object is held by reference, so edits made
     * through the caller's reference show here.
     */
    JSONObject jobjectoption = null;

    public String getQueImage() {
        return queImage;
    }

    public void setQueImage(String queImage) {
        this.queImage = queImage;
    }

    public JSONObject getJobjectoption() {
        return jobjectoption;
    }

    public void setJobjectoption(JSONObject jobjectoption) {
        this.jobjectoption = jobjectoption;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDiscussionTitle() {
        return discussion_title;
    }

    public void setDiscussionTitle(String discussion_title) {
        this.discussion_title = discussion_title;
    }


    /**
     * Accessor names use pUserID while the field uses pUser_id.
     */
    public String getpUserID() {
        return pUser_id;
    }

    public void setpUserID(String pUser_id) {
        this.pUser_id = pUser_id;
    }

    public String getpUserName() {
        return pUser_name;
    }

    public void setpUserName(String pUser_name) {
        this.pUser_name = pUser_name;
    }


    /**
     * getDdesc and setDdesc are the accessors for discussion_desc.
     */
    public String getDdesc() {
        return discussion_desc;
    }

    public void setDdesc(String des) {
        discussion_desc = des;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String id) {
        uid = id;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String name) {
        uname = name;
    }

    public String getUimg() {
        return uimg;
    }

    public void setUimg(String img) {
        uimg = img;
    }

    public String getPostId() {
        return post_id;
    }

    public void setPostId(String id) {
        post_id = id;
    }

    public int getAnswerCount() {
        return answer_count;
    }

    public void setAnswerCount(int count) {
        answer_count = count;
    }

    public String getPostDate() {
        return post_date;
    }

    public void setPostDate(String date) {
        post_date = date;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question_) {
        question = question_;
    }

    public String getPostCount() {
        return postCount;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }

}
