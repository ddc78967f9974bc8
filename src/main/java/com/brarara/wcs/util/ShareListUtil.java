/*
 * getShareEntity ignores its context and returns a new, empty, mutable list on each call.
 */
package com.brarara.wcs.util;

import android.content.Context;

import com.brarara.wcs.entity.ShareItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ShareListUtil {

	
	public static List<ShareItemEntity> getShareEntity(Context context) {
		return new ArrayList<ShareItemEntity>();
	}

	
}
