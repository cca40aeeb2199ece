/*
 * Holds an image, message and name for one testimonial, each stored as given by its setter and
 * null until set.
 */
package com.TalviMex.android.examprep.model;

public class NearestCentreTestimonialsHandler {

    private String image;
    private String message;
    private String name;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
