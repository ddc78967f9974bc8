/*
 * Loads the user's idle-time settings from the server and shows them on one screen: task-type
 * checkboxes, pickup-distance options, one day-and-time row, a masked phone number and toggles for
 * location, offline tasks and the mall. On create it registers with EventBus, starts the fetch in
 * init, and the success callback fills the id/name lookup lists, the time picker, the distance
 * buttons and all checked states. Edits stay in the views and fields until the user leaves by back
 * or home. Leaving first checks that at least one task type is checked and the network is up, then
 * uploads everything in one request and finishes. The free toggle instead asks for confirmation
 * and, once the server confirms, ends the idle state and returns to MainActivity.
 */
package com.brarara.wcs.ui;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.StringUtil;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.AvailableService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.SelectPicker;
import com.brarara.wcs.ui.widget.WordWrapView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 空闲中设置
 *
 */
public class MessageSettingActivity extends BaseWebViewActivity implements View.OnClickListener {

    @BindView(R.id.containe)
    public RelativeLayout	       layoutContaine;
    @BindView(R.id.cb_msg)
    public CheckBox	           cbMsg;
    @BindView(R.id.cb_msg1)
    public CheckBox	           cbMsg1;
    @BindView(R.id.cb_msg2)
    public CheckBox	           cbMsg2;
    @BindView(R.id.cb_msg3)
    public CheckBox	           cbMsg3;
    @BindView(R.id.layout_time)
    public LinearLayout	       layoutTime;
    @BindView(R.id.imageView_time)
    public ImageView	           imageViewPickTime;
    @BindView(R.id.layout_distance)
    public WordWrapView layoutDistance;
    @BindView(R.id.edittext_tel)
    public EditText	           editTextTel;
    @BindView(R.id.textView_tel)
    public TextView	           textViewTel;
    @BindView(R.id.imageView_edit)
    public ImageView	           imageViewEdit;
    @BindView(R.id.textView_done)
    public TextView	           textViewDone;
    @BindView(R.id.layout_modifytel)
    public RelativeLayout	       layoutModifyTel;
    @BindView(R.id.togglebtn_free)
    public ToggleButton	       toggleButtonFree;
    @BindView(R.id.relative)
    public RelativeLayout       relative;
    @BindView(R.id.togglebtn_location)
    public ToggleButton           toggleBtnLocation;
    @BindView(R.id.togglebtn_offline)
    public ToggleButton           toggleBtnOffline;
    @BindView(R.id.togglebtn_weixin)
    public ToggleButton           toggleBtnWeiXin;
	/**
	 * Read from the launching intent; 0 hides the relative block and makes leaving open
	 * FreeActivity, while the upload always sends 1.
	 */
	public int initialSetup;
	/**
	 * Starts from the intent extra and is overwritten by the server value once loading succeeds.
	 */
	public int allowGpsTrack;
	public int updateWillOfflineTaskFlag;
	/**
	 * Server's mall flag (1 or other), turned into the toggle state and weixinFlag when loading
	 * succeeds.
	 */
	public int isWeiXin = 1;
	public int selectDistance = 0;
	public String cellphone = "";
	public String taskTypes = "";
	/**
	 * Day and time names of the single shown row, joined as "day,time", or empty after the row is
	 * removed; getJsonArrayTime turns it back into ids.
	 */
	public String avaiableTime = "";
	public String phoneString = "";
	/**
	 * Each map holds the "id" and "name" of one definition from the server; the lists convert ids
	 * to names when loading and names back to ids when uploading.
	 */
	private List<Map<String, String>> dayDataList = new ArrayList<>();
	private List<Map<String, String>> timeDataList = new ArrayList<>();
	/**
	 * The mall toggle cannot change by a click: a true flag keeps it on, and a false flag shows
	 * the copy dialog and keeps it off.
	 */
	public boolean weixinFlag;// 服务端返回的微信商城标志

	public SelectPicker selectPicker;

