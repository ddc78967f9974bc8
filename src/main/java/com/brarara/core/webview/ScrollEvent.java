package com.brarara.core.webview;

import android.view.View;

public class ScrollEvent {
	/**
	 * Last X Scroll Position
	 */
	public int oldLeft;
	
	/**
	 * Last Y Scroll Position
	 */
	public int oldTop;
	
	/**
	 * New X Scroll Position
	 */
	public int left;
	
	/**
	 * New Y Scroll Position
	 */
	public int top;
	
	/**
	 * The View that scrolled
	 */
	private View targetView;
	
	/**
	 * Calculate the horizontal distance scrolled
	 * @return integer
	 */
	public int dl() {
		return (this.left - this.oldLeft);
	}
	
	/**
	 * Calculate the vertical distance scrolled
	 * @return integer
	 */
	public int dt() {
		return (this.top - this.oldTop);
	}
	
	public ScrollEvent(int l, int t, int oldl, int oldt, View target) {
		this.oldLeft = oldl;
		this.oldTop = oldt;
		this.left = l;
		this.top = t;
		this.targetView = target;
	}
	
	public View getTargetView() {
		return this.targetView;
	}

}
