/*
 * Builds and runs the home screen's project list. It inflates the home layout into the base view
 * and wires up a pull-to-refresh list, a search bar that hides itself, and a panel shown when the
 * device is offline. It then pages through the searchProjects endpoint for the selected city. init
 * must run before the other methods because it creates the views they use; searchAllTask calls
 * init the first time and refreshProjects after that. loadProjects (shared responseHandler) and
 * searchProjects (a new handler per request carrying a flag) both pass the body to
 * handleProjectsResponse, which fills the adapter and advances startPosition.
 */
package com.brarara.wcs.util.home;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.ProjectGroupActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.SearchTaskActivity;
import com.brarara.wcs.TaskForProjectActivity;
import com.brarara.wcs.account.AliPayAcountActivity;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.ad.AdProjectActivity;
import com.brarara.wcs.base.BaseView;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.fragment.HomeFragment;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.BaseAsyncHttpResponseHandler;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.NetUtil;
import com.brarara.wcs.util.ShareSDKUtil;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.util.adapter.ProjectAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class HomeProjectsUtil extends BaseHomeUtil{
	private static final String logTag = HomeProjectsUtil.class.getSimpleName();
	
	/**
	 * Set to true at the end of init, even while the location dialog is still waiting;
	 * searchAllTask reads it to choose between init and refreshProjects.
	 */
	private boolean initialized;
	private FrameLayout homeLayout;
	private PullToRefreshListView projectsListView;
	private ProjectAdapter projectAdapter;
	private ViewStub wifiOffStub;
	private View wifiOffView;
	/**
	 * Page index sent as startPos. resetAndSearch and refreshProjects set it back to 0, and
	 * handleProjectsResponse adds one for each non-empty page, not for each item, so a first page
	 * of 10 projects moves it from 0 to 1.
	 */
	private int startPosition = 0;
	
	private View searchView;
	private Handler searchViewHideHandler;
	/**
	 * Milliseconds the search bar stays visible before a posted runnable hides it (6 seconds).
	 */
	private int searchViewHideDelay = 6000;
	
	private HomeActivity activity;
	private HomeFragment fragment;
	private BaseView view;
	
	public HomeProjectsUtil(HomeActivity activity, HomeFragment fragment, BaseView baseView){
		this.activity = activity;
		this.fragment = fragment;
		this.view = baseView;
		initialized = false;
	}
	
	/**
	 * With no stored latitude, the list is not loaded here; the dialog's cancel listener loads it
	 * once the dialog closes.
	 */
	public void init(){
		initViews();
		String latitude = SharedPrefsUtils.getStringPreference(activity, "lastLocationLan");
		if(StringUtils.isEmpty(latitude)){
			final ProgressDialog dialog = ProgressDialog.show(activity, "", "正在定位您的位置...", true);
		    Handler handler = new Handler();
		    // The delayed cancel() (not dismiss) is what fires the OnCancelListener set just
		    // below; the listener is in place well before the 3 seconds pass. The dialog is
		    // cancelable, so the back key can also end the wait early.
		    handler.postDelayed(new Runnable() {
		      public void run() {
		        dialog.cancel();
		      }
		    }, 3000);
	        dialog.setOnCancelListener(new WaitingForLocatedOnCancelListener());
		}else{
			loadProjects();
		}
		initialized = true;
	}
	
    /**
     * Builds the views in order: guide overlay, content layout, list, search bar, offline panel.
     * It then checks the network once, so an offline device sees the panel right away.
     */
    private void initViews(){
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	homeLayout = (FrameLayout)inflater.inflate(R.layout.home_layout, null);
    	
    	//判断是否首次安装本程序
		boolean isFirstInstall = SharedPrefsUtils.getBooleanPreference(activity, "isShowGuidePage", true);
		// Defaults to true and is written back as false right after the overlay is added, so the
		// guide image appears only on the first run.
		if(isFirstInstall){
			ImageView  homepageGuideView  =new  ImageView(activity); 
			
			homepageGuideView.setImageResource(R.drawable.homepageguide);
			homepageGuideView.setBackgroundColor(activity.getResources().getColor(android.R.color.black));
			// Alpha 150 out of 255 makes the black background partly see-through, so the home
			// screen shows behind the guide image.
			homepageGuideView.getBackground().setAlpha(150);
			homepageGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
			homepageGuideView.setOnClickListener(new MaskViewFirstLoadListener());
			ViewGroup.LayoutParams imageLayoutParmas = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			homepageGuideView.setLayoutParams(imageLayoutParmas);
			view.addView(homepageGuideView);
			
			SharedPrefsUtils.setBooleanPreference(activity, "isShowGuidePage", false);
		}
		
		
    	view.addViewToContentLayout(homeLayout);
    	
    	projectsListView = (PullToRefreshListView)homeLayout.findViewById(R.id.homeRefreshableView);
    	 
    	searchView = homeLayout.findViewById(R.id.searchView);
    	EditText searchBox = (EditText) searchView.findViewById(R.id.searchBox);
    	// Not focusable, so a tap opens SearchTaskActivity through searchClickListener instead of
    	// bringing up the keyboard.
    	searchBox.setFocusable(false);
    	searchBox.setOnClickListener(searchClickListener);
    	searchView.setOnClickListener(searchClickListener);
    	searchViewHideHandler = new Handler();
    	// Hides the search bar 6 seconds after the views are built; showSearchViewTemporarily
    	// shows it again the same way.
    	searchViewHideHandler.postDelayed(new Runnable() {
      		public void run() {
      			searchView.setVisibility(View.GONE);
      		}
		}, searchViewHideDelay);
    	
    	projectAdapter = new ProjectAdapter(activity);
    	
    	projectsListView.getRefreshableView().setOnItemClickListener(itemClickListener);
   	 	projectsListView.setOnRefreshListener(refreshListener);
   	 	projectsListView.getRefreshableView().setAdapter(projectAdapter);
   	 	
   	 	wifiOffStub = (ViewStub) homeLayout.findViewById(R.id.viewstub_wifi_off);
   	 	// The stub is inflated at once so that wifiOffView is non-null and checkNetwork can switch
   	 	// the panel on and off.
   	 	wifiOffView = wifiOffStub.inflate();
   	 	wifiOffView.findViewById(R.id.img_net).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The retry image leaves the panel in place and shows a toast while offline; once
				// online it hides the panel and reloads from page 0 with flag 2.
				if(!NetUtil.isNetAvailable(activity)){
					AndroidUtil.displayToast(activity, "当前网络不可用");
					return;
				}
				wifiOffStub.setVisibility(View.GONE);
				resetAndSearch();
				showSearchViewTemporarily();
			}
    	});
   	 	
   	 	checkNetwork();
    }
    
    /**
     * Fades out the first-run guide when tapped. The tag marks the first tap, so later taps on the
     * same view do not start the animation again.
     */
    private class MaskViewFirstLoadListener  implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if(tag == null){
				v.setTag(1);
				Animation ani_animation = new AlphaAnimation(1.0f,0f);
				ani_animation.setInterpolator(new AccelerateInterpolator());
				ani_animation.setStartOffset(500);
				ani_animation.setDuration(1000);
				AnimationSet set_animationSet = new AnimationSet(false);
				set_animationSet.addAnimation(ani_animation);
				v.setAnimation(set_animationSet);
				v.setVisibility(View.GONE);
			}
		}
	}
    
    /**
     * Returns false when offline, after showing the panel, emptying the list and stopping the pull
     * spinner. Returns true when online, or when the panel does not exist yet.
     */
    private boolean checkNetwork(){
    	if(wifiOffView != null){
    		if(!NetUtil.isNetAvailable(activity)){
        		wifiOffView.setVisibility(View.VISIBLE);
        		projectAdapter.clear();
        		projectsListView.onRefreshComplete();
        		return false;
        	}else{
        		wifiOffView.setVisibility(View.GONE);
        		return true;
        	}
    	}
    	
    	return true;
    }
    
    private void showSearchViewTemporarily(){
    	searchView.setVisibility(View.VISIBLE);
        searchViewHideHandler.postDelayed(new Runnable() {
      		public void run() {
      			searchView.setVisibility(View.GONE);
      		}
		}, searchViewHideDelay);
    }
    

    /**
     * First load, used by init and the location dialog. It uses a fresh client and the shared
     * responseHandler instead of searchProjects, so no flag is involved and the adapter is
     * appended to, not cleared.
     */
    private void loadProjects(){
    	AsyncHttpClient client = new AsyncHttpClient();
    	City city = AndroidUtil.getSelectedCity(activity);
    	RequestParams params = new RequestParams();
    	params.put("cityId", city.getCityId()+"");
    	params.put("startPos", startPosition+"");
    	AndroidUtil.debug(logTag, city.getName());
    	// Same endpoint and parameters as searchProjects.
    	final String url = ((LabawcsApp)activity.getApplication()).getHttpUrl("1/projects/searchProjects");
		view.showLoaderWheel();
		try{
			Application app = activity.getApplication();
			HttpUtil.setHttpCommon(client, url, params,app, responseHandler);
			Header[] headers = HttpUtil.getHeaders(app, url);
			client.get(app, url, headers, params, responseHandler);
		}catch(Exception ex){
			ex.printStackTrace();
		}
    }
    
    /**
     * Hides the loader wheel on either outcome; a failure is passed on for error handling only
     * when it has a response body.
     */
    private BaseAsyncHttpResponseHandler responseHandler = new BaseAsyncHttpResponseHandler(){
    	  @Override
    	  public void onSuccess(String arg0) {
    		  view.hideLoaderWheel();
    		  handleProjectsResponse(arg0);	
    	  }
       
    	  @Override
    	  public void onFailure(int errorCode, Header[] headers,byte[] responseBytes, Throwable error) {
    		  view.hideLoaderWheel();
    		  if(responseBytes != null){
    			  String responseBodyStr = new String(responseBytes);
    			  handleErrorResponse(errorCode, responseBodyStr);
    		  }
    	  }
    };
    
    // flag: 0 = initial load, 1 = load more, 2 = reset
    private class ProjectAsyncHttpResponseHandler extends AsyncHttpResponseHandlerNoDialogWrapper{
    	/**
    	 * Stays 0 unless setFlag is called; searchProjects always sets it before sending.
    	 */
    	private int flag;
    	
    	public ProjectAsyncHttpResponseHandler(Activity activityParam){
    		super(activityParam);
    	}
    	
    	public void setFlag(int flag){
    		this.flag = flag;
    	}
    	
    	@Override
    	public void onSuccessHandledException(String arg0) {
    		AndroidUtil.debug(logTag, "onSuccessHandledException");
    		// Flag 0 and flag 2 empty the adapter before the new page is added, so the list is
    		// replaced. Flag 1 keeps the current items and appends. Any other value just appends.
    		if(flag == 0){
    			projectAdapter.clear();
        		view.hideLoaderWheel();
    		}else if(flag == 1){
    			projectsListView.onRefreshComplete();
    		}else if(flag == 2){
    			projectAdapter.clear();
        		projectsListView.onRefreshComplete();
    		}
    		handleProjectsResponse(arg0);
    	}
       
    	@Override
    	public void onFailure(int errorCode, Header[] headers,byte[] responseBytes, Throwable arg3) {
    		// Base handling runs first; then only the indicator that matches the flag is cleared:
    		// the wheel for 0, the pull spinner for 1 or 2.
    		super.onFailure(errorCode, headers, responseBytes, arg3);
    		AndroidUtil.debug(logTag, "onFailure");
    		if(flag == 0){
        		view.hideLoaderWheel();
    		}else if(flag == 1 || flag == 2){
        		projectsListView.onRefreshComplete();
    		}
    	}
    }
    
    private void handleErrorResponse(int errorCode, String responseBodyStr){
    	AndroidUtil.debug(logTag, "responseBodyStr", responseBodyStr);
		// Only a 400 whose body starts with "{" is parsed. Error codes 10004 or 10005 log the user
		// out, open LoginActivity and replace the toast text. Code 20302 opens
		// AliPayAcountActivity. Every parsed error ends with a toast.
		if(errorCode == 400 && StringUtils.isNotEmpty(responseBodyStr) && responseBodyStr.startsWith("{")){
			JsonObject dataJson = new JsonParser().parse(responseBodyStr).getAsJsonObject();
			String error = dataJson.get("error").getAsString();
			AndroidUtil.debug(logTag, "error", error);
			int errorCodeInJson = dataJson.get("errorCode").getAsInt();
			
			if(10004 == errorCodeInJson || 10005 == errorCodeInJson){
				AndroidUtil.removeLoginUserInfo(activity);
				ShareSDKUtil.removeAccount(activity);
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("isGoHomePage", true);
				activity.startActivity(intent);
				error = "您的帐号已在别处登录,为了您的账号安全,若非您本人操作,建议您登录后修改密码";
			}else if(20302 == errorCodeInJson){
				Intent intent = new Intent(activity, AliPayAcountActivity.class);
				activity.startActivity(intent);
			}
			AndroidUtil.displayToast(activity, error);
		}
    }
    
    /**
     * Restarts from page 0 with flag 2, so the pull spinner is stopped and the old list is cleared
     * when the page arrives.
     */
    private void resetAndSearch(){
    	startPosition = 0;
    	searchProjects(2);
    }
    
    /**
     * Keeps startPosition as it is, so the request fetches the page after the last non-empty one
     * received.
     */
    private void loadMoreProjects(){
    	searchProjects(1);
    }
    
    /**
     * Like resetAndSearch, but with flag 0, so the full-screen loader wheel shows progress instead
     * of the pull spinner.
     */
    public void refreshProjects(){
    	startPosition = 0;
    	searchProjects(0);
    }
    
    public void searchProjects(int flag){
    	boolean networkOk = checkNetwork();
    	if(!networkOk){
    		return;
    	}
    	
    	// Only flag 0 uses the loader wheel; pulls already show the list's own refresh header, so
    	// the wheel is hidden for them.
    	if(flag == 0){
    		view.showLoaderWheel();
       	}else{
       		view.hideLoaderWheel();
       	}
    	
		final String url = ((LabawcsApp)activity.getApplication()).getHttpUrl("1/projects/searchProjects");
    	ProjectAsyncHttpResponseHandler projectAsyncHttpResponseHandler = new ProjectAsyncHttpResponseHandler(activity);
    	projectAsyncHttpResponseHandler.setFlag(flag);
    	City city = AndroidUtil.getSelectedCity(activity);
    	RequestParams requestParams = new RequestParams();
    	requestParams.put("cityId", city.getCityId()+"");
    	requestParams.put("startPos", startPosition+"");
    	HttpUtil.getWithHeaders(url, requestParams, activity.getApplication(), projectAsyncHttpResponseHandler);
    }
    
    /**
     * Saves totalTodo to preferences and passes it to the fragment's badge. Only project types 1,
     * 2, 3 and 7 are added; other types are dropped. startPosition still advances when every item
     * is filtered out: a page of 5 type-4 projects adds nothing but moves it from 0 to 1.
     */
    private void handleProjectsResponse(String arg0){
    	if(StringUtils.isNotEmpty(arg0)){
			JsonObject dataJson = new JsonParser().parse(arg0).getAsJsonObject();
			int totalTodo = dataJson.get("totalTodo").getAsInt();
			SharedPrefsUtils.setIntegerPreference(activity, "totalTodo", totalTodo);
			
			JsonArray projects = AndroidUtil.jsonElementToArray(dataJson.get("data"));
			if(projects.size() > 0){
				for(int i = 0; i < projects.size(); i++){
					JsonObject project = projects.get(i).getAsJsonObject();
					int projectType = AndroidUtil.jsonElementToInteger(project.get("projectType"));
					if(projectType == 1
						|| projectType == 2
						|| projectType == 3
						|| projectType == 7){
						projectAdapter.add(project);
					}
				}
				startPosition++;
			}
			fragment.refreshBadgeView(totalTodo);
		}
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    	@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view,
				int position,long id) {
    		// Clicked positions are shifted down by one before the adapter lookup, so position 1
    		// maps to adapter item 0.
    		int pos = position - 1;
    		int totalCount = projectAdapter.getCount();
    		if(totalCount == 0 || pos >= totalCount){
    			return;
    		}
    		JsonObject jsonObject = projectAdapter.getItem(pos);
			long taskId = AndroidUtil.jsonElementToLong(jsonObject.get("taskId"));
			int projectType = AndroidUtil.jsonElementToInteger(jsonObject.get("projectType"));
			
			Intent intent = null;
			// Type 1 with taskId 0 opens the project's task list with its JSON; with a non-zero
			// taskId it opens the task detail, passing the id as a string. Type 7 opens the ad
			// screen with no extras, and unknown types open nothing.
			if(projectType == 1){
				if(taskId == 0){
					intent = new Intent(activity, TaskForProjectActivity.class);
					intent.putExtra("projectJson", jsonObject.toString());
				}else{
					intent = new Intent(activity, DetailActivity.class);
					intent.putExtra("taskId", taskId+"");
				}
			}else if(projectType == 2){
				intent = new Intent(activity, TaskForProjectActivity.class);
				intent.putExtra("projectJson", jsonObject.toString());
			}else if(projectType == 3){
				intent = new Intent(activity, ProjectGroupActivity.class);
				intent.putExtra("projectJson", jsonObject.toString());
			}else if(projectType == 7){
				intent = new Intent(activity, AdProjectActivity.class);
			}
			
			if(intent != null){
				activity.startActivity(intent);
			}
		}
    };
    
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The result is ignored here, but each search path calls checkNetwork again and stops
			// if offline.
			checkNetwork();
			int mode = projectsListView.getCurrentMode();
			// 1: pull down to refresh, 2: pull up to load more
			if(1 == mode){
				// A pull down reloads page 0 and also brings back the search bar for another 6
				// seconds.
				resetAndSearch();
				showSearchViewTemporarily();
			}else if(2 == mode){
				loadMoreProjects();
			}
		}
	};
	
	/**
	 * Runs when the location dialog closes, by timer or by the back key. If no latitude was stored
	 * in the meantime, it sets location type 0 and loads anyway, using whatever city is currently
	 * selected.
	 */
	private class WaitingForLocatedOnCancelListener implements DialogInterface.OnCancelListener{
		@Override
		public void onCancel(DialogInterface dialog) {
			String newlatitude = SharedPrefsUtils.getStringPreference(activity, "lastLocationLan");
			LabawcsApp labawcsApp = (LabawcsApp)activity.getApplication();
			if(StringUtils.isEmpty(newlatitude)){
				labawcsApp.setLocationType(0);
			}
			loadProjects();
		}
	}
	
	private View.OnClickListener searchClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, SearchTaskActivity.class);
			activity.startActivity(intent);
		}
	};
	
	/**
	 * On first use it builds the screen through init; on later calls it reloads page 0 with the
	 * loader wheel.
	 */
	public void searchAllTask(){
		view.setTitle("所有的差事");
		if(initialized){
			refreshProjects();
		}else{
			init();
		}
	}

	/**
	 * Needs init to have run first, because searchView is created in initViews.
	 */
	public void hideSearchView(){
    	searchView.setVisibility(View.GONE);
    }
	
	public void showSearchView(){
    	searchView.setVisibility(View.VISIBLE);
    }

	/**
	 * Checks for null because hide and show can be called before init has inflated the layout.
	 */
	@Override
	public void hide() {
		if(homeLayout != null){
			homeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void show() {
		if(homeLayout != null){
			homeLayout.setVisibility(View.VISIBLE);
		}
	}
}
