// Stand-in for the markupartist ActionBar widget: a bar with a home button at the left and a row of action
// buttons at the right; each button shows its action's drawable and runs the action's performAction on click.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ActionBar extends LinearLayout {

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    public abstract static class AbstractAction implements Action {
        private final int drawable;

        public AbstractAction(int drawable) {
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }
    }

    private final ImageButton homeButton;
    private final LinearLayout actions;
    private Integer actionViewBackground;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        homeButton = new ImageButton(context);
        // The app looks the home button up by its own id name, actionbar_home_btn.
        int homeId = getResources().getIdentifier("actionbar_home_btn", "id", context.getPackageName());
        homeButton.setId(homeId != 0 ? homeId : generateViewId());
        homeButton.setVisibility(GONE);
        actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        actions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addView(homeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(actions, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void setHomeAction(Action action) {
        bind(homeButton, action);
        homeButton.setVisibility(VISIBLE);
    }

    public void addAction(Action action) {
        ImageButton button = new ImageButton(getContext());
        if (actionViewBackground != null) {
            button.setBackgroundColor(actionViewBackground);
        }
        bind(button, action);
        actions.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** The view of the action at the given index, in the order the actions were added. */
    public View getChildView(int index) {
        return actions.getChildAt(index);
    }

    /** Sets the background color of the home and action buttons, those there now and those added later. */
    public void setActionViewBackground(int color) {
        actionViewBackground = color;
        homeButton.setBackgroundColor(color);
        for (int i = 0; i < actions.getChildCount(); i++) {
            actions.getChildAt(i).setBackgroundColor(color);
        }
    }

    private static void bind(ImageButton button, final Action action) {
        button.setImageResource(action.getDrawable());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.performAction(view);
            }
        });
    }

    public void addAction(View view) {
        actions.addView(view);
    }
}
