package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.loopj.android.http.RequestParams;

import java.util.Random;

import org.apache.http.Header;

public class TaskJsonHolder {
    private TextView titleView;
    private TextView subjectView;
    private TextView valueView;
    private TextView pointsView;

    private ImageView todoIcon;
    private ImageView workTypeIcon;
    private ImageView distanceIcon;
    private ImageView giftIcon;
    private ImageView brandIcon;
    private TextView distanceView;

    private View todoWrapperView;
    private Activity activity;
    private View loaderView;
    private TextView loaderText;
    /**
     * The object currently bound, replaced on each populateFrom; the click listener reads it at
     * click time.
     */
    private JsonObject data;

    public TaskJsonHolder(Activity activity, View row) {
        this.activity = activity;
        titleView = (TextView) row.findViewById(R.id.taskTitle);
        subjectView = (TextView) row.findViewById(R.id.taskSubject);
        valueView = (TextView) row.findViewById(R.id.value);
        pointsView = (TextView) row.findViewById(R.id.points);
        todoWrapperView = row.findViewById(R.id.addtoTodoWrapperView);
        todoIcon = (ImageView) row.findViewById(R.id.addto_todo);

        workTypeIcon = (ImageView) row.findViewById(R.id.workTypeImageView);
        distanceIcon = (ImageView) row.findViewById(R.id.distanceImageView);
        giftIcon = (ImageView) row.findViewById(R.id.giftImageView);
        brandIcon = (ImageView) row.findViewById(R.id.brandImageView);

        distanceView = (TextView) row.findViewById(R.id.taskDistanceTextView);


        loaderView = activity.findViewById(R.id.loader_wheel);
        loaderText = (TextView) loaderView.findViewById(R.id.progressBarText);
    }

