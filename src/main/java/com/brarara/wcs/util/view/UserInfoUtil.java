/*
 * Builds profile image addresses and signs out of ShareSDK platforms.
 */
package com.brarara.wcs.util.view;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import org.apache.commons.lang3.StringUtils;

public class UserInfoUtil {
	public static String processUserProfile(String oringMediaURL, String profileUrl){
		String str = "";
		if(StringUtils.isNotEmpty(profileUrl)){
			// The part after the first marker is appended to oringMediaURL, so
			// "x/wcs_customer_profile/p.jpg" gives oringMediaURL plus "/p.jpg"; with no marker the
			// result is an empty string.
			String[] values = profileUrl.split("wcs_customer_profile");
			if(values.length>=2){
				str = oringMediaURL+values[1];
			}
		}
		return str;
	}
	
	public static void removeAccount(Context context){
		try {
			Platform[] pfs = ShareSDK.getPlatformList();
			for(Platform pf:pfs){
				if(pf.isAuthValid()){
					pf.removeAccount(true);
					ShareSDK.removeCookieOnAuthorize(true);
				}
			}
		} catch (Exception e) {
			// ignored
		}
	}
}
