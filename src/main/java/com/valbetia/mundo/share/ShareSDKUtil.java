/*
 * Turns a JSON share description into one ShareSDK parameter set per target platform and sends
 * each one, either directly through ShareCore or through the PlatformView and ShareUtil share
 * screens. The buildExtShareParams overloads read the JSON fields once and fill an ExtShareParams
 * for each entry of "shareTypes". Each send path attaches a ShareContentCustomize, which picks a
 * final share type for the Wechat platforms just before sending. In the ShareCore path,
 * SharePlatformActionListener turns the platform's results into Handler messages for the caller's
 * callback. The static tables convert between the app's integer codes, ShareSDK platform names and
 * display labels.
 */
package com.valbetia.mundo.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.R;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.share.onekeyshare.PlatformView;
import com.brarara.share.onekeyshare.ShareContentCustomizeCallback;
import com.brarara.share.onekeyshare.ShareCore;
import com.brarara.share.onekeyshare.ShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ShareSDKUtil {

	/**
	 * App-level platform codes that parseShareTypeToPlatform and getPlatformZhName read; TYPE_NONE
	 * also marks a share type that has not been set yet, which initDefaults writes and
	 * ShareContentCustomize tests for.
	 */
	public final static int TYPE_NONE = -1;
	public final static int TYPE_WECHAT = 1;
	public final static int TYPE_WECHAT_MOMENTS = 2;
	public final static int TYPE_QZONE = 3;
	public final static int TYPE_SINA_WEIBO = 4;
	public final static int TYPE_RENREN = 5;
	public final static int TYPE_QQ = 6;
	public final static int TYPE_TENCENT_WEIBO = 7;

	/**
	 * Media codes from the JSON "mediaTypes" array, which parseMediaType turns into the values
	 * passed to setShareType.
	 */
	public static final int MEDIA_TYPE_TEXT = 0;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_WEBPAGE = 2;
	public static final int MEDIA_TYPE_MUSIC = 3;

	public static final String WECHAT_LABEL = "微信";
	public static final String WECHAT_MOMENTS_LABEL = "微信朋友圈";
	public static final String QZONE_LABEL = "QQ空间";
	public static final String SINA_WEIBO_LABEL = "新浪微博";
	public static final String RENREN_LABEL = "人人网";
	public static final String QQ_LABEL = "QQ";
	public static final String TENCENT_WEIBO_LABEL = "腾讯微博";

	/**
	 * Applied only when an ExtShareParams is built with settingValueEnabled true.
	 */
	public static final String DEFAULT_SHARE_TITLE = "中国首款可以轻松赚钱的手机应用";
	public static final String DEFAULT_SHARE_COMMENT = "我发现了一个赚钱的应用【乐享派】，让手机不光能花钱，省钱，闲暇时间还能帮你赚钱！现在已经有百万人在用了，大家一起来当差使, "
			+ "做差事，赚差饷吧！";
	public static final String DEFAULT_SHARE_URL = "http://m.shareapp.example/";
	public static final String DEFAULT_SHARE_IMAGE_URL = "http://shareapp.example/images/shareapp_shortcut.png";

	private ShareSDKUtil() {

	}

	/**
	 * Note that the constructor takes shareType before status, which is not the order the fields
	 * are declared in.
	 */
	public static class ShareModel {

		public int status = 0;
		public int shareType = -1;
		public int mode = -1;

		public ShareModel(int shareType, int status, int mode) {
			this.status = status;
			this.shareType = shareType;
			this.mode = mode;
		}

	}

	/**
	 * Adds the platform and callback fields, which only displayPlatforms and share2Platform read,
	 * and a platform name kept through set() under the key "platformName", which the ShareCore
	 * path uses to look up the platform.
	 */
	public static class ExtShareParams extends Platform.ShareParams {

		/**
		 * Fixed at construction, and read once by initDefaults.
		 */
		private boolean settingValueEnabled = false;

		public String platform;
		public PlatformActionListener callback;

		public String getPlatform() {
			return platform;
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		/**
		 * Defaults are written here, so any setter called after construction overrides them.
		 */
		public ExtShareParams(boolean isSettingValue) {
			settingValueEnabled = isSettingValue;
			initDefaults();
		}

		public ExtShareParams(){
			this(true);
		}

		/**
		 * Steps outside the if run on every instance: the image and file paths become empty, site
		 * gets a fixed label, and the share type becomes TYPE_NONE so ShareContentCustomize can
		 * choose a per-platform default later.
		 */
		private void initDefaults() {
			if (settingValueEnabled) {
				this.setTitle(DEFAULT_SHARE_TITLE);
				this.setTitleUrl(DEFAULT_SHARE_URL);
				this.setImageUrl(DEFAULT_SHARE_IMAGE_URL);
				this.setComment(DEFAULT_SHARE_COMMENT);
				this.setSiteUrl(DEFAULT_SHARE_URL);
				this.setText(DEFAULT_SHARE_COMMENT);
			}
			this.setShareTencentWeibo(false);
			this.setImagePath("");
			this.setFilePath("");
			this.setSite("乐享派");
			this.setShareType(TYPE_NONE);
		}

		public String getPlatformName() {
			return get("platformName", String.class);
		}

		public void setPlatformName(String platformName) {
			set("platformName", platformName);
		}
	}

	/**
	 * Result codes in arg1 are 1 for complete, 2 for error and 3 for cancel, while arg2 carries
	 * the action and obj the platform, so the caller's Handler.Callback tells outcomes apart by
	 * arg1.
	 */
	private static class SharePlatformActionListener implements PlatformActionListener {

		private Handler handler;

		public SharePlatformActionListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onCancel(Platform plt, int action) {
			Message msg = new Message();
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = plt;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform plt, int action, HashMap<String, Object> arg2) {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = plt;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(Platform plt, int action, Throwable arg2) {
			Log.getStackTraceString(arg2);
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = plt;
			handler.sendMessage(msg);
			ShareSDK.logDemoEvent(4, plt);
		}

	};

	/**
	 * Reads the share type from the ExtShareParams held here, not from paramsToShare, so a type
	 * set by parseMediaType wins over the defaults below.
	 */
	private static class ShareContentCustomize implements ShareContentCustomizeCallback {

		private Platform.ShareParams shareParams;

		public ShareContentCustomize(ExtShareParams shareParams) {
			this.shareParams = shareParams;
		}

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			String name = platform.getName();
			int shareType = shareParams.getShareType();
			if (WechatMoments.NAME.equals(name)) {
				// Default for WechatMoments when no media type was given.
				if (shareType == TYPE_NONE) {
					shareType = 1;
				}
			} else if (Wechat.NAME.equals(name)) {
				String extInfo = shareParams.getExtInfo();
				// Default for Wechat when no media type was given.
				if (shareType == TYPE_NONE) {
					shareType = 7;
				}
				// An empty or null extInfo is replaced with an empty JSON object for Wechat.
				if (StringUtils.isEmpty(extInfo)) {
					paramsToShare.setExtInfo("{}");
				} else {
					paramsToShare.setExtInfo(shareParams.getExtInfo());
				}
			}
			// Runs for every platform, so any platform other than the two Wechat ones keeps the
			// stored value, which can be -1.
			paramsToShare.setShareType(shareType);
		}

	}

	/**
	 * Does nothing when the platform name is empty, which happens when the share type was
	 * TYPE_NONE. The listener is attached only when the callback is non-null, and new
	 * Handler(callback) binds to the calling thread's Looper, so the caller must be on a thread
	 * that has one.
	 */
	public static void share(ShareCore shareCore, ExtShareParams extParam, Handler.Callback callback, Context context) {
		String platformName = extParam.getPlatformName();
		if (StringUtils.isNotEmpty(platformName)) {
			Platform platform = ShareSDK.getPlatform(platformName);
			// isValid calls plat.getName(), so a null platform throws here before ShareCore is
			// reached.
			boolean isValid = isValid(platform, context, callback);
			if (callback != null && isValid) {
				Handler handler = new Handler(callback);
				platform.setPlatformActionListener(new SharePlatformActionListener(handler));
			}
			// Replaced on every call, so with a reused ShareCore each share runs with its own
			// parameters' customizer.
			shareCore.setShareContentCustomizeCallback(new ShareContentCustomize(extParam));
			shareCore.share(platform, extParam.toMap());
		}
	}

	/**
	 * Copies the share fields into a PlatformView and shows it. The title URL is copied only when
	 * it is non-empty, and the platform and callback only when they are non-null.
	 */
	public static void displayPlatforms(Context context, ExtShareParams extParams) {
		PlatformView platformView = new PlatformView();
		platformView.setTitle(extParams.getTitle());
		if (StringUtils.isNotEmpty(extParams.getTitleUrl())) {
			platformView.setTitleUrl(extParams.getTitleUrl());
		}
		platformView.setUrl(extParams.getUrl());
		platformView.setText(extParams.getText());
		String imagePath = extParams.getImagePath();
		platformView.setImageUrl(extParams.getImageUrl());
		platformView.setImagePath(imagePath);
		platformView.setFilePath(extParams.getFilePath());
		platformView.setComment(extParams.getComment());
		platformView.setSite(extParams.getSite());
		platformView.setSiteUrl(extParams.getSiteUrl());
		platformView.setLatitude(extParams.getLatitude());
		platformView.setLongitude(extParams.getLongitude());
		platformView.setExtInfo(extParams.getExtInfo());
		try {
			JsonParser parser = new JsonParser();
			// A null extInfo, a non-object value or a missing "subTitle" key throws here; the
			// empty catch swallows it, and the view is shown without a subtitle.
			JsonObject json = (JsonObject) parser.parse(extParams.getExtInfo());
			platformView.setSubTitle(json.get("subTitle").getAsString());
		} catch (Exception e) {

		}
		if (extParams.platform != null) {
			platformView.setPlatform(extParams.platform);
		}
		if (extParams.callback != null) {
			platformView.setCallback(extParams.callback);
		}
		platformView.setShareContentCustomizeCallback(new ShareContentCustomize(extParams));
		platformView.show(context);
	}

	/**
	 * Same field copy and subtitle handling as displayPlatforms, but the target is a ShareUtil.
	 */
	public static void share2Platform(Context context, ExtShareParams extParams) {
		ShareUtil shareUtil = new ShareUtil();
		shareUtil.setTitle(extParams.getTitle());
		if (StringUtils.isNotEmpty(extParams.getTitleUrl())) {
			shareUtil.setTitleUrl(extParams.getTitleUrl());
		}
		shareUtil.setUrl(extParams.getUrl());
		shareUtil.setText(extParams.getText());
		String imagePath = extParams.getImagePath();
		shareUtil.setImageUrl(extParams.getImageUrl());
		shareUtil.setImagePath(imagePath);
		shareUtil.setFilePath(extParams.getFilePath());
		shareUtil.setComment(extParams.getComment());
		shareUtil.setSite(extParams.getSite());
		shareUtil.setSiteUrl(extParams.getSiteUrl());
		shareUtil.setLatitude(extParams.getLatitude());
		shareUtil.setLongitude(extParams.getLongitude());
		shareUtil.setExtInfo(extParams.getExtInfo());

		try {
			JsonParser parser = new JsonParser();
			JsonObject json = (JsonObject) parser.parse(extParams.getExtInfo());
			shareUtil.setSubTitle(json.get("subTitle").getAsString());
		} catch (Exception e) {

		}

		if (extParams.platform != null) {
			shareUtil.setPlatform(extParams.platform);
		}

		if (extParams.callback != null) {
			shareUtil.setCallback(extParams.callback);
		}
		shareUtil.setShareContentCustomizeCallback(new ShareContentCustomize(extParams));
		shareUtil.show(context);
	}

	public static void share(ExtShareParams extParam, Handler.Callback callback, Context context) {
		ShareCore shareCore = new ShareCore();
		share(shareCore, extParam, callback, context);
	}

	/**
	 * One ShareCore serves the whole list, and each entry is shared in list order.
	 */
	public static void share(List<ExtShareParams> extParamsList, Handler.Callback callback, Context context) {
		ShareCore shareCore = new ShareCore();
		for (ExtShareParams param : extParamsList) {
			share(shareCore, param, callback, context);
		}
	}

	/**
	 * Malformed JSON, or a top-level value that is not an object, throws from the parsing step and
	 * nothing is shared.
	 */
	public static void share(String shareJson, Handler.Callback callback, boolean isSettingValue, Context context) {
		share(buildExtShareParams(shareJson, isSettingValue), callback, context);
	}

	public static void share(JsonObject shareJsonObject, Handler.Callback callback, boolean isSettingValue, Context context) {
		share(buildExtShareParams(shareJsonObject, isSettingValue), callback, context);
	}

	public static List<ExtShareParams> buildExtShareParams(String shareJson, boolean isSettingValue) {
		JsonParser parser = new JsonParser();
		JsonObject shareJsonObject = parser.parse(shareJson).getAsJsonObject();
		return buildExtShareParams(shareJsonObject, isSettingValue);
	}

	public static List<ExtShareParams> buildExtShareParams(JsonObject shareJsonObject) {
		return buildExtShareParams(shareJsonObject, true);
	}

	/**
	 * Builds one entry per "shareTypes" element, paired by index with "mediaTypes", which must
	 * therefore be at least as long. Shared fields are read once, before the loop.
	 */
	public static List<ShareSDKUtil.ExtShareParams> buildExtShareParams(JsonObject shareJsonObject, boolean isSettingValue) {
		JsonArray shareTypeArray = JsonUtil.jsonElementToArray(shareJsonObject.get("shareTypes"));
		JsonArray mediaTypeArray = JsonUtil.jsonElementToArray(shareJsonObject.get("mediaTypes"));

		String title = JsonUtil.jsonElementToString(shareJsonObject.get("title"));
		String image = JsonUtil.jsonElementToString(shareJsonObject.get("image"));
		String imageUrl = JsonUtil.jsonElementToString(shareJsonObject.get("imageUrl"));
		String url = JsonUtil.jsonElementToString(shareJsonObject.get("url"));
		String imagePath = JsonUtil.jsonElementToString(shareJsonObject.get("imagePath"));
		String content = JsonUtil.jsonElementToString(shareJsonObject.get("content"));
		String extInfo = JsonUtil.jsonElementToString(shareJsonObject.get("extInfo"));
		String defaultImagePath = JsonUtil.jsonElementToString(shareJsonObject.get("defaultShareImagePath"));
		String titleUrl = JsonUtil.jsonElementToString(shareJsonObject.get("titleUrl"));
		String site = JsonUtil.jsonElementToString(shareJsonObject.get("site"));
		String siteUrl = JsonUtil.jsonElementToString(shareJsonObject.get("siteUrl"));
		String musicUrl = JsonUtil.jsonElementToString(shareJsonObject.get("musicUrl"));

		float latitude = JsonUtil.jsonElementToFloat(shareJsonObject.get("latitude"));
		float longitude = JsonUtil.jsonElementToFloat(shareJsonObject.get("longitude"));

		// All of the entries share the same tags array instance.
		JsonArray tagJsonArray = JsonUtil.jsonElementToArray(shareJsonObject.get("tags"));
		int tagSize = tagJsonArray.size();
		String[] tags = new String[tagSize];
		for (int i = 0; i < tagSize; i++) {
			tags[i] = JsonUtil.jsonElementToString(tagJsonArray.get(i));
		}

		List<ExtShareParams> params = new ArrayList<ExtShareParams>();

		for (int i = 0; i < shareTypeArray.size(); i++) {
			ExtShareParams param = new ExtShareParams(isSettingValue);
			param.setExtInfo(extInfo);
			int shareType = shareTypeArray.get(i).getAsInt();
			int mediaType = mediaTypeArray.get(i).getAsInt();
			param.setLatitude(latitude);
			param.setLongitude(longitude);
			param.setTags(tags);
			// Under TYPE_NONE the platform name stays unset, so share() skips that entry.
			if (shareType != TYPE_NONE) {
				param.setPlatformName(parseShareTypeToPlatform(shareType));
			}
			if (mediaType != TYPE_NONE) {
				param.setShareType(parseMediaType(mediaType, shareType));
			}
			// The title URL comes from "titleUrl", else from "url". QQ and QZone then take "url"
			// whenever it is present; for example, titleUrl "a", url "b" and shareType 3 give the
			// title URL "b".
			if (StringUtils.isNotEmpty(titleUrl)) {
				param.setTitleUrl(titleUrl);
			} else if (StringUtils.isNotEmpty(url)) {
				param.setTitleUrl(url);
			}
			if (((shareType == TYPE_QQ) || (shareType == TYPE_QZONE)) && StringUtils.isNotEmpty(url)) {
				param.setTitleUrl(url);
			}
			if (StringUtils.isNotEmpty(site)) {
				param.setSite(site);
			}
			if (StringUtils.isNotEmpty(siteUrl)) {
				param.setSiteUrl(siteUrl);
			} else if (StringUtils.isNotEmpty(url)) {
				param.setSiteUrl(url);
			}
			param.setMusicUrl(musicUrl);
			if (StringUtils.isNotEmpty(title)) {
				param.setTitle(title);
			}
			if (StringUtils.isNotEmpty(url)) {
				param.setUrl(url);
			}
			// Image choice goes in this order: imagePath, then image, then imageUrl, then
			// defaultShareImagePath. A non-empty imagePath is used only when it starts with the
			// file separator; otherwise nothing changes and the values from initDefaults remain.
			if (StringUtils.isNotEmpty(imagePath)) {
				if (imagePath.startsWith(File.separator)) {
					param.setImagePath(imagePath);
					param.setImageUrl("");
				}
			} else if (StringUtils.isNotEmpty(image)) {
				// An image that is not an http or https URL is treated as a local path, and QZone,
				// QQ and TencentWeibo then have imageUrl cleared, so a default image URL is not
				// sent with it.
				if (URLUtil.isHttpUrl(image) || URLUtil.isHttpsUrl(image)) {
					param.setImageUrl(image);
				} else {
					param.setImagePath(image);
					if ((shareType == TYPE_QZONE) || (shareType == TYPE_QQ) || (shareType == TYPE_TENCENT_WEIBO)) {
						param.setImageUrl("");
					}
				}
			} else if (StringUtils.isNotEmpty(imageUrl)) {
				param.setImageUrl(imageUrl);
			} else {
				// Only QZone clears imageUrl in this fallback; the other platforms keep any
				// default image URL next to the default path.
				param.setImagePath(defaultImagePath);
				if ((shareType == TYPE_QZONE)) {
					param.setImageUrl("");
				}
			}
			if (StringUtils.isNotEmpty(content)) {
				param.setText(content);
			}
			params.add(param);
		}

		return params;
	}

	// Maps the app's media type to the ShareSDK share type; unknown values are returned unchanged
	public static int parseMediaType(int type, int shareType) {
		// Case 5 gives 7 only for TYPE_WECHAT and -1 otherwise, which matches TYPE_NONE. For
		// example, media 5 with share type 2 gives -1, and ShareContentCustomize then turns that
		// into 1 for WechatMoments.
		int result = type;
		switch (type) {
		case MEDIA_TYPE_TEXT:
			result = 1;
			break;
		case MEDIA_TYPE_IMAGE:
			result = 2;
			break;
		case MEDIA_TYPE_WEBPAGE:
			result = 4;
			break;
		case MEDIA_TYPE_MUSIC:
			result = 5;
			break;
		case 4:
			result = 6;
			break;
		case 5:
			if (shareType == TYPE_WECHAT) {
				result = 7;
				break;
			}
			result = -1;
			break;
		case 6:
			result = 8;
			break;
		case 7:
			result = 9;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Unknown codes return null, which leaves the platform name empty, so share() skips that
	 * entry.
	 */
	public static String parseShareTypeToPlatform(int shareType) {
		switch (shareType) {
		case TYPE_WECHAT:
			return Wechat.NAME;
		case TYPE_WECHAT_MOMENTS:
			return WechatMoments.NAME;
		case TYPE_QZONE:
			return QZone.NAME;
		case TYPE_SINA_WEIBO:
			return SinaWeibo.NAME;
		case TYPE_RENREN:
			return Renren.NAME;
		case TYPE_QQ:
			return QQ.NAME;
		case TYPE_TENCENT_WEIBO:
			return TencentWeibo.NAME;
		default:
			return null;
		}
	}

	/**
	 * Returns an empty string for an unknown or null name.
	 */
	public static String getPlatformZhName(String name) {
		if (Wechat.NAME.equals(name)) {
			return WECHAT_LABEL;
		} else if (WechatMoments.NAME.equals(name)) {
			return WECHAT_MOMENTS_LABEL;
		} else if (QZone.NAME.equals(name)) {
			return QZONE_LABEL;
		} else if (SinaWeibo.NAME.equals(name)) {
			return SINA_WEIBO_LABEL;
		} else if (Renren.NAME.equals(name)) {
			return RENREN_LABEL;
		} else if (QQ.NAME.equals(name)) {
			return QQ_LABEL;
		} else if (TencentWeibo.NAME.equals(name)) {
			return TENCENT_WEIBO_LABEL;
		}
		return "";
	}

	public static String getPlatformZhName(int shareType) {
		switch (shareType) {
		case TYPE_WECHAT:
			return WECHAT_LABEL;
		case TYPE_WECHAT_MOMENTS:
			return WECHAT_MOMENTS_LABEL;
		case TYPE_QZONE:
			return QZONE_LABEL;
		case TYPE_SINA_WEIBO:
			return SINA_WEIBO_LABEL;
		case TYPE_RENREN:
			return RENREN_LABEL;
		case TYPE_QQ:
			return QQ_LABEL;
		case TYPE_TENCENT_WEIBO:
			return TENCENT_WEIBO_LABEL;
		default:
			return "";
		}
	}

	/**
	 * An unknown or null name falls back to TYPE_WECHAT, not to TYPE_NONE.
	 */
	public static int parsePlatformToShareType(String platform) {
		if (QZone.NAME.equals(platform)) {
			return TYPE_QZONE;
		} else if (SinaWeibo.NAME.equals(platform)) {
			return TYPE_SINA_WEIBO;
		} else if (WechatMoments.NAME.equals(platform)) {
			return TYPE_WECHAT_MOMENTS;
		} else if (Wechat.NAME.equals(platform)) {
			return TYPE_WECHAT;
		} else if (Renren.NAME.equals(platform)) {
			return TYPE_RENREN;
		} else if (TencentWeibo.NAME.equals(platform)) {
			return TYPE_TENCENT_WEIBO;
		} else if (QQ.NAME.equals(platform)) {
			return TYPE_QQ;
		}
		return TYPE_WECHAT;
	}

	/**
	 * Returns true for any non-null platform, and a null one throws at getName.
	 */
	public static boolean isValid(Platform plat, Context context, Handler.Callback callback) {
		boolean isValid = true;
		plat.getName();
		return isValid;
	}

	/**
	 * The file name is appended straight to the cache path with no separator added, and the result
	 * is null if getCachePath throws.
	 */
	public static String getDefaultShareImagePath(Context context) {
		String fileName = "default-share-image.png";
		String path = null;
		try {
			String cachePath = R.getCachePath(context, null);
			path = cachePath + fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

}
