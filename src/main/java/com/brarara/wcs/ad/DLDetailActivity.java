package com.brarara.wcs.ad;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows one offer of the DL task list from the extras DLTaskActivity passes (name, title,
 * description, size, icon, ver, cate, number). The list itself starts the tasks, so there is no
 * task button here.
 */
public class DLDetailActivity extends BaseViewActivity {

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);
		setContentView(R.layout.dm_detail);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		String icon = extras.getString("icon");
		if (StringUtils.isNotEmpty(icon)) {
			ImageLoader.getInstance().displayImage(icon, (ImageView) findViewById(R.id.appdetail_iv_gameIcon));
		}
		setTitle(extras.getString("name"));
		((TextView) findViewById(R.id.appdetail_tv_appName)).setText(extras.getString("name"));
		((TextView) findViewById(R.id.appdetail_tv_appSize)).setText("大小：" + extras.getString("size"));
		((TextView) findViewById(R.id.appdetail_tv_appVersion)).setText("版本：" + extras.getString("ver"));
		((TextView) findViewById(R.id.taskPointInfo)).setText(extras.getString("title"));
		((TextView) findViewById(R.id.taskInfo1)).setText("分类：" + extras.getString("cate"));
		((TextView) findViewById(R.id.taskInfo2)).setText("已有" + extras.getString("number") + "人参与");
		((TextView) findViewById(R.id.appInfo_other)).setText("应用简介 : " + extras.getString("description"));
		findViewById(R.id.taskClickButton).setVisibility(View.GONE);
	}
}
