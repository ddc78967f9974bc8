/*
 * Binds one JSON task record to a row of a task list and wires the row's clicks, long press and
 * selection checkbox back to the hosting activity. onSetValues reads every field from the record
 * on each bind and resets any view an earlier record may have changed, because the row's views are
 * reused. Group records are bound through bindGroupStatus, which overrides the price, distance,
 * count and countdown handling. The listeners set in onSetListeners read the current record
 * through getItem, so they act on whatever onSetValues last bound. The checkbox shares selection
 * state with the activity's checked array, keyed by the row position that onSetValues stores in
 * the checkbox tag.
 */
package com.brarara.wcs.adapter.holder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.LabaActivity;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.entity.TaskStatus;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.BaseFitlerEditActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.WcsNetSpeed;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * The layout id picks the row layout; each ViewId field below is filled with the view of that id
 * from the inflated row.
 */
@LayoutId(R.layout.activity_simple_tasklist_item)
public class LiteStatusTaskListViewHolder extends ItemViewHolder<JsonObject> {
	
    private static final String TAG = "StatusTaskList";
  
    /**
     * Hidden on every bind; nothing in this holder makes it visible.
     */
    @ViewId(R.id.layout_loadMore)
    public FrameLayout loadMoreLayout;

    /**
     * 任务状态条目的内容区域
     */
    @ViewId(R.id.layout_content)
    public RelativeLayout contentLayout;

    /**
     * 任务状态 layout
     */
    @ViewId(R.id.layout_status)
	public RelativeLayout statusLayout;
    
    /**
     * 任务选择按钮
     */
    @ViewId(R.id.cb_task)
    public CheckBox taskCheckBox;
    
    /**
     * 实线分隔线
     */
    @ViewId(R.id.divider_solid)
    public View dividerView;
    
    /**
     * 任务状态
     */
    @ViewId(R.id.borderTxtV_status)
    public BorderTextView statusTextView;
    
    /**
     * 任务倒计时
     */
    @ViewId(R.id.txtV_countdown)
    public TextView countdownTextView;

    /**
     * 申请任务按钮
     */
    @ViewId(R.id.btn_apply)
    public Button applyButton;
    
    /**
     * 申诉任务按钮
     */
    @ViewId(R.id.btn_appeal)
    public Button appealButton;

    /**
     * 任务名称
     */
    @ViewId(R.id.txt_name)
    public TextView nameTextView;

    /**
     * 任务金额
     */
    @ViewId(R.id.txtV_price)
    public TextView priceTextView;
    
    /**
     * 任务积分
     */
    @ViewId(R.id.txtV_score)
    public TextView scoreTextView;

    /**
     * 商品名称
     */
    @ViewId(R.id.txt_goods)
    public TextView goodsTextView;

    /**
     * 任务距离
     */
    @ViewId(R.id.txt_distance)
    public TextView distanceTextView;

    /**
     * 推荐图标
     */
    @ViewId(R.id.iv_recommend)
    public ImageView recommendImageView;

    /**
     * 徽章图标
     */
    @ViewId(R.id.img_badge)
    public ImageView badgeImageView;

    /**
     * Shown only for group rows, as completed/total; hidden for every other row.
     */
    @ViewId(R.id.txt_taskCount)
	public TextView taskCountTextView;

    /**
     * Bound to the same view id as scoreTextView, so points written here by bindGroupStatus
     * replace the score text set in onSetValues.
     */
    @ViewId(R.id.txtV_score)
    public TextView pointTextView;

	/**
	 * Made visible and cleared on every bind; it only gets text, the applyBtnValue field, while
	 * status is 8 and submittingStatus is 2.
	 */
	@ViewId(R.id.txt_filesize)
	public TextView fileSizeTextView;

	/**
	 * Receives the netSpeed callback text; its visibility is switched per status in onSetValues.
	 */
	@ViewId(R.id.txtV_speed)
	public TextView speedTextView;
	
