/*
 * Binds one project JSON object to a list row. For a project of type 2 the row shows only the web
 * layout. Other projects show a header with icon, name, subject, reward range and category tags,
 * then up to two preview tasks; the app's show mode and taskTotalNum decide how many. The button
 * under the second task either loads the project's other tasks into an embedded list, skipping the
 * previewed ids, or opens LoadMoreTasksActivity with the project and the host screen's sort and
 * tag. boundItem records which project the row holds, so a recycled row drops the previous
 * project's expanded list.
 */
package com.brarara.wcs.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.sqlite.LabelTable;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.taskinterface.TagInterface;
import com.brarara.wcs.ui.AggregationActivity;
import com.brarara.wcs.ui.LoadMoreTasksActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.ProjectsActivity;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.brarara.service.http.Response;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * This class is a Custom ViewHolder for each place of the list
 * Have the @LayoutId with the layout resource that will represent an item of the list
 * Have the @ViewId that are contained in the layout
 * You need to override onSetListeners() and OnSetValue methods
 */
@LayoutId(R.layout.activity_project_item)
public class ProjectsViewHolder extends ItemViewHolder<JsonObject> {
	/**
	 * onSetValues compares the application's project show mode against MODE_NONE; that mode hides
	 * both preview rows and the expand button, and any other mode shows rows by task count.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_SIMPLE = 1;

	/**
	 * How many leading entries of "tasks" have their ids excluded from the expanded list, so the
	 * two previewed tasks are not listed twice.
	 */
	private static final int PREVIEW_TASK_COUNT = 2;
	private static final int DEFAULT_VIEW_TYPE = 1;

	@ViewId(R.id.layout_loading_task2)
	public LinearLayout loadingLayoutTask2;// 第二个任务/底部加载布局/展开整个项目的任务布局

    /**
     * Each fetch gives it a fresh adapter, and rebinding to another project sets the adapter to
     * null; a null or empty adapter is what makes the expand button fetch again.
     */
    @ViewId(R.id.moreDataLsv_task2)
    public NonScrollableListView moreDataListTask2;//加载更多显示的同项目的任务列表

	@ViewId(R.id.layout_btn_task2)
	public FrameLayout buttonLayoutTask2;// 更多项目

	/**
	 * Hidden while a fetch is in flight and shown again in the success callback; its background
	 * switches between arrow_hide (expanded) and arrow_loadmore (collapsed).
	 */
	@ViewId(R.id.imgV_load_task2)
	public ImageView loadImageTask2;//右侧[展开.项目的所有任务]箭头

	@ViewId(R.id.iv_recommend1)
	public ImageView recommendIcon1; // the small referrable icon

	@ViewId(R.id.iv_recommend2)
	public ImageView recommendIcon2;// the small referrable icon

	@ViewId(R.id.layoutWebprojcet)
	public View webProjectLayout;// web project


	@ViewId(R.id.layoutCommonProject)
	public View commonProjectLayout;// non-web project / normal project

	@ViewId(R.id.iv_typeUrl)
	public ImageView typeUrlIcon;// web project 组件

	@ViewId(R.id.layout_pro_content)
	public RelativeLayout proContentLayout;// 项目内容布局,上半部分除任务部分外

	@ViewId(R.id.imgView_pro_icon)
	public ImageView proIcon;// project icon

	@ViewId(R.id.txtV_proName)
	public TextView proNameText;//标题

	@ViewId(R.id.txtV_proSubject)
	public TextView proSubjectText;//副标题

	@ViewId(R.id.layout_proTags)
	public LinearLayout proTagsLayout;//任务标签组件

	@ViewId(R.id.txtV_proReward)
	public TextView proRewardText;//奖励

	@ViewId(R.id.layout_task1)
	public RelativeLayout task1Layout;//任务1 整个布局,包含任务布局,加载布局

	@ViewId(R.id.layout_content_task1)
	public RelativeLayout task1ContentLayout;//任务1

	@ViewId(R.id.txtV_name_task1)
	public TextView task1NameText;//任务标题

	@ViewId(R.id.txtV_distance_task1)
	public TextView task1DistanceText;// 任务距离

	@ViewId(R.id.txtV_subject_task1)
	public TextView task1SubjectText;//任务副标题

