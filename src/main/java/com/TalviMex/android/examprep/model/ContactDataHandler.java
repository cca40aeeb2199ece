/*
 * Mutable holder for one contact row: name, number, photo thumbnail string, content Uri and a
 * selection flag.
 */
package com.TalviMex.android.examprep.model;

import android.net.Uri;

public class ContactDataHandler {

    String name, number, photoThumb;
    /**
     * Read and written as getChecked and setChecked; false until set.
     */
    boolean selected;
    /**
     * Held by reference as given to setContactUri.
     */
    Uri contactUri;

    public void setName(String n) {
        name = n;
    }

    public void setNumber(String s) {
        number = s;
    }

    public void setChecked(boolean o) {
        selected = o;
    }

    public void setContactUri(Uri obj) {
        contactUri = obj;
    }

    public void setPhotoThumbnail(String thumb) {
        photoThumb = thumb;
    }


    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean getChecked() {
        return selected;
    }

    public Uri getContactUri() {
        return contactUri;
    }

    public String getPhotoThumbnail() {
        return photoThumb;
    }
}
