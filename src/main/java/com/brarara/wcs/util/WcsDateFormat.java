/*
 * Decides, from day-granular dates kept in SpUtils, whether to show a push-notification prompt and
 * a once-a-day dialog. isShouldShowPush works on the stored "pushDate" and isShowDialog on the
 * stored "dateString". Each writes today's date back when it fires or when its period resets.
 */
package com.brarara.wcs.util;

import android.content.Context;

import com.brarara.service.utils.NotificationsUtils;
import com.brarara.service.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class WcsDateFormat {

    public static boolean isShouldShowPush(Context context) {

        long daysSincePush = 0;
        boolean isShow = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowData = sdf.format(new Date());

        try {
            // Formatting and re-parsing drops the time of day, so today is midnight and day
            // differences come out in whole days.
            Date today = sdf.parse(nowData);
            String spDate = SpUtils.decodeString("pushDate");
            // With nothing stored and notifications off, it only records today and returns false;
            // with nothing stored and notifications on, nothing is written.
            if (!spDate.equals("") || NotificationsUtils.isNotificationEnabled(context)) {
                if (!StringUtils.isEmpty(spDate)) {
                    Date pushDate = sdf.parse(spDate);
                    // 86,400,000 ms per day. A date stored 7 days before today gives daysSincePush = 7.
                    daysSincePush = (today.getTime() - pushDate.getTime()) / (1000 * 60 * 60 * 24);
                    // After 7 or more days the date is refreshed either way, but the prompt shows
                    // only when notifications are off; under 7 days nothing changes and the result
                    // is false.
                    if (daysSincePush >= 7 && !NotificationsUtils.isNotificationEnabled(context)) {
                        SpUtils.encode("pushDate", nowData);
                        isShow = true;
                    } else if (daysSincePush >= 7) {
                        SpUtils.encode("pushDate", nowData);
                        isShow = false;
                    }
                }
            } else {
                SpUtils.encode("pushDate", nowData);
                isShow = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isShow = false;
        }
        return isShow;
    }

    /**
     * Returns true at most once per calendar day: the first call on a new date stores that date
     * and returns true, and later calls that day return false.
     */
    public static boolean isShowDialog() {

        boolean isDialog = false;
        SimpleDateFormat sdfDiaLog = new SimpleDateFormat("yyyy-MM-dd");
        String nowdataFormate = sdfDiaLog.format(new Date());
        String sPDate = SpUtils.decodeString("dateString");
        if (!sPDate.equals(nowdataFormate)) {
            SpUtils.encode("dateString", nowdataFormate);
            isDialog = true;
        }
        return isDialog;
    }


}
