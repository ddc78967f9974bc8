/*
 * Shows the signed-in user's current assignments from the server in an expandable list of up to
 * three groups and, on a second tab, the answers saved offline in the local database. Setup runs
 * in a fixed order: onCreateView inflates and binds the views, then onActivityCreated calls
 * setupViews and initDate, and only after that can reflushData clear both lists and reload them.
 * groups and childrenByGroup are shared by the adapter, the click handlers and the network
 * callbacks, which edit them in place and then notify the adapter. Long-pressing a task asks for
 * confirmation and then either takes it off the to-do list or abandons it on the server.
 */
package com.brarara.wcs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.base.BaseView;
import com.brarara.wcs.customize.SegmentedButton;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.sqlite.DatabaseManager;
import com.brarara.wcs.sqlite.OfflineAnswerTable;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.Connectivity;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.util.adapter.OfflineAnswerListViewAdapter;
import com.brarara.wcs.util.adapter.ToDoListViewExpandableListAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class ToDoFragment extends Fragment {
	/**
	 * These labels are the group names shown in the list, and collectedGroupLabel is also the
	 * value buildDeleteDialog compares against to choose which server call removes an item.
	 */
	private static final String workingGroupLabel = "工作中的差事";
	private static final String pendingGroupLabel = "等待开始的差事";
	private static final String collectedGroupLabel = "收藏的差事";
	private static final String logTag = "ToDoFragment";
	/**
	 * Set only when the host is a HomeActivity; the rest of the fragment uses it without a null
	 * check, so the fragment must be hosted by one.
	 */
	private HomeActivity homeActivity;
	/**
	 * groups.get(i) and childrenByGroup.get(i) describe the same group; loadTodoData and
	 * abandonAssignment keep the keys of childrenByGroup equal to 0 through groups.size()-1.
	 */
	private List<JsonObject> groups;
	private SparseArray<List<JsonObject>> childrenByGroup;
	private ToDoListViewExpandableListAdapter listAdapter;
	@InjectView(R.id.expandableListView)
	ExpandableListView expandableListView;
	@InjectView(R.id.segmentedButton)
	SegmentedButton segmentedButton;
	@InjectView(R.id.offlineListView)
	ListView offlineListView;
	@InjectView(R.id.tab02)
	View tab02;
	@InjectView(R.id.submitBt)
	Button submitBt;
	@InjectView(R.id.submitBtWrapper)
	View submitBtWrapper;
	
	private BaseView baseView;
	
	private OfflineAnswerListViewAdapter offlineAdapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof HomeActivity) {
			homeActivity = (HomeActivity)activity;
		}
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// BaseView wraps the content layout and provides the loader wheel and toasts used
		// throughout the fragment.
		baseView = new BaseView(getActivity());
		baseView.setActionEnabled(false);
		baseView.setBackgroundColor(R.color.darkBlack);
		baseView.addViewToContentLayout(R.layout.right_panel);
		// Injection must come after addViewToContentLayout, because the bound ids are inside
		// right_panel and a required view that is not yet present makes injection fail.
		ButterKnife.inject(this, baseView);
		return baseView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	/**
	 * setupViews runs first, and initDate then creates groups, childrenByGroup and both adapters,
	 * which reflushData and every click handler expect to exist.
	 */
	public void init(){
		setupViews();
		initDate();
	}
	
	public void initDate() {
		groups = new ArrayList<JsonObject>();
		childrenByGroup = new SparseArray<List<JsonObject>>();
		// The adapter keeps these same list objects, so later edits to them appear after
		// notifyDataSetChanged without building a new adapter.
		listAdapter = new ToDoListViewExpandableListAdapter(getActivity(), groups, childrenByGroup);
		expandableListView.setAdapter(listAdapter);
		
		offlineAdapter = new OfflineAnswerListViewAdapter(getActivity());
		offlineListView.setAdapter(offlineAdapter);
		offlineListView.setOnItemClickListener(offlineItemClickListener);
	}
	
	// 向答案中新增目前上传的图片
	private void appendImageToAnswer(JsonArray assignmentResponseJson, String name, String imagePath) {
		// The name is read as a one-based answer number, an underscore, then anything else: for
		// "3_x" the path is added to the answer at index 2. A name without an underscore, or one
		// whose index is past the end of the array, is ignored. A prefix that is not a number
		// makes parseInt throw.
		if(name.contains("_")) {
			String[] parts = name.split("_");
			if(parts.length > 1) {
				int sequence = Integer.parseInt(parts[0]);
				int index = sequence - 1;
				if(index < assignmentResponseJson.size()) {
					JsonObject jsonObject = assignmentResponseJson.get(index).getAsJsonObject();
					String value = AndroidUtil.jsonElementToString(jsonObject.get("value"));
					// Several images for one answer build up a comma-separated value: an empty
					// value becomes "a.jpg", and a second image makes it "a.jpg,b.jpg".
					if(StringUtils.isEmpty(value)){
						value = imagePath;
					}else{
						value += ( "," + imagePath );
					}
					jsonObject.addProperty("value", value);
				}
			}
		}
	}
	
	/**
	 * Reopens a saved offline answer for editing, with its stored image paths merged back into the
	 * answer array first.
	 */
	private AdapterView.OnItemClickListener offlineItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Editing is refused while the shared-preference flag shows an offline submission in
			// progress.
			boolean isSubmittingOfflineAnswer = SharedPrefsUtils.getBooleanPreference(homeActivity, "isSubmittingOfflineAnswer", false);
			if(isSubmittingOfflineAnswer){
				baseView.showToast("正在离线提交");
			}else{
				JsonObject object = offlineAdapter.getItem(position);
				long taskId = AndroidUtil.jsonElementToLong(object.get("taskId"));
				// A record whose taskId reads as 0 cannot be reopened and only gets a toast.
				if(taskId == 0){
					baseView.showToast("此离线任务不能修改");
				}else{
					JsonParser jsonParser = new JsonParser();
					// The answers are stored double-encoded: assignmentContent is a JSON object
					// string whose assignmentResponse field is itself a JSON array string, so it
					// takes two parses to reach the array.
					String assignmentContent = AndroidUtil.jsonElementToString(object.get("assignmentContent"));
					//转成JsonObject
					JsonObject assignmentContentJson = jsonParser.parse(assignmentContent).getAsJsonObject();
					String assignmentResponse = assignmentContentJson.get("assignmentResponse").getAsString();
					//转成JsonArray
					JsonArray assignmentResponseJson = jsonParser.parse(assignmentResponse).getAsJsonArray();
					
					// images is also a JSON array string; each entry's value is a path, and its
					// name chooses which answer the path is added to.
					String images = object.get("images").getAsString();
					JsonArray imageArray = new JsonParser().parse(images).getAsJsonArray();
					for (int i = 0; i < imageArray.size(); i++) {
						JsonObject imageObject = imageArray.get(i).getAsJsonObject();
						String imagePath = imageObject.get("value").getAsString();
						String name = imageObject.get("name").getAsString();
						appendImageToAnswer(assignmentResponseJson, name, imagePath);
					}
					
					long assignmentId = AndroidUtil.jsonElementToLong(object.get("assignmentId"));
					Intent intent = new Intent(homeActivity, AnswerQuestionActivity.class);
					// The merged array is passed as a string extra together with the assignment
					// and task ids.
					intent.putExtra("historyAnswer", assignmentResponseJson.toString());
					intent.putExtra("assignmentId",assignmentId);
					intent.putExtra("taskId",taskId);
					intent.putExtra("QAType",1);
					homeActivity.startActivity(intent);
				}
			}
		}
	};
	
	public void reflushData() {
		// A reload runs only when the device is online, the user is logged in, and no request is
		// already showing the loader, so two loads cannot both append groups to the list.
		if(Connectivity.isConnected(getActivity()) && AndroidUtil.isLogin(homeActivity) && !baseView.isShownLoaderWheel()) {
			segmentedButton.setPushedButtonIndex(0);
			expandableListView.setVisibility(View.VISIBLE);
			tab02.setVisibility(View.GONE);
			// The lists are emptied and the adapter notified before the request, because
			// loadTodoData appends groups rather than replacing them.
			groups.clear();
			childrenByGroup.clear();
			listAdapter.notifyDataSetChanged();
			loadTodoData();
			offlineAdapter.clear();
			// The submit button is shown again here, and loadOfflineAnswers hides it if no saved
			// answers are found.
			submitBtWrapper.setVisibility(View.VISIBLE);
			loadOfflineAnswers();
		}
	}
	
	private void setupViews()
	{
		expandableListView.setGroupIndicator(null);
		segmentedButton.addButtons("待办差事", "离线上传");
		segmentedButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton(){
			@Override
			public void onClick(int index) {
				// Tabs cannot be switched while a request shows the loader; the segmented button
				// is reset to its previous state instead.
				if(baseView.isShownLoaderWheel()){
					segmentedButton.resetSegmentedButton();
				}else{
					if(index == 0){ //待办差事
						expandableListView.setVisibility(View.VISIBLE);
						tab02.setVisibility(View.GONE);
					}else if(index == 1){ //离线上传
						expandableListView.setVisibility(View.GONE);
						tab02.setVisibility(View.VISIBLE);
					}
				}
			}});
		int color = AndroidUtil.getColor(getActivity(), R.color.white);
		baseView.setProgressBarTextViewColor(color);

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition is used directly as the key into childrenByGroup, which works only
				// while its keys match the group indices.
				JsonObject obj = childrenByGroup.get(groupPosition).get(childPosition).getAsJsonObject();
				Intent intent = new Intent(homeActivity, DetailActivity.class);
				intent.putExtra("taskId", obj.get("taskId").getAsString());
				homeActivity.startActivity(intent);
				return true;
			}});
		expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The flat position is converted to a packed group and child position so the
				// pressed task can be found in childrenByGroup.
				long packedPosition = expandableListView.getExpandableListPosition(position);
				int itemType = ExpandableListView.getPackedPositionType(id);
				// Only task rows lead to the delete confirmation.
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

					int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
					int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

					JsonObject obj = childrenByGroup.get(groupPosition).get(childPosition).getAsJsonObject();
					AlertDialog.Builder confirmDialog = buildDeleteDialog(obj, groupPosition, childPosition);
					confirmDialog.show();
					return true;
				} else {
					// not a child item; we don't consume the click
					return false;
				}
			}
		});
	}

	private void loadTodoData()
	{
		RequestParams requestParams = new RequestParams(); 
		String url = ((LabawcsApp)homeActivity.getApplication()).getHttpUrl("1/tasks/getMyTodoAssignments");
		// The loader is shown before the request and hidden in both onSuccessHandledException and
		// onFailure; reflushData and the tab switch check it to tell whether a request is running.
		baseView.showLoaderWheel();
		HttpUtil.getWithHeaders(url, requestParams, homeActivity.getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(homeActivity) {
			@Override
			public void onSuccessHandledException(String response) {
				//隐藏动画
				baseView.hideLoaderWheel();
				JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
				JsonArray todoData = AndroidUtil.jsonElementToArray(jsonObject.get("todoData"));
				JsonArray assignedData = AndroidUtil.jsonElementToArray(jsonObject.get("assignedData"));
				JsonArray workingData = AndroidUtil.jsonElementToArray(jsonObject.get("workingData"));
				AndroidUtil.debug(logTag, "todoData", todoData);
				AndroidUtil.debug(logTag, "assignedData", assignedData);
				AndroidUtil.debug(logTag, "workingData", workingData);
				if(workingData.size() > 0){
					JsonObject obj = new JsonObject();
					// position records the index the group gets here.
					obj.addProperty("position", groups.size());
					obj.addProperty("name", workingGroupLabel);
					groups.add(groups.size(), obj);
					List<JsonObject> list = new ArrayList<JsonObject>();
					for (int i = 0; i < workingData.size(); i++) {
						JsonObject object = workingData.get(i).getAsJsonObject();
						list.add(object);
					}
					// childrenByGroup.size() is used as the key; because groups and
					// childrenByGroup grow together, it equals the new group's index.
					childrenByGroup.put(childrenByGroup.size(), list);
				}
				if(assignedData.size() > 0){
					JsonObject obj = new JsonObject();
					obj.addProperty("position", groups.size());
					obj.addProperty("name", pendingGroupLabel);
					groups.add(groups.size(), obj);
					List<JsonObject> list = new ArrayList<JsonObject>();
					for (int i = 0; i < assignedData.size(); i++) {
						JsonObject object = assignedData.get(i).getAsJsonObject();
						list.add(object);
					}
					childrenByGroup.put(childrenByGroup.size(), list);
				}
				if(todoData.size() > 0){
					JsonObject obj = new JsonObject();
					obj.addProperty("position", groups.size());
					obj.addProperty("name", collectedGroupLabel);
					groups.add(groups.size(), obj);
					List<JsonObject> list = new ArrayList<JsonObject>();
					for (int i = 0; i < todoData.size(); i++) {
						JsonObject object = todoData.get(i).getAsJsonObject();
						list.add(object);
					}
					childrenByGroup.put(childrenByGroup.size(), list);
				}
				listAdapter.notifyDataSetChanged();
				// After a load only the first group is expanded, and only if some category had
				// items.
				if(groups.size() > 0){
					expandableListView.expandGroup(0);
				}
			}
			@Override
			// 互斥，相对的只有loader动画隐藏。
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				baseView.hideLoaderWheel();
			}
			
		});
	}
	
	/**
	 * Builds the confirmation without showing it; the caller shows it. setCancelable(false) means
	 * only the two buttons close the dialog, and the negative button just dismisses it.
	 */
	private AlertDialog.Builder buildDeleteDialog(JsonObject obj, 
			final int groupPosition, final int childPosition){
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(homeActivity);
		final String assignmentId = AndroidUtil.jsonElementToString(obj.get("assignmentId"));
		final String taskId = AndroidUtil.jsonElementToString(obj.get("taskId"));
		final String groupName = groups.get(groupPosition).get("name").getAsString();
		String title = "是否删除此条'" + groupName + "'?";
		confirmDialog.setTitle("提示");
		confirmDialog.setMessage(title).setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Login is checked when the user confirms; if the user is not logged in, the login
				// screen opens and nothing is deleted.
				if(AndroidUtil.isLogin(getActivity()))
				{
					//代表收藏的fragment
					if(collectedGroupLabel.equals(groupName)){
						// Items in the collected group are toggled off by taskId, and items in the
						// other groups are abandoned by assignmentId.
						toggleTodo(taskId, groupPosition, childPosition);
					}else{
						abandonAssignment(assignmentId, groupPosition, childPosition);
					}
				}else{
					Intent i = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(i);
				}
			}
		}).setNegativeButton("取消",null);
		return confirmDialog;
	}
	
	//移除待办
	public void toggleTodo(String taskId, final int groupPosition, final int childPosition){
		String url = ((LabawcsApp)homeActivity.getApplication()).getHttpUrl("1/tasks/toggleTodo");
		RequestParams requestParams = new RequestParams(); 
		requestParams.put("taskId", taskId);
		baseView.setProgressBarTextViewValue("正在提交数据,请稍侯...");
		baseView.showLoaderWheel();
		HttpUtil.getWithHeaders(url, requestParams, homeActivity.getApplication(), new TodoAsyncHttpResponseHandler(homeActivity, groupPosition, childPosition));		
	}
	
	/**
	 * Keeps the pressed row's group and child positions until the response arrives.
	 */
	private class TodoAsyncHttpResponseHandler extends AsyncHttpResponseHandlerNoDialogWrapper{
		private int groupPosition;
		private int childPosition;
		
		public TodoAsyncHttpResponseHandler(Activity activity, int groupPosition, int childPosition) {
			super(activity);
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onSuccessHandledException(String response) {
			//隐藏动画
			baseView.hideLoaderWheel();
			JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
			// The row is removed only when status is 0, and its group stays even if that leaves
			// the group empty. The saved to-do count and the badge are updated whatever the status
			// is.
			int status = AndroidUtil.jsonElementToInteger(obj.get("status"));
			int totalTodo = obj.get("totalTodo").getAsInt();
			if(status == 0){
				AndroidUtil.displayToast(homeActivity, "删除成功!");
				List<JsonObject> array = childrenByGroup.get(groupPosition);
				array.remove(childPosition);
				listAdapter.notifyDataSetChanged();
			}
			//更新待办事务数
			AndroidUtil.saveTodoCountToPref(totalTodo, homeActivity);
			homeActivity.refreshBadgeView();
		}
		
		@Override
		// 互斥，相对的只有loader动画隐藏。
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			baseView.hideLoaderWheel();
		}
	}
	
	//放弃差事
	private void abandonAssignment(String assignmentId, final int groupPosition, final int childPosition){
		RequestParams requestParams = new RequestParams(); 
		requestParams.put("assignmentId", assignmentId);
		String url = ((LabawcsApp)homeActivity.getApplication()).getHttpUrl("1/tasks/abandonAssignment");
		baseView.setProgressBarTextViewValue("正在提交数据,请稍侯...");
		baseView.showLoaderWheel();
		HttpUtil.getWithHeaders(url, requestParams, homeActivity.getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(homeActivity) {
			@Override
			public void onSuccessHandledException(String response) {
				//隐藏动画
				baseView.hideLoaderWheel();
				JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
				int totalTodo = AndroidUtil.jsonElementToInteger(obj.get("totalTodo"));
				AndroidUtil.displayToast(homeActivity, "删除成功!");
				AndroidUtil.saveTodoCountToPref(totalTodo, homeActivity);
				homeActivity.refreshBadgeView();
				List<JsonObject> array = childrenByGroup.get(groupPosition);
				array.remove(childPosition);
				// When the last task of a group is removed, the group is removed as well. For
				// example, with three groups, removing group 0 copies key 1 to key 0 and key 2 to
				// key 1, then deletes key 2.
				if(0 == array.size()) {
					groups.remove(groupPosition);
					// The groups after it move up one, and their children with them.
					for (int i = groupPosition; i < groups.size(); i++) childrenByGroup.put(i, childrenByGroup.get(i + 1));
					childrenByGroup.remove(groups.size());
				}
				listAdapter.notifyDataSetChanged();
			}
			
			@Override
			// 互斥，相对的只有loader动画隐藏。
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				baseView.hideLoaderWheel();
			}
		});
	}
	
	/**
	 * Loads the logged-in customer's saved offline answers into the offline adapter, highest
	 * assignmentId first. The indices passed to getString and getLong follow the order of columns,
	 * so the two must be changed together.
	 */
	private void loadOfflineAnswers() {
		LabawcsApp app = ((LabawcsApp)homeActivity.getApplication());
		SQLiteDatabase db = app.getDB();
		String[] columns = new String[]{"taskContent", "assignmentContent", "assignmentId", "taskId", "images"};
		long customerId = AndroidUtil.getLoginCustomerId(getActivity());
		String selection = "customerId" + "=? ";
		String[] selectionArgs = {customerId+""};
		String orderBy = "assignmentId" + " DESC";
		Cursor cursor = OfflineAnswerTable.getInstance().query(db, columns, selection, selectionArgs, orderBy);
		// For an empty result, moveToFirst leaves the cursor after the last row, so the loop body
		// never runs.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			JsonObject obj = new JsonObject();
			String taskContent = cursor.getString(0);
			String assignmentContent = cursor.getString(1);
			long assignmentId = cursor.getLong(2);
			long taskId = cursor.getLong(3);
			String images = cursor.getString(4);
			obj.addProperty("taskContent", taskContent);
			obj.addProperty("assignmentContent", assignmentContent);
			obj.addProperty("assignmentId", assignmentId);
			obj.addProperty("taskId", taskId);
			obj.addProperty("images", images);
			offlineAdapter.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		// The database is closed through DatabaseManager only after the cursor has been read and
		// closed.
		DatabaseManager.getInstance().closeDatabase();
		
		// With nothing saved offline, the submit button is hidden.
		if(offlineAdapter.getCount() == 0){
			submitBtWrapper.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Also wired by the view injector, which casts the clicked view to Button.
	 */
	@OnClick(R.id.submitBt)
	public void submit(Button button) {
		//正在将离线答案提交服务器
		boolean isSubmittingOfflineAnswer = SharedPrefsUtils.getBooleanPreference(homeActivity, "isSubmittingOfflineAnswer", false);
		// A new upload starts only if none is running; the toast is shown and the host switches to
		// its content view either way.
		if(!isSubmittingOfflineAnswer){
			AndroidUtil.submitOfflineAnswer(homeActivity);
		}
		baseView.showToast("离线提交中");
		homeActivity.showContent();
	}
}