    /**
     * taskTitle, taskSubject, taskRewardValue, taskRewardPoint, taskGiftFlag,
     * taskMultipleAssignmentAllow and taskLocationFlag are read directly, so each must be present;
     * Gson returns null for an absent key, and the call on that null throws.
     */
    public void populateFrom(JsonObject jsonObject) {
        data = jsonObject;
        String title = jsonObject.get("taskTitle").getAsString();
        String subject = jsonObject.get("taskSubject").getAsString();
        String value = jsonObject.get("taskRewardValue").getAsString();
        String point = jsonObject.get("taskRewardPoint").getAsString();
        int giftFlag = jsonObject.get("taskGiftFlag").getAsInt();
        int multi_assignment_allow = jsonObject.get("taskMultipleAssignmentAllow").getAsInt();
        int assignStatus = AndroidUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));

        int taskLocationFlag = jsonObject.get("taskLocationFlag").getAsInt();

        if (taskLocationFlag == 1) {
            double lon = AndroidUtil.jsonElementToDouble(jsonObject.get("taskLongitude"));
            double lat = AndroidUtil.jsonElementToDouble(jsonObject.get("taskLatitude"));
            String distance = AndroidUtil.calculateDualDistance(activity, lat, lon);

            // Long distance texts get a smaller font: a 6-character text stays at 12sp, while an
            // 8-character one drops to 9sp.
            if (distance != null && distance.length() > 6) {
                distanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            } else {
                distanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            distanceView.setText(distance);

            distanceIcon.setImageResource(R.drawable.ic_distance_gray);
            distanceIcon.setVisibility(View.VISIBLE);
            distanceView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setText("");

            distanceIcon.setImageDrawable(null);
            distanceIcon.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
        }

        titleView.setText(title);
        subjectView.setText(subject);
        String pointUnil = null;
        // The reward value is compared as a string, so only exactly "0" hides it and picks the
        // first unit label. Example: value 5 and point 10 give "¥5" and "+10" followed by the
        // second unit.
        if ("0".equals(value)) {
            pointUnil = "积分";
            valueView.setVisibility(View.INVISIBLE);
        } else {
            pointUnil = "分";
            valueView.setVisibility(View.VISIBLE);
        }

        if ("0".equals(point)) {
            pointsView.setVisibility(View.INVISIBLE);
        } else {
            pointsView.setVisibility(View.VISIBLE);
        }

        pointsView.setText("+" + point + pointUnil);
        valueView.setText("¥" + value);

        // 收藏处理
        if (assignStatus == 1) {
            // Status 1 shows the favourite icon and 0 the empty one; any other status shows the
            // disabled icon, but the listener below is still attached.
            todoIcon.setImageResource(R.drawable.ic_favourite);
        } else if (assignStatus == 0) {
            todoIcon.setImageResource(R.drawable.ic_unfavourite);
        } else {
            todoIcon.setImageResource(R.drawable.ic_disable_add_favourite);
        }
        // A fresh listener on each bind; it reads data when clicked rather than keeping the
        // object.
        todoWrapperView.setOnClickListener(new AddToTodoListener());

        // 礼物处理
        if (giftFlag == 1) {
            giftIcon.setVisibility(View.VISIBLE);
        } else {
            giftIcon.setVisibility(View.GONE);
        }

        // 多次差事处理
        if (multi_assignment_allow == 0) {
            // Values other than 0 and 1 keep the icon set by resetViewHolder.
            workTypeIcon.setImageResource(R.drawable.ic_single_work);
        } else if (multi_assignment_allow == 1) {
            workTypeIcon.setImageResource(R.drawable.ic_multle_around_work);
        }

        if (assignStatus == 5) {
            brandIcon.setImageResource(R.drawable.ic_alreally_submited);
            brandIcon.setVisibility(View.VISIBLE);
        } else if (assignStatus == 6) {
            brandIcon.setImageResource(R.drawable.ic_rejected);
            brandIcon.setVisibility(View.VISIBLE);
        } else if (assignStatus == 7) {
            brandIcon.setImageResource(R.drawable.ic_completed);
            brandIcon.setVisibility(View.VISIBLE);
        } else if (assignStatus == 8) {
            brandIcon.setImageResource(R.drawable.ic_waiting_submit);
            brandIcon.setVisibility(View.VISIBLE);
        } else {
            brandIcon.setVisibility(View.GONE);
        }

        // Multi-assignment tasks in status 0, 5, 6 or 7 get red value text and black title and
        // subject.
        if (multi_assignment_allow == 1
                && (assignStatus == 5 || assignStatus == 6
                        || assignStatus == 7 || assignStatus == 0)) {
            
            valueView.setTextColor(activity.getResources().getColor(R.color.red));
            titleView.setTextColor(activity.getResources().getColor(R.color.black));
            subjectView.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    /**
     * Shows the activity-wide loader before the request; the handler hides it on success or
     * failure. The handler is built here, so it captures the data bound at this moment.
     */
    public void toggleTodo(String taskId) {
        loaderText.setText("正在发送请求");
        loaderView.setVisibility(View.VISIBLE);
        String url = ((LabawcsApp) activity.getApplication()).getHttpUrl("1/tasks/toggleTodo");

        RequestParams requestParams = new RequestParams();
        requestParams.put("taskId", taskId);
        
        HttpUtil.getWithHeaders(url, requestParams, activity.getApplication(),
                new ToDoAsyncHttpResponseHandler(activity),true);

    }

    /**
     * Restores the defaults that populateFrom relies on for recycled rows: single-work icon,
     * hidden gift and brand icons, 12sp distance text, empty favourite icon, red value text, and
     * black title and subject.
     */
    public void resetViewHolder() {
        workTypeIcon.setImageResource(R.drawable.ic_single_work);
        giftIcon.setVisibility(View.GONE);
        distanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        brandIcon.setVisibility(View.GONE);
        valueView.setTextColor(activity.getResources().getColor(R.color.lightgray));
        todoIcon.setImageResource(R.drawable.ic_unfavourite);
        valueView.setTextColor(activity.getResources().getColor(R.color.red));
        titleView.setTextColor(activity.getResources().getColor(R.color.black));
        subjectView.setTextColor(activity.getResources().getColor(R.color.black));
        
    }

    private class AddToTodoListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            boolean login = AndroidUtil.isLogin(activity);
            // Users who are not logged in are sent to the login screen, and no request is made.
            if (!login) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            } else {
                int assignmentId = AndroidUtil.jsonElementToInteger(data.get("assignmentId"));
                int assignmentStatus = AndroidUtil.jsonElementToInteger(data.get("assignmentStatus"));
                String taskId = AndroidUtil.jsonElementToString(data.get("taskId"));
                // An assignmentId of 0 toggles directly; otherwise
                // AndroidUtil.validateAssignmentStatus decides, and a false result sends nothing.
                if (assignmentId == 0) {
                    toggleTodo(taskId);
                } else {
                    boolean validateStatus = AndroidUtil.validateAssignmentStatus(activity, assignmentStatus);
                    if (validateStatus) {
                        toggleTodo(taskId);
                    }
                }
            }
            
        }

    }

    private class ToDoAsyncHttpResponseHandler extends AsyncHttpResponseHandlerNoDialogWrapper {

        /**
         * Captured when the handler is built, which is when the request is sent. If the row is
         * rebound to another task before the reply, the reply still updates this task's JSON so it
         * renders correctly later. The data == target checks leave the other task's icon
         * unchanged.
         */
        private final JsonObject target = data;

        public ToDoAsyncHttpResponseHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void onSuccessHandledException(String content) {
            loaderView.setVisibility(View.GONE);

            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(content).getAsJsonObject();
            
            int status = AndroidUtil.jsonElementToInteger(jsonObject.get("status"));
            
            // The reply must contain totalTodo, read with getAsInt; a status other than 0 or 1
            // changes no icon but still stores this count.
            int totalTodo = jsonObject.get("totalTodo").getAsInt();
            if (status == 0) {
                AndroidUtil.displayToast(activity, "已取消收藏");

                target.addProperty("assignmentStatus", 0);
                if (data == target) {
                    todoIcon.setImageResource(R.drawable.ic_unfavourite);
                }

            } else if (status == 1) {
                Random randomGenerator = new Random();

                // A random index from 0 to length-1 picks one of the success tips.
                String msgStr = LabaConstants.collectSuccessTips[randomGenerator
                        .nextInt(LabaConstants.collectSuccessTips.length)];
                AndroidUtil.displayToast(activity, msgStr);

                target.addProperty("assignmentStatus", 1);
                if (data == target) {
                    todoIcon.setImageResource(R.drawable.ic_favourite);
                }

            }

            // 更新Todo 总数
            AndroidUtil.saveTodoCountToPref(totalTodo, activity);
            //See if we need refresh the main activity
            if(activity instanceof HomeActivity){
                ((HomeActivity)activity).refreshBadgeView();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The superclass handles the failure first; the loader is hidden afterwards on every
            // failure.
            super.onFailure(statusCode, headers, responseBody, error);

            loaderView.setVisibility(View.GONE);

        }
    }
}
