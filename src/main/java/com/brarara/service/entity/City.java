/*
 * Describes a city: id, name, a second name field called ename, and coordinates kept as strings.
 * Sorting uses ename only, while toString prints every field on one line.
 */
package com.brarara.service.entity;

public class City implements Comparable<City> {

    private long cityId;

    /**
     * The name starts as an empty string, but ename has no default, so ename is null until it is
     * set.
     */
    private String name = "";

    private String ename;

    private String longitude;

    private String latitude;

    public long getCityId() {

        return cityId;
    }

    public String getEname() {

        return ename;
    }

    public String getLatitude() {

        return latitude;
    }

    public String getLongitude() {

        return longitude;
    }

    public String getName() {

        return name;
    }

    public void setCityId(long cityId) {

        this.cityId = cityId;
    }

    public void setEname(String ename) {

        this.ename = ename;
    }

    public void setLatitude(String latitude) {

        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {

        this.longitude = longitude;
    }

    public void setName(String name) {

        this.name = name;
    }

    @Override
    public String toString() {

        return "  id  " + cityId + "  name " + name + "  ename   " + ename +
                "  long " + longitude + "   lat " + latitude;
    }

    /**
     * Orders by ename in case-sensitive String order. Because ename has no default, sorting any
     * City whose ename was never set throws NullPointerException.
     */
    @Override
    public int compareTo(City another) {

        return this.ename.compareTo(another.ename);
    }
}