	/**
	 * 测试网速
	 */
	public WcsNetSpeed netSpeed = new WcsNetSpeed(new WcsNetSpeed.ShowNetSpeedListener() {
		// Each speed reading goes straight into speedTextView. Measuring starts only in the status
		// 8 uploading case and is stopped in the other cases.
		@Override
		public void getSpeed(String speed) {
			speedTextView.setText(speed);
		}
	});

	/**
	 * 自定义属性: activity
	 */
	private LabaActivity activity;

	/**
	 * BaseApplication
	 */
	public BaseApplication application;

    public LiteStatusTaskListViewHolder(View itemView) {
    	
        super(itemView);
        // The row's context must be a LabaActivity, or this cast throws and the row can't be
        // built.
        activity = (LabaActivity) getContext();
        application = (BaseApplication) activity.getApplicationContext();
    }
    
    /**
     * 返回持有者所在的 activity
     * @param viewHolder
     * @return
     */
	public static LabaActivity getActivity(LiteStatusTaskListViewHolder viewHolder) {
		// Static accessor that the anonymous long-click listener uses to reach the activity.
		return viewHolder.activity;
	}

    /**
     * 显示群弹出提示Toast
     * @param view
     */
    @SuppressLint("ResourceAsColor")
	private void showGroupToast(View view){
    	// getItem returns the record bound to the row right now, not the one from when the
    	// listener was set.
    	JsonObject jsonObject = getItem();
    	
    	boolean group = CommonJsonCheckTools.isGroup(jsonObject);
    	
    	// Only group records show the toast, for 2000 ms at screen centre; other rows ignore the
    	// price tap.
    	if (group) {
			SuperToast superToast = SuperToast.create(getContext(),getContext().getResources().getString(R.string.msg_toast1), 2000);
			superToast.setGravity(Gravity.CENTER);
			superToast.show();
		}
    }
    
    /**
     * 处理内容区点击事件
     * @param view
     */
    private void onContentClick(View view) {
    	// Opens task detail except in two cases: an edit-capable activity that is in edit mode, or
    	// an assignment activity in offline task mode. Both cases do nothing.
    	if (activity instanceof BaseEditActivity) {
			boolean isEditMode = ((BaseEditActivity) getContext()).isEditMode();
			if (!isEditMode) {
				if (activity instanceof MyTaskGroupsActivity) {
					JsonObject jsonObject = getItem();
					// addProperty changes the bound record itself, so the flag stays on the item
					// for later binds and clicks.
					jsonObject.addProperty("taskGroupFlag", 1);
					CommonSwitch.switchToTaskDetail(getContext(), jsonObject);
				} else {
					// Any BaseEditActivity that is not MyTaskGroupsActivity is cast here; it must
					// also be a BaseAssignmentActivity, or the cast throws.
					if (!((BaseAssignmentActivity) activity).isOffLineTaskMode()) {
						CommonSwitch.switchToTaskDetail(getContext(), getItem());
					} else {
						BaseAssignmentActivity context = (BaseAssignmentActivity) getContext();
					}
				}
			}
		} else {
			// An activity without edit mode always opens the detail.
			CommonSwitch.switchToTaskDetail(getContext(), getItem());
		}
    }
    
    /**
     * 处理操作按钮的选择事件
     * @param compoundButton
     * @param isChecked
     */
    private void onTaskChecked(CompoundButton compoundButton,boolean isChecked) {
    	
    	// The tag is set only during edit-mode binds. The checkbox is hidden outside edit mode, so
    	// toggles that reach here find a position in the tag.
    	PositionInfo positionInfo = (PositionInfo)taskCheckBox.getTag();
	    int index = positionInfo.getPosition();
		//判断当前模式
	    if (activity instanceof BaseEditActivity) {
			// Checking stores true and unchecking deletes the entry, so the array holds only
			// checked positions and reads fall back to false.
			if (isChecked) {
				((BaseEditActivity) activity).getCbCheckedArr().put(index,true);//设置当前选中的position为true
			} else {
				((BaseEditActivity) activity).getCbCheckedArr().delete(index);//删除当前index
			}	
		} else if (activity instanceof BaseFitlerEditActivity) {
			if (isChecked) {
				((BaseFitlerEditActivity) activity).getCbCheckedArr().put(index,true);//设置当前选中的position为true
			} else {
				((BaseFitlerEditActivity) activity).getCbCheckedArr().delete(index);//删除当前index
			}	
		}
    }
    
