// Stand-in for the QuickAction library's QuickAction: a popup below an anchor view listing ActionItems; a click
// on an item reports its position and id and closes the popup, closing it otherwise reports a dismiss.
// The popup appears without animation.
package net.londatiga3d.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout track;
    private final PopupWindow popup;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;
    private boolean didAction;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        track.setBackgroundColor(Color.WHITE);
        popup = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!didAction && dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void setAnimStyle(int animStyle) {
        // The popup appears without animation.
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void addActionItem(final ActionItem action) {
        final int pos = track.getChildCount();
        TextView item = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setCompoundDrawablePadding(pad);
        item.setText(action.getTitle());
        item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didAction = true;
                selectActionItem(pos);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                // Every click closes the popup, because this ActionItem has no sticky flag. In the
                // library, a sticky item leaves its popup open.
                popup.dismiss();
            }
        });
        track.addView(item);
    }

    /** Marks the item at pos as selected (its icon and text show their selected state) and the others not. */
    public void selectActionItem(int pos) {
        for (int i = 0; i < track.getChildCount(); i++) {
            track.getChildAt(i).setSelected(i == pos);
        }
    }

    public void show(View anchor) {
        didAction = false;
        // The popup always drops below the anchor. The QuickAction library measures the screen,
        // shows the popup above the anchor when more room is there, and points an arrow at the
        // anchor.
        popup.showAsDropDown(anchor);
    }
}
