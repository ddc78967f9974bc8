/*
 * Deletes four stored preference entries when this app's own package is removed as part of a
 * replace. The package name comes from the broadcast data and is compared with the running app's
 * package. Only a removal broadcast with the replacing flag set deletes the keys named in
 * LabaConstants from the default shared preferences.
 */
package com.brarara.wcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarara.wcs.common.LabaConstants;

import org.apache.commons.lang3.StringUtils;

public class ApplicationInstallUninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A package broadcast carries a package: URI whose scheme-specific part is the package
        // name; with no URI, data stays null and the check below treats it as empty.
        String data = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        String packageName = context.getPackageName();
        // Acts only when the package named in the broadcast's data equals this app's own package name exactly;
        // an empty value on either side means nothing is done.
        if (!StringUtils.isEmpty(packageName) && !StringUtils.isEmpty(data) && data.equals(packageName)) {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // A removal without EXTRA_REPLACING, which defaults to false when absent, changes
                // nothing.
                if (replacing) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove(LabaConstants.guidePageShownKey);
                    editor.remove(LabaConstants.appVersionKey);
                    editor.remove(LabaConstants.appUpgradeDescKey);
                    editor.remove(LabaConstants.apkUrlKey);
                    // commit writes synchronously, so the removals are stored before onReceive
                    // returns.
                    editor.commit();
                }
            }
        }
    }

}