    /**
     * 驳回查看驳回详情
     */
    private void showRejectDetail (final int rejectTimes, final String rejectReason, View view){
    	String rejectTimeTip = "";
    	// The template marks the count with "_". Every underscore is replaced, so with rejectTimes
    	// 2 each "_" becomes "2", and the reason follows on the next line.
    	rejectTimeTip = getContext().getResources().getString(R.string.msg_reject_times);
    	rejectTimeTip = rejectTimeTip.replace("_", ""+rejectTimes);
    	String msg = rejectTimeTip+"\n"+rejectReason;
    	showRejectDialog(msg);
    }

	/**
	 * 处理群任务状态
	 * @param jsonObject
	 * @param statusDesc 
	 */
	@SuppressLint("ResourceAsColor")
	private void bindGroupStatus(JsonObject jsonObject, StatusDesc statusDesc) {
		// The apply button's look for the group is left to Common.setGroupStatus.
		Common.setGroupStatus(jsonObject, applyButton);

		// Puts the reward icon on the left of the price. Non-group rows clear or replace these
		// drawables, so a reused view won't keep it.
		priceTextView.setCompoundDrawablesWithIntrinsicBounds(
				  ResourceReader.readDrawable(getContext(), R.drawable.iv_reward), 
				   null, null, null);
		
		// The 5 dp gap is turned into pixels for this screen's density.
		priceTextView.setCompoundDrawablePadding(DensityUtils.dipTopx(getContext(), 5));
		
		distanceTextView.setVisibility(View.GONE);//隐藏群任务距离
		taskCountTextView.setVisibility(View.VISIBLE);//显示任务数量
		// For example, completeCount 3 and taskCount 10 give "3/10".
		int completeCount = JsonUtil.jsonElementToInteger(jsonObject.get("completeCount"));
		int taskCount = JsonUtil.jsonElementToInteger(jsonObject.get("taskCount"));
		taskCountTextView.setText(completeCount+"/"+taskCount);//组内任务完成数/任务总数

		// Points show only when pointValue is above 0. For example, 20 gives "20" followed by the
		// point unit; zero or less clears the text.
		if (JsonUtil.jsonElementToInteger(jsonObject.get("pointValue")) > 0) {
			pointTextView.setText(JsonUtil.jsonElementToInteger(jsonObject.get("pointValue")) + getContext().getResources().getString(R.string.userinfo_point));//任务积分
		} else {
			pointTextView.setText("");//任务积分
		}
		
		int customerGroupStatus = JsonUtil.jsonElementToInteger(jsonObject.get("customerGroupStatus"));
		// Same as in onSetValues: statusText, else buttonText. The missing-colour fallback here is
		// white, not the red used for non-group rows.
		if (statusDesc != null) {
			//显示状态说明及颜色
			if(StringUtils.isNotEmpty(statusDesc.statusText))
			statusTextView.setText(statusDesc.statusText);
			else
			statusTextView.setText(statusDesc.buttonText);

			if (StringUtils.isNotEmpty(statusDesc.statusColor)) {
				statusTextView.setBorderTextColor(Color.parseColor(statusDesc.statusColor));
			} else {
				statusTextView.setBorderTextColor(Color.WHITE);
			}
		}
		// Only status 4 can show a countdown. 1, 5, 6, 7 and 9 hide it; any other value leaves
		// whatever onSetValues set.
		switch(customerGroupStatus){		
		
		case 1:
			countdownTextView.setVisibility(View.GONE);
			break;
			
		case 9:
			countdownTextView.setVisibility(View.GONE);
			break;
			
		case 4://显示组内倒计时
			int duration = JsonUtil.jsonElementToInteger(jsonObject.get("submitDuration"));//倒计时时长
			String taskBeginTime = JsonUtil.jsonElementToString(jsonObject.get("beginTime"));
			String updateTime = JsonUtil.jsonElementToString(jsonObject.get("updateTime"));
			// The group countdown starts from the record's updateTime. An empty result hides the
			// countdown, so nothing stale is left showing.
			String groupLeftTime =  DateUtil.getLeftTimeForGroup(getContext(),duration,updateTime);//groupLeftTime显示组内的倒计时
			if (StringUtils.isNotEmpty(groupLeftTime)) {
				countdownTextView.setText(groupLeftTime); //设置显示倒计时
				countdownTextView.setVisibility(View.VISIBLE);
			} else {
				countdownTextView.setVisibility(View.GONE);
			}
			break;
			
		case 5:
			countdownTextView.setVisibility(View.GONE);
			break;
			
		case 6:
			countdownTextView.setVisibility(View.GONE);
			break;
			
		case 7:
			countdownTextView.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 显示驳回详情
	 */
	private void showRejectDialog(String msg) {
		// Plain dialog whose only button closes it; it changes nothing else.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getContext().getResources().getString(R.string.msg_reject_reason));
		builder.setMessage(msg);
		builder.setPositiveButton(getContext().getResources().getString(R.string.ok), 
				                  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

    @Override
    public void onSetListeners() {
    	super.onSetListeners();
    	
    	//点击金额显示群信息
		priceTextView.setOnClickListener(view -> showGroupToast(view));
    	
    	//编辑状态下不处理
    	contentLayout.setOnClickListener(view -> onContentClick(view));
    	
    	// Rows in an assignment activity of type 2 only show a toast and consume the press.
    	// Otherwise, while the checkbox is hidden (not in edit mode), the press posts menu command
    	// 100, and in an assignment activity only when isCanCheck allows it.
    	contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				if(getContext() instanceof BaseAssignmentActivity ){	
					BaseAssignmentActivity context = (BaseAssignmentActivity) getContext();
					if(context.getType()==2){
						Toast.makeText(context, 
								getContext().getResources().getString(R.string.msg_toast2), 
								Toast.LENGTH_SHORT).show();										
						
						return true;
					}
				}
				if (taskCheckBox.getVisibility() == View.GONE) {
					if(getActivity(LiteStatusTaskListViewHolder.this) instanceof BaseAssignmentActivity){
						if(((BaseAssignmentActivity)getActivity(LiteStatusTaskListViewHolder.this)).isCanCheck()){
							EventBus.getDefault().post(new MenuCommandEvent(100));
						}
					}else{
						EventBus.getDefault().post(new MenuCommandEvent(100));
					}					
				}
				// Returning false leaves the long press unconsumed, so the content click can still
				// run when the press ends.
				return false;
			}
		});

        //判断当前状态,勾选框的点击事件只在编辑状态下触发
    	taskCheckBox.setOnCheckedChangeListener((compoundButton,isChecked) -> onTaskChecked(compoundButton,isChecked));
    }

    @SuppressLint("NewApi")
	@Override
    public void onSetValues(final JsonObject jsonObject, final PositionInfo positionInfo) {
    	
    	// These resets undo what an earlier record may have left on the reused views, such as a
    	// disabled or hidden apply button.
    	fileSizeTextView.setVisibility(View.VISIBLE);
		fileSizeTextView.setText("");
		applyButton.setEnabled(true);
		applyButton.setVisibility(View.VISIBLE);
    	// Edit mode is read from either activity type; any other activity is never in edit mode.
    	boolean editEnable = false;
    	
    	//判断显示当前编辑状态
    	if (activity instanceof BaseEditActivity) {
			editEnable = ((BaseEditActivity) getContext()).isEditMode();
		} else if (activity instanceof BaseFitlerEditActivity) {
			editEnable = ((BaseFitlerEditActivity) getContext()).isEditMode();
		}
    	
    	loadMoreLayout.setVisibility(View.GONE);
    	
    	//重置分隔线
    	dividerView.setVisibility(View.VISIBLE);
    	
    	long taskId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
    	//获得任务状态数值
    	int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
    	//判断是否为群任务，如果是赋值为群状态
    	if(CommonJsonCheckTools.isGroup(jsonObject)==true){
    		// For a group record, the group status replaces the task status for every later check:
    		// the description lookup, the 3/4 and 8 branches, and the button setup.
    		assignmentStatus = JsonUtil.jsonElementToInteger(jsonObject.get("customerGroupStatus"));
    	}
    	//获得驳回次数
    	int rejectTimes = JsonUtil.jsonElementToInteger(jsonObject.get("rejectTimes"));
    	//获得驳回原因
    	String rejectReason = JsonUtil.jsonElementToString(jsonObject.get("rejectReason"));

    	//获得任务金额数值
    	String rewardValue = JsonUtil.jsonElementToString(jsonObject.get("rewardValue"));
    	//获得金额单位
    	int rewardUnitValue = JsonUtil.jsonElementToInteger(jsonObject.get("rewardUnitValue"));
    	//获得任务积分数值
    	String rewardPoint = JsonUtil.jsonElementToString(jsonObject.get("rewardPoint"));

    	String applyBtnValue = JsonUtil.jsonElementToString(jsonObject.get("applyBtnValue"));

		boolean isImmediatelySubmit = JsonUtil.jsonElementToBoolean(jsonObject.get("isImmediatelySubmit"));

    	String currentFileSize = JsonUtil.jsonElementToString(jsonObject.get("currentFileSize"));

		String currentFile = JsonUtil.jsonElementToString(jsonObject.get("currentFile"));

		// An absent field reads as -1 and means not submitting; any other value, including 0, sets
		// isSubmiting.
		int submittingStatus = JsonUtil.jsonElementToInteger(jsonObject.get("submittingStatus"),-1);

		boolean isSubmiting = false;
		if (submittingStatus != -1) {
			isSubmiting = true;
		}
    	

    	//处理任务徽章,如果存在徽章链接则显示
    	if(jsonObject.has("badgeImageLink")){
    		String badgeLink = JsonUtil.jsonElementToString(jsonObject.get("badgeImageLink"));//获取徽章url地址
	    	if (!badgeLink.equals("")) {	
	    		badgeImageView.setVisibility(View.VISIBLE);
	    		ImageLoader.getInstance().displayImage(badgeLink, badgeImageView);
	    	} else {
	    		badgeImageView.setVisibility(View.GONE);
	    	}
    	} else{
    		badgeImageView.setVisibility(View.GONE);
    	}
    	
    	//处理推荐图标
    	int referrableFlag = JsonUtil.jsonElementToInteger(jsonObject.get("referrableFlag"));//获取是否推荐参数，判断是否显示推荐图标
    	// Any nonzero flag shows the recommend icon.
    	if (referrableFlag == 0) {
    		recommendImageView.setVisibility(View.GONE);
		} else {		
			recommendImageView.setVisibility(View.VISIBLE);//显示推荐图标
		}
    	
    	//处理金额
		if (StringUtils.isNotEmpty(rewardValue)&&!"0".equals(rewardValue)) {
    		String price = WcsConstants.getRewardValue(rewardUnitValue, rewardValue);
    		priceTextView.setText(price);
    	} else {
    		priceTextView.setText("");
    	}
		//处理积分
    	if (StringUtils.isNotEmpty(rewardPoint)&&!"0".equals(rewardPoint)) {
			String point = rewardPoint + getContext().getResources().getString(R.string.userinfo_point);
			scoreTextView.setText(point);
    	} else {
    		scoreTextView.setText("");
    	}

		//显示任务名称
        nameTextView.setText(JsonUtil.jsonElementToString(jsonObject.get("title")));
        //显示商品名称
        goodsTextView.setText(JsonUtil.jsonElementToString(jsonObject.get("subject")));


        //处理距离是否显示，locationFlag==1需要显示,其他不显示
        if (JsonUtil.jsonElementToInteger(jsonObject.get("locationFlag")) == 1) {
            float latitude = JsonUtil.jsonElementToFloat(jsonObject.get("latitude"));
            float longitude = JsonUtil.jsonElementToFloat(jsonObject.get("longitude"));
            LocationService locationService = LocationService.getInstance();
            distanceTextView.setText(locationService.calculateDualDistance(latitude, longitude));
        } else {
            distanceTextView.setText("");
            if ( getContext() instanceof MyTaskGroupsActivity ){             
            	 distanceTextView.setVisibility(View.GONE);
            }
        }
        // Looks up the description by status code with a null default. An unknown code skips this
        // whole block, which leaves status text and colour from the previous record and sets no
        // button status here.
        StatusDesc statusDesc = (StatusDesc) SystemService.getInstance().getStatusDesc().get(assignmentStatus, null);
        //状态描述信息包括一个描述字符串和一个16进制颜色的字符串，描述字符串是任务状态的文字说明，
        //而表示颜色的字符串是设置状态文字呈现的颜色。
        if (statusDesc != null) {
        	//显示状态说明及颜色
    		if(StringUtils.isNotEmpty(statusDesc.statusText))
    			statusTextView.setText(statusDesc.statusText);
    		else
    			statusTextView.setText(statusDesc.buttonText);
    		
    		if (StringUtils.isNotEmpty(statusDesc.statusColor)) {
    			statusTextView.setBorderTextColor(Color.parseColor(statusDesc.statusColor));
    		}else {
    			// With no colour given the label is red, and MyTaskGroupsActivity hides it.
    			statusTextView.setBorderTextColor(getContext().getResources().getColor(R.color.global_red));
    			if ( getContext() instanceof MyTaskGroupsActivity ){             
               	 statusTextView.setVisibility(View.GONE);
               }
    		}
    		
    		applyButton.setVisibility(View.VISIBLE);
    		// The task-groups screen never shows the apply button. Assignment activities get the
    		// button state for the status, which the lite call further down can override.
    		if( getContext() instanceof MyTaskGroupsActivity ){             
      		 applyButton.setVisibility(View.GONE);
      		}else if(getContext() instanceof BaseAssignmentActivity){
      			TaskStatusControl.setButtonStatusByTaskStatus(getContext(), 
				                                 assignmentStatus, 
				                                 applyButton, 
				                                 false,
												 isSubmiting);
      		}
    		//编辑状态下禁用列表点击按钮
    		if (editEnable&&getContext() instanceof BaseAssignmentActivity) {
    			if (((BaseAssignmentActivity) getContext()).isOffLineTaskMode()) {
    				applyButton.setEnabled(false);
    			}
			}
        }
        
      // The apply click handler is set for every record, whether or not a description was found.
      TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), applyButton, jsonObject);
      
