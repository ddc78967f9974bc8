/*
 * Shows the user's favorited projects and tasks in two tabs. Each tab loads eight items per page
 * from UserService, and the user can delete selected entries. Both list adapters wrap the single
 * datalist, so a tab switch clears it, resets both page counters and reloads page one of the
 * chosen tab. Replies that arrive after the tab changed are dropped by checking currentType.
 * Deletion is a chain: the delete menu item posts MenuCommandEvent 101 on EventBus, the handler
 * builds an id array and asks for confirmation, then executeDelteFavoriteItems calls the server
 * and prunes datalist.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.FavTaskListViewHolder;
import com.brarara.wcs.adapter.holder.ProjectListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.FavoriteEvent;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.taskinterface.RefreshTaskListInterface;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.util.view.TabViewBoardUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * 收藏的项目需求
 * 
 */
@WcsActivityAnnotation(needLogin = true)
public class FavoritesActivity extends BaseEditActivity implements
		 SetScanOverListener, View.OnClickListener, RefreshTaskListInterface, MenuItem.OnMenuItemClickListener {

	/**
	 * Values of currentType; the delete request maps them the other way round, sending
	 * favoriteType 2 for projects and 1 for tasks.
	 */
	private static final int TYPE_PROJECT = 1;
	private static final int TYPE_TASKS = 2;

	/**
	 * Filled by ButterKnife.bind in onCreateHandledException, so these views cannot be used before
	 * that call.
	 */
	@BindView(R.id.lstV_fav_project)
	public PullToRefreshListView lstVFavProject;
	@BindView(R.id.lstV_fav_task)
	public PullToRefreshListView lstVFavTask;

	@BindView(R.id.btn_pro)
	public Button btnPro;
	@BindView(R.id.btn_task)
	public Button btnTask;

	@BindView(R.id.viewStub)
	public ViewStub viewStub;
	@BindView(R.id.layoutFrm)
	public FrameLayout layoutFrm;
	@BindView(R.id.layout_tab)
	public LinearLayout layout_tab;

	@BindDrawable(R.drawable.search_navtab_unselected)
	public Drawable drawableUnSelected;
	@BindDrawable(R.drawable.search_navtab_selected)
	public Drawable drawableSelected;

	/** 存放task的集合 */
	private ArrayList<JsonObject> datalist;
	/**
	 * Both adapters are built over the same datalist, so whatever it holds is what the visible
	 * list shows.
	 */
	private EasyAdapter<JsonObject> taskAdapter;// 任务的listview adapter
	private EasyAdapter<JsonObject> projectAdapter;// 项目的listview adapter
	/**
	 * Count of pages already requested per tab; each fetch pre-increments its counter, so 0 means
	 * the next request asks for page 1 and replaces the list.
	 */
	private int taskPageNum = 0;
	private int proPageNum = 0;
	/**
	 * Server-reported totals, compared with pageNum * 8 to decide whether pull-up can fetch more.
	 */
	private int proTotalNum = 0;
	private int taskTotalNum = 0;

	/**
	 * Shown while a deletion runs; dismissed on success and on failure.
	 */
	private ProgressDialog loadingDlg;
	/** 没有记录 */
	public TextView layoutEmpty;

	/** 是否刷新更多 */
	private boolean isGetMore = false;
	/** 刷新的是哪类 */
	private int currentType = 1;

	/**
	 * Last returnMsg from a project response; both loaders pass it to setEmptyViewVisible.
	 */
	private String returnMsg;
	/** 任务需要刷新 */
	private boolean isTaskNeedRfresh = false;
	/** 项目需要刷新 */
	private boolean isProjectNeedRfresh = false;

	/**
	 * Called when a scan result comes back flagged correct; set through setScanOverListener.
	 */
	private ScanOverListener scanOverListener;


	/**
	 * Receives the id string built by the MenuCommandEvent handler, e.g. "[5,9]", and the matching
	 * JsonObjects so they can be removed locally once the server confirms.
	 */
	private void executeDelteFavoriteItems(String idsJsonArr,
			final ArrayList<JsonObject> selected) {
		Map<String, Object> rqstdata = new HashMap<String, Object>();
		rqstdata.put("ids", idsJsonArr);
		if (currentType == TYPE_PROJECT) {// 项目
			rqstdata.put("favoriteType", 2);
		} else {
			rqstdata.put("favoriteType", 1);
		}

		// Errors go to onDeleteFailed, which shows a toast and hides the loading dialog; success
		// is observed on the main thread.
		UserService.getInstance().delFavoritesV2(rqstdata)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(ex -> onDeleteFailed(ex))
				.subscribe(new WcsSubscriber(this) {
					@Override
					public void success(JsonObject json) {
						Toast.makeText(
								FavoritesActivity.this,
								FavoritesActivity.this.getResources()
										.getString(R.string.del_suc),
								Toast.LENGTH_SHORT).show();
						if (datalist != null) {
							// removeAll matches by JsonObject equals, so the entries taken from
							// datalist at selection time are found again.
							datalist.removeAll(selected);
						}

						loadingDlg.dismiss();
						// Positions checked before the removal no longer match the rows, so the
						// set is cleared.
						cbCheckedArr.clear();
						switchMenuItem();
						// A full last page means more items may wait on the server. Resetting the
						// counter to 0 makes the loader fetch page 1 and replace the list;
						// otherwise the local removal is enough.
						if (currentType == TYPE_PROJECT && isProjectNeedRfresh) {// 项目
							proPageNum = 0;
							getFavProjects();
						} else if (currentType == TYPE_TASKS && isTaskNeedRfresh) {// 任务
							taskPageNum = 0;
							getFavTasks();
						}
						executeNotifyDataChanged();
					}
				});
	}

	/**
	 * Only the active tab's adapter is refreshed, since the other list is hidden.
	 */
	private void executeNotifyDataChanged() {
		if (currentType == TYPE_PROJECT) {// 项目
			projectAdapter.notifyDataSetChanged();
		} else {
			taskAdapter.notifyDataSetChanged();
		}
	}

	private void getFavProjects() {
		Map<String, Object> rqstdata = new HashMap<String, Object>();
		// Pre-increment: with proPageNum 0 this requests page 1 and leaves the counter at 1, which
		// the success branch uses to clear old rows.
		rqstdata.put("page", ++proPageNum);
		rqstdata.put("count", 8);

		// On error the spinner and the pull-up indicator are stopped, so the list does not stay in
		// a loading state.
		UserService.getInstance().getFavoriteProjectsV2(rqstdata)
				.doOnError(ex -> { hideProgressView(layoutFrm); lstVFavProject.onRefreshComplete(); })
				.subscribe(new WcsSubscriber(this) {
					@Override
					public void success(JsonObject json) {
						// Drops a reply that arrives after the user switched to the tasks tab,
						// because datalist now belongs to that tab.
						if (currentType != TYPE_PROJECT) {
							return;
						}
						// Page 1 replaces the list; later pages append.
						if (proPageNum == 1) {
							datalist.clear();
						}
						JsonArray array = JsonUtil.jsonElementToArray(json
								.get("projects"));
						proTotalNum = JsonUtil.jsonElementToInteger(json
								.get("totalNum"));
						returnMsg = JsonUtil.jsonElementToString(json
								.get("returnMsg"));
						int size = array.size();

						for (int i = 0; i < size; i++) {
							JsonObject jobj = array.get(i).getAsJsonObject();
							datalist.add(jobj);
						}
						// 判断是否需要刷新
						isProjectNeedRfresh = (size < 8) ? false
								: true;
						projectAdapter.notifyDataSetChanged();
						hideProgressView(layoutFrm);
						setEmptyViewVisible(datalist, returnMsg);
						lstVFavProject.setVisibility(View.VISIBLE);
						lstVFavProject.onRefreshComplete();
					}
				});
	}

	/**
	 * Same paging scheme as getFavProjects, but for the tasks tab; it reuses the returnMsg left by
	 * the last project load.
	 */
	private void getFavTasks() {
		Map<String, Object> rqstdata = new HashMap<String, Object>();
		rqstdata.put("page", ++taskPageNum);
		rqstdata.put("count", 8);

		UserService.getInstance().getFavoriteTasksV2(rqstdata)
				.doOnError(ex -> { hideProgressView(layoutFrm); lstVFavTask.onRefreshComplete(); })
				.subscribe(new WcsSubscriber(this) {
					@Override
					public void success(JsonObject json) {
						// Discards the reply if the projects tab became active meanwhile.
						if (currentType != TYPE_TASKS) {
							return;
						}
						if (taskPageNum == 1) {
							datalist.clear();
						}
						JsonArray array = JsonUtil.jsonElementToArray(json
								.get("tasks"));

						taskTotalNum = JsonUtil.jsonElementToInteger(json
								.get("totalNum"));
						int size = array.size();
						if (size > 0) {
							for (int i = 0; i < size; i++) {
								JsonObject jobj = array.get(i)
										.getAsJsonObject();
								datalist.add(jobj);
							}
						}
						// 判断是否需要刷新
						isTaskNeedRfresh = (size < 8) ? false : true;
						taskAdapter.notifyDataSetChanged();
						hideProgressView(layoutFrm);
						setEmptyViewVisible(datalist, returnMsg);
						lstVFavTask.setVisibility(View.VISIBLE);
						lstVFavTask.onRefreshComplete();
					}
				});
	}

	/**
	 * Used by the delete request's doOnError; only the dialog is dismissed, so datalist and the
	 * checked positions stay as they were.
	 */
	private void onDeleteFailed(Throwable ex) throws Exception {
		Toast.makeText(
				FavoritesActivity.this,
				FavoritesActivity.this.getResources().getString(
						R.string.msg_toast_del), Toast.LENGTH_SHORT).show();
		loadingDlg.dismiss();
	}

	private void setListener() {
		lstVFavProject.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The list view counts one row before the data, so position 1 maps to datalist
				// index 0.
				JsonObject jobj = datalist.get(position - 1);
				CommonSwitch.switchToProject(FavoritesActivity.this, jobj);
			}
		});
		// Pull-down does nothing; only pull-up pages forward.
		lstVFavProject.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
						ResourceReader.readString(FavoritesActivity.this,
								R.string.pull_to_refresh_pullup_label));
				
				// Fetches another page while fewer rows have been requested than the total. With
				// page 2 and a total of 20, 16 < 20, so page 3 is fetched; with a total of 16 the
				// toast is shown instead.
				if ((proPageNum * 8) < proTotalNum) {
					isGetMore = true;
					getFavProjects();
				} else {
					Toast.makeText(
							FavoritesActivity.this,
							FavoritesActivity.this.getResources().getString(
									R.string.no_more_data), Toast.LENGTH_SHORT)
							.show();
					// No request will end the pull-up indicator here, so it is ended directly.
					refreshView.onRefreshComplete();
					if (taskPageNum == 1) {
						isProjectNeedRfresh = false;
					}
				}
			}
		});

		lstVFavTask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
						ResourceReader.readString(FavoritesActivity.this,
								R.string.pull_to_refresh_pullup_label));

				// Same rule as the project list, using the task counters.
				if ((taskPageNum * 8) < taskTotalNum) {
					getFavTasks();
				} else {
					Toast.makeText(
							FavoritesActivity.this,
							FavoritesActivity.this.getResources().getString(
									R.string.no_more_data), Toast.LENGTH_SHORT)
							.show();
					refreshView.onRefreshComplete();
					if (taskPageNum == 1) {
						isTaskNeedRfresh = false;
					}
				}
			}
		});
	}

	/**
	 * Runs only from onClick, after currentType and the tab selection are set. It empties the
	 * shared list first so the newly visible list never shows the other tab's rows.
	 */
	private void switchTab() {
		showProgressView(layoutFrm);
		// 先将数据删除,并隐藏listview
		datalist.clear();
		isGetMore = false;
		if (btnPro.isSelected()) {// 显示项目
			lstVFavTask.setVisibility(View.GONE);
			projectAdapter.notifyDataSetChanged();
			lstVFavProject.setVisibility(View.VISIBLE);
			layoutEmpty.setVisibility(View.GONE);
			viewStub.setVisibility(View.GONE);
			// Both counters are reset because the shared list is cleared either way.
			proPageNum = 0;
			taskPageNum = 0;
			getFavProjects();
		} else {
			lstVFavTask.setVisibility(View.VISIBLE);
			taskAdapter.notifyDataSetChanged();
			lstVFavProject.setVisibility(View.GONE);
			layoutEmpty.setVisibility(View.GONE);
			viewStub.setVisibility(View.GONE);
			proPageNum = 0;
			taskPageNum = 0;
			getFavTasks();
		}
	}

	/**
	 * For request code 7 with an OK result, reads the scanned text and the isCorrect flag. A
	 * correct scan notifies the registered listener; otherwise a dialog shows the text between two
	 * message strings.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 7 && resultCode == RESULT_OK) {
			String result = data.getExtras().getString("scanQrCodeResult");
			boolean isCorrect = data.getBooleanExtra("isCorrect", false);
			if (isCorrect) {
				if (scanOverListener != null) {
					scanOverListener.scanOver();
				}
			} else {
				ButtonDialog bd = new ButtonDialog(getResources().getString(
						R.string.msg_qr)
						+ result
						+ getResources().getString(R.string.msg_qr1));
				new CommonDialog(FavoritesActivity.this, bd,
						1).show();
			}
		}
	}

	/**
	 * Calls switchMenuItem while in edit mode, then reloads only if the tapped tab was not already
	 * selected, so tapping the current tab loads nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pro:
			if (isEditMode()) {
				switchMenuItem();
			}
			if (!btnPro.isSelected()) {
				currentType = TYPE_PROJECT;
				TabViewBoardUtils.setTabSelected(this, btnPro, layout_tab,
						2);
				switchTab();
			}
			break;
		case R.id.btn_task:
			if (isEditMode()) {
				switchMenuItem();
			}
			if (!btnTask.isSelected()) {
				currentType = TYPE_TASKS;
				TabViewBoardUtils.setTabSelected(this, btnTask, layout_tab,
						2);
				switchTab();
			}
			break;
		}
	}

	/**
	 * Binding must come before the listeners and adapters, since they use the bound views. No data
	 * is loaded here; onResume starts the first load from currentType.
	 */
	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_task_favourite);
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);
		loadingDlg = new ProgressDialog(this);
		btnPro.setOnClickListener(this);
		btnTask.setOnClickListener(this);
		datalist = new ArrayList<JsonObject>();

		// The stub is inflated once here; switchTab later hides both the stub and the inflated
		// empty view.
		layoutEmpty = (TextView) viewStub.inflate();
		layoutEmpty.setVisibility(View.GONE);

		projectAdapter = new EasyAdapter<JsonObject>(this,
				ProjectListViewHolder.class, datalist);
		taskAdapter = new EasyAdapter<JsonObject>(this,
				FavTaskListViewHolder.class, datalist);
		lstVFavProject.setAdapter(projectAdapter);
		lstVFavTask.setAdapter(taskAdapter);
		setListener();
		// A missing anchor extra defaults to "projects"; any other value opens the tasks tab.
		String type = getStringExtra("anchor", "projects");
		if ("projects".equals(type)) {
			currentType = TYPE_PROJECT;
		} else {
			currentType = TYPE_TASKS;
		}
	}

	@Override
	public void setScanOverListener(ScanOverListener listener) {
		this.scanOverListener = listener;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		editItem.setOnMenuItemClickListener(this);
		delItem.setOnMenuItemClickListener(this);
		cancleItem.setOnMenuItemClickListener(this);
		submitItem.setOnMenuItemClickListener(this);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreateHandledException, so events stop reaching a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Updates the applied task's status in datalist through the task adapter; an event without a
	 * response is ignored.
	 */
	public void onEventMainThread(TaskListApplyTaskEvent event) {
		JsonObject taskJobj = event.response;
		if (taskJobj != null) {
			Common.refreshStatusForApply(datalist, taskAdapter, event.taskId,
					taskJobj);
		}
	}

	/**
	 * Delete does not act directly: it posts command 101, handled by
	 * onEventMainThread(MenuCommandEvent).
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_edit:
			switchMenuItem();
			executeNotifyDataChanged();
			break;
		case R.id.menu_del:
			EventBus.getDefault().post(
					new MenuCommandEvent(101));
			break;
		case R.id.menu_cancle:
			switchMenuItem();
			// Cancel also drops the checked positions before the list redraws.
			clearCbCheckedArr();
			executeNotifyDataChanged();
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The current tab is marked unselected and the other selected, so performClick passes
		// onClick's not-selected check. This forces a fresh load of the current tab on every
		// resume, including the first.
		if (currentType == TYPE_PROJECT) {
			btnPro.setSelected(false);
			btnTask.setSelected(true);
			btnPro.performClick();
		} else {
			btnPro.setSelected(true);
			btnTask.setSelected(false);
			btnTask.performClick();
		}
	}

	@Override
	public void refreshTaskList(long taskId, int taskSts, long exeTaskMId) {
	}

	public void onEventMainThread(FavoriteEvent event) {
	}

	/**
	 * Command 100 calls switchMenuItem like the edit item; 101 starts a deletion of the checked
	 * rows.
	 */
	public void onEventMainThread(MenuCommandEvent event) {
		final int command = event.getCommand();
		switch (command) {
		case 100:
			switchMenuItem();
			executeNotifyDataChanged();
			break;
		case 101:
			// 删除事件
			final ArrayList<JsonObject> selected = new ArrayList<JsonObject>();
			final StringBuilder builder = new StringBuilder();
			builder.append("[");
			// Only positions whose checked value is true are collected, and each id is appended
			// with a trailing comma.
			int size = cbCheckedArr.size();
			for (int i = 0; i < size; i++) {
				int position = cbCheckedArr.keyAt(i);
				if (cbCheckedArr.get(position, false)) {
					selected.add(datalist.get(position));
					builder.append(JsonUtil.jsonElementToLong(datalist.get(
							position).get("id")));
					builder.append(",");
				}
			}
			// Turns the trailing comma into the closing bracket, so "[5,9," becomes "[5,9]". With
			// nothing selected it rewrites the opening bracket, but that string is then not used.
			builder.replace(builder.length() - 1, builder.length(), "]");
			if (selected.size() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.my_collection_notselect), Toast.LENGTH_SHORT).show();
			} else {
				String[] sbuttons = {
						getResources().getString(R.string.ok),
						getResources().getString(R.string.menu_cancle) };
				DialogInterface.OnClickListener[] clickListeners = {
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Skips starting a second deletion while one is still running.
								if (!loadingDlg.isShowing()) {
									loadingDlg
											.setMessage(FavoritesActivity.this
													.getResources().getString(
															R.string.my_collection_delete));
									loadingDlg.show();
									executeDelteFavoriteItems(
											builder.toString(), selected);
								}
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						} };
				// Buttons and listeners are matched by index: OK deletes, cancel only closes the
				// dialog.
				AppDialog.show(FavoritesActivity.this, getResources().getString(R.string.msg_apply_hint), getResources().getString(R.string.my_collection_delete_sure),
						sbuttons, clickListeners);
			}
			break;
		}
	}

	public void onEventMainThread(ApplyTaskEvent event) {
	}
}
