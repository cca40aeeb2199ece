/*
 * A plain mutable holder for one waiting entry: an image string, a display name, two id strings,
 * an int status and a flag for showing a reject option. Values are stored and returned exactly as
 * given, with no checks, and unset fields keep Java defaults (null, 0, false).
 */
package com.TalviMex.android.examprep.model;

public class WaitingDataHandler{

    String challenger_img;
    String name;
    String accepter_id;
    String challenger_id;
    /**
     * setStatus and setAccepterStatus both write this one field, and getStatus and
     * getAccepterStatus both read it.
     */
    int status;
    boolean rejectShow;

    public void setAccepterName(String name) {
        this.name = name;
    }

    public void setRejectShow(boolean rejectShow) {
        this.rejectShow = rejectShow;
    }

    public void setAccepterId(String accepter_id) {
        this.accepter_id = accepter_id;
    }

    public void setAccepterStatus(int status) {
        this.status = status;
    }

    public void setAccepterImage(String challenger_img) {
        this.challenger_img = challenger_img;
    }

    public void setChallengerId(String challenger_id) { this.challenger_id = challenger_id; }
    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccepterImage() {
        return challenger_img;
    }

    public String getAccepterName() {
        return name;
    }

    public String getAccepterId() { return accepter_id; }

    public int getAccepterStatus() { return status; }
    public String getChallengerId() { return challenger_id; }

    public int getStatus() {
        return status;
    }

    public boolean getRejectShow() {
        return rejectShow;
    }
}
