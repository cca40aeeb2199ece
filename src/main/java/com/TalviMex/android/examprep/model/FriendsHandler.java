/*
 * Holds one friend entry: id, name, image, city, a categories string and an int status, each with
 * a getter and a setter.
 */
package com.TalviMex.android.examprep.model;

public class FriendsHandler {

    /**
     * categories is one string, not a list; any splitting is left to the caller.
     */
    private String categories;
    private String city;
    private String id;
    private String image;
    private String name;
    /**
     * status is 0 until it is set.
     */
    private int status;

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
