/*
 * Pairs an activity text with its time text. Both are plain strings with a getter and setter and
 * are null until set.
 */
package com.TalviMex.android.examprep.model;

public class RecentActivityHandler {

    private String recentActivity;
    private String time;

    public String getRecentActivity() {
        return recentActivity;
    }

    public void setRecentActivity(String recentActivity) {
        this.recentActivity = recentActivity;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
