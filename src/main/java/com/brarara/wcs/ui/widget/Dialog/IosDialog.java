/*
 * Shows a list of choices in a platform AlertDialog with a cancel button. setSheetItems stores the
 * items and listener and must come before show, which copies each item's name into the row labels
 * and maps a tapped row back to the item at the same index.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.brarara.wcs.entity.SheetItem;

import java.util.List;

/**
 * Action sheet: one row per SheetItem and a cancel row; a tap reports the item's code.
 */
public class IosDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private List<SheetItem> sheetItems;
    private OnSheetItemClickListener listener;

    public IosDialog(Context context) {
        this.context = context;
    }

    public IosDialog setSheetItems(List<SheetItem> sheetItems, OnSheetItemClickListener listener) {
        this.sheetItems = sheetItems;
        this.listener = listener;
        return this;
    }

    public void show() {
        // A null list gives zero rows, leaving only the cancel button.
        String[] names = new String[sheetItems == null ? 0 : sheetItems.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sheetItems.get(i).getStrItemName();
        }
        new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        // which is the row index, equal to the list index because names were
                        // filled in list order; the listener gets the item's code, not the index.
                        listener.onClick(sheetItems.get(which).getITEM_CODE());
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
