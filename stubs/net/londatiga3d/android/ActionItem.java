// Stand-in for the QuickAction library's ActionItem: one entry (id, title, icon) of a QuickAction popup.
package net.londatiga3d.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private final int actionId;
    private final String title;
    private final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
