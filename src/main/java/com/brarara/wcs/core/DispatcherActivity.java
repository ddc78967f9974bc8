/*
 * Activity whose creation only forwards its own launching intent to ActivityUtility.switchTo,
 * leaving navigation to that helper.
 */
package com.brarara.wcs.core;

import android.os.Bundle;

import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.util.system.ActivityUtility;

public class DispatcherActivity extends BaseWebViewActivity{

	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		ActivityUtility.switchTo(this, getIntent());
	}

}
