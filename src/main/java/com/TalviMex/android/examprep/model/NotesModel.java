/*
 * Holds one note entry. Link and author name start as empty strings rather than null, while id and
 * name start null. Id has a setter only, so it cannot be read back here.
 */
package com.TalviMex.android.examprep.model;

public class NotesModel {

    private String link = "";
    /**
     * A plain int that is 0 until set; no check limits it to particular values.
     */
    private int unlocked;
    private String id;
    private String name;
    private String author_name = "";

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }
}
