/*
 * Holds one city's name and int id; the id has a setter but no getter.
 */
package com.TalviMex.android.examprep.model;

public class CityHandler {

    private String name;
    private int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }
}
