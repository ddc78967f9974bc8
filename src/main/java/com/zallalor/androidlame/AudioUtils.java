/*
 * Static helpers that turn durations and file times into display strings; no state is kept between
 * calls.
 */
package com.zallalor.androidlame;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** @noinspection ALL*/
public class AudioUtils {


    /**
     * Formats milliseconds as HH:mm:ss and drops the leftover milliseconds: 3725000 gives 3725 s
     * and 62 min, so 01:02:05; hours are not wrapped at 24.
     */
    public static String showTime(int millis) {
        int time = millis/1000;
        int totalMinutes = time / 60;
        int hour = totalMinutes/60;

        int second =time%60;
        int minute = totalMinutes%60;
        return String.format("%02d:%02d:%02d",hour,minute,second);
    }
    /**
     * Builds a Chinese duration from seconds and leaves out any zero part: 3725 gives 1小时2分钟5秒,
     * and 120 gives 2分钟.
     */
    public static String showTimeInWords(long seconds) {
        long minute = seconds/60;
        long hour = minute/60;
        minute = minute%60;
        long second = seconds%60;
        String showStr="";
        if(hour>0) {
            showStr+=hour+"小时";
        }
        if(minute>0) {
            showStr+=minute+"分钟";
        }
        if(second>0) {
            showStr+=second+"秒";
        }
        return  showStr;
    }

    /**
     * Formats milliseconds as mm:ss, with minutes not wrapped into hours: 3725000 gives 62:05.
     */
    public static String showTime(long millis) {
        long time;
        time = millis/1000;
        long minute = time / 60;
        long hour = minute/60;

        long second =time%60;
        return String.format("%02d:%02d",minute,second);
    }




    /**
     * Formats the last-modified time of the file at this path; a missing file reports 0, the
     * epoch in local time.
     */
    public static String formatLastModified(String path){
        // The pattern puts two spaces between the date and the time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        File file = new File(path);
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        cal.setTimeInMillis(time);
        return simpleDateFormat.format(cal.getTime());
    }
}
