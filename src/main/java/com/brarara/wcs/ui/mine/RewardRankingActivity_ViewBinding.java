/*
 * Connects RewardRankingActivity's annotated fields to its layout. The constructor looks up each
 * required view under a root view, assigns it to the activity's public field, and then loads the
 * two tab drawables from that root's context. unbind clears the view fields once and drops the
 * activity reference.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class RewardRankingActivity_ViewBinding implements Unbinder
{
    private RewardRankingActivity boundActivity;

    @UiThread
    public RewardRankingActivity_ViewBinding(RewardRankingActivity boundActivity)
    {
        // Uses the window's decor view as the root, so each id is searched across the whole window
        // content.
        this(boundActivity, boundActivity.getWindow().getDecorView());
    }

    @UiThread
    public RewardRankingActivity_ViewBinding(RewardRankingActivity boundActivity, View view)
    {
        this.boundActivity = boundActivity;

        // Each quoted field name goes into the error Butter Knife raises when the id is absent or
        // its view has another type.
        boundActivity.btnCountry =
                Utils.findRequiredViewAsType(view, R.id.btn_income, "field 'btnCountry'", Button.class);
        boundActivity.btnCity =
                Utils.findRequiredViewAsType(view, R.id.btn_expense, "field 'btnCity'", Button.class);
        boundActivity.lstVDetail =
                Utils.findRequiredViewAsType(view, R.id.lstV_income, "field 'lstVDetail'",
                        PullToRefreshListView.class);
        boundActivity.layoutData =
                Utils.findRequiredViewAsType(view, R.id.layout_data, "field 'layoutData'",
                        FrameLayout.class);
        boundActivity.layout_nav =
                Utils.findRequiredViewAsType(view, R.id.layout_nav, "field 'layout_nav'",
                        LinearLayout.class);


        Context context = view.getContext();
        boundActivity.drawableUnSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_unselected);
        boundActivity.drawableSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_selected);

    }

    @Override
    @CallSuper
    public void unbind()
    {
        RewardRankingActivity boundActivity = this.boundActivity;
        // A second unbind finds the reference already null and throws instead of clearing again.
        if (boundActivity == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.boundActivity = null;

        // Only the five view fields are reset; the two drawable fields keep their values.
        boundActivity.btnCountry = null;
        boundActivity.btnCity = null;
        boundActivity.lstVDetail = null;
        boundActivity.layoutData = null;
        boundActivity.layout_nav = null;
    }
}
