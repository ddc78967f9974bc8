/*
 * Static helpers for the app's screens: logging behind a debug switch, toasts, date and countdown
 * text, image decoding and compression, JSON value reads with defaults, device and network
 * details, and access to preferences and the local SQLite tables. Most user and offline-answer
 * helpers read the logged-in id from default shared preferences under "customerId", where 0 means
 * nobody is logged in. Each data-source helper opens its source, makes one call and closes it
 * within the same method. Image loading takes two passes: read only the bounds, pick a sample size
 * with calculateInSampleSize, then decode. The only mutable state is the debug flag.
 */
package com.brarara.wcs.util;

import com.brarara.common.SharedPrefsUtils;
import com.brarara.common.StringUtil;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.asynctask.SubmitOfflineAnswerAsyncTask;
import com.brarara.wcs.asynctask.UploadAsyncTask;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.User;
import com.brarara.wcs.listener.SubmitOfflineAnswerAsyncTaskListener;
import com.brarara.wcs.sqlite.AssignmentDataSource;
import com.brarara.wcs.sqlite.CityDataSource;
import com.brarara.wcs.sqlite.DatabaseManager;
import com.brarara.wcs.sqlite.OfflineAnswerTable;
import com.brarara.wcs.sqlite.UserDataSource;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * The private constructor means the class is used only through its static methods.
 */
public class AndroidUtil
{
    private static final String TAG = "AndroidUtil";
    /**
     * Gates every debug overload, while warn logs regardless. It starts false and nothing in this
     * class assigns it, so debug output stays off unless the initial value is changed.
     */
    private static boolean debugEnabled = false;
    
    private AndroidUtil() {
    }
    
    public static boolean isDebug(){
    	return debugEnabled;
    }
    
    public static void debug(String tag,Object msg){
    	if(debugEnabled){
    		// Concatenating with an empty string turns a null message into the text "null", so
    		// Log.w always gets a non-null string.
    		Log.w(tag,""+msg);
    	}
    }

    public static void warn(String tag,Object msg,Object msg2){
        Log.w(tag,""+msg+":"+msg2);
    }

    public static void debug(String tag,Object msg,Object msg2){
        if(debugEnabled){
            Log.w(tag,""+msg+":"+msg2);
        }
    }
    
    /**
     * Logs the full stack trace text of the throwable as a single warning entry, and only when
     * debugging is on.
     */
    public static void debug(String tag,Throwable e){
    	if(debugEnabled){
    		String trace = Log.getStackTraceString(e);
    		Log.w(tag,trace);
    	}    	
    }

    public static String getChineseTime(String formatedTime){
        // Expects the "yyyy-MM-dd HH:mm:ss" layout. Characters 5 to 15 hold "MM-dd HH:mm". The one
        // dash becomes the month character and the space becomes the day character plus a space.
        // Input shorter than 16 characters throws StringIndexOutOfBoundsException.
        return  formatedTime.substring(5,16).replace("-","月").replace(" ","日 ");
    }

	public static void saveTodoCountToPref(int totalTodo, Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putInt("totalTodo", totalTodo);
		editor.commit();
	}
	
	public static int dip2px(Context context,float dipValue) { 
	     float scale = context.getResources().getDisplayMetrics().density;
	     // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
	     // example, 3 dip at density 1.5 gives 4.5 + 0.5 = 5, where a plain cast would give 4.
	     return (int)(dipValue * scale + 0.5f); 
	} 

	/**
	 * Compresses the bitmap to JPEG at quality 100. While the result is above 450 KB, it retries
	 * at quality 98, 96, and so on. The loop stops once quality would reach 10, so the lowest
	 * quality tried is 12. The last attempt is returned even if it is still over the cap.
	 */
	public static InputStream convertBitmapToFile(Bitmap bitmap){
		final int MAX_IMAGE_SIZE = 450;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, baos);
		int size = calculateBimapSize(baos);
		for(int i = 98;size > MAX_IMAGE_SIZE && i > 10;i -= 2){
			// Without reset, each compress would append to the previous attempt's bytes, and the
			// measured size would only grow.
			baos.reset();
			bitmap.compress(CompressFormat.JPEG, i, baos);
			size = calculateBimapSize(baos);
		}
		
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
	public static int calculateBimapSize(ByteArrayOutputStream baos){
		// Integer division rounds down to whole KB. For example, 461823 bytes measures as 450,
		// which does not exceed the 450 cap in convertBitmapToFile.
		int size =baos.toByteArray().length/1024;
		debug(TAG, "size:"+size);
		return size;
	}
	
	/**
	 * Keeps the text after the first "wcs_customer_profile" marker and prefixes imageUrl. For
	 * example, "/x/wcs_customer_profile/a.jpg" becomes imageUrl + "/a.jpg". An empty image, a
	 * missing marker, or a marker at the very end yields "", because split drops trailing empty
	 * strings. If the marker appears twice, only the text between the two copies is kept.
	 */
	public static String processUserProfile(String imageUrl,String image){
		String finalurl="";
		if(StringUtils.isNotEmpty(image)){
	    	String[] imagePath = image.split("wcs_customer_profile");
	    	if(imagePath.length >= 2){
	    		finalurl = imageUrl+imagePath[1];
	    	}
	    }
		return finalurl ;
	}
	
