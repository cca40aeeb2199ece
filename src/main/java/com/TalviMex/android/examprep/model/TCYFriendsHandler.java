package com.TalviMex.android.examprep.model;

public class TCYFriendsHandler {

    private String button_Text;
    private String categories;
    private String city;
    private String id;
    private String image;
    private String name;

    public String getButton_Text() {
        return button_Text;
    }

    public void setButton_Text(String button_Text) {
        this.button_Text = button_Text;
    }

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
}
