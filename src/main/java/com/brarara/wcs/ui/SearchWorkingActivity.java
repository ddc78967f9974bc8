/*
 * Shows a keyword search over the user's working and assigned tasks, with the search box placed as
 * a custom view in the action bar. A search starts from the keyboard search action, from a scanned
 * code that ActivityUtility.dispatcherAfterScanCode does not handle, from pull-down refresh or
 * from onResume. Each of these resets since to 0 and calls searchTask, which requests results off
 * the main thread and, back on it, replaces or extends taskList behind the shared adapter. Pull-up
 * paging recomputes since from the loaded rows and stops once it reaches totalNum. EventBus task
 * events update rows in place.
 */
package com.brarara.wcs.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.WorkingStatusTaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.taskinterface.RefreshTaskListInterface;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

public class SearchWorkingActivity extends BaseFilterActivity implements
		RefreshTaskListInterface,SetScanOverListener {
	/**
	 * The left search icon is always set; drawableClear is added on the right only while the box
	 * has text and a visible cursor.
	 */
	@BindDrawable(R.drawable.ic_search_normal)
	public Drawable drawableLeft;
	@BindDrawable(R.drawable.icon_clear)
	public Drawable drawableClear;
	@BindView(R.id.stickyLsv)
	public PullToRefreshStickyScrollView stickyLsv;
	/**
	 * Inflated search box layout that is shown as the action bar's custom view; edtInput is looked
	 * up inside it.
	 */
	private View editView;
	private View parentView;
	private EasyAdapter<JsonObject> taskAdapter;
	/**
	 * Backs taskAdapter and is changed in place with clear and add, so the adapter keeps the same
	 * list and only needs notifyDataSetChanged.
	 */
	private ArrayList<JsonObject> taskList = null;
	private long projectId = -1;
	/**
	 * Total reported by the last response; pull-up paging loads more only while since is below it.
	 */
	private int totalNum;
	/**
	 * Offset sent with each request; 0 also makes the response handler clear the list and scroll
	 * to the top instead of appending.
	 */
	private int since = 0;
	private String returnMsg;
	private int sortType = -1;
	private long tagId = -1;
	private int curPage;
	/**
	 * Set by every onActivityResult, including canceled results, so that the onResume that follows
	 * does not repeat the search; it stays true until the scan item is tapped again.
	 */
	private boolean isOnActivtityResultExecute = false;
	private String searchKeywords;
	private EditText edtInput;
	@BindView(R.id.layout_data)
	public FrameLayout layoutData;
	@BindView(R.id.expandTabView)
	public ExpandTabView expandTabView;
	@BindView(R.id.lsv_tasks)
	public NonScrollableListView lsvTasks;
	private MenuItem mapItem;
	private ScanOverListener scanOverListener;

	/**
	 * Enables the custom view so editView can be shown, and uses base_action_bar_back as the up
	 * indicator in place of the home icon.
	 */
	@Override
	public void settingActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(
				R.drawable.base_action_bar_back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		menu.findItem(R.id.menu_item_scan).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Cleared so that, if no result is delivered, the next onResume searches
						// again.
						isOnActivtityResultExecute = false;
						ActivityUtility.closeSoftInput(
								SearchWorkingActivity.this, edtInput);
						Params params = new Params();// 跳转参数
						params.put("tagId", tagId);
						params.put("sorting", sortType);
						params.put("projectId", projectId);
						Intent intent = new Intent(SearchWorkingActivity.this,
								WcsQrCodeActivity.class);
						// Request code 9 is the one handled in onActivityResult, where the scanned
						// text becomes the search keyword.
						ActivityUtility.switchTo(SearchWorkingActivity.this,
								intent, params, 9);
						return true;
					}
				});
		mapItem = menu.findItem(R.id.menu_map);
		mapItem.setVisible(false);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isOnActivtityResultExecute = true;
		if (resultCode == RESULT_OK) {
			// For request code 7, a correct scan notifies scanOverListener when one is set;
			// otherwise a dialog shows the scanned text between two message strings.
			if (requestCode == 7) {
				String scanQrCodeResult = data.getExtras().getString(
						"scanQrCodeResult");
				boolean isCorrect = data.getBooleanExtra("isCorrect", false);
				if (isCorrect) {
					if (scanOverListener != null) {
						scanOverListener.scanOver();
					}
				} else {
					ButtonDialog notifyButtonDialog = new ButtonDialog(this
							.getResources().getString(R.string.msg_qr)
							+ scanQrCodeResult
							+ this.getResources().getString(R.string.msg_qr1));
					CommonDialog dialog = new CommonDialog(this,
							notifyButtonDialog, 1);
					dialog.show();
				}
			} else if (requestCode == 9) {
				String scanQrCodeResult = data.getExtras().getString(
						"scanQrCodeResult");
				if (StringUtils.isNotEmpty(scanQrCodeResult)) {
					// A false return means the dispatcher did not act on the code, so the scanned
					// text is used as the keyword.
					boolean scanResult = ActivityUtility.dispatcherAfterScanCode(
							this, scanQrCodeResult, null);
					if (!scanResult) {
						searchKeywords = scanQrCodeResult;
						edtInput.setText(scanQrCodeResult);
						// The caret goes to the end of the text, capped at position 16: a
						// 5-character code puts it at 5, a 20-character code at 16.
						if (searchKeywords.length() >= 16) {
							Selection
									.setSelection(edtInput.getText(), 16);
						} else {
							Selection.setSelection(edtInput.getText(),
									searchKeywords.length());
						}
						// Resetting the offset makes the response replace the current rows.
						since = 0;
						showProgressView();
						searchTask(searchKeywords);
					}

				}
			}
		}
	}

	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		settingActionBar();
		// Inflated with a null parent and passed to setContentView; ButterKnife.bind then resolves
		// the annotated fields from this layout.
		parentView = this.getLayoutInflater().inflate(
				R.layout.activity_search_result, null);
		setContentView(parentView);
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);
		expandTabView.setVisibility(View.GONE);
		editView = getLayoutInflater().inflate(
				R.layout.edittext_tasksearch, null);
		edtInput = (EditText) getView(editView,
				R.id.edtTxt_search);
		// 获取参数
		sortType = getIntegerExtra("sorting", -1);
		projectId = getLongExtra("projectId", -1L);
		searchKeywords = getStringExtra("keyword", "");
		// 参数赋值
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// MATCH_PARENT makes the search box fill the action bar, and the title is hidden so only
		// the box shows.
		getSupportActionBar().setCustomView(editView, layoutParams);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Only a non-empty keyword is prefilled; it gets only the left icon because the cursor is
		// hidden below, which also keeps the watcher from adding the clear icon.
		if (StringUtils.isNotEmpty(searchKeywords)) {
			edtInput.setText(searchKeywords);
			edtInput.setCompoundDrawablesWithIntrinsicBounds(
					drawableLeft, null, null, null);

			if (searchKeywords.length() >= 16) {
				Selection
						.setSelection(edtInput.getText(), 16);
			} else {
				Selection.setSelection(edtInput.getText(),
						searchKeywords.length());
			}
		}
		// Without focus or a visible cursor, the box shows the keyword without editing until it is
		// touched.
		edtInput.clearFocus();
		edtInput.setCursorVisible(false);
		// The adapter is built over this same list instance, which later code only mutates and
		// never replaces.
		taskList = new ArrayList<>();
		taskAdapter = new EasyAdapter<>(
				this, WorkingStatusTaskListViewHolder.class, taskList);
		lsvTasks.setAdapter(taskAdapter);
		setListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void setListener() {
		edtInput.addTextChangedListener(watcher);
		edtInput.setOnTouchListener(clear_OnTouch);
		edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Searches on the IME search action or a hardware Enter key, and returns true for
				// every action so none reach the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
				}
				return true;
			}
		});
		stickyLsv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StickyScrollView> refreshView) {
						// The refresh indicator is completed at once, and the response handler
						// completes it again when the data arrives.
						since = 0;
						searchTask(searchKeywords);
						refreshView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StickyScrollView> refreshView) {
						refreshView
								.getLoadingLayoutProxy(false, true)
								.setPullLabel(
										ResourceReader
												.readString(
														SearchWorkingActivity.this,
														R.string.pull_to_refresh_pullup_label));
						// the offset is the count of everything already loaded
						since = 0;
						// Rows with a positive assignmentCount count that many, other rows count
						// 1: rows with counts 3 and 0 give since = 4, so with totalNum 10 another
						// request is sent.
						for (JsonElement je : taskList) {
							JsonObject jo = JsonUtils.jsonElementToJsonObject(je);
							if(JsonUtil.jsonElementToInteger(jo.get("assignmentCount")) > 0){
								since += JsonUtil.jsonElementToInteger(jo.get("assignmentCount"));
							}else{
								since += 1;
							}
						}
						// At or past the total, only a no-more-data toast is shown and the pull is
						// completed without a request.
						if (since < totalNum) {
							searchTask(searchKeywords);
						} else {
							Toast.makeText(SearchWorkingActivity.this, SearchWorkingActivity.this.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
							refreshView.onRefreshComplete();
						}
					}
				});
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@SuppressLint("NewApi")
		@Override
		public void afterTextChanged(Editable s) {
			 // The clear icon appears only when there is text and the cursor is visible; otherwise
			 // only the search icon remains.
			 if (!TextUtils.isEmpty(s) && edtInput.isCursorVisible()) {
                 edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
						 drawableClear, null);
             } else {
				 edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
						 null, null);
             }
		}
	};
	// 清楚EditText文字
	private View.OnTouchListener clear_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch-down on the search box finishes this screen with no transition animation.
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN :
					finish();
					overridePendingTransition(0, 0);
					break;
				case MotionEvent.ACTION_UP :
					// A release within 38 pixels of the right edge clears a non-empty box; the
					// touch is forwarded while the input type is TYPE_NULL, then the saved input
					// type is restored.
					int width = v.getWidth();
					int xMotion = (int) event.getX();
					if (xMotion > width - 38
							&& !TextUtils.isEmpty(edtInput.getText())) {
						edtInput.setText("");
						int inputType = edtInput.getInputType();
						edtInput.setInputType(InputType.TYPE_NULL);
						edtInput.onTouchEvent(event);
						edtInput.setInputType(inputType);
						return true;
					}
					break;
				default :
					break;
			}
			// Returning false lets the EditText handle the touch as usual.
			return false;
		}
	};

	private void search() {
		// Whitespace is trimmed; an empty result shows a toast and sends no request.
		String keyWords = edtInput.getText().toString().trim();
		if (StringUtils.isEmpty(keyWords)) {
			Toast.makeText(SearchWorkingActivity.this,
					getResources().getString(R.string.msg_keyword),
					Toast.LENGTH_SHORT).show();
		} else {
			since = 0;
			// Stored in the field because searchTask, paging and onResume all read searchKeywords
			// rather than a parameter.
			searchKeywords = keyWords;
			ActivityUtility.closeSoftInput(SearchWorkingActivity.this,
					edtInput);
			showProgressView();
			searchTask(keyWords);
		}
	}

	// 搜索网络请求
	private boolean searchTask(String keyWords) {
		// The empty view is hidden before each request and shown again by setEmptyViewVisible
		// after the response.
		hideEmptyView();
		// The query takes its text from the searchKeywords field, not from the keyWords argument,
		// so callers set that field first; since and sortType are sent as they are.
		TaskService.getInstance()
				.getMyWorkingAssignTasks(1, since, sortType, 20, searchKeywords)
				.observeOn(
						AndroidSchedulers.mainThread())
				.subscribeOn(
						Schedulers.io())
						.doOnError(new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
							}

						})
				.subscribe(new WcsSubscriber(this) {
					@Override
					public void success(JsonObject jo) {
						// The local copy shadows the field; 0 means a fresh search, so the rows
						// are cleared and the scroll view returns to the top.
						int since = SearchWorkingActivity.this.since;
						int originalSize;
						int curSize;
						if(since == 0){
							taskList.clear();
							stickyLsv.getRefreshableView()
									.scrollTo(0, 0);
						}
						// Both values are replaced by every response, including later pages.
						SearchWorkingActivity.this.totalNum = JsonUtil.jsonElementToInteger(jo.get("totalNum"));
						SearchWorkingActivity.this.returnMsg = JsonUtil.jsonElementToString(jo.get("returnMsg"));

						// workingTasks rows are appended before assignTasks rows, and missing or
						// empty arrays add nothing.
						JsonArray ja = jo.getAsJsonArray("workingTasks");
						JsonArray assignTask = jo.getAsJsonArray("assignTasks");
						if (ja != null && ja.size() > 0) {
							originalSize = 0;
							curSize = ja.size();
							for(int i = originalSize;i < curSize;i++){
								SearchWorkingActivity.this.taskList.add(ja.get(i).getAsJsonObject());
							}
						}
						if(assignTask != null && assignTask.size() > 0){
							originalSize = 0;
							curSize = assignTask.size();
							for(int i = originalSize;i < curSize;i++){
								SearchWorkingActivity.this.taskList.add(assignTask.get(i).getAsJsonObject());
							}
						}
						// After the rows change, the progress view is hidden, the adapter is
						// notified, the pull is completed and the list and returnMsg go to
						// setEmptyViewVisible.
						SearchWorkingActivity.this.hideProgressView();
						SearchWorkingActivity.this.taskAdapter
								.notifyDataSetChanged();
						SearchWorkingActivity.this.stickyLsv
								.onRefreshComplete();
						SearchWorkingActivity.this.setEmptyViewVisible(layoutData, SearchWorkingActivity.this.taskList,SearchWorkingActivity.this.returnMsg);
					}
				});
		// Returns true in every case; the outcome arrives later in the subscriber.
		return true;
	}

	@Override
	public void setScanOverListener(ScanOverListener scanOverListener) {
		// Stored listener is called from onActivityResult when a scan with request code 7 is
		// reported correct.
		this.scanOverListener = scanOverListener;
	}

	/**
	 * greenrobot EventBus delivers onEventMainThread on the main thread, so the shared list and
	 * adapter are changed on the UI thread.
	 */
	public void onEventMainThread(ApplyTaskEvent event) {
		Common.refreshTaskList(taskList, taskAdapter, event.taskId,
				event.status, event.assignmentId);
	}

	@Override
	public void refreshTaskList(long taskId, int status,
			long assignmentId) {

	}

	public void onEventMainThread(TaskListApplyTaskEvent event) {
		JsonObject taskJson = event.response;

		// Events without a response body leave the list unchanged.
		if (taskJson != null) {
			Common.refreshStatusForApply(taskList, taskAdapter,
					event.taskId, taskJson);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the soft keyboard before finishing; true is returned for every item, so all
		// selections are reported as handled.
		switch (item.getItemId()) {
			case android.R.id.home :
				ActivityUtility.closeSoftInput(SearchWorkingActivity.this,
						edtInput);
				ActivityUtility.finish(this);
				break;
		}
		return true;
	}

	@Override
	public int getCurrentTab() {
		return -1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from offset 0 unless a result was just delivered.
		if (!isOnActivtityResultExecute) {
			showProgressView();
			since = 0;
			searchTask(searchKeywords);
		}
	}
}
