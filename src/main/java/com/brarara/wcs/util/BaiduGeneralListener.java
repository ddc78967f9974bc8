/*
 * Handles Baidu map SDK callbacks about network and key authorization state, and reports problems
 * to the user as toasts through the stored Application.
 */
package com.brarara.wcs.util;

import android.app.Application;

import com.baidu.mapapi.MKGeneralListener;

public class BaiduGeneralListener implements MKGeneralListener {

	private Application application;
	
	public BaiduGeneralListener(){
		
	}
	public BaiduGeneralListener(Application application){
		this.application=application;
	}
	

	@Override
	public void onGetNetworkState(int iError) {
		// Every network error code, zero included, shows the same toast, because iError is not
		// inspected.
		AndroidUtil.displayToast(this.application, "您的网络出错啦", 3500);
	}

	@Override
	public void onGetPermissionState(int iError) {
		// 300: 授权Key无效
		if (iError == 300) {
			AndroidUtil.displayToast(this.application, "请输入正确的授权Key", 3500);
		}
	}
	

}