        //处理申诉按钮状态,complainFlag=1显示申诉按钮
      if(JsonUtil.jsonElementToInteger(jsonObject.get("complainFlag")) == 1&&getContext() instanceof BaseAssignmentActivity){
    	  	BaseAssignmentActivity context = (BaseAssignmentActivity)getContext();
 		   boolean btnAppealVisible = context.isBtnAppealVisible();
 		   if (btnAppealVisible) {
 			   appealButton.setVisibility(View.VISIBLE);
 	           appealButton.setEnabled(true);
 	           appealButton.setText(getContext().getResources().getString(R.string.msg_com));
 	           TypedValue typedValue = new TypedValue();
 	           // Reads the theme's actionbar_color attribute; data holds the colour when the
 	           // attribute resolves to a colour value.
 	           getContext().getTheme().resolveAttribute(R.attr.actionbar_color,typedValue,true);
 	           int color = typedValue.data;
 	           appealButton.setTextColor(color);
 	           appealButton.setBackgroundResource(R.drawable.selector_task_shensuitem_btn);
 	           appealButton.setCompoundDrawablesWithIntrinsicBounds(
 	                 null, null, 
 	                 getContext().getResources().getDrawable(R.drawable.icon_task_shensu), 
 	                 null);
 	          // Common.setRejectedTasksStatus can still change the appeal button for this record
 	          // after the styling above.
 	          Common.setRejectedTasksStatus(getContext(), appealButton, jsonObject);
			
		} else {
			appealButton.setVisibility(View.GONE);
		}
          
       } else{
           appealButton.setVisibility(View.GONE);
       }
      
