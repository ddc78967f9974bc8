/*
 * Handles media-capture calls that arrive as JSON. takePicture checks free storage, resets the
 * camera settings and reloads them from the call's parameters, then builds a menu of capture or
 * pick options. It either runs the only option directly or lets the user choose one in a dialog.
 * Each option starts an activity for a result. onActivityResult sends the returned "urls" extra to
 * one of two paths: buildResultJson reads EXIF metadata on the main thread, while processUrlsAsync
 * rescales or processes each file on an I/O thread before reading its metadata. When a location is
 * needed and none is held, a lookup runs first. Settings live in instance fields that the whole
 * request shares, so applyConfig must run before the menu and the launchers read them.
 */
package com.brarara.mundo.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.location.LocationClient;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.lang.GeoLocation;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectoryBase;
import com.drew.metadata.exif.GpsDirectory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.R;
import com.brarara.mundo.util.ExifHelper;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.ralsario.MainActivity;
import net.sourceforge.ralsario.gallery.PreviewImageActivity;
import net.sourceforge.ralsario.gallery.SelectPhotoActivity;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Controller whose fields carry one request's configuration from applyConfig, through the launched
 * activity, to onActivityResult. Each result is reported through callbackContext as a JSON object
 * holding a "medias" array.
 */
public class CameraController extends MundoController {
    public static final String TAG = "CameraController"; // $NON-NLS-1$

    /**
     * Compared against sourceType by showOperationMenu, openPhotoAlbum and imageGallery.
     * SOURCE_SHARE offers both the camera entry and the album entry.
     */
    private static final int SOURCE_CAMERA = 0, SOURCE_ALBUM = 1, SOURCE_SHARE = 2;

    /**
     * Measured in megabytes against showFileAvailable. isAvailableSpace rejects any value strictly
     * below 1024, so exactly 1024 MB free still passes.
     */
    public static final int MIN_FREE_SPACE_MB = 1024;

    /**
     * Codes passed to startActivityForResult and matched in onActivityResult. imageGallery also
     * uses REQUEST_SELECT_PHOTO, so its result takes the same photo-selection path.
     */
    public static final int REQUEST_TAKE_PHOTO = 0;
    public static final int REQUEST_SELECT_PHOTO = 1;
    public static final int REQUEST_TAKE_VIDEO = 2;
    public static final int REQUEST_SELECT_VIDEO = 3;
    public static final int REQUEST_SHARE_PHOTO = 4;
    public static final int REQUEST_SHARE_VIDEO = 5;

    /**
     * Sent to MainActivity as "model". handleMenuItem maps the complex item to MODE_PAIR and the
     * simple item to MODE_STITCH. When isStitch is set, any model above MODE_SINGLE turns
     * stitching on.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_PAIR = 1;
    public static final int MODE_STITCH = 2;

    /**
     * Codes read in applyConfig to pick the provider type in locationParams. Unknown codes fall
     * back to GPS.
     */
    public static final int LOCATION_TYPE_AMAP = 0;
    public static final int LOCATION_TYPE_BAIDU = 1;
    public static final int LOCATION_TYPE_GPS = 2;

    /**
     * Static, so every instance shares it. The task-folder menu items set it, and resetState
     * clears it. When true, selection results skip rescaling and the album opens on the save-path
     * folder.
     */
    public static boolean isTaskSelect = false;
    public static final int SHARE_FLAG = 1;
    //相机参数Start
    @SuppressWarnings("FieldCanBeLocal")
    private int sourceType, mediaType, encodingType, quality, thumbnailQuality, targetWidth, targetHeight, thumbWidth,
            thumbHeight, maxDurationMs, blurThreshold, videoFps, cameraPosition, maxCount, stitchType = -1;

    /**
     * Read as a float and forwarded unchanged to the camera through buildTakePhotoParams.
     */
    private float centerCropRatio;

    /**
     * Stitching overlaps, read as doubles and passed to TakePhotoParams as they are.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private double verticalOverlap, horizontalOverlap;
    /**
     * When false, photo capture is set to single shot (useSingleShot 1). Video always uses single
     * shot, whatever this value is.
     */
    private boolean continues;

    /**
     * When true, a "location" object goes into every photo's metadata. onActivityResult then looks
     * up a fix first if locationInfo is still null.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean writeMetadata;

    /**
     * Filled from the request key "selectFromSharePath". It adds the share-album items for photos
     * and for videos.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean fromSharePath;

    private boolean protune;
    private boolean isSaveBlurPhoto;
    private boolean saveToPhotoAlbum;
    private boolean correctOrientation;
    /**
     * Forwarded to the selection activity as "isOrder".
     */
    private boolean onOrder;
    /**
     * Per-task identifier. It is sent as "assignmentId", used to look up the task folders through
     * MediaService, and used as the output target when scaling. resetState sets it to null.
     */
    private String savePath;
    private boolean shortVideoEnabled;
    private boolean isStitch;
    /**
     * Adds the task-folder items to the menu. Together with isTaskSelect, it points the album at
     * the folders under savePath.
     */
    private boolean selectFromSavePath;
    /**
     * Lets optionalLatitude and optionalLongitude override the location. It also adds the location
     * when writeMetadata is off, and skips the lookup for album picks.
     */
    private boolean superPermission;
    /**
     * A value of -1 means unset. The override applies only when both optional coordinates differ
     * from -1.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private double optionalLatitude = -1;
    @SuppressWarnings("FieldCanBeLocal")
    private double optionalLongitude = -1;
    //相机参数End

    private ArrayList<String> stitchPaths, stitchOrders;
    /**
     * Last fix taken from the system LocationManager on the offline path, with -1 meaning none.
     * The China-edition metadata uses it as the final fallback.
     */
    private double lastLatitude = -1;
    private double lastLongitude = -1;

    /**
     * Created by showProgress. dismissProgress does nothing while it is null, so results that
     * arrive before any HUD exists do not touch it.
     */
    private KProgressHUD progressHud;
    /**
     * ROI setting from the request key "roi", forwarded to the camera.
     */
    private int roiValue;
    /**
     * Fix delivered by LocationService. While it is non-null, onActivityResult skips the lookup.
     * onDestroy clears it.
     */
    private BaseLocationService.LocationInfo locationInfo = null;
    private LocalBroadcastManager broadcastManager;


    /**
     * Set only on the offline path in fetchLocationThenProcess. onDestroy unregisters the listener
     * when this is non-null.
     */
    private LocationManager locationManager;
    private String provider;
    private boolean blurDetect;

