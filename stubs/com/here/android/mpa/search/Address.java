// Stand-in for the HERE SDK's Address: the address of a place; toString() gives its text after a
// "Text:" label.
package com.here.android.mpa.search;

public class Address {
    private String countryName = "";
    private String state = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String houseNumber = "";
    private String text = "";

    public String getCountryName() {
        return countryName;
    }

    public Address setCountryName(String countryName) {
        this.countryName = countryName;
        return this;
    }

    public String getState() {
        return state;
    }

    public Address setState(String state) {
        this.state = state;
        return this;
    }

    public String getCity() {
        return city;
    }

    public Address setCity(String city) {
        this.city = city;
        return this;
    }

    public String getDistrict() {
        return district;
    }

    public Address setDistrict(String district) {
        this.district = district;
        return this;
    }

    public String getStreet() {
        return street;
    }

    public Address setStreet(String street) {
        this.street = street;
        return this;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public Address setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
        return this;
    }

    public String getText() {
        return text;
    }

    public Address setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public String toString() {
        return "Text:" + text;
    }
}
