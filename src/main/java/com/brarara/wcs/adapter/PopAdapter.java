/*
 * Renders a JsonArray of task objects as list rows. Each row shows the title, subject, store
 * address, reward, points, an optional countdown, distance, tag chips, a badge and a recommend
 * marker. Recycled rows reuse the ViewHolder stored in the view's tag, so getView sets each of
 * these views again on every call. Two taps leave the row. The apply image opens a map at the
 * task's coordinates: Baidu map on the China edition and Google Maps otherwise, each opening a web
 * page when isAppInstalled finds no app. The content area opens TaskActivity with the task id and
 * title.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

public class PopAdapter extends BaseAdapter {

    /**
     * Held by reference and read on every getCount and getView; getCount calls size() on it
     * directly.
     */
    public JsonArray taskList;
    private Context context;

    public PopAdapter(JsonArray taskList, Context context) {
        this.taskList = taskList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the task; the task JSON is read from
     * taskList.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and then stored as the
     * view's tag.
     */
    public class ViewHolder {
        public ImageView btn_apply;
        public ImageView img_badge;
        public ImageView iv_recommend;
        public TextView goodsTextLeft;
        public TextView nameTextLeft;
        public TextView ductAddressRight;
        public TextView txtV_countdown;
        public TextView txtV_price;
        public TextView txtV_score;
        public TextView txt_distance;
        public RelativeLayout layout_content;
        public LinearLayout layout_tags;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the inflater does not apply the layout_* attributes of
            // the XML root.
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_adapter,
                    null);
            holder.layout_tags = (LinearLayout) convertView.findViewById(R.id.layout_tags);
            holder.txt_distance = (TextView) convertView.findViewById(R.id.txt_distance);
            holder.layout_content = (RelativeLayout) convertView.findViewById(R.id.layout_content1);
            holder.nameTextLeft = (TextView) convertView.findViewById(R.id.txt_name);
            holder.ductAddressRight = (TextView) convertView
                    .findViewById(R.id.storeAddress);
            holder.goodsTextLeft = (TextView) convertView.findViewById(R.id.txt_goods);
            holder.txtV_countdown = (TextView) convertView.findViewById(R.id.txtV_countdown);
            holder.txtV_price = (TextView) convertView.findViewById(R.id.txtV_price);
            holder.txtV_score = (TextView) convertView.findViewById(R.id.txtV_score);
            holder.img_badge = (ImageView) convertView.findViewById(R.id.img_badge);
            holder.iv_recommend = (ImageView) convertView.findViewById(R.id.iv_recommend);
            holder.btn_apply = (ImageView) convertView.findViewById(R.id.btn_pop_apply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads all task fields up front through the JsonUtil converters; latitude and longitude
        // are read again later as doubles for the map intent.
        JsonObject taskJson = JsonUtils.jsonElementToJsonObject(taskList.get(position));
        final long taskId = JsonUtil.jsonElementToLong(taskJson.get("id"));
        final String taskTitle = JsonUtil.jsonElementToString(taskJson.get("title"));
        final String goods = JsonUtil.jsonElementToString(taskJson.get("subject"));
        String storeAddress = JsonUtil.jsonElementToString(taskJson.get("storeAddress"));
        String rewardVal = JsonUtil.jsonElementToString(taskJson.get("rewardValue"));
        int rewardUnit = JsonUtil.jsonElementToInteger(taskJson.get("rewardUnitValue"));
        String rewardPoint = JsonUtil.jsonElementToString(taskJson.get("rewardPoint"));
        int assignmentStatus = JsonUtil.jsonElementToInteger(taskJson.get("assignmentStatus"));
        int locationFlag = JsonUtil.jsonElementToInteger(taskJson.get("locationFlag"));
        int referrableFlag = JsonUtil.jsonElementToInteger(taskJson.get("referrableFlag"));
        String minReward = JsonUtil.jsonElementToString(taskJson.get("taskRewardMin"));

        // A referrableFlag of 0 hides the recommend icon; any other value shows it.
        if (referrableFlag == 0) {
            holder.iv_recommend.setVisibility(View.GONE);
        } else {
            holder.iv_recommend.setVisibility(View.VISIBLE);

        }
        if (hasBadgeImage(taskJson)) {
            holder.img_badge.setVisibility(View.VISIBLE);
            String badgeImageLink = JsonUtil.jsonElementToString(taskJson.get("badgeImageLink"));
            ImageLoader.getInstance().displayImage(badgeImageLink, holder.img_badge);
        } else {
            // INVISIBLE rather than GONE, so the badge keeps its space and the row layout does not
            // shift between tasks.
            holder.img_badge.setVisibility(View.INVISIBLE);
        }

        JsonArray tags = JsonUtil.jsonElementToArray(taskJson.get("tags"));
        if (tags.size() > 0) {
            holder.layout_tags.setVisibility(View.VISIBLE);
            // Removes the previous task's chips first, because a recycled row still holds them.
            holder.layout_tags.removeAllViews();
            int padding = ResourceReader.readDimen(context, R.dimen.category_padding);
            int textSize = ResourceReader.readDimen(context, R.dimen.text_size_h10);
            // Each tag adds two BorderTextViews. The first is the visible chip, with horizontal
            // padding 7 px larger than vertical (padding 10 gives 17/10/17/10). The second is an
            // invisible, empty view with 2 px padding that takes up space between chips. The tag
            // color must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws
            // IllegalArgumentException.
            for (int i = 0; i < tags.size(); i++) {
                JsonObject tag = tags.get(i).getAsJsonObject();
                String color = JsonUtil.jsonElementToString(tag.get("color"));
                String name = JsonUtil.jsonElementToString(tag.get("name"));
                BorderTextView tag_child = new BorderTextView(context, Color.parseColor(color));
                tag_child.setText(name);
                tag_child.setPadding(padding + 7, padding, padding + 7, padding);
                // The dimen is read as a pixel value, so the text size is set in COMPLEX_UNIT_PX
                // rather than sp.
                tag_child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tag_child.setSingleLine(true);
                holder.layout_tags.addView(tag_child);
                TextView tag_child2 = new BorderTextView(context, Color.parseColor(color));
                tag_child2.setPadding(2, 2, 2, 2);
                tag_child2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tag_child2.setVisibility(View.INVISIBLE);
                holder.layout_tags.addView(tag_child2);
            }
        } else {
            holder.layout_tags.setVisibility(View.GONE);
        }

        JsonUtil.jsonElementToInteger(taskJson.get("multipleAssignmentAllow"));
        holder.nameTextLeft.setText(taskTitle);
        holder.goodsTextLeft.setText(goods);
        holder.ductAddressRight.setText(storeAddress);

        // An empty reward or "0" leaves the price text blank. Otherwise a non-empty taskRewardMin
        // is passed to the three-argument getRewardValue together with the reward, and without it
        // the two-argument form is used.
        if (StringUtils.isEmpty(rewardVal) || "0".equals(rewardVal)) {
            holder.txtV_price.setText("");
        } else {
            if (minReward != null && minReward.length() > 0) {
                holder.txtV_price.setVisibility(View.VISIBLE);
                holder.txtV_price.setText(WcsConstants.getRewardValue(rewardUnit, minReward, rewardVal));
            } else {
                holder.txtV_price.setVisibility(View.VISIBLE);
                holder.txtV_price.setText(WcsConstants.getRewardValue(rewardUnit, rewardVal));
            }
        }
        // Points are shown as the value followed by the localized point label, for example "50"
        // plus that string; an empty value or "0" leaves the text blank.
        if (StringUtils.isNotEmpty(rewardPoint) &&! "0".equals(rewardPoint)) {
            holder.txtV_score.setText(rewardPoint + context.getResources().getString(R.string.userinfo_point));
        } else {
            holder.txtV_score.setText("");
        }
        // A countdown is shown only for assignmentStatus 3 or 4. It stays hidden when
        // submitDuration is -1 or when the DateUtil call returns an empty string. Group tasks, as
        // judged by CommonJsonCheckTools.isGroup, use getLeftTimeForGroup.
        if (assignmentStatus == 4 || assignmentStatus == 3) {
            int submitDuration = JsonUtil.jsonElementToInteger(taskJson.get("submitDuration"));
            if (submitDuration == -1) {
                holder.txtV_countdown.setVisibility(View.GONE);
            } else {
                String time = JsonUtil.jsonElementToString(taskJson.get("assignmentUpdateTime"));
                 String timeStr;
                if (CommonJsonCheckTools.isGroup(taskJson)) {
                    timeStr = DateUtil.getLeftTimeForGroup(context, submitDuration, time);
                } else {
                    timeStr = DateUtil.getLeftTime(context, submitDuration, time);
                }
                if (StringUtils.isNotEmpty(timeStr)) {
                    holder.txtV_countdown.setText(timeStr);
                    holder.txtV_countdown.setVisibility(View.VISIBLE);
                } else {
                    holder.txtV_countdown.setVisibility(View.GONE);
                }
            }
        } else {
            holder.txtV_countdown.setVisibility(View.GONE);
        }
        // Distance is shown only when locationFlag is 1, computed by LocationService from the
        // task's float coordinates; in every other case the text is blank.
        if (locationFlag == 1) {
            float latitude = JsonUtil.jsonElementToFloat(taskJson.get("latitude"));
            float longitude = JsonUtil.jsonElementToFloat(taskJson.get("longitude"));
            String distance = LocationService.getInstance().calculateDualDistance(latitude, longitude);
            holder.txt_distance.setText(distance);
        } else {
            holder.txt_distance.setText("");
        }

        // Read again as doubles and held in final locals so the click lambda can capture them.
        final double latitude = JsonUtil.jsonElementToDouble(taskJson.get("latitude"));
        final double longitude = JsonUtil.jsonElementToDouble(taskJson.get("longitude"));

        holder.btn_apply.setOnClickListener((View.OnClickListener)(v -> navigateToMap(latitude, longitude, v)));

        holder.layout_content.setOnClickListener((View.OnClickListener)(v -> openTask(taskId, taskTitle, v)));
        return convertView;
    }
    /**
     * True only when the key exists and its string value is non-empty.
     */
    private boolean hasBadgeImage(JsonObject taskJson) {
        return taskJson.has("badgeImageLink")
                && !JsonUtil.jsonElementToString(taskJson.get("badgeImageLink")).equals("");
    }
    private void navigateToMap(double latitude, double longitude, View v) {
        if (SystemService.getInstance().isChinaEdition()) {
            openBaiduMap(latitude, longitude);
        } else {
            openGoogleMap(latitude, longitude);
        }
    }
    /**
     * Does nothing for a taskId of 0, or when the context is already a TaskActivity, so tapping a
     * row there never starts another TaskActivity.
     */
    private void openTask(long taskId, String taskTitle, View v) {
        if (taskId != 0 && !(context instanceof TaskActivity)) {
            Params params = new Params();
            params.put("id", taskId);
            params.put("taskTitle", taskTitle);
            ActivityUtility.switchTo(context, TaskActivity.class, params);
        }
    }
    /**
     * With the Baidu map app installed, starts an intent whose data is a baidumap geocoder URI
     * built as "location=lat,lng" (for example 31.2,121.5); otherwise it opens the Baidu web
     * geocoder page with ACTION_VIEW. Any exception raised here, such as no activity resolving the
     * intent, is caught and ignored.
     */
    public void openBaiduMap(double latitude, double longitude) {
        try {
            if (isAppInstalled("com.baidu.BaiduMap")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("baidumap://map/geocoder?" + "location=" + latitude + "," + longitude));
                context.startActivity(intent);
            } else {
                String location = "location=" + latitude + "," + longitude;
                Uri uri = Uri.parse("http://api.map.baidu.com/geocoder?" + location + "&output=html&src=yhc");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With Google Maps installed, a google.navigation URI for the coordinates is limited to that
     * package by setPackage; otherwise a Google Maps web URL with "lat,lng" as its query is opened
     * by whatever handles ACTION_VIEW.
     */
    public void openGoogleMap(double latitude, double longitude) {
        String from = "google.navigation:q=" + latitude + "," + longitude;

        if (isAppInstalled("com.google.android.apps.maps")) {
            Uri uri = Uri.parse(from);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
        } else {
            StringBuffer locationBuffer = new StringBuffer("http://maps.google.com/maps?hl=en&mrt=loc&q=");
            locationBuffer.append(latitude).append(",").append(longitude);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locationBuffer.toString()));
            context.startActivity(intent);
        }
    }

    /**
     * check if the app has been installed
     */
    public boolean isAppInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is absent; that exception
        // is caught and logged and packageInfo stays null, so the result is false.
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}
