/*
 * Carries one map marker's data: the base point, title and snippet, plus reward value, reward
 * point and the raw task JSON string, all as mutable strings. The balloon view shows the reward
 * pair, and CustomItemizedOverlay parses the JSON when the item is tapped.
 */
package com.brarara.wcs.customize;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class CustomOverlayItem extends OverlayItem {

	private String rewardPoint;
	private String rewardValue;
	private String jsonObject;
	
	/**
	 * The arguments take reward value before reward point, which is the opposite of the field
	 * order.
	 */
	public CustomOverlayItem(GeoPoint point, String title, String snippet, String rewardValue, String rewardPoint,String jsonObject) {
		super(point, title, snippet);
		//可扩展
		this.rewardPoint = rewardPoint;
		this.rewardValue = rewardValue;
		this.jsonObject = jsonObject;
	}

	public String getRewardValue() {
		return rewardValue;
	}

	public void setRewardValue(String rewardValue) {
		this.rewardValue = rewardValue;
	}

	public String getRewardPoint() {
		return rewardPoint;
	}

	public void setRewardPoint(String rewardPoint) {
		this.rewardPoint = rewardPoint;
	}

	public String getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(String jsonObject) {
		this.jsonObject = jsonObject;
	}
	
	

}
