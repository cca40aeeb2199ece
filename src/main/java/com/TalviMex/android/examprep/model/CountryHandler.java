/*
 * Holds one country's area code, full name and short name; the short name can be set but not read
 * back.
 */
package com.TalviMex.android.examprep.model;

public class CountryHandler {

    /**
     * Stored as a string, so any leading + or zeros are kept as given.
     */
    private String countryAreaCode;
    private String countryName;
    private String countryShortName;

    public String getCountryAreaCode() {
        return countryAreaCode;
    }

    public void setCountryAreaCode(String countryAreaCode) {
        this.countryAreaCode = countryAreaCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryShortName(String countryShortName) {
        this.countryShortName = countryShortName;
    }
}
