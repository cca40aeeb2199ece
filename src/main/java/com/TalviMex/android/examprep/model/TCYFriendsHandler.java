package com.TalviMex.android.examprep.model;

/** A suggested friend: a person as in the friend list, with the label of its invite button. */
public class TCYFriendsHandler extends FriendsHandler {
    private String button_Text;

    public String getButton_Text() {
        return button_Text;
    }

    public void setButton_Text(String button_Text) {
        this.button_Text = button_Text;
    }
}
