/*
 * Builds a location step. initStep asks AndroidUtil to request a location fix. A button tap then
 * reads the last saved latitude and longitude from the default shared preferences, shows a
 * progress dialog, and after one second builds a JSON point that showLocation renders and stores
 * through setValue. restoreHistoryAnswer sends a stored point through the same showLocation path,
 * and bindStepEvents disables the button.
 */
package com.brarara.wcs.util.steps;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StepGetGps extends TaskStepBase {

	private Button getGpsButton;
	private TextView gpsTextView;
	
	public StepGetGps(AnswerQuestionActivity activity, JsonObject question, int taskType, JsonObject historyAnswer,
			int stepSequence, int orderIndex) {
		super(activity, question, R.layout.taskstep_getgps_template, taskType, historyAnswer, stepSequence, orderIndex);
	}

	@Override
	protected void initStep() {
		// The request starts when the step is created, so a fix may already be saved under the
		// preference keys read in createWebViewClient by the time the user taps the button.
		AndroidUtil.requestLocationByBaiduMap(activity);
		
		gpsTextView = (TextView) stepView.findViewById(R.id.gpsTextview);
		getGpsButton = (Button) stepView.findViewById(R.id.getGpsButton);
		
		activity.getListViews().add(stepView);
		
		
		getGpsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createWebViewClient();
			}
		});
		
	}

	private void createWebViewClient() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Both keys default to empty strings when absent, so a tap before any fix has been saved
		// stores empty coordinates.
		final String latitude = prefs.getString("lastLocationLan", "" );
		final String longitude = prefs.getString("lastLocationLong", "");
		
		final ProgressDialog dialog = ProgressDialog.show(activity, "", "正在定位您的位置..." , true);
		final JsonObject pointObj = new JsonObject();
		pointObj.addProperty("latitude", latitude);
		pointObj.addProperty("longitude", longitude);
		
		
		// The Handler is created in the click handler on the UI thread, so the runnable also runs
		// there and may touch the dialog and views. It waits a fixed second and does not wait for
		// a new fix.
		Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	        public void run() {
	    		// Type 34 also adds a "timestamp" in yyyy-MM-dd HH:mm:ss form.
	    		if(taskType == 34) {
	    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
	    			pointObj.addProperty("timestamp", sdf.format(new Date()));
	    		}
				showLocation(pointObj);
				
	    		// The dialog closes only after showLocation has updated the view and stored the
	    		// value.
	    		dialog.cancel();
	        }
	    }, 1000);
	}

	/**
	 * Only task types 32 and 34 get display text; other types show an empty view but still store
	 * the coordinates. Type 34 also shows the "timestamp".
	 */
	private void showLocation(JsonObject pointObj) {
		String htmlStr = "";
		if (taskType == 32 || taskType == 34) {
			htmlStr = "经度:" + AndroidUtil.jsonElementToString(pointObj.get("longitude")) + "<br>" + "纬度:" + AndroidUtil.jsonElementToString(pointObj.get("latitude"));
		}
		if (taskType == 34) {
			htmlStr += "<br>" + "时间:" + AndroidUtil.jsonElementToString(pointObj.get("timestamp"));
		}
		gpsTextView.setText( Html.fromHtml( htmlStr ) );
		gpsTextView.setVisibility( View.VISIBLE );
		// The answer is the whole point object serialised as JSON, with latitude and longitude
		// plus timestamp for type 34. restoreHistoryAnswer parses this same form back into an
		// object.
		setValue( pointObj.toString() );
	}

	@Override
	protected void restoreHistoryAnswer() {
		// Shows the location of the history answer and keeps it; a tap reads the current one.
		showLocation(new JsonParser().parse(historyValue).getAsJsonObject());
	}

	@Override
	protected void bindStepEvents() {
		// With the button disabled, the shown location can no longer be replaced.
		getGpsButton.setEnabled(false);
	}
}