    /**
     * Every callback is empty, so the updates requested on the offline path change no state. The
     * fix that is used comes from getLastKnownLocation.
     */
    public LocationListener locationListener = new LocationListener() {
        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle bundle) {

        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {

        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {

        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {

        }
    };

    /**
     * Shared pattern for every "date" value written into metadata. It uses the device's default
     * time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The order of this list defines the dialog indices that onMenuItemClicked maps back.
     * resetState clears it; without that, items would pile up across calls.
     */
    private List<String> menuItems = new ArrayList<>();
    /**
     * Location subscriptions, kept so onDestroy can dispose the ones still active.
     */
    private List<Disposable> disposables = new ArrayList<>();
    /**
     * Asks for one high-accuracy update with a timeout of 10000. applyConfig overwrites the
     * location type on every request.
     */
    private LocationParams locationParams = new LocationParams.Builder()
            .setAccuracy(LocationAccuracy.HIGH).setDistance(100)
            .setInterval(0).setNumUpdate(1).setLocationType(LocationParams.LocationType.GPS)
            .setGetCityCode(false).setTimeout(10000).build();

    /**
     * Only hides the HUD. The error handler passed to subscribe reports the failure to the caller.
     */
    private void onObserveError(Throwable throwable) throws Exception {
        dismissProgress();
    }

    /**
     * The cast holds because scaleMediaForEmitter emits exactly one JsonObject per run.
     */
    private void onObserveSuccess(Object o) throws Exception {
        callbackContext.success((JsonObject) o);
        dismissProgress();
    }

    /**
     * which is the index in the items array built from menuItems in the same order, so it picks
     * the matching label.
     */
    private void onMenuItemClicked(DialogInterface dia, int which) {
        handleMenuItem(this.menuItems.get(which));
    }

    /**
     * Each call creates a new cancellable spinner and overwrites progressHud. Only the latest one
     * can be dismissed through the field.
     */
    private void showProgress() {
        progressHud = KProgressHUD.create(activity).setSize(80, 80)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f)
                .show();
    }

    /**
     * Round-trips the text through dateFormat. A string whose start parses as "yyyy-MM-dd
     * HH:mm:ss" comes back in that exact form. Unparsable text is returned unchanged, and null or
     * empty input gives null.
     */
    private String normalizeDate(String input) {
        if (StringUtils.isEmpty(input)) return null;
        String result = input;
        try {
            Date date = dateFormat.parse(input);
            result = dateFormat.format(date);
        } catch (ParseException e1) {
            // keep the original text when it cannot be parsed
        }

        return result;
    }

    /**
     * Catches Throwable, so null and malformed text both return def. For example,
     * parseDoubleOr("x", 1.0) gives 1.0 and parseDoubleOr("7", 1.0) gives 7.0.
     */
    private double parseDoubleOr(String value, double def) {
        try {
            return Double.parseDouble(value);
        } catch (Throwable e) {
            return def;
        }
    }

    /**
     * Opens the selection activity for photos. The extras carry the count limit, the ordering
     * flag, the blur threshold and the task identifier. The result comes back as
     * REQUEST_SELECT_PHOTO.
     */
    private void openPhotoAlbum() {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("maxNum", maxCount);
        intent.putExtra("isOrder", onOrder);
        intent.putExtra("selectedPhotoLimit", -1);
        // Builds a full parameter object only to read blurThreshold, which is this controller's
        // field unchanged.
        intent.putExtra("photoBlurThreshold", buildTakePhotoParams(true, 0).getBlurThreshold());
        intent.putExtra("assignmentId", savePath);

        // The task-folder extras are added only when the request allows it and the user picked a
        // task-folder item.
        if (selectFromSavePath && isTaskSelect) {
            intent.putExtra("selectedPhotoFolderPath",
                    MediaService.getInstance().getImageFilesDir(savePath).getPath());
            intent.putExtra("selectFromSavePath", selectFromSavePath);
        }

        // Album and share sources both send flag 1. The camera source sends 0.
        if (sourceType == SOURCE_ALBUM) {
            intent.putExtra("showAlbumImageFlag", 1);
        } else if (sourceType == SOURCE_SHARE) {
            intent.putExtra("showAlbumImageFlag", 1);
        } else {
            intent.putExtra("showAlbumImageFlag", 0);
        }

        activity.startActivityForResult(this, intent, REQUEST_SELECT_PHOTO);

    }


    /**
     * 唤醒微茶相册
     */
    private void openWeichaAlbum(String type) {
        // Opens an external album through a view intent with a custom URI scheme, carrying
        // savePath and the media type. Any exception while starting it, such as having no app to
        // handle the scheme, shows a toast instead.
        try {
            String url = "weicha://album?assignmentId=" + savePath + "&type=" + type;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // "photo" maps to REQUEST_SHARE_PHOTO and any other type to REQUEST_SHARE_VIDEO.
            // onActivityResult sends both to processUrls.
            if ("photo".equals(type))
                this.activity.startActivityForResult(this, intent, REQUEST_SHARE_PHOTO);
            else
                this.activity.startActivityForResult(this, intent, REQUEST_SHARE_VIDEO);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.check_weicha), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 视频选择
     */
    private void openVideoAlbum() {
        // Video counterpart of openPhotoAlbum. It fixes selectedPhotoLimit at 100, sets isVideo,
        // uses the movie folder for task picks and sends no showAlbumImageFlag.
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("maxNum", maxCount);
        intent.putExtra("isOrder", onOrder);
        intent.putExtra("selectedPhotoLimit", 100);
        intent.putExtra("isVideo", true);
        if (selectFromSavePath && isTaskSelect) {
            intent.putExtra("selectedPhotoFolderPath",
                    MediaService.getInstance().getMovieFilesDir(savePath).getPath());
            intent.putExtra("selectFromSavePath", selectFromSavePath);
        }

        activity.startActivityForResult(this, intent, REQUEST_SELECT_VIDEO);
    }


    /**
     * Without network, the system LocationManager supplies the last known fix. With network, a
     * single request goes through LocationService, and processing starts once it succeeds or fails.
     */
    private void fetchLocationThenProcess(boolean isPhotoAlbum, @NonNull Intent intent) {

        // The offline branch relies on the platform's cached fix instead of a fresh request.
        if (!Connectivity.isConnected(this.activity)) {
            locationManager = (LocationManager) this.activity.
                    getSystemService(Context.LOCATION_SERVICE);

            // Only enabled providers are listed. GPS is preferred over network.
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果是GPS
                provider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //如果是Network
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                // No provider is enabled, so the method returns without processing the result.
                Toast.makeText(this.activity, "请检查网络或GPS是否打开",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // This can be null when the provider has no cached fix yet.
            Location location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                String locationStr = "纬度为：" + location.getLatitude() + ",经度为：" +
                        location.getLongitude();
                // Stored so that readExifJson and readMetadataJson can fall back to it when the
                // image has no GPS data.
                lastLatitude = location.getLatitude();
                lastLongitude = location.getLongitude();
                // Album picks go to the rescaling path, and camera shots go to direct metadata
                // reading.
                if (isPhotoAlbum) {
                    processPhotosWithoutMetadata(intent);
                } else {
                    processUrls(intent);
                }


            } else {
                processUrls(intent);
            }

            // Updates at least 2000 ms and 2 m apart. The listener ignores them, and onDestroy
            // removes it.
            locationManager.requestLocationUpdates(provider, 2000, 2, locationListener);


        } else {

            Disposable locationObservable = LocationService.getInstance().getLocationUpdates(locationParams)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseLocationService.DefaultLocationDisposable() {
                        @Override
                        public void error(Throwable t) {
                            // A failed fix only prints here. The Consumer below is what still
                            // processes the result.
                            t.printStackTrace();
                        }

                        @Override
                        public void success(BaseLocationService.LocationInfo locationInfo) {
                            // Kept so that later results in this controller skip the lookup, and
                            // so the metadata readers can use this fix in the China edition.
                            CameraController.this.locationInfo = locationInfo;
                            if (isPhotoAlbum) {
                                processPhotosWithoutMetadata(intent);
                            } else {
                                processUrls(intent);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        // A failed request processes the result without the fix. Stream errors
                        // and completion both dismiss the progress.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (isPhotoAlbum) {
                                processPhotosWithoutMetadata(intent);
                            } else {
                                processUrls(intent);
                            }
                            CameraController.this.dismissProgress();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            CameraController.this.dismissProgress();
                        }
                    });
            // Stored so onDestroy can dispose it if it is still running.
            disposables.add(locationObservable);
        }
    }

    /**
     * Despite its name, EXIF metadata is still read for each image, inside scaleMediaForEmitter.
     */
    private void processPhotosWithoutMetadata(@NonNull Intent intent) {
        processUrlsAsync(intent, false);
    }

    /**
     * Reads "urls" and processes the files off the main thread. A missing or empty list only hides
     * the HUD and sends no callback. On success the single result object goes to the caller and
     * the HUD is hidden. On error, doOnError hides the HUD and failPicture reports the message,
     * with "null" when the throwable has none.
     */
    private void processUrlsAsync(@NonNull Intent intent, final boolean isVideo) {
        @SuppressWarnings("unchecked") final
        ArrayList<String> urls = intent.getStringArrayListExtra("urls");
        if (urls == null || urls.size() == 0) {
            dismissProgress();
            return;
        }
        // subscribeOn(io) moves the scaling work off the main thread, and observeOn(mainThread)
        // brings the callbacks back to it.
        Observable.create(emitter -> scaleMediaForEmitter(urls, isVideo, emitter))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> onObserveError(throwable))
                .subscribe(o -> onObserveSuccess(o),
                        throwable -> failPicture(String.valueOf(throwable.getMessage())));

    }