	/**
	 * Fills both lookup lists from timeDef.dayTypes and timeDef.timeTypes in server order and
	 * builds the picker from the names only. Each call appends, so it runs once per successful
	 * load and must run before initDate, which reads index 0 of both lists.
	 */
	private void getAllTime(JsonObject availableTime) {
		List<String> stringDay = new ArrayList<String>();
		List<String> stringTime= new ArrayList<String>();
		JsonObject timeDef = JsonUtil.jsonElementToJsonObject(availableTime.get("timeDef"));
		JsonArray dayTypes = JsonUtil.jsonElementToArray(timeDef.get("dayTypes"));
		JsonArray timeTypes = JsonUtil.jsonElementToArray(timeDef.get("timeTypes"));

		for (int i = 0;i<dayTypes.size();i++) {
			Map<String, String> mp = new HashMap<String, String>();
			JsonObject dayType = dayTypes.get(i).getAsJsonObject();
			mp.put("id", JsonUtil.jsonElementToString(dayType.get("id")));
			mp.put("name",  JsonUtil.jsonElementToString(dayType.get("name")));
			dayDataList.add(mp);
			stringDay.add(JsonUtil.jsonElementToString(dayType.get("name")));

		}
		for (int i = 0;i<timeTypes.size();i++) {
			Map<String, String> mp = new HashMap<String, String>();
			JsonObject timeType = timeTypes.get(i).getAsJsonObject();
			mp.put("id", JsonUtil.jsonElementToString(timeType.get("id")));
			mp.put("name",  JsonUtil.jsonElementToString(timeType.get("name")));
			timeDataList.add(mp);
			stringTime.add(JsonUtil.jsonElementToString(timeType.get("name")));

		}
		selectPicker = new SelectPicker(this, stringDay,stringTime);
	}

