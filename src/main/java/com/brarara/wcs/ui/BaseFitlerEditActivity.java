/*
 * Base activity for filter screens that switch between a normal mode and an edit mode with
 * checkbox selection. onCreateOptionsMenu fills the five MenuItem fields, and switchMenuItem flips
 * mode and changes which of them are visible, so it can only run after the menu has been created.
 * Both setContentView overloads create a new, empty cbCheckedArr before setting the layout, so
 * each content change starts with no rows checked.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarara.wcs.R;

public abstract class BaseFitlerEditActivity extends BaseFilterActivity {
    public Mode mode = Mode.Normal;
    /**
     * Checked state keyed by int position. It stays null until one of the setContentView overloads
     * runs, so calling clearCbCheckedArr before then throws NullPointerException.
     */
    public SparseBooleanArray cbCheckedArr;
    public Handler handler;

    public enum Mode {
        Normal, Edit
    }

    public MenuItem mapItem;
    public MenuItem editItem;
    public MenuItem delItem;
    public MenuItem submitItem;
    public MenuItem cancleItem;

    public boolean isEditMode() {
        return mode.equals(Mode.Edit);
    }


    public SparseBooleanArray getCbCheckedArr() {
        return this.cbCheckedArr;
    }


    public Handler getHandler() {
        return this.handler;
    }

    public void clearCbCheckedArr() {
        this.cbCheckedArr.clear();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        mapItem = menu.findItem(R.id.menu_map);
        editItem = menu.findItem(R.id.menu_edit);
        delItem = menu.findItem(R.id.menu_del);
        submitItem = menu.findItem(R.id.menu_submit);
        cancleItem = menu.findItem(R.id.menu_cancle);

        // The menu starts in Normal mode with only the edit item visible. Submit, delete, cancel
        // and map are hidden.
        editItem.setVisible(true);
        submitItem.setVisible(false);
        delItem.setVisible(false);
        cancleItem.setVisible(false);
        mapItem.setVisible(false);
        return true;

    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {

    }

    @Override
    public void setContentView(int layoutResID) {
        cbCheckedArr = new SparseBooleanArray();
        super.setContentView(layoutResID);
    }

    /**
     * First flips mode. In Edit, the delete and cancel items replace the edit item and the map
     * item is hidden. Normal restores the edit item. Submit visibility is not touched here, so it
     * keeps whatever onCreateOptionsMenu or a subclass set.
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
            mapItem.setVisible(false);
        } else if (mode.equals(Mode.Normal)) {
            editItem.setVisible(true);
            delItem.setVisible(false);
            cancleItem.setVisible(false);
        }
    }

    @Override
    public void setContentView(View view) {
        cbCheckedArr = new SparseBooleanArray();
        super.setContentView(view);
    }

    /**
     * 是否可以选择
     */
    public boolean isCanCheck() {
        return true;
    }
}
