package com.brarara.wcs.taskinterface;

/**
 * A screen showing one tag (channel) at a time; getTagId gives the current one.
 */
public interface TagInterface {
    int getTagId();
}