	/**
	 * For each saved entry, finds the names whose ids equal its dayType and timeType, leaving ""
	 * when none match. Each getMyTextView call replaces the whole row, so with several entries
	 * only the last one stays on screen.
	 */
	private void getAvailableTime(JsonArray availableTimeArray) {
		for (int c=0;c<availableTimeArray.size();c++) {
			JsonObject availableTime = availableTimeArray.get(c).getAsJsonObject();
			String dayTypes = JsonUtil.jsonElementToString(availableTime.get("dayType"));
			String timeTypes = JsonUtil.jsonElementToString(availableTime.get("timeType"));
			String dayname = "";
			String timename = "";
			for (int i =0;i<dayDataList.size();i++) {
				if (dayTypes.equals(dayDataList.get(i).get("id"))){
					dayname = dayDataList.get(i).get("name");
				}
			}
			for (int i =0;i<timeDataList.size();i++) {
				if (timeTypes.equals(timeDataList.get(i).get("id"))){
					timename = timeDataList.get(i).get("name");
				}
			}
			getMyTextView(dayname,timename);
		}
	}

	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		// The layout must be set and bound before any bound field is used below.
		setContentView(R.layout.activity_message_setting);
		ButterKnife.bind(this);
        // Both guide views are requested with the same arguments except the type.
        GuidePageManager.showGuideView(this, null, null, 100, GuidePageTipsView.GUIDE_TYPE_MSG_FREE_2);
        GuidePageManager.showGuideView(this, null, null, 100, GuidePageTipsView.GUIDE_TYPE_MSG_FREE_1);
		initialSetup = getIntent().getIntExtra("initialSetup", 0);
		allowGpsTrack = getIntent().getIntExtra("allowGpsTrack", 0);
		// Registration is undone in onDestroy.
		EventBus.getDefault().register(this);
		// The container covers the form while loading; initDistance hides it at the end of a
		// successful load.
		layoutContaine.setVisibility(View.VISIBLE);
		imageViewPickTime.setOnClickListener(this);
		// The free toggle starts on, and the click handler sets it back on, so it changes only
		// through the dialog and the later navigation.
		toggleButtonFree.setChecked(true);
		toggleButtonFree.setOnClickListener(this);
		toggleBtnWeiXin.setOnClickListener(this);
		if (initialSetup == 0) {
			relative.setVisibility(View.GONE);
		}
		// Shows the intent value first; init sets it again from the server.
		if (allowGpsTrack == 1) {
			toggleBtnLocation.setChecked(true);
		} else {
			toggleBtnLocation.setChecked(false);
		}
        init();
		initTel();
	}
	/**
	 * Shows progress and fetches the settings; all view filling happens in the success callback.
	 */
	private void init() {
		showProgressView();
		AvailableService.getInstance().getAvailableUserInfoV2_4().subscribe(new WcsSubscriber(this) {
					@Override
					public void success(JsonObject s) {

						if (StringUtils.isNotEmpty("" + s)) {
							// Steps run in this order because initDate and the later upload look
							// up names and ids in the lists filled by getAllTime.
							JsonObject availableTime = JsonUtil.jsonElementToJsonObject(s.get("availableTime"));
							getAllTime(availableTime);
							initDate(availableTime);
							isWeiXin = JsonUtil.jsonElementToInteger(s.get("wechatmallFlag"));
							allowGpsTrack = JsonUtil.jsonElementToInteger(s.get("allowGpsTrack"));
							updateWillOfflineTaskFlag = JsonUtil.jsonElementToInteger(s.get("willOffilineTask"));
							cellphone = JsonUtil.jsonElementToString(s.get("cellphone"));
							taskTypes = JsonUtil.jsonElementToString(s.get("taskTypes"));
							JsonObject distance = JsonUtil.jsonElementToJsonObject(s.get("distance"));
							initDistance(distance);
							setTel(cellphone);
							if (allowGpsTrack == 1) {
								toggleBtnLocation.setChecked(true);
							} else {
								toggleBtnLocation.setChecked(false);
							}
							if (updateWillOfflineTaskFlag == 1) {
								toggleBtnOffline.setChecked(true);
							} else {
								toggleBtnOffline.setChecked(false);
							}
							// An empty task list from the server checks all four boxes; a
							// non-empty one checks only the listed ones.
							if (StringUtils.isNotEmpty(taskTypes)) {
								initCheckBoxStatus(taskTypes);
							} else {
								cbMsg.setChecked(true);
								cbMsg1.setChecked(true);
								cbMsg2.setChecked(true);
								cbMsg3.setChecked(true);
							}
							if (isWeiXin == 1) {
								toggleBtnWeiXin.setChecked(true);
								weixinFlag = true;
							} else {
								toggleBtnWeiXin.setChecked(false);
								weixinFlag = false;
							}
						}
					}
				});
	}

	/**
	 * With no saved entries it shows the first day name and the first time name as the default
	 * row, so both definition lists need at least one item.
	 */
	private void initDate(JsonObject availableTime) {
		JsonArray availableTimeArray = JsonUtil.jsonElementToArray(availableTime.get("availableTime"));

		if (StringUtils.isNotEmpty("" + availableTimeArray)) {

			if (availableTimeArray.size() == 0) {
				getMyTextView(dayDataList.get(0).get("name"), timeDataList.get(0).get("name"));
			} else {
				getAvailableTime(availableTimeArray);
			}
		} else {
			getMyTextView(dayDataList.get(0).get("name"), timeDataList.get(0).get("name"));
		}
	}

	private void initTel() {
		// 初始化修改电话
		layoutModifyTel.setOnClickListener(this::editTel);
	}

	/**
	 * Keeps a single row: it clears layoutTime, inflates a new row, stores both names as view tags
	 * and resets avaiableTime to "day,time". With "A" and "B" the field becomes "A,B".
	 */
	public void getMyTextView(String strday, String strTime) {
		layoutTime.removeAllViews();
		avaiableTime = "";
		View view = LayoutInflater.from(this).inflate(R.layout.message_view, null);
		TextView textDay = (TextView) view.findViewById(R.id.txt_name);
		TextView textTime = (TextView) view.findViewById(R.id.txt_name1);
		ImageView imageViewRemove = (ImageView) view.findViewById(R.id.img_icon);

		imageViewRemove.setOnClickListener(v-> removeTimeView(view,v));
		textDay.setText(strday);
		textTime.setText(strTime);
		textDay.setTextColor(getResources().getColor(R.color.project_subtext_color));
		textTime.setTextColor(getResources().getColor(R.color.project_subtext_color));
		view.setTag(R.id.txt_name, strday);
		view.setTag(R.id.txt_name1, strTime);
		layoutTime.addView(view);
		avaiableTime = strday + "," + strTime;

	}

	/**
	 * Clearing avaiableTime makes the upload send an empty time array until a new time is picked.
	 */
	private void removeTimeView(View view,View rmView) {
		layoutTime.removeView(view);
		avaiableTime = "";
	}

	/**
	 * Clears all four boxes, then checks one per matching id. For "1,3" only cbMsg1 and cbMsg3 end
	 * up checked; values other than "0" to "3" are ignored.
	 */
	public void initCheckBoxStatus(String status) {
		String[] tasks = status.split(",");
		cbMsg.setChecked(false);
		cbMsg1.setChecked(false);
		cbMsg2.setChecked(false);
		cbMsg3.setChecked(false);
		for (int i = 0; i < tasks.length; i++) {

			switch (tasks[i]) {
			case "0":
				cbMsg.setChecked(true);
				break;
			case "1":
				cbMsg1.setChecked(true);
				break;
			case "2":
				cbMsg2.setChecked(true);
				break;
			case "3":
				cbMsg3.setChecked(true);
				break;
			}
		}
	}

	// 选择接送距离
	private void checkDistanceButton(View view) {
		// Every child is cast to RadioButton, so layoutDistance may hold only the buttons added by
		// initDistance. This loop keeps exactly one checked: the tapped one on, all others off.
		int size = layoutDistance.getChildCount();
		for (int i = 0; i < size; i++) {
			RadioButton radioButton = (RadioButton) layoutDistance.getChildAt(i);
			if (radioButton.equals(view)) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
		}
	}

	/**
	 * Always switches back to display mode, then accepts the edited text only if
	 * StringUtil.isPhone passes. Otherwise a toast is shown and cellphone keeps its previous
	 * value.
	 */
	private void saveTel(View view) {
		editTextTel.setVisibility(View.GONE);
		textViewTel.setVisibility(View.VISIBLE);
		textViewDone.setVisibility(View.GONE);
		imageViewEdit.setVisibility(View.VISIBLE);
		ActivityUtility.closeSoftInput(this, editTextTel);
		if (StringUtil.isPhone(editTextTel.getText().toString())) {
			setTel(editTextTel.getText().toString());
			cellphone = editTextTel.getText().toString();
		} else {
			Toast.makeText(MessageSettingActivity.this, getResources().getString(R.string.reg_input_mobile1), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Switches to edit mode and attaches the listener for the done button here.
	 */
	private void editTel(View view) {
		textViewTel.setVisibility(View.GONE);
		imageViewEdit.setVisibility(View.GONE);
		textViewDone.setVisibility(View.VISIBLE);
		editTextTel.setVisibility(View.VISIBLE);
		editTextTel.setCursorVisible(true);
		phoneString = editTextTel.getText().toString();
		textViewDone.setOnClickListener(v->saveTel(v));

	}

	// 设置默认手机号码显示
	private void setTel(String cellphone) {
		// An 11-character number shows its first 3 and last 4 characters, e.g. "12345678901"
		// becomes "123****8901".
		if (StringUtils.isNotEmpty(cellphone)){
			if (cellphone.length() == 11) {
				String phone = cellphone.substring(0, 3) + "****" + cellphone.substring(7, 11);
				textViewTel.setText(phone);
			} else {
				// When the given number is not 11 characters, it falls back to the logged-in
				// user's stored number under the same rule. If neither qualifies, the text stays
				// as it was.
				if ( StringUtils.isNotEmpty(UserService.getInstance().getUser().getUserNumberPhone()) &&
						UserService.getInstance().getUser().getUserNumberPhone().length() == 11) {
					String phone = UserService.getInstance().getUser().getUserNumberPhone().substring(0, 3) + "****" + UserService.getInstance().getUser().getUserNumberPhone().substring(7, 11);
					textViewTel.setText(phone);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so back is blocked while no task type is checked or the
		// network is down.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 获取返回键

			if (getTaskTypeId().equals("")) {
				Toast.makeText(this, getResources().getString(R.string.msg_choosed_type), Toast.LENGTH_SHORT).show();
				return true;
			}
			if (!LabaNetWorkUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, getResources().getString(R.string.net_msg), Toast.LENGTH_SHORT).show();
				return true;
			}
			// The upload only starts here; the screen finishes without waiting for its result.
			upLoadMessage();
			if (initialSetup == 0) {
				Intent intent = new Intent(this, FreeActivity.class);
				startActivity(intent);
			}
			MessageSettingActivity.this.overridePendingTransition(R.anim.anim_show_left_to_right,
					R.anim.anim_hide_left_to_right);
			MessageSettingActivity.this.finish();

			return false;
		}
		return true;
	}

	/**
	 * Applies the same checks and upload as the back key to the action-bar home button. The item
	 * is consumed even when a check fails and the screen stays.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			if (getTaskTypeId().equals("")) {
				Toast.makeText(this, getResources().getString(R.string.msg_choosed_type), Toast.LENGTH_SHORT).show();
			} else if (!LabaNetWorkUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, getResources().getString(R.string.net_msg), Toast.LENGTH_SHORT).show();
			} else {
				upLoadMessage();
				if (initialSetup == 0) {
					Intent intent = new Intent(this, FreeActivity.class);
					startActivity(intent);
				}
				MessageSettingActivity.this.overridePendingTransition(R.anim.anim_show_left_to_right,
						R.anim.anim_hide_left_to_right);
				MessageSettingActivity.this.finish();
			}
			break;

		default:
			return false;
		}

		return true;
	}

	/**
	 * Only the second argument is read; it is split on commas and its first two parts become the
	 * day and time of the new row.
	 */
	private void onTimeSelected(String day,String time){
		String [] setTime = time.split(",");
		getMyTextView(setTime[0], setTime[1]);
	}

	// 请求接口，上传选择消息——自由时
	private void upLoadMessage() {
		// Builds the whole update from the current views: task ids as a comma list, the checked
		// distance id, the time array, the phone number and both toggles as 1 or 0.
		Map<String, Object> data = new HashMap<>();
		data.put("taskTypes", getTaskTypeId());
		data.put("distance", getRatioButtonId());
		data.put("availableTime",getJsonArrayTime());
		data.put("cellphone", cellphone);
		data.put("initialSetup", 1);
		data.put("allowGpsTrack", toggleBtnLocation.isChecked() ? 1 : 0);
		data.put("willOffilineTask", toggleBtnOffline.isChecked() ? 1 : 0);
		AvailableService.getInstance().updateAvailableInfoV2_4(data).subscribe(new WcsSubscriber(this) {
			@Override
			public void success(JsonObject s) {

			}
		});

	}

	/**
	 * Converts the "day,time" names back to ids through the lookup lists. When avaiableTime is
	 * empty, splitting gives one part, reading index 1 throws, and the catch returns an empty
	 * array. Names with no match are sent as "".
	 */
	private JsonArray getJsonArrayTime() {
		JsonArray timeArray = new JsonArray();
		try{
			String setTime = avaiableTime;
			String [] newSetTime = setTime.split(",");
			String day = newSetTime[0];
			String time = newSetTime[1];
			String daytype = "";
			String timetype = "";
			for (int i =0;i<dayDataList.size();i++) {
				if (day.equals(dayDataList.get(i).get("name"))){
					daytype = dayDataList.get(i).get("id");
				}
			}
			for (int i =0;i<timeDataList.size();i++) {
				if (time.equals(timeDataList.get(i).get("name"))){
					timetype = timeDataList.get(i).get("id");
				}
			}
			JsonObject timeObj = new JsonObject();
			timeObj.addProperty("dayType", daytype);
			timeObj.addProperty("timeType", timetype);
			timeArray.add(timeObj);
        }catch(Exception e){
            e.printStackTrace();
        }
		return timeArray;
	}

	// 设置自由状态
	private void updateFreeFlag() {
		Map<String, Object> data = new HashMap<>();
		data.put("flag", 0);
		AvailableService.getInstance().updateAvailableFlagV2_4(data).subscribe(new WcsSubscriber(this) {
			@Override
			public void success(JsonObject s) {
				int updateCount = JsonUtil.jsonElementToInteger(s.get("updateCount"));
				if (updateCount > 0) {
					EventBus.getDefault().post(new UpDate("0"));
					SpUtils.encode("isGpsOn", Boolean.FALSE);
					EventBus.getDefault().post(new UpDate("2"));
					Intent intent = new Intent(MessageSettingActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					MessageSettingActivity.this.overridePendingTransition(R.anim.anim_show_left_to_right,
							R.anim.anim_hide_left_to_right);
					MessageSettingActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	/**
	 * Only the positive button sends the request; cancelling leaves the idle state and the toggle
	 * unchanged.
	 */
	private void showFreeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_apply_hint);
		builder.setMessage(R.string.msg_close_free);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateFreeFlag();
			}
		});
		builder.setNegativeButton(R.string.menu_cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * The single button copies a fixed text to the clipboard and confirms it with a toast.
	 */
	private void showWeixinDialog() {
		new  AlertDialog.Builder(this).setTitle(R.string.msg_weixin)
				.setPositiveButton(R.string.msg_copy_weixin, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText("wcsmall");
						Toast.makeText(MessageSettingActivity.this, getResources().getString(R.string.msg_copy_mall), Toast.LENGTH_SHORT).show();

					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_time:
			// Each tap shows the picker at the bottom and sets onTimeSelected as its listener
			// again.
			selectPicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			selectPicker.setPickerListener(this::onTimeSelected);
			break;
		case R.id.togglebtn_free:
			showFreeDialog();
			toggleButtonFree.setChecked(true);
			break;
		case R.id.togglebtn_weixin:
			if (weixinFlag) {
				toggleBtnWeiXin.setChecked(true);
			} else {
				showWeixinDialog();
				toggleBtnWeiXin.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: getRatioButtonId
	 * @Description:获取单选按钮的id
	 * @return int
	 */
	private int getRatioButtonId() {
		int size = layoutDistance.getChildCount();
		for (int i = 0; i < size; i++) {
			RadioButton radioButton = (RadioButton) layoutDistance.getChildAt(i);
			if (radioButton.isChecked()) {
				return (int) radioButton.getTag();
			}
		}
		return -1;
	}

	/**
	 * @Title: getTaskTypeId
	 * @Description: 获取任务类型id
	 * @return String
	 */
	private String getTaskTypeId() {
		String id = "";
		if (cbMsg.isChecked()) {
			id = id + "0,";
		}
		if (cbMsg1.isChecked()) {
			id = id + "1,";
		}
		if (cbMsg2.isChecked()) {
			id = id + "2,";
		}
		if (cbMsg3.isChecked()) {
			id = id + "3,";
		}
		if (!id.equals("")) {
			id = id.substring(0, id.length() - 1);
		}

		return id;
	}
	/**
	 * Creates one button per distanceDef entry, tagged with its id and wired to
	 * checkDistanceButton, and checks the one matching the server distance. It runs last in the
	 * load callback, so it also removes the loading cover.
	 */
	public void initDistance(JsonObject response) {
		JsonArray distanceDef = JsonUtil.jsonElementToArray(response.get("distanceDef"));
		selectDistance = JsonUtil.jsonElementToInteger(response.get("distance"));
		for (int i = 0; i < distanceDef.size(); i++) {
			JsonObject json = distanceDef.get(i).getAsJsonObject();
			int id = JsonUtil.jsonElementToInteger(json.get("id"));
			String name = JsonUtil.jsonElementToString(json.get("name"));
			RadioButton radioButton = new RadioButton(this);
			radioButton.setText(name);
			radioButton.setTextColor(getResources().getColor(R.color.project_subtext_color));
			radioButton.setTag(id);
			radioButton.setOnClickListener(v->checkDistanceButton(v));
			layoutDistance.addView(radioButton);
			// selectDistance is matched against the option's id, the same value that
			// getRatioButtonId sends. So a server value of 2 checks the button whose id is 2.
			if (StringUtils.isNotEmpty("" + selectDistance)) {
				if (id == selectDistance) {
					radioButton.setChecked(true);
				}
			} else {
				if (i == distanceDef.size()-1) {
					radioButton.setChecked(true);
				}
			}
		}
		hideProgressView();
		layoutContaine.setVisibility(View.GONE);
	}
	/**
	 * EventBus calls this for posted UpDate events; the body is empty, so it only makes this
	 * activity a subscriber that register can accept.
	 */
	public void onEventMainThread(UpDate event) {

	}
}
