/*
 * Holds a company's display settings: id, name, icon references and several color values, all kept
 * as plain strings. Setters store values unchecked, so the format of a color or icon value is
 * decided by whatever reads it.
 */
package com.brarara.service.entity;

public class Company {

    private String backgroundColor;

    private String backgroundIcon;

    private String buttonColor;

    private String icon;

    /**
     * This is a primitive long, so an id that was never set reads as 0, not null.
     */
    private long id;

    private String name;

    private String themeColor;

    private String titleColor;

    public String getBackgroundColor() {

        return backgroundColor;
    }

    public String getBackgroundIcon() {

        return backgroundIcon;
    }

    public String getButtonColor() {

        return buttonColor;
    }

    public String getIcon() {

        return icon;
    }

    public long getId() {

        return id;
    }

    public String getName() {

        return name;
    }

    public String getThemeColor() {

        return themeColor;
    }

    public String getTitleColor() {

        return titleColor;
    }

    public void setBackgroundColor(String backgroundColor) {

        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundIcon(String backgroundIcon) {

        this.backgroundIcon = backgroundIcon;
    }

    public void setButtonColor(String buttonColor) {

        this.buttonColor = buttonColor;
    }

    public void setIcon(String icon) {

        this.icon = icon;
    }

    public void setId(long id) {

        this.id = id;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setThemeColor(String themeColor) {

        this.themeColor = themeColor;
    }

    public void setTitleColor(String titleColor) {

        this.titleColor = titleColor;
    }
}
