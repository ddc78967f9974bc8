/*
 * Shows native alert, confirm and prompt dialogs, plus a toast, for the web layer and reports the
 * user's choice through the callback context. Each public method reads its arguments on the
 * calling thread and then posts the dialog work to the UI thread with runOnUiThread. The builders
 * attach click and cancel handlers that dismiss the dialog and send a JSON object with
 * buttonIndex, and for prompts also inputText. Cancel always reports 0. Because the handlers read
 * callbackContext when a button is tapped, not when the dialog is built, the reply goes to
 * whatever context this controller holds at that moment.
 */
package com.brarara.mundo.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.MundoActivity;

public class DialogsController extends MundoController
{
    //-----------------------------------------------------------------------------
    // Static/constant member
    //-----------------------------------------------------------------------------
    public static final String TAG = "AppController";

    /**
     * On API 17 and later, the message view, found by the platform id android.R.id.message, is set
     * to follow the locale's text direction, because setTextDirection only exists from that level.
     */
    @SuppressLint("NewApi")
    private void showDialog(AlertDialog.Builder dlg)
    {
        int currentapiVersion = Build.VERSION.SDK_INT;
        dlg.create();
        AlertDialog alert = dlg.show();
        // follow the locale's text direction for the message text view
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            TextView messageText = (TextView)alert.findViewById(android.R.id.message);
            messageText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }
    }

    /**
     * From API 11 the device default light theme is used; older devices get the builder's default
     * theme.
     */
    @SuppressLint("NewApi")
    private AlertDialog.Builder createBuilder(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        return new AlertDialog.Builder(activity);
    }


    /**
     * An alert has one button, reported as 1; cancelling reports 0.
     */
    private void onAlertPositiveClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        JsonObject data = new JsonObject();
        data.addProperty("buttonIndex",1);
        callbackContext.success(data);
    }
    private void onAlertCancel(DialogInterface dialog)
    {
        dialog.dismiss();
        JsonObject data = new JsonObject();
        data.addProperty("buttonIndex",0);
        callbackContext.success(data);
    }
    private void showAlert(Activity activity, String message, String title,
                           String buttonTitle) {
        AlertDialog.Builder dlg = createBuilder(activity);
        dlg.setMessage(message);
        dlg.setTitle(title);
        // Because the alert cannot be cancelled, the back key does not close it, and the cancel
        // listener only runs if the dialog is cancelled from code.
        dlg.setCancelable(false);
        dlg.setPositiveButton(buttonTitle, (dialog,which) -> onAlertPositiveClick(dialog,which));
        dlg.setOnCancelListener((dialog) -> onAlertCancel(dialog));

        // If the activity is finishing, no dialog is shown and the callback never fires.
        if (!activity.isFinishing()) {
            showDialog(dlg);
        }
    }

    /**
     * The three confirm buttons report 1, 2 and 3 for negative, neutral and positive, matching the
     * order of the labels.
     */
    private void onConfirmNegativeClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        JsonObject data = new JsonObject();
        data.addProperty("buttonIndex",1);
        callbackContext.success(data);
    }
    private void onConfirmNeutralClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        JsonObject data = new JsonObject();
        data.addProperty("buttonIndex",2);
        callbackContext.success(data);
    }
    private void onConfirmPositiveClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        JsonObject data = new JsonObject();
        data.addProperty("buttonIndex",3);
        callbackContext.success(data);
    }
    /**
     * Cancelling the dialog, for example with the back key when it has no buttons, reports 0.
     */
    private void onConfirmCancel(DialogInterface dialog)
    {
        dialog.dismiss();
        JsonObject data = new JsonObject();
        data.addProperty("buttonIndex",0);
        callbackContext.success(data);
    }
    /**
     * Labels map in order: index 0 is the negative button (1), index 1 neutral (2), index 2
     * positive (3). Extra labels are ignored. Example: ["No","Later","Yes"], tapping "Yes" returns
     * 3. An empty array gives a dialog with no buttons, which back cancels (0).
     */
    private void showConfirm(Activity activity, String message, String title, JsonArray buttonLabels)
    {
        AlertDialog.Builder dlg = createBuilder(activity);
        dlg.setMessage(message);
        dlg.setTitle(title);
        dlg.setCancelable(buttonLabels.size() == 0);
        if(buttonLabels.size()>0) {
            dlg.setNegativeButton(JsonUtil.jsonElementToString(buttonLabels.get(0)),
                    (dialog, which) ->onConfirmNegativeClick(dialog,which));
        }
        if(buttonLabels.size()>1) {
            dlg.setNeutralButton(JsonUtil.jsonElementToString(buttonLabels.get(1)),
                    (dialog, which) -> onConfirmNeutralClick(dialog,which));
        }
        if(buttonLabels.size()>2) {
            dlg.setPositiveButton(JsonUtil.jsonElementToString(buttonLabels.get(2)),
                    (dialog, which) ->onConfirmPositiveClick(dialog,which));
        }
        // Cancelling reports 0, which only the back key can trigger when no labels were given.
        dlg.setOnCancelListener((dialog) ->onConfirmCancel(dialog));
        showDialog(dlg);
    }


    private void showPrompt(Activity activity, final String defaultText, String message, String title,
                            JsonArray buttonLabels)
    {
        // defaultText is only a hint, so the field starts empty and a blank entry falls back to
        // defaultText.
        final EditText input = new EditText(activity);
        input.setHint(defaultText);

        AlertDialog.Builder dlg = createBuilder(activity);
        dlg.setMessage(message);
        dlg.setTitle(title);
        // As with confirm, the prompt can only be cancelled when it has no buttons.
        dlg.setCancelable(buttonLabels.size() == 0);
        dlg.setView(input);

        // One result object serves every handler of this dialog; each handler overwrites both keys
        // before sending it.
        final JsonObject result = new JsonObject();

        if(buttonLabels.size()>0)
        {

            dlg.setNegativeButton(JsonUtil.jsonElementToString(buttonLabels.get(0)),
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // For example, "   " sends defaultText, while "  hi " is sent as
                            // typed, untrimmed.
                            String userText = input.getText().toString().trim().length() == 0 ? defaultText : input.getText().toString();
                            result.addProperty("buttonIndex",1);
                            result.addProperty("inputText",userText);
                            callbackContext.success(result);
                        }
                    });
        }
        // The neutral button reports 2, following the same label order as confirm.
        if(buttonLabels.size()>1) {
            dlg.setNeutralButton(JsonUtil.jsonElementToString(buttonLabels.get(1)),
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String userText = input.getText().toString().trim().length() == 0 ? defaultText : input.getText().toString();
                            result.addProperty("buttonIndex",2);
                            result.addProperty("inputText",userText);
                            callbackContext.success(result);
                        }
                    });
        }
        // The third label becomes the positive button and reports 3.
        if(buttonLabels.size()>2) {
            dlg.setPositiveButton(JsonUtil.jsonElementToString(buttonLabels.get(2)), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String userText = input.getText().toString().trim().length() == 0 ? defaultText : input.getText().toString();
                            result.addProperty("buttonIndex",3);
                            result.addProperty("inputText",userText);
                            callbackContext.success(result);
                        }
                    });
        }
        // Cancelling still sends the current text, or defaultText if it is blank, with buttonIndex
        // 0.
        dlg.setOnCancelListener(new AlertDialog.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
                String userText = input.getText().toString().trim().length() == 0 ? defaultText : input.getText().toString();
                result.addProperty("buttonIndex",0);
                result.addProperty("inputText",userText);
                callbackContext.success(result);
            }
        });
        showDialog(dlg);
    }

    //-----------------------------------------------------------------------------
    // Public Method
    //-----------------------------------------------------------------------------
    public void alert(JsonObject args)
    {
        // Arguments are read here on the calling thread; only the dialog work is posted to the UI
        // thread.
        final String message = JsonUtil.jsonElementToString(args.get("message"));
        final String title = JsonUtil.jsonElementToString(args.get("title"));
        final String buttonName = JsonUtil.jsonElementToString(args.get("buttonName"));
        final Activity ctx;
        ctx = webView.getMundoActivity();
        ctx.runOnUiThread(() -> showAlert(ctx,message,title,buttonName));
    }

   public void confirm(JsonObject args)
    {
        final String message = JsonUtil.jsonElementToString(args.get("message"));
        final String title = JsonUtil.jsonElementToString(args.get("title"));
        // showConfirm reads the size of this array, so buttonLabels must be present in the
        // arguments.
        final JsonArray buttonLabels = JsonUtil.jsonElementToArray(args.get("buttonLabels"));
        final Activity ctx;
        ctx = webView.getMundoActivity();
        ctx.runOnUiThread(() -> showConfirm(ctx,message,title,buttonLabels));
    }

    public void prompt(JsonObject args)
    {
        final String message = JsonUtil.jsonElementToString(args.get("message"));
        final String title = JsonUtil.jsonElementToString(args.get("title"));
        final String defaultText = JsonUtil.jsonElementToString(args.get("defaultText"));
        // The labels follow the same order as confirm: negative, neutral, positive.
        final JsonArray promptButtonLabels = JsonUtil.jsonElementToArray(args.get("buttonLabels"));
        final Activity ctx = webView.getMundoActivity();
        ctx.runOnUiThread(() -> showPrompt(ctx, defaultText, message, title, promptButtonLabels));
    }

    /**
     * Only the text is passed on; the toast is shown through the activity's own showToast on the
     * UI thread.
     */
    public void showToast(JsonObject paramsObj) {

        //获取参数的属性值
        final String text = JsonUtil.jsonElementToString(paramsObj.get("text"));
        final int position = JsonUtil.jsonElementToInteger(paramsObj.get("position"),1);
        final int duration = JsonUtil.jsonElementToInteger(paramsObj.get("duration"));
        final MundoActivity ctx = (MundoActivity) webView.getMundoActivity();
        ctx.runOnUiThread(() ->ctx.showToast(text));
    }
}