      // Clears any reject-detail click left by the previous record before the status decides
      // whether to set one again.
      statusTextView.setOnClickListener(null);
      statusTextView.setClickable(false);
      // Statuses 3 and 4 show the countdown from assignmentUpdateTime. A submitDuration of -1
      // means there is no countdown; an empty result from DateUtil also hides it.
      if(assignmentStatus == 4|| assignmentStatus == 3) {
    	  int submitDuration = JsonUtil.jsonElementToInteger(jsonObject.get("submitDuration"));//倒计时时长
    	  if (submitDuration == -1) {
    		  countdownTextView.setVisibility(View.GONE);
    	  } else {
    		  String updateTime = JsonUtil.jsonElementToString(jsonObject.get("assignmentUpdateTime"));
              //获取倒计时字符串
    		  String taskLeftTime = DateUtil.getLeftTime(activity,submitDuration,updateTime);
    		  if (StringUtils.isNotEmpty(taskLeftTime)) {
    			  countdownTextView.setText(taskLeftTime); //设置显示倒计时
    			  countdownTextView.setVisibility(View.VISIBLE);
    		  } else {
    			  countdownTextView.setVisibility(View.GONE);
    		  }
    	  }
    	  
    	
      	// When a reject reason exists, the status label becomes a red view-detail link with an
      	// icon; with no reason the label is hidden.
      	if (StringUtils.isNotEmpty(rejectReason)) {//处理驳回按钮，任务有驳回内容显示
      		 statusTextView.setVisibility(View.VISIBLE);
			  statusTextView.setText(getContext().getResources().getString(R.string.msg_reject_detail));//查看详情	
			  statusTextView.setBorderTextColor(getContext().getResources().getColor(R.color.global_red));
			  statusTextView.setCompoundDrawablesWithIntrinsicBounds(
					  null, null,
					  getContext().getResources().getDrawable(R.drawable.icon_task_shensu),
					  null);
      	} else {
      		statusTextView.setVisibility(View.GONE);
      	}
      	//设置驳回查看详情按钮
      	statusTextView.setOnClickListener(view -> showRejectDetail(rejectTimes, rejectReason, view));

      }else if(assignmentStatus != TaskStatus.TASK_STATUS_SUBMITTING.ordinal()
    		  && assignmentStatus != TaskStatus.TASK_STATUS_WAITING_SUBMIT.ordinal()){
		   speedTextView.setVisibility(View.VISIBLE);
		   if (assignmentStatus == 8) {
			   statusTextView.setVisibility(View.VISIBLE);
			   countdownTextView.setVisibility(View.GONE);
		   } else {
			   statusTextView.setVisibility(View.VISIBLE);
			   countdownTextView.setVisibility(View.GONE);
			   speedTextView.setVisibility(View.GONE);
		   }
	  }
      
