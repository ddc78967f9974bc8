/*
 * Adds an edit mode and checkbox selection on top of BaseFilterActivity. onCreateOptionsMenu
 * inflates the edit menu, keeps references to its items and sets their starting visibility.
 * switchMenuItem then flips mode between Normal and Edit and shows the matching items.
 * cbCheckedArr is created anew on every setContentView, so the selection helpers need that call to
 * have happened first.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarara.wcs.R;

public class BaseEditActivity extends BaseFilterActivity {
  /**
   * CheckBox的选中状态
   */
  public SparseBooleanArray cbCheckedArr;
  public Handler handler;
  public MenuItem searchItem;
  public MenuItem moreItem;
  public MenuItem submitItem;
  public MenuItem editItem;
  public MenuItem delItem;
  public MenuItem cancleItem;
  public MenuItem listItem;
  public MenuItem mapItem;
  public MenuItem assignItem;

  /**
   * Every instance starts in Normal mode.
   */
  public Mode mode = Mode.Normal;

  public boolean isCanCheck() {
    return true;
  }

  @Override
  public int getCurrentTab() {
    // This class always reports tab 0; subclasses can override that.
    return 0;
  }


  public boolean isEditMode() {
    return mode.equals(Mode.Edit);
  }

  public void clearCbCheckedArr() {
    // This needs setContentView to have run, since that is what creates the array.
    cbCheckedArr.clear();
  }

  public SparseBooleanArray getCbCheckedArr() {
    return cbCheckedArr;
  }

  public Handler getHandler() {
    return handler;
  }

  @Override
  public void onCreateHandledException(Bundle savedInstanceState) {
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_edit, menu);
    searchItem = menu.findItem(R.id.menu_item_search);
    moreItem = menu.findItem(R.id.menu_more);
    mapItem = menu.findItem(R.id.menu_map);
    assignItem = menu.findItem(R.id.menu_assign);
    editItem = menu.findItem(R.id.menu_edit);
    delItem = menu.findItem(R.id.menu_del);
    submitItem = menu.findItem(R.id.menu_submit);
    cancleItem = menu.findItem(R.id.menu_cancle);

    // In the starting state, edit is visible and submit, delete, assign, cancel and map are
    // hidden.
    editItem.setVisible(true);
    submitItem.setVisible(false);
    delItem.setVisible(false);
    assignItem.setVisible(false);
    cancleItem.setVisible(false);
    mapItem.setVisible(false);

    return false;
  }

  @Override
  public void setContentView(int layoutResID) {
    // The array is created before the super call, so each new content view starts with no checked
    // boxes.
    cbCheckedArr = new SparseBooleanArray();
    super.setContentView(layoutResID);
  }

  @Override
  public void setContentView(View view) {
    cbCheckedArr = new SparseBooleanArray();
    super.setContentView(view);
  }

  /**
   * The menu items must already exist, meaning onCreateOptionsMenu has run, or the setVisible
   * calls throw.
   */
  public void switchMenuItem() {
    if (mode.equals(Mode.Edit)) {
      mode = Mode.Normal;
    } else if (mode.equals(Mode.Normal)) {
      mode = Mode.Edit;
    }
    if (mode.equals(Mode.Edit)) {
      editItem.setVisible(false);
      delItem.setVisible(true);
      cancleItem.setVisible(true);
      // Entering edit mode hides the map item, and leaving edit mode does not show it again.
      mapItem.setVisible(false);
    } else if (mode.equals(Mode.Normal)) {
      editItem.setVisible(true);
      delItem.setVisible(false);
      cancleItem.setVisible(false);
    }
  }

  public enum Mode {
    Normal, Edit
  }
}
