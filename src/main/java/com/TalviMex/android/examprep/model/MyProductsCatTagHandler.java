/*
 * Stores an id and a name through setters only; nothing in this class reads either back.
 */
package com.TalviMex.android.examprep.model;

public class MyProductsCatTagHandler {

    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
