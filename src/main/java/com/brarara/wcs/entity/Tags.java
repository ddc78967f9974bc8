/*
 * Holds a tag's id, name and value as public fields.
 */
package com.brarara.wcs.entity;

/**
 * 标记内容，图片展示时附加，可以为图片加上sm标记类等
 * 
 */
public class Tags
{
    public int tagId;

    public String tagName;

    public String tagValue;
}
