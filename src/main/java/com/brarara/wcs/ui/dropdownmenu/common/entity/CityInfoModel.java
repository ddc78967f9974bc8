/*
 * Plain holder that pairs a sub-area's numeric id with its display name.
 */
package com.brarara.wcs.ui.dropdownmenu.common.entity;

/**
 * A sub-area of the area filter.
 */
public class CityInfoModel {

    private int cityId;
    private String name;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