	/**
	 * Hides the keyboard using the window token of the view that currently has focus.
	 */
	public static void hideSoftInput(Activity activity){
		Object obj = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(obj != null && activity.getCurrentFocus() != null){ //当前可能没有获得焦点的View
			InputMethodManager imm = (InputMethodManager)obj;
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Returns true for statuses 0, 1 and 9, and also for any value not listed, such as 8 or -1.
	 * Statuses 2 through 7 return false after showing a status-specific toast.
	 */
	public static boolean validateAssignmentStatus(Activity activity,
			int assignmentStatus) {
		boolean isValidate = true;
		String message = "";
		if (assignmentStatus == 0){
			isValidate = true;
		}else if(assignmentStatus ==1){
			isValidate = true;
		}else if (assignmentStatus == 2) {
			message = "该差事您已经申请，正在等待审核";
			isValidate = false;
		} else if (assignmentStatus == 3) {
			message = "该差事您已经申请成功，可以立即开始工作了";
			isValidate = false;
		} else if (assignmentStatus == 4) {
			message = "该差事您已经在做";
			isValidate = false;
		} else if (assignmentStatus == 5) {
			message = "该差事已经提交，正在审核...";
			isValidate = false;
		} else if (assignmentStatus == 6) {
			message = "名额暂时已满，请耐心等待、或继续关注";
			isValidate = false;
		} else if (assignmentStatus == 7) {
			message = "该差事您已经完成";
			isValidate = false;
		} else if (assignmentStatus == 9) {
			isValidate = true;
		}

		if (!isValidate) {
			displayToast(activity, message);
		}
		return isValidate;
	}

	/**
	 * The sample size comes from the two widths. For example, width 2000 with maxWidth 720 gives
	 * 2000 / 720 = 2 in int arithmetic, so the sample size is 2. The sample size is set only when
	 * the ratio exceeds 1. A maxWidth of 0 throws ArithmeticException.
	 */
	public static Bitmap decodeFileForPublish(String path,int selectedImageWidth,int maxWidth){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		double ratio = Math.ceil(selectedImageWidth / maxWidth);
		if(ratio > 1){
			opts.inSampleSize = (int)ratio;
		}
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
		return BitmapFactory.decodeFile(path,opts);
	}
	
	
	/**
	 * Reads the media data column of the first row returned for the content URI. The finally block
	 * closes the cursor whether the read succeeds or throws.
	 */
	public static String getRealPathFromURI(Activity activity,Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = activity.getContentResolver().query(contentUri,  proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Broadcasts a media-scanner request for the file, so the system media index picks up a newly
	 * written file.
	 */
	public static void notifySysToScanFile(Context context,String savePath){
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    	Uri uri = Uri.fromFile(new File(savePath));
    	intent.setData(uri);
    	context.sendBroadcast(intent);
	}
	
	public static void updateLastSearchDateToPrefs(Activity activity,String lastSearchDate){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		Editor editor = sharedPreferences.edit();
		editor.putString("lastSearchTime", lastSearchDate);
		editor.commit();
	}

	/**
	 * Returns null for null or empty input, and also when parsing fails, after printing the stack
	 * trace. A new SimpleDateFormat is built on each call, so callers on different threads never
	 * share one instance.
	 */
	public static Date strToDate(String dateStr) {
		DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date date = null;
		if(StringUtils.isNotEmpty(dateStr)){
			try {
				date = format.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}			
		}
		return date;
	}
	
	/**
	 * Uses the same pattern as strToDate, so the two round-trip. A null date throws.
	 */
	public static String dateToStr(Date date){
		DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(date) ;
	}

	/**
	 * Every displayToast overload ends in the (Context, String, int) form. This one passes a
	 * duration of 2000.
	 */
	public static void displayToast(Context context, String title) {
		displayToast(context, title, 2000);
	}

	public static void displayToast(Context context, int rId, int duration) {
		String title = context.getResources().getString(rId);
		displayToast(context, title, duration);
	}

	public static void displayToast(Context context,int rId) {
		String title = context.getResources().getString(rId);
		displayToast(context, title);
	}

	/**
	 * Same as the (Context, String, int) form, with the duration and text arguments in the other
	 * order.
	 */
	public static void displayToast(Context context,int duration,String title) {
		displayToast(context, title, duration);
	}

	public static void displayToast(Context context,String title, int duration) {

		SuperToastUtil.showToast(context, duration, title);
	}

    /**
     * Works like processUserProfile but splits on the "wcs_up_images" marker. It returns "" when
     * the image is empty or nothing follows the marker.
     */
    public static  String processImages(String imageUrl,String image,String imageType){
        String  finalurl  = "";
        if(StringUtils.isNotEmpty(image)){
            String[] imagePath = image.split("wcs_up_images");
            if(imagePath.length>1){
                finalurl = imageUrl + imagePath[1];
            }
        }
        return finalurl;
    }

	
	/**
	 * Formats the gap between two millisecond times as hours and minutes. It splits the decimal
	 * text of the hour count at the dot. For example, 5400000 ms gives 1.5 hours, which splits
	 * into "1" and "5": hours 1, minutes 0.5 × 60 = 30, so "1小时30分". For 7200000 ms, "2.0" gives 0
	 * minutes, so only the hours part is shown.
	 */
	public static String convertMillisecondsToTime(Long eventEndTime, Long currentTime) {
		DecimalFormat wholeNumberFormat = new DecimalFormat("#");
		Long time = eventEndTime - currentTime;
		String leftTimeText = "";
        	if (time <= 0) {
        		leftTimeText = "已过期";
        	}else{

        		String hoursStr = "";
        		String minutesStr = "";
        		String infoStr = "";
        		Double onehourMileseconds =3600000d;
        		Double hourTimes = time/onehourMileseconds;
        		String  [] formatedHour  = hourTimes.toString().split("\\.");
        		Double hours =Double.valueOf(formatedHour[0]);
        		formatedHour[1]= "0."+formatedHour[1];
        		Double minutes = Double.valueOf(formatedHour[1])*60;

        		if(hours > 0){
        			hoursStr = wholeNumberFormat.format(hours)+"小时";
        		}

        		if(minutes > 0){
        			minutesStr = wholeNumberFormat.format(minutes)+"分";
        		}
        		if (hours == 0&& minutes  == 0) {
        			infoStr = "已过期";
        		}
        		leftTimeText = hoursStr + minutesStr + infoStr;
        	}
        	return leftTimeText;
       }
	
    /**
     * Performs blocking network I/O. On the main thread the platform throws
     * NetworkOnMainThreadException, so callers must run it on a background thread. Returns null
     * for a malformed URL, an I/O failure, or data BitmapFactory cannot decode.
     */
    public static Bitmap downloadImage(String url){
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
    
    /**
     * Returns the absolute path of the external storage root, or null when that storage is not
     * mounted.
     */
    public static String getSDPath(){ 
        String sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
        if(sdCardExist)  {                               
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();   //获取跟目录 
        }   
        return sdDir; 
    }    

	/**
	 * Same steps and null cases as downloadImage.
	 */
	public static Bitmap downloadBitMapFromUrl(String url){
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
    
    /**
     * This and the other jsonElementTo helpers return a fixed default when
     * StringUtil.isEmptyJsonElement reports the element as empty. Otherwise they use Gson's getAs
     * conversion, which throws on a mismatched value; for example, getAsInt on the string "abc"
     * throws NumberFormatException.
     */
    public static String jsonElementToString(JsonElement element){
    	String str = "";
    	if(!StringUtil.isEmptyJsonElement(element)){
    		str = element.getAsString();
    	}
    	return str;
    }
    
    public static int jsonElementToInteger(JsonElement element){
    	int value = 0;
    	if(!StringUtil.isEmptyJsonElement(element)){
    		value = element.getAsInt();
    	}
    	return value;
    }

	public static boolean jsonElementToBoolean(JsonElement element){
		boolean value = false;
		if(!StringUtil.isEmptyJsonElement(element)){
			value = element.getAsBoolean();
		}
		return value;
	}

	public static long jsonElementToLong(JsonElement element){
		long value = 0;
		if(!StringUtil.isEmptyJsonElement(element)){
			value = element.getAsLong();
		}
		return value;
	}
    
    public static Double jsonElementToDouble(JsonElement element){
    	double value = 0.00;
    	if(!StringUtil.isEmptyJsonElement(element)){
    		value = element.getAsDouble();
    	}
    	return value;
    }

	public static Float jsonElementToFloat(JsonElement element){
		Float value = 0.0f;
		if(!StringUtil.isEmptyJsonElement(element)){
			value = element.getAsFloat();
		}
		return value;
	}

	/**
	 * Returns a new empty JsonArray for an empty element, so the result is never null and callers
	 * can iterate it directly.
	 */
	public static JsonArray jsonElementToArray(JsonElement element){
		JsonArray array = new JsonArray();
		if(!StringUtil.isEmptyJsonElement(element)){
			array = element.getAsJsonArray();
		}
		return array;
	}
	
	/**
	 * Recursively deletes files and folders last modified more than numDays days ago, and returns
	 * how many deletions succeeded. DAY_IN_MILLIS is a long, so numDays times it is computed in
	 * long arithmetic and cannot overflow int. A directory is deleted only if it is empty after
	 * its own pass. Any exception, including a null listFiles result, is logged, and the count so
	 * far is returned.
	 */
	public static int clearCacheFolder(final File dir, final int numDays) {
        
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    
                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    
                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }
            catch(Exception e) {
                Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }
	/**
	 * 用星号隐藏字符串中间的count个字符
	 */
	public static String asteriskHidden(String str,int count){
		return hidden(str, count, '*');
	}

	/**
	 * 用hideChar替换字符串居中的count个字符<br/>
	 * 如果字符串为空或count小于1,则原样返回
	 */
	public static String hidden(String s,int count, char hideChar) {
		// Replaces count characters centred in the string. For "abcdefghijk" (11 characters) with
		// count 4, offset = (11 - 4) / 2 = 3, so indices 3 to 6 change, giving "abc****hijk". When
		// count is at least the length, the offset stays 0 and every character is replaced. An
		// empty string comes back empty.
		if (s == null || count < 1) {
			return s;
		}

		char[] chs = s.toCharArray();

		int offset = 0;
		if(chs.length - count > 0){
			offset = (chs.length - count) / 2;
		}
		for (int i = offset, end = Math.min(offset + count, chs.length); i < end; i++) {
			chs[i] = hideChar;
		}

		return new String(chs);
	}

	/**
	 * Inserts a user row when none exists for userId. Otherwise it overwrites name, image path and
	 * phone on the loaded User and saves it.
	 */
	public static void createUser(long userId, String userName, String imageUrl, String cellphone, Activity activity) {
		UserDataSource datasource = new UserDataSource(activity);
		datasource.open();
		User user = datasource.getUserByUserId(userId);
		if(user == null){
			datasource.createUser(userId, userName, imageUrl, cellphone);
		}else{
			user.setUserName(userName);
			user.setUserImagePath(imageUrl);
			user.setUserNumberPhone(cellphone);
			datasource.updateUser(user);
		}
		datasource.close();
	}

	public static int updateUserAlipay(Activity activity, String account) {
		// This and the following update helpers target the logged-in customer's row. They return
		// the count reported by UserDataSource. With nobody logged in, the id is 0.
		long userId = PreferenceManager.getDefaultSharedPreferences(activity).getLong("customerId", 0);
		UserDataSource datasource = new UserDataSource(activity);
		datasource.open();
		int number = datasource.updateUserAlipay(userId, account);
		datasource.close();
		return number;
	}

	public static int updateUser(Activity activity, User user) {
		long userId = PreferenceManager.getDefaultSharedPreferences(activity).getLong("customerId", 0);
		// Whatever id the caller set is replaced with the logged-in customer's id, so the save
		// always targets that customer's row.
		user.setUserId(userId);
		UserDataSource datasource = new UserDataSource(activity);
		datasource.open();
		int number = datasource.updateUser(user);
		datasource.close();
		return number;
	}

	public static int updateUserImagePath(Activity activity, String imageUrl) {
		long userId = PreferenceManager.getDefaultSharedPreferences(activity).getLong("customerId", 0);
		UserDataSource datasource = new UserDataSource(activity);
		datasource.open();
		int number = datasource.updateUserImagePath(userId, imageUrl);
		datasource.close();
		return number;
	}

	public static int updateUserMessageLastUpdateTime(Activity activity, String lastUpdateTime) {
		long userId = PreferenceManager.getDefaultSharedPreferences(activity).getLong("customerId", 0);
		UserDataSource datasource = new UserDataSource(activity);
		datasource.open();
		int number = datasource.updateUserMessageLastUpdateTime(userId, lastUpdateTime);
		datasource.close();
		return number;
	}

	public static int updateUserBalance(Activity activity, double rewardBalance, int pointHistoryBalance,
										double rewardHistoryBalance, int pointBalance) {
		long userId = PreferenceManager.getDefaultSharedPreferences(activity).getLong("customerId", 0);
		UserDataSource datasource = new UserDataSource(activity);
		datasource.open();
		int number = datasource.updateUserBalance(userId, rewardBalance, pointHistoryBalance, rewardHistoryBalance, pointBalance);
		datasource.close();
		return number;
	}
	
	public static User getUserInfoFromSqlite(Activity activity) {
		User userinfo = null;
		// Returns null when no row exists for the stored id, and also when any exception occurs,
		// after printing it.
		try {
			long userId = PreferenceManager.getDefaultSharedPreferences(activity).getLong("customerId", 0);
			UserDataSource datasource = new UserDataSource(activity);
			datasource.open();
			userinfo = datasource.getUserByUserId(userId);
			datasource.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userinfo;
	}

	/**
	 * 获取在sharedpref的已选城市,如果失败则返回默认城市
	 * @param context
	 * @return
	 */
	public static City getSelectedCity(Context context){
		City city;
		// A stored id of 0 means no city was chosen. An id that is missing from the city table
		// also falls back to the default city.
		long cityId = SharedPrefsUtils.getLongPreference(context, "selectCityId", 0);
		if(cityId == 0){
			city = AndroidUtil.getDefaultCity();
		}else{
			city = getCityById(context, cityId);
			if(city == null){
				city = AndroidUtil.getDefaultCity();
			}
		}
		return city;
	}

	/**
	 * Looks up a city by id. The result may be null when the table has no such id.
	 */
	private static City getCityById(Context context, long cityId){
		CityDataSource datasource = new CityDataSource(context);
		datasource.open();
		City city = datasource.getCityByCityId(cityId);
		datasource.close();
		return city;
	}

	/**
	 * 获取GPS的城市
	 * @param context
	 * @return
	 */
	public static City getGpsCity(Context context){
		City city = AndroidUtil.getSelectedCity(context);

		String gpsLongitude  = SharedPrefsUtils.getStringPreference(context, "lastLocationLong");
		if(!StringUtils.isEmpty(gpsLongitude)){
			String latitude = SharedPrefsUtils.getStringPreference(context, "lastLocationLan");
			String longitude = SharedPrefsUtils.getStringPreference(context, "lastLocationLong");
			city.setLatitude(latitude);
			city.setLongitude(longitude);
		}
		return city;
	}

	/**
	 * 根据城市名获得城市
	 */
	public static City getCityByCityName(Context context,String cityName){
		CityDataSource datasource = new CityDataSource(context);
		datasource.open();
		City city = datasource.getCityByCityName(cityName);
		datasource.close();
		return city;
	}

	/**
	 * Missing coordinates count as 0. Location.distanceBetween writes meters into results[0],
	 * which is divided by 1000 and shown with two decimals; for example, 1234.5 m becomes
	 * "1.23km". A non-numeric stored coordinate throws NumberFormatException.
	 */
	public static String calculateDualDistance(Context context,double lat, double lon){
		City city = getGpsCity(context);
		float[] results = new float[1];
		double gpsLat =0;
		double gpsLon =0;
		if(StringUtils.isNotEmpty(city.getLatitude())){
			gpsLat = Double.valueOf(city.getLatitude());
		}
		if(StringUtils.isNotEmpty(city.getLongitude())){
			gpsLon = Double.valueOf(city.getLongitude());			
		}
		Location.distanceBetween(gpsLat, gpsLon, lat, lon, results);
		float distance = results[0]/1000;
		DecimalFormat df = new DecimalFormat("#0.00");
		String formateDistance = df.format(distance);
		return formateDistance+"km";
	}
	
	public static String getDeviceId(Context c){
		return SharedPrefsUtils.getStringPreference(c, "userDeviceId");
	}

	/**
	 * Builds a new City on each call, so callers that change its fields (as getGpsCity does) never
	 * affect one another.
	 */
	public static City getDefaultCity() {
		City city = new City();
		city.setCityId(3101l);
		city.setName("上海");
		city.setEname("Shanghai");
		city.setLatitude("31.2307");//纬度
		city.setLongitude("121.466");//经度
		return city;
	}
	
	public static boolean isLogin(Context context) {
		return 0 != Long.valueOf(getLoginCustomerId(context));
	}

	/**
	 * A null context or an absent preference both give 0, which isLogin treats as logged out.
	 */
	public static long getLoginCustomerId(Context context) {
		Long customerId = Long.valueOf(0);
		if (context != null) {
			customerId = SharedPrefsUtils.getLongPreference(context, "customerId", 0);
		}
		return customerId;
	}

	/**
	 * Returns a single-character label for statuses 1 to 7 and 9. Status 0 and any other value get
	 * an empty string.
	 */
	public static String getStatusText(int status) {
		String statusText = "";
		if (9 == status) { // 已弃
			statusText = "弃";
		} else if (1 == status) { // 已收藏
			statusText = "藏";
		} else if (2 == status) { // 已申请
			statusText = "申";
		} else if (3 == status) { // 3申请成功
			statusText = "始";
		} else if (4 == status) { // 4进行中
			statusText = "进";
		} else if (5 == status) { // 5提交
			statusText = "交";
		}else if (6 == status) { // 6审核失败
			statusText = "败";
		}else if (7 == status) { // 7审核成功
			statusText = "完";
		} 
		return statusText;
	}

	/**
	 * endTime must parse, because the Date from strToDate is used directly. Hours are counted with
	 * integer division. For example, 50 hours left gives 50 / 24 = 2 days. Anything under one full
	 * hour, including the past, shows as expired.
	 */
	public static String getLeftDate(String endTime) {
		Date endDate = AndroidUtil.strToDate(endTime);
		long result = (endDate.getTime() - new Date().getTime()) / (60 * 60 * 1000);
		String leftDate;
		if (result >= 24) {
			leftDate = result / 24 + "天";
		} else if (result < 24 && result > 0) {
			leftDate = result + "小时";
		} else {
			leftDate = "已过期";
		}
		return leftDate;
	}

	/**
	 * The deadline is endTime plus duration hours. The 3600L keeps the product in long arithmetic.
	 * A positive distance means the deadline has passed, and that case gets the same "under 1
	 * hour" text as a remainder of less than one hour. For example, 30 hours remaining gives 30 /
	 * 24 = 1 day.
	 */
	public static String getDetailLeftTime(String endTime, int duration) {
		Date detailEndTime = AndroidUtil.strToDate(endTime);
		debug("e","Date:",detailEndTime.toString());
		long distance = new Date().getTime() - (detailEndTime.getTime() + duration*3600L * 1000);
		String detailLeftTime;
		if(distance>0){
			detailLeftTime = "剩余不到:"+"1小时";
		}else{
			long result = (-distance) / (60 * 60 * 1000);
			if (result >= 24) {
				detailLeftTime = "大约剩余:"+result / 24 + "天";
			} else if (result < 24 && result > 0) {
				detailLeftTime = "大约剩余:"+result + "小时";
			} else {
				detailLeftTime = "剩余不到:"+"1小时";
			}
		}
		
		return detailLeftTime;
	}
	/**
	 * Here duration counts days, not hours. A passed deadline and a remainder under 24 hours both
	 * show the one-day text. For example, a 3-day duration with endTime 12 hours ago leaves 60
	 * hours, shown as 60 / 24 = 2 days.
	 */
	static public String getSubmitLeftTime(String endTime, int duration) {
		Date detailEndTime = AndroidUtil.strToDate(endTime);
		debug("e","Date:",detailEndTime.toString());
		long distance = new Date().getTime() - (detailEndTime.getTime() + duration*3600L * 1000*24);
		String detailLeftTime;
		if(distance>0){
			detailLeftTime = "剩余不到:"+"1天";
		}else{
			long result = (-distance) / (60 * 60 * 1000);
			if (result >= 24) {
				detailLeftTime = "大约剩余:"+result / 24 + "天";
			} else {
				detailLeftTime = "大约剩余:"+"1天";
			}
		}
		
		return detailLeftTime;
	}
	
	 public static int getSDKVersionNumber() {
		 return Build.VERSION.SDK_INT;
	 }
	 
	 /**
	  * Starts UploadAsyncTask with the video path and assignment id, then builds a notification
	  * builder and stores it on the application. runOnUiThread runs the block immediately when
	  * called on the UI thread; otherwise it queues the block.
	  */
	 public static void uploadVideo(final Activity activity, String selectedVideoPath, long assignmentId){
		 final LabawcsApp labawcsApp = (LabawcsApp)activity.getApplication();
		 
		 Object[] param = {selectedVideoPath,assignmentId};
		 new UploadAsyncTask(labawcsApp).execute(param);
		 
		 activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		            NotificationCompat.Builder mBuilder =
		            	    new NotificationCompat.Builder(activity);
		            mBuilder.setContentTitle("正在上传视频")
		            .setContentText("上传进度")
		            .setSmallIcon(R.drawable.ic_notify);
		            labawcsApp.setmBuilder(mBuilder);
				}
			});
	 }
	 
	 /**
	  * Counts offline answers for the logged-in customer whose flag is "0". It uses the
	  * application's database and closes it through DatabaseManager once the count is read.
	  */
	 public static int getOfflineAnswerTotal(Activity activity) {
			long customerId = getLoginCustomerId(activity);
			SQLiteDatabase db = ((LabawcsApp)activity.getApplication()).getDB();
			String[] columns = {"assignmentId", "assignmentContent", "images", "createTime", "taskContent"};
			String selection = "customerId=? and flag=?";
			String[] selectionArgs = {customerId+"", "0"};
			String groupBy = null;
			int total = OfflineAnswerTable.getInstance().queryCount(db, columns, selection, selectionArgs, groupBy);
			DatabaseManager.getInstance().closeDatabase();
			return total;
		}

		/**
		 * Starts the upload task only when at least one unsent offline answer exists. The listener
		 * receives the counted total.
		 */
		public static void submitOfflineAnswer(final HomeActivity activity) {
			final LabawcsApp labawcsApp = (LabawcsApp)activity.getApplication();
			long customerId = getLoginCustomerId(activity);
			int total = getOfflineAnswerTotal(activity);
			if(total > 0){
				SubmitOfflineAnswerAsyncTaskListener listener = new SubmitOfflineAnswerAsyncTaskListener(activity, total);
				SubmitOfflineAnswerAsyncTask asyncTask = new SubmitOfflineAnswerAsyncTask(listener);
				Object[] param = {labawcsApp, customerId};
				asyncTask.execute(param);
			} 
		}

		/**
		 * readLine strips line terminators and lines are appended with no separator, so "a\nb"
		 * comes back as "ab". It decodes with the platform default charset. On an I/O error, the
		 * text read so far is returned. Closing the reader also closes the given stream.
		 */
		public static String getStringFromInputStream(InputStream is) {
			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				br = new BufferedReader(new InputStreamReader(is));
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return sb.toString();
		}
	
	/**
	 * Uses the same mounted-state check as getSDPath.
	 */
	public static boolean existSDcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight){
		InputStream is = res.openRawResource(resId);
		BitmapFactory.Options options = new BitmapFactory.Options();

		int TEMP_BYTE = 100 * 1024;
		options.inTempStorage = new byte[TEMP_BYTE]; // 100K
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// The bounds-only decode allocates no pixels. It only fills outWidth and outHeight for
		// calculateInSampleSize.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
        /* Decode the bitmap with inSampleSize set */
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// The flag has to be cleared, or the final decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(is,null, options);
	}

	/**
	 * Reads only the file's dimensions, so measuring a large photo does not allocate its pixels.
	 */
	public static int calculateSampleSizeForSubmit(String imagePath,int reqWidth, int reqHeight) throws OutOfMemoryError{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// Calculate inSampleSize
		return calculateInSampleSize(options, reqWidth, reqHeight);
	}

	/**
	 * Takes the smaller of the rounded height and width ratios, then raises it until the sampled
	 * pixel count is at most twice the requested area. Example: a 4000 × 3000 image with a
	 * requested 720 × 1280 gives ratios 6 and 2, so it starts at 2. Then 12000000 / 4 is still
	 * above the 1843200 cap, and 12000000 / 9 is not, so the result is 3. When the bounds pass
	 * could not read the image, both sizes are -1 and the result stays 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float)height / (float)reqHeight);
			int widthRatio = Math.round((float)width / (float)reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			final float totalPixels = width * height;
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Reads the MAC address from the Wi-Fi connection info of WifiManager.
	 */
	public static String getMacAddress(Context context){
		WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wimanager.getConnectionInfo().getMacAddress();
	}
	
	/** 
	 * 使用java正则表达式去掉多余的.与0 
	 * @param s 
	 * @return  
	 */
	public static String subZeroAndDot(String s){  
		// The regex "0+?$" is anchored at the end, so it removes every trailing zero; the second
		// regex then removes a dot left at the end. For example, "12.500" becomes "12.5" and
		// "3.00" becomes "3". Strings with no dot, such as "100", and strings starting with a dot,
		// such as ".50", are returned unchanged.
		if(s.indexOf(".") > 0){
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}

	/**
	 * 加密
	 * @param sSrc
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String sSrc,byte[] raw) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));
		
		return Base64.encodeToString(encrypted,Base64.DEFAULT);
	}
	
	/**
	 * Builds a UUID from hash codes: the high 64 bits come from the Android id's hash, and the low
	 * 64 bits combine the device id hash shifted up 32 bits with the SIM serial hash. Prefixing
	 * with "" turns null values into "null" so hashCode never throws. Reading the phone
	 * identifiers needs the phone-state permission.
	 */
	public static String getAndriodDeviceId(Context context){
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
		
	}

	/**
	 * Removes the id, selected city and token, and sets the refresh flag. Afterwards
	 * getLoginCustomerId returns 0 and isLogin returns false.
	 */
	public static void removeLoginUserInfo(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.remove("customerId");
		editor.remove("selectCityId");
		editor.remove("customerToken");
		editor.putBoolean("isUserInfoNeedRefresh", true);
		editor.commit();
	}

	public static int getColor(Context context, int id) {
		return context.getResources().getColor(id);
	}
	
	/**
	 * Builds a path inside the app's internal files directory. It does not create the folder.
	 */
	public static String getWcsLocalFolder(Context context){
		String path = context.getFilesDir().getAbsolutePath();
		return path+"/"+LabaConstants.wcsFileSuffix;
	}

	public static String getWcsSubmitImageFolder(Context context){
		String path = getWcsLocalFolder(context);
		return path+"/"+LabaConstants.submitAction;
	}
		
	/**
	 * The returned bitmap belongs to the view's drawing cache and can change when the cache is
	 * rebuilt. It is null when the view has no size yet.
	 */
	public static Bitmap convertViewToBitmap(View view){  
	    view.setDrawingCacheEnabled(true);  
	    view.buildDrawingCache();  
	    return view.getDrawingCache();  
	}  
	
	/**
	 * 获取当前版本号
	 * @param app
	 * @return
	 */
	public static int getVersionCode(Application app) {
        int versionCode = 0;
        PackageManager pm = app.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
            // 如果未找到返回0
        }
        return versionCode;
    }
	
	/**
	 * 获取当前版本名称
	 * @param app
	 * @return
	 */
    public static String getVersionName(Application app) {
        String versionName = "";
        PackageManager pm = app.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (NameNotFoundException e) {
            // 如果未找到返回空串
        }
        return versionName;
    }

    /**
     * Loads the stored assignment content for the assignment id as a JsonObject.
     */
    public static JsonObject getHistoryAnswer(Context context, long assignmentId){
    	JsonObject jsonObject = null;
		AssignmentDataSource datasource = new AssignmentDataSource(context);
        datasource.open();
        jsonObject = datasource.getAssignmentContentById(assignmentId);
        datasource.close();
        return jsonObject;
    }

	/**
	 * Updates the cached content of the row chosen by rowId, which is a different key from the
	 * assignmentId used by updateAssignmentContent.
	 */
	public static long updateAssignmentCatchContent(Context context,
			long rowId, String catchContent) {
		AssignmentDataSource datasource = new AssignmentDataSource(context);
        datasource.open();
        long updateId = datasource.updateAssignmentCatchContent(rowId,catchContent);
        datasource.close();
        return updateId;
	}
	
	public static long updateAssignmentContent(Context context, long assignmentId, String assignmentContent) {
		AssignmentDataSource datasource = new AssignmentDataSource(context);
        datasource.open();
        long updateId = datasource.updateAssignmentContent(assignmentId,assignmentContent);
        datasource.close();
        return updateId;
	}
	
	/**
	 * Configures the update agent's global settings: checks only over Wi-Fi, no automatic popup,
	 * results delivered to the listener. forceUpdate then starts a check immediately. These
	 * settings stay in effect for later checks.
	 */
	public static void checkUmengUpdateVersion(final Activity activity, UmengUpdateListener listener){
	    UmengUpdateAgent.setUpdateOnlyWifi(true);//是否只在wifi下检查版本更新。

	    UmengUpdateAgent.setUpdateAutoPopup(false);//关闭自动弹出更新窗口
	    UmengUpdateAgent.setUpdateListener(listener);

	    UmengUpdateAgent.setUpdateCheckConfig(false);

	    UmengUpdateAgent.forceUpdate(activity); //手动调用版本更新函数，activity是Context

	}

	/**
	 * Deletes children first, because a directory must be empty before it can be removed. The
	 * return value reflects only the final delete. It is false when the path does not exist or
	 * when a leftover child blocks removal. A plain file path is deleted directly, since listFiles
	 * returns null for it.
	 */
	public static boolean deleteDirectory(String folder) {
		File file = new File(folder);
		if (file.exists()) {
			File[] files = file.listFiles();
			if(files != null){
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i].getAbsolutePath());
					}else{
						files[i].delete();
					}
				}
			}
		}
		return file.delete();
	}


	/**
	 * Uses flag -1, which targets 720 × 1280. Any other flag targets 100 × 100.
	 */
	public static Bitmap resizeBitmap(String selectedImagePath){
		return resizeBitmap(selectedImagePath, 1,-1);
	}

	public static Bitmap resizeBitmap(String selectedImagePath, int orientation){
		return resizeBitmap(selectedImagePath, orientation,-1);
	}
	
	/**
	 * The orientation argument is overwritten by the EXIF value, and only a 90-degree tag triggers
	 * rotation. On OutOfMemoryError, when the incoming flag is at most 20, the method calls itself
	 * with flag sampleSize + 1. That flag is not -1, so the retry measures against the 100 × 100
	 * target.
	 */
	public static Bitmap resizeBitmap(String selectedImagePath, int orientation, int flag) {
		Bitmap bitmap = null;
		int sampleSize = 1;
		try{
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			if(flag == -1){
				sampleSize = AndroidUtil.calculateSampleSizeForSubmit(selectedImagePath, 720, 1280);
			}else{
				sampleSize = AndroidUtil.calculateSampleSizeForSubmit(selectedImagePath,100, 100);
			}
			bitmapOptions.inSampleSize = sampleSize;
			bitmapOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
			bitmap = BitmapFactory.decodeFile(selectedImagePath, bitmapOptions);
			ExifInterface exif = new ExifInterface(selectedImagePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),  matrix, true);
			}
		}catch (OutOfMemoryError exception){
			if(flag <= 20){
				bitmap = resizeBitmap(selectedImagePath, orientation, sampleSize+1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * Measures size in whole KB after a quality-100 JPEG compress, the same way calculateBimapSize
	 * does.
	 */
	private static int getBitmapSizeKb(Bitmap data){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		data.compress(CompressFormat.JPEG, 100, baos);
		return baos.toByteArray().length / 1024;
	}

	/**
	 * The selection filters only on assignmentId, so matching rows of every customer are removed.
	 * The caller owns db and must close it.
	 */
	public static void deleteOfflineAnswerByAssignmentId(long assignmentId, SQLiteDatabase db){
		String selection = "assignmentId=?";
		String[] selectionArgs = {String.valueOf(assignmentId)};
		OfflineAnswerTable.getInstance().delete(db, selection, selectionArgs);
	}

	/**
	 * Gets the application's database, deletes, then closes it through DatabaseManager.
	 */
	public static void deleteOfflineAnswerByAssignmentId(LabawcsApp labawcsApp, long assignmentId){
		SQLiteDatabase db = labawcsApp.getDB();
		deleteOfflineAnswerByAssignmentId(assignmentId, db);
		DatabaseManager.getInstance().closeDatabase();
	}


	public static void updateOfflineAnswerFlag(long assignmentId,int flag,SQLiteDatabase db){
		OfflineAnswerTable.getInstance().updateFlag(db,flag,assignmentId);
	}

	/**
	 * The second element always stays "Unknown". The first element is "WiFi" when Wi-Fi is
	 * connected, otherwise the mobile subtype name (for example "LTE") when mobile data is
	 * connected; it stays "Unknown" without the permission or a connectivity service. Any
	 * exception, such as a null NetworkInfo for a missing radio type, is printed and the array is
	 * returned as filled so far.
	 */
	public static String[] getNetworkStatus(Context paramContext){
		String[] arrayOfString = new String[]{"Unknown", "Unknown"};
		try {
			PackageManager localPackageManager = paramContext.getPackageManager();
			if (localPackageManager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, paramContext.getPackageName()) != PackageManager.PERMISSION_GRANTED){
				arrayOfString[0] = "Unknown";
			}else {
				ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (localConnectivityManager == null){
					arrayOfString[0] = "Unknown";
				}else{
					NetworkInfo localNetworkInfo1 = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (localNetworkInfo1.getState() == NetworkInfo.State.CONNECTED){
						arrayOfString[0] = "WiFi";
					}else {
						NetworkInfo localNetworkInfo2 = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						if (localNetworkInfo2.getState() == NetworkInfo.State.CONNECTED) {
							arrayOfString[0] = localNetworkInfo2.getSubtypeName();
						}
					}
				}
			}
		} catch (Exception localException){
			localException.printStackTrace();
		}
		return arrayOfString;
	}

	public static String getNetworkOperatorName(Context paramContext){
		String str;
		try {
			TelephonyManager localTelephonyManager = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
			str = localTelephonyManager.getNetworkOperatorName();
		}catch (Exception localException){
			// Returns "Unknown" on any failure. The failure is logged only when debugging is on.
			debug("AndroidUtil","read carrier fail",localException);
			str = "Unknown";
		}
		return str;
	}

	/**
	 * Display.getSize needs API 13, so older versions use the older width and height getters. The
	 * annotation silences the lint warning for the guarded call.
	 */
	@SuppressLint("NewApi")
	public static int[] getScreenSize(Activity activity){
		int []screenSize = new int[2];
		int measuredWidth = 0;
		int measuredheight = 0;
		Point size = new Point();
	    WindowManager windowManager = activity.getWindowManager();
	    if(Build.VERSION.SDK_INT >= 13)
	    {
	    	windowManager.getDefaultDisplay().getSize(size);
	    	measuredWidth = size.x;
	        measuredheight = size.y;
	    }
	    else
	    {
	    	Display display = windowManager.getDefaultDisplay(); 
	    	measuredWidth = display.getWidth();
	        measuredheight = display.getHeight(); 
	    }
	    screenSize[0] = measuredWidth;
	    screenSize[1] = measuredheight;
	    return screenSize;
	}
	
	/**
	 * Passes the location request on to the application object.
	 */
	public static void requestLocationByBaiduMap(Activity activity){
		LabawcsApp appplicatoin = (LabawcsApp)activity.getApplication();
		appplicatoin.requestLocationByBaiduLocationClient();
	}

	public static String getSecureCId(Context context){
		// Subtracts a fixed offset from the stored id and reverses the decimal digits. For
		// example, an id 12 above the offset gives "21". With nobody logged in, the negative
		// result reverses to digits followed by a trailing minus sign.
		long cId = PreferenceManager.getDefaultSharedPreferences(context).getLong("customerId", 0);
		cId = cId - 282394;
		return StringUtils.reverse(""+cId);
	}

	public static String sqliteEscape(String keyWord){
		// Slashes are doubled first so that the slashes added by the later replacements are not
		// doubled again. Quotes are doubled for SQL string literals. Brackets, %, &, _ and
		// parentheses get a "/" prefix; for example, "5%_a" becomes "5/%/_a". The prefix escapes
		// LIKE wildcards only when the query declares ESCAPE '/'.
		keyWord = keyWord.replace("/", "//"); 
		keyWord = keyWord.replace("'", "''"); 
		keyWord = keyWord.replace("[", "/["); 
		keyWord = keyWord.replace("]", "/]"); 
		keyWord = keyWord.replace("%", "/%"); 
		keyWord = keyWord.replace("&","/&"); 
		keyWord = keyWord.replace("_", "/_"); 
		keyWord = keyWord.replace("(", "/("); 
		keyWord = keyWord.replace(")", "/)"); 
		return keyWord ; 
	}
}
