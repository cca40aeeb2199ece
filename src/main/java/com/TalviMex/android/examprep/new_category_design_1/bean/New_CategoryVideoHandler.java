/*
 * Holds one video row. New_CategoryVideoAdapter reads its test name for the row label and its
 * locked value to pick the icon, text colour and ring width. Author id, date and test id have
 * setters only.
 */
package com.TalviMex.android.examprep.new_category_design_1.bean;

public class New_CategoryVideoHandler {

    private String author_name;
    /**
     * In New_CategoryVideoAdapter only the value 1 shows as locked. The default 0 and every other
     * value show as unlocked with a 2 px ring.
     */
    private int locked;
    private String video_link;
    private String author_id;
    private String date;
    private String test_id;
    private String test_name;

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }
}
