/*
 * Shows the tasks of one project, passed in as a JSON string extra, either as a web page or as a
 * paged, filterable task list. When projectType is 2 it loads the project's categories URL into a
 * WebView and exposes a JavaScript bridge named wcs for sharing, titles, back handling and image
 * download. Otherwise it posts searchTasksForProject requests built from the selected city,
 * category, sort and page position, and feeds the results into a pull-to-refresh list. A flag (0
 * initial, 1 pull-up, 2 pull-down, 3 filter) travels with each request into its response handler,
 * which decides whether to clear the list and which indicator to stop. The shared loading field
 * makes refreshes and menu selections back off while a request is in flight, and a search box
 * backed by a per-customer history store opens SearchTaskResultActivity with the keyword and
 * current filters.
 */
package com.brarara.wcs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.MenuMode;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.menu.ExpandTabView;
import com.brarara.wcs.menu.PopupWindowMenu;
import com.brarara.wcs.menu.PopupWindowSecondaryMenu;
import com.brarara.wcs.sqlite.SearchHistorySource;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.HttpDownloader;
import com.brarara.wcs.util.ShareSDKUtil;
import com.brarara.wcs.util.adapter.SearchHistoryAdapter;
import com.brarara.wcs.util.adapter.TaskAdapter;
import com.brarara.wcs.util.webInterface.BaseWebAppInterface;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class TaskForProjectActivity extends BaseViewActivity {
	private static final String TAG = "TaskForProjectActivity";

	/**
	 * One of these is picked at random and shown in the notification view when an initial,
	 * pull-down or filter search returns no tasks.
	 */
	private static final String[] PROMPT_MESSAGES = { "呀!差事被抢光了，去抢别的差事!", "呀!差事被抢光了，去抢别的差事!成为金牌差使可以优先申请差事哦!", "很遗憾，这个差事已被抢光了，过2个小时再来看看吧!", "呀!差事被抢光了，过2个小时再来看看吧!" };

	/**
	 * Tag value put on searchImageView while the box holds text; the click handler compares the
	 * tag against this and against two drawable ids, so it acts as a third state beside them.
	 */
	private static final int SEARCH_MODE = 1;
	
	/**
	 * Home action with a left-arrow icon that goes through onBackPressed, so in web mode the page
	 * is asked first, as for the hardware back key.
	 */
	public class CancelAction extends ActionBar.AbstractAction {
		private CancelAction() {
			super(R.drawable.arrow_left);
		}

		/**
		 * The activity argument is not used; the icon comes from the private constructor.
		 */
		public CancelAction(Activity activity) {
			this();
		}

		@Override
		public void performAction(View view) {
			TaskForProjectActivity.this.onBackPressed();
		}
	}

	private class WebAppInterface extends BaseWebAppInterface {
		/**
		 * Numeric platform codes the page passes to share; a type matching none of them leaves the
		 * platform unset.
		 */
		private int weiboType = 1;
		private int wechatMomentsType = 23;
		private int wechatType = 22;
		private int qzoneType = 6;
		private int renrenType = 7;
		private TaskForProjectActivity activity;

		public WebAppInterface(TaskForProjectActivity activity, WebView webview) {
			super(activity, webview);
			this.activity = activity;
		}

		@JavascriptInterface
		public void share(int type, final String title, String subtitle, final String content) {
			final ShareSDKUtil.ExtShareParams extParams = new ShareSDKUtil.ExtShareParams();
			extParams.shareParams.setText(content);
			extParams.shareParams.setTitle(title);

			if (wechatType == type) {
				extParams.platform = Wechat.NAME;
			} else if (wechatMomentsType == type) {
				extParams.platform = WechatMoments.NAME;
			} else if (qzoneType == type) {
				extParams.platform = QZone.NAME;
			} else if (weiboType == type) {
				extParams.platform = SinaWeibo.NAME;
			} else if (renrenType == type) {
				extParams.platform = Renren.NAME;
			}
			extParams.silent = false;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					HashMap<String, Object> reqData = extParams.shareParams.toMap();
					// The platform name rides inside the same map, so ShareActivity receives
					// everything under the single reqData key.
					reqData.put("platform", extParams.platform);
					bundle.putSerializable("reqData", reqData);
					final Intent intent = new Intent(activity, ShareActivity.class);
					intent.putExtras(bundle);
					TaskForProjectActivity.this.startActivityForResult(intent, 1);
				}

			});
		}

		@JavascriptInterface
		public void shareEx(String parmas) {
			Bundle bundle = new Bundle();
			bundle.putString("params", parmas);
			final Intent intent = new Intent(activity, ShareActivity.class);
			intent.putExtras(bundle);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.startActivityForResult(intent, 1);
				}

			});
		}

		@JavascriptInterface
		public void setTitle(final String title) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.setTitle(title);
				}
			});
		}

		@JavascriptInterface
		public void ready() {

		}

		@JavascriptInterface
		public void back(String value) {
			AndroidUtil.debug("WebAppInterFace", "back value", value);
			if (!"true".equals(value)) {
				activity.finish();
			}
		}

		@JavascriptInterface
		public void img(String url) {
			downloadImage(url);
		}

		@SuppressLint("NewApi")
		private void downloadImage(final String url) {
			Uri imageUri = Uri.parse(url);
			// The name is everything after the last slash, query included: .../a/b.png gives b.png
			// and .../b.png?x=1 gives b.png?x=1, while a URL ending in a slash gives an empty name
			// and nothing is downloaded.
			final String fileName = url.substring(url.lastIndexOf("/") + 1);
			if (!isPlainFileName(fileName)) {
				return;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				DownloadManager.Request request = new DownloadManager.Request(imageUri);
				request.setDestinationInExternalPublicDir("wcs", fileName);
				DownloadManager downloadManager = (DownloadManager) TaskForProjectActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
				downloadManager.enqueue(request);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpDownloader httpDownloader = new HttpDownloader();
						httpDownloader.downloadAllFile(url, "/wcs", fileName);
					}
				}).start();
			}
		}

		/**
		 * True only for a non-empty single path segment that is not . or .. and contains no slash,
		 * backslash or NUL character.
		 */
		private boolean isPlainFileName(String name) {
			return StringUtils.isNotEmpty(name) && !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
		}
	}

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);
		setContentView(R.layout.task_for_project_layout);
		ButterKnife.inject(this);
		this.setHomeAction(new CancelAction());

		startPos = 0;
		LayoutInflater inflater = LayoutInflater.from(this);
		// The tag starts as the search drawable id, which searchImageClickListener treats as the
		// closed state that opens the box.
		searchImageView.setTag(Integer.valueOf(R.drawable.search_selector));
		searchBox.clearFocus();
		searchBox.addTextChangedListener(searchTextWatcher);
		searchBox.setOnTouchListener(searchBoxTouchListener);
		// Drawn at the right end of the box once text is typed; the touch listener treats that
		// area as the clear button.
		clearDrawable = getResources().getDrawable(R.drawable.txt_search_clear);
		searchImageView.setOnClickListener(searchImageClickListener);
		taskWebView.setBackgroundColor(getResources().getColor(R.color.darkgray));

		String projectJson = getIntent().getStringExtra("projectJson");
		project = new JsonParser().parse(projectJson).getAsJsonObject();
		String projectName = AndroidUtil.jsonElementToString(project.get("projectName"));
		this.projectLocationFlag = AndroidUtil.jsonElementToInteger(project.get("projectLocationFlag"));
		this.projectType = AndroidUtil.jsonElementToInteger(project.get("projectType"));
		String projectCategories = AndroidUtil.jsonElementToString(project.get("projectCategories"));
		this.projectId = project.get("projectId").getAsLong();
		this.setTitle(projectName);
		// Type 2 shows projectCategories as a web page and builds no menus; if that value is empty
		// nothing is loaded.
		if (projectType == 2) {
			if (StringUtils.isNotEmpty(projectCategories)) {
				loadWebPage(projectCategories);
			}
		} else {
			// categoriesLoaded false makes the first press of the category tab fetch the
			// categories.
			loading = false;
			this.categoriesLoaded = false;

			this.taskAdapter = new TaskAdapter(TaskForProjectActivity.this);
			((ListView) taskRefreshableView.getRefreshableView()).setOnItemClickListener(taskItemClickListener);
			((ListView) taskRefreshableView.getRefreshableView()).setAdapter(taskAdapter);
			taskRefreshableView.setOnRefreshListener(refreshListener);

			menuViews = new ArrayList<View>();
			menuTitles = new ArrayList<String>();
			// With a categories label the first tab is a category menu whose content is built only
			// on its first press; the tab does not animate open by itself, and the press handler
			// either fetches categories or starts the animation once they exist.
			if (StringUtils.isNotEmpty(projectCategories)) {
				menuTitles.add(projectCategories);
				this.expandTabView.setAutoStartAnimation(false);
				this.expandTabView.setOnButtonClickListener(new ExpandTabView.OnButtonClickListener() {
					@Override
					public void onClick(int selectPosition) {
						if (!categoriesLoaded) {
							getProjectCategories(projectId);
						} else {
							expandTabView.startAnimation();
						}
					}
				});
			} else {
				// Without categories the sort menu is the only tab and uses the single-tab
				// background.
				this.addSortMenu(false);
				this.expandTabView.setViews(menuViews);
			}

			// The sort tab's title starts as the first sort label, so in list mode menuTitles ends
			// with one or two entries.
			menuTitles.add(LabaConstants.sortOptionLabels[0]);
			this.expandTabView.setTitle(menuTitles);
		}
		// With two tabs the search box takes half the width left after 47dp; if dip2px(47) returns
		// 141 on a 1080px screen, the box is (1080 - 141) / 2 = 469px. In web mode menuTitles is
		// null and this is skipped.
		if (this.menuTitles != null && menuTitles.size() == 2) {
			WindowManager manage = getWindowManager();
			Display display = manage.getDefaultDisplay();
			int width = display.getWidth();
			ViewGroup.LayoutParams params = searchBox.getLayoutParams();
			params.width = (width - AndroidUtil.dip2px(TaskForProjectActivity.this, 47)) / 2;
			searchBox.setLayoutParams(params);
		}
		if (projectType != 2) {
			// Runs after the list and its adapter are set up, since the response handler fills
			// taskAdapter.
			initTask();
		}
		// Captured as final so the footer's click listener can read customerId later.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Inflated with no parent, so the footer is given explicit list layout params with a 40dp
		// height; tapping it clears the stored history.
		View searchHistoryListViewFooter = inflater.inflate(R.layout.list_view_footer, null);
		AbsListView.LayoutParams searchHistoryListViewFooterParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(TaskForProjectActivity.this, 40));
		searchHistoryListViewFooter.setLayoutParams(searchHistoryListViewFooterParams);
		searchHistoryListView.addFooterView(searchHistoryListViewFooter);
		searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) {
				// Opens the search result screen with the tapped keyword and the same project,
				// category and location extras a typed search sends.
				String keyword = ((JsonObject) searchHistoryAdapter.getItem(location)).get("keyword").getAsString();
				int projectLocationFlag = AndroidUtil.jsonElementToInteger(project.get("projectLocationFlag"));
				final Intent i = new Intent(TaskForProjectActivity.this, SearchTaskResultActivity.class);

				i.putExtra("search_keyword", keyword);
				i.putExtra("project_id", projectId);
				i.putExtra("category_id", categoryId);
				i.putExtra("project_location_flag", projectLocationFlag);
				startActivity(i);
			}
		});

		searchHistoryListViewFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With customerId absent it reads as 0 and nothing is cleared; otherwise the list
				// and the stored history for that customer are cleared together.
				long userId = prefs.getLong("customerId", 0);
				if (userId != 0) {
					SearchHistorySource searchHistorySource = new SearchHistorySource(TaskForProjectActivity.this);
					searchHistorySource.open();
					searchHistoryAdapter.clear();
					searchHistorySource.clearAll(userId);
					searchHistorySource.close();
				}
			}
		});
		// Assigned last; the listeners above read searchHistoryAdapter only when invoked, after
		// onCreate has set it.
		searchHistoryAdapter = new SearchHistoryAdapter(TaskForProjectActivity.this);
		searchHistoryListView.setAdapter(searchHistoryAdapter);
	}

	/**
	 * Reloads the history list with the current customer's keywords matching the trimmed box text,
	 * opening the store only around the query. The list is only made visible here, never hidden;
	 * with no matches it keeps its visibility, and the cancel branch of searchImageClickListener
	 * is what hides it.
	 */
	private void refreshSearchHistory() {
		long userId = PreferenceManager.getDefaultSharedPreferences(this).getLong("customerId", 0);
		if (userId != 0) {
			SearchHistorySource searchHistorySource = new SearchHistorySource(TaskForProjectActivity.this);
			searchHistorySource.open();
			searchHistoryAdapter.clear();
			List<JsonObject> listview = searchHistorySource.searchKeywordsByCustomerId(userId, searchBox.getText().toString().trim());
			for (JsonObject jsonObject : listview) {
				searchHistoryAdapter.add(jsonObject);
			}
			searchHistorySource.close();
			if (listview.size() > 0) {
				if (!searchHistoryListView.isShown()) {
					searchHistoryListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Changes the look only on a switch between empty and non-empty text, tracked by
	 * drawableHidden: non-empty shows the clear icon and tags the button SEARCH_MODE so a click
	 * submits, empty removes the icon and tags it as cancel. History is refreshed on every change.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		private boolean drawableHidden = true;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				if (!drawableHidden) {
					searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					searchImageView.setImageResource(R.drawable.cancel_search_bt_selector);
					searchImageView.setTag(Integer.valueOf(R.drawable.cancel_search_bt_selector));
					drawableHidden = true;
				}
			} else {
				if (drawableHidden) {
					searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
					searchImageView.setImageResource(R.drawable.search_selector);
					searchImageView.setTag(Integer.valueOf(SEARCH_MODE));
					drawableHidden = false;
				}
			}
			refreshSearchHistory();
		}

	};

	/**
	 * On finger lift near the right edge of a non-empty box, clears the text as if the clear icon
	 * was pressed. The event is still passed to the box while its input type is TYPE_NULL, then
	 * the saved type is put back; returning true stops the box from handling the same event again.
	 */
	private View.OnTouchListener searchBoxTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 这个值越大能够响应的地方越小，这个值一越小，能够相应的区域就越大
					int curX = (int) event.getX();

					// Example: in a 300px-wide box a lift at any x above 262 counts as a tap on
					// the clear icon.
					if (curX > v.getWidth() - 38 && !TextUtils.isEmpty(searchBox.getText())) {
						searchBox.setText("");
						int cacheInputType = searchBox.getInputType();
						searchBox.setInputType(InputType.TYPE_NULL);
						searchBox.onTouchEvent(event);
						searchBox.setInputType(cacheInputType);
						searchImageView.setImageResource(R.drawable.cancel_search_bt_selector);
						searchImageView.setTag(Integer.valueOf(R.drawable.cancel_search_bt_selector));
						consumed = true;
					}
					break;
			}
			return consumed;
		}
	};

	private View.OnClickListener searchImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// No search while the loader wheel is up or the list is empty; each case only shows a
			// toast.
			if (isShownLoaderWheel()) {
				showToast("数据加载中...");
			} else if (taskAdapter.getCount() == 0) {
				showToast("此列表中没有数据可供搜索...");
			} else {
				// Closes any open tab menu before the search box takes over.
				expandTabView.onPressBack();
				InputMethodManager imm = (InputMethodManager) TaskForProjectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The tag holds the button's state: search drawable opens the box and keyboard,
				// cancel drawable hides box, keyboard and history, and SEARCH_MODE submits the
				// typed keyword.
				int drawableId = ((Integer) searchImageView.getTag()).intValue();

				if (drawableId == R.drawable.search_selector) {
					searchImageView.setImageResource(R.drawable.cancel_search_bt_selector);
					searchImageView.setTag(Integer.valueOf(R.drawable.cancel_search_bt_selector));
					searchBox.setVisibility(View.VISIBLE);
					searchBox.setFocusable(true);
					searchBox.requestFocus();
					searchBox.setFocusableInTouchMode(true);
					imm.showSoftInput(searchBox, 0);
					refreshSearchHistory();
				} else if (drawableId == R.drawable.cancel_search_bt_selector) {
					searchImageView.setImageResource(R.drawable.search_selector);
					searchImageView.setTag(Integer.valueOf(R.drawable.search_selector));
					searchBox.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
					searchHistoryListView.setVisibility(View.GONE);
				} else if (drawableId == SEARCH_MODE) {
					String keyword = searchBox.getText().toString();
					int projectLocationFlag = AndroidUtil.jsonElementToInteger(project.get("projectLocationFlag"));
					final Intent i = new Intent(TaskForProjectActivity.this, SearchTaskResultActivity.class);

					i.putExtra("search_keyword", keyword);
					i.putExtra("project_id", projectId);
					i.putExtra("category_id", categoryId);
					i.putExtra("project_location_flag", projectLocationFlag);
					startActivity(i);
				}

			}
		}
	};

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// While a request is loading the gesture is ended at once, so no second request
			// overlaps; otherwise the mode picks pull-down or pull-up.
			if (loading) {
				taskRefreshableView.onRefreshComplete();
			} else {
				int currentMode = taskRefreshableView.getCurrentMode();
				// 1: pulled down, 2: pulled up
				if (1 == currentMode) {
					mainRefreshableViewDropDownRefresh();
				} else if (2 == currentMode) {
					mainRefreshableViewPullUpRefresh();
				}
			}

		}
	};

	private AdapterView.OnItemClickListener taskItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View row, int location, long arg3) {
			// The pull-to-refresh list places one row before the adapter items, so the position is
			// shifted back by one: row 1 is adapter item 0.
			JsonObject obj = (JsonObject) taskAdapter.getItem(location - 1);
			final Intent intent = new Intent(TaskForProjectActivity.this, DetailActivity.class);
			intent.putExtra("taskId", obj.get("taskId").getAsString());
			startActivity(intent);
		}
	};

	/**
	 * Pull-down restarts paging at 0 with flag 2, which empties the list when the response
	 * arrives.
	 */
	public void mainRefreshableViewDropDownRefresh() {
		startPos = 0;
		doSearchWork(2);
	}

	/**
	 * Pull-up keeps startPos, which each non-empty response advanced, so the next page is fetched
	 * and appended.
	 */
	public void mainRefreshableViewPullUpRefresh() {
		doSearchWork(1);
	}

	/**
	 * First load with flag 0, which shows the full-screen loader wheel.
	 */
	public void initTask() {
		startPos = 0;
		doSearchWork(0);
	}

	/**
	 * Run after a category or sort choice: restarts at 0, and flag 3 shows the loader and empties
	 * the list on response.
	 */
	public void dofilterSearch() {
		startPos = 0;
		doSearchWork(3);
	}

	public void doSearchWork(int flag) {
		// Set before posting so refresh and menu handlers back off until this request's handler
		// clears it on success or failure; only flags 0 and 3 show the loader wheel.
		loading = true;
		if (flag == 3 || flag == 0) {
			showLoaderWheel();
		}
		hideNotificationView();
		String url = ((LabawcsApp) this.getApplication()).getHttpUrl("1/tasks/searchTasksForProject");
		// A new handler per request keeps its own copy of the flag, so it can tell which kind of
		// request it answers.
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler(TaskForProjectActivity.this);
		asyncHttpResponseHandler.setFlag(flag);

		HttpUtil.postWithHeaders(url, buildRequestParams(), getApplication(), asyncHttpResponseHandler);

	}

	/**
	 * Filter state sent with every search; sorting -1 means the sorting parameter is left out.
	 */
	private int sorting = -1;
	private String distance = "5001M";
	private int locationType = 0;
	private int categoryId = 0;

	/**
	 * Every value is sent as a string, and position comes from the selected city, not the device.
	 * startPos goes up by one per non-empty response rather than by item count: after two
	 * non-empty pages pull-up sends startPos=2.
	 */
	private RequestParams buildRequestParams() {
		City city = AndroidUtil.getSelectedCity(this);
		RequestParams requestParams = new RequestParams();
		requestParams.put("cityId", "" + city.getCityId());
		requestParams.put("projectId", "" + this.projectId);
		requestParams.put("locationType", "" + locationType);
		requestParams.put("categoryId", "" + categoryId);
		requestParams.put("latitude", city.getLatitude());
		requestParams.put("longitude", city.getLongitude());
		requestParams.put("taskPolygon", "");
		requestParams.put("distance", distance);
		requestParams.put("startPos", "" + startPos);
		requestParams.put("lastSearchTime", "");
		requestParams.put("taskTodoFlag", "");
		requestParams.put("keyword", "");
		if (sorting != -1) {
			requestParams.put("sorting", "" + sorting);
		}
		AndroidUtil.debug("TaskForProjectActivity", requestParams.toString());
		return requestParams;
	}

	/**
	 * Filled by TaskForProjectActivity$$ViewInjector when ButterKnife.inject runs; package-private
	 * so that injector can assign them.
	 */
	@InjectView(R.id.taskWebView)
	WebView taskWebView;

	@InjectView(R.id.taskWrapperView)
	View taskWrapperView;

	@InjectView(R.id.taskRefreshableView)
	PullToRefreshListView taskRefreshableView;

	@InjectView(R.id.expandTabView)
	ExpandTabView expandTabView;

	@InjectView(R.id.searchImageView)
	ImageView searchImageView;

	@InjectView(R.id.searchBox)
	EditText searchBox;

	@InjectView(R.id.searchHistoryListView)
	ListView searchHistoryListView;

	private ArrayList<View> menuViews;
	private final int initialFlag = 1;
	/**
	 * True from the start of a request until its handler's success or failure; shared by list
	 * searches and the category fetch.
	 */
	private boolean loading;
	private SearchHistoryAdapter searchHistoryAdapter;

	// For first menuTitle
	private boolean categoriesLoaded;
	private TaskAdapter taskAdapter;
	private int projectType;
	/**
	 * Page position sent as startPos; reset to 0 by every search except pull-up.
	 */
	private int startPos;
	private JsonObject project;
	private long projectId;
	private ArrayList<String> menuTitles;
	private int projectLocationFlag;
	private Drawable clearDrawable;

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebPage(String mUrl) {
		this.showLoaderWheel();
		String pageUrl;
		if (mUrl.contains("?")) {
			pageUrl = mUrl + "&source=2";
		} else {
			pageUrl = mUrl + "?source=2";
		}
		AndroidUtil.debug(TAG, pageUrl);
		this.taskWebView.setVisibility(View.VISIBLE);
		this.taskWrapperView.setVisibility(View.GONE);
		this.taskWebView.setVerticalScrollBarEnabled(false);
		this.taskWebView.setHorizontalScrollBarEnabled(false);
		this.taskWebView.setWebViewClient(new TaskWebViewClient());
		this.taskWebView.addJavascriptInterface(new WebAppInterface(this, taskWebView), "wcs");
		this.taskWebView.loadUrl(pageUrl);
		WebSettings mWebSettings = this.taskWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setUseWideViewPort(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fetches the category tree on the first press of the category tab. On success it builds a
	 * two-level menu when projectCategories2 has entries and a flat menu otherwise, then adds the
	 * sort menu with the right-hand background, hands both to the tab view and opens it.
	 * categoriesLoaded turns true only on success, so a failed fetch is tried again on the next
	 * press.
	 */
	public void getProjectCategories(long projectId) {
		this.loading = true;
		this.showLoaderWheel();
		RequestParams requestParams = new RequestParams();
		requestParams.put("projectId", "" + projectId);
		String url = ((LabawcsApp) this.getApplication()).getHttpUrl("1/projects/getProjectCategories");
		HttpUtil.getWithHeaders(url, requestParams, this.getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(TaskForProjectActivity.this) {
			@Override
			public void onSuccessHandledException(String response) {
				loading = false;
				categoriesLoaded = true;
				hideLoaderWheel();
				JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
				JsonArray projectCategories = AndroidUtil.jsonElementToArray(jsonObject.get("projectCategories"));
				JsonArray projectCategories2 = AndroidUtil.jsonElementToArray(jsonObject.get("projectCategories2"));
				if (projectCategories2 != null && projectCategories2.size() > 0) {
					final PopupWindowSecondaryMenu categoryPopupWindowMenu = new PopupWindowSecondaryMenu(TaskForProjectActivity.this, R.drawable.choosearea_bg_left);
					for (int i = 0; i < projectCategories.size(); i++) {
						MenuMode mode = new MenuMode();
						JsonObject obj = projectCategories.get(i).getAsJsonObject();
						String name = obj.get("name").getAsString();
						String id = obj.get("id").getAsString();
						mode.setId(id);
						mode.setName(name);
						categoryPopupWindowMenu.getGroupsListViewAdapter().add(mode);
					}
					// A child is placed under the parent whose id equals the first two characters
					// of the child id read as a number: child id 0312 goes under parent 3. A child
					// id shorter than two characters throws.
					SparseArray<LinkedList<MenuMode>> children = new SparseArray<LinkedList<MenuMode>>();

					for (int i = 0; i < projectCategories.size(); i++) {
						JsonObject parentObj = projectCategories.get(i).getAsJsonObject();
						int parentId = parentObj.get("id").getAsInt();
						LinkedList<MenuMode> childrenItem = new LinkedList<MenuMode>();
						for (int j = 0; j < projectCategories2.size(); j++) {
							JsonObject childredObj = projectCategories2.get(j).getAsJsonObject();
							String childredId = childredObj.get("id").getAsString();
							String childredObjName = childredObj.get("name").getAsString();
							String subChildredId = childredId.substring(0, 2);
							if (Integer.parseInt(subChildredId) == parentId) {
								MenuMode mode = new MenuMode();
								mode.setId(childredId + "");
								mode.setName(childredObjName);
								childrenItem.add(mode);
							}
						}
						// Every parent gets an entry, an empty list when no child matches, which
						// the group listener below relies on.
						children.append(parentId, childrenItem);
					}
					categoryPopupWindowMenu.setChildren(children);
					TaskForProjectActivity.this.menuViews.add(categoryPopupWindowMenu);
					categoryPopupWindowMenu.setmChildredOnSelectListener(new PopupWindowSecondaryMenu.OnSelectListener() {
						@Override
						public void getValue(MenuMode menuMode) {
							if (loading) {
								AndroidUtil.displayToast(TaskForProjectActivity.this, "正在加载数据...");
							} else {
								// A child choice filters by the child's full id and updates the
								// tab to show it.
								TaskForProjectActivity.this.categoryId = Integer.parseInt(menuMode.getId());
								dofilterSearch();
								expandTabView.onRefresh(menuViews, categoryPopupWindowMenu, menuMode);
							}
						}

					});
					categoryPopupWindowMenu.setmGroupsListOnSelectListener(new PopupWindowSecondaryMenu.OnSelectListener() {

						@Override
						public void getValue(MenuMode menuMode) {
							// A group click filters only when that group has no children; groups
							// with children leave the choice to their child list.
							LinkedList<MenuMode> menuLinkedList = categoryPopupWindowMenu.getChildren().get(Integer.parseInt(menuMode.getId()));
							if (menuLinkedList.size() == 0) {
								if (loading) {
									AndroidUtil.displayToast(TaskForProjectActivity.this, "正在加载数据...");
								} else {
									TaskForProjectActivity.this.categoryId = Integer.parseInt(menuMode.getId());
									dofilterSearch();
									expandTabView.onRefresh(menuViews, categoryPopupWindowMenu, menuMode);
								}
							}

						}
					});
					// A default selection is made only when there is more than one group.
					if (categoryPopupWindowMenu.getGroupsListViewAdapter().getCount() > 1) {
						categoryPopupWindowMenu.setDefaultSelect();
					}
				} else {
					final PopupWindowMenu categoryPopupWindowMenu = new PopupWindowMenu(TaskForProjectActivity.this, R.drawable.choosearea_bg_left);
					for (int i = 0; i < projectCategories.size(); i++) {
						MenuMode mode = new MenuMode();
						JsonObject obj = projectCategories.get(i).getAsJsonObject();
						String name = obj.get("name").getAsString();
						String id = obj.get("id").getAsString();
						mode.setId(id);
						mode.setName(name);
						categoryPopupWindowMenu.getAdapter().add(mode);
					}
					TaskForProjectActivity.this.menuViews.add(categoryPopupWindowMenu);
					categoryPopupWindowMenu.getAdapter().notifyDataSetChanged();
					categoryPopupWindowMenu.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {
						@Override
						public void getValue(MenuMode menuMode) {
							if (loading) {
								showToast("正在加载数据...");
							} else {
								TaskForProjectActivity.this.categoryId = Integer.parseInt(menuMode.getId());
								dofilterSearch();
								expandTabView.onRefresh(menuViews, categoryPopupWindowMenu, menuMode);
							}
						}

					});
				}
				// Sort is added after the category menu so the views line up with menuTitles:
				// category first, then sort.
				TaskForProjectActivity.this.addSortMenu(true);
				TaskForProjectActivity.this.expandTabView.setViews(TaskForProjectActivity.this.menuViews);
				TaskForProjectActivity.this.expandTabView.startAnimation();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				loading = false;
				hideLoaderWheel();
			}

		});
	}

	/**
	 * Builds the sort menu from LabaConstants.sortOrderCodes and sortOptionLabels by matching
	 * index. With projectLocationFlag 0 the last entry is left out (four codes give three
	 * options), and any value other than 0 or 1 gives an empty menu. Resets sorting to -1 so
	 * searches send no sort until one is chosen.
	 */
	private void addSortMenu(boolean isMultiTab) {
		int sortPopupWindowMenuBg = R.drawable.choosearea_bg_mid;
		if (isMultiTab) {
			sortPopupWindowMenuBg = R.drawable.choosearea_bg_right;
		}
		final PopupWindowMenu sortPopupWindowMenu = new PopupWindowMenu(TaskForProjectActivity.this, sortPopupWindowMenuBg);
		int menuSize = 0;
		if (this.projectLocationFlag == 1) {
			menuSize = LabaConstants.sortOrderCodes.length;
		} else if (this.projectLocationFlag == 0) {
			menuSize = LabaConstants.sortOrderCodes.length - 1;
		}
		this.sorting = -1;

		for (int i = 0; i < menuSize; i++) {
			MenuMode mode = new MenuMode();
			mode.setId("" + LabaConstants.sortOrderCodes[i]);
			mode.setName(LabaConstants.sortOptionLabels[i]);
			sortPopupWindowMenu.getList().add(mode);
		}
		sortPopupWindowMenu.getAdapter().notifyDataSetChanged();
		sortPopupWindowMenu.setOnSelectListener(new PopupWindowMenu.OnSelectListener() {

			@Override
			public void getValue(MenuMode menuMode) {
				if (loading) {
					showToast("正在加载数据...");
				} else {
					TaskForProjectActivity.this.sorting = Integer.parseInt(menuMode.getId());
					dofilterSearch();
					expandTabView.onRefresh(menuViews, sortPopupWindowMenu, menuMode);
				}

			}
		});
		menuViews.add(sortPopupWindowMenu);
	}

	/**
	 * Response handler for one search request; doSearchWork sets its flag before the request is
	 * sent.
	 */
	private class AsyncHttpResponseHandler extends AsyncHttpResponseHandlerNoDialogWrapper {

		public AsyncHttpResponseHandler(Activity activity) {
			super(activity);
		}

		private int flag = 0;

		public void setFlag(int flag) {
			this.flag = flag;
		}

		@Override
		public void onSuccessHandledException(String response) {
			AndroidUtil.debug(TAG, "response", response);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TaskForProjectActivity.this).edit();
			loading = false;

			// Flags 0, 2 and 3 empty the list before the new rows are added and flag 1 appends;
			// the wheel is stopped for 0 and 3 and the pull indicator for 1 and 2.
			if (flag == 3) {
				// clear adapter
				taskAdapter.clear();
				taskAdapter.notifyDataSetChanged();
				hideLoaderWheel();
			} else if (flag == 2) {
				taskAdapter.clear();
				taskAdapter.notifyDataSetChanged();
				taskRefreshableView.onRefreshComplete();
			} else if (flag == 1) {
				taskRefreshableView.onRefreshComplete();
			} else if (flag == 0) {
				// clear adapter
				taskAdapter.clear();
				hideLoaderWheel();
			}

			JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
			JsonArray jsonArray = AndroidUtil.jsonElementToArray(jsonObject.get("data"));
			AndroidUtil.jsonElementToInteger(jsonObject.get("totalNum"));
			String lastSearchTime = AndroidUtil.jsonElementToString(jsonObject.get("lastSearchTime"));

			// totalTodo must be in the response; it is stored with the last search time in default
			// preferences.
			int totalTodo = jsonObject.get("totalTodo").getAsInt();
			editor.putInt("totalTodo", totalTodo);
			editor.putString("search_task_for_project_last_update_time", lastSearchTime);
			editor.commit();

			// Only a non-empty page advances startPos, so an empty pull-up asks for the same
			// position next time.
			if (jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonObject object = jsonArray.get(i).getAsJsonObject();
					taskAdapter.add(object);
				}
				startPos++;
			} else {
				if (flag == 2) {
					showToast("数据已经更新...");
				} else if (flag == 1) {
					showToast("后面没任务了...");
				}
				// Pull-up with no results only shows a toast; the other flags also show a random
				// message from PROMPT_MESSAGES in the notification view.
				if (flag == 0 || flag == 2 || flag == 3) {
					Random randomGenerator = new Random();
					String promptStr = PROMPT_MESSAGES[randomGenerator.nextInt(PROMPT_MESSAGES.length)];
					showNotificationView();
					setReminderTextViewValue(promptStr);
				}

			}
			taskAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			loading = false;
			if (flag == 3) {
				hideLoaderWheel();
			} else if (flag == 2) {
				taskRefreshableView.onRefreshComplete();
			} else if (flag == 1) {
				taskRefreshableView.onRefreshComplete();
			} else if (flag == 0) {
				hideLoaderWheel();
			}
		}

	}

	/**
	 * Keeps every link inside the WebView by loading it there and returning true. The loader wheel
	 * from loadWebPage is hidden on page finish, load error or SSL error, and SSL errors cancel
	 * the load.
	 */
	private class TaskWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			TaskForProjectActivity.this.hideLoaderWheel();

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			TaskForProjectActivity.this.hideLoaderWheel();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			TaskForProjectActivity.this.hideLoaderWheel();
			handler.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		if (projectType == 2) {
			taskWebView.loadUrl("javascript:if(window.sv&&window.sv.back){var result=sv.back();wcs.back(result);}else{wcs.back('false');}");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					boolean result = data.getBooleanExtra("result", false);
					taskWebView.loadUrl("javascript:sv.shareCallback(" + result + ");");
					break;
			}
		}
	}
}
