/*
 * Drives a photo-upload question. The constructor reads the count limits and the action, GPS and
 * time flags from the question's taskDetailDefinition JSON, then puts a click handler on both the
 * button and the photo row. A click either refuses once this step's image count reaches maxNum or
 * hands off to the activity's capture flow chosen by actionFlag. Given an image path and its
 * source type, checkImage and getImageInfo use gpsFlag and timeFlag to require or attach
 * coordinates and a timestamp. Coordinates come from EXIF for source 1 and from saved preferences
 * otherwise. Restoring history replays saved image entries only when the earlier definition is
 * compatible, and checkAnswer enforces minNum.
 */
package com.brarara.wcs.util.steps;

import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.dialog.CapturePhotoDialog;
import com.brarara.wcs.util.AndroidUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class StepEnhanceTakePhoto extends TaskStepBase {

    /**
     * Neither view field has an initializer, so a value that initStep assigns during the super
     * constructor is kept. The int fields below do have initializers and are set again after super
     * returns.
     */
    private Button takePhotoButton;
    private LinearLayout photoWrapper;

    private int size = 0;
    /**
     * actionFlag chooses the capture route in TakePhotoBtnClickListener; maxNum caps images per
     * step, with 0 meaning no cap.
     */
    public int actionFlag = 0;
    public int maxNum = 0;
    private int minNum = 0;
    /**
     * gpsFlag 1 makes checkImage require coordinates; gpsFlag 1 or 2 makes getImageInfo attach
     * them.
     */
    private int gpsFlag = 0;
    private int timeFlag = 0;

    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DONE = 2;

    public StepEnhanceTakePhoto(AnswerQuestionActivity activity, JsonObject question, int stepMode,
                                JsonObject historyAnswer, int sequence, int jobid) {
        super(activity, question, R.layout.taskstep_photo_template, stepMode, historyAnswer, sequence, jobid);

        // With a missing or empty definition every setting stays 0: no cap, no minimum, actionFlag
        // 0 and no GPS or time data.
        String taskDetailDefinition = AndroidUtil.jsonElementToString(question.get("taskDetailDefinition"));


        if (StringUtils.isNotEmpty(taskDetailDefinition)) {
            AndroidUtil.debug("StepEnhanceTakePhoto", taskDetailDefinition);
            JsonObject taskDetailDefinitionJsonObject = new JsonParser().parse(taskDetailDefinition)
                    .getAsJsonObject();

            size = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("size"));
            actionFlag = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("actionFlag"));
            maxNum = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("maxNum"));
            minNum = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("minNum"));
            gpsFlag = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("gpsFlag"));
            timeFlag = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("timeFlag"));
        }

        // Uses photoWrapper and takePhotoButton, so initStep must already have assigned them. Each
        // listener copies actionFlag and maxNum as they stand now, so later changes to those
        // fields never reach it.
        photoWrapper.setOnClickListener(new TakePhotoBtnClickListener(actionFlag, maxNum));
        takePhotoButton.setOnClickListener(new TakePhotoBtnClickListener(actionFlag, maxNum));
    }

    @Override
    protected void initStep() {

        AndroidUtil.requestLocationByBaiduMap(activity);

        takePhotoButton = (Button) stepView.findViewById(R.id.takePhoto);
        photoWrapper = (LinearLayout) stepView.findViewById(R.id.rowPhotoWrapper);

        activity.getListViews().add(stepView);
    }

    /**
     * Fails only when gpsFlag is 1 and a coordinate is empty, or when gpsFlag is not 1, timeFlag
     * is 1 and the time string is empty. When gpsFlag is 1, time is not checked, and gpsFlag 2
     * never fails here.
     */
    public boolean checkImage(int selectPhotoType, String imgPath) {
        boolean isValid = true;
        if (gpsFlag == 1) {
            JsonObject gpsJsonObject = this.getGpsInfo(selectPhotoType, imgPath);
            String latitude = AndroidUtil.jsonElementToString(gpsJsonObject.get("lat"));
            String longitude = AndroidUtil.jsonElementToString(gpsJsonObject.get("lng"));
            if (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)) {
                isValid = false;
            }
        } else if (timeFlag == 1) {
            String time = getCurrentTime();
            if (StringUtils.isEmpty(time)) {
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    protected void restoreHistoryAnswer() {
        // With no earlier question JSON the history is replayed unconditionally. Otherwise it is
        // replayed only if this step's earlier definition is present and compatible; if not,
        // nothing is restored.
        String oldqustion = activity.oldQuestion;
        if (StringUtils.isEmpty(oldqustion)) {
            this.createWebViewClient();
        } else {
            JsonObject questionObject = new JsonParser().parse(oldqustion).getAsJsonObject();
            // stepSequence is 1-based, so step 1 reads data[0]; the data array must hold at least
            // stepSequence entries.
            JsonArray jsonArray = questionObject.get("data").getAsJsonArray();
            String taskDetailDefinition = AndroidUtil.jsonElementToString(
                    jsonArray.get(this.stepSequence - 1).getAsJsonObject().get("taskDetailDefinition"));

            if (StringUtils.isNotEmpty(taskDetailDefinition) && this.isDefinitionCompatible(taskDetailDefinition)) {
                this.createWebViewClient();
            }
        }
    }

    /**
     * @param taskDetailDefinition
     * @return boolean 返回类型
     * @Title: isDefinitionCompatible
     * @Description: 判断之前的动作执行记录否与当前一致
     */
    private boolean isDefinitionCompatible(String taskDetailDefinition) {
        // Earlier answers survive only if the current rules are no stricter. The check fails when
        // actionFlag went from non-zero to 0, when a non-zero maxNum fell below the old one, or
        // when gpsFlag or timeFlag rose. For example, old maxNum 5 fails against 3 but passes
        // against 0.
        boolean isValid = true;
        JsonObject taskDetailDefinitionJsonObject = new JsonParser().parse(taskDetailDefinition).getAsJsonObject();

        final int oldSize = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("size"));
        final int oldActionFlag = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("actionFlag"));
        final int oldMaxnum = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("maxNum"));
        final int oldMinNum = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("minNum"));
        final int oldGpsFlag = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("gpsFlag"));
        final int oldTimeFlag = AndroidUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("timeFlag"));

        if (oldActionFlag != 0 && actionFlag == 0) {
            isValid = false;
        } else if (oldMaxnum > maxNum && this.maxNum != 0) {
            isValid = false;
        } else if (oldGpsFlag < gpsFlag) {
            isValid = false;
        } else if (oldTimeFlag < timeFlag) {
            isValid = false;
        }
        return isValid;
    }

    private void createWebViewClient() {
        // historyValue must be a JSON array of objects. The whole element is stored as the value
        // first, then each entry with a non-empty image is shown on this step's page at index
        // stepSequence - 1.
        final JsonElement jsonElement = new JsonParser().parse(historyValue);
        this.setValue(jsonElement);
        final JsonArray array = jsonElement.getAsJsonArray();
        for (int j = 0; j < array.size(); j++) {
            final JsonObject object = array.get(j).getAsJsonObject();
            final String image = AndroidUtil.jsonElementToString(object.get("image"));
            if (StringUtils.isNotEmpty(image)) {
                activity.showPhotoOnPage(null, image, stepView, stepSequence - 1);
            }
        }
    }

    @Override
    protected void bindStepEvents() {
        takePhotoButton.setEnabled(false);
        photoWrapper.setEnabled(false);
    }

    private int getSelectedCount() {
        // The count lives in the activity, keyed by this step's sequence; the max check in onClick
        // and the min check in checkAnswer both read it.
        return activity.getCurrentStepSelectedImageTotal(stepSequence);
    }

    public boolean checkAnswer() {
        // 判断是否满足最小数量的要求
        if (getSelectedCount() < this.minNum) {
            // With minNum 2 and one image this shows a toast and returns false; minNum 0 always
            // passes.
            AndroidUtil.displayToast(activity, "最少上传" + this.minNum + "张图片");
            return false;
        } else {
            return true;
        }
    }

    /**
     * @return JsonObject 返回类型
     * @Title: getImageInfo
     * @Description: 获取图片相关信息
     */
    public JsonObject getImageInfo(final String imgPath, final int selectPhotoType) {
        // Attaches gps when gpsFlag is 1 or 2, time when timeFlag is 1, and source always. For
        // example, gpsFlag 2, timeFlag 0 and source 0 give {"gps":{"lat":…,"lng":…},"source":0}.
        final JsonObject imgInfoJsonObject = new JsonObject();
        // 判断是否获取GPS信息
        if (this.gpsFlag == 1 || this.gpsFlag == 2) {
            final JsonObject gpsJsonObject = this.getGpsInfo(selectPhotoType, imgPath);
            imgInfoJsonObject.add("gps", gpsJsonObject);
        }

        // 判断是否获取TIME信息
        if (this.timeFlag == 1) {
            final String time = this.getTimeInfo(selectPhotoType, imgPath);
            imgInfoJsonObject.addProperty("time", time);
        }
        // 不影响结果，附加图片来源信息
        imgInfoJsonObject.addProperty("source", selectPhotoType);
        return imgInfoJsonObject;
    }

    /**
     * @Title: getGpsInfo
     * @Description: 获取图片的GPS信息
     * @return JsonObject 返回类型
     */
    private JsonObject getGpsInfo(int selectPhotoType, String imgPath) {
        JsonObject gpsJsonObject = new JsonObject();
        // Source 1 reads the file's EXIF; any other source uses the last location saved in the
        // default shared preferences.
        if (selectPhotoType == 1) { // 相册
            try {
                ExifInterface exif = new ExifInterface(imgPath);
                // Without an EXIF latitude tag, the object is returned with no lat or lng keys.
                if (exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
                    GeoDegree localGeoDegree = new GeoDegree(exif);
                    gpsJsonObject.addProperty("lat", "" + localGeoDegree.latitude);
                    gpsJsonObject.addProperty("lng", "" + localGeoDegree.longitude);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else { // 照相
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Both keys default to an empty string when nothing has been saved.
            String latitude = prefs.getString("lastLocationLan", "");
            String longitude = prefs.getString("lastLocationLong", "");
            gpsJsonObject.addProperty("lat", latitude);
            gpsJsonObject.addProperty("lng", longitude);
        }
        return gpsJsonObject;
    }

    private String readExifAttribute(ExifInterface exif, String tag) {
        return exif.getAttribute(tag);
    }

    /**
     * @Title: getTimeInfo
     * @Description: 获取图片的拍摄时间信息
     */
    private String getTimeInfo(int selectPhotoType, String imgPath) {
        String time = null;
        // Source 1 uses the EXIF capture time and falls back to the current time when that tag is
        // empty; if the file cannot be read, the result stays null. Any other source gets the
        // current time.
        if (selectPhotoType == 1) { // 相册
            try {
                ExifInterface exif = new ExifInterface(imgPath);
                time = this.readExifAttribute(exif, ExifInterface.TAG_DATETIME);
                if (StringUtils.isEmpty(time)) {
                    time = getCurrentTime();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            time = getCurrentTime();
        }
        return time;
    }

    private String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * An inner class, so it can reach the step's activity and selected count; it keeps its own
     * copies of actionFlag and maxNum.
     */
    public class TakePhotoBtnClickListener implements View.OnClickListener {
        private int actionFlag = 0;
        private int maxNum = 0;

        public TakePhotoBtnClickListener(int actionFlag, int maxnum) {
            this.actionFlag = actionFlag;
            this.maxNum = maxnum;
        }

        @Override
        public void onClick(View v) {
            // The cap applies only when maxNum is non-zero and the count equals it; maxNum 3 with
            // 3 images shows the toast and opens nothing. An actionFlag other than 0, 1 or 2 does
            // nothing.
            if (maxNum != 0 && maxNum == getSelectedCount()) {
                AndroidUtil.displayToast(activity, "最多上传" + maxNum + "张图片");
            } else if (actionFlag == 0) {
                // 弹框选择拍照还是相册
                activity.capturePhotoToUpload(0);
            } else if (1 == actionFlag) {
                // 只显示本地相册
                activity.capturePhotoToUpload(1);
            } else if (2 == actionFlag) {
                // 只调用相机
                new CapturePhotoDialog(activity, false);
            }
        }
    }

    /**
     * Converts EXIF GPS tags to signed decimal degrees; latitude and longitude stay null unless
     * all four tags are present.
     */
    public class GeoDegree {

        Float latitude;
        Float longitude;

        private boolean valid = false;

        public GeoDegree(ExifInterface exif) {
            String attrLATITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);

            String attrLATITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);

            String attrLONGITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

            String attrLONGITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            if ((attrLATITUDE != null) && (attrLATITUDE_REF != null) && (attrLONGITUDE != null)
                    && (attrLONGITUDE_REF != null)) {
                valid = true;

                // Any reference other than N makes the latitude negative; likewise any reference
                // other than E negates the longitude.
                if (attrLATITUDE_REF.equals("N")) {
                    latitude = parseDms(attrLATITUDE);
                } else {
                    latitude = 0 - parseDms(attrLATITUDE);
                }

                if (attrLONGITUDE_REF.equals("E")) {
                    longitude = parseDms(attrLONGITUDE);
                } else {
                    longitude = 0 - parseDms(attrLONGITUDE);
                }
            }

        }

        private Float parseDms(String stringDMS) {
            // Expects three comma-separated rationals; 31/1,30/1,36/1 gives 31 + 30/60 + 36/3600 =
            // 31.51. Fewer parts, or a part without a slash, throws, while a zero denominator
            // yields infinity or NaN instead of an exception.
            String[] DMS = stringDMS.split(",", 3);

            String[] stringD = DMS[0].split("/", 2);
            Double D0 = Double.valueOf(stringD[0]);
            Double D1 = Double.valueOf(stringD[1]);
            Double FloatD = D0 / D1;

            String[] stringM = DMS[1].split("/", 2);
            Double M0 = Double.valueOf(stringM[0]);
            Double M1 = Double.valueOf(stringM[1]);
            Double FloatM = M0 / M1;

            String[] stringS = DMS[2].split("/", 2);
            Double S0 = Double.valueOf(stringS[0]);
            Double S1 = Double.valueOf(stringS[1]);
            Double FloatS = S0 / S1;

            return new Float(FloatD + (FloatM / 60) + (FloatS / 3600));
        }

        public boolean isValid() {
            return valid;
        }

        @Override
        public String toString() {
            return (latitude + ", " + longitude);
        }

        public Float getLatitude() {
            return latitude;
        }

        public Float getLongitude() {
            return longitude;
        }
    }

}
