/*
 * Lists the groups of one project, which arrives as JSON in the "projectJson" extra, in a
 * pull-to-refresh list filled by the getProjectGroups request. loadPage sends one of three flags:
 * 1 for the first load (hides the loader wheel), 2 for a pull from the top (sends startPos 0 and
 * replaces the list) and 3 for load more (appends). startPosition counts the responses that
 * returned data and is sent as startPos. Tapping a group opens GroupTasksActivity with that
 * group's JSON.
 */
package com.brarara.wcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.adapter.ProjectGroupListViewAdapter;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.apache.http.Header;

/**
 * 
 * 
 * 描述: 项目下的分组界面
 * <p>
 * 
 */
public class ProjectGroupActivity extends BaseViewActivity {

	@InjectView(R.id.refreshableView)
	PullToRefreshListView refreshableView;
	
	/**
	 * A page counter, not an item offset: it goes up by one for each response that returns data.
	 */
	private int startPosition;
	private ProjectGroupListViewAdapter adapter;
	private long projectId;
	private int projectLocationFlag;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);
		setContentView(R.layout.activity_project_group);
		ButterKnife.inject(this);

		startPosition = 0;
		adapter = new ProjectGroupListViewAdapter(this);
		
		String projectJson = getIntent().getStringExtra("projectJson");
		JsonObject projectJsonObject = new JsonParser().parse(projectJson).getAsJsonObject();
		projectLocationFlag = AndroidUtil.jsonElementToInteger(projectJsonObject.get("projectLocationFlag"));
		String projectName = AndroidUtil.jsonElementToString(projectJsonObject.get("projectName"));
		// getAsLong is called directly on this field, so the project JSON has to contain
		// projectId.
		projectId = projectJsonObject.get("projectId").getAsLong();
		setTitle(projectName);
		
		((ListView)refreshableView.getRefreshableView()).setOnItemClickListener(itemClickListener);
		refreshableView.setOnRefreshListener(refreshListener);
		((ListView)refreshableView.getRefreshableView()).setAdapter(adapter);

		loadFirstPage();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View row, int location, long arg3) {
			// The list position is taken as one past the adapter index. The project's location
			// flag is copied into the group JSON so that GroupTasksActivity receives it under the
			// same extra key.
			JsonObject jsonObject = (JsonObject) adapter.getItem(location - 1);
			jsonObject.addProperty("projectLocationFlag", projectLocationFlag);
			Intent intent = new Intent(ProjectGroupActivity.this , GroupTasksActivity.class);
			intent.putExtra("projectJson", jsonObject.toString());
			startActivity(intent);
		}
	};

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Mode 1 reloads from the start and mode 2 loads the next page; any other mode does
			// nothing.
			int currentMode = refreshableView.getCurrentMode();
			// 1: 从头刷新，2: 加载更多
			if (1 == currentMode) {
				loadFromStart();
			} else if (2 == currentMode) {
				loadMore();
			}
		}
	};

	private void loadFirstPage() {
		loadPage(1);
	}

	private void loadFromStart() {
		loadPage(2);
	}

	private void loadMore() {
		loadPage(3);
	}

	private void loadPage(final int flag) {
		String url = ((LabawcsApp) getApplication())
				.getHttpUrl("1/tasks/getProjectGroups");
		RequestParams requestParams = new RequestParams();
		// A refresh always asks for the first page, whatever startPosition holds.
		requestParams.put("startPos", "" + (flag == 2 ? 0 : startPosition));
		requestParams.put("projectId", "" + projectId);
		HttpUtil.getWithHeaders(url, requestParams, getApplication(),
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {

					@Override
					public void onSuccessHandledException(String response) {
						AndroidUtil.debug("", response);
						// Each flag ends its own progress indicator, on both success and failure.
						if (flag == 1) {
							ProjectGroupActivity.this.hideLoaderWheel();
						} else if (flag == 2 || flag == 3) {
							refreshableView.onRefreshComplete();
						}
						
						// A refresh drops the old rows and the counter before adding the new rows,
						// so the list holds only the first page. When data returns, the counter
						// then becomes 1.
						if (flag == 2) {
							adapter.clear();
							startPosition = 0;
						}

						JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
						JsonArray jsonArray = AndroidUtil.jsonElementToArray(jsonObject.get("data"));
						if (jsonArray.size() > 0) {
							Iterator<JsonElement> arrayIter = jsonArray.iterator();
							while(arrayIter.hasNext()){
								JsonObject object = arrayIter.next().getAsJsonObject();
								adapter.add(object);
							}
							// An empty data array leaves the counter unchanged, so the next load
							// more asks for the same position again.
							startPosition = startPosition + 1;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);

						if (flag == 1) {
							ProjectGroupActivity.this.hideLoaderWheel();
						} else if (flag == 2 || flag == 3) {
							refreshableView.onRefreshComplete();
						}
					}
				});

	}
}
