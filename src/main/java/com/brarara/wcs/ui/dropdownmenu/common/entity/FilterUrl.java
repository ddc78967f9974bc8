package com.brarara.wcs.ui.dropdownmenu.common.entity;

/**
 * The current choices of the drop-down filter, shared by the menu and its screen.
 * position is the tab last opened and positionTitle the text to show on it; chosenListType is 0
 * after a double-list choice and 1 after a single-list choice, whose text is singleListText.
 */
public class FilterUrl {

    private static FilterUrl instance;

    public int position;
    public String positionTitle;
    public int chosenListType;
    public String singleListText;

    private String doubleListLeft;
    private String doubleListRight;
    private CityInfoModel cityInfo;
    private String distanceName;
    private int distancePosition = -1;
    private int singleListPosition;

    public static FilterUrl instance() {
        if (instance == null) {
            instance = new FilterUrl();
        }
        return instance;
    }

    public void setDoubleListLeft(String doubleListLeft) {
        this.doubleListLeft = doubleListLeft;
    }

    public void setDoubleListRight(String doubleListRight) {
        this.doubleListRight = doubleListRight;
    }

    public void setPositionTitle(String positionTitle) {
        this.positionTitle = positionTitle;
    }

    public CityInfoModel getCityInfo() {
        return cityInfo;
    }

    public void setCityInfo(CityInfoModel cityInfo) {
        this.cityInfo = cityInfo;
    }

    public void setDistanceName(String distanceName) {
        this.distanceName = distanceName;
    }

    public int getDistancePosition() {
        return distancePosition;
    }

    public void setDistancePosition(int distancePosition) {
        this.distancePosition = distancePosition;
    }

    public int getSingleListPosition() {
        return singleListPosition;
    }

    public void setSingleListPosition(int singleListPosition) {
        this.singleListPosition = singleListPosition;
    }
}
