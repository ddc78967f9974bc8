/*
 * Provides the same edit-mode menu handling as BaseEditActivity, but built directly on
 * BaseWebViewActivity. Checkbox selection state is left to subclasses through the two abstract
 * methods. onCreateOptionsMenu inflates the edit menu and stores five items. switchMenuItem
 * toggles mode between Normal and Edit and updates which items are visible. The setContentView
 * overrides only delegate to the superclass.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

public abstract class BaseEditFragmentActivity extends BaseWebViewActivity {

  public Handler handler;
  public MenuItem submitItem;
  public MenuItem editItem;
  public MenuItem delItem;
  public MenuItem cancleItem;

  public MenuItem mapItem;

  /**
   * Every instance starts in Normal mode.
   */
  public Mode mode = Mode.Normal;


  /**
   * Subclasses own and create the selection array.
   */
  public abstract SparseBooleanArray getCbCheckedArr();

  public abstract void clearCbCheckedArr();


  public boolean isEditMode() {
    return mode.equals(Mode.Edit);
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
    editItem = menu.findItem(R.id.menu_edit);
    delItem = menu.findItem(R.id.menu_del);
    submitItem = menu.findItem(R.id.menu_submit);
    cancleItem = menu.findItem(R.id.menu_cancle);
    mapItem = menu.findItem(R.id.menu_map);

    // At start, only edit is visible among the five stored items.
    editItem.setVisible(true);
    submitItem.setVisible(false);
    delItem.setVisible(false);
    cancleItem.setVisible(false);
    mapItem.setVisible(false);
    return false;
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
  }

  /**
   * onCreateOptionsMenu must have run first, because the items are set there.
   */
  public void switchMenuItem() {
    if (mode.equals(Mode.Edit)) {
      mode = Mode.Normal;
    } else if (mode.equals(Mode.Normal)) {
      mode = Mode.Edit;
    }
    if (mode.equals(Mode.Edit)) {
      // Unlike BaseEditActivity, entering edit mode leaves the map item's visibility as it was.
      editItem.setVisible(false);
      delItem.setVisible(true);
      cancleItem.setVisible(true);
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