      // Group rows get their status text, colour, count and countdown from bindGroupStatus, with
      // the description looked up for customerGroupStatus.
      if(CommonJsonCheckTools.isGroup(jsonObject)){
    	  bindGroupStatus(jsonObject,statusDesc);
      }else{
    	  
    	  // A task inside a group shows the price symbol on the right. Other tasks clear all
    	  // drawables, so the group reward icon doesn't stay on a reused view.
    	  if (CommonJsonCheckTools.isGroupTask(jsonObject)) {
   			priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ResourceReader.readDrawable(getContext(), R.drawable.iv_price_symbol), 
                 null);
		}else {
			priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
            
            // Undoes the distance hiding and count showing that bindGroupStatus or the task-groups
            // case may have left.
            distanceTextView.setVisibility(View.VISIBLE);//显示单任务距离
    		taskCountTextView.setVisibility(View.GONE);//隐藏单任务组数量显示
    	
    	// Runs after the earlier button setup, so for non-group rows the lite rules decide the
    	// button's final state.
    	TaskStatusControl.setLiteButtonStatusByTaskStatus(getContext(), assignmentStatus, applyButton, false,isSubmiting);
      }
       
       if (editEnable) {//编辑状态
        	taskCheckBox.setVisibility(View.VISIBLE);
    		// The tag has to be set before setChecked below. setChecked fires onTaskChecked
    		// when the state changes, and that listener reads the position from this tag. The
    		// effect is to write this row's stored state back into the checked array.
    		taskCheckBox.setTag(positionInfo);
    		// A position with no saved entry reads as unchecked.
    		boolean checked = false;
    		if(activity instanceof BaseEditActivity){
				//读取已保存的选中状态
				checked = ((BaseEditActivity)activity).getCbCheckedArr().get(positionInfo.getPosition(),false);
			}else if(activity instanceof BaseFitlerEditActivity){
				checked = ((BaseFitlerEditActivity)activity).getCbCheckedArr().get(positionInfo.getPosition(),false);
			}
    		// Every bind in edit mode restores the box from what the checked array holds
    		// for this position.
    		taskCheckBox.setChecked(checked);
        	
	     }else{
	        	// Outside edit mode the box is hidden, and its tag and checked state are left as
	        	// they were.
	        	taskCheckBox.setVisibility(View.GONE);
	     }
       
