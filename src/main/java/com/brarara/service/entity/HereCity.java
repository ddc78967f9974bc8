/*
 * Describes a city with its id, city, state and country names, and a localized name. Ordering uses
 * cityName alone, and toString prints all five fields on one line.
 */
package com.brarara.service.entity;

public class HereCity implements Comparable<HereCity> {
    private long cityId;

    /**
     * Starts as an empty string, so an instance whose name was never set sorts before every
     * non-empty name.
     */
    private String cityName = "";

    private String countryName;

    private String stateName;

    private String localizedName;

    public long getCityId() {

        return cityId;
    }

    public String getCityName() {

        return cityName;
    }

    public String getCountryName() {

        return countryName;
    }

    public String getLocalizedName() {

        return localizedName;
    }

    public String getStateName() {

        return stateName;
    }

    public void setCityId(long cityId) {

        this.cityId = cityId;
    }

    public void setCityName(String cityName) {

        this.cityName = cityName;
    }

    public void setCountryName(String countryName) {

        this.countryName = countryName;
    }

    public void setLocalizedName(String localizedName) {

        this.localizedName = localizedName;
    }

    public void setStateName(String stateName) {

        this.stateName = stateName;
    }

    @Override
    public String toString() {

        return "  id  " + cityId + "  cityName " + cityName + "  countryName   " + countryName +
                "  stateName " + stateName + "   localizedName " + localizedName;
    }

    /**
     * Compares cityName in case-sensitive String order. It throws NullPointerException if either
     * side's cityName was set to null.
     */
    @Override
    public int compareTo(HereCity another) {

        return this.cityName.compareTo(another.cityName);
    }
}