	@ViewId(R.id.txtV_reward_task1)
	public TextView task1RewardText;

	@ViewId(R.id.txtV_score_task1)
	public TextView task1ScoreText;//积分

	/**
	 * Set to GONE on every bind that shows preview tasks.
	 */
	@ViewId(R.id.layout_loading_task1)
	public LinearLayout task1LoadingLayout;//加载进度 布局

	@ViewId(R.id.moreDataLsv_task1)
	public NonScrollableListView task1MoreDataList;//更多项目列表

	@ViewId(R.id.layout_btn_task1)
	public FrameLayout task1ButtonLayout;//更多项目按钮

	@ViewId(R.id.imgV_load_task1)
	public ImageView task1LoadImage;// 右侧箭头

	@ViewId(R.id.layout_task2)
	public RelativeLayout task2Layout;//任务2 整个布局,包含任务布局,加载布局

	@ViewId(R.id.layout_content_task2)
	public RelativeLayout task2ContentLayout;

	@ViewId(R.id.txtV_name_task2)
	public TextView task2NameText; // 任务标题

	@ViewId(R.id.txtV_distance_task2)
	public TextView task2DistanceText;// 任务距离

	@ViewId(R.id.txtV_subject_task2)
	public TextView task2SubjectText;// 任务副标题

	@ViewId(R.id.txtV_reward_task2)
	public TextView task2RewardText;

	@ViewId(R.id.txtV_score_task2)
	public TextView task2ScoreText;//积分

	private int categoryPadding;
	/**
	 * Compared by reference in onSetValues, so a different JsonObject instance counts as a new
	 * project even if its content is equal.
	 */
	private JsonObject boundItem;
	private int textSizeH10;

	public ProjectsViewHolder(View itemView) {
		super(itemView);
		// Read once per holder, because the holder is reused for many items.
		categoryPadding= ResourceReader.readDimen(getContext(),R.dimen.category_padding);
		textSizeH10=ResourceReader.readDimen(getContext(),R.dimen.text_size_h10);
	}

    /**
     * Static entry that forwards to the holder's private request; taskIds holds the task ids to
     * leave out of the fetched list.
     */
    public static void loadTasksInto(ProjectsViewHolder holder,Context context,JsonObject item,NonScrollableListView moreDataList,FrameLayout buttonLayout,ArrayList taskIds) {
		holder.requestProjectTasks(context,item,moreDataList,buttonLayout,taskIds);
	}

