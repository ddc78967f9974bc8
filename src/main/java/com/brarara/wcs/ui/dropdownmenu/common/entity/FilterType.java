package com.brarara.wcs.ui.dropdownmenu.common.entity;

import java.util.List;

/**
 * An area of the area filter: its name and its sub-areas.
 */
public class FilterType {

    public String name;

    public List<CityInfoModel> subAreas;
}
