/*
 * Plain mutable holder for one resolved location: coordinates, altitude, direction, accuracy
 * radius, speed, coordinate type, a type code, a message and the address split into country,
 * province, city, district, street and street number. It has no logic beyond getters and setters.
 */
package com.brarara.android.location.entity;

public class LocationInfo {

    /**
     * Numeric fields start at zero, so an instance nobody filled reads as latitude 0, longitude 0,
     * which cannot be told apart from a real fix at that point.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    private float direction;//方向
    private float radius;
    /**
     * String fields start empty rather than null, so getters return an empty string until a setter
     * runs; the setters store whatever they are given, null included, without checks.
     */
    private String coorType = "";
    /**
     * Stored as a bare int code; this class defines no constants for it.
     */
    private int type;
    private float speed;//速度
    private String addrStr = "";//详细地址
    private String country = "";
    private String city = "";
    private String district = "";
    private String province = "";
    //街道（及周边位置信息）
    private String street = "";
    private String streetNumber = "";

    private String msg = "";

    public String getAddrStr() {
        return addrStr;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getCity() {
        return city;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getCountry() {
        return country;
    }

    public float getDirection() {
        return direction;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMsg() {
        return msg;
    }

    public String getProvince() {
        return province;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public int getType() {
        return type;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setType(int type) {
        this.type = type;
    }
}
