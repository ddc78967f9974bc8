/*
 * Turns a content Uri into its text form and hands it to FileHelper.getRealPath, which resolves it
 * by scheme.
 */
package com.brarara.share.onekeyshare;

import android.content.Context;
import android.net.Uri;

import com.brarara.share.util.FileHelper;

public class Common {

	public static String getRealPathFromURI(Context context, Uri contentUri) {
		return FileHelper.getRealPath(contentUri.toString(), context);
	}
}
