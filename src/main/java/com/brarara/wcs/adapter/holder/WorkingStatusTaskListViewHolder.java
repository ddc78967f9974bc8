/*
 * Binds one task, given as a JSON object, to a list row, and lets the user act on it. onSetValues
 * resets the shared views, then bindTaskInfo fills the task's title, subject, reward, score, badge
 * and distance. The row's main button gets its look and click handler from TaskStatusControl,
 * keyed by assignmentStatus. When multipleAssignmentAllow is 2, the single status area is swapped
 * for a collapsible list: bindAssignments fills up to five assignment rows from the "assignments"
 * array, and a toggle row shows or hides that list. Clicking the content opens the task detail,
 * and clicking the "more" row opens the list of all the user's tasks.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.LabaActivity;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.ui.mine.AllMyTasksActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class WorkingStatusTaskListViewHolder extends ItemViewHolder<JsonObject> {
	
	private static final String TAG = "WorkingStatusTaskListViewHolder";
	
	@ViewId(R.id.layout_content)
	public RelativeLayout contentLayout;

	@ViewId(R.id.layout_status)
	public RelativeLayout statusLayout;
	
    @ViewId(R.id.divider_solid)
    public View dividerView;

    /**
     * nameText and goodsText show the task itself. The numbered variants 1 to 5 belong to
     * assignment rows 1 to 5 and show each assignment's update time and its subject plus summary.
     */
    @ViewId(R.id.txt_name)
    public TextView nameText;
    
    @ViewId(R.id.txt_name1)
    public TextView nameText1;
    
    @ViewId(R.id.txt_name2)
    public TextView nameText2;
    
    @ViewId(R.id.txt_name3)
    public TextView nameText3;
    
    @ViewId(R.id.txt_name4)
    public TextView nameText4;
    

    @ViewId(R.id.txt_name5)
    public TextView nameText5;

    @ViewId(R.id.txtV_price)
    public TextView priceText;

    @ViewId(R.id.txtV_score)
    public TextView scoreText;

    @ViewId(R.id.txt_goods)
    public TextView goodsText;
    
    @ViewId(R.id.txt_goods1)
    public TextView goodsText1;

    @ViewId(R.id.txt_goods2)
    public TextView goodsText2;

    @ViewId(R.id.txt_goods3)
    public TextView goodsText3;

    @ViewId(R.id.txt_goods4)
    public TextView goodsText4;

    
    @ViewId(R.id.txt_goods5)
    public TextView goodsText5;

	/**
	 * countdownText belongs to the task row. The numbered countdown views belong to the matching
	 * assignment rows, and each is hidden when there is no deadline or the time has run out.
	 */
	@ViewId(R.id.txtV_countdown)
	public TextView countdownText;
	
	@ViewId(R.id.txtV_countdown1)
	public TextView countdown1Text;
	@ViewId(R.id.txtV_countdown2)
	public TextView countdown2Text;
	@ViewId(R.id.txtV_countdown3)
	public TextView countdown3Text;
	@ViewId(R.id.txtV_countdown4)
	public TextView countdown4Text;
	@ViewId(R.id.txtV_countdown5)
	public TextView countdown5Text;

	@ViewId(R.id.txt_distance)
	public TextView distanceText;

	@ViewId(R.id.iv_recommend)
	public ImageView recommendImage;

	/**
	 * applyButton is the task-level button. apply1Button to apply5Button are the per-assignment
	 * buttons, wired through bindAssignmentButton.
	 */
	@ViewId(R.id.btn_apply)
	public Button applyButton;
	
    @ViewId(R.id.btn_apply1)
    public Button apply1Button;
    
    @ViewId(R.id.btn_apply2)
    public Button apply2Button;
    
    @ViewId(R.id.btn_apply3)
    public Button apply3Button;

    
    @ViewId(R.id.btn_apply4)
    public Button apply4Button;
    
    @ViewId(R.id.btn_apply5)
    public Button apply5Button;
    
    
    /**
     * onSetValues always hides this view.
     */
    @ViewId(R.id.layout_loadMore)
    public FrameLayout loadMoreLayout;

    @ViewId(R.id.img_badge)
	public ImageView badgeImage;
	
	/**
	 * Instance initializers run after super(view), so getContext() is usable here. The cast needs
	 * the row's context to be a LabaActivity, otherwise construction throws ClassCastException.
	 * The activity is later passed to DateUtil.getLeftTime.
	 */
	private LabaActivity activity = (LabaActivity) getContext();
	public BaseApplication app = (BaseApplication) activity.getApplicationContext();
	
	/**
	 * Toggle row of the assignment list. It shows the assignment count and an arrow that
	 * toggleStatusList swaps.
	 */
	@ViewId(R.id.layout_loadMore_working)
	public RelativeLayout loadMoreWorkingLayout;
	@ViewId(R.id.msg_count_working)
	public TextView messageCountText;
	@ViewId(R.id.imgV_arrow_working)
	public ImageView arrowImage;

    @ViewId(R.id.layout_status0)
    public LinearLayout statusLayout0;//all
    
    @ViewId(R.id.layout_status1)
    public LinearLayout statusLayout1;//first
    
    @ViewId(R.id.layout_status2)
    public LinearLayout statusLayout2;
    
    @ViewId(R.id.layout_status3)
    public LinearLayout statusLayout3;

    @ViewId(R.id.layout_status4)
    public LinearLayout statusLayout4;
    
    @ViewId(R.id.layout_status5)
    public LinearLayout statusLayout5;
    @ViewId(R.id.layout_status6)
    public LinearLayout statusLayout6;//more
    
    /**
     * getItem() is the JSON object last bound to this holder, so the detail screen matches
     * whatever the row currently shows.
     */
    private void openTaskDetail(View view) {
    	CommonSwitch.switchToTaskDetail(getContext(),getItem());
    }
    /**
     * Flips statusLayout0 between VISIBLE and GONE and sets the arrow icon to match the new state.
     * The state lives only in the view, so rebinding in onSetValues resets it.
     */
    private void toggleStatusList(View view) {
   	
    		View layout = statusLayout0;
    		if(layout.getVisibility() == View.VISIBLE){
    			layout.setVisibility(View.GONE);
    			arrowImage.setImageResource(R.drawable.arrow_loadmore);
    		}
    		else{
    			layout.setVisibility(View.VISIBLE);
    			arrowImage.setImageResource(R.drawable.arrow_hide);
    		}
    }
    
    /**
     * Passes the task title as shown in nameText, and the "id" of the first assignment element.
     * The array needs at least one element, or get(0) throws.
     */
    private void openMyTasks(JsonArray assignmentArray,View view) {
		Params params = new Params();
		params.put("title", nameText.getText().toString());
		params.put("taskId", JsonUtil.jsonElementToLong(assignmentArray.get(0).getAsJsonObject().get("id")));
		ActivityUtility.switchTo(getContext(), AllMyTasksActivity.class,params);
    }
    
    public WorkingStatusTaskListViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();
        // Only the content area opens the task detail. The buttons get their own click handlers
        // from TaskStatusControl.
        View.OnClickListener listener = view -> openTaskDetail(view);

        contentLayout.setOnClickListener(listener);
    }

    /**
     * Fills the task-level views. Every view is set in both branches because the holder is reused
     * for other items.
     */
    private void bindTaskInfo (JsonObject item) {

		String strRewardValue  = JsonUtil.jsonElementToString(item.get("rewardValue"));
		int nRewardUnitValue = JsonUtil.jsonElementToInteger(item.get("rewardUnitValue"));
		String strScore  = JsonUtil.jsonElementToString(item.get("rewardPoint"));
		// Without the key, or with an empty link, the badge is hidden.
		if(item.has("badgeImageLink")) {
			String link = JsonUtil.jsonElementToString(item.get("badgeImageLink"));
			if(!link.equals("")) {
				badgeImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(link, badgeImage);
			}
			else
				badgeImage.setVisibility(View.GONE);
		}
		else
			badgeImage.setVisibility(View.GONE);
		
		if(JsonUtil.jsonElementToInteger(item.get("referrableFlag")) == 0)
			recommendImage.setVisibility(View.GONE);
		else
			recommendImage.setVisibility(View.VISIBLE);
		
		// The reward is blank when it is null, empty or "0". Otherwise WcsConstants formats it
		// with the unit: "12" with some unit value goes through getRewardValue, and "0" gives an
		// empty price.
		if(!StringUtils.isNotEmpty(strRewardValue) || "0".equals(strRewardValue)) {
			priceText.setText("");
		}
		else {
			priceText.setText(WcsConstants.getRewardValue(nRewardUnitValue,strRewardValue));
		}
		
		if(!StringUtils.isNotEmpty(strScore) || "0".equals(strScore)) {
			scoreText.setText("");
		}
		else {
			// For example, a rewardPoint of "20" shows as "20" followed by the userinfo_point
			// string. A score of "0" shows nothing.
			scoreText.setText(strScore + getContext().getResources().getString(R.string.userinfo_point));
		}
		
		nameText.setText(JsonUtil.jsonElementToString(item.get("title")));
		goodsText.setText(JsonUtil.jsonElementToString(item.get("subject")));
		
		
		// Only a locationFlag of exactly 1 computes a distance from the task's latitude and
		// longitude. Any other value clears the text.
		if(JsonUtil.jsonElementToInteger(item.get("locationFlag")) == 1) {
			float lat = JsonUtil.jsonElementToFloat(item.get("latitude"));
			float lot = JsonUtil.jsonElementToFloat(item.get("longitude"));
			
			distanceText.setText(LocationService.getInstance().calculateDualDistance(lat,lot));
		}
		else {
			distanceText.setText("");
			// Inside MyTaskGroupsActivity the distance view is removed from the layout. Elsewhere
			// it stays with empty text.
			if(getContext() instanceof MyTaskGroupsActivity)
				distanceText.setVisibility(View.GONE);
		}
    }

    /**
     * Sets the click handler first, then the enabled state and look for the assignment's own
     * assignmentStatus. Both trailing flags are false, the same as for the task-level button.
     */
    private void bindAssignmentButton(Button button, LinearLayout layout,JsonObject item) {
    	TaskStatusControl.setTaskItemBtnOnClickListener(getContext(),button,item);
		TaskStatusControl.setButtonStatusByTaskStatus(getContext(), JsonUtil.jsonElementToInteger(item.get("assignmentStatus")), button, false,false);
    }

    /**
     * Fills rows from the assignment count down to row 1. Row n shows array element n-1, so 3
     * assignments fill rows 3, 2 and 1 from elements 2, 1 and 0. Rows above the count are
     * hidden.
     */
    private void bindAssignments(JsonArray assignmentArray) {
    	
    	int assignmentNumber = assignmentArray.size();
    	// Every row is hidden first, so a recycled holder that showed more assignments last time
    	// does not keep stale rows.
    	statusLayout1.setVisibility(View.GONE);
    	statusLayout2.setVisibility(View.GONE);
    	statusLayout3.setVisibility(View.GONE);
    	statusLayout4.setVisibility(View.GONE);
    	statusLayout5.setVisibility(View.GONE);
    	statusLayout6.setVisibility(View.GONE);
    	
    	// cases fall through so every row up to the assignment count gets filled
    	switch(assignmentNumber){
    	// Only a count of exactly five also shows statusLayout6, the "more" row. Fewer assignments
    	// leave it hidden from the reset above.
    	case 5:
    		statusLayout6.setVisibility(View.VISIBLE);
    		statusLayout5.setVisibility(View.VISIBLE);
    		JsonObject assignmentData5 = assignmentArray.get(4).getAsJsonObject();
        	nameText5.setText(JsonUtil.jsonElementToString(assignmentData5.get("assignmentUpdateTime")));
        	// The subject is followed by the summary AnswerService returns for this assignment's
        	// assignmentId.
        	goodsText5.setText(JsonUtil.jsonElementToString(assignmentData5.get("subject")) + AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignmentData5.get("assignmentId"))));
        	int submitDuration5 = JsonUtil.jsonElementToInteger(assignmentData5.get("submitDuration"));
    		// A submitDuration of -1 means no countdown for this assignment.
    		if(submitDuration5 == -1)
    			countdown5Text.setVisibility(View.GONE);//no count number 
    		else {
    			String lastUpdateTime5 = JsonUtil.jsonElementToString(assignmentData5.get("assignmentUpdateTime"));
    			String countDown5 =  DateUtil.getLeftTime(activity, submitDuration5 , lastUpdateTime5);
    			// DateUtil.getLeftTime gives an empty or null string once the time is used up, and
    			// then the view is hidden.
    			if(StringUtils.isNotEmpty(countDown5)) {
    				countdown5Text.setText(countDown5);
    				countdown5Text.setVisibility(View.VISIBLE);
    			}
    			else
    				countdown5Text.setVisibility(View.GONE);//disable countdown when it is out of time
    		}
        	bindAssignmentButton(apply5Button, statusLayout5,assignmentData5);
    	case 4:
    		statusLayout4.setVisibility(View.VISIBLE);
    		JsonObject assignmentData4 = assignmentArray.get(3).getAsJsonObject();
        	nameText4.setText(JsonUtil.jsonElementToString(assignmentData4.get("assignmentUpdateTime")));
        	// Same binding as row 5, using array element 3.
        	goodsText4.setText(JsonUtil.jsonElementToString(assignmentData4.get("subject")) + AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignmentData4.get("assignmentId"))));
        	int submitDuration4 = JsonUtil.jsonElementToInteger(assignmentData4.get("submitDuration"));
    		if(submitDuration4 == -1)
    			countdown4Text.setVisibility(View.GONE);//no count number 
    		else {
    			String lastUpdateTime4 = JsonUtil.jsonElementToString(assignmentData4.get("assignmentUpdateTime"));
    			String countDown4 =  DateUtil.getLeftTime(activity, submitDuration4 , lastUpdateTime4);
    			if(StringUtils.isNotEmpty(countDown4)) {
    				countdown4Text.setText(countDown4);
    				countdown4Text.setVisibility(View.VISIBLE);
    			}
    			else
    				countdown4Text.setVisibility(View.GONE);//disable countdown when it is out of time
    		}
        	bindAssignmentButton(apply4Button, statusLayout4,assignmentData4);
    	case 3:
    		statusLayout3.setVisibility(View.VISIBLE);
    		JsonObject assignmentData3 = assignmentArray.get(2).getAsJsonObject();
        	nameText3.setText(JsonUtil.jsonElementToString(assignmentData3.get("assignmentUpdateTime")));
        	// Same binding, using array element 2.
        	goodsText3.setText(JsonUtil.jsonElementToString(assignmentData3.get("subject")) + AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignmentData3.get("assignmentId"))));
        	int submitDuration3 = JsonUtil.jsonElementToInteger(assignmentData3.get("submitDuration"));
    		if(submitDuration3 == -1)
    			countdown3Text.setVisibility(View.GONE);//no count number 
    		else {
    			String lastUpdateTime3 = JsonUtil.jsonElementToString(assignmentData3.get("assignmentUpdateTime"));
    			String countDown3 =  DateUtil.getLeftTime(activity, submitDuration3 , lastUpdateTime3);
    			if(StringUtils.isNotEmpty(countDown3)) {
    				countdown3Text.setText(countDown3);
    				countdown3Text.setVisibility(View.VISIBLE);
    			}
    			else
    				countdown3Text.setVisibility(View.GONE);//disable countdown when it is out of time
    		}
        	bindAssignmentButton(apply3Button, statusLayout3,assignmentData3);
    	case 2:
    		statusLayout2.setVisibility(View.VISIBLE);
    		JsonObject assignmentData2 = assignmentArray.get(1).getAsJsonObject();
        	nameText2.setText(JsonUtil.jsonElementToString(assignmentData2.get("assignmentUpdateTime")));
        	// Same binding, using array element 1.
        	goodsText2.setText(JsonUtil.jsonElementToString(assignmentData2.get("subject")) + AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignmentData2.get("assignmentId"))));
        	int submitDuration2 = JsonUtil.jsonElementToInteger(assignmentData2.get("submitDuration"));
    		if(submitDuration2 == -1)
    			countdown2Text.setVisibility(View.GONE);//no count number 
    		else {
    			String lastUpdateTime2 = JsonUtil.jsonElementToString(assignmentData2.get("assignmentUpdateTime"));
    			String countDown2 =  DateUtil.getLeftTime(activity, submitDuration2 , lastUpdateTime2);
    			if(StringUtils.isNotEmpty(countDown2)) {
    				countdown2Text.setText(countDown2);
    				countdown2Text.setVisibility(View.VISIBLE);
    			}
    			else
    				countdown2Text.setVisibility(View.GONE);//disable countdown when it is out of time
    		}
        	bindAssignmentButton(apply2Button, statusLayout2,assignmentData2);
    	case 1:
    		statusLayout1.setVisibility(View.VISIBLE);
    		JsonObject assignmentData1 = assignmentArray.get(0).getAsJsonObject();
        	nameText1.setText(JsonUtil.jsonElementToString(assignmentData1.get("assignmentUpdateTime")));
        	// Row 1 always takes element 0, the first assignment.
        	goodsText1.setText(JsonUtil.jsonElementToString(assignmentData1.get("subject")) + AnswerService.getInstance().getAssignmentSummary(JsonUtil.jsonElementToInteger(assignmentData1.get("assignmentId"))));
        	int submitDuration1 = JsonUtil.jsonElementToInteger(assignmentData1.get("submitDuration"));
    		if(submitDuration1 == -1)
    			countdown1Text.setVisibility(View.GONE);//no count number 
    		else {
    			String lastUpdateTime1 = JsonUtil.jsonElementToString(assignmentData1.get("assignmentUpdateTime"));
    			String countDown1 =  DateUtil.getLeftTime(activity, submitDuration1 , lastUpdateTime1);
    			if(StringUtils.isNotEmpty(countDown1)) {
    				countdown1Text.setText(countDown1);
    				countdown1Text.setVisibility(View.VISIBLE);
    			}
    			else
    				countdown1Text.setVisibility(View.GONE);//disable countdown when it is out of time
    		}
        	bindAssignmentButton(apply1Button, statusLayout1,assignmentData1);
    		// Ends the fall-through so the count 0 and default clean-up does not run after rows
    		// were filled.
    		break;
    	// Reached for an empty array and for more than five assignments. The toggle row and the
    	// "more" row are hidden, so with six assignments no rows and no toggle show. This
    	// overrides the VISIBLE set just before the call in onSetValues.
    	case 0:
    	default:
    		loadMoreWorkingLayout.setVisibility(View.GONE);
    		statusLayout6.setVisibility(View.GONE);
    	}
    	// Set for every count, but it can only fire while statusLayout6 is visible.
    	statusLayout6.setOnClickListener(view -> openMyTasks(assignmentArray,view));
    }
    
    @Override
    public void onSetValues(JsonObject item, PositionInfo info) {
    	// Defaults are restored before binding because the holder is reused across items.
    	applyButton.setEnabled(true);//default
    	loadMoreLayout.setVisibility(View.GONE);
		dividerView.setVisibility(View.VISIBLE);
		
		JsonUtil.jsonElementToLong(item.get("assignmentId"));
		int assignmentStatus = JsonUtil.jsonElementToInteger(item.get("assignmentStatus"));
	
		bindTaskInfo(item);
		// The button state is applied before the click listener, both from the same
		// assignmentStatus.
		TaskStatusControl.setButtonStatusByTaskStatus(getContext(), assignmentStatus, applyButton, false,false);
		TaskStatusControl.setTaskItemBtnOnClickListener(getContext(),applyButton,item);
		
		// Only statuses 3 and 4 show the countdown. For other statuses countdownText is
		// hidden.
		if (assignmentStatus == 4
				|| assignmentStatus == 3) { 
			int submitDuration = JsonUtil.jsonElementToInteger(item.get("submitDuration"));
			// As in the assignment rows, -1 means no countdown, and an empty result from
			// getLeftTime means time is up.
			if (submitDuration == -1)
				countdownText.setVisibility(View.GONE);
			else {
				String lastUpdateTime = JsonUtil.jsonElementToString(item.get("assignmentUpdateTime"));
				String countDown = DateUtil.getLeftTime(activity,submitDuration, lastUpdateTime);
				if (StringUtils.isNotEmpty(countDown)) {
					countdownText.setText(countDown);
					countdownText.setVisibility(View.VISIBLE);
				}
				else
					countdownText.setVisibility(View.GONE);// disable countdown
			}
		}
		else
			countdownText.setVisibility(View.GONE);

		// assignmentCount is shown as given. It is not checked against the size of the assignments
		// array.
		int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(item.get("multipleAssignmentAllow"));
		int assignmentCount = JsonUtil.jsonElementToInteger(item.get("assignmentCount"));
		
		// A value of 2 switches the row to the multi-assignment layout: the single status area is
		// hidden, the assignment list is expanded and the arrow is reset, so each rebind starts
		// expanded. Any other value shows the single status area.
		if (multipleAssignmentAllow == 2) {
			statusLayout.setVisibility(View.GONE);
			statusLayout0.setVisibility(View.VISIBLE);
			arrowImage.setImageResource(R.drawable.arrow_loadmore);
			
			// Gson's get returns null for a missing key, so without "assignments" the rows are
			// left as they were and the toggle row keeps its previous visibility. getAsJsonArray
			// throws if the value is not an array.
			if(item.get("assignments") != null){
				JsonArray assignmentArray = item.get("assignments").getAsJsonArray();
				if (assignmentArray != null) {
					loadMoreWorkingLayout.setVisibility(View.VISIBLE);
					// Concatenating with "" turns the int into text. setText(int) would treat it
					// as a resource id.
					messageCountText.setText("" +assignmentCount);
				}else {
					loadMoreWorkingLayout.setVisibility(View.GONE);
				}
				bindAssignments(assignmentArray);
			}
			// The toggle listener is attached even when "assignments" is missing.
			loadMoreWorkingLayout.setOnClickListener(view -> toggleStatusList(view));
		} else {
			statusLayout.setVisibility(View.VISIBLE);
			statusLayout0.setVisibility(View.GONE);
			// The toggle row is hidden here because only the multi-assignment layout uses it.
			loadMoreWorkingLayout.setVisibility(View.GONE);
		}
    }
}
