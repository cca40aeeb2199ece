/*
 * Holds a facility's availability text, name, id and image. Only availability and name have
 * getters, so id and image cannot be read back from here.
 */
package com.TalviMex.android.examprep.model;

public class NearestCentreFacilitiesHandler {

    /**
     * Kept as a string rather than a boolean, exactly as set.
     */
    private String available;
    private String name;
    private String id;
    private String image;

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
