/*
 * Holds the shared string keys, request codes, file names and fixed settings used across the app.
 * The controller below passes maxNum, isOrder, selectedPhotoLimit, selectedPhotoFolderPath and
 * selectFromSavePath as extras to the photo picker, and reads the picked paths back under
 * resultSelectedImages.
 */
package com.valbetia.mundo.common;

public class MundoConstants {

	public static final String maxNum = "maxNum";

	public static final String resultSelectedImages = "resultSelectedImages";

	public static final String selectedPhotoLimit = "selectedPhotoLimit";

	public static final String selectedPhotoFolderPath = "selectedPhotoFolderPath";

	public static final String selectedPhotoFolder = "selectedPhotoFolder";

	public static final String selectFromSavePath = "selectFromSavePath";

	public static final String scanType = "scanType";

	public static final String isOrder = "isOrder";

	public static final String scanQrCodeResult = "scanQrCodeResult";

	public static final String codeType = "codeType";

	public static final String shareParams = "shareParams";

	public static final String loadFromAlbum = "loadFromAlbum";

	/**
	 * Request codes 1000 to 1003 are distinct so one result handler can tell which request
	 * returned.
	 */
	public static final int requestFromCamera = 1000;

	public static final int requestFromAlbum = 1001;

	public static final int requestFromAR = 1002;

	public static final int requestAutoZoom = 1003;

	public static final String shareImageName = "default-share-image.png";

    public static final String configFileName = "offline.json";

    public static final String OFFLINE_DIR = "offline";

	public static final String staticZipName = "static";

	public static final String staticExt = "static.zip";

	public static final String kayleFileName = "kayle.zip";

	public static final String CACHE_PATH = "cache";

    public static final String firmType = "android";

    public static final String staticServer = "http://static.example";

}
