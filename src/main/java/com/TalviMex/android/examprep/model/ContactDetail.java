/*
 * Bare public name and number fields for one contact, with no accessors.
 */
package com.TalviMex.android.examprep.model;

public class ContactDetail {
    public String contactName;
    public String contactNumber;
}
