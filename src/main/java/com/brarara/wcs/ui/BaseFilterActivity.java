/*
 * Holds the filter selection for list screens in three SparseIntArrays: selected groups, selected
 * child options and each group's current index. All three are created anew on every setContentView
 * and cleared in onDestroy. The current tab is stored by setCurrentTab in the public currentTab
 * field, while subclasses report it through getCurrentTab.
 */
package com.brarara.wcs.ui;

import android.util.SparseIntArray;
import android.view.View;

import com.brarara.wcs.base.BaseWebViewActivity;

/**
 * Description:任务筛选基类
 * */
public abstract class BaseFilterActivity extends BaseWebViewActivity {
	/**
	 * If the search result has no tasks, the original task id should be kept.
	 */
	public boolean isSaveId=false;//是否保存任务id,如果检索结果没任务，原来得保存
	/**
	 * A value of -1 means no tab has been set yet.
	 */
	public int currentTab=-1;
	/**
	 * 分组
	 */
	public SparseIntArray groupSelectedArray;// 分组选择的结果

	public SparseIntArray getChildSelectedArray() {
		return childSelectedArray;
	}

	public void setChildSelectedArray(SparseIntArray childSelectedArray) {
		this.childSelectedArray = childSelectedArray;
	}

	public SparseIntArray getCurGroupIndexArray() {
		return curGroupIndexArray;
	}

	public void setCurGroupIndexArray(SparseIntArray curGroupIndexArray) {
		this.curGroupIndexArray = curGroupIndexArray;
	}

	/**
	 * 子节点
	 */
	public SparseIntArray childSelectedArray;// 子选项被选中的项

	public SparseIntArray curGroupIndexArray;// 组选择状态

	public SparseIntArray getGroupSelectedArray() {
		return groupSelectedArray;
	}

	public void setGroupSelectedArray(SparseIntArray groupSelectedArray) {
		this.groupSelectedArray = groupSelectedArray;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The clears need the arrays to exist, which means setContentView must have been called
		// before the activity is destroyed.
		groupSelectedArray.clear();
		childSelectedArray.clear();
		curGroupIndexArray.clear();
	}

	/**
	 * 设置当前所在的tab页
	 */
	public void setCurrentTab(int currentTab) {
		this.currentTab=currentTab;
	}

	/**
	 * 子类实现该方法，用于返回当前所在的tab页
	 */
	public abstract int getCurrentTab();

	@Override
	public void setContentView(int layoutResID) {
		// The arrays are recreated before the super call, so each new content view starts with
		// empty filter selections.
		groupSelectedArray = new SparseIntArray();
		childSelectedArray = new SparseIntArray();
		curGroupIndexArray = new SparseIntArray();
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		groupSelectedArray = new SparseIntArray();
		childSelectedArray = new SparseIntArray();
		curGroupIndexArray = new SparseIntArray();
		super.setContentView(view);
	}

}
