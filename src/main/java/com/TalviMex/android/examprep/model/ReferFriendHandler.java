/*
 * Holds one referral row: a name string, an int imageId and a packageList string, each with a
 * plain getter and setter.
 */
package com.TalviMex.android.examprep.model;

public class ReferFriendHandler {
    String namelist;
    /**
     * imageId stays 0 until set.
     */
    int imageId;
       String packageList;

    public String getPackageList() {
        return packageList;
    }

    public void setPackageList(String packageList) {
        this.packageList = packageList;
    }

    public String getNamelist() {
        return namelist;
    }

    public void setNamelist(String namelist) {
        this.namelist = namelist;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
