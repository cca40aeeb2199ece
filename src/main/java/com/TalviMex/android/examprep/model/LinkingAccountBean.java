/*
 * Serializable holder for one linked account. It stores a username, beta_id, name, logo and
 * centreLogos as strings, plus an int paid value. Each field has a plain getter and setter with no
 * checks, so every string reads null until it is set.
 */
package com.TalviMex.android.examprep.model;

import java.io.Serializable;

public class LinkingAccountBean implements Serializable {
    String Username ;
    String beta_id;
    String name;
    String logo;
    /**
     * paid is an int that stays 0 until set, and this class gives its values no further meaning.
     */
    int paid;
    String centreLogos;

    public String getCentreLogos() {
        return centreLogos;
    }

    public void setCentreLogos(String centreLogos) {
        this.centreLogos = centreLogos;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeta_id() {
        return beta_id;
    }

    public void setBeta_id(String beta_id) {
        this.beta_id = beta_id;
    }

    public String getUsername() {
        return Username;
    }

    /**
     * Writes to the capitalised field Username; the parameter differs from it only in case, so no
     * this. prefix is needed.
     */
    public void setUsername(String username) {
        Username = username;
    }
}
