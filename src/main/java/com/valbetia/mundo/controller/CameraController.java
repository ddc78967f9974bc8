/*
 * Serves a web-side request for pictures. takePicture resets the state fields, fills them from the
 * JSON params and then opens the camera, the photo picker activity or a chooser dialog, depending
 * on sourceType. The activity result comes back to onActivityResult, which shows a progress
 * dialog, asks LocationService for one location and passes the image URLs to processImages.
 * processImages scales each image on an io thread and can attach location and date metadata. It
 * then hands a JSON object with a "medias" array to callbackContext on the main thread. photoUri
 * links the camera launch to its result, and the other fields carry the request's options from
 * readParams to the later steps.
 */
package com.valbetia.mundo.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.persistence.service.ImageService;
import com.brarara.wcs.persistence.service.LocationService;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.valbetia.mundo.MundoActivity;
import com.valbetia.mundo.camera.SelectPhotoActivity;
import com.valbetia.mundo.common.MundoConstants;
import com.valbetia.mundo.util.ExifHelper;
import com.valbetia.mundo.util.MundoFileUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CameraController extends MundoController {
	protected static final String logTag = "CameraController";

	/**
	 * Values of the "sourceType" param. dispatchBySource has branches only for camera, album and
	 * both.
	 */
	public static final int pictureSourceCamera = 0;
	public static final int pictureSourceAlbum = 1;
	public static final int pictureSourceBoth = 2;
	public static final int pictureSourceAny = 3;

	public static final int mediaTypeImage = 0;
	public static final int mediaTypeVideo = 1;
	public static final int mediaTypeAll = 2;

	/**
	 * Values of "encodingType". They pick the file suffix and the compress format. encodingMp4
	 * gives ".mp4" as the suffix but PNG as the compress format.
	 */
	public static final int encodingJpeg = 0;
	public static final int encodingPng = 1;
	public static final int encodingMp4 = 2;

	/**
	 * Passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int requestCamera = 0;
	private static final int requestSelectPhoto = 1;
	private static final int requestCrop = 2;

	private int sourceType;
	private int mediaType;
	private int encodingType;
	private int quality;
	private int thumbnailQuality;
	private int targetWidth;
	private int targetHeight;
	private int thumbnailWidth;
	private int thumbnailHeight;
	/**
	 * Built only when the matching width param is present. The height may then still be -1.
	 */
	private ImageSize targetSize;
	private ImageSize thumbnailSize;
	private int maxCount;
	private boolean saveToPhotoAlbum;
	private boolean correctOrientation;
	private boolean onOrder;
	private String savePath;
	private boolean writeMetadata;
	private boolean selectFromSavePath;
	private double latitude;
	private double longitude;
	private Dialog progressDialog;

	/**
	 * Where the camera writes the photo: a MediaStore row when saveToPhotoAlbum is set, otherwise
	 * a file in the tmp cache dir. onProcessed clears it after a successful callback.
	 */
	private Uri photoUri;
	private Uri tempUri;

	/**
	 * resetState must come first because readParams falls back to the current field values for
	 * quality, maxCount, saveToPhotoAlbum and correctOrientation.
	 */
	public void takePicture(final JsonObject params) {
		resetState();
		readParams(params);
		dispatchBySource();
	}

	private void dispatchBySource() {
		// Video is not handled for any source
		if (this.sourceType == pictureSourceCamera) {
			if (mediaType == mediaTypeImage) {
				this.launchCamera();
			}else if(mediaType == mediaTypeVideo) {
			}
		}else if (sourceType == pictureSourceAlbum) {
			if (mediaType == mediaTypeImage) {
				this.launchAlbum();
			} else if (mediaType == mediaTypeVideo) {
			}
		}else if (sourceType == pictureSourceBoth) {
			if (mediaType == mediaTypeImage) {
				this.showSourceDialog();
			}else if (mediaType == mediaTypeVideo) {
			}
		}
	}

	/**
	 * Missing keys fall back as follows: quality to 10 after a reset, thumbnailQuality to 50, and
	 * target and thumbnail width and height to -1. saveToPhotoAlbum and correctOrientation keep
	 * their reset value (true) unless the key is present.
	 */
	private void readParams(final JsonObject params) {
		this.sourceType = JsonUtil.jsonElementToInteger(params.get("sourceType"));
		this.mediaType = JsonUtil.jsonElementToInteger(params.get("mediaType"));
		this.encodingType = JsonUtil.jsonElementToInteger(params.get("encodingType"));
		this.quality = JsonUtil.jsonElementToInteger(params.get("quality"), this.quality);
		this.thumbnailQuality = JsonUtil.jsonElementToInteger(params.get("thumbnailQuality"), 50);
		JsonObject targetSizeJsonObject = JsonUtil.jsonElementToJsonObject(params.get("targetSize"));
		this.targetWidth = JsonUtil.jsonElementToInteger(targetSizeJsonObject.get("width"),-1);
		this.targetHeight = JsonUtil.jsonElementToInteger(targetSizeJsonObject.get("height"),-1);
		this.maxCount = JsonUtil.jsonElementToInteger(params.get("maxCount"), this.maxCount);
		JsonObject thumbSize = JsonUtil.jsonElementToJsonObject(params.get("thumbnailSize"));
		this.thumbnailWidth = JsonUtil.jsonElementToInteger(thumbSize.get("width"), -1);
		this.thumbnailHeight = JsonUtil.jsonElementToInteger(thumbSize.get("height"), -1);
		if (thumbnailWidth != -1) {
			this.thumbnailSize = new ImageSize(thumbnailWidth, thumbnailHeight);
		}
		if (targetWidth != -1) {
			this.targetSize = new ImageSize(targetWidth, targetHeight);
		}
		this.writeMetadata = JsonUtil.jsonElementToBoolean(params.get("writeMetadata"));
		this.selectFromSavePath = JsonUtil.jsonElementToBoolean(params.get("selectFromSavePath"));
		this.saveToPhotoAlbum = params.has("saveToPhotoAlbum") ? JsonUtil.jsonElementToBoolean(params.get("saveToPhotoAlbum")) : this.saveToPhotoAlbum;
		this.correctOrientation = params.has("correctOrientation") ? JsonUtil.jsonElementToBoolean(params.get("correctOrientation")) : this.correctOrientation;
		this.onOrder = JsonUtil.jsonElementToBoolean(params.get("onOrder"));
		this.savePath = JsonUtil.jsonElementToString(params.get("savePath"));
	}

	/**
	 * With saveToPhotoAlbum, a MediaStore row is inserted before the camera runs, so the camera
	 * writes straight into the gallery. Any exception ends in failPicture, including the
	 * IllegalArgumentException that fileSuffix throws for an unknown encodingType.
	 */
	private void launchCamera() {
		try {
			MundoActivity mundoActivity = (MundoActivity) webView.getMundoActivity();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (this.saveToPhotoAlbum) {
				String fileName = "photo" + System.currentTimeMillis() + fileSuffix();
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, fileName);
				values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
				photoUri = mundoActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			}else{
				File photo = createPhotoFile();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				photoUri = Uri.fromFile(photo);
			}
			mundoActivity.startActivityForResult(this, intent, requestCamera);
		} catch (Exception e) {
			failPicture("打开相机失败.");
		}
	}

	/**
	 * The name is the current time in milliseconds plus the suffix. For example, encodingType 1
	 * gives a name ending in ".png".
	 */
	private File createPhotoFile() {
		String suffix = fileSuffix();
		return new File(cacheDir(), System.currentTimeMillis() + suffix);
	}

	private String fileSuffix() {
		String suffix;
		if (encodingType == encodingJpeg) {
			suffix = ".jpg";
		}else if (encodingType == encodingPng) {
			suffix = ".png";
		}else if (encodingType == encodingMp4) {
			suffix = ".mp4";
		}else{
			throw new IllegalArgumentException("Invalid Encoding Type: " + encodingType);
		}
		return suffix;
	}

	/**
	 * The picker gets maxCount as its own limit and a fixed selectedPhotoLimit of 100. The folder
	 * path is added only when selectFromSavePath is set, and it resolves savePath through the
	 * image cache.
	 */
	private void launchAlbum() {
		MundoActivity mundoActivity = (MundoActivity) webView.getMundoActivity();
		Intent intent = new Intent(mundoActivity, SelectPhotoActivity.class);
		intent.putExtra(MundoConstants.maxNum, maxCount);
		intent.putExtra(MundoConstants.isOrder, onOrder);
		intent.putExtra(MundoConstants.selectedPhotoLimit, 100);
		if (selectFromSavePath) {
			intent.putExtra(MundoConstants.selectedPhotoFolderPath, ImageService.getInstance().getImageCacheDir(savePath).getPath());
			intent.putExtra(MundoConstants.selectFromSavePath,selectFromSavePath);
		}
		mundoActivity.startActivityForResult(this, intent, requestSelectPhoto);
	}

	private void showSourceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(webView.getMundoActivity());
		builder.setTitle("照片");
		// Item index 0 is the camera and index 1 is the album, as handled in onSourceChosen.
		builder.setItems(new CharSequence[] { "相机拍摄", "选择照片" }, (dialog, which) -> {
			onSourceChosen(dialog, which);
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * sourceType is updated here so that buildExifJson later knows whether to read the location
	 * from the file or from the device.
	 */
	private void onSourceChosen(final DialogInterface dialog, final int item) {
		if(item == 0) {
			sourceType = pictureSourceCamera;
			launchCamera();
		}else if (item == 1) {
			sourceType = pictureSourceAlbum;
			launchAlbum();
		}
	}

	/**
	 * Progress dialogs are shown through runOnUiThread because Android dialogs must be created on
	 * the UI thread. Both image paths wait for one device-sensor location before processing
	 * starts. On cancellation, the MediaStore rows created in launchCamera are deleted so no empty
	 * gallery entry is left behind. Any other result code does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Activity mundoActivity = webView.getMundoActivity();
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCamera) {
				// A camera result with no photoUri, for example one arriving after onProcessed
				// cleared it, is reported as cancelled.
				if (photoUri == null) {
					failPicture("Camera cancelled.");
				}else{
					mundoActivity.runOnUiThread(() -> showProgressDialog(mundoActivity));
					LocationService.getInstance().requestLocation(LocationClientOption.LocationMode.Device_Sensors).subscribe(location -> onLocation((BDLocation)location));
				}
			}else if (requestCode == requestSelectPhoto) {
				mundoActivity.runOnUiThread(() -> showProgress(mundoActivity));
				ArrayList<String> items = intent.getStringArrayListExtra(MundoConstants.resultSelectedImages);
				LocationService.getInstance().requestLocation(LocationClientOption.LocationMode.Device_Sensors).subscribe(o -> onLocationForList(items,(BDLocation)o));
				return;
			}
		}else if (resultCode == Activity.RESULT_CANCELED) {
			failPicture("Camera cancelled.");
			if (saveToPhotoAlbum) {
				if (tempUri != null) {
					mundoActivity.getContentResolver().delete(tempUri, null, null);
				}
				if (photoUri != null) {
					mundoActivity.getContentResolver().delete(photoUri, null, null);
				}
			}
		}
	}

	private void showProgressDialog(Activity activity) {
		// Kept in a field so that onProcessed or dismissOnError can close it after the background
		// work.
		progressDialog = ProgressDialog.show(activity, null, "图片处理中");
		progressDialog.setCancelable(true);
	}

	private void onLocation(final BDLocation bdLocation) {
		latitude = bdLocation.getLatitude();
		longitude = bdLocation.getLongitude();
		String path = photoUri.toString();
		this.processSingleUrl(path);
	}

	private void showProgress(Activity activity) {
		progressDialog = ProgressDialog.show(activity, null, "图片处理中");
		progressDialog.setCancelable(true);
	}

	private void onLocationForList(ArrayList list, final BDLocation bdLocation) {
		latitude = bdLocation.getLatitude();
		longitude = bdLocation.getLongitude();
		processImages(list);
	}

	private String stripFilePrefix(String url) {
		return url.startsWith("file://") ? url.replace("file://","") : url;
	}

	/**
	 * Turns an EXIF "yyyy:MM:dd H:m:s" string into "yyyy-MM-dd H:m:s". The single-letter fields
	 * drop zero padding, so an hour of "09" comes out as "9". An empty input gives null, and an
	 * unparsable one is returned unchanged.
	 */
	private String formatExifDate(String dataTimeStr) {
		if (StringUtils.isEmpty(dataTimeStr)) {
			dataTimeStr = null;
		}else{
			SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd H:m:s");
			try {
				Date date = format.parse(dataTimeStr);
				SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
				dataTimeStr = outputFormat.format(date);
			} catch (ParseException e) {
				// keep the original string when it cannot be parsed
			}
		}
		return dataTimeStr;
	}

	/**
	 * For album picks, the location and date come from the file's EXIF data and overwrite the
	 * latitude and longitude fields. Otherwise the device location and the current time are used.
	 * Coordinates are converted from GPS to Baidu's system, "location" is left out when the
	 * converted latitude is 0, and "date" is left out when empty.
	 */
	private JsonObject buildExifJson(final ExifHelper exif) {
		float[] latLong = exif.getLatLong();
		String gpsDateTime;
		if (sourceType == pictureSourceAlbum) {
			latitude = latLong[0];
			longitude = latLong[1];
			gpsDateTime = formatExifDate(exif.getDateTime());
		}else{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m:s");
			gpsDateTime = format.format(new Date());
		}
		JsonObject exifJsonObject = new JsonObject();
		LatLng latLng = new LatLng(latitude, longitude);
		CoordinateConverter coordinateConverter = new CoordinateConverter();
		coordinateConverter.from(CoordinateConverter.CoordType.GPS);
		coordinateConverter.coord(latLng);
		LatLng targetLocation = coordinateConverter.convert(); //百度地图获取的坐标
		if (targetLocation.latitude != 0) {
			JsonObject gpsJsonObject = new JsonObject();
			gpsJsonObject.addProperty("latitude", targetLocation.latitude);
			gpsJsonObject.addProperty("longitude", targetLocation.longitude);
			exifJsonObject.add("location", gpsJsonObject);
		}
		if (StringUtils.isNotEmpty(gpsDateTime)) {
			exifJsonObject.addProperty("date", gpsDateTime);
		}
		return exifJsonObject;
	}

	/**
	 * Only encodingJpeg gives JPEG. Every other value, including encodingMp4, gives PNG.
	 */
	private Bitmap.CompressFormat compressFormat() {
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
		if (encodingType == encodingJpeg) {
			compressFormat = Bitmap.CompressFormat.JPEG;
		}else if (encodingType == encodingPng) {
			compressFormat = Bitmap.CompressFormat.PNG;
		}
		return compressFormat;
	}

	public void failPicture(String err){
		callbackContext.error(err);
	}

	/**
	 * Sets the defaults that readParams may fall back to. The target and thumbnail sizes set to 0
	 * here are always overwritten by readParams, with -1 when the param is absent.
	 */
	private void resetState() {
		sourceType = pictureSourceCamera;
		mediaType = mediaTypeImage;
		encodingType = encodingJpeg;
		quality = 10;  //默认质量为10
		targetWidth = 0;
		targetHeight = 0;
		thumbnailWidth = 0;
		thumbnailHeight = 0;
		saveToPhotoAlbum = true;
		correctOrientation = true;
		onOrder = false;
		this.maxCount = -1;
		this.targetSize = null;
		this.thumbnailSize = null;
		this.savePath = null;
		latitude = 0;
		longitude = 0;
	}

	/**
	 * Removes the tmp dir where createPhotoFile puts camera files.
	 */
	private void clearCacheDir() {
		MundoFileUtil.deleteDirectory(cacheDir());
	}

	private void processSingleUrl(String url) {
		List<String> urls = new ArrayList<>();
		urls.add(url);
		processImages(urls);
	}

	/**
	 * subscribeOn moves scaleImages onto the io scheduler, and observeOn brings its result back to
	 * the main thread for the dialog and the callback. On error, doOnError closes the dialog
	 * first, then failPicture reports a fixed message.
	 */
	private void processImages(List<String> urls) {
		Observable<JsonObject> observable = Observable.create((Subscriber<? super JsonObject> subscriber) -> scaleImages(urls,subscriber));
		observable.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(o -> dismissOnError(o))
				.subscribe(o -> onProcessed(o), e -> failPicture("创建图片失败"));
	}

	@SuppressWarnings("unchecked")
	private void scaleImages(List list, Subscriber subscriber) {
		JsonObject jsonObject = new JsonObject();
		JsonArray jsonArray = new JsonArray();
		jsonObject.add("medias",jsonArray);
		for (String url : (List<String>)list) {
			JsonObject resultJsonObject = new JsonObject();
			String path = ImageService.getInstance().scaleImageTo(url,savePath,"",new int[]{targetWidth,targetHeight},new int[]{thumbnailWidth,thumbnailHeight}, quality, thumbnailQuality, compressFormat());
			if (StringUtils.isEmpty(path)) {
				subscriber.onError(new IllegalStateException("创建图片失败"));
				return;
			}
			if (writeMetadata) {
				// readExif reads the original source URL, not the scaled copy.
				JsonObject exifJsonObject = buildExifJson(readExif(url));
				resultJsonObject.add("metadata",exifJsonObject);
			}
			if (url != null) {
				resultJsonObject.addProperty("imagePath",path);
			}
			jsonArray.add(resultJsonObject);
		}
		subscriber.onNext(jsonObject);
	}

	private void dismissOnError(Throwable e) {
		progressDialog.dismiss();
	}

	/**
	 * Clearing photoUri makes a later camera result without a new launch fail as cancelled.
	 */
	private void onProcessed(Object result) {
		progressDialog.dismiss();
		JsonObject jsonObject = (JsonObject)result;
		callbackContext.success(jsonObject);
		photoUri = null;
	}

	/**
	 * If the file cannot be read, the stack trace is printed and the unread helper is still
	 * returned to buildExifJson.
	 */
	private ExifHelper readExif(String path) {
		ExifHelper exif = new ExifHelper();
		try {
			exif.createInFile(path);
			exif.readExifData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return exif;
	}

	@Override
	public void onDestroy() {
		resetState();
		clearCacheDir();
		super.onDestroy();
	}

	/**
	 * The "tmp" folder of the image cache, shared by createPhotoFile and clearCacheDir.
	 */
	private String cacheDir() {
		return ImageService.getInstance().getImageCacheDir("tmp").getPath();
	}

	/**
	 * The params are ignored. It only empties the tmp cache dir.
	 */
	public void cleanup(JsonObject parmas) {
		clearCacheDir();
	}
}
