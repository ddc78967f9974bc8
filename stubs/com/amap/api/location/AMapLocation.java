// Stand-in for the AMap location SDK's AMapLocation: one fix (GCJ-02 coordinates) as an
// AMapLocationClient reports it; error code 0 means success.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;
    public static final int LOCATION_TYPE_GPS = 1;

    private int errorCode;
    private String errorInfo = "success";
    private int locationType;
    private String country = "";
    private String province = "";
    private String city = "";
    private String cityCode = "";
    private String district = "";
    private String adCode = "";
    private String street = "";
    private String streetNum = "";
    private String poiName = "";
    private String address = "";

    AMapLocation(String provider) {
        super(provider);
    }

    void setError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    void setAddress(String country, String province, String city, String district, String street, String streetNum, String poiName) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNum = streetNum;
        this.poiName = poiName;
        this.address = province + (province.equals(city) ? "" : city) + district + street + streetNum;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /**
     * Always an empty string in this stub, since nothing sets it; the AMap SDK fills in the city
     * code when an address is returned.
     */
    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Always an empty string in this stub, since nothing sets it; the AMap SDK fills in the area
     * code when an address is returned.
     */
    public String getAdCode() {
        return adCode;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Gives a fixed 8 for a GPS fix and 0 otherwise; the AMap SDK reports how many satellites the
     * fix actually used.
     */
    public int getSatellites() {
        return locationType == LOCATION_TYPE_GPS ? 8 : 0;
    }
}
