/*
 * Holds one PDF note row: a locked int, link, test name, author id and name, date and test id.
 * Only locked, notes link and test name have getters; author id, author name, date and test id
 * cannot be read back from here.
 */
package com.TalviMex.android.examprep.new_category_design_1.bean;

public class New_CategoryPdfHandler {

    /**
     * Defaults to 0; any int is stored unchecked.
     */
    private int locked;
    private String notes_link;
    private String test_name;
    private String author_id;
    private String author_name;
    private String date;
    private String test_id;

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public String getNotes_link() {
        return notes_link;
    }

    public void setNotes_link(String notes_link) {
        this.notes_link = notes_link;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }
}
