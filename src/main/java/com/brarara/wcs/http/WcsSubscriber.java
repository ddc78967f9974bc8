package com.brarara.wcs.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.http.Response;
import com.brarara.service.service.UserService;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class WcsSubscriber extends DefaultSubscriber {

    /**
     * Static, so it is shared by every subscriber. Creating a new subscriber sets it back to false.
     * After a login redirect, later 10004, 10005 and 20102 actions on subscribers created before
     * it are ignored.
     */
    private static boolean loginRedirecting = false;
    /**
     * Used for dialogs, intents and closing, so its type decides which branches below take effect.
     */
    private Context context;

    public WcsSubscriber(Context context) {
        super();
        loginRedirecting = false;
        this.context = context;
        // Hands this subscriber to the activity's addSubscribe when the context is a
        // BaseWebViewActivity.
        if (context instanceof BaseWebViewActivity) {
            ((BaseWebViewActivity) context).addSubscribe(this);
        }
    }

    /**
     * Lets the anonymous dialog listeners reach the private openLocation through
     * WcsSubscriber.this.
     */
    public static void jumpToLocation(WcsSubscriber subscriber, JsonObject actionInfo, int index) {
        subscriber.openLocation(actionInfo, index);
    }

    @Override
    public void onError(Throwable e) {
        // Runs the DefaultSubscriber error handling first, then posts any non-empty message to
        // EventBus.
        super.onError(e);

        String message = e.getMessage();
        e.printStackTrace();
        if (StringUtils.isNotEmpty(message)) {
            EventBus.getDefault().post(new MessageEvent(message));
        }
    }

    @Override
    public void redirection(final JsonObject actionInfo) {
        String type = JsonUtil.jsonElementToString(actionInfo.get("type"));
        final String message = JsonUtil.jsonElementToString(actionInfo.get("message"));
        final String title = JsonUtil.jsonElementToString(actionInfo.get("title"));
        final JsonArray buttons = JsonUtil.jsonElementToArray(actionInfo.get("buttons"));

        switch (type) {
            // The alert is built through runOnUiThread so the dialog is created on the main
            // thread. A non-Activity context gets no alert and no navigation.
            case "alert":
                final Context activityContextAlert = this.context;

                if (activityContextAlert instanceof Activity) {
                    ((Activity) activityContextAlert).runOnUiThread(() -> showAlert(buttons, title, message, actionInfo));
                }

                return;
            // Button i opens locations[i]. With buttons ["Cancel","Go"] and a single location,
            // "Cancel" opens it, and "Go" finds index 1 out of range, so openLocation returns
            // without navigating. An empty button list shows nothing.
            case "confirm":
                int buttonCount = buttons.size();
                if (buttonCount < 1) {
                    return;
                }
                String[] buttonLabels = new String[buttonCount];
                DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[buttonCount];
                for (int i = 0; i < buttonCount; i++) {
                    buttonLabels[i] = JsonUtil.jsonElementToString(buttons.get(i));
                    final int buttonIndex = i;
                    listeners[i] = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpToLocation(WcsSubscriber.this, actionInfo, buttonIndex);
                        }
                    };
                }
                final Context activityContextConfirm = this.context;
                if (activityContextConfirm instanceof Activity) {
                    ((Activity) activityContextConfirm).runOnUiThread(() -> showConfirm(title, message, buttonLabels, listeners));
                }
                return;
            // The message is posted and the screen closed only for an Activity context.
            // openLocation with index 0 runs for any context.
            case "toast":
                if (this.context instanceof Activity) {
                    EventBus.getDefault().post(new MessageEvent(message));
                    closeContext(this.context);
                }
                openLocation(actionInfo, 0);
                return;
            // This type carries its own error text and a numeric errorCode, which chooses between
            // sending the user to login and simply posting the error.
            case "LAlertAndRedirection":
                final String error = JsonUtil.jsonElementToString(actionInfo.get("error"));
                int errorCode = JsonUtil.jsonElementToInteger(actionInfo.get("errorCode"));

                switch (errorCode) {
                    case 10003: {
                        ActivityUtility.switchTo(this.context, LoginActivity.class);
                    }
                    // For an Activity context this runs once per flag reset. It removes the stored
                    // user, posts the error, and opens LoginActivity with CLEAR_TOP|SINGLE_TOP, so
                    // an existing LoginActivity in the task is reused and the activities above it
                    // are finished.
                    case 10004:
                    case 10005: {
                        if (this.context instanceof Activity) {
                            if (loginRedirecting) {
                                return;
                            }
                            loginRedirecting = true;
                            UserService.getInstance().removeUser();
                            EventBus.getDefault().post(new MessageEvent(error));
                            Intent intent = new Intent(this.context, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Params params = Params.build();
                            ActivityUtility.switchTo(this.context, intent, params);
                        }
                    }
                    break;

                    // Like 10004/10005, but it skips the Activity check and also shows the error
                    // as a short Toast before removing the user.
                    case 20102: {
                        if (loginRedirecting) {
                            return;
                        }
                        loginRedirecting = true;
                        EventBus.getDefault().post(new MessageEvent(error));
                        Toast.makeText(this.context, error, Toast.LENGTH_SHORT).show();
                        UserService.getInstance().removeUser();
                        Intent intent = new Intent(this.context, LoginActivity.class);
                        Params params = Params.build();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ActivityUtility.switchTo(this.context, intent, params);
                    }
                    break;
                    // Any other errorCode only posts the error text and does not navigate.
                    default:
                        EventBus.getDefault().post(new MessageEvent(error));
                        break;
                }

                return;
            // An unrecognised type is treated as a direct redirect to the first location.
            default:
                openLocation(actionInfo, 0);
        }

    }

    /**
     * Only the first button's label is used, or an empty label when there are no buttons. Tapping
     * it dismisses the dialog and opens locations[0].
     */
    private void showAlert(JsonArray buttons, String title, String message, JsonObject actionInfo) {
        String buttonLabel = "";
        if (buttons.size() > 0) {
            buttonLabel = JsonUtil.jsonElementToString(buttons.get(0));
        }
        AppDialog.show(this.context, title, message, buttonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                jumpToLocation(WcsSubscriber.this, actionInfo, 0);
            }
        });
    }

    /**
     * 显示相应对话框
     */
    private void showConfirm(String title, String message, String[] buttonLabels, DialogInterface.OnClickListener[] listeners) {
        AppDialog.show(this.context, title, message, buttonLabels, listeners);
    }

    /**
     * 关闭 Activity
     */
    private void closeContext(Context context) {
        // A SuperTaskWorkingActivity is released through releaseSource instead of finished. Any
        // other Activity is finished.
        if (context instanceof SuperTaskWorkingActivity) {
            ((SuperTaskWorkingActivity) context).releaseSource();
        } else if (context instanceof Activity) {
            ((Activity) this.context).finish();
        }
    }

    /**
     * 打开指定页面
     */
    private void openLocation(JsonObject actionInfo, int index) {
        JsonArray locations = JsonUtil.jsonElementToArray(actionInfo.get("locations"));
        // The index must be within 0..size-1. With two locations, index 2 gives 2-1 < 2, so
        // nothing opens.
        if (locations.size() <= 0 || locations.size() - 1 < index) {
            return;
        }
        JsonObject location = locations.get(index).getAsJsonObject();
        String url = JsonUtil.jsonElementToString(location.get("url"));
        if (location.get("params") != null) {
            Params params = new Params();
            JsonObject paramObj = location.get("params").getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = paramObj.entrySet();
            StringBuilder action = new StringBuilder();
            action.append("wcs://");
            action.append(url);
            for (Map.Entry<String, JsonElement> item : entrySet) {
                params.put(item.getKey(), JsonUtil.jsonElementToString(item.getValue()));
            }
            Intent intent = new Intent();
            intent.setData(Uri.parse(action.toString()));
            ActivityUtility.switchTo(this.context, intent, params);
            closeContext(this.context);
        } else {
            Intent intent = new Intent();
            StringBuilder action = new StringBuilder();
            action.append("wcs://");
            action.append(url);
            if (action.toString().length() < 8) {
                return;
            }
            intent.setData(Uri.parse(action.toString()));
            ActivityUtility.switchTo(this.context, intent);
            closeContext(this.context);
        }
    }

    @Override
    public void onNext(Response response) {
        // Adds nothing beyond DefaultSubscriber.onNext. Subclasses override this method to receive
        // the response.
        super.onNext(response);
    }
}
