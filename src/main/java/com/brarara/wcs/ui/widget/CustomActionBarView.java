/*
 * Hosts a bar layout with a title and two action containers, and turns Action objects into
 * clickable item views. Callers add actions to either container. createActionView chooses a text
 * label, a bundled drawable, a remotely loaded image or an icon-font glyph from the Action's
 * strings, and stores the Action as the view's tag. A click on any item reaches onClick, which
 * reads that tag and calls performAction. The removal helpers work on whatever ViewGroup is passed
 * in.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.joanzapata.iconify.widget.IconTextView;
import com.brarara.common.resource.ResourceUtil;
import com.brarara.wcs.R;

import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;

public class CustomActionBarView extends RelativeLayout implements OnClickListener {

    /**
     * An item shown in the bar. A non-empty title takes precedence over the drawable string, and
     * the drawable string chooses how the icon is shown.
     */
    public static interface Action {

        void performAction(View view);

        String getTitle();

        String getDrawable();
    }

    @SuppressWarnings("serial")
    public static class ActionList extends LinkedList<Action> {
    }

    /**
     * Kept for the Glide request that loads remote icons.
     */
    private Context context;
    private RelativeLayout actionBarView;
    private TextView titleView;
    private LinearLayout rightActions;
    private LinearLayout leftActions;
    private LayoutInflater inflater;

    public CustomActionBarView(Context context) {
        super(context);
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionBarView = (RelativeLayout) inflater.inflate(R.layout.custom_actionbar_view, null);

        addView(actionBarView);

        leftActions = (LinearLayout) actionBarView.findViewById(R.id.actionbar_left_actions);
        rightActions = (LinearLayout) actionBarView.findViewById(R.id.actionbar_right_actions);
        titleView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
    }

    /**
     * Each branch leaves only one of the three child views visible: the title text, the image or
     * the icon-font text. If both title and drawable are empty, no visibility is changed and the
     * layout's defaults stay.
     */
    private View createActionView(ViewGroup parent, Action action) {
        final String title = action.getTitle();
        final String drawable = action.getDrawable();
        View view = inflater.inflate(R.layout.custom_actionbar_view_item, parent, false);

        TextView titleView = (TextView) view.findViewById(R.id.title);

        ImageView drawableView = (ImageView) view.findViewById(R.id.icon_imageview);

        IconTextView drawableTextView = (IconTextView) view.findViewById(R.id.icon_textview);

        if (StringUtils.isNotEmpty(title)) {

            titleView.setVisibility(View.VISIBLE);
            drawableView.setVisibility(View.GONE);
            drawableTextView.setVisibility(View.GONE);
            titleView.setText(title);

        } else if (StringUtils.isNotEmpty(drawable)) {

            // Names starting with "wcs" map to a bundled drawable, so "wcs-back" is looked up as
            // the resource name "ic_wcs_back".
            boolean isAsset = drawable.startsWith("wcs");

            if (isAsset) {
                drawableView.setVisibility(View.VISIBLE);
                drawableTextView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);

                try {
                    drawableView.setImageResource(ResourceUtil.getDrawableId(getContext(), "ic_" + drawable.replace("-", "_")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                final boolean httpsUrl = URLUtil.isHttpsUrl(drawable);
                final boolean httpUrl = URLUtil.isHttpUrl(drawable);
                if (httpsUrl || httpUrl) {
                    drawableView.setVisibility(View.VISIBLE);
                    drawableTextView.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);

                    // Glide fetches the http or https URL and sets the result on the image view
                    // asynchronously.
                    final RequestManager requestManager = Glide.with(context);
                    final DrawableTypeRequest<String> request = requestManager.load(drawable);
                    request.into(drawableView);
                } else {
                    drawableView.setVisibility(View.GONE);
                    drawableTextView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);
                    // Any other string is treated as an icon-font name and wrapped in the braces
                    // IconTextView expects, so "fa-home" becomes "{fa-home}".
                    drawableTextView.setText("{" + drawable + "}");
                }
            }
        }

        // onClick finds the Action through this tag, so replacing the tag would stop clicks from
        // reaching the action.
        view.setTag(action);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Wraps the drawable so the tint list can be applied. The returned wrapper, not the argument,
     * carries the tint.
     */
    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Appends the item, because the insert index is the current child count.
     */
    public void addAction(ViewGroup parent, Action action) {
        addAction(parent, action, parent.getChildCount());
    }

    public void addAction(ViewGroup parent, Action action, int index) {
        View view = createActionView(parent, action);
        parent.addView(view, index);
    }

    /**
     * Adds the actions in list order, each one after the previous.
     */
    public void addActions(ViewGroup parent, ActionList actionList) {
        final int size = actionList.size();
        for (int i = 0; i < size; i++)
            addAction(parent, actionList.get(i));
    }

    public void addLeftAction(Action action) {
        addAction(leftActions, action);
    }

    /**
     * Inserts at index 0, so right actions appear in reverse order of adding: adding A and then B
     * shows B before A.
     */
    public void addRightAction(Action action) {
        addAction(rightActions, action, 0);
    }

    /**
     * Counts every child of parent, whether or not it was created from an Action.
     */
    public int getActionCount(ViewGroup parent) {
        return parent.getChildCount();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Only views tagged with an Action react. Any other view that uses this listener is
        // ignored.
        if (tag instanceof Action) {
            Action action = (Action) tag;
            action.performAction(view);
        }
    }

    public void removeAction(ViewGroup parent, Action action) {
        final int actionCount = parent.getChildCount();
        for (int i = 0; i < actionCount; i++) {
            final View view = parent.getChildAt(i);
            if (view != null) {
                final Object tag = view.getTag();
                // Matching uses the Action's equals, so with plain object identity only the same
                // instance is removed.
                if ((tag instanceof Action) && (tag.equals(action))) {
                    parent.removeView(view);
                }
            }
        }
    }

    public void removeActionAt(ViewGroup parent, int index) {
        parent.removeViewAt(index);
    }

    public void removeAllActions(ViewGroup parent) {
        parent.removeAllViews();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
