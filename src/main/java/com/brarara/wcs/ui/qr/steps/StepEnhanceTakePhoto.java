/*
 * Implements a photo question step whose rules come from a JSON definition: how photos may be
 * picked, minimum and maximum counts, and whether GPS and time must be recorded for each image. A
 * tap on the button or the photo row goes through TakePhotoBtnClickListener, which enforces the
 * maximum and then either asks the activity to capture or opens CapturePhotoDialog. checkImage and
 * getImageInfo take each image's coordinates and time from the file's EXIF data or from the last
 * known location and the clock. Saved answers are restored only when the definition they were made
 * under is compatible with the current one.
 */
package com.brarara.wcs.ui.qr.steps;

import android.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.dialog.CapturePhotoDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class StepEnhanceTakePhoto extends TaskStepBase {

    private static final String TAG = "StepEnhanceTakePhoto";
    private static final int ACTION_NONE = 0;
    private static final int ACTION_CAMERA = 1;
    private static final int ACTION_ALBUM = 2;
    private Button takePhotoButton;
    private LinearLayout photoWrapper;

    private int size = 0;
    /**
     * Public and changeable, but each click listener keeps its own copy taken in the constructor,
     * so later writes here do not change what a tap does.
     */
    public int actionFlag = ACTION_NONE;
    /**
     * 0 means no upper limit, because the listener only blocks when this is non-zero.
     */
    public int maxNum = 0;
    private int minNum = 0;
    /**
     * A value of 1 makes checkImage require coordinates; 1 or 2 makes getImageInfo record them.
     */
    private int gpsFlag = 0;
    private int timeFlag = 0;
    private double latitude;
    private double longitude;

    public StepEnhanceTakePhoto(OldTaskWorkingActivity taskWorkingActivity,
                                JsonObject jsonObject, SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer,
                                int sequence, int type) {
        super(taskWorkingActivity, jsonObject, R.layout.taskstep_photo_template, aqType, historyAnswer, sequence, type);

        // With no definition every rule keeps its default of 0: no action mode, no count limits,
        // no GPS and no time.
        String definition = JsonUtil.jsonElementToString(question.get("definition"));
        if (StringUtils.isNotEmpty(definition)) {
            Log.i(TAG, definition);

            JsonObject definitionJsonObject = new JsonParser().parse(definition)
                    .getAsJsonObject();
            this.size = JsonUtil.jsonElementToInteger(definitionJsonObject.get("size"));
            this.actionFlag = JsonUtil
                    .jsonElementToInteger(definitionJsonObject.get("actionFlag"));
            this.maxNum = JsonUtil.jsonElementToInteger(definitionJsonObject.get("maxNum"));
            this.minNum = JsonUtil.jsonElementToInteger(definitionJsonObject.get("minNum"));
            this.gpsFlag = JsonUtil.jsonElementToInteger(definitionJsonObject.get("gpsFlag"));
            this.timeFlag = JsonUtil.jsonElementToInteger(definitionJsonObject.get("timeFlag"));
        }

        // Both views are assigned only in initView, so it must have run by this point. The
        // listeners copy actionFlag and maxNum as they were read just above.
        this.photoWrapper.setOnClickListener(new TakePhotoBtnClickListener(actionFlag, maxNum));
        takePhotoButton.setOnClickListener(new TakePhotoBtnClickListener(actionFlag, maxNum));
    }

    @Override
    protected void initView() {
        takePhotoButton = (Button) stepView.findViewById(R.id.takePhoto);
        photoWrapper = (LinearLayout) stepView.findViewById(R.id.rowPhotoWrapper);
        activity.getListViews().add(stepView);
    }

    /**
     * When gpsFlag is 1, the image is valid only if both lat and lng come back non-empty. The time
     * rule is checked only when gpsFlag is not 1, and it uses the current clock time rather than
     * the image.
     */
    public boolean checkImage(int selectPhotoType, String imgPath) {
        boolean isValid = true;
        if (gpsFlag == 1) {
            JsonObject gpsJsonObject = buildGpsInfo(selectPhotoType, imgPath);
            String latitude = JsonUtil.jsonElementToString(gpsJsonObject.get("lat"));
            String longitude = JsonUtil.jsonElementToString(gpsJsonObject.get("lng"));
            if (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)) {
                isValid = false;
            }
        } else if (timeFlag == 1) {
            String time = currentTimeString();
            if (StringUtils.isEmpty(time)) {
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    protected void loadSavedAnswer() {
        // Without oldQuestion the saved answer is restored as it is. Otherwise this step's entry
        // is looked up at sequenceNumber - 1, since sequence numbers count from 1.
        String oldqustion = activity.oldQuestion;
        if (StringUtils.isEmpty(oldqustion)) {
            createPageFinishedClient();
        } else {
            JsonObject newQuestionJsonObject = new JsonParser().parse(oldqustion).getAsJsonObject();
            JsonArray jsonArray = newQuestionJsonObject.get("data").getAsJsonArray();
            JsonObject oldQuestionJsonObject = jsonArray.get(sequenceNumber - 1).getAsJsonObject();
            String taskDetailDefinition = JsonUtil.jsonElementToString(oldQuestionJsonObject.get("taskDetailDefinition"));
            // An entry with no taskDetailDefinition, or an incompatible one, leaves the step
            // empty.
            if (StringUtils.isNotEmpty(taskDetailDefinition)) {
                if (isDefinitionCompatible(taskDetailDefinition)) {
                    createPageFinishedClient();
                }
            }
        }
    }

    /**
     * Rejects a saved answer when the new rules are stricter: the picking mode is removed, the
     * maximum is lowered, or GPS or time is now required at a higher level than before. For the
     * maximum, a new 3 after an old 5 fails, while a new 0 means unlimited and passes. Checking
     * stops at the first failure.
     */
    private boolean isDefinitionCompatible(String taskDetailDefinition) {
        boolean isValid = true;
        JsonObject taskDetailDefinitionJsonObject = new JsonParser().parse(taskDetailDefinition).getAsJsonObject();
        int oldSize = JsonUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("size"));
        int oldActionFlag = JsonUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("actionFlag"));
        int oldMaxnum = JsonUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("maxNum"));
        int oldMinnum = JsonUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("minNum"));
        int oldGpsFlag = JsonUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("gpsFlag"));
        int oldTimeFlag = JsonUtil.jsonElementToInteger(taskDetailDefinitionJsonObject.get("timeFlag"));
        if (oldActionFlag != ACTION_NONE && actionFlag == ACTION_NONE) {
            isValid = false;
        } else if (oldMaxnum > maxNum && maxNum != 0) {
            isValid = false;
        } else if (oldGpsFlag < gpsFlag) {
            isValid = false;
        } else if (oldTimeFlag < timeFlag) {
            isValid = false;
        }
        return isValid;
    }

    private void createPageFinishedClient() {
        // savedValue must hold a JSON array, since Gson's getAsJsonArray throws
        // IllegalStateException otherwise. The whole array becomes the value, including entries
        // without an image, which are simply not drawn.
        JsonElement jsonElement = new JsonParser().parse(savedValue);
        this.setValue(jsonElement);
        JsonArray array = jsonElement.getAsJsonArray();
        for (int j = 0; j < array.size(); j++) {
            JsonObject localJsonObject = array.get(j).getAsJsonObject();
            String image = JsonUtil.jsonElementToString(localJsonObject.get("image"));
            if (StringUtils.isNotEmpty(image)) {
                // The page position is zero-based here, while getSelectedCount passes the
                // one-based sequenceNumber.
                activity.showPhotoOnPage(image, this.stepView, sequenceNumber - 1, -1);
            }
        }
    }

    @Override
    protected void disableInput() {
        takePhotoButton.setEnabled(false);
        photoWrapper.setEnabled(false);
    }

    private int getSelectedCount() {
        return activity.getCurrentStepSelectedImageTotal(sequenceNumber);
    }

    public boolean checkAnswer() {
        // With minNum 0 this always passes. Otherwise a toast names the required count; for
        // example, minNum 2 with one photo returns false.
        if (getSelectedCount() < minNum) {
            Toast.makeText(
                    activity,
                    activity.getResources().getString(R.string.task_upload_min)
                            + minNum
                            + activity.getResources().getString(R.string.task_upload_pic),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds metadata for one image: gps when gpsFlag is 1 or 2, time when timeFlag is 1, and
     * source always. For example, gpsFlag 2, timeFlag 0 and source 2 give
     * {"gps":{"lat":..,"lng":..},"source":2}, with coordinates from the last known location.
     */
    public JsonObject getImageInfo(String imgPath, int selectPhotoType) {
        JsonObject imgInfoJsonObject = new JsonObject();
        if (gpsFlag == 1 || gpsFlag == 2) {
            JsonObject gpsJsonObject = buildGpsInfo(selectPhotoType, imgPath);
            imgInfoJsonObject.add("gps", gpsJsonObject);
        }
        if (timeFlag == 1) {
            String time = readTime(selectPhotoType, imgPath);
            imgInfoJsonObject.addProperty("time", time);
        }
        imgInfoJsonObject.addProperty("source", selectPhotoType);
        return imgInfoJsonObject;
    }

    private JsonObject buildGpsInfo(int selectPhotoType, String imgPath) {
        JsonObject gpsJsonObject = new JsonObject();
        // Only source type 1 reads the image file's EXIF data. If the latitude tag is missing or
        // an IOException occurs, the returned object has no lat or lng keys.
        if (selectPhotoType == 1) {
            try {
                ExifInterface exif = new ExifInterface(imgPath);
                if (exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
                    GeoDegree localGeoDegree = new GeoDegree(exif);
                    gpsJsonObject.addProperty("lat", "" + localGeoDegree.latitude);
                    gpsJsonObject.addProperty("lng", "" + localGeoDegree.longitude);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Other sources take the last known location; none known (0) is written empty.
            double[] location = LocationService.getInstance().getLocation();
            // The array holds longitude at index 0 and latitude at index 1; both values are also
            // kept in the fields.
            this.latitude = location[1];
            this.longitude = location[0];
            if (this.latitude != 0) {
                gpsJsonObject.addProperty("lat", "" + this.latitude);
                gpsJsonObject.addProperty("lng", "" + this.longitude);
            } else {
                gpsJsonObject.addProperty("lat", "");
                gpsJsonObject.addProperty("lng", "");
            }
        }
        return gpsJsonObject;
    }

    private String readExifAttribute(ExifInterface exif, String tag) {
        return exif.getAttribute(tag);
    }

    private String readTime(int selectPhotoType, String imgPath) {
        String time = null;
        // Source type 1 uses the EXIF DateTime tag, which the EXIF standard writes as yyyy:MM:dd
        // HH:mm:ss, with colons in the date unlike currentTimeString. An empty tag falls back to
        // the current time, and an IOException leaves time null.
        if (selectPhotoType == 1) {
            try {
                ExifInterface exif = new ExifInterface(imgPath);
                time = readExifAttribute(exif, ExifInterface.TAG_DATETIME);
                if (StringUtils.isEmpty(time)) {
                    time = currentTimeString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            time = currentTimeString();
        }
        return time;
    }

    private String currentTimeString() {
        // A new formatter is made on each call because a shared SimpleDateFormat is not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * Converts the four EXIF GPS tags into signed decimal degrees; as an inner class, each
     * instance is tied to a step object.
     */
    public class GeoDegree {

        Float latitude;
        Float longitude;

        /**
         * True only when all four tags are present; otherwise latitude and longitude stay null.
         */
        private boolean valid = false;

        public GeoDegree(ExifInterface exif) {
            String attrLATITUDE = exif
                    .getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String attrLATITUDE_REF = exif
                    .getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String attrLONGITUDE = exif
                    .getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String attrLONGITUDE_REF = exif
                    .getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            if (attrLATITUDE != null && attrLATITUDE_REF != null
                    && attrLONGITUDE != null && attrLONGITUDE_REF != null) {
                valid = true;

                // Any latitude reference other than N, not only S, makes the latitude negative;
                // likewise any longitude reference other than E.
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

        // Converts an EXIF "d/d,m/m,s/s" rational triple to decimal degrees
        private Float parseDms(String stringDMS) {
            // Expects three num/den parts; for example, "10/1,30/1,1800/100" gives 10 + 30/60 +
            // 18/3600 = 10.505. Fewer parts throw ArrayIndexOutOfBoundsException, and a zero
            // denominator yields Infinity or NaN.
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

        };

        public boolean isValid() {
            return valid;
        }

        @Override
        public String toString() {
            return latitude + ", " + longitude;
        }

        public Float getLatitude() {
            return latitude;
        }

        public Float getLongitude() {
            return longitude;
        }
    }

    public class TakePhotoBtnClickListener implements View.OnClickListener {
        private int actionFlag;
        private int maxNum;

        public TakePhotoBtnClickListener(int actionFlag, int maxnum) {
            this.actionFlag = actionFlag;
            this.maxNum = maxnum;
        }

        @Override
        public void onClick(View v) {
            // Blocks only when the count equals maxNum exactly; a maxNum of 0 never blocks.
            if (maxNum != 0 && maxNum == getSelectedCount()) {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(R.string.task_upload_max)
                                + maxNum
                                + activity.getResources().getString(R.string.task_upload_pic),
                        Toast.LENGTH_SHORT).show();
            } else {
                // NONE and CAMERA capture directly with index 0 or 1. ALBUM opens
                // CapturePhotoDialog with both sources, which shows itself when constructed and
                // forwards the tapped index. Any other flag does nothing.
                if (actionFlag == ACTION_NONE) {
                    activity.capturePhotoToUpload(0);
                } else if (ACTION_CAMERA == actionFlag) {
                    activity.capturePhotoToUpload(1);
                } else if (ACTION_ALBUM == actionFlag) {
                    new CapturePhotoDialog(activity, false);
                }
            }
        }

    }

}
