/*
 * Mutable pair of a display name and its grouping letters; nothing here derives sortLetters from
 * name, so both must be set.
 */
package com.brarara.wcs.entity;

/**
 * 按拼音首字母排序的条目
 */
public class SortModel
{

	private String name; // 名称
	private String sortLetters; // 显示数据拼音的首字母

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSortLetters()
	{
		return sortLetters;
	}

	public void setSortLetters(String sortLetters)
	{
		this.sortLetters = sortLetters;
	}

}
