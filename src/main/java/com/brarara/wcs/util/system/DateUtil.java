package com.brarara.wcs.util.system;

import android.content.Context;

import com.brarara.wcs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the server ("yyyy-MM-dd HH:mm:ss" times, "yyyy-MM-dd" dates) and the countdown
 * text of an assignment: its submitDuration minutes run from its last update time.
 */
public class DateUtil {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Days and hours left, or hours and minutes in the last day. Empty once the time is up or when
     * the update time can't be read.
     */
    public static String getLeftTime(Context context, int submitDuration, String updateTime) {
        Date begin;
        try {
            begin = dateTimeFormat.parse(updateTime);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
        long leftMinutes = (begin.getTime() + submitDuration * 60L * 1000 - System.currentTimeMillis()) / (60 * 1000);
        if (leftMinutes <= 0) {
            return "";
        }
        long days = leftMinutes / (24 * 60);
        long hours = leftMinutes % (24 * 60) / 60;
        if (days > 0) {
            return context.getString(R.string.left_time_days_hours, days, hours);
        }
        return context.getString(R.string.left_time_hours_minutes, hours, leftMinutes % 60);
    }

    /**
     * A group's countdown is counted the same way, from the group assignment's update time.
     */
    public static String getLeftTimeForGroup(Context context, int submitDuration, String updateTime) {
        return getLeftTime(context, submitDuration, updateTime);
    }

    public static String getLogFileNameDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getLogContentDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
