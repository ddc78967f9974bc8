/*
 * Shows one project row in one of two modes chosen by projectType. Type 2 shows only an
 * advertisement image, and any other type shows the icon, price, tried count, name and two flag
 * icons. populateFrom saves projectType in a field that resetViewHolder reads, so calling
 * resetViewHolder before the next populateFrom clears the image slot that the previous item used.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

public class ProjectJsonHolder {

    @InjectView(R.id.wrapperView)
    View wrapperView;

    @InjectView(R.id.projectValueTextView)
    TextView projectValueTextView;

    @InjectView(R.id.projectQuantityTextView)
    TextView projectQuantityTextView;

    @InjectView(R.id.projectNameTextView)
    TextView projectNameTextView;

    @InjectView(R.id.projectIconImageView)
    ImageView projectIconImageView;

    @InjectView(R.id.locationIconImageView)
    ImageView locationIconImageView;

    @InjectView(R.id.flagImageView)
    ImageView flagImageView;

    @InjectView(R.id.adImageView)
    ImageView adImageview;

    /**
     * The projectType of the item filled most recently, used by resetViewHolder; it is 0 before
     * the first fill, so the first reset clears projectIconImageView.
     */
    private int projectType;

    private Activity activity;

    public ProjectJsonHolder(Activity activity, View view) {
        this.activity = activity;
        // Binds the eight annotated fields from view, so populateFrom and resetViewHolder find
        // them set.
        ButterKnife.inject(this, view);
    }

    public void populateFrom(JsonObject jsonObject) {
        String projectName = AndroidUtil.jsonElementToString(jsonObject.get("projectName"));
        String projectIcon = AndroidUtil.jsonElementToString(jsonObject.get("projectIcon"));
        int projectStatusIndicator = AndroidUtil.jsonElementToInteger(jsonObject.get("projectStatusIndicator"));
        String projectValue = AndroidUtil.jsonElementToString(jsonObject.get("projectValue"));
        int projectQuantityTried = AndroidUtil.jsonElementToInteger(jsonObject.get("projectQuantityTried"));
        int projectLocationFlag = AndroidUtil.jsonElementToInteger(jsonObject.get("projectLocationFlag"));
        projectType = AndroidUtil.jsonElementToInteger(jsonObject.get("projectType"));

        // For the advertisement type, GONE removes the wrapper and flag from the layout
        // completely, while INVISIBLE would still reserve their space.
        if (projectType == 2) {//广告位
            adImageview.setVisibility(View.VISIBLE);
            wrapperView.setVisibility(View.GONE);
            flagImageView.setVisibility(View.GONE);

            // An empty icon URL loads nothing and leaves the view's current image, which is why
            // the adapter clears it first.
            if (StringUtils.isNotEmpty(projectIcon)) {
                ImageLoader.getInstance().displayImage(projectIcon, adImageview);
            }
        } else {
            adImageview.setVisibility(View.GONE);
            wrapperView.setVisibility(View.VISIBLE);
            flagImageView.setVisibility(View.VISIBLE);

            if (StringUtils.isNotEmpty(projectIcon)) {
                ImageLoader.getInstance().displayImage(projectIcon, projectIconImageView);
            }

            // The price gets a full-width ￥ prefix and the count a 人 suffix, so projectValue "20"
            // with 150 tried shows ￥20 and 150人.
            projectValueTextView.setText("￥" + projectValue);
            projectQuantityTextView.setText(projectQuantityTried + "人");
            projectNameTextView.setText(projectName);

            //标签
            if (projectStatusIndicator == 2) {//HOT项目
                flagImageView.setImageResource(R.drawable.taskall_ico_hot);//设置HOT图标
            } else if (projectStatusIndicator == 1) {
                flagImageView.setImageResource(R.drawable.taskall_ico_new);//设置NEW图标
            } else if (projectStatusIndicator == 0) {//普通项目
                flagImageView.setImageDrawable(null);
            }
            //地理位置标签
            if (projectLocationFlag == 0) {//普通项目
                locationIconImageView.setImageDrawable(null);
            } else {//地理位置相关的项目
                locationIconImageView.setImageResource(R.drawable.ic_distance_gray);//设置地理位置定位图标
            }
        }

    }

    public void resetViewHolder() {
        // The branch follows the previous item's type, so only the image view that item used is
        // cleared. The null checks cover fields that injection has not bound.
        if (projectType == 2) {
            if (adImageview != null) {
                adImageview.setImageDrawable(null);
            }
        } else {
            if (projectIconImageView != null) {
                projectIconImageView.setImageDrawable(null);
            }
        }
    }

}
