/*
 * Exposes a name through a getter only; nothing in this class assigns it.
 */
package com.TalviMex.android.examprep.model;

public class TCYCityBean {

    private String name;

    public String getName() {
        return name;
    }
}
