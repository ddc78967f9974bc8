/*
 * Shows one offer-wall entry passed in by DmActivity under the "AOWObject" extra, and lets the
 * user start its task through DMOfferWall. onCreate binds the views first, then fills them from
 * the entry.
 */
package com.brarara.wcs.ad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dm.android.DMOfferWall;
import cn.dm.android.model.AOWObject;

import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

public class DmDetailActivity extends BaseViewActivity {

	private DmDetailActivity activity;
	private TextView appNameView;
	private TextView appSizeView;
	private TextView appVersionView;
	private TextView taskPointInfoView;
	private TextView taskInfo1View;
	private TextView taskInfo2View;
	private TextView appInfoView;
	private Button taskClickButton;
	private ImageView iconView;
	/**
	 * Read from the intent in populateViews; the task button uses it.
	 */
	private AOWObject adObject;
	private TextView titleView;

	/**
	 * With no entry in the intent, the click does nothing.
	 */
	View.OnClickListener taskClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (adObject != null) {
				DMOfferWall.getInstance(activity).doTaskClick(adObject);
			}
		}
	};

	/**
	 * Layout must be set before bindViews looks views up, and views bound before populateViews
	 * writes into them.
	 */
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);
		activity = this;
		setContentView(R.layout.dm_detail);

		bindViews();
		populateViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the SDK each time this screen comes back to the front.
		DMOfferWall.getInstance(this).onResume();
	}

	private void bindViews() {
		appNameView = (TextView) findViewById(R.id.appdetail_tv_appName);
		appSizeView = (TextView) findViewById(R.id.appdetail_tv_appSize);
		appVersionView = (TextView) findViewById(R.id.appdetail_tv_appVersion);
		taskPointInfoView = (TextView) findViewById(R.id.taskPointInfo);
		taskInfo1View = (TextView) findViewById(R.id.taskInfo1);
		taskInfo2View = (TextView) findViewById(R.id.taskInfo2);
		appInfoView = (TextView) findViewById(R.id.appInfo_other);
		iconView = (ImageView) findViewById(R.id.appdetail_iv_gameIcon);
		taskClickButton = (Button) findViewById(R.id.taskClickButton);
		taskClickButton.setOnClickListener(taskClickListener);
	}

	/**
	 * getExtras() must not be null. A null entry leaves every view as the layout defines it.
	 */
	private void populateViews() {
		adObject = (AOWObject) getIntent().getExtras().getSerializable("AOWObject");
		if (adObject != null) {
			if (StringUtils.isNotEmpty(adObject.logo)) {
				ImageLoader.getInstance().displayImage(adObject.logo, iconView);
			}
			setTitle(adObject.name);
			appNameView.setText(adObject.name);
			appSizeView.setText("大小：" + adObject.size);
			appVersionView.setText("版本：" + adObject.ver);
			taskPointInfoView.setText("共" + adObject.point + "分");
			// Reads tasks at index 0 and 1, so the entry is expected to hold at least two tasks.
			// Each line is the description followed by the points and the SDK unit name.
			taskInfo1View.setText("1、" + adObject.tasks.get(0).getDesc() + adObject.tasks.get(0).getPoint() + DMOfferWall.getInstance(this).getUnitName());
			taskInfo2View.setText("2、" + adObject.tasks.get(1).getDesc() + adObject.tasks.get(1).getPoint() + DMOfferWall.getInstance(this).getUnitName());
			String otheInfo = "应用简介 : " + adObject.desc;
			appInfoView.setText(otheInfo);
		}
	}

}
