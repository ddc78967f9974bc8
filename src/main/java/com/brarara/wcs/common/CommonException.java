package com.brarara.wcs.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.UserService;
import com.brarara.wcs.util.ReportErrorUtil;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CommonException {
    // 与服务器交互的异常
    private int code;
    private Context context;
    private Throwable exception;
    private String responseBody;
    private String url;
    private String params;

    public  CommonException(Context context, int code, byte[] bytes, Throwable exception) {
        this.context = context;
        this.code = code;
        this.exception = exception;
        // Body text is decoded with the platform default charset and stays null when no bytes are
        // given.
        if (bytes != null)
            this.responseBody = new String(bytes);
    }
    private void handleResponseError(final Throwable tr){
        Boolean goneToLogin = Boolean.valueOf(true);
        JsonObject jsonObject = null;
        Intent intent;
        // The flag is read once. Both redirecting branches are skipped while it is true and set it
        // to true after redirecting, while 10003 ignores it.
        boolean alreadyGoneToLogin=SpUtils.decodeBoolean("alreadyGoToLoginPage",false);
        switch(this.code){
            case 400:
                // Only a body starting with { is parsed, and it must hold error and errorCode,
                // since a missing one makes get return null and the call throws out of handle().
                if(StringUtils.isNotEmpty(this.responseBody)&&this.responseBody.startsWith("{")){
                    jsonObject = new JsonParser().parse(this.responseBody).getAsJsonObject();
                    final String error = jsonObject.get("error").getAsString();
                    int errorCode = jsonObject.get("errorCode").getAsInt();
                    switch(errorCode){
                        case 20102:
                            if(!alreadyGoneToLogin){
                                // The toast is shown directly rather than via runOnUiThread, so
                                // this branch expects to run on the main thread.
                                Toast.makeText(this.context, error, Toast.LENGTH_SHORT).show();
                                UserService.getInstance().removeUser();
                                // No new login screen is started when the error arises in
                                // LoginActivity itself.
                                if(!(this.context instanceof LoginActivity)){
                                    intent = new Intent(this.context, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    ActivityUtility.switchTo(this.context, intent);
                                }
                                SpUtils.encode("alreadyGoToLoginPage", goneToLogin);
                            }
                            break;
                        case 10004:
                        case 10005:
                            if(!alreadyGoneToLogin){
                                UserService.getInstance().removeUser();
                                // The toast is posted to the UI thread only when context is an
                                // Activity; the login screen is started either way.
                                if (this.context instanceof Activity) {
                                    final Activity activity = (Activity)this.context;
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                intent = new Intent(this.context, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityUtility.switchTo(this.context, intent);
                                SpUtils.encode("alreadyGoToLoginPage", goneToLogin);
                            }
                            break;
                        case 10003:
                            // Opens login without clearing the user, setting the flag or adding
                            // Intent flags.
                            ActivityUtility.switchTo(this.context, LoginActivity.class);
                            break;
                        default:
                            // Any other code just shows the server's error text, and only when
                            // context is an Activity.
                            if (this.context instanceof Activity) {
                                ((Activity)this.context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(CommonException.this.context, error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            break;
                    }
                }else{
                    // A 400 without a JSON body is reported together with the request URL.
                    reportError(tr);
                }
                break;
            case 300:
                // A 300 response carries a server message describing a dialog or toast and where
                // to go next.
                handleServerMessage(this.responseBody);
                break;
            default:
                break;
        }
    }

    private void showDialog(final String title, final String message, String[] buttons, final DialogInterface.OnClickListener[] listeners) {
        AppDialog.show(this.context, title, message, buttons, listeners);
    }
    /**
     * Expects a JSON object with type, message, title, buttons and locations; an empty body or one
     * without type does nothing.
     */
    private void handleServerMessage(String response){
        JsonObject jsonObject;
        String message;
        if(StringUtils.isNotEmpty(response)){
            jsonObject = new JsonParser().parse(response).getAsJsonObject();
             if ((jsonObject.get("type") == null))
                return;
            final String type = JsonUtil.jsonElementToString(jsonObject.get("type"));
            message = JsonUtil.jsonElementToString(jsonObject.get("message"));
            final String title = JsonUtil.jsonElementToString(jsonObject.get("title"));
            final JsonArray button = JsonUtil.jsonElementToArray(jsonObject.get("buttons"));
            switch (type){
                case "alert":
                    if(this.context instanceof Activity) {
                        ((Activity)this.context).runOnUiThread(new Runnable() {
                            public void run() {
                                // The alert uses the first button label, or an empty label when
                                // there are none; its click dismisses the dialog and goes to
                                // location 0.
                                String buttonText = "";
                                if(button.size() > 0)
                                    buttonText = JsonUtil.jsonElementToString(button.get(0));
                                AppDialog.show(CommonException.this.context, title, message, buttonText, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        CommonException.this.navigateToLocation(jsonObject, 0);
                                    }
                                });
                            }
                        });
                    }
                    break;
                case "confirm":
                    DialogInterface.OnClickListener[] onClickListeners;
                    String[] strings;
                    int i = button.size();
                    // A confirm with no buttons shows nothing.
                    if(i < 1) {
                        return;
                    }
                    strings = new String[i];
                    onClickListeners = new DialogInterface.OnClickListener[i];
                    int j = 0;
                    // Builds one label and listener per button and shows the dialog once j reaches
                    // the count. Button j navigates to location j, e.g. buttons Yes and No map to
                    // locations 0 and 1, and a missing location makes the click do nothing.
                    while (true) {
                        if (j >= i) {
                            if (this.context instanceof Activity) {
                                ((Activity)this.context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        CommonException.this.showDialog(title, message, strings, onClickListeners);
                                    }
                                });
                            }
                            break;
                        }
                        strings[j] = JsonUtil.jsonElementToString(button.get(j));
                        // jCop gives each listener its own copy of j, as the anonymous class needs
                        // an effectively final value.
                        final int jCop = j;
                            onClickListeners[j] = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonException.this.navigateToLocation(jsonObject, jCop);
                                }
                            };
                        j++;
                    }
                    break;
                case "toast":
                    if(this.context instanceof Activity)
                        ((Activity)this.context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(CommonException.this.context, message, Toast.LENGTH_SHORT).show();
                                CommonException.this.finishActivity(CommonException.this.context);
                            }
                        });
                    // Navigation runs at once on the current thread while the toast and finish are
                    // posted, so the next screen may start before they run.
                    navigateToLocation(jsonObject, 0);

                    break;
                default:
                    // Any other type shows nothing and goes straight to location 0.
                    navigateToLocation(jsonObject, 0);
                    break;
            }
        }else {
            return;
        }
    }

    /**
     * SuperTaskWorkingActivity gets releaseSource instead of finish; a context that is not an
     * Activity is left alone.
     */
    private void finishActivity(Context context) {
        if (context instanceof SuperTaskWorkingActivity) {
            ((SuperTaskWorkingActivity)context).releaseSource();
        } else if (context instanceof Activity) {
            ((Activity) this.context).finish();
        }

    }


    private void navigateToLocation(JsonObject jsonObject, int index){
        JsonArray locations = JsonUtil.jsonElementToArray(jsonObject.get("locations"));
        if(locations.size() > 0){
            if (locations.size() - 1 < index)
                return;
            JsonObject location = locations.get(index).getAsJsonObject();
            String url = JsonUtil.jsonElementToString(location.get("url"));
            if(location.get("params") != null){
                Params params = new Params();
                Set<Map.Entry<String, JsonElement>> entrySet = location.get("params").getAsJsonObject().entrySet();
                StringBuilder stringBuilder = new StringBuilder("wcs://");
                stringBuilder.append(url);
                for(Map.Entry<String, JsonElement> entry:entrySet){
                    params.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
                }
                Intent intent = new Intent();
                intent.setData(Uri.parse(stringBuilder.toString()));
                ActivityUtility.switchTo(this.context, intent, params);
                finishActivity(this.context);
            }else{
                Intent intent = new Intent();
                StringBuilder builder = new StringBuilder();
                builder.append("wcs://");
                builder.append(url);
                if(builder.toString().length() < 8){
                    return;
                }
                intent.setData(Uri.parse(builder.toString()));
                ActivityUtility.switchTo(this.context, intent);
                finishActivity(this.context);
            }

        }
    }

    public String getParams() {
        return this.params;
    }

    public String getUrl() {
        return this.url;
    }

    public void handle() {
        // Without a context nothing is handled.
        if (this.context != null)
            handleResponseError(exception);
    }

    public void reportError(final Throwable tr){
        String error = Log.getStackTraceString(tr);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("request url:" + this.url + "\n");
        if(URLUtil.isHttpUrl(this.url))
            stringBuilder.append("request params:" + this.params + "\n");
        stringBuilder.append(error);
        // Wrapping the text in a new Exception makes it the message of what ReportErrorUtil
        // receives.
        ReportErrorUtil.reportError(this.context, new Exception(stringBuilder.toString()));
    }
    /**
     * URL and params are set only through these setters and read only by reportError; when unset,
     * they print as null.
     */
    public void setParams(String params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
