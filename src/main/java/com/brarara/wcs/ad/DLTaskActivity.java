/*
 * Lists download tasks from the offer-wall library in two modes, chosen with a segmented button: a
 * paged task list and a deep-task list. reloadList and reloadDeepTasks reset page to 1, clear the
 * adapter and fetch again, while a pull-to-refresh goes through refreshList and appends the next
 * page. The static deepTaskMode flag decides which loader runs on refresh and on restart, and what
 * a row tap does. A tap on a deep task starts a download for the task's type; a tap on a list item
 * opens DLDetailActivity with the item's fields.
 */
package com.brarara.wcs.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.dm.android.DMOfferWall;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.customize.SegmentedButton;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.adapter.DLTaskListViewAdapter;
import com.labawcser.AdType;
import com.labawcser.Afqphx;
import com.labawcser.GetAdListListener;
import com.labawcser.GetAdTaskListListener;
import com.labawcser.OAPListener;

import java.util.HashMap;
import java.util.List;

public class DLTaskActivity extends BaseViewActivity implements
		OAPListener {
	/**
	 * Next page number requested from getList. It starts at 1 and goes up only when a page comes
	 * back with at least one item.
	 */
	private int page;
	private DLTaskListViewAdapter taskAdapter;
	/**
	 * Set on each creation; getMainActivity returns it to the download calls.
	 */
	private static DLTaskActivity instance;
	/**
	 * Static, so the mode outlives any one activity object. Refresh, restart, row taps and the
	 * clickType tag put on each item all read it.
	 */
	private static boolean deepTaskMode = false;
	@InjectView(R.id.listView)
	PullToRefreshListView mListView;
	@InjectView(R.id.segmentedButton)
	SegmentedButton segmentedButton;

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// While the loader wheel is showing, a pull is refused with a toast. In deep-task mode
			// there is no next page, so the pull indicator closes at once. Otherwise the next page
			// is fetched.
			if (isShownLoaderWheel()) {
				showToast("正在加载数据...");
			} else if (deepTaskMode) {
				mListView.onRefreshComplete();
			} else {
				refreshList();
			}
		}
	};

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);
		setContentView(R.layout.activity_dianjoy_task);
		ButterKnife.inject(this);

		// The screen title is the title extra of the intent that started this activity.
		String title = this.getIntent().getExtras().getString("title");
		this.setTitle(title);
		page = 1;
		instance = this;
		// The offer wall gets the user id from getSecureCId before any list is requested.
		DMOfferWall.getInstance(this).setUserId(
				AndroidUtil.getSecureCId(this));

		segmentedButton.addButtons("任务列表", "深度任务");
		segmentedButton
				.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
					public void onClick(int index) {
						// While a load is running, the tap is undone with resetSegmentedButton, so
						// the mode and the list contents stay in step; index 0 picks the paged
						// list and index 1 the deep tasks.
						if (isShownLoaderWheel()) {
							segmentedButton.resetSegmentedButton();
						} else {
							if (index == 0) {
								deepTaskMode = false;
								reloadList();
							} else if (index == 1) {
								deepTaskMode = true;
								reloadDeepTasks();
							}
						}
					}
				});

		taskAdapter = new DLTaskListViewAdapter(this);
		mListView.setOnRefreshListener(refreshListener);
		((ListView) mListView.getRefreshableView()).setAdapter(taskAdapter);

		// taskAdapter must already exist here, because reloadList clears it before fetching.
		reloadList();
		setupItemClickListener();
	}
	
	private void setupItemClickListener() {
		((ListView) mListView.getRefreshableView())
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int location, long l) {
						// Each item is a map returned by the offer-wall library, plus the
						// clickType entry added when it was loaded.
						HashMap<String, Object> map = (HashMap<String, Object>) taskAdapter
								.getItem(location);
						if (deepTaskMode) {
							// task_type is parsed from its string form. The values 0, 1 and 2 pick
							// ADSIGNTASKLIST, ADTIMETASKLIST and ADINSTALLTASKLIST, while any
							// other number or a missing key does nothing. A non-numeric value
							// throws NumberFormatException.
							Object obj = map.get("task_type");
							
							if (obj != null) {
								if (Integer.valueOf(obj.toString()) == 0) {
									// The last argument is the static instance from
									// getMainActivity, which is this activity once it has been
									// created.
									Afqphx.download(DLTaskActivity.this,
											(String) map.get("task_id"),
											AdType.ADSIGNTASKLIST,
											getMainActivity());
								} else if (Integer.valueOf(obj.toString()) == 1) {
									Afqphx.download(DLTaskActivity.this,
											(String) map.get("task_id"),
											AdType.ADTIMETASKLIST,
											getMainActivity());
								} else if (Integer.valueOf(obj.toString()) == 2) {
									Afqphx.download(DLTaskActivity.this,
											(String) map.get("task_id"),
											AdType.ADINSTALLTASKLIST,
											getMainActivity());
								}
							}
						} else {
							// List items open the detail screen; the item's text entry goes in as
							// the title extra. Every field except number is cast to String, and
							// number goes through String.valueOf, so a numeric value such as 5
							// becomes "5" and a missing one becomes "null".
							Intent intent = new Intent();
							intent.setClass(DLTaskActivity.this, DLDetailActivity.class);
							intent.putExtra("name", (String) map.get("name"));
							intent.putExtra("title", (String) map.get("text"));
							intent.putExtra("description", (String) map.get("description"));
							intent.putExtra("size", (String) map.get("size"));
							intent.putExtra("icon", (String) map.get("icon"));
							intent.putExtra("ver", (String) map.get("ver"));
							intent.putExtra("cate", (String) map.get("cate"));
							intent.putExtra("number", String.valueOf(map.get("number")));
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Pull-to-refresh path: it keeps the current page and the rows already shown, so the next page
	 * is appended. Flag 1 makes it close the pull indicator rather than the loader wheel.
	 */
	private void refreshList() {
		loadAdList(1);
	}

	/**
	 * Full reload: it goes back to page 1 and clears the rows before fetching with the loader
	 * wheel (flag 0).
	 */
	private void reloadList() {
		page = 1;
		taskAdapter.clear();
		loadAdList(0);
	}

	/**
	 * Asks for 10 items of the current page. Flag 0 shows and later hides the loader wheel, and
	 * flag 1 ends the pull-to-refresh animation. For example, after page 1 returns 10 items, page
	 * becomes 2 and the next pull asks for page 2; an empty page leaves page as it was.
	 */
	private void loadAdList(final int flag) {
		if (flag == 0) {
			showLoaderWheel();
		}
		Afqphx.getList(this, page, 10,
				new GetAdListListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void getAdListSucceeded(List adList) {
						if (flag == 0) {
							hideLoaderWheel();
						} else if (flag == 1) {
							mListView.onRefreshComplete();
						}

						int size = adList.size();
						if (size > 0) {
							page++;
						}

						for (int i = 0; i < size; i++) {
							HashMap<String, Object> map = (HashMap<String, Object>) adList
									.get(i);
							// Each item is tagged with the mode in force when the response
							// arrives, not when the request was sent.
							map.put("clickType", deepTaskMode);
							taskAdapter.add(map);
						}
					}

					@Override
					public void getAdListFailed(String errorString) {
						if (flag == 0) {
							hideLoaderWheel();
						} else if (flag == 1) {
							mListView.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Deep tasks come in one unpaged call, so page is reset here but never advanced.
	 */
	private void reloadDeepTasks() {
		page = 1;
		taskAdapter.clear();
		loadDeepTasks();
	}

	private void loadDeepTasks() {
		showLoaderWheel();
		Afqphx.getTaskAdList(this,
				new GetAdTaskListListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void getAdListSucceeded(List adList) {
						hideLoaderWheel();
						int size = adList.size();
						// All deep tasks are appended in the order the library returns them; the
						// wheel is hidden first, whether the list is empty or not.
						for (int i = 0; i < size; i++) {
							HashMap<String, Object> map = (HashMap<String, Object>) adList
									.get(i);
							map.put("clickType", deepTaskMode);
							taskAdapter.add(map);
						}
					}

					@Override
					public void getAdListFailed(String errorString) {
						hideLoaderWheel();
					}
				});
	}

	/**
	 * Coming back to this screen reloads the current mode from the start, which drops any pages
	 * appended earlier.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (deepTaskMode) {
			reloadDeepTasks();
		} else {
			reloadList();
		}
	}

	/**
	 * Returns the most recently created instance, or null if none has been created yet.
	 */
	public static DLTaskActivity getMainActivity() {
		return instance;
	}

	/**
	 * Both OAPListener callbacks have empty bodies, so the name, package and point values passed
	 * in are ignored.
	 */
	@Override
	public void aPS(String ad_name, String pack_name, int point) {
	
	}

	@Override
	public void aPF(String errorString) {
	
	}
}
