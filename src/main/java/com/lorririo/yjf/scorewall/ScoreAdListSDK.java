/*
 * Singleton that fetches pages of ad-wall entries from a remote service, keeps them in lists
 * shared across calls, and acts on a chosen entry. getAdInitInfo and getAdSignInfo store the
 * paging size and the UI Handler, then start a background task that is given this object.
 * loadAdList posts the request, parses each entry and appends the results to the lists. Failures
 * reach the caller as Handler messages. onDestroy interrupts the task and clears the main lists.
 */
package com.lorririo.yjf.scorewall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorririo.yjf.core.AdCache;
import com.lorririo.yjf.sdk.AppConstants;
import com.lorririo.yjf.sdk.download.AdDownloader;
import com.lorririo.yjf.sdk.download.AdStateHolder;
import com.lorririo.yjf.sdk.net.HttpUtil2;
import com.lorririo.yjf.sdk.util.AppUtil;
import com.lorririo.yjf.sdk.util.Logger;
import com.lorririo.yjf.sdk.util.NetworkUtil;
import com.lorririo.yjf.sdk.util.Util;
import com.lorririo.yjf.sdk.view.DetailActivity;
import com.lorririo.yjf.sdk.view.WebActivity;
import com.lorririo.yjf.sdk.widget.GeneralInfo;
import com.lorririo.yjf.sdk.widget.Messages;
import com.lorririo.yjf.sdk.widget.WallInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreAdListSDK {
	/**
	 * Created on the first getInstance call, and every later call replaces its context.
	 */
	public static ScoreAdListSDK instance = null;

	private ScoreAdListSDK() {
	}

	Context context;

	/**
	 * 返回Context
	 * 
	 * @return
	 */
	final Context getContext() {
		return context;
	}

	/**
	 * Copies the fields of one ad JSON object. A missing or mistyped key throws, which is logged
	 * and yields null, and the caller skips that entry. page_type becomes 6 when
	 * general.wall_right is null or the text "null"; otherwise it comes from the JSON.
	 */
	private WallInfo parseWallInfo(JSONObject jsonObject, int pageType) {
		try {
			WallInfo wallInfo = new WallInfo();
			JSONObject objGeneral = jsonObject.getJSONObject("general");
			wallInfo.generalInfo = new GeneralInfo();
			wallInfo.generalInfo.wall_icon_Url = objGeneral
					.getString("wall_icon_Url");
			wallInfo.generalInfo.wall_left_first = objGeneral
					.getString("wall_left_first");
			wallInfo.generalInfo.wall_left_second = objGeneral
					.getString("wall_left_second");
			wallInfo.generalInfo.wall_left_third = objGeneral
					.getString("wall_left_third");
			wallInfo.generalInfo.wall_right = objGeneral
					.getString("wall_right");
			wallInfo.generalInfo.wall_desc = objGeneral.getString("wall_desc");

			wallInfo.id = jsonObject.getInt("id");
			wallInfo.ownerId = jsonObject.getInt("adv_id");
			wallInfo.resourceSize = jsonObject.getInt("resourceSize");
			wallInfo.title = jsonObject.getString("title");
			wallInfo.resourceUrl = jsonObject.getString("resourceUrl");
			wallInfo.fileName = jsonObject.getString("fileName");
			wallInfo.packageName = jsonObject.getString("packageName");
			wallInfo.isDownload = jsonObject.getInt("isDownload");
			if (wallInfo.generalInfo.wall_right == null
					|| wallInfo.generalInfo.wall_right.equals("null")) {
				wallInfo.page_type = 6;
			} else
				wallInfo.page_type = jsonObject.getInt("page_type");
			wallInfo.interval = jsonObject.getInt("interval");
			wallInfo.adimage_url = jsonObject.getString("adimage_url");
			wallInfo.adimage_width = jsonObject.getInt("adimage_width");
			wallInfo.adimage_height = jsonObject.getInt("adimage_height");
			wallInfo.ad_url = jsonObject.getString("ad_url");
			wallInfo.ad_type = jsonObject.getInt("ad_type");
			wallInfo.score_msg = jsonObject.getString("score_msg");

			return wallInfo;
		} catch (Exception e) {
			Logger.error("[ERR]", "json2WallInfo: " + e);
		}
		return null;
	}

	/**
	 * Returns adList when isSign is "0", else signAdList, but only after an ok response with a
	 * non-empty adList for pageType 0, 1 or 2; every other path returns null. The wallPage count
	 * goes to pageCount or signPageCount by the same isSign test.
	 */
	final List loadAdList(Context activity, int pageNo, int pageType,
			int imageType, String isSign) {

		List wallInfoList = null;

		// Pages are 1-based, so 0 or a negative number requests page 1.
		if (pageNo < 1) {
			pageNo = 1;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("sid=").append(NetworkUtil.getSid(activity));
		sb.append("&uuid=").append(NetworkUtil.getUuid(activity));
		sb.append("&pageNo=").append(pageNo);
		sb.append("&pageSize=").append(requestPageSize);
		sb.append("&page_type=").append(pageType);
		sb.append("&image_type=").append(imageType);
		sb.append("&isSign=").append(isSign);
		String requestParams = sb.toString();
		if (NetworkUtil.isNetworkAvailable(activity)) {

			byte[] responseBytes = HttpUtil2
					.post(activity,
							"http://sdk.adwall.example/EScore_Service/visit/page_adlistE.do",
							requestParams);
			if (null != responseBytes) {
				try {
					JSONObject returnJson = Util.Bytes2Json(responseBytes);
					Logger.debug("[SDK]", "adListFromServer returnJson: "
							+ returnJson.toString());

					String status = returnJson.getString("status");
					JSONObject data = returnJson.getJSONObject("data");
					if (data != null) {
						if (status.equalsIgnoreCase("ok")) {
							if (pageType == 0 || pageType == 1 || pageType == 2) {
								// 得到page条件
								JSONObject objWallPage = data
										.getJSONObject("wallPage");
								if (isSign.equals("0")) {
									pageCount = objWallPage.getInt("pageCount");
								} else
									signPageCount = objWallPage
											.getInt("pageCount");
								// 得到adlist
								JSONArray objAdList = data
										.getJSONArray("adList");

								// An empty or absent adList skips the return and reaches the
								// load-failed message after the try block.
								if (objAdList != null && objAdList.length() > 0) {
									for (int i = 0; i < objAdList.length(); i++) {
										JSONObject jsonWallInfo = objAdList
												.getJSONObject(i);
										WallInfo wallInfo = parseWallInfo(
												jsonWallInfo, pageType);
										if (wallInfo != null) {

											// Installed packages get state 3. Otherwise a state of
											// 0 is replaced by the state cached in
											// AdCache.adStates under the ad id, so a state
											// recorded earlier for the same id is kept across
											// reloads.
											if (AppUtil.isAppInstalled(activity,
													wallInfo.packageName))
												wallInfo.state = 3;
											if (wallInfo.state == 0) {
												AdStateHolder stateHolder = AdCache.adStates
														.get(String
																.valueOf(wallInfo.id));
												if (stateHolder != null) {
													wallInfo.state = stateHolder.wallInfo.state;
												}
											}
											// Entries accumulate, so the returned list holds every
											// page loaded since the last onDestroy. onDestroy does
											// not clear signAdList.
											if (isSign.equals("0")) {
												reportedAds.add(wallInfo);
												adList.add(wallInfo);
											} else
												signAdList.add(wallInfo);

										}
									}
									return isSign.equals("0") ? adList
											: signAdList;
								}
							}
						} else if (status.equalsIgnoreCase("error")) {
							// 错误代码错误信息
							String code = data.getString("code");
							String message = data.getString("message");
							if (pageType == 0 || pageType == 1 || pageType == 2) {
								// Codes starting with "1" send what=6, and any other code except
								// "5002" sends what=5; both only for pageType 0 with a non-null
								// context. An empty code makes substring throw, and the catch
								// swallows it.
								if (code != null
										&& code.substring(0, 1).equals("1")) {
									if (pageType == 0 && activity != null) {
										Message msg = Message.obtain();
										msg.what = 6;
										Bundle bundle = new Bundle();
										bundle.putString("message", message);
										msg.setData(bundle);
										handler.sendMessage(msg);
									}
								} else if ((code == null || !code
										.equals("5002"))) {
									if (pageType == 0 && activity != null) {
										Message msg = Message.obtain();
										msg.what = 5;
										Bundle bundle = new Bundle();
										bundle.putString("message", message);
										msg.setData(bundle);
										handler.sendMessage(msg);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 处理非正常状态的错误
				if (pageType == 0 || pageType == 1 || pageType == 2) {
					if (pageType == 0 && activity != null) {
						Message msg = Message.obtain();
						msg.what = 5;
						Bundle bundle = new Bundle();
						bundle.putString("message", Messages.loadFailed);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}

			} else {
				// A null response body and a missing network both send what=6 for any pageType,
				// whenever a context is given.
				if (activity != null) {
					Message msg = Message.obtain();
					msg.what = 6;
					Bundle bundle = new Bundle();
					bundle.putString("message", "请求数据为空");
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		} else {
			if (activity != null) {
				Message msg = Message.obtain();
				msg.what = 6;
				Bundle bundle = new Bundle();
				bundle.putString("message", "您还没有联网");
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		return wallInfoList;
	}

	List adList = new LinkedList();
	private int requestPageSize;
	/**
	 * Entries added since the last getAdList call whose ids still have to be reported.
	 */
	private List reportedAds = new LinkedList();
	private Thread thread;
	private int pageCount;
	List signAdList = new LinkedList();
	private int signPageCount;
	int pageSize = 1;
	Handler handler;

	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Each call rebinds the shared instance to the given context, so later downloads and activity
	 * starts use the last caller's context.
	 */
	public static ScoreAdListSDK getInstance(Context context) {
		if (instance == null) {
			instance = new ScoreAdListSDK();
		}
		instance.setContext(context);
		return instance;
	}

	/**
	 * For ad_type 0, state 2 is reset to 0 and its cache entry is dropped, then states 0 and 3
	 * start a download and other states do nothing. Any other ad_type is published through
	 * AppConstants.currentWallInfo and opened in WebActivity.
	 */
	public void downloadAd(WallInfo wallInfo) {

		if (wallInfo.ad_type == 0) {
			if (wallInfo.state == 2) {
				wallInfo.state = 0;
				AdCache.adStates.remove(String.valueOf(wallInfo.id));
			}

			if (wallInfo.state == 0
					|| wallInfo.state == 3) {
				AdDownloader.getInstance(context, handler).download(context, wallInfo);
			}
		} else {
			AppConstants.currentWallInfo = wallInfo;
			Intent intent = new Intent();
			intent.setClass(context, WebActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Writes the settings onto the static instance, so getInstance must have run first; the call
	 * returns without waiting for the task.
	 */
	public void getAdInitInfo(int requestPageSize, int pageSize, Handler handler) {
		instance.requestPageSize = requestPageSize;
		instance.pageSize = pageSize;
		instance.handler = handler;

		thread = new Thread(new AdInitTask(ScoreAdListSDK.this));
		thread.start();
	}

	/**
	 * Joins the ids in reportedAds with commas (ids 12 and 34 give "12,34"), passes them to a
	 * reporting task on its own thread, then clears reportedAds. A call with no new loads returns
	 * null even when adList is full.
	 */
	public List getAdList() {
		if (adList != null && reportedAds.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < reportedAds.size(); i++) {
				if (sb.toString().length() == 0) {
					sb.append(((WallInfo) reportedAds.get(i)).id);
				} else {
					sb.append("," + ((WallInfo) reportedAds.get(i)).id);
				}
			}
			new Thread(new AdReportTask(this, sb)).start();
			reportedAds.clear();
			return adList;
		}

		return null;
	}

	/**
	 * Works like getAdInitInfo but starts the sign-list task, and it overwrites the same thread
	 * field.
	 */
	public void getAdSignInfo(int requestPageSize, int pageSize, Handler handler) {
		instance.requestPageSize = requestPageSize;
		instance.pageSize = pageSize;
		instance.handler = handler;

		thread = new Thread(new AdSignTask(ScoreAdListSDK.this));
		thread.start();
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List getSignAdList() {
		return signAdList != null && signAdList.size() > 0 ? signAdList : null;
	}

	public int getSignPageCount() {
		return signPageCount;
	}

	// 跳转到落地页面
	public void gotoDetail(WallInfo wallInfo) {

		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("wallInfo", wallInfo);
		context.startActivity(intent);
	}

	/**
	 * Clears adList and reportedAds and resets pageSize, while signAdList, pageCount and
	 * signPageCount keep their values.
	 */
	public void onDestroy() {
		pageSize = 1;

		if (thread != null && thread.isAlive())
			thread.interrupt();

		if (adList != null && adList.size() > 0) {
			adList.clear();
		}
		if (reportedAds != null && reportedAds.size() > 0) {
			reportedAds.clear();
		}
	}

}