    /**
     * Restores the per-request defaults before applyConfig runs. Fields not listed here, such as
     * isStitch or writeMetadata, keep their earlier values until applyConfig overwrites them.
     * Clearing menuItems and isTaskSelect stops a previous request's menu or task mode from
     * leaking into this one.
     */
    private void resetState() {
        sourceType = SOURCE_CAMERA;
        mediaType = 0;
        encodingType = 0;
        quality = 10;

        targetWidth = -1;
        targetHeight = -1;

        thumbWidth = 0;
        thumbHeight = 0;

        saveToPhotoAlbum = true;
        correctOrientation = true;
        onOrder = false;
        maxCount = -1;
        roiValue = -1;
        savePath = null;
        menuItems.clear();
        isTaskSelect = false;
        protune = false;
    }

    /**
     * In this code mediaType 0 is photo, 1 is video and 2 adds both sets of items. For example,
     * mediaType 2 with SOURCE_SHARE and no extra flags gives four items: photo, photo album, video
     * and video album. That means a dialog is shown.
     */
    private void showOperationMenu() {
        if (mediaType == 0 || mediaType == 2) {
            if (sourceType == SOURCE_CAMERA) {
                if (isStitch) {
                    // When stitch orders already exist, only the matching mode is offered: an
                    // order containing "-" means complex, anything else means simple.
                    if (stitchOrders.size() > 0) {
                        if (stitchOrders.get(0).contains("-")) {
                            menuItems.add(activity.getResources().getString(R.string.photo_model_complex));
                        } else {
                            menuItems.add(activity.getResources().getString(R.string.photo_model_simple));
                        }
                    } else {
                        // With no stitch orders yet, stitchType 0 or any unknown value (including
                        // the default -1) offers only the two stitch modes. Type 1 also offers
                        // single photo, but only single photo once stitch paths exist.
                        if (stitchType == 0) {
                            menuItems.add(activity.getResources().getString(R.string.photo_model_simple));
                            menuItems.add(activity.getResources().getString(R.string.photo_model_complex));
                        } else if (stitchType == 1) {
                            if (stitchPaths.size() > 0) {
                                menuItems.add(activity.getResources().getString(R.string.mundo_photo));
                            } else {
                                menuItems.add(activity.getResources().getString(R.string.mundo_photo));
                                menuItems.add(activity.getResources().getString(R.string.photo_model_simple));
                                menuItems.add(activity.getResources().getString(R.string.photo_model_complex));
                            }
                        } else {
                            menuItems.add(activity.getResources().getString(R.string.photo_model_simple));
                            menuItems.add(activity.getResources().getString(R.string.photo_model_complex));
                        }
                    }
                } else {
                    menuItems.add(activity.getResources().getString(R.string.mundo_photo));
                }
            } else if (sourceType == SOURCE_ALBUM) {
                menuItems.add(activity.getResources().getString(R.string.select_photo_album));
            } else if (sourceType == SOURCE_SHARE) {
                menuItems.add(activity.getResources().getString(R.string.mundo_photo));
                menuItems.add(activity.getResources().getString(R.string.select_photo_album));
            }

            // Share and task-folder items are added after the source items, so they appear last in
            // the dialog.
            if (fromSharePath) {
                menuItems.add(activity.getResources().getString(R.string.select_photo_share));
            }

            if (selectFromSavePath) {
                menuItems.add(activity.getResources().getString(R.string.select_photo_task));
            }
        }

        if (mediaType == 1 || mediaType == 2) {
            if (sourceType == SOURCE_CAMERA) {
                menuItems.add(activity.getResources().getString(R.string.mundo_video));
            } else if (sourceType == SOURCE_ALBUM) {
                menuItems.add(activity.getResources().getString(R.string.select_video_album));
            } else if (sourceType == SOURCE_SHARE) {
                menuItems.add(activity.getResources().getString(R.string.mundo_video));
                menuItems.add(activity.getResources().getString(R.string.select_video_album));
            }

            if (fromSharePath) {
                menuItems.add(activity.getResources().getString(R.string.select_video_share));
            }

            if (selectFromSavePath) {
                menuItems.add(activity.getResources().getString(R.string.select_video_task));
            }
        }


        // A single item runs at once without a dialog. An empty list shows nothing and sends no
        // callback.
        if (menuItems.size() == 1) {
            handleMenuItem(this.menuItems.get(0));
        } else if (menuItems.size() > 1) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(activity.getResources().getString(R.string.operate));
            int length = menuItems.size();
            String[] items = new String[length];
            for (int i = 0; i < length; i++) {
                items[i] = menuItems.get(i);
            }

            // The lambda uses only the index. The labels are resolved back through menuItems.
            dialog.setItems(items, (dia, which) -> onMenuItemClicked(dia, which));

            dialog.create().show();
        }
    }

    /**
     * onActivityResult calls this, and it posts the spinner to the UI thread.
     */
    private void showProgressOnUi() {
        activity.runOnUiThread(() -> showProgress());
    }


    private void processUrls(@NonNull Intent intent) {
        buildResultJson(intent, false);
    }

    /**
     * Builds the result on the calling thread, without rescaling. The extras "urls", "order" and
     * "rois" are parallel lists indexed by i. A missing or empty urls list still returns a result
     * with an empty "medias" array.
     */
    private void buildResultJson(@NonNull Intent intent, final boolean isVideo) {

        @SuppressWarnings("unchecked") ArrayList<String> urls = intent.getStringArrayListExtra("urls");
        @SuppressWarnings("unchecked") ArrayList<String> orders = intent.getStringArrayListExtra("order");
        @SuppressWarnings("unchecked") ArrayList<String> rois = intent.getStringArrayListExtra("rois");
        JsonObject res = new JsonObject();
        JsonArray medias = new JsonArray();
        if (urls == null || urls.size() == 0) {
            res.add("medias", medias);
            callbackContext.success(res);
            dismissProgress();
            return;
        } else {
            res.add("medias", medias);
        }
        for (int i = 0; i < urls.size(); i++) {
            JsonObject media = new JsonObject();
            // EXIF is read for every entry, videos included, but only photo entries attach it.
            JsonObject metadata = readExifJson(urls.get(i));
            if (!isVideo) {
                if (!metadata.has("date"))
                    metadata.addProperty("date", dateFormat.format(new Date()));
                // A stitch order is added only if the metadata lacks one. It takes the order at
                // the same index, so orders should line up with urls.
                if (!metadata.has("order") && isStitch && orders != null && orders.size() > 0) {
                    metadata.addProperty("order", orders.get(i));
                }
                media.add("metadata", metadata);
                // A ROI string is parsed into an object and wrapped in a one-element array.
                // Indices beyond the rois list, or empty strings, add nothing.
                if (rois != null && rois.size() > i && StringUtils.isNotEmpty(rois.get(i))) {
                    JsonArray roi = new JsonArray();
                    roi.add(JsonUtils.parseToJsonObject(rois.get(i)));
                    media.add("roi", roi);
                }
            }

            // Videos replace the EXIF data with a metadata object holding only a date. When
            // MediaPlayer.create returns null, the entry gets no duration or metadata.
            if (isVideo) {
                MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(urls.get(i)));
                JsonObject videoMetadata = new JsonObject();
                if (mp != null) {
                    int duration = mp.getDuration();
                    Date lastModified = getFileLastModified(urls.get(i));
                    media.addProperty("duration", duration);
                    if (!videoMetadata.has("date"))
                        videoMetadata.addProperty("date", dateFormat.format(new Date(lastModified.getTime() - duration)));
                    media.add("metadata", videoMetadata);
                    mp.release();
                }
            }
            // An entry is skipped when its path is empty, or when neither the file nor a .webp
            // sibling with the same base name exists. For example, dir/a.jpg is also checked as
            // dir/a.webp. This check runs after metadata was read.
            String fileName = FilenameUtils.getBaseName(urls.get(i));
            File file = new File(urls.get(i));
            File targetFile = new File(file.getParent(), fileName + ".webp");
            if (StringUtils.isEmpty(urls.get(i)) || (!targetFile.exists() && !file.exists())) {
                continue;
            }

            if (StringUtils.isNotEmpty(urls.get(i))) {
                if (!isVideo) {
                    // A photo whose metadata reports width or height "0" stays in the list but
                    // gets no imagePath. An empty width still passes this check.
                    if (!"0".equals(JsonUtils.jsonElementToString(metadata.get("width"))) && !"0".equals(JsonUtils.jsonElementToString(metadata.get("height"))))
                        media.addProperty("imagePath", urls.get(i));
                } else {
                    media.addProperty("imagePath", urls.get(i));
                }
            }
            medias.add(media);

        }


        callbackContext.success(res);
        dismissProgress();
    }

    /**
     * Matches the localized label text, so each menu label must be unique. The task-folder items
     * set isTaskSelect before opening, and that later routes their result through buildResultJson.
     */
    private void handleMenuItem(String item) {
        if (activity.getResources().getString(R.string.mundo_photo).equals(item)) {
            openPhotoCamera(MODE_SINGLE);
        } else if (activity.getResources().getString(R.string.photo_model_complex).equals(item)) {
            openPhotoCamera(MODE_PAIR);
        } else if (activity.getResources().getString(R.string.photo_model_simple).equals(item)) {
            openPhotoCamera(MODE_STITCH);
        } else if (activity.getResources().getString(R.string.select_photo_album).equals(item)) {
            openPhotoAlbum();
        } else if (activity.getResources().getString(R.string.select_photo_share).equals(item)) {
            openWeichaAlbum("photo");
        } else if (activity.getResources().getString(R.string.select_photo_task).equals(item)) {
            isTaskSelect = true;
            openPhotoAlbum();
        } else if (activity.getResources().getString(R.string.mundo_video).equals(item)) {
            openVideoCamera();
        } else if (activity.getResources().getString(R.string.select_video_album).equals(item)) {
            openVideoAlbum();
        } else if (activity.getResources().getString(R.string.select_video_share).equals(item)) {
            openWeichaAlbum("video");
        } else if (activity.getResources().getString(R.string.select_video_task).equals(item)) {
            isTaskSelect = true;
            openVideoAlbum();
        }
    }

    /**
     * 打开相机
     **/
    private void openPhotoCamera(int model) {
        // Starts the capture activity with the full parameter set and the model.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("takePhotoParams", buildTakePhotoParams(false, model));
        // Earlier stitch paths and orders are forwarded only when some exist and the chosen model
        // is a stitch model.
        if (stitchPaths.size() > 0) {
            if (isStitch && model > 0) {
                intent.putStringArrayListExtra("stitchPaths", stitchPaths);
                intent.putStringArrayListExtra("orders", stitchOrders);
            }
        }
        intent.putExtra("model", model);
        activity.startActivityForResult(this, intent, REQUEST_TAKE_PHOTO);

    }

    /**
     * 打开视频
     **/
    private void openVideoCamera() {
        // Uses the same capture activity as photos. buildTakePhotoParams(true, 0) sets video mode,
        // forces single shot and turns stitching off.
        Intent intent = new Intent(activity, MainActivity.class);
        MainActivity.TakePhotoParams takePhotoParams = buildTakePhotoParams(true, 0);
        intent.putExtra("takePhotoParams", takePhotoParams);
        activity.startActivityForResult(this, intent, REQUEST_TAKE_VIDEO);

    }

    private void deleteTempFolder() {
        // Removes MediaService's "tmp" image cache folder. Both cleanup and onDestroy call it.
        FileService.getInstance().delFolder(getTempDir());
    }


    // convert an EXIF rational degrees/minutes/seconds coordinate to decimal degrees
    private float parseGpsCoordinate(String coordinate, String direction) {

        // Missing value or direction returns 0.
        if (StringUtils.isEmpty(coordinate) || StringUtils.isEmpty(direction))
            return 0f;

        try {
            // Expects three "num/den" parts separated by commas. Fewer parts, or a part without
            // "/", throws and is caught, giving 0.
            String[] components = coordinate.split(",");

            // split latitude in to 3 parts, degrees, minutes and seconds
            String[] degrees = components[0].split("/");
            // A denominator that does not parse defaults to 1.0. A numerator that does not parse
            // defaults to 0.0.
            double deg = parseDoubleOr(degrees[0].trim(), 0.0) /
                    parseDoubleOr(degrees[1].trim(), 1.0);

            String[] minutes = components[1].split("/");
            double min = parseDoubleOr(minutes[0].trim(), 0.0) /
                    parseDoubleOr(minutes[1].trim(), 1.0);

            String[] seconds = components[2].split("/");

            double sec = parseDoubleOr(seconds[0].trim(), 0.0) /
                    parseDoubleOr(seconds[1].trim(), 1.0);

            // For example, "31/1,30/1,3600/100" with "N" gives 31 + 30/60 + 36/3600 = 31.51. With
            // "S" or "W" it gives -31.51. The float result keeps about seven significant digits.
            double gpsDecimal = deg + min / 60.0f + sec / 3600.0f;

            if (direction.equals("S") || direction.equals("W"))
                gpsDecimal = -gpsDecimal;

            return (float) gpsDecimal;
        } catch (Throwable t) {
            return 0f;
        }

    }

    /**
     * Can be called from any thread, because the dismissal is posted to the UI thread. A null HUD
     * is ignored.
     */
    private void dismissProgress() {
        if (progressHud != null) {
            activity.runOnUiThread(() -> dismissProgressDialog());
        }
    }

    /**
     * encodingType 0 selects JPEG, and every other value selects PNG.
     */
    private Bitmap.CompressFormat getCompressFormat() {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        if (encodingType == 0) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }
        return compressFormat;
    }

    /**
     * An IOException is only printed, and the helper is still returned with whatever it managed to
     * read.
     */
    private ExifHelper readExifHelper(String imagePath) {
        ExifHelper exifData = new ExifHelper();
        try {
            exifData.createInFile(imagePath);
            exifData.readExifData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifData;
    }

    /**
     * Reads metadata with the metadata-extractor library. When the path is missing, it falls back
     * to a .webp file with the same base name. Width and height stay "" if reading fails.
     */
    private JsonObject readMetadataJson(String path) {
        String date = "";
        String width = "", height = "";
        JsonObject metadata = new JsonObject();
        double latitude = -1, longitude = -1;
        try {
            File file = new File(path);
            File targetFile;
            if (!file.exists()) {
                String fileName = FilenameUtils.getBaseName(path);
                targetFile = new File(file.getParent(), fileName + ".webp");
                file = targetFile;
            }
            Metadata mData = ImageMetadataReader.readMetadata(file);

            // The first GPS directory with a non-zero location wins. Latitude -1 marks no fix for
            // the fallbacks below.
            Collection<GpsDirectory> gpsDirectories = mData.getDirectoriesOfType(GpsDirectory.class);
            if (gpsDirectories != null) {
                for (GpsDirectory gpsDirectory : gpsDirectories) {
                    GeoLocation geoLocation = gpsDirectory.getGeoLocation();
                    if (geoLocation != null && !geoLocation.isZero()) {
                        latitude = geoLocation.getLatitude();
                        longitude = geoLocation.getLongitude();
                        break;
                    }
                }

            }

            for (Iterator<Directory> it = mData.getDirectories().iterator(); it.hasNext(); ) {
                Directory dic = it.next();

                for (Tag mTag : dic.getTags()) {
                    // Takes the original capture time from the first matching tag in each
                    // directory. Later directories that also hold one overwrite the date.
                    if (mTag.getTagType() == ExifDirectoryBase.TAG_DATETIME_ORIGINAL) {
                        if (mTag.getTagName().contains("Date")) {

                            String dateWhenTaken = dic.getString(ExifDirectoryBase.TAG_DATETIME_ORIGINAL);
                            // Text containing "GMT" is parsed with a pattern in the style of
                            // Date.toString and then reformatted. Other text goes through
                            // normalizeDate.
                            if (StringUtils.isNotEmpty(dateWhenTaken) && dateWhenTaken.contains("GMT")) {
                                SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", new Locale("ENGLISH", "CHINA"));
                                sf.setLenient(true);
                                try {
                                    Date dateTime = sf.parse(dateWhenTaken);
                                    date = dateFormat.format(dateTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                date = normalizeDate(dateWhenTaken);
                            }


                            if (StringUtils.isEmpty(date))
                                date = dateFormat.format(new Date());
                            if (StringUtils.isNotEmpty(date))
                                metadata.addProperty("date", date);
                            break;
                        }
                    }
                }
                // 0xA002 and 0xA003 are the EXIF pixel-dimension tags. The last directory holding
                // them sets the width and height.
                if (dic.containsTag(0xA002))
                    width = dic.getInt(0xA002) + "";
                if (dic.containsTag(0xA003))
                    height = dic.getInt(0xA003) + "";
            }
        } catch (ImageProcessingException e) {
            e.printStackTrace();
        } catch (MetadataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        metadata.addProperty("width", width);
        metadata.addProperty("height", height);


        JsonObject location = new JsonObject();
        // China edition only: when there is no GPS fix, it tries the LocationService fix, then the
        // "coords" object in the "cachedLocation" preference JSON, then the offline lastLatitude.
        // It stops at the first one that is available.
        if (SystemService.getInstance().isChinaEdition()) {
            if (latitude == -1) {
                if (locationInfo != null) {
                    latitude = locationInfo.getLatitude();
                    longitude = locationInfo.getLongitude();
                }
            }
            if (latitude == -1) {
                String locationStr = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("cachedLocation", "");
                if (StringUtils.isNotEmpty(locationStr)) {
                    JsonObject cachedLocationJson = JsonUtils.jsonElementToJsonObject(new JsonParser().parse(locationStr).getAsJsonObject().get("coords"));
                    latitude = JsonUtils.jsonElementToDouble(cachedLocationJson.get("latitude"));
                    longitude = JsonUtils.jsonElementToDouble(cachedLocationJson.get("longitude"));
                }
            }
            if (latitude == -1 && lastLatitude != -1) {
                latitude = lastLatitude;
                longitude = lastLongitude;

            }
        }


        // With no fix, both coordinates are written as empty strings instead of numbers.
        if (latitude == -1) {
            location.addProperty("latitude", "");
            location.addProperty("longitude", "");
        } else {

            location.addProperty("latitude", latitude);
            location.addProperty("longitude", longitude);
        }
        // The request's own coordinates replace whatever was found, but only with superPermission
        // and both values set.
        if (superPermission) {
            if (optionalLatitude != -1 && optionalLongitude != -1) {
                location.addProperty("latitude", optionalLatitude);
                location.addProperty("longitude", optionalLongitude);
            }
        }

        // The location is attached only when writeMetadata or superPermission is on. Otherwise the
        // metadata has no "location" key.
        if (writeMetadata) {
            metadata.add("location", location);
        } else if (superPermission) {
            metadata.add("location", location);
        }

        if (StringUtils.isEmpty(date))
            metadata.addProperty("date", dateFormat.format(new Date()));
        String metadataStr = metadata.toString();
        // Removes every occurrence of the text "null" from the serialized JSON, including inside
        // string values, before parsing it again.
        metadataStr = metadataStr.replace("null", "");
        return JsonUtils.parseToJsonObject(metadataStr);
    }

    /**
     * Android ExifInterface version of readMetadataJson, used by both result paths. It takes the
     * date from TAG_DATETIME and the size from TAG_IMAGE_WIDTH and TAG_IMAGE_LENGTH as strings,
     * and uses the same location fallbacks and override.
     */
    private JsonObject readExifJson(String imagePath) {
        String date = "";
        String width = "";
        String height = "";
        double latitude = -1, longitude = -1;
        JsonObject metadata = new JsonObject();
        try {
            File file = new File(imagePath);
            File targetFile;
            if (!file.exists()) {
                String fileName = FilenameUtils.getBaseName(imagePath);
                targetFile = new File(file.getParent(), fileName + ".webp");
            }
            ExifInterface exifInterface = new ExifInterface(imagePath);
            //纬度
            if (StringUtils.isNotEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE))
                    && StringUtils.isNotEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))) {
                // The reference tag supplies the sign: "S" or "W" makes the value negative.
                latitude = parseGpsCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE),
                        exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                //经度
                longitude = parseGpsCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE),
                        exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
            }else {

                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE,lastLatitude+"");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,lastLongitude+"");

            }

            if (StringUtils.isNotEmpty(exifInterface.getAttribute(ExifInterface.TAG_DATETIME)))
                date = normalizeDate(exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
            else {
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, dateFormat.format(new Date()));
            }

            // Guarantees a date: the current time is used when EXIF has none.
            if (StringUtils.isEmpty(date))
                date = dateFormat.format(new Date());

            if (StringUtils.isNotEmpty(date))
                metadata.addProperty("date", date);
            width = StringUtils.isNotEmpty(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)) ? exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) : "";
            height = StringUtils.isNotEmpty(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)) ? exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) : "";
        } catch (IOException e) {
            e.printStackTrace();
        }

        metadata.addProperty("width", width);
        metadata.addProperty("height", height);

        JsonObject location = new JsonObject();
        if (SystemService.getInstance().isChinaEdition()) {
            // Same fallback order as readMetadataJson: the LocationService fix, then the cached
            // preference location, then the offline lastLatitude.
            if (latitude == -1) {
                if (locationInfo != null) {
                    latitude = locationInfo.getLatitude();
                    longitude = locationInfo.getLongitude();
                }
            }
            if (latitude == -1) {
                String locationStr = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("cachedLocation", "");
                if (StringUtils.isNotEmpty(locationStr)) {
                    JsonObject cachedLocationJson = JsonUtils.jsonElementToJsonObject(new JsonParser().parse(locationStr).getAsJsonObject().get("coords"));
                    latitude = JsonUtils.jsonElementToDouble(cachedLocationJson.get("latitude"));
                    longitude = JsonUtils.jsonElementToDouble(cachedLocationJson.get("longitude"));
                }
            }
            if (latitude == -1 && lastLatitude != -1) {
                latitude = lastLatitude;
                longitude = lastLongitude;

            }
        }

        if (latitude == -1) {
            location.addProperty("latitude", "");
            location.addProperty("longitude", "");
        } else {

            location.addProperty("latitude", latitude);
            location.addProperty("longitude", longitude);
        }

        if (superPermission) {
            if (optionalLatitude != -1 && optionalLongitude != -1) {
                location.addProperty("latitude", optionalLatitude);
                location.addProperty("longitude", optionalLongitude);
            }
        }

        if (writeMetadata) {
            metadata.add("location", location);
        } else if (superPermission) {
            metadata.add("location", location);
        }

        if (StringUtils.isEmpty(date))
            metadata.addProperty("date", dateFormat.format(new Date()));
        String metadataStr = metadata.toString();
        metadataStr = metadataStr.replace("null", "");
        return JsonUtils.parseToJsonObject(metadataStr);
    }


    /**
     * Returns null when the file does not exist, and otherwise its modification time.
     */
    private Date getFileLastModified(String imagePath) {
        File file = new File(imagePath);
        Date lastModified = null;

        if (file.exists()) {
            lastModified = new Date(file.lastModified());
        }

        return lastModified;

    }


    /**
     * Counts only the primary external storage, and returns 0 when it is not mounted. For example,
     * 262144 free blocks of 4096 bytes is 1073741824 bytes, which divides down to 1024.0 MB.
     */
    public static double showFileAvailable(Context context) {
        double usableSize = 0;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { //如果有SD卡
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getAbsolutePath());

            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Both values are long, so the byte count is multiplied as a long before it becomes a
            // double.
            usableSize = availCount * blockSize;
        }

        usableSize = usableSize / 1024 / 1024;

        return usableSize;
    }

    /**
     * Overwrites every camera setting from the request, but an omitted maxCount keeps resetState's
     * -1 (no limit). stitchPaths and stitchOrders are rebuilt from scratch on each call.
     */
    private void applyConfig(JsonObject params) {
        sourceType = JsonUtil.jsonElementToInteger(params.get("sourceType"));

        mediaType = JsonUtil.jsonElementToInteger(params.get("mediaType"));

        encodingType = JsonUtil.jsonElementToInteger(params.get("encodingType"));

        quality = JsonUtil.jsonElementToInteger(params.get("quality"));

        // Defaults to 50 when absent.
        thumbnailQuality = JsonUtil.jsonElementToInteger(params.get("thumbnailQuality"), 50);

        JsonObject targetSize = JsonUtil.jsonElementToJsonObject(params.get("targetSize"));

        // Both target dimensions default to -1 when absent.
        targetWidth = JsonUtil.jsonElementToInteger(targetSize.get("width"), -1);

        targetHeight = JsonUtil.jsonElementToInteger(targetSize.get("height"), -1);

        // The current value is the default, so an omitted maxCount keeps the -1 from resetState.
        maxCount = JsonUtil.jsonElementToInteger(params.get("maxCount"), maxCount);

        cameraPosition = JsonUtil.jsonElementToInteger(params.get("cameraPosition"));

        roiValue = JsonUtil.jsonElementToInteger(params.get("roi"));

        JsonObject thumbnailSize = JsonUtil.jsonElementToJsonObject(params.get("thumbnailSize"));

        thumbWidth = JsonUtil.jsonElementToInteger(thumbnailSize.get("width"), -1);

        thumbHeight = JsonUtil.jsonElementToInteger(thumbnailSize.get("height"), -1);

        // Defaults to 0 when absent, which selects AMAP in the switch below.
        int locationType = JsonUtil.jsonElementToInteger(thumbnailSize.get("locationType"), 0);

        switch (locationType) {
            case LOCATION_TYPE_AMAP:
                locationParams.setLocationType(LocationParams.LocationType.AMAP);
                break;
            case LOCATION_TYPE_BAIDU:
                locationParams.setLocationType(LocationParams.LocationType.BAIDU);
                break;
            case LOCATION_TYPE_GPS:
                locationParams.setLocationType(LocationParams.LocationType.GPS);
                break;
            default:
                locationParams.setLocationType(LocationParams.LocationType.GPS);
                break;
        }

        isSaveBlurPhoto = JsonUtil.jsonElementToBoolean(params.get("isSaveBlurPhoto"));

        writeMetadata = JsonUtil.jsonElementToBoolean(params.get("writeMetadata"));

        selectFromSavePath = JsonUtil.jsonElementToBoolean(params.get("selectFromSavePath"));

        fromSharePath = JsonUtil.jsonElementToBoolean(params.get("selectFromSharePath"));

        saveToPhotoAlbum = JsonUtil.jsonElementToBoolean(params.get("saveToPhotoAlbum"));

        correctOrientation = JsonUtil.jsonElementToBoolean(params.get("correctOrientation"));

        continues = JsonUtil.jsonElementToBoolean(params.get("continues"));

        onOrder = JsonUtil.jsonElementToBoolean(params.get("onOrder"));

        savePath = JsonUtil.jsonElementToString(params.get("savePath"));

        shortVideoEnabled = JsonUtil.jsonElementToBoolean(params.get("shortVideoEnabled"));

        if (shortVideoEnabled) {
            // A short video defaults to 60 * 1000 = 60000 ms. buildTakePhotoParams turns that into
            // 60 seconds.
            maxDurationMs = JsonUtil.jsonElementToInteger(params.get("shortVideoMaxDuration"), 60 * 1000);
        } else {
            maxDurationMs = JsonUtil.jsonElementToInteger(params.get("maxDuration"));
        }

        protune = JsonUtil.jsonElementToBoolean(params.get("protune"));

        // Defaults to 100 when absent. openPhotoAlbum sends the same value to the selection
        // activity.
        blurThreshold = JsonUtil.jsonElementToInteger(params.get("blurThreshold"), 100);

        blurDetect = JsonUtil.jsonElementToBoolean(params.get("blurDetect"));

        videoFps = JsonUtil.jsonElementToInteger(params.get("fps"), -1);

        centerCropRatio = JsonUtil.jsonElementToFloat(params.get("centerCropRatio"));

        isStitch = JsonUtil.jsonElementToBoolean(params.get("isStitch"));

        // Defaults to -1 when absent, which makes showOperationMenu offer both stitch modes.
        stitchType = JsonUtil.jsonElementToInteger(params.get("stitchType"), -1);


        verticalOverlap = JsonUtils.jsonElementToDouble(params.get("verticalOverlap"));
        horizontalOverlap = JsonUtils.jsonElementToDouble(params.get("horizontalOverlap"));


        JsonArray stitchPathArray = JsonUtils.jsonElementToArray(params.get("stitchPaths"));
        superPermission = JsonUtil.jsonElementToBoolean(params.get("superPermission"));
        optionalLatitude = JsonUtils.jsonElementToDouble(params.get("optionalLatitude"));
        optionalLongitude = JsonUtils.jsonElementToDouble(params.get("optionalLongitude"));

        // Rebuilt on every call, so paths from an earlier request never carry over.
        stitchPaths = new ArrayList<>();
        stitchOrders = new ArrayList<>();
        JsonObject metadata = new JsonObject();
        // Each element is cast to JsonObject and its "metadata" read as an object, so every entry
        // must have that shape. Orders are collected only when present, so stitchOrders can be
        // shorter than stitchPaths.
        for (int i = 0; i < stitchPathArray.size(); i++) {
            JsonObject stitchPath = (JsonObject) stitchPathArray.get(i);
            metadata = (JsonObject) stitchPath.get("metadata");
            if (metadata.get("order") != null) {
                stitchOrders.add(JsonUtil.jsonElementToString(metadata.get("order")));
            }
            stitchPaths.add(JsonUtil.jsonElementToString(stitchPath.get("imagePath")));
        }
    }

    /**
     * Copies the current fields into the parameter object that the capture activity reads. It has
     * no side effects on this controller.
     */
    @NonNull
    private MainActivity.TakePhotoParams buildTakePhotoParams(boolean isVideo, int model) {
        MainActivity.TakePhotoParams params = new MainActivity.TakePhotoParams();
        params.setQuality(quality);
        params.setSavePath(savePath);
        params.setTargetHeight(targetHeight);
        params.setTargetWidth(targetWidth);
        params.setThumbHeight(thumbHeight);
        params.setThumbWidth(thumbWidth);
        params.setThumbnailQuality(thumbnailQuality);
        params.setMaxNum(maxCount);
        params.setCameraPosition(cameraPosition);
        params.setVideoFPS(videoFps);
        // Video always uses single shot. Photos use single shot unless continues is set.
        if (isVideo) {
            params.setUseSingleShot(1);
        } else {
            params.setUseSingleShot(!continues ? 1 : 0);
        }
        params.setProtune(protune ? 1 : 0);
        params.setSaveToPhotoAlbum(saveToPhotoAlbum ? 1 : 0);
        params.setIsSaveBlurPhoto(isSaveBlurPhoto ? 1 : 0);
        // Integer division turns milliseconds into whole seconds: 90500 becomes 90.
        params.setDuration(maxDurationMs / 1000);
        params.setVideo(isVideo ? 1 : 0);
        params.setCenterCropRatio(centerCropRatio);
        params.setBlurThreshold(blurThreshold);
        params.setBlurDetect(blurDetect ? 1 : 0);
        // Stitching is turned on only for a stitch model (model > 0) while isStitch is set.
        params.setStitch((isStitch && model > 0) ? 1 : 0);
        params.setVerticalOverlap(verticalOverlap);
        params.setHorizontalOverlap(horizontalOverlap);
        params.setRoi(roiValue);
        params.setIsShortVideo(shortVideoEnabled ? 1 : 0);
        return params;
    }

    private String getTempDir() {
        return MediaService.getInstance().getImageCacheDir("tmp").getPath();
    }

    /**
     * Called only through dismissProgress, which has already checked progressHud for null and
     * moved to the UI thread.
     */
    private void dismissProgressDialog() {
        progressHud.dismiss();
    }

    /**
     * Runs on the I/O scheduler. For each url it produces a processed file and builds one media
     * entry, then emits one result object with all entries.
     */
    private void scaleMediaForEmitter(@NonNull ArrayList urls,
                                      boolean isVideo, @NonNull ObservableEmitter emitter)
            throws Exception {
        ArrayList<String> urlStrings = urls;
        JsonObject res = new JsonObject();

        JsonArray medias = new JsonArray();


        res.add("medias", medias);

        for (String url : urlStrings) {
            JsonObject med = new JsonObject();
            int duration = 0;
            String tempFileUri;
            if (isVideo) {
                // MediaService processes the video into the task folder and makes a thumbnail at
                // the thumbnail size and quality. The returned path becomes imagePath.
                tempFileUri = MediaService.getInstance().processMovie(url, savePath,
                        new int[]{thumbWidth, thumbHeight}, thumbnailQuality);
                MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(url));
                JsonObject videoMetadata = new JsonObject();
                Date lastModified = getFileLastModified(url);
                if (mp != null) {
                    duration = mp.getDuration();
                    med.addProperty("duration", duration);
                    mp.release();
                }
                // The start-time date is added only when the original file exists. A missing file
                // leaves the entry without metadata.
                if (lastModified != null) {
                    if (!videoMetadata.has("date"))
                        videoMetadata.addProperty("date", dateFormat.format(new Date(lastModified.getTime() - duration)));
                    med.add("metadata", videoMetadata);
                }
            } else {
                // Scales the image to the target size and also makes a thumbnail, using the format
                // chosen by getCompressFormat.
                tempFileUri =
                        MediaService.getInstance().scaleImageTo(url, savePath, "",
                                new int[]{targetWidth, targetHeight},
                                new int[]{thumbWidth, thumbHeight}, quality, thumbnailQuality, "album",
                                getCompressFormat());
            }

            String fileName = FilenameUtils.getBaseName(tempFileUri);
            File file = new File(tempFileUri);
            File targetFile = new File(file.getParent(), fileName + ".webp");

            // Drops entries whose processed file, or its .webp sibling, is missing.
            if (StringUtils.isEmpty(tempFileUri) || (!targetFile.exists() && !file.exists())) {
                continue;
            }

            if (!isVideo) {
                // Metadata comes from the original url, and imagePath points at the processed
                // copy.
                JsonObject metadata = readExifJson(url);
                if (!metadata.has("date"))
                    metadata.addProperty("date", dateFormat.format(new Date()));
                med.add("metadata", metadata);
            }


            if (url != null) {
                med.addProperty("imagePath", tempFileUri);
            }

            medias.add(med);
        }
        // The emitted object reaches onObserveSuccess, which sends it to the caller.
        emitter.onNext(res);

    }

    public void cleanup(JsonObject params) {
        // Call parameters are ignored. Only the temp image cache is deleted.
        deleteTempFolder();

    }

    /**
     * The action is the app package name plus ".LOCAL_BROADCAST_EXIT", with the call's "time" as
     * "remainingTime". It is sent both through LocalBroadcastManager and as a system broadcast, so
     * receivers of either kind get it.
     */
    public void exitWithParam(JsonObject params) {
        broadcastManager = LocalBroadcastManager.getInstance(this.activity);
        Intent intent = new Intent(this.activity.getApplicationContext().getPackageName() + ".LOCAL_BROADCAST_EXIT");
        intent.putExtra("remainingTime", JsonUtil.jsonElementToInteger(params.get("time")));
        broadcastManager.sendBroadcast(intent);
        this.activity.sendBroadcast(intent);

    }

    public void failPicture(String message) {
        callbackContext.error(message);
    }

    /**
     * Sets only a few fields and does not call resetState. onOrder and the flags that choose the
     * result path keep their values from the previous request. Its result comes back as
     * REQUEST_SELECT_PHOTO.
     */
    public void imageGallery(JsonObject params) {
        savePath = JsonUtil.jsonElementToString(params.get("savePath"));
        sourceType = JsonUtil.jsonElementToInteger(params.get("sourceType"));
        mediaType = JsonUtil.jsonElementToInteger(params.get("mediaType"));
        selectFromSavePath = JsonUtil.jsonElementToBoolean(params.get("selectFromSavePath"));
        // Defaults to 300 when absent.
        maxCount = JsonUtil.jsonElementToInteger(params.get("maxCount"),300);

        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("isOrder", onOrder);
        intent.putExtra("selectedPhotoLimit", 100);
        intent.putExtra("mediaType",mediaType);
        intent.putExtra("assignmentId", savePath);
        intent.putExtra("selectedPhotoFolderPath",
                MediaService.getInstance().getImageFilesDir(savePath).getPath());
        // Always opens on the task folders for images, movies and audio, whatever
        // selectFromSavePath says.
        intent.putExtra("selectFromSavePath",true);
        intent.putExtra("imageGallery",true);
        intent.putExtra("selectedVideoFolderPath",
                MediaService.getInstance().getMovieFilesDir(savePath).getPath());
        intent.putExtra("selectedAudioFolderPath",
                MediaService.getInstance().getAudioFilesDir(savePath).getPath());
        if (sourceType == SOURCE_ALBUM) {
            intent.putExtra("showAlbumImageFlag", 1);
        } else if (sourceType == SOURCE_SHARE) {
            intent.putExtra("showAlbumImageFlag", 1);
        } else {
            intent.putExtra("showAlbumImageFlag", 0);
        }

        activity.startActivityForResult(CameraController.this, intent, REQUEST_SELECT_PHOTO);

    }

    @SuppressLint("StringFormatMatches")
    public boolean isAvailableSpace() {
        // Shows a toast and returns false below MIN_FREE_SPACE_MB.
        double availableSize = showFileAvailable(this.activity);
        if (availableSize < MIN_FREE_SPACE_MB) {
            Toast.makeText(this.activity, activity.getResources().getString(R.string.record_check_available_faild, 1), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results marked OK are processed. Any other code except cancel is ignored without a
        // callback.
        if (resultCode == Activity.RESULT_OK) {
            showProgressOnUi();

            // A camera photo looks up a location first only when writeMetadata is on and no fix is
            // held.
            if (requestCode == REQUEST_TAKE_PHOTO) {
                if (writeMetadata) {
                    if (locationInfo == null) {
                        fetchLocationThenProcess(false, intent);
                    } else {
                        processUrls(intent);
                    }
                } else {
                    processUrls(intent);
                }
            }


            // A separate chain, so a TAKE_PHOTO result passes through it without matching any
            // branch.
            if (requestCode == REQUEST_SELECT_PHOTO) {
                // Task-folder picks are sent back as they are. Other picks are rescaled, with a
                // location lookup first when writeMetadata is on, superPermission is off and no
                // fix is held.
                if (isTaskSelect) {
                    processUrls(intent);

                } else {
                    if (superPermission) {
                        processPhotosWithoutMetadata(intent);
                    } else if (writeMetadata) {
                        if (locationInfo == null) {
                            fetchLocationThenProcess(true, intent);
                        } else {
                            processPhotosWithoutMetadata(intent);
                        }
                    } else {
                        processPhotosWithoutMetadata(intent);
                    }
                }

            } else if (requestCode == REQUEST_TAKE_VIDEO) {
                buildResultJson(intent, true);

            } else if (requestCode == REQUEST_SELECT_VIDEO) {
                // Task-folder videos are reported as they are. Others are processed by
                // MediaService off the main thread.
                if (isTaskSelect) {
                    buildResultJson(intent, true);
                } else {
                    processUrlsAsync(intent, true);
                }
            } else if (requestCode == REQUEST_SHARE_PHOTO) {
                processUrls(intent);
            } else if (requestCode == REQUEST_SHARE_VIDEO) {
                processUrls(intent);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel hides the HUD and reports the fixed message "Camera cancelled." as an
            // error.
            dismissProgress();
            failPicture("Camera cancelled.");
        }
    }


    @Override
    public void onDestroy() {
        // Resets the state, deletes temp files, drops the fix, stops live location subscriptions
        // and removes the system listener, all before the parent's teardown.
        resetState();
        deleteTempFolder();
        locationInfo = null;
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed())
                disposable.dispose();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Opens the image viewer at position. The same path list is sent as both "urls" and
     * "pre_images", and maxNum is its size. No callback is sent.
     */
    public void previewImage(JsonObject params) {
        ArrayList<String> filePathList = new ArrayList<>();
        JsonArray filePaths = JsonUtils.jsonElementToArray(params.get("images"));
        int position = JsonUtils.jsonElementToInteger(params.get("position"));
        for (JsonElement filePath : filePaths) {
            filePathList.add(JsonUtil.jsonElementToString(filePath));
        }
        Intent intent = new Intent(activity, PreviewImageActivity.class);
        intent.putExtra("urls", filePathList);
        intent.putExtra("pre_images", filePathList);
        intent.putExtra("position_images", position);
        intent.putExtra("maxNum", filePaths.size());
        intent.putExtra("onlineUrl", false);
        intent.putExtra("isVideo", false);
        activity.startActivity(intent);
    }

    public void takePicture(JsonObject params) {
        // Accepts the location library's privacy agreement before any location request can use it.
        LocationClient.setAgreePrivacy(true);
        if (!isAvailableSpace()) {
            // Not enough space ends the request with an empty error object.
            callbackContext.error(new JsonObject());
            return;
        }

        // The order matters: reset the defaults, apply this request's settings, then build the
        // menu from them.
        resetState();

        applyConfig(params);

        showOperationMenu();
    }
}
