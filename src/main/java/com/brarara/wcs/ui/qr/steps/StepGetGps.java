/*
 * A form step that gets one location fix when the user taps its button, shows the coordinates as
 * HTML in a text view, and stores them as a JSON answer. A tap opens a progress dialog and
 * subscribes to LocationService. A fix goes through submitLocation, which builds the point, to
 * showLocation, which renders it and passes the JSON text to setValue. An error shows a toast
 * instead. Both paths cancel the dialog held in locatingDialog. Restoring a saved answer reuses
 * showLocation, so saved and fresh points look the same.
 */
package com.brarara.wcs.ui.qr.steps;

import android.app.ProgressDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class StepGetGps extends TaskStepBase {

	private Button gpsButton;
	private TextView gpsTextView;
	/**
	 * Set only by a tap, so it stays null until the first location request; the success and error
	 * callbacks both cancel it through dismissProgress.
	 */
	private ProgressDialog locatingDialog;

	public StepGetGps(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject,
					  SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int sequenceNumber,
					  int taskType) {
		super(taskWorkingActivity, jsonObject, R.layout.taskstep_getgps_template, aqType, historyAnswer, sequenceNumber,
				taskType);
	}

	@Override
	protected void initView() {
		gpsTextView = (TextView) stepView.findViewById(R.id.gpsTextview);
		gpsButton = (Button) stepView.findViewById(R.id.getGpsButton);

		activity.getListViews().add(stepView);

		gpsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createPageFinishedClient();
			}
		});
	}

	private void createPageFinishedClient() {
		locatingDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.msg_loc),
				true);

		// High accuracy with setNumUpdate(1) asks for a single fix and then stops, so one tap
		// yields at most one success callback.
		LocationParams params = new LocationParams.Builder()
				.setAccuracy(LocationAccuracy.HIGH)
				.setDistance(100.0F)
				.setInterval(0L)
				.setNumUpdate(1)
				.build();

		// subscribeOn moves the location request off the UI thread, and observeOn brings results
		// back to the main thread, which the callbacks need because they touch the dialog, views
		// and Toast.
		LocationService.getInstance().getLocationUpdates(params)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(this::onLocationError)
				.subscribe(new BaseLocationService.DefaultLocationSubscriber() {
					@Override
					public void success(BaseLocationService.LocationInfo locationInfo) {
						double lat = locationInfo.getLatitude();
						double lon = locationInfo.getLongitude();
						// The answer is rendered and stored before the dialog is cancelled, so the
						// coordinates are already visible when the dialog goes away.
						submitLocation(lat, lon);
						dismissProgress();
					}
				});
	}

	final void onLocationError(Throwable throwable) {
		Toast.makeText(activity, activity.getResources().getString(R.string.city_located_error), Toast.LENGTH_SHORT)
				.show();
		dismissProgress();
	}

	private void submitLocation(double latitude, double longitude) {
		JsonObject pointObj = new JsonObject();
		pointObj.addProperty("latitude", latitude);
		pointObj.addProperty("longitude", longitude);

		// type 32 shows the coordinates only, type 34 also records the current time
		if (this.taskType == 34) {
			// Uses the device's default time zone and locale, and is only added for type 34.
			pointObj.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		showLocation(pointObj);
	}

	private void showLocation(JsonObject pointObj) {
		String htmlStr = "";
		// For any other task type htmlStr stays empty, so the text view is shown blank, but the
		// point is still stored as the answer.
		if (this.taskType == 32 || this.taskType == 34) {
			htmlStr = activity.getResources().getString(R.string.msg_longitude)
					+ pointObj.get("longitude").getAsDouble() + "<br>"
					+ activity.getResources().getString(R.string.msg_latitude)
					+ pointObj.get("latitude").getAsDouble();
			// The has check lets a restored type 34 answer that was saved without a timestamp
			// still render its coordinates.
			if (this.taskType == 34 && pointObj.has("timestamp")) {
				htmlStr += "<br>" + activity.getResources().getString(R.string.msg_time)
						+ pointObj.get("timestamp").getAsString();
			}
		}

		gpsTextView.setText(Html.fromHtml(htmlStr));

		gpsTextView.setVisibility(View.VISIBLE);

		// Gson keeps insertion order, so latitude 31.2 and longitude 121.5 are stored as
		// {"latitude":31.2,"longitude":121.5}, with "timestamp" after them for type 34.
		setValue(pointObj.toString());
	}

	/**
	 * Restoring shows the stored coordinates and keeps them as the answer. A fresh fix is
	 * requested only by a tap.
	 */
	@Override
	protected void loadSavedAnswer() {
		// savedValue must be JSON object text like that written by showLocation; other text makes
		// the parse or getAsJsonObject throw.
		showLocation(new JsonParser().parse(savedValue).getAsJsonObject());
	}

	@Override
	protected void disableInput() {
		gpsButton.setEnabled(false);
	}

	private void dismissProgress() {
		// Needed because a restored step, or one never tapped, has no dialog to cancel.
		if (locatingDialog != null) {
			locatingDialog.cancel();
		}
	}

	@Override
	public void distory() {
		EventBus.getDefault().unregister(this);
	}
}
