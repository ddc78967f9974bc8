package com.brarara.wcs.ui.dropdownmenu.common.entity;

import java.util.List;

/**
 * An area of the area filter: a is its name, b its sub-areas.
 */
public class FilterType {

    public String a;

    public List<CityInfoModel> b;
}
