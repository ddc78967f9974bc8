/*
 * Serializable data holder with getters and setters only; nothing here checks that selected is 0
 * or 1 or that orderId values differ between items.
 */
package com.brarara.service.entity;

import java.io.Serializable;

/**
 * A tag (channel) in the user's tag list: id, name, icon, its place in the list, and whether it
 * is selected (1) or not (0).
 */
public class ChannelItem implements Serializable {

    /**
     * Boxed so an item built with the no-argument constructor has a null id, while the other
     * constructors and setId always set one.
     */
    private Long id;

    private String name;

    private String icon;

    /**
     * Position in the tag list; this class only stores it, and callers do any ordering.
     */
    private int orderId;

    private int selected;

    public ChannelItem() {
    }

    public ChannelItem(long id, String name, int orderId, int selected) {
        // Leaves icon null.
        this(id, name, null, orderId, selected);
    }

    public ChannelItem(long id, String name, String icon, int orderId, int selected) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.orderId = orderId;
        this.selected = selected;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
