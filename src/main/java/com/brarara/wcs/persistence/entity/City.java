/*
 * Holds a city's id, two names and its coordinates, and sorts cities by ename.
 */
package com.brarara.wcs.persistence.entity;

public class City implements Comparable<City> {
	private long cityId;
	private String name;
	private String ename;
	/**
	 * The coordinates are kept as strings and are never parsed here.
	 */
	private String longitude;
	private String latitude;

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

	/**
	 * Sorts by ename in String natural order, which is case-sensitive: "Zurich" sorts before
	 * "amsterdam". Both cities must have a non-null ename, otherwise this throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(City arg0) {
		return ename.compareTo(arg0.ename);
	}
}
