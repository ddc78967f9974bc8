/*
 * Handles page dialogs for MundoWebView and doubles the prompt dialog as a call channel into
 * native code. alert, confirm and prompt are shown as native AlertDialogs built on the hosting
 * activity. A prompt whose default value begins with "mundo:" instead carries a JSON array
 * [service, action, args], with the prompt message as the callback id; it is dispatched to
 * ControllerManager.exec and the return value goes back as the prompt result. A default value
 * beginning with "mundo_poll:" drains the native-to-JS message queue the same way. Geolocation
 * requests are granted.
 */
package com.brarara.mundo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.brarara.mundo.R;
import com.brarara.mundo.controller.ControllerManager;

import org.json.JSONArray;
import org.json.JSONException;

public class MundoChromeClient extends WebChromeClient
{
    public static final int REQUEST_CODE = 5173;

    public MundoWebView webView;

    public MundoChromeClient(MundoWebView mWebView)
    {
        this.webView = mWebView;
    }

    /**
     * 处理html的DailogBox,需要继承WebChromeClient, 并复写下面的函数,
     * 默认的情况是，我们的webview不会处理，需要我们自己的实现
     * 这里处理的弹出对话框的情况：alert, confirm, prompt
     * confirm点击确认或者取消，以后调用result.confirm();或者result.cancel()，prompt的处理与confirm一样
     */

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result)
    {
        // Uses the hosting activity rather than the WebView parameter as the dialog context; the
        // title comes from R.string.hint.
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.webView.getMundoActivity());
        localBuilder.setMessage(message);
        localBuilder.setTitle(this.webView.getContext().getResources().getString(R.string.hint));
        localBuilder.setCancelable(true);
        localBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm());
        localBuilder.setOnCancelListener(dialog -> result.cancel());
        // Other keys are consumed by returning true. Back confirms the alert and returns false, so
        // the dialog's own back handling still runs.
        localBuilder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                result.confirm();
                return false;
            }
            else
                return true;
        });
        localBuilder.show();
        // Returning true tells the WebView the app handles the dialog, so its default dialog is
        // not shown.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result)
    {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.webView.getMundoActivity());
        localBuilder.setMessage(message);
        localBuilder.setTitle(this.webView.getContext().getResources().getString(R.string.button_ok));
        localBuilder.setCancelable(true);
        localBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm());
        localBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel());
        localBuilder.setOnCancelListener(dialog -> result.cancel());
        // Back counts as cancel, so the page's confirm() returns false.
        localBuilder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                result.cancel();
                return false;
            }
            else
                return true;
        });
        localBuilder.show();

        return true;
    }

    /**
     * Notify the host application that the current page would
     * like to show a dialog.
     *
     * @param url 对话框所显示页面的URL
     * @param message 对话框中要显示的信息
     * @param defaultValue 提示用户输入
     * @param result 通过result.confirm(string)向页面返回用户输入值
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult result)
    {
        // The bridge is checked first; a non-null return means the prompt was a native call and no
        // dialog is shown.
        String handledRet = promptOnJsPrompt(url, message, defaultValue);

        if (handledRet != null)
        {
            result.confirm(handledRet);
        }
        else
        {
            Activity mundoActivity = this.webView.getMundoActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(mundoActivity);
            builder.setMessage(message);

            final EditText input = new EditText(mundoActivity);
            if (defaultValue != null)
            {
                input.setText(defaultValue);
            }
            builder.setView(input);
            // Not cancelable, so the page's prompt() is resolved only by the OK or Cancel button.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                String value = input.getText().toString();
                result.confirm(value);
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel());
            builder.show();
        }
        return true;
    }

    //用于处理JS调用
    public String promptOnJsPrompt(String origin, String message, String defaultValue)
    {
        // substring(6) strips the "mundo:" prefix. For example,
        // mundo:["Social","shareContent","{...}"] gives service "Social", action "shareContent"
        // and the args string "{...}".
        if (defaultValue != null && defaultValue.length() > 3 && defaultValue.startsWith("mundo:"))
        {
            try
            {
                //解析调用字符串
                final JSONArray array = new JSONArray(defaultValue.substring(6));
                final String service = array.getString(0);
                final String action = array.getString(1);
                // The callback id comes from the prompt message, not from the array.
                final String callbackId = message;
                final String actionArgs = array.getString(2);

                String result = ControllerManager.getInstance().exec(service, action, actionArgs, callbackId, this.webView);

                // A null from exec becomes "", so the page always receives a string; JSON or
                // access errors also yield "".
                return result == null ? "" : result;
            } catch(JSONException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return "";
        }
        else if (defaultValue != null && defaultValue.startsWith("mundo_poll:"))
        {
            try
            {
                // Anything after the "mundo_poll:" prefix is ignored; the call only drains the
                // queue.
                String result = ControllerManager.getInstance().retrieveJsMessages(webView.messageQueue);

                return result == null ? "" : result;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return "";
            }
        }
        // null marks the prompt as not a bridge call, which makes onJsPrompt show a real input
        // dialog.
        return null;
    }

    /*
     * 处理地理位置请求
     * @see android.webkit.WebChromeClient#onGeolocationPermissionsShowPrompt(java.lang.String, android.webkit.GeolocationPermissions.Callback)
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
    {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // Grants the origin location access (allow true) without remembering the decision (retain
        // false), so later requests ask again.
        callback.invoke(origin, true, false);
    }
}
