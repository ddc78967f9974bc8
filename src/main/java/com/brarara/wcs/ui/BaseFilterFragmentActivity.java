/*
 * Holds the same three filter selection arrays and current-tab state as BaseFilterActivity on
 * BaseWebViewActivity. Here the arrays are created in onCreateHandledException rather than in
 * setContentView, and onDestroy clears them. The setters replace an array outright instead of
 * copying into it.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.util.SparseIntArray;

import com.brarara.wcs.base.BaseWebViewActivity;

/**
 * Description:任务筛选基类
 */
public abstract class BaseFilterFragmentActivity extends BaseWebViewActivity {

  /**
   * 分组
   */
  public SparseIntArray groupSelectedArray;// 分组选择的结果
  /**
   * 子节点
   */
  public SparseIntArray childSelectedArray;// 子选项被选中的项
  public SparseIntArray curGroupIndexArray;// 组选择状态


  public boolean isSaveId = false;//是否保存任务id,如果检索结果没任务，原来得保存
  /**
   * A value of -1 means no tab has been set yet.
   */
  public int currentTab = -1;

  @Override
  public void onCreateHandledException(Bundle savedInstanceState) {
    // The arrays start empty when the activity is created and are not recreated when the content
    // view changes.
    groupSelectedArray = new SparseIntArray();
    childSelectedArray = new SparseIntArray();
    curGroupIndexArray = new SparseIntArray();
  }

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

  public SparseIntArray getGroupSelectedArray() {
    return groupSelectedArray;
  }


  public void setGroupSelectedArray(SparseIntArray groupSelectedArray) {
    this.groupSelectedArray = groupSelectedArray;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The clears need onCreateHandledException to have run, because that is where the arrays are
    // created.
    groupSelectedArray.clear();
    childSelectedArray.clear();
    curGroupIndexArray.clear();

  }

  /**
   * 设置当前所在的tab页
   */
  public void setCurrentTab(int currentTab) {
    this.currentTab = currentTab;
  }

  /**
   * 子类实现该方法，用于返回当前所在的tab页
   */
  public abstract int getCurrentTab();

}
