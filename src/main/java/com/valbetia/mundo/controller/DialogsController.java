/*
 * Shows alert, confirm and prompt dialogs and toasts from JSON parameters, and returns the chosen
 * button through callbackContext. Each public entry reads its values on the calling thread. It
 * then posts a runnable to the activity's UI thread, where the dialog is built and shown. Every
 * dialog gets its builder from createDialogBuilder and is displayed by showBuilderDialog. Results
 * are JSON objects holding buttonIndex, where 0 means the dialog was cancelled. Prompts also
 * return inputText.
 */
package com.valbetia.mundo.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.valbetia.mundo.MundoActivity;

public class DialogsController extends MundoController {

	protected static final String TAG = "AppController";

    /**
     * Reads message, title and buttonName into locals before switching threads, so the UI-thread
     * lambda captures plain strings instead of the JSON object.
     */
    public void alert(final JsonObject parmas) {
    	String message = JsonUtil.jsonElementToString(parmas.get("message"));
    	String title = JsonUtil.jsonElementToString(parmas.get("title"));
    	String buttonName = JsonUtil.jsonElementToString(parmas.get("buttonName"));

    	Activity activity = webView.getMundoActivity();
        Runnable runnable = () -> showAlertDialog(activity, message, title, buttonName);
        activity.runOnUiThread(runnable);
    }

	private void showAlertDialog(final Activity activity, final String message, final String title,
			final String buttonName) {
		AlertDialog.Builder dlg = createDialogBuilder(activity);
		dlg.setMessage(message);
		dlg.setTitle(title);
		// Back presses and outside touches do not cancel the dialog, so the result normally comes
		// from the single button, which reports index 1.
		dlg.setCancelable(false);
		// First button
		dlg.setPositiveButton(buttonName, this::onAlertPositiveClick);
		dlg.setOnCancelListener(this::onAlertCancel);
		showBuilderDialog(dlg);
	}