	/**
	 * Bind project info
	 * @param item
	 */
	private void bindProjectInfo(JsonObject item) {
		String icon = JsonUtil.jsonElementToString(item.get("icon"));
		String name = JsonUtil.jsonElementToString(item.get("name"));
		String subject = JsonUtil.jsonElementToString(item.get("subject"));
		String minValue = JsonUtil.jsonElementToString(item.get("minValue"));
		String maxValue = JsonUtil.jsonElementToString(item.get("maxValue"));
		int rewardUnitValue = JsonUtil.jsonElementToInteger(item.get("rewardUnitValue"));
		JsonArray categories = JsonUtil.jsonElementToArray(item.get("categories"));
		int type = JsonUtil.jsonElementToInteger(item.get("type"));
		// For type 2 only the web icon is bound; name, subject, reward and tags are left
		// untouched, and onSetValues then sets the final visibility of both layouts.
		if (type == 2) {
			webProjectLayout.setVisibility(View.VISIBLE);
			String defaultIcon = "drawable://2131233008";
			icon = StringUtils.isEmpty(icon) ? defaultIcon : icon;
			ImageLoader.getInstance().displayImage(icon, typeUrlIcon);
		} else {
			commonProjectLayout.setVisibility(View.VISIBLE);

			// An empty name leaves whatever text the view already holds.
			if (StringUtils.isNotEmpty(name)) {
				proNameText.setText(name);
			}

			proSubjectText.setText(subject);
			icon = StringUtils.isEmpty(icon) ? "drawable://2131233008" : icon;
			ImageLoader.getInstance().displayImage(icon, proIcon);
			// The reward is hidden when both bounds are empty, both are "0", or min is "0" and max
			// is empty. Example: min "10", max "20" gives the text from getRewardValue(unit, "10",
			// "20"). Min "0", max "0" hides it. INVISIBLE keeps the view's space in the layout.
			if (StringUtils.isEmpty(minValue) && StringUtils.isEmpty(maxValue)) {
				proRewardText.setVisibility(View.INVISIBLE);
			} else if (minValue.equals(maxValue) && maxValue.equals("0")) {
				proRewardText.setVisibility(View.INVISIBLE);
			} else if (minValue.equals("0") && StringUtils.isEmpty(maxValue)) {
				proRewardText.setVisibility(View.INVISIBLE);
			} else {
				proRewardText.setText(WcsConstants.getRewardValue(rewardUnitValue, minValue, maxValue));
				proRewardText.setVisibility(View.VISIBLE);
			}

			// Tag views are children already in the layout, and only min(children, categories) of
			// them are filled. Example: with 3 children and 2 categories, children 0 and 1 are
			// filled and child 2 is hidden; with 5 categories only the first 3 show. Each tag
			// color must be a string Color.parseColor accepts, such as "#RRGGBB", otherwise it
			// throws.
			int categorySize = categories.size();
			if (categorySize > 0) {
				int tagLayCount = proTagsLayout.getChildCount();
				int effectCount = Math.min(tagLayCount, categorySize);
				for (int i = 0; i < effectCount; i++) {
					JsonObject tag = categories.get(i).getAsJsonObject();
					String tagName = JsonUtil.jsonElementToString(tag.get("name"));
					String tagColor = JsonUtil.jsonElementToString(tag.get("color"));
					View tagView = (View)proTagsLayout.getChildAt(i);
					TextView name_tag = (TextView) tagView.findViewById(R.id.tag);
					name_tag.setTextColor(Color.parseColor(tagColor));
					name_tag.setText(tagName);
					tagView.setVisibility(View.VISIBLE);
					tagView.setBackgroundColor(Color.parseColor(tagColor));
				}

				// Runs only when there are fewer categories than tag views, and hides the extra
				// views.
				for (int i = categorySize; i < tagLayCount; i++) {
					View view = proTagsLayout.getChildAt(i);
					view.setVisibility(View.GONE);
				}

				proTagsLayout.setVisibility(View.VISIBLE);
			} else {
				proTagsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Bind the first task
	 * @param tasks
	 */
	private void bindFirstTask(JsonArray tasks) {
		// Requires at least one element in tasks, because JsonArray.get throws on an out-of-range
		// index.
		JsonObject firstTask = tasks.get(0).getAsJsonObject();
		String title = JsonUtil.jsonElementToString(firstTask.get("title"));
		String subject = JsonUtil.jsonElementToString(firstTask.get("subject"));
		int locationFlag = JsonUtil.jsonElementToInteger(firstTask.get("locationFlag"));
		String rewardValue = JsonUtil.jsonElementToString(firstTask.get("rewardValue"));
		int rewardUnitValue = JsonUtil.jsonElementToInteger(firstTask.get("rewardUnitValue"));
		String rewardPoint = JsonUtil.jsonElementToString(firstTask.get("rewardPoint"));
		int referrableFlag = JsonUtil.jsonElementToInteger(firstTask.get("referrableFlag"));
		// A referrableFlag of 1 shows the recommend icon; any other value hides it.
		if (referrableFlag == 1) {
			recommendIcon1.setVisibility(View.VISIBLE);
		} else {
			recommendIcon1.setVisibility(View.GONE);
		}

		task1NameText.setText(title);
		// An empty or "0" reward hides the text; otherwise the value is formatted with its unit by
		// the two-argument getRewardValue.
		if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
			task1RewardText.setVisibility(View.GONE);
		} else {
			task1RewardText.setVisibility(View.VISIBLE);
			task1RewardText.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
		}
		task1SubjectText.setText(subject);
		// Example: rewardPoint "50" shows "50" followed by the userinfo_point string. An empty
		// value or "0" clears the text but leaves the view visible.
		if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
			task1ScoreText.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
		} else {
			task1ScoreText.setText("");
		}

		// A locationFlag of 1 sends the task's coordinates to LocationService, which returns the
		// ready-made distance text; other flags clear the distance.
		if (locationFlag == 1) {
			float latitude = JsonUtil.jsonElementToFloat(firstTask.get("latitude"));
			float longitute = JsonUtil.jsonElementToFloat(firstTask.get("longitude"));
			String distanceStr = LocationService.getInstance().calculateDualDistance(latitude, longitute);
			task1DistanceText.setText(distanceStr);
		} else {
			task1DistanceText.setText("");
		}
	}

	/**
	 * Bind the second task
	 * @param tasks
	 */
	private void bindSecondTask(JsonArray tasks) {
		// With fewer than two tasks nothing is bound, not even the first task.
		if (tasks == null || tasks.size() < 2) {
			return;
		}
		// Fills the first preview row as well, so one call binds both rows.
		bindFirstTask(tasks);
		JsonObject secondTask = tasks.get(1).getAsJsonObject();
		String title = JsonUtil.jsonElementToString(secondTask.get("title"));
		String subject = JsonUtil.jsonElementToString(secondTask.get("subject"));
		int locationFlag = JsonUtil.jsonElementToInteger(secondTask.get("locationFlag"));
		String rewardValue = JsonUtil.jsonElementToString(secondTask.get("rewardValue"));
		int rewardUnitValue = JsonUtil.jsonElementToInteger(secondTask.get("rewardUnitValue"));
		String rewardPoint = JsonUtil.jsonElementToString(secondTask.get("rewardPoint"));
		int referrableFlag = JsonUtil.jsonElementToInteger(secondTask.get("referrableFlag"));
		if (referrableFlag == 1) {
			recommendIcon2.setVisibility(View.VISIBLE);
		} else {
			recommendIcon2.setVisibility(View.GONE);
		}
		task2NameText.setText(title);
		if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
			task2RewardText.setVisibility(View.GONE);
		} else {
			task2RewardText.setVisibility(View.VISIBLE);
			task2RewardText.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
		}
		task2SubjectText.setText(subject);
		if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
			task2ScoreText.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
		} else {
			task2ScoreText.setText("");
		}
		if (locationFlag == 1) {
			float latitude = JsonUtil.jsonElementToFloat(secondTask.get("latitude"));
			float longitute = JsonUtil.jsonElementToFloat(secondTask.get("longitude"));
			String distanceStr = LocationService.getInstance().calculateDualDistance(latitude, longitute);
			task2DistanceText.setText(distanceStr);
		} else {
			task2DistanceText.setText("");
		}
	}

	/**
	 * Request project tasks
	 * @param moreDataList
	 * @param buttonLayout
	 */
	private void requestProjectTasks(final Context context, final JsonObject item, final NonScrollableListView moreDataList, final FrameLayout buttonLayout, final ArrayList<Long> exceptTasksIds) {
		// A new adapter over an empty list is attached before the request; the rows appear only
		// when the success callback adds data and notifies.
		Class mClass = TaskItemViewHolder.class;
		final ArrayList<JsonObject> dataList = new ArrayList<JsonObject>();
		final EasyAdapter adapter = new EasyAdapter(context, mClass, dataList);
		moreDataList.setAdapter(adapter);
		Map<String, Object> fields = new HashMap<>();
		// The default endpoint; only an AggregationActivity host on channel -1 replaces it. The
		// same map instance is filled in below after the request is created.
		Observable<Response> request = TaskService.getInstance().searchTasksFromProjectByTagV2(fields);
		int sort = -1;

		// Aggregation hosts always send searchType 3. Channel -1 sends every channel id from
		// LabelTable as "tags" to the other endpoint; any other channel is sent as tagId.
		if (context instanceof AggregationActivity) {
			AggregationActivity aggregationActivity = (AggregationActivity) context;
			long currentChannelId = aggregationActivity.getCurrentChannelId();
			sort = ((AggregationActivity) this.getContext()).getSortType();
			fields.put("searchType", 3);
			if(currentChannelId == -1L){
				request = TaskService.getInstance().searchTasksFromProjectByTagsV2_2(fields);
				fields.put("tags", LabelTable.getInstance().getChannelIdStr(context));
			}else{
				fields.put("tagId", currentChannelId);
			}
		}else {
			// tagId comes from a ProjectsActivity or MainActivity host. It stays -1 for any other
			// host, and -1 means searchType 1 with no tag; otherwise the request uses searchType 3
			// with that tagId.
			long tagId = -1;
			if(context instanceof ProjectsActivity){
				ProjectsActivity projectsActivity = (ProjectsActivity) context;
				tagId = projectsActivity.getTagId();
				sort = projectsActivity.getSortType();
			}else if(context instanceof MainActivity){
				MainActivity mainActivity = (MainActivity) context;
				tagId = mainActivity.getTagId();
				sort = mainActivity.getSortType();
			}
			if (tagId != -1) {
				fields.put("tagId", tagId);
				fields.put("searchType", 3);
			} else {
				fields.put("searchType", 1);
			}
		}

		// Project id and selected city id are always sent; getSelectedCity's result is
		// dereferenced with no check.
		long projectId = JsonUtil.jsonElementToLong(item.get("id"));
		City currentCity = LocationService.getInstance().getSelectedCity();
		fields.put("projectId", projectId);
		fields.put("cityId", currentCity.getCityId());

		// The location array is read as [longitude, latitude]: index 1 is sent as latitude and
		// index 0 as longitude. Coordinates are sent only when a location exists.
		double[] location = LocationService.getInstance().getLocation();
		if (location != null) {
			fields.put("latitude", location[1]);
			fields.put("longitude", location[0]);
		}
		// A sort of -1 means the host gave none, so no "sorting" field is sent.
		if(sort != -1){
			fields.put("sorting",sort);
		}
		// Always the first page of 8 tasks, with excluded ids filtered out on the client. Example:
		// 8 results that include both previewed tasks leave 6 rows.
		fields.put("page", 1);
		fields.put("count", 8);
		// The request runs on the io scheduler and results arrive on the main thread, which the
		// callback needs because it changes views.
		request.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
		}).subscribe(new WcsSubscriber(context) {

			@Override
			public void success(JsonObject data) {
				// A missing "tasks" array leaves the list empty, but the list is still shown and
				// the arrow restored, so the next expand fetches again.
				JsonArray taskArray = data.getAsJsonArray("tasks");
				if (taskArray != null) {
					int arraySize = taskArray.size();
					long taskId;
					for (int j = 0; j < arraySize; j++) {
						taskId = JsonUtil.jsonElementToLong(taskArray.get(j).getAsJsonObject().get("id"));
						// taskId is boxed to Long, so contains compares by value against the Long
						// ids collected by the click handler.
						if (!exceptTasksIds.contains(taskId)) {
							dataList.add(taskArray.get(j).getAsJsonObject());
						}
					}
				}
				adapter.notifyDataSetChanged();
				loadImageTask2.setVisibility(View.VISIBLE);
				// Grows each row vertically from 0 to full height over 300 ms, applied as a layout
				// animation so every child animates as it is laid out.
				ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0f, 1f);
				animation.setDuration(300);
				LayoutAnimationController controller = new LayoutAnimationController(animation);
				moreDataList.setLayoutAnimation(controller);
				moreDataList.setVisibility(View.VISIBLE);

				// Hides the progress view that the click handler shows only for
				// BaseWebViewActivity hosts.
				if(context instanceof BaseWebViewActivity){
					BaseWebViewActivity webViewActivity = (BaseWebViewActivity) context;
					webViewActivity.hideProgressView(buttonLayout);
				}
			}
		});
	}


	@Override
	public void onSetListeners() {
		super.onSetListeners();
		webProjectLayout.setOnClickListener(new View.OnClickListener() {//web project
			@Override
			public void onClick(View v) {
				// A host implementing TagInterface passes its tag id along; any other host uses
				// the overload without a tag.
				if (getContext() instanceof TagInterface) {
					CommonSwitch.switchToProject(getContext(), getItem(), ((TagInterface) getContext()).getTagId());
				} else {
					CommonSwitch.switchToProject(getContext(), getItem());
				}
			}
		});
		proContentLayout.setOnClickListener(new View.OnClickListener() {//project content layout
			@Override
			public void onClick(View v) {
				if ( getContext() instanceof TagInterface) {
					CommonSwitch.switchToProject(getContext(), getItem(),  ((TagInterface) getContext()).getTagId());
				} else {
					CommonSwitch.switchToProject(getContext(), getItem());
				}

			}
		});
		task1ContentLayout.setOnClickListener(new View.OnClickListener() {//first task layout
			@Override
			public void onClick(View v) {
				JsonObject item = getItem();
				// Assumes "tasks" is present on the item, then opens the first task only if the
				// array has one.
				JsonArray taskArray = item.get("tasks").getAsJsonArray();
				if (taskArray != null && taskArray.size() > 0) {
					CommonSwitch.switchToTaskDetail(getContext(), taskArray.get(0).getAsJsonObject());
				}

			}
		});
		task2ContentLayout.setOnClickListener(new View.OnClickListener() {//second task layout
			@Override
			public void onClick(View v) {
				JsonObject item = getItem();
				JsonArray taskArray = item.get("tasks").getAsJsonArray();
				// Needs at least two tasks to open the second one.
				if (taskArray != null && taskArray.size() >= 2) {
					CommonSwitch.switchToTaskDetail(getContext(), taskArray.get(1).getAsJsonObject());
				}

			}
		});

        buttonLayoutTask2.setOnClickListener(new View.OnClickListener() {//expand the project's tasks, or open the full task list
            @Override
            public void onClick(View v) {
				// taskTotalNum must be a numeric string here, or parseInt throws.
				String taskTotal = getItem().get("taskTotalNum").getAsString();
                int totalSize = Integer.parseInt(taskTotal);
                JsonArray taskArray = JsonUtil.jsonElementToArray(getItem().get("tasks"));
                ArrayList<Long> exceptTasksIds = new ArrayList<>();
                int count = 0;
                // Collects the ids of at most the first two tasks. Example: a tasks array of one
                // entry yields a single id.
                while(count < PREVIEW_TASK_COUNT && taskArray.size() > count){
                    exceptTasksIds.add(JsonUtil.jsonElementToLong(taskArray.get(count).getAsJsonObject().get("id")));
                    count ++;
                }
				// A total below 6 toggles the inline list; 6 or more opens the full list screen.
				// Example: 5 expands inline, 7 opens LoadMoreTasksActivity.
				if (totalSize < 6) {
					// A collapsed list with no cached rows shows progress, hides the arrow and
					// fetches. A collapsed list with cached rows replays the grow animation and
					// shows them without a request. An expanded list collapses and resets the
					// arrow.
					if (moreDataListTask2.getVisibility() == View.GONE) {//expand project tasks, only when the number of tasks is less than 6
						loadImageTask2.setBackgroundResource(R.drawable.arrow_hide);
						if (moreDataListTask2.getAdapter() == null || moreDataListTask2.getAdapter().isEmpty()) {
							if(getContext() instanceof BaseWebViewActivity){
								BaseWebViewActivity webViewActivity = (BaseWebViewActivity) getContext();
								webViewActivity.showProgressView(buttonLayoutTask2);
							}
							loadImageTask2.setVisibility(View.GONE);
							loadTasksInto(ProjectsViewHolder.this,getContext(),getItem(),moreDataListTask2,buttonLayoutTask2,exceptTasksIds);
						} else {
							ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0f, 1f);
							animation.setDuration(300);
							LayoutAnimationController controller = new LayoutAnimationController(animation);
							moreDataListTask2.setLayoutAnimation(controller);
							moreDataListTask2.setVisibility(View.VISIBLE);
						}
					} else {
						loadImageTask2.setBackgroundResource(R.drawable.arrow_loadmore);
						moreDataListTask2.setVisibility(View.GONE);
					}
				}else{//> 5 , then direct to the more task list page
					Intent intent = new Intent(getContext(), LoadMoreTasksActivity.class);
					// bottom of the clicked button in window coordinates
					int positionY[] = new int[2];
					// Example: a button whose top is at window y 400 with height 120 sends 520.
					v.getLocationInWindow(positionY);
					intent.putExtra("btnStartY", positionY[1] + v.getHeight());
					// The bound project is passed as JSON text produced by JsonObject.toString.
					intent.putExtra("projectInfo", getItem().toString());
					// ProjectsActivity and MainActivity hosts pass their own sort, title and tag.
					// Aggregation hosts pass the "all" title with their sort and tag. Any other
					// host passes only the all_tasks title.
					if(getContext() instanceof ProjectsActivity){
						intent.putExtra("sortType", ((ProjectsActivity)getContext()).getSortType());
						intent.putExtra("title",  ((ProjectsActivity)getContext()).getTagTitle());
						intent.putExtra("tagId",  ((ProjectsActivity)getContext()).getTagId());
					}else if(getContext() instanceof MainActivity){
						intent.putExtra("sortType", ((MainActivity)getContext()).getSortType());
						intent.putExtra("title",  ((MainActivity)getContext()).getTagTitle());
						intent.putExtra("tagId",  ((MainActivity)getContext()).getTagId());
					} else if(getContext() instanceof AggregationActivity){
						intent.putExtra("title",  ResourceReader.readString(getContext(), R.string.all));
						intent.putExtra("sortType", ((AggregationActivity)getContext()).getSortType());
						intent.putExtra("tagId", ((AggregationActivity)getContext()).getTagId());
					}else{
						intent.putExtra("title", ResourceReader.readString(getContext(), R.string.all_tasks));
					}

					// From an Activity the new screen starts with overridePendingTransition(0, 0),
					// so there is no window transition animation.
					if(getContext() instanceof Activity){
						Activity activity = (Activity) getContext();
						activity.startActivity(intent);
						activity.overridePendingTransition(0, 0);
					}else{
						getContext().startActivity(intent);

					}
				}

            }
        });
	}

	@Override
	public void onSetValues(JsonObject item, PositionInfo position) {
		// Preview rows are chosen from taskTotalNum, not from the size of the tasks array.
		int taskCount = JsonUtil.jsonElementToInteger(item.get("taskTotalNum"));
		// A row bound to another project drops the previous project's expanded tasks.
		if (item != boundItem) {
			boundItem = item;
			// Clearing the adapter makes the next expand fetch this project's tasks, instead of
			// showing the previous project's rows.
			moreDataListTask2.setAdapter(null);
			moreDataListTask2.setVisibility(View.GONE);
			loadImageTask2.setBackgroundResource(R.drawable.arrow_loadmore);
			loadImageTask2.setVisibility(View.VISIBLE);
		}
		// bindProjectInfo only makes one layout visible; the branch below sets the final
		// visibility pair for web projects and hides the web layout for the others.
		bindProjectInfo(item);
		JsonArray tasks = JsonUtil.jsonElementToArray(item.get("tasks"));
		int type = JsonUtil.jsonElementToInteger(item.get("type"));
		int mode = ((BaseApplication) getContext().getApplicationContext())
				.getProjectShowMode();
		if (type == 2) {
			webProjectLayout.setVisibility(View.VISIBLE);
			commonProjectLayout.setVisibility(View.GONE);
		} else {
			webProjectLayout.setVisibility(View.GONE);
			if (mode == MODE_NONE) {
				task1Layout.setVisibility(View.GONE);
				task2Layout.setVisibility(View.GONE);
				buttonLayoutTask2.setVisibility(View.GONE);
			} else {
				// Example: taskTotalNum 7 shows both preview rows, the loading layout and the
				// expand button. 2 shows both rows without the button, 1 only the first row, and 0
				// or less neither row.
				if (taskCount > 2) {
					task1Layout.setVisibility(View.VISIBLE);
					task2Layout.setVisibility(View.VISIBLE);
					task1LoadingLayout.setVisibility(View.GONE);
					loadingLayoutTask2.setVisibility(View.VISIBLE);
					buttonLayoutTask2.setVisibility(View.VISIBLE);
					bindSecondTask(tasks);
				} else {
					task1LoadingLayout.setVisibility(View.GONE);
					loadingLayoutTask2.setVisibility(View.GONE);
					buttonLayoutTask2.setVisibility(View.GONE);
					if (taskCount == 2) {
						task1Layout.setVisibility(View.VISIBLE);
						task2Layout.setVisibility(View.VISIBLE);
						bindSecondTask(tasks);
					} else if (taskCount == 1) {
						task1Layout.setVisibility(View.VISIBLE);
						task2Layout.setVisibility(View.GONE);
						bindFirstTask(tasks);
					} else {
						task1Layout.setVisibility(View.GONE);
						task2Layout.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
