/*
 * Turns a JSON share request into one set of share parameters per requested target and hands them
 * to ShareSDK, either directly to a platform or through a picker UI. buildExtShareParams reads the
 * parallel shareTypes and mediaTypes arrays, maps each integer code to a ShareSDK platform name
 * and share type, and fills text, URLs and images with per-platform overrides on top of the
 * edition defaults that ExtShareParams may apply. The share overloads then look up each platform,
 * attach a listener that reports cancel, completion or error as Handler messages, and install a
 * ShareContentCustomize that rewrites the share type just before sending. The remaining helpers
 * convert between share-type codes, platform names and display labels.
 */
package com.brarara.share.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.SystemService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ShareSDKUtil {
	public static final String FACEBOOK_NAME = "Facebook";
	public static final String TWITTER_NAME = "Twitter";
	public static final String GOOGLE_PLUS_NAME = "GooglePlus";
	public static final String WHATSAPP_NAME = "WhatsApp";

	public static final String DEFAULT_SHARE_TITLE = "中国首款可以轻松赚钱的手机应用";
	public static final String DEFAULT_SHARE_COMMENT = "我发现了一个赚钱的应用【示例应用】，让手机不光能花钱，省钱，闲暇时间还能帮你赚钱！"
			+ "现在已经有百万人在用了，大家一起来当差使, 做差事，赚差饷吧！";
	public static final String CHINA_EDITION_SITE_URL = "https://m.app-cn.example/";
	public static final String CHINA_EDITION_IMAGE_URL = "https://app-cn.example/images/app_cn_shortcut.png";
	public static final String INTERNATIONAL_SITE_URL = "https://m.app-intl.example/";
	public static final String INTERNATIONAL_IMAGE_URL = "https://app-cn.example/images/app_intl_shortcut.png";

	/**
	 * Sentinel for "nothing chosen": -1 in shareTypes leaves the platform name unset so the share
	 * overloads skip the entry, -1 in mediaTypes leaves the share type unset, and
	 * ShareContentCustomize treats a share type of -1 as unset.
	 */
	public static final int NO_SHARE_TYPE = -1;

	/**
	 * Integer codes expected in the JSON shareTypes array; RENREN and TENCENT_WEIBO have display
	 * labels but no ShareSDK platform in the converters below.
	 */
	public static final int SHARE_TYPE_WECHAT = 1;
	public static final int SHARE_TYPE_WECHAT_MOMENTS = 2;
	public static final int SHARE_TYPE_QZONE = 3;
	public static final int SHARE_TYPE_SINA_WEIBO = 4;
	public static final int SHARE_TYPE_RENREN = 5;
	public static final int SHARE_TYPE_QQ = 6;
	public static final int SHARE_TYPE_TENCENT_WEIBO = 7;
	public static final int SHARE_TYPE_FACEBOOK = 8;
	public static final int SHARE_TYPE_TWITTER = 9;
	public static final int SHARE_TYPE_GOOGLE_PLUS = 10;
	public static final int SHARE_TYPE_WHATSAPP = 11;

	/**
	 * Compared against the raw mediaTypes entries in buildExtShareParams, before parseMediaType
	 * converts them; only TEXT and IMAGE_TEXT cause fields to be cleared there.
	 */
	public static final int MEDIA_TYPE_TEXT = 0;
	public static final int MEDIA_TYPE_IMAGE_TEXT = 1;
	public static final int MEDIA_TYPE_WEBPAGE = 2;
	public static final int MEDIA_TYPE_MUSIC = 3;

	public static final String WECHAT_ZH_NAME = "微信";
	public static final String WECHAT_MOMENTS_ZH_NAME = "朋友圈";
	public static final String WECHAT_NAME = "WeChat";
	public static final String WECHAT_MOMENTS_NAME = "Moments";
	public static final String QZONE_ZH_NAME = "QQ空间";
	public static final String SINA_WEIBO_ZH_NAME = "新浪微博";
	public static final String COPY_LINK_ZH_NAME = "复制链接";
	public static final String RENREN_ZH_NAME = "人人网";
	public static final String QQ_NAME = "QQ";
	public static final String TENCENT_WEIBO_ZH_NAME = "腾讯微博";

	private ShareSDKUtil() {
	}

	/**
	 * Gson throws if shareContent is not valid JSON or its root is not an object, so callers get
	 * an exception rather than an empty list.
	 */
	public static List<ExtShareParams> buildExtShareParams(String shareContent, boolean defaultContent) {
		JsonParser parser = new JsonParser();
		JsonObject shareParamJson = parser.parse(shareContent).getAsJsonObject();
		return buildExtShareParams(shareParamJson, defaultContent);
	}

	/**
	 * Copies the fields of shareParams into a PlatformView and shows it; it reads the public
	 * platform field, not the platformName entry that buildExtShareParams fills, and passes it on
	 * only when non-null.
	 */
	public static void displayPlatforms(Context context, ExtShareParams shareParams) {
		PlatformView platformView = new PlatformView();
		platformView.setTitle(shareParams.getTitle());
		if (StringUtils.isNotEmpty(shareParams.getTitleUrl())) {
			platformView.setTitleUrl(shareParams.getTitleUrl());
		}

		platformView.setUrl(shareParams.getUrl());
		platformView.setText(shareParams.getText());

		String sharePathImage = shareParams.getImagePath();
		platformView.setImageUrl(shareParams.getImageUrl());
		platformView.setImagePath(sharePathImage);

		platformView.setFilePath(shareParams.getFilePath());
		platformView.setComment(shareParams.getComment());
		platformView.setSite(shareParams.getSite());
		platformView.setSiteUrl(shareParams.getSiteUrl());

		platformView.setLatitude(shareParams.getLatitude());
		platformView.setLongitude(shareParams.getLongitude());

		platformView.setExtInfo(shareParams.getExtInfo());

		try {
			// subTitle is optional: if extInfo is null, not a JSON object or lacks subTitle, the
			// exception is swallowed and no subtitle is set.
			JsonObject extInfo = (JsonObject) new JsonParser().parse(shareParams.getExtInfo());
			platformView.setSubTitle(extInfo.get("subTitle").getAsString());
		} catch (Exception e) {
		}
		String platform = shareParams.platform;
		if (platform != null) {
			platformView.setPlatform(platform);
		}
		PlatformActionListener callback = shareParams.callback;
		if (callback != null) {
			platformView.setCallback(callback);
		}
		// Installed so the share type is rewritten per platform from the values stored in
		// shareParams before sending.
		platformView.setShareContentCustomizeCallback(new ShareContentCustomize(shareParams));
		platformView.show(context);

	}

	/**
	 * Returns "" for codes with no ShareSDK platform, such as SHARE_TYPE_RENREN or NO_SHARE_TYPE,
	 * whereas parseShareTypeToPlatform returns null for the same input.
	 */
	public static String getPlatformFromShareType(int shareType) {
		String platform = "";

		if (SHARE_TYPE_QZONE == shareType) {
			platform = QZone.NAME;
		} else if (SHARE_TYPE_SINA_WEIBO == shareType) {
			platform = SinaWeibo.NAME;
		} else if (SHARE_TYPE_WECHAT_MOMENTS == shareType) {
			platform = WechatMoments.NAME;
		} else if (SHARE_TYPE_WECHAT == shareType) {
			platform = Wechat.NAME;

		} else if (SHARE_TYPE_QQ == shareType) {
			platform = QQ.NAME;

		} else if (SHARE_TYPE_FACEBOOK == shareType) {
			platform = Facebook.NAME;
		} else if (SHARE_TYPE_TWITTER == shareType) {
			platform = Twitter.NAME;
		} else if (SHARE_TYPE_GOOGLE_PLUS == shareType) {
			platform = GooglePlus.NAME;
		} else if (SHARE_TYPE_WHATSAPP == shareType) {
			platform = WhatsApp.NAME;
		}
		return platform;
	}

	/**
	 * WeChat and Moments labels depend on the edition, Chinese in the China edition and English
	 * otherwise; the other codes have fixed labels and unknown codes give "".
	 */
	public static String getPlatformZhName(int shareType) {
		String shareTypeZhName = "";
		switch (shareType) {
		case SHARE_TYPE_WECHAT: {
			if (SystemService.getInstance().isChinaEdition()) {
				shareTypeZhName = ShareSDKUtil.WECHAT_ZH_NAME;
			} else {
				shareTypeZhName = ShareSDKUtil.WECHAT_NAME;
			}
		}
			break;
		case SHARE_TYPE_WECHAT_MOMENTS:
			if (SystemService.getInstance().isChinaEdition()) {
				shareTypeZhName = WECHAT_MOMENTS_ZH_NAME;
			} else {
				shareTypeZhName = WECHAT_MOMENTS_NAME;
			}
			break;
		case SHARE_TYPE_QZONE:
			shareTypeZhName = QZONE_ZH_NAME;
			break;
		case SHARE_TYPE_SINA_WEIBO:
			shareTypeZhName = SINA_WEIBO_ZH_NAME;
			break;
		case SHARE_TYPE_RENREN:
			shareTypeZhName = RENREN_ZH_NAME;
			break;
		case SHARE_TYPE_QQ:
			shareTypeZhName = QQ_NAME;
			break;
		case SHARE_TYPE_TENCENT_WEIBO:
			shareTypeZhName = TENCENT_WEIBO_ZH_NAME;
			break;
		case SHARE_TYPE_FACEBOOK:
			shareTypeZhName = FACEBOOK_NAME;
			break;
		case SHARE_TYPE_TWITTER:
			shareTypeZhName = TWITTER_NAME;
			break;
		case SHARE_TYPE_GOOGLE_PLUS:
			shareTypeZhName = GOOGLE_PLUS_NAME;
			break;
		case SHARE_TYPE_WHATSAPP:
			shareTypeZhName = WHATSAPP_NAME;
			break;
		}
		return shareTypeZhName;
	}

	/**
	 * Unlike the int overload, this ignores the edition and returns the Chinese labels for WeChat
	 * and Moments; unknown or null names give "", since equals is called on the constant side.
	 */
	public static String getPlatformZhName(String platformName) {
		if (Wechat.NAME.equals(platformName)) {
			return ShareSDKUtil.WECHAT_ZH_NAME;
		}
		if (WechatMoments.NAME.equals(platformName)) {
			return ShareSDKUtil.WECHAT_MOMENTS_ZH_NAME;
		}
		if (QZone.NAME.equals(platformName)) {
			return ShareSDKUtil.QZONE_ZH_NAME;
		}
		if (SinaWeibo.NAME.equals(platformName)) {
			return ShareSDKUtil.SINA_WEIBO_ZH_NAME;
		}
		if (QQ.NAME.equals(platformName)) {
			return ShareSDKUtil.QQ_NAME;
		}
		if (Twitter.NAME.equals(platformName)) {
			return ShareSDKUtil.TWITTER_NAME;
		}
		if (Facebook.NAME.equals(platformName)) {
			return ShareSDKUtil.FACEBOOK_NAME;
		}
		if (GooglePlus.NAME.equals(platformName)) {
			return ShareSDKUtil.GOOGLE_PLUS_NAME;
		}
		if (WhatsApp.NAME.equals(platformName)) {
			return ShareSDKUtil.WHATSAPP_NAME;
		}
		return "";
	}

	public static boolean isValid(final Platform platform, Context context, final Handler.Callback dvCallback) {
		platform.getName();

		return true;
	}

	/**
	 * Converts a JSON media type into the value later passed to setShareType: 0→1, 1→2, 2→4, 3→5,
	 * 4→6, 6→8, 7→9; 5 becomes 7 only for SHARE_TYPE_WECHAT and -1 for any other share type, and
	 * values outside 0–7 are returned unchanged. Example: mediaType 5 with shareType 6 returns -1.
	 */
	public static int parseMediaType(int mediaType, int shareType) {
		switch (mediaType) {
		case 0: {
			mediaType = 1;
			break;
		}
		case 1: {
			mediaType = 2;
			break;
		}
		case 2: {
			mediaType = 4;
			break;
		}
		case 3: {
			mediaType = 5;
			break;
		}
		case 4: {
			mediaType = 6;
			break;
		}
		case 5: {
			if (shareType == SHARE_TYPE_WECHAT) {
				mediaType = 7;
			} else {
				mediaType = -1;
			}
			break;
		}
		case 6: {
			mediaType = 8;
			break;
		}
		case 7: {
			mediaType = 9;
			break;
		}
		}
		return mediaType;
	}

	/**
	 * Unknown or null names fall back to SHARE_TYPE_WECHAT, so the result is never NO_SHARE_TYPE.
	 */
	public static int parsePlatformToShareType(String platform) {
		int shareType = SHARE_TYPE_WECHAT;

		if (QZone.NAME.equals(platform)) {
			shareType = SHARE_TYPE_QZONE;
		} else if (SinaWeibo.NAME.equals(platform)) {
			shareType = SHARE_TYPE_SINA_WEIBO;
		} else if (WechatMoments.NAME.equals(platform)) {
			shareType = SHARE_TYPE_WECHAT_MOMENTS;
		} else if (Wechat.NAME.equals(platform)) {
			shareType = SHARE_TYPE_WECHAT;
		} else if (QQ.NAME.equals(platform)) {
			shareType = SHARE_TYPE_QQ;
		} else if (Facebook.NAME.equals(platform)) {
			shareType = SHARE_TYPE_FACEBOOK;
		} else if (Twitter.NAME.equals(platform)) {
			shareType = SHARE_TYPE_TWITTER;
		} else if (GooglePlus.NAME.equals(platform)) {
			shareType = SHARE_TYPE_GOOGLE_PLUS;
		} else if (WhatsApp.NAME.equals(platform)) {
			shareType = SHARE_TYPE_WHATSAPP;
		}
		return shareType;
	}

	/**
	 * Returns null for codes without a platform (RENREN, TENCENT_WEIBO or any unlisted value);
	 * buildExtShareParams stores that null and share(ShareCore, ...) then skips the entry because
	 * its name is empty.
	 */
	public static String parseShareTypeToPlatform(int shareType) {
		String platform = null;

		switch (shareType) {
		case SHARE_TYPE_QZONE: {
			platform = QZone.NAME;
			break;
		}
		case SHARE_TYPE_SINA_WEIBO: {
			platform = SinaWeibo.NAME;
			break;
		}

		case SHARE_TYPE_WECHAT_MOMENTS: {
			platform = WechatMoments.NAME;
			break;
		}
		case SHARE_TYPE_WECHAT: {
			platform = Wechat.NAME;
			break;
		}
		case SHARE_TYPE_QQ: {
			platform = QQ.NAME;
			break;
		}
		case SHARE_TYPE_FACEBOOK: {
			platform = Facebook.NAME;
			break;
		}
		case SHARE_TYPE_TWITTER: {
			platform = Twitter.NAME;
			break;
		}
		case SHARE_TYPE_GOOGLE_PLUS: {
			platform = GooglePlus.NAME;
			break;
		}
		case SHARE_TYPE_WHATSAPP: {
			platform = WhatsApp.NAME;
			break;
		}
		}
		return platform;
	}

	/**
	 * Same field copy as displayPlatforms, but into a ShareUtil, which is then shown.
	 */
	public static void share2Platform(Context context, ExtShareParams shareParams) {
		ShareUtil oks = new ShareUtil();

		oks.setTitle(shareParams.getTitle());
		if (StringUtils.isNotEmpty(shareParams.getTitleUrl())) {
			oks.setTitleUrl(shareParams.getTitleUrl());
		}

		oks.setUrl(shareParams.getUrl());
		oks.setText(shareParams.getText());

		String sharePathImage = shareParams.getImagePath();
		oks.setImageUrl(shareParams.getImageUrl());
		oks.setImagePath(sharePathImage);

		oks.setFilePath(shareParams.getFilePath());
		oks.setComment(shareParams.getComment());
		oks.setSite(shareParams.getSite());
		oks.setSiteUrl(shareParams.getSiteUrl());

		oks.setLatitude(shareParams.getLatitude());
		oks.setLongitude(shareParams.getLongitude());

		oks.setExtInfo(shareParams.getExtInfo());

		try {
			JsonObject extInfo = (JsonObject) new JsonParser().parse(shareParams.getExtInfo());
			oks.setSubTitle(extInfo.get("subTitle").getAsString());
		} catch (Exception e) {
		}
		String platform = shareParams.platform;
		if (platform != null) {
			oks.setPlatform(platform);
		}
		PlatformActionListener callback = shareParams.callback;
		if (callback != null) {
			oks.setCallback(callback);
		}
		oks.setShareContentCustomizeCallback(new ShareContentCustomize(shareParams));
		oks.show(context);
	}

	public static void share(ExtShareParams shareParams, final Handler.Callback dvCallback,
			Context context) {
		ShareCore oks = new ShareCore();
		share(oks, shareParams, dvCallback, context);
	}

	/**
	 * One ShareCore serves every entry; this works because share(ShareCore, ...) replaces its
	 * customize callback with the entry's own before each send.
	 */
	public static void share(List<ExtShareParams> shareParamsList, final Handler.Callback dvCallback,
			Context context) {
		ShareCore oks = new ShareCore();
		for (ExtShareParams shareParams : shareParamsList) {
			share(oks, shareParams, dvCallback, context);
		}

	}

	/**
	 * Builds the list from a JSON string, so malformed JSON throws before anything is shared.
	 */
	public static void share(String shareContent, final Handler.Callback dvCallback, boolean defaultContent,
			Context context) {
		List<ExtShareParams> shareParamsList = buildExtShareParams(shareContent, defaultContent);
		share(shareParamsList, dvCallback, context);
	}

	public static void share(JsonObject shareParamjson, final Handler.Callback dvCallback, boolean defaultContent,
			Context context) {
		List<ExtShareParams> shareParamsList = buildExtShareParams(shareParamjson, defaultContent);
		share(shareParamsList, dvCallback, context);
	}

	/**
	 * Entries with an empty or null platformName are skipped without notice; otherwise the
	 * platform is looked up by name and shared with this entry's parameter map.
	 */
	public static void share(ShareCore oks, ExtShareParams shareParams, final Handler.Callback dvCallback, Context context) {
		String platform = shareParams.getPlatformName();
		if (StringUtils.isNotEmpty(platform)) {
			Platform plat = ShareSDK.getPlatform(platform);
			ShareSDKUtil.isValid(plat, context, dvCallback);
			// Handler(Callback) binds to the calling thread's Looper, so when dvCallback is given
			// this must run on a thread with a Looper or the constructor throws; results then
			// arrive as messages on that thread. A new Handler is made per entry.
			final Handler handler = dvCallback == null ? null : new Handler(dvCallback);
			if (handler != null) {
				plat.setPlatformActionListener(new SharePlatformActionListener(handler));
			}
			if (plat.equals(ShareSDK.getPlatform(Wechat.NAME))) {
				plat.isClientValid();
			}
			// Set right before share so the callback matches this entry even when oks is shared
			// across a list.
			oks.setShareContentCustomizeCallback(new ShareContentCustomize(shareParams));
			oks.share(plat, shareParams.toMap());
		}

	}

	/**
	 * Without an explicit flag, entries start without the edition defaults, so fields absent from
	 * the JSON stay unset.
	 */
	public static List<ExtShareParams> buildExtShareParams(JsonObject shareParamjson) {
		return buildExtShareParams(shareParamjson, false);
	}

	/**
	 * shareTypes and mediaTypes are parallel arrays read by index, so mediaTypes needs at least as
	 * many entries as shareTypes or JsonArray.get throws. All other fields are shared, and one
	 * ExtShareParams is produced per shareTypes entry, in order.
	 */
	public static List<ExtShareParams> buildExtShareParams(JsonObject shareParamjson, boolean defaultContent) {
		JsonArray shareTypes = JsonUtil.jsonElementToArray(shareParamjson.get("shareTypes"));
		JsonArray mediaTypes = JsonUtil.jsonElementToArray(shareParamjson.get("mediaTypes"));
		String title = JsonUtil.jsonElementToString(shareParamjson.get("title"));
		String image = JsonUtil.jsonElementToString(shareParamjson.get("image"));
		String imageUrl = JsonUtil.jsonElementToString(shareParamjson.get("imageUrl"));
		String url = JsonUtil.jsonElementToString(shareParamjson.get("url"));
		String imagePath = JsonUtil.jsonElementToString(shareParamjson.get("imagePath"));
		String content = JsonUtil.jsonElementToString(shareParamjson.get("content"));
		String extInfo = JsonUtil.jsonElementToString(shareParamjson.get("extInfo"));
		String defaultImage = JsonUtil.jsonElementToString(shareParamjson.get("defaultShareImagePath"));
		String titleUrl = JsonUtil.jsonElementToString(shareParamjson.get("titleUrl"));
		String site = JsonUtil.jsonElementToString(shareParamjson.get("site"));
		String siteUrl = JsonUtil.jsonElementToString(shareParamjson.get("siteUrl"));
		String musicUrl = JsonUtil.jsonElementToString(shareParamjson.get("musicUrl"));

		float latitude = JsonUtil.jsonElementToFloat(shareParamjson.get("latitude"));
		float longitude = JsonUtil.jsonElementToFloat(shareParamjson.get("longitude"));

		// The same tags array instance is set on every entry.
		JsonArray tagsJsonArray = JsonUtil.jsonElementToArray(shareParamjson.get("tags"));
		int tagsSize = tagsJsonArray.size();
		String[] tags = new String[tagsSize];
		for (int i = 0; i < tagsSize; i++) {
			tags[i] = JsonUtil.jsonElementToString(tagsJsonArray.get(i));
		}

		List<ExtShareParams> shareParamsList = new ArrayList<ExtShareParams>();
		ExtShareParams shareParams;
		for (int index = 0; index < shareTypes.size(); index++) {
			// When defaultContent is true each entry starts from applyDefaults; the setters below
			// run only for non-empty JSON values, so defaults survive for missing fields.
			shareParams = new ExtShareParams(defaultContent);
			shareParams.setExtInfo(extInfo);
			int shareType = shareTypes.get(index).getAsInt();
			int mediaType = mediaTypes.get(index).getAsInt();

			shareParams.setLatitude(latitude);
			shareParams.setLongitude(longitude);

			shareParams.setTags(tags);

			if (shareType != NO_SHARE_TYPE) {
				String platform = parseShareTypeToPlatform(shareType);
				shareParams.setPlatformName(platform);
			}
			if (mediaType != NO_SHARE_TYPE) {
				int shareTypeParam = parseMediaType(mediaType, shareType);
				shareParams.setShareType(shareTypeParam);
			}

			// titleUrl falls back to url; for QQ, QZone and Facebook it is overwritten again
			// further down.
			if (StringUtils.isNotEmpty(titleUrl)) {
				shareParams.setTitleUrl(titleUrl);
			} else if (StringUtils.isNotEmpty(url)) {
				shareParams.setTitleUrl(url);
			}

			if (StringUtils.isNotEmpty(site)) {
				shareParams.setSite(site);
			}

			if (StringUtils.isNotEmpty(siteUrl)) {
				shareParams.setSiteUrl(siteUrl);
			} else if (StringUtils.isNotEmpty(url)) {
				shareParams.setSiteUrl(url);
			}

			shareParams.setMusicUrl(musicUrl);

			if (StringUtils.isNotEmpty(title)) {
				shareParams.setTitle(title);
			}
			if (StringUtils.isNotEmpty(url)) {
				shareParams.setUrl(url);
			}

			// Image source priority is imagePath, then image, then imageUrl, then
			// defaultShareImagePath. A non-empty imagePath is applied only if it starts with
			// File.separator; a relative one sets nothing and ends the lookup, leaving any default
			// imageUrl in place.
			if (StringUtils.isNotEmpty(imagePath)) {
				if (imagePath.startsWith(File.separator)) {
					shareParams.setImagePath(imagePath);
					// Clearing the URL leaves the local file as the only image, replacing an
					// edition default imageUrl.
					shareParams.setImageUrl("");
				}

			} else if (StringUtils.isNotEmpty(image)) {
				if (URLUtil.isHttpUrl(image) || URLUtil.isHttpsUrl(image)) {
					shareParams.setImageUrl(image);
				} else {
					// A non-HTTP value is taken as a local path; for QZone, QQ and Tencent Weibo
					// the default imageUrl is also cleared so the file is used, while other
					// platforms keep both values.
					shareParams.setImagePath(image);
					if (shareType == SHARE_TYPE_QZONE || shareType == SHARE_TYPE_QQ
							|| shareType == SHARE_TYPE_TENCENT_WEIBO) {
						shareParams.setImageUrl("");
					}
				}
			} else if (StringUtils.isNotEmpty(imageUrl)) {
				shareParams.setImageUrl(imageUrl);
			} else {
				// Fallback when no image was supplied; for QZone the default URL is cleared so
				// only the file path remains.
				shareParams.setImagePath(defaultImage);
				// QQ空间单独对图片路径处理
				if (shareType == SHARE_TYPE_QZONE) {
					shareParams.setImageUrl("");
				}
			}
			if (StringUtils.isNotEmpty(content)) {
				shareParams.setText(content);
			}
			// For QQ and QZone, url takes precedence over titleUrl. Example: shareTypes [6],
			// mediaTypes [1], titleUrl "a", url "b" sets titleUrl to "b" here, then the image-only
			// branch clears text, title and titleUrl, leaving just the image.
			if (shareType == SHARE_TYPE_QQ || shareType == SHARE_TYPE_QZONE) {
				if (StringUtils.isNotEmpty(url)) {
					shareParams.setTitleUrl(url);
				}

				if (mediaType == MEDIA_TYPE_TEXT) {
					shareParams.setTitle("");
					shareParams.setTitleUrl("");

					shareParams.setImageUrl("");
				} else if (mediaType == MEDIA_TYPE_IMAGE_TEXT) { // 仅图片
					shareParams.setText("");
					shareParams.setTitle("");
					shareParams.setTitleUrl("");
				}
			}

			// Facebook also drops siteUrl and url for text-only and image-only entries. In the
			// image-only case the image URL is reset to the JSON imageUrl field, replacing any
			// image chosen from image or the default.
			if (shareType == SHARE_TYPE_FACEBOOK) {
				if (StringUtils.isNotEmpty(url)) {
					shareParams.setTitleUrl(url);
				}

				if (mediaType == MEDIA_TYPE_TEXT) {
					shareParams.setTitle("");
					shareParams.setTitleUrl("");

					shareParams.setImageUrl("");
					shareParams.setSiteUrl("");
					shareParams.setUrl("");

				} else if (mediaType == MEDIA_TYPE_IMAGE_TEXT) { // 仅图片
					shareParams.setText("");
					shareParams.setTitle("");
					shareParams.setTitleUrl("");
					shareParams.setSiteUrl("");
					shareParams.setUrl("");
					shareParams.setImageUrl(imageUrl); //填充图片URL
				}
			}

			shareParamsList.add(shareParams);
		}
		return shareParamsList;
	}

	/**
	 * Plain holder for three codes; the field initialisers are always overwritten by the only
	 * constructor.
	 */
	public static class ShareModel {
		public int mediaType = 0;
		public int shareType = -1;
		public int platformType = -1;

		public ShareModel(int shareType, int mediaType, int platformType) {
			this.mediaType = mediaType;
			this.shareType = shareType;
			this.platformType = platformType;
		}
	}

	/**
	 * Wrapper app share param info
	 */
	public static class ExtShareParams extends Platform.ShareParams {
		/**
		 * When true, applyDefaults fills title, URLs, image and text from the constants for the
		 * current edition.
		 */
		private boolean defaultContent;
		/**
		 * Read by displayPlatforms and share2Platform; separate from the "platformName" entry in
		 * the parameter map, which the direct share path reads.
		 */
		public String platform;
		/**
		 * Used only by the UI paths; the direct share path installs its own
		 * SharePlatformActionListener instead.
		 */
		public PlatformActionListener callback;

		/**
		 * Defaults to true, unlike buildExtShareParams(JsonObject), which passes false.
		 */
		public ExtShareParams() {
			this(true);
		}

		public ExtShareParams(boolean defaultContent) {
			this.defaultContent = defaultContent;
			applyDefaults();
		}

		public String getPlatform() {
			return platform;
		}

		/**
		 * Reads the "platformName" entry of the inherited parameter map, set by setPlatformName.
		 */
		public String getPlatformName() {
			return get("platformName", String.class);
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		public void setPlatformName(String platform) {
			set("platformName", platform);
		}

		/**
		 * Runs from the constructor before any other setter, so later non-empty values override
		 * these defaults. Both editions use the same title and comment text and differ only in
		 * site and image URLs. Tencent Weibo sharing is turned off whether or not defaults apply.
		 */
		private void applyDefaults() {
			// 增加默认分享
			if (defaultContent) {
				boolean isChinaEdition = SystemService.getInstance().isChinaEdition();
				if (isChinaEdition) {
					setTitle(ShareSDKUtil.DEFAULT_SHARE_TITLE);
					setTitleUrl(ShareSDKUtil.CHINA_EDITION_SITE_URL);
					setImageUrl(ShareSDKUtil.CHINA_EDITION_IMAGE_URL);

					setComment(ShareSDKUtil.DEFAULT_SHARE_COMMENT);
					setSiteUrl(ShareSDKUtil.CHINA_EDITION_SITE_URL);
					setText(ShareSDKUtil.DEFAULT_SHARE_COMMENT);

				} else {
					setTitle(ShareSDKUtil.DEFAULT_SHARE_TITLE);
					setTitleUrl(ShareSDKUtil.INTERNATIONAL_SITE_URL);
					setImageUrl(ShareSDKUtil.INTERNATIONAL_IMAGE_URL);

					setComment(ShareSDKUtil.DEFAULT_SHARE_COMMENT);
					setSiteUrl(ShareSDKUtil.INTERNATIONAL_SITE_URL);
					setText(ShareSDKUtil.DEFAULT_SHARE_COMMENT);
				}
			}
			setShareTencentWeibo(false);
		}

	}

	/**
	 * Forwards ShareSDK outcomes to a Handler: arg1 is 1 for complete, 2 for error and 3 for
	 * cancel, arg2 carries ShareSDK's action code and obj the Platform. The handler must not be
	 * null; share(ShareCore, ...) installs this listener only when one exists.
	 */
	public static class SharePlatformActionListener implements PlatformActionListener {
		private Handler handler;

		public SharePlatformActionListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onCancel(Platform platform, int shareType) {
			Message msg = new Message();
			msg.arg1 = 3;
			msg.arg2 = shareType;
			msg.obj = platform;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform platform, int shareType, HashMap<String, Object> arg2) {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = shareType;
			msg.obj = platform;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(Platform platform, int shareType, Throwable throwable) {
			Log.getStackTraceString(throwable);
			// 失败的时候发送消息提示
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = shareType;
			msg.obj = platform;
			handler.sendMessage(msg);
			// 分享失败的统计
			ShareSDK.logDemoEvent(4, platform);
		}
	}

	/**
	 * Given to ShareCore, ShareUtil and PlatformView as their content customizer; onShare copies
	 * the stored share type into the outgoing parameters. When it is NO_SHARE_TYPE, Moments gets 1
	 * (SHARE_TYPE_WECHAT) and WeChat gets 7 (SHARE_TYPE_TENCENT_WEIBO); WeChat also receives
	 * extInfo, or "{}" when empty. Any other platform gets the stored value unchanged, even -1.
	 */
	public static class ShareContentCustomize implements ShareContentCustomizeCallback {

		private Platform.ShareParams shareParams;

		public ShareContentCustomize(ExtShareParams shareParams) {
			this.shareParams = shareParams;
		}

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			String pName = platform.getName();
			int shareType = shareParams.getShareType();
			// 改写二级分享界面上的内容
			if (WechatMoments.NAME.equals(pName)) {
				if (shareType == NO_SHARE_TYPE) {
					shareType = SHARE_TYPE_WECHAT;
				}
			} else if (Wechat.NAME.equals(pName)) {
				String extInfo = shareParams.getExtInfo();
				if (shareType == NO_SHARE_TYPE) {
					shareType = SHARE_TYPE_TENCENT_WEIBO;
				}
				if (StringUtils.isEmpty(extInfo)) {
					paramsToShare.setExtInfo("{}");
				} else {
					paramsToShare.setExtInfo(shareParams.getExtInfo());
				}

			}
			paramsToShare.setShareType(shareType);
		}
	}

}
