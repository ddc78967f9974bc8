/*
 * Shows one activity page in the shared web view. The page comes either straight from targetUrl
 * or, when that is empty, from a detail request to ActivityService that returns the URL and the
 * name. Both paths fill activityEnvVar with the id, name and URL before calling super.initWebView
 * and loading the page. initEnvVar publishes that object as "activity". The share menu item builds
 * edition-specific share text and opens the platform picker.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.service.ActivityService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.SpUtils;
import com.brarara.share.onekeyshare.ShareSDKUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

public class ActivityActivity extends BaseWebViewActivity {
	
	/**
	 * Published by initEnvVar under "activity". Both load paths assign it before super.initWebView
	 * runs.
	 */
	private JsonObject activityEnvVar;
	private String name;
	private long activityId;
	private MenuItem shareItem;
	
	/**
	 * Kept as a no-op. Each load path calls super.initWebView itself, once activityEnvVar and the
	 * URL are known.
	 */
	@Override
	public void initWebView() {
		//不初始化
	}
	
	/**
	 * In the China edition the share text holds a link whose parameter is the id with an "a"
	 * prefix (id 42 becomes "a42"), run through Common.encrypt. That text is also saved under
	 * "localShareUrl" in SpUtils. In the other edition the text is the title followed by the
	 * international share link.
	 */
	private void executeShare() {
        String shareTitle = getResources().getString(R.string.msg_finish) + name + getResources().getString(R.string.msg_toast);
        String url = "";
        if(!SystemService.getInstance().isChinaEdition()){
            url = "https://m.share-intl.example/shareactivity/?activityId="+activityId;
            shareTitle += url;
        }
		ShareSDKUtil.ExtShareParams extShareParams = new ShareSDKUtil.ExtShareParams();
		if(SystemService.getInstance().isChinaEdition()){
			String shareId = "a"+activityId;
			try {
				shareId = Common.encrypt(shareId,"YOUR_ACTIVITY_SHARE_KEY_32_CHARS");
				// Swaps '=', '+' and '/' for '~', '*' and '-' so the encrypted id can sit in a
				// query string without escaping.
				shareId = shareId.replace("=","~").replace("+","*").replace("/","-");
				extShareParams.setUrl(targetUrl);
				localShareUrl = getResources().getString(R.string.msg_finish) + name + getResources().getString(R.string.msg_toast)+"https://m.share-cn.example/shareactivity/?e="+shareId+getResources().getString(R.string.msg_open_app)+getString(getApplicationInfo().labelRes);
				SpUtils.encode("localShareUrl",localShareUrl);
				ActivityActivity.this.isRemoveShareUrl = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			extShareParams.setText(localShareUrl);
		}else{
			extShareParams.setUrl(targetUrl);
			extShareParams.setText(shareTitle);
		}
		extShareParams.setTitle(name);
		// An image is attached only when a non-empty default share image path exists.
		String defaultImagePath = MundoService.getInstance().getDefaultShareImagePath();
		if(!StringUtils.isEmpty(defaultImagePath))
			extShareParams.setImagePath(defaultImagePath);
		// Extra payload for the share platforms. The activity id travels as "projectId" with type
		// "shareProject".
		JsonObject shareInfo = new JsonObject();
		shareInfo.addProperty("projectId",activityId);
		shareInfo.addProperty("name",name);
		shareInfo.addProperty("type", "shareProject");
		shareInfo.addProperty("subTitle", name);
		extShareParams.setExtInfo(shareInfo.toString());
		ShareSDKUtil.displayPlatforms(ActivityActivity.this, extShareParams);
		// Slides the share sheet in from the bottom while this screen stays still.
		overridePendingTransition(R.anim.anim_show_from_bottom, R.anim.anim_nothing);
	}
	
	/**
	 * Re-reads the "id" extra (0 when absent) and stores it in activityId as a side effect, then
	 * builds the env object from the title and the current targetUrl.
	 */
	private JsonObject generateActivityEvnVar(String title) {
		activityId = getLongExtra("id",0);
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("id", activityId);
		jsonObject.addProperty("name", title);
		jsonObject.addProperty("url", targetUrl);
		return jsonObject;
	}
	
	/**
	 * The request runs on the io scheduler and its result is handled on the main thread. On
	 * success the response object itself becomes activityEnvVar, so the page sees every field the
	 * server sent plus the id and name.
	 */
	private void getActivityDetail() {
		activityId = getLongExtra("id", 0);
		ActivityService.getInstance()
                .getActivityDetailV2(activityId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
                .doOnError(throwable -> { })
				.subscribe(new WcsSubscriber(ActivityActivity.this) {

					@Override
					public void success(JsonObject jsonobject) {
                        String url = JsonUtil.jsonElementToString(jsonobject.get("url"));
						name = JsonUtil.jsonElementToString(jsonobject.get("name"));
                        // Overwrites the response's id with the one from the intent, so the env
                        // object carries the id this screen was opened with.
                        jsonobject.addProperty("id",activityId);
                        jsonobject.addProperty("name",name);
						activityEnvVar = jsonobject;
						setTitle(name);
						ActivityActivity.super.initWebView();
						setContentView(webView);
						webView.loadUrl(url);
					}
		});
	}
	
	private boolean onShareItemClicked(MenuItem item) {
		executeShare(); 
		return true;
	}
	
	@Override
	public void initEnvVar() {
		// Registers the activity object before delegating to the base implementation.
		addEnvVar("activity", activityEnvVar);
		super.initEnvVar();
	}
	
	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		String title = getStringExtra("title", "");
		setTitle(title);
		showProgressView();
		// An empty targetUrl means the URL must be fetched first. Otherwise the "title" extra
		// doubles as the activity name.
		if(StringUtils.isEmpty(targetUrl)){
			getActivityDetail();
		}else{
			name = title;
			activityEnvVar = generateActivityEvnVar(title);
			//初始化环境变量
			super.initWebView();
			setContentView(webView);
			webView.loadUrl(targetUrl);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_activity, menu);
		MenuItem msgItem = menu.findItem(R.id.action_msg);
		msgItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				return true;
			}
		});
		shareItem = menu.findItem(R.id.menu_item_share);
		shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onShareItemClicked(item);
			}
		});
        // Sharing is offered only in the China edition; elsewhere the item stays hidden.
        if(!SystemService.getInstance().isChinaEdition()){
            shareItem.setVisible(false);
        }
		return true;
	}
}