       // Runs last, so for status 8 the submit hint and its colour replace any status text set
       // earlier. isImmediatelySubmit picks between the submit-now and Wi-Fi hints.
       if(assignmentStatus == 8) {
				if (isImmediatelySubmit) {
					statusTextView.setText(activity.getResources().getString(R.string.task_hint_submit_now));
					statusTextView.setBorderTextColor(getContext().getResources().getColor(R.color.now_submit));
				} else {
					statusTextView.setText(activity.getResources().getString(R.string.task_hint_submit_wifi));
					statusTextView.setBorderTextColor(getContext().getResources().getColor(R.color.wifi_submit));
				}

		   // Submitting status 1 is waiting, 2 is uploading and anything else is not uploading.
		   // Only 2 shows the file size text and runs the speed readings.
		   if (submittingStatus == 1) {
			   speedTextView.setVisibility(View.GONE);
			   netSpeed.stopTask();
			   applyButton.setText(getContext().getResources().getString(R.string.submit_waiting));
			}
		   else if (submittingStatus == 2) {//上传中
					fileSizeTextView.setText(applyBtnValue);
					netSpeed.speed();
					speedTextView.setVisibility(View.VISIBLE);
				   applyButton.setText(getContext().getResources().getString(R.string.submit_pause));
				} else {
			   speedTextView.setVisibility(View.GONE);
			   netSpeed.stopTask();
			   applyButton.setText(getContext().getResources().getString(R.string.submit_upload));
				}
	   } else {
		   // Stopped for all other statuses, so a reused row no longer feeds speed text from an
		   // earlier upload.
		   netSpeed.stopTask();
	   }
       
    }

   

}
