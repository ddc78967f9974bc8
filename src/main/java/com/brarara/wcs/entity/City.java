/*
 * Plain city record whose natural order comes from ename; longitude and latitude stay strings and
 * are never parsed here.
 */
package com.brarara.wcs.entity;

public class City implements Comparable<City> {
	private long cityId;
	private String name;// 汉字
	private String ename;// 拼音
	private String longitude;// 经度
	private String latitude;// 纬度

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	@Override
	public int compareTo(City another) {
		// Compares ename with String.compareTo, which is case-sensitive by char value, so "Xian"
		// sorts before "beijing"; a null ename on either side throws NullPointerException.
		return this.ename.compareTo(another.ename);
	}

}