	/**
	 * Reports buttonIndex 1 for the only button an alert has, matching the numbering confirm uses
	 * for its first label.
	 */
	final void onAlertPositiveClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("buttonIndex", 1);
		callbackContext.success(jsonObject);
	}

	/**
	 * Reports index 0, the value every dialog here uses for a cancel.
	 */
	final void onAlertCancel(DialogInterface dialog) {
		dialog.dismiss();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("buttonIndex", 0);
		callbackContext.success(jsonObject);
	}

    /**
     * Accepts up to three button labels. Any labels beyond the third are ignored by
     * showConfirmDialog.
     */
    public void confirm(final JsonObject parmas) {
        String message = JsonUtil.jsonElementToString(parmas.get("message"));
        String title = JsonUtil.jsonElementToString(parmas.get("title"));
        JsonArray buttonLabels = JsonUtil.jsonElementToArray(parmas.get("buttonLabels"));

        Activity activity = webView.getMundoActivity();
        Runnable runnable = () -> showConfirmDialog(activity, message, title, buttonLabels);
        activity.runOnUiThread(runnable);
    }

	private void showConfirmDialog(final Activity activity, final String message, final String title,
			final JsonArray buttonLabels) {
		AlertDialog.Builder dlg = createDialogBuilder(activity);
		dlg.setMessage(message);
		dlg.setTitle(title);
		// With zero labels the dialog has no buttons, so it is made cancelable; otherwise the user
		// could not close it. When labels exist, the user must press one of them.
		dlg.setCancelable(buttonLabels.size() == 0);

		// Labels map to Android button slots by position: labels[0] is negative (index 1),
		// labels[1] is neutral (index 2) and labels[2] is positive (index 3). For example,
		// ["No","Later","Yes"] with Yes pressed reports 3.
		if ( buttonLabels.size() > 0 ) {
			String label = JsonUtil.jsonElementToString(buttonLabels.get(0));
			dlg.setNegativeButton(label, this::onConfirmNegativeClick);
		}
		if ( buttonLabels.size() > 1 ) {
			String label = JsonUtil.jsonElementToString(buttonLabels.get(1));
			dlg.setNeutralButton(label, this::onConfirmNeutralClick);
		}
		if ( buttonLabels.size() > 2 ) {
			String label = JsonUtil.jsonElementToString(buttonLabels.get(2));
			dlg.setPositiveButton(label, this::onConfirmPositiveClick);
		}
		// Reached only through a cancel, which with these settings happens only when there are no
		// labels or when cancel() is called directly. It reports 0.
		dlg.setOnCancelListener(this::dismissAsCancel);
		showBuilderDialog(dlg);
	}

	final void onConfirmNegativeClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("buttonIndex", 1);
		callbackContext.success(jsonObject);
	}

	final void onConfirmNeutralClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("buttonIndex", 2);
		callbackContext.success(jsonObject);
	}

	final void onConfirmPositiveClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("buttonIndex", 3);
		callbackContext.success(jsonObject);
	}

	/**
	 * create() is followed by show(), which returns the dialog instance. The message TextView is
	 * then set to locale text direction on API 17 and newer, where that setter exists.
	 */
	@SuppressLint("NewApi")
	private void showBuilderDialog(AlertDialog.Builder dlg) {
		dlg.create();
		AlertDialog dialog = dlg.show();
		// The message view only exists after show
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			((TextView)dialog.findViewById(android.R.id.message)).setTextDirection(View.TEXT_DIRECTION_LOCALE);
		}
	}

	/**
	 * Used by the confirm dialog as its cancel listener. It produces the same index 0 result as
	 * onAlertCancel.
	 */
	private void dismissAsCancel(DialogInterface dialog) {
		dialog.dismiss();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("buttonIndex", 0);
		callbackContext.success(jsonObject);

	}

    /**
     * Reads the same fields as confirm, plus defaultText, which becomes both the input hint and
     * the fallback answer.
     */
    public void prompt(final JsonObject parmas) {
		//Get parameters
        String message = JsonUtil.jsonElementToString(parmas.get("message"));
        String title = JsonUtil.jsonElementToString(parmas.get("title"));
        String defaultText = JsonUtil.jsonElementToString(parmas.get("defaultText"));
        JsonArray buttonLabels = JsonUtil.jsonElementToArray(parmas.get("buttonLabels"));

        Activity activity = webView.getMundoActivity();
        Runnable runnable = () -> showPromptDialog(activity, defaultText, message, title, buttonLabels);
        activity.runOnUiThread(runnable);
    }

	/**
	 * Builds an EditText as the dialog body. Each button handler reads it when clicked, so it
	 * reports whatever the user typed at that moment.
	 */
	final void showPromptDialog(final Activity activity, final String defaultText, final String message,
			final String title, final JsonArray buttonLabels) {
		final EditText promptInput = new EditText(activity);
        // defaultText is shown only as a hint, not as editable content, so an untouched field is
        // empty.
        promptInput.setHint(defaultText);
        AlertDialog.Builder dlg = createDialogBuilder(activity);
        dlg.setMessage(message);
        dlg.setTitle(title);
        dlg.setCancelable(buttonLabels.size() == 0);
        dlg.setView(promptInput);

        // One result object is shared by all listeners, and addProperty replaces the same keys on
        // each use, so only the latest button's values remain.
        final JsonObject result = new JsonObject();

        if ( buttonLabels.size() > 0 ) {
        	String label = JsonUtil.jsonElementToString(buttonLabels.get(0));
        	dlg.setNegativeButton(label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Input that is blank after trimming yields defaultText. Otherwise the
                    // untrimmed text is returned; for example "  " gives defaultText, while " abc
                    // " gives " abc ".
                    String inputText = promptInput.getText().toString().trim().length() == 0 ? defaultText : promptInput.getText().toString();
                    result.addProperty("buttonIndex", 1);
                    result.addProperty("inputText", inputText);
                    callbackContext.success(result);
                }
            });
        }

        if ( buttonLabels.size() > 1 ) {
        	String label = JsonUtil.jsonElementToString(buttonLabels.get(1));
        	dlg.setNeutralButton(label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String inputText = promptInput.getText().toString().trim().length() == 0 ? defaultText : promptInput.getText().toString();
                    result.addProperty("buttonIndex", 2);
                    result.addProperty("inputText", inputText);
                    callbackContext.success(result);
                }
            });
        }

        if ( buttonLabels.size() > 2 ) {
        	String label = JsonUtil.jsonElementToString(buttonLabels.get(2));
        	dlg.setPositiveButton(label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String inputText = promptInput.getText().toString().trim().length() == 0 ? defaultText : promptInput.getText().toString();
                    result.addProperty("buttonIndex", 3);
                    result.addProperty("inputText", inputText);
                    callbackContext.success(result);
                }
            });
        }

        // A cancel still reports the current input, with the same blank fallback, together with
        // index 0.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                String inputText = promptInput.getText().toString().trim().length() == 0 ? defaultText : promptInput.getText().toString();
                result.addProperty("buttonIndex", 0);
                result.addProperty("inputText", inputText);
                callbackContext.success(result);
            }
        });

        showBuilderDialog(dlg);
	}

    /**
     * position defaults to 1 when absent and is handed to showToastText along with the text. The
     * toast is shown on the UI thread through MundoActivity.
     */
    public void showToast(final JsonObject parmas) {
        String text = JsonUtil.jsonElementToString(parmas.get("text"));
        final int position = JsonUtil.jsonElementToInteger(parmas.get("position"), 1);
        JsonUtil.jsonElementToInteger(parmas.get("duration"));

        final MundoActivity mundoActivity = (MundoActivity) webView.getMundoActivity();
        Runnable runnable = () -> showToastText(position, mundoActivity, text);
        mundoActivity.runOnUiThread(runnable);
    }


    /**
     * Passes only the text to MundoActivity.showToast.
     */
    static void showToastText(final int position, final MundoActivity mundoActivity, final String text) {
        mundoActivity.showToast(text);
    }

    
    /**
     * On API 11 and newer, the builder uses the device-default light theme. Older versions use the
     * plain constructor, which lacks the theme parameter.
     */
    @SuppressLint("NewApi")
	private AlertDialog.Builder createDialogBuilder(Activity activity) {
        AlertDialog.Builder dlg;
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
			dlg = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		} else {
			dlg = new AlertDialog.Builder(activity);
		}
		return dlg;
	}
}
