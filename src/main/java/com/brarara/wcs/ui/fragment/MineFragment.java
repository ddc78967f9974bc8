/*
 * Shows the signed-in user's account summary on the "mine" tab and sends taps on its rows to other
 * screens. refreshView runs on resume, on pull-to-refresh, on a ConfinementEvent and after a
 * successful logout, and picks the logged-in or logged-out header. When logged in, it draws the
 * avatar and name through refreshUserInfo, which then calls getAccountUpdate to fetch account data
 * off the main thread. That callback fills the task counters, balances, level, activity icon and
 * lock countdown. It also stores rulesUrl, isUsernameCanModify and the two profile URLs in fields,
 * which onClick later reads to choose a destination.
 */
package com.brarara.wcs.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.AccountService;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.customize.ConfinementEndTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ConfinementEvent;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.mine.AssignmentsActivity;
import com.brarara.wcs.ui.mine.BadgeActivity;
import com.brarara.wcs.ui.mine.CouponsActivity;
import com.brarara.wcs.ui.mine.CustomerInfoActivity;
import com.brarara.wcs.ui.mine.FavoritesActivity;
import com.brarara.wcs.ui.mine.FootprintsActivity;
import com.brarara.wcs.ui.mine.MyInfoActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.mine.PointsActivity;
import com.brarara.wcs.ui.mine.PunishmentRuleActivity;
import com.brarara.wcs.ui.mine.RecommendedActivity;
import com.brarara.wcs.ui.mine.RewardsActivity;
import com.brarara.wcs.ui.widget.RoundImageView;
import com.brarara.wcs.util.ThirdPartLoginUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.brarara.wcs.util.view.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的界面Fragment
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Host activity, cached in both onCreate and onActivityCreatedHandledException; it is the
	 * launch context for most onClick destinations and the context of the subscriber in
	 * getAccountUpdate.
	 */
	private MainActivity activity;
	/**
	 * Row titles read from a string array resource; initUserStatus uses indexes 0 to 4, so the
	 * array needs at least five entries.
	 */
	@BindArray(R.array.userinfo_status)
	public String[] titleArr;

	/**
	 * Assigned-task count from the last account update; setUserTaskStatus and initStatus both
	 * write it from the same assignTaskCount key.
	 */
	private int currentGetTaskNumber;
	@BindView(R.id.pull_Scr_V)
	public PullToRefreshScrollView pullToRefreshView;
	@BindView(R.id.ic_login_smartluy)
	public ImageView imgLoginSmartLuy;
	@BindView(R.id.text_alltask)
	public TextView textAlltask;
	@BindView(R.id.ic_notlogin_smartluy)
	public ImageView imgNotLoginSmartLuy;
	@BindView(R.id.imageView_pic)
	public RoundImageView imageViewPic;
	@BindView(R.id.crclImg_headimg)
	public RoundImageView headerImg;
	@BindView(R.id.layout_userpic)
	public RelativeLayout layoutUserpic;
	@BindView(R.id.btn_login)
	public TextView btnLogin;
	@BindView(R.id.txt_msg_count_doing)
	public TextView txtMsgCountDoing;
	@BindView(R.id.txt_msg_not_check)
	public TextView txtMsgCountNotCheck;
	@BindView(R.id.text_view_assign_tip)
	public TextView txtAssignTip;
	@BindView(R.id.txt_not_approval)
	public TextView txtMsgCountNotApproval;
	@BindView(R.id.txt_finished_thisweek)
	public TextView txtMsgCountFinished;
	@BindView(R.id.txt_msg_count_not_submit)
	public TextView txtMsgCountNotSubmit;
	@BindView(R.id.layout_doing)
	public LinearLayout layoutDoing;
	@BindView(R.id.layout_not_submit)
	public LinearLayout layoutNotSubmit;
	@BindView(R.id.layout_badge_img)
	public LinearLayout layoutBadgeImg;
	@BindView(R.id.layout_not_checked)
	public LinearLayout layoutNotChecked;
	@BindView(R.id.layout_finished_thisweek)
	public LinearLayout layoutFinishedThisWeek;
	@BindView(R.id.layout_not_approval_thisweek)
	public LinearLayout layoutNotApproval;
	@BindView(R.id.layout_mine_header)
	public RelativeLayout headerLayout;
	@BindView(R.id.layout_mine_header_not_login)
	public RelativeLayout headerLayoutNotLogin;
	@BindView(R.id.txt_username)
	public TextView txtUsername;
	@BindView(R.id.txt_register)
	public TextView txtRegister;
	@BindView(R.id.layout_mine_header_login)
	public RelativeLayout headerLayoutLogin;
	@BindView(R.id.layout_mytask)
	public RelativeLayout layoutMyTask;
	@BindView(R.id.layout_mymoney)
	public LinearLayout layoutMyMoney;
	@BindView(R.id.layout_myscore)
	public LinearLayout layoutMyScore;
	@BindView(R.id.layout_myfav)
	public RelativeLayout layoutMyFav;
	@BindView(R.id.layout_myfootmark)
	public RelativeLayout layoutMyFootMark;
	@BindView(R.id.layout_MyRecommend)
	public RelativeLayout layout_MyRecommend;
	@BindView(R.id.layout_myInfo)
	public RelativeLayout layout_myInfo;
	@BindView(R.id.layout_badge)
	public RelativeLayout layout_badge;
	@BindView(R.id.layout_myCoupons)
	public RelativeLayout layout_myCoupons;
	@BindView(R.id.txt_money)
	public TextView txtMoney;
	@BindView(R.id.txt_score)
	public TextView txtScore;
	@BindView(R.id.img_rank)
	public ImageView imgRank;
	@BindView(R.id.txt_rank)
	public TextView txtAccountLevel;
	@BindView(R.id.progressbar_level)
	public ProgressBar progressbar;
	@BindView(R.id.layout_appoint)
	public RelativeLayout layoutAppoint;
	@BindView(R.id.layout_userbg)
	public RelativeLayout layoutUserBg;
	@BindView(R.id.imgV_activity)
	public ImageView imgVActivity;
	/**
	 * Countdown to the end of an account lock; getAccountUpdate cancels the previous one before
	 * creating another, and sets this to null when the end time cannot be parsed.
	 */
	private ConfinementEndTimer timer;
	@BindView(R.id.countDownTimer)
	public TextView txtVTimer;
	@BindView(R.id.imgV_warn)
	public ImageView imgVWarn;
	@BindView(R.id.txtV_footmark)
	public TextView txtVFootmark;
	@BindView(R.id.layout_taskGroup)
	public RelativeLayout layout_taskGroup;
	private BaseApplication application;
	/**
	 * User shown by the last logged-in refreshView, and the same object that getAccountUpdate
	 * updates and saves, so the lock flag and reason read in onClick come from the latest update.
	 * logout sets it to null.
	 */
	private UserV2 curUser;

	/**
	 * Badge slots filled by initBadge from imgIds; getAccountUpdate shows one badge image per
	 * slot.
	 */
	private ImageView[] badgeImgs = new ImageView[7];
	private int[] imgIds = new int[]{R.id.badge_img01,
			R.id.badge_img02, R.id.badge_img03,
			R.id.badge_img04, R.id.badge_img05,
			R.id.badge_img06, R.id.badge_img07,
			R.id.badge_img08};
	/**
	 * Badge objects shown in the last update, cleared and refilled whenever the response carries a
	 * badges array.
	 */
	private List<JsonObject> badgelist;
	@BindView(R.id.txt_myRecommend)
	public TextView txt_myRecommend;

	/**
	 * Link to the lock rules, taken from the confinement object; the warning icon opens it only
	 * when it is non-empty.
	 */
	private String rulesUrl = "";
	private boolean isLogin = false;

	/**
	 * True when the server's customerNameAllowUpdate equals 1; forwarded to CustomerInfoActivity
	 * when the logged-in header is tapped.
	 */
	private boolean isUsernameCanModify = false;

	/**
	 * Redirect target for a user whose profile is not filled in; cleared to empty once the profile
	 * exists. A non-blank value makes the my-info row open this URI instead of the info pages.
	 */
	private String strNoFirstSurveyToRedirectUrl = "";

	/**
	 * Profile page URL from profile.htmlUrl; it is only overwritten when that key is present, so
	 * an earlier value survives updates that omit it.
	 */
	private String strUserInfoUrl = "";

	/**
	 * Registers for EventBus so onEventMainThread receives ConfinementEvent, balanced by the
	 * unregister in onDestroy. It then caches the host and application and prepares badge slots,
	 * edition backgrounds and click listeners. The bound views must already exist, which
	 * ButterKnife.bind in onCreateView provides.
	 */
	@Override
	public void onActivityCreatedHandledException(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		activity = (MainActivity) getActivity();
		application = (BaseApplication) activity.getApplication();
		initBadge();
		initWidget();
		setListener();
	}

	/**
	 * Fetches the account summary for the given user and applies it to the views. The request runs
	 * on the IO scheduler and its result is observed on the main thread, so the success body can
	 * touch views directly. Both the success and error paths stop the pull-to-refresh spinner.
	 */
	private void getAccountUpdate(final UserV2 user) {
		AccountService.getInstance().getAccountUpdateV2()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError((throwable) -> {
					handleRefreshError(throwable);
				})
				.subscribe(new WcsSubscriber(activity) {
					@Override
					public void success(JsonObject data) {
						// Stops the pull spinner first so it ends even if a later step in this
						// callback throws.
						pullToRefreshView.onRefreshComplete();
						String accountLevel = JsonUtil.jsonElementToString(data.get("accountLevel"));
						double accountLevelProgress = JsonUtil.jsonElementToDouble(data.get("accountLevelProgress"));
						double rewardHistoryBalance = JsonUtil.jsonElementToDouble(data.get("rewardHistoryBalance"));
						int pointHistoryBalance = JsonUtil.jsonElementToInteger(data.get("pointHistoryBalance"));
						int pointBalance = JsonUtil.jsonElementToInteger(data.get("pointBalance"));
						double rewardBalance = JsonUtil.jsonElementToDouble(data.get("rewardBalance"));
						String badgeIcon = JsonUtil.jsonElementToString(data.get("badgeIcon"));
						String referReward = JsonUtil.jsonElementToString(data.get("referReward"));
						int rewardUnitValue = JsonUtil.jsonElementToInteger(data.get("rewardUnitValue"));
						//用户填写问卷的状态
						JsonObject profileObj = JsonUtil.jsonElementToJsonObject(data.get("profile"));
						int hasProfile = JsonUtil.jsonElementToInteger(profileObj.get("hasProfile"));

						if (profileObj.has("htmlUrl")) {
							strUserInfoUrl = JsonUtil.jsonElementToString(profileObj.get("htmlUrl"));
						}
						if (hasProfile == 0) {
							//0表示未填写信息，需要跳转到对应的页面地址
							strNoFirstSurveyToRedirectUrl = JsonUtil.jsonElementToString(profileObj.get("redirectionUrl"));
						} else {
							//1 表示已填写信息
							strNoFirstSurveyToRedirectUrl = "";
						}
						// getRewardValue is called here only when the server sent a non-empty
						// referral reward string.
						if (referReward.length() > 0) {
							WcsConstants.getRewardValue(rewardUnitValue, referReward);
						}

						isUsernameCanModify = JsonUtil.jsonElementToInteger(data.get("customerNameAllowUpdate")) == 1;
						String lastTaskTitle = JsonUtil.jsonElementToString(data.get("latestHistoryTaskTitle"));
						String reason = "";
						// The account counts as locked whenever the response carries a confinement
						// entry at all; its contents are read only in the locked branch. The lock
						// icon on the host activity follows this flag.
						boolean accountLocked = data.get("confinement") != null;// 是否有禁止状态
						((MainActivity) mBaseActivity).setLockIconVisible(accountLocked);
						// The header image is re-laid out on every update as a square of
						// headimg_width, left-aligned with the warning icon. Only the top margin
						// differs: 35dp when locked and 25dp otherwise, leaving room for the
						// countdown text.
						int imgWidth = ResourceReader.readDimen(mBaseActivity, R.dimen.headimg_width);
						RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
						imgLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imgVWarn.getId());
						if (accountLocked) {// 有禁止状态，显示计时器
							txtVTimer.setVisibility(View.VISIBLE);
							imgVWarn.setVisibility(View.VISIBLE);
							JsonObject confinement = data.get("confinement").getAsJsonObject();
							// Replaces the avatar drawn by refreshUserInfo; the next refresh
							// restores the avatar, because refreshUserInfo draws it before this
							// callback runs.
							headerImg.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.darkroom));
							imgLayoutParams.topMargin = DensityUtils.dipTopx(mBaseActivity, 35);
							reason = JsonUtil.jsonElementToString(confinement.get("comments"));
							String endTime = JsonUtil.jsonElementToString(confinement.get("endTime"));
							rulesUrl = JsonUtil.jsonElementToString(confinement.get("rulesURL"));
							//获取当前系统时间并解析禁止截止时间
							Date now = new Date();
							Date endDate;
							try {
								// Cancels any running countdown before starting a new one, so an
								// earlier countdown does not keep running alongside the new one
								// after repeated refreshes.
								if (timer != null) {
									timer.cancel();
								}
								endDate = DateUtil.dateTimeFormat.parse(endTime);
								// Remaining time in milliseconds, with a tick every 1000 ms.
								// Example: an end of 10:00:00 and a now of 09:58:30 give 90,000
								// ms.
								long millisInFuture = endDate.getTime() - now.getTime();
								long countDownInterval = 1000;
								timer = new ConfinementEndTimer(mBaseActivity, millisInFuture, countDownInterval, txtVTimer);
								timer.start();
							} catch (Exception e) {
								e.printStackTrace();
								timer = null;
							}
						} else {
							imgLayoutParams.topMargin = DensityUtils.dipTopx(mBaseActivity, 25);
							imgVWarn.setVisibility(View.INVISIBLE);
							txtVTimer.setVisibility(View.INVISIBLE);
						}
						headerImg.setLayoutParams(imgLayoutParams);

						// Shows the latest task title, or clears the text so a title from a
						// previous user does not linger.
						if (StringUtils.isNotEmpty(lastTaskTitle)) {
							txtVFootmark.setText(lastTaskTitle);
						} else {
							txtVFootmark.setText("");
						}

						ImageLoader.getInstance().displayImage(badgeIcon, imgRank);
						// Fills the status counters first and then the assigned-task bubble, both
						// from the same response.
						setUserTaskStatus(data);
						initStatus(data);

						// Each activity entry sets the icon and click target of the single
						// imgVActivity view; the icon is made visible only when at least one entry
						// exists.
						JsonArray activities = data.getAsJsonArray("activities");

						if (activities != null) {

							final int len = activities.size();
							if (len > 0) {
								imgVActivity.setVisibility(View.VISIBLE);
							}

							for (int i = 0; i < len; i++) {

								final JsonObject activityObj = activities.get(i)
										.getAsJsonObject();
								final String url = JsonUtil.jsonElementToString(activityObj.get("url"));
								final String icon = JsonUtil.jsonElementToString(activityObj.get("icon"));
								ImageLoader.getInstance().displayImage(icon, imgVActivity);
								// Copies the index into a final local so the anonymous listener
								// can capture it; a click opens the web view for that entry.
								final int j = i;
								imgVActivity.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										CommonSwitch.switchToWebViewActivity(activity,
												activities.get(j).getAsJsonObject());
									}
								});
							}
						}

						JsonArray badges = data.getAsJsonArray("badges");

						// A missing badges array leaves the previous slots and badgelist
						// untouched.
						if (badges != null) {
							badgelist.clear();
							ImageLoader imageLoader = ImageLoader
									.getInstance();
							if (badges.size() == 0) {
								layout_badge.setVisibility(View.GONE);
							} else {
								layout_badge.setVisibility(View.GONE);     //徽章功能不开启

								layout_badge.setFocusable(true);
								layout_badge.setFocusableInTouchMode(true);
								layout_badge.requestFocus();
								layout_badge.requestFocusFromTouch();

								// Fills slots in order, one per badge, up to the number of slots;
								// at the first slot with no badge it hides that slot and stops.
								// Example: 3 badges show slots 0 to 2 and hide slot 3.
								for (int i = 0; i < badgeImgs.length; i++) {
									if (i < badges.size()) {

										final JsonObject badge = badges.get(i)
												.getAsJsonObject();
										final String imageLink = JsonUtil.jsonElementToString(badge.get("imageLink"));
										badgeImgs[i].setVisibility(View.VISIBLE);
										imageLoader.displayImage(imageLink,
												badgeImgs[i]);
										badgelist.add(badge);

									} else {

										badgeImgs[i].setVisibility(View.GONE);
										break;
									}
								}
							}
						}

						txtAccountLevel.setText(accountLevel);
						progressbar.setMax(100);
						// Progress arrives as a fraction and the bar runs from 0 to 100, so 0.375
						// becomes 37 after the int cast truncates.
						progressbar.setProgress((int) (accountLevelProgress * 100));

						// With no reward history, the balance shows zero in the reward unit.
						// Otherwise the current balance, for example 12.5, is passed as the string
						// "12.5" to getRewardValue along with the unit value.
						if (rewardHistoryBalance != 0) {
							txtMoney.setText(WcsConstants.getRewardValue
									(rewardUnitValue, rewardBalance + ""));
						} else {
							txtMoney.setText(WcsConstants.getRewardValue
									(rewardUnitValue, "0"));
						}

						// Points show the current balance only when the account has some point
						// history; otherwise they show 0.
						if (pointHistoryBalance != 0) {
							txtScore.setText(pointBalance + "");
						} else {
							txtScore.setText("0");
						}
						// Writes balances and lock state back onto the user and saves it, so later
						// reads of this user, including the lock dialog in onClick, see this
						// update.
						user.setRewardBalance(rewardBalance);
						user.setPointHistoryBalance(pointHistoryBalance);
						user.setRewardHistoryBalance(rewardHistoryBalance);
						user.setPointBalance(pointBalance);
						user.setLockReason(reason);
						user.setAccountLocked(accountLocked);
						UserService.getInstance().saveUser(user);
					}
				});
	}

	/**
	 * Error hook for getAccountUpdate: it only ends the spinner, so a failed request does not
	 * leave the pull indicator running.
	 */
	private void handleRefreshError(Throwable throwable) throws Exception {
		pullToRefreshView.onRefreshComplete();
	}

	/**
	 * Looks up one ImageView per slot inside layoutBadgeImg by its index in imgIds, so
	 * layoutBadgeImg must already be bound. Also creates the list that getAccountUpdate clears and
	 * refills.
	 */
	private void initBadge() {
		for (int i = 0; i < badgeImgs.length; i++) {

			badgeImgs[i] = (ImageView) layoutBadgeImg.findViewById(imgIds[i]);
		}

		badgelist = new ArrayList<>();
	}

	/**
	 * Shows the assigned-task bubble when the count is non-zero. Counts over 99 show 99+ in a 25dp
	 * bubble; smaller counts show the number in a 20dp bubble. For example, 150 gives 99+ at 25dp
	 * and 7 gives 7 at 20dp. The parameters are cast to RelativeLayout.LayoutParams, so
	 * txtAssignTip must sit in a RelativeLayout.
	 */
	private void initStatus(JsonObject data) {
		currentGetTaskNumber = JsonUtil.jsonElementToInteger(data.get("assignTaskCount"));
		if (currentGetTaskNumber != 0) {
			txtAssignTip.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) txtAssignTip.getLayoutParams();
			if (currentGetTaskNumber > 99) {
				txtAssignTip.setText("99+");
				parameters.height = DensityUtils
						.dipTopx(mBaseActivity, 25);
				parameters.width = DensityUtils
						.dipTopx(mBaseActivity, 25);
			} else {
				txtAssignTip.setText(currentGetTaskNumber + "");
				parameters.height = DensityUtils
						.dipTopx(mBaseActivity, 20);
				parameters.width = DensityUtils
						.dipTopx(mBaseActivity, 20);
			}
			txtAssignTip.setLayoutParams(parameters);
		} else {
			txtAssignTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the titles of the five status rows from titleArr in order, and marks the icons of the
	 * first two rows as selected and the other three as not selected.
	 */
	private void initUserStatus() {
		((TextView) mBaseActivity.getView(layoutDoing, R.id.txtV_title))
				.setText(titleArr[0]);
		((TextView) mBaseActivity.getView(layoutNotSubmit,
				R.id.txtV_title)).setText(titleArr[1]);
		((TextView) mBaseActivity.getView(layoutNotChecked,
				R.id.txtV_title)).setText(titleArr[2]);
		((TextView) mBaseActivity.getView(layoutFinishedThisWeek,
				R.id.txtV_title)).setText(titleArr[3]);
		((TextView) mBaseActivity.getView(layoutNotApproval,
				R.id.txtV_title)).setText(titleArr[4]);

		mBaseActivity.getView(layoutDoing, R.id.imgV).setSelected(true);
		mBaseActivity.getView(layoutNotSubmit, R.id.imgV)
				.setSelected(true);
		mBaseActivity.getView(layoutNotChecked, R.id.imgV).setSelected(
				false);
		mBaseActivity.getView(layoutFinishedThisWeek, R.id.imgV)
				.setSelected(false);
		mBaseActivity.getView(layoutNotApproval, R.id.imgV).setSelected(false);
	}

	/**
	 * Resolves the theme attribute custom_user_icon to a drawable id for the default avatar. It
	 * then picks header backgrounds by edition: China, Cambodia (which also hides the all-tasks
	 * label) or the English default.
	 */
	private void initWidget() {
		Resources.Theme theme = this.getContext().getTheme();
		TypedValue avatar = new TypedValue();
		theme.resolveAttribute(R.attr.custom_user_icon, avatar, true);

		imageViewPic.setImageResource(avatar.resourceId);
		if (SystemService.getInstance().isChinaEdition()) {
			layoutUserpic.setBackgroundResource(R.drawable.background_mine);
			layoutUserBg.setBackgroundResource(R.drawable.background_mine);
		} else {
			if (SystemService.getInstance().isCambodiaEdition()) {
				layoutUserpic.setBackgroundResource(R.drawable.background_mine_km);
				layoutUserBg.setBackgroundResource(R.drawable.background_mine_km);
				textAlltask.setVisibility(View.INVISIBLE);
			} else {
				layoutUserpic.setBackgroundResource(R.drawable.background_mine_en);
				layoutUserBg.setBackgroundResource(R.drawable.background_mine_en);
			}
		}
	}

	/**
	 * Logs out on the server with an empty parameter map. Only on success does it remove the local
	 * user and third-party login data and refresh the view, after which refreshView is expected to
	 * take its logged-out branch. A failed call leaves the local state unchanged.
	 */
	private void logout() {
		HashMap<String, Object> param = new HashMap<>();
		UserService.getInstance().logoutV2(param)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError((throwable) -> {
				})
				.subscribe(new WcsSubscriber(mBaseActivity) {
					@Override
					public void success(JsonObject data) {
						UserService.getInstance().removeUser();
						ThirdPartLoginUtil.removeAccountInfo(MineFragment.this.getActivity());
						curUser = null;
						refreshView();
					}
				});
	}

	/**
	 * Draws the header avatar and name, then starts the account update. An empty image path falls
	 * back to the themed default icon; an http or https path is loaded directly; any other path is
	 * combined with the profile_image_url base by UserInfoUtil.
	 */
	private void refreshUserInfo(UserV2 user) {

		if (user.getUserImagePath() == null || StringUtils.isEmpty(user.getUserImagePath())) {
			Resources.Theme theme = this.getContext().getTheme();
			TypedValue avatar = new TypedValue();
			theme.resolveAttribute(R.attr.custom_user_icon, avatar, true);
			headerImg.setImageResource(avatar.resourceId);
		} else {
			String userImagePath = user.getUserImagePath();
			String imageUrl = userImagePath;
			if (!URLUtil.isHttpUrl(userImagePath) && !URLUtil.isHttpsUrl(userImagePath)) {

				String profileImageUrl = ResourceReader.readString(getActivity(),
						R.string.profile_image_url);
				imageUrl = UserInfoUtil.processUserProfile(profileImageUrl,
						userImagePath);
			}
			ImageLoader.getInstance().displayImage(imageUrl, headerImg);
		}

		txtUsername.setText((user.getUserName()));
		getAccountUpdate(user);
	}

	/**
	 * Hides the left dotted separator of the first status row and the right one of the last,
	 * leaving separators only between rows.
	 */
	private void setDottedLineVisible() {

		mBaseActivity.getView(layoutDoing, R.id.dotted_left).setVisibility(
				View.INVISIBLE);
		mBaseActivity.getView(layoutNotApproval, R.id.dotted_right)
				.setVisibility(View.INVISIBLE);
	}

	/**
	 * Routes all row and header taps to onClick and ties pull-to-refresh to refreshView.
	 */
	private void setListener() {

		btnLogin.setOnClickListener(this);
		imageViewPic.setOnClickListener(this);
		headerImg.setOnClickListener(this);
		layoutMyTask.setOnClickListener(this);
		layoutMyMoney.setOnClickListener(this);
		layoutMyScore.setOnClickListener(this);
		layoutMyFav.setOnClickListener(this);
		layoutMyFootMark.setOnClickListener(this);
		layoutNotSubmit.setOnClickListener(this);
		layoutAppoint.setOnClickListener(this);
		layoutDoing.setOnClickListener(this);
		layoutNotChecked.setOnClickListener(this);
		layoutFinishedThisWeek.setOnClickListener(this);
		layoutNotApproval.setOnClickListener(this);
		headerLayoutLogin.setOnClickListener(this);
		headerLayoutNotLogin.setOnClickListener(this);
		imgVWarn.setOnClickListener(this);
		layout_MyRecommend.setOnClickListener(this);
		layout_myInfo.setOnClickListener(this);
		layout_badge.setOnClickListener(this);
		layout_myCoupons.setOnClickListener(this);
		layout_taskGroup.setOnClickListener(this);
		pullToRefreshView.setCurFragmentTag(TAG);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				refreshView();
			}
		});
	}

	/**
	 * Shows a count on a row's text view and hides the row's icon. Zero gives empty text and
	 * clears the selected state regardless of isTrue; 1 to 99 show the number; larger values show
	 * 99+.
	 */
	private void setTaskCount(RelativeLayout layout, TextView textView,
							  int value, boolean isTrue) {
		textView.setSelected(isTrue);
		textView.setVisibility(View.VISIBLE);
		mBaseActivity.getView(layout, R.id.imgV).setVisibility(
				View.GONE);

		if (value == 0) {
			textView.setSelected(false);
			textView.setText("");
		} else if (value > 0 && value < 100) {
			textView.setText(String.valueOf(value));
		} else {
			textView.setText("99+");
		}
	}

	/**
	 * Fills the per-status bubbles from the account update. Each bubble is hidden at zero. Counts
	 * over 99 show 99+ in a 25dp bubble with 11sp text; other counts show the number in a 20dp
	 * bubble. The parameters are cast to FrameLayout.LayoutParams, so these text views must sit in
	 * a FrameLayout.
	 */
	private void setUserTaskStatus(JsonObject data) {
		int workingCount = JsonUtil.jsonElementToInteger(data.get("workingCount"));
		currentGetTaskNumber = JsonUtil.jsonElementToInteger(data.get("assignTaskCount"));
		int approvingCount = JsonUtil.jsonElementToInteger(data.get("approvingCount"));
		int noFinshiedCount = JsonUtil.jsonElementToInteger(data.get("noCompletedCount"));

		JsonArray unSubmitAssignArray = JsonUtils.jsonElementToArray(data.get("unSubmmitedAssignmentIds"));
		int completedCount = JsonUtil.jsonElementToInteger(data.get("completedCount"));

		// The not-submitted count does not come from the server. It counts only the listed
		// assignment ids that have a locally stored offline answer. Example: three ids with
		// answers stored for two of them show 2.
		int size = 0;

		for (int i = 0; i < unSubmitAssignArray.size(); i++) {
			long assignId = JsonUtil.jsonElementToLong(unSubmitAssignArray.get(i));
			if (AnswerService.getInstance().getOfflineAnswer(assignId) != null) {
				size++;
			}
		}

		// 未提交任务数，对应离线答案数
		if (size != 0) {
			txtMsgCountNotSubmit.setVisibility(View.VISIBLE);
		} else {
			txtMsgCountNotSubmit.setVisibility(View.GONE);
		}

		FrameLayout.LayoutParams parameters = (FrameLayout.LayoutParams) txtMsgCountNotSubmit
				.getLayoutParams();
		if (size > 99) {
			txtMsgCountNotSubmit.setText("99+");
			txtMsgCountNotSubmit.setTextSize(11);
			parameters.height = DensityUtils.dipTopx(mBaseActivity, 25);
			parameters.width = DensityUtils.dipTopx(mBaseActivity, 25);
		} else {
			txtMsgCountNotSubmit.setText(size + "");
			parameters.height = DensityUtils.dipTopx(mBaseActivity, 20);
			parameters.width = DensityUtils.dipTopx(mBaseActivity, 20);
		}

		txtMsgCountNotSubmit.setLayoutParams(parameters);

		// 进行中任务数
		if (workingCount != 0) {
			txtMsgCountDoing.setVisibility(View.VISIBLE);

		} else {
			txtMsgCountDoing.setVisibility(View.GONE);
		}

		parameters = (FrameLayout.LayoutParams) txtMsgCountDoing
				.getLayoutParams();
		if (workingCount > 99) {
			txtMsgCountDoing.setText("99+");
			txtMsgCountDoing.setTextSize(11);
			parameters.height = DensityUtils.dipTopx(mBaseActivity,
					25);
			parameters.width = DensityUtils.dipTopx(mBaseActivity, 25);
		} else {
			txtMsgCountDoing.setText(workingCount + "");
			txtMsgCountDoing.setTextSize(11);
			parameters.height = DensityUtils.dipTopx(mBaseActivity,
					20);
			parameters.width = DensityUtils.dipTopx(mBaseActivity, 20);
		}

		txtMsgCountDoing.setLayoutParams(parameters);

		// 检查中任务数
		if (approvingCount != 0) {
			txtMsgCountNotCheck.setVisibility(View.VISIBLE);

		} else {
			txtMsgCountNotCheck.setVisibility(View.GONE);
		}

		parameters = (FrameLayout.LayoutParams) txtMsgCountNotCheck.getLayoutParams();
		if (approvingCount > 99) {
			txtMsgCountNotCheck.setText("99+");
			txtMsgCountNotCheck.setTextSize(11);
			parameters.height = DensityUtils.dipTopx(mBaseActivity, 25);
			parameters.width = DensityUtils.dipTopx(mBaseActivity, 25);
		} else {
			txtMsgCountNotCheck.setText(approvingCount + "");
			parameters.height = DensityUtils.dipTopx(mBaseActivity, 20);
			parameters.width = DensityUtils.dipTopx(mBaseActivity, 20);
		}
		txtMsgCountNotCheck.setLayoutParams(parameters);

		// 检查完成任务数
		if (completedCount != 0) {
			txtMsgCountFinished.setVisibility(View.VISIBLE);

		} else {
			txtMsgCountFinished.setVisibility(View.GONE);
		}

		parameters = (FrameLayout.LayoutParams) txtMsgCountFinished
				.getLayoutParams();
		if (completedCount > 99) {
			txtMsgCountFinished.setText("99+");
			txtMsgCountFinished.setTextSize(11);
			parameters.height = DensityUtils.dipTopx(mBaseActivity,
					25);
			parameters.width = DensityUtils.dipTopx(mBaseActivity, 25);
		} else {
			txtMsgCountFinished.setText(completedCount + "");
			parameters.height = DensityUtils.dipTopx(mBaseActivity,
					20);
			parameters.width = DensityUtils.dipTopx(mBaseActivity, 20);
		}
		txtMsgCountFinished.setLayoutParams(parameters);

		// 本周未完成任务数
		if (noFinshiedCount != 0) {
			// This bubble shows the raw number without the 99+ cap and sizes it at 20dp through
			// plain ViewGroup parameters.
			txtMsgCountNotApproval.setVisibility(View.VISIBLE);
			txtMsgCountNotApproval.setText(noFinshiedCount + "");

			ViewGroup.LayoutParams approvalParameters = txtMsgCountNotApproval.getLayoutParams();
			approvalParameters.height = DensityUtils.dipTopx(mBaseActivity, 20);
			approvalParameters.width = DensityUtils.dipTopx(mBaseActivity, 20);
			txtMsgCountNotApproval.setLayoutParams(approvalParameters);
		} else {
			txtMsgCountNotApproval.setVisibility(View.GONE);
		}

	}

	/**
	 * Dispatches by view id. The AssignmentsActivity rows differ by searchType: 0 my tasks, 1 in
	 * progress, 2 not submitted, 3 pending check, 4 finished, 5 not finished. The appointed row
	 * also uses 1 but adds the anchor assign.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageView_pic:

				ActivityUtility.switchTo(activity, LoginActivity.class);
				break;
			case R.id.layout_mine_header_login:

				Params params = new Params();
				params.put("isUsernameCanModify", isUsernameCanModify);
				ActivityUtility.switchTo(activity, CustomerInfoActivity.class,
						params);

				break;
			case R.id.layout_mine_header_not_login:
				ActivityUtility.switchTo(activity, LoginActivity.class);
				break;
			case R.id.crclImg_headimg:
				// Reacts only while the current user is locked, showing the stored lock reason in
				// a dialog with a single dismiss button. refreshView sets curUser when a user is
				// logged in.
				if (curUser.isAccountLocked()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mBaseActivity);

					builder.setMessage(curUser.getLockReason());
					builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				break;
			case R.id.layout_myfootmark:

				ActivityUtility.switchTo(activity, FootprintsActivity.class);
				break;
			case R.id.layout_myfav:

				ActivityUtility.switchTo(activity, FavoritesActivity.class);
				break;
			case R.id.layout_mymoney:

				ActivityUtility.switchTo(activity, RewardsActivity.class);
				break;
			case R.id.layout_myscore:

				ActivityUtility.switchTo(activity, PointsActivity.class);
				break;
			case R.id.layout_mytask:

				params = new Params();
				params.put("title", getResources().getString(R.string.my_task));
				params.put("searchType", 0);
				ActivityUtility.switchTo(activity, AssignmentsActivity.class,
						params);
				break;
			case R.id.layout_appoint:

				params = new Params();
				params.put("searchType", 1);
				params.put("title", ResourceReader.readString(activity,
						R.string.tasks_has_assigment));
				params.put("anchor", "assign");
				ActivityUtility.switchTo(activity, AssignmentsActivity.class,
						params);

				break;
			case R.id.layout_not_submit:

				params = new Params();
				params.put("title", ResourceReader.readString(activity,
						R.string.userinfo_not_submit));
				params.put("searchType", 2);
				ActivityUtility.switchTo(activity, AssignmentsActivity.class,
						params);
				break;
			case R.id.layout_doing:
				params = new Params();
				params.put("searchType", 1);
				params.put("title", ResourceReader.readString(activity,
						R.string.userinfo_doing));
				ActivityUtility.switchTo(activity, AssignmentsActivity.class,
						params);

				break;
			case R.id.layout_not_checked:
				params = new Params();
				params.put("searchType", 3);
				params.put("title", ResourceReader.readString(activity,
						R.string.userinfo_check_pending));
				ActivityUtility.switchTo(activity, AssignmentsActivity.class,
						params);
				break;
			case R.id.layout_finished_thisweek:

				params = new Params();
				params.put("title", ResourceReader.readString(activity,
						R.string.userinfo_finished));
				params.put("searchType", 4);
				ActivityUtility.switchTo(activity, AssignmentsActivity.class,
						params);
				break;
			case R.id.layout_not_approval_thisweek:

				params = new Params();
				params.put("title", ResourceReader.readString(activity,
						R.string.userinfo_not_finished));
				params.put("searchType", 5);
				ActivityUtility.switchTo(activity, AssignmentsActivity.class,
						params);
				break;
			case R.id.imgV_warn:

				if (StringUtils.isNotEmpty(rulesUrl)) {
					params = new Params();
					params.put("rulesUrl", rulesUrl);
					ActivityUtility.switchTo(mBaseActivity,
							PunishmentRuleActivity.class, params);
				}
				break;
			case R.id.layout_MyRecommend:
				params = new Params();
				ActivityUtility.switchTo(activity,
						RecommendedActivity.class, params);
				break;
			case R.id.layout_myInfo:
				// A redirect with two or more characters after trimming takes priority and is
				// opened as an intent whose data is that URI. Otherwise, a profile URL longer than
				// two characters opens in WebActivity, and without one the native MyInfoActivity
				// opens.
				if (strNoFirstSurveyToRedirectUrl.trim().length() < 2) {
					if (strUserInfoUrl.length() > 2) {
						params = new Params();
						params.put("title", getResources().getString(R.string.my_infomation));
						params.put("url", strUserInfoUrl);
						ActivityUtility.switchTo(activity, WebActivity.class,
								params);
					} else {
						ActivityUtility.switchTo(activity, MyInfoActivity.class);
					}
				} else {
					Intent intent = new Intent();
					Uri uri = Uri.parse(strNoFirstSurveyToRedirectUrl);
					intent.setData(uri);
					ActivityUtility.switchTo(mBaseActivity, intent);
				}
				break;
			case R.id.layout_badge:

				ActivityUtility.switchTo(activity, BadgeActivity.class);
				break;
			case R.id.layout_myCoupons:
				ActivityUtility.switchTo(activity, CouponsActivity.class);
				break;
			case R.id.layout_taskGroup:
				params = new Params();
				ActivityUtility.switchTo(activity, MyTaskGroupsActivity.class);
				break;
		}
	}

	/**
	 * Caches the host early; the setup in onActivityCreatedHandledException assigns it again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, null);
		ButterKnife.bind(this, view);
		return view;
	}

	/**
	 * Unregisters from EventBus, pairing the register in onActivityCreatedHandledException.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers each ConfinementEvent here on the main thread; when a refresh is
	 * requested, this shows the spinner and reloads the page.
	 */
	public void onEventMainThread(ConfinementEvent event) {
		if (event.shouldRefresh) {
			pullToRefreshView.setRefreshing(true);
			refreshView();
		}
	}

	/**
	 * Reloads on every resume so that login, logout or lock changes made on other screens show up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshView();
	}

	/**
	 * Rebuilds the page for the current login state. Logged in with a stored user, it shows the
	 * logged-in header and refreshes the info, which fetches the account update. Logged in with no
	 * stored user, it logs out. Logged out, it shows the login header, hides every counter bubble,
	 * zeroes money and score, stops the spinner and hides the lock icon. Outside the China
	 * edition, the task-group, coupon and badge rows are then hidden.
	 */
	public void refreshView() {

		isLogin = UserService.getInstance().isLogin();
		if (isLogin) {

			layout_badge.setVisibility(View.GONE);
			headerLayoutLogin.setVisibility(View.VISIBLE);
			if (SystemService.getInstance().isCambodiaEdition()) {
				imgLoginSmartLuy.setVisibility(View.VISIBLE);
			}
			headerImg.setVisibility(View.VISIBLE);
			headerLayoutNotLogin.setVisibility(View.INVISIBLE);

			txtMoney.setVisibility(View.VISIBLE);
			txtScore.setVisibility(View.VISIBLE);

			UserV2 user = UserService.getInstance().getUser();
			if (user != null) {

				curUser = user;

				refreshUserInfo(user);
			} else {
				logout();
			}

		} else {
			layout_badge.setVisibility(View.GONE);

			if (SystemService.getInstance().isCambodiaEdition()) {
				imgNotLoginSmartLuy.setVisibility(View.VISIBLE);
			}
			headerLayoutLogin.setVisibility(View.INVISIBLE);
			headerLayoutNotLogin.setVisibility(View.VISIBLE);
			txtMsgCountDoing.setVisibility(View.GONE);
			txtMsgCountNotSubmit.setVisibility(View.GONE);
			txtAssignTip.setVisibility(View.GONE);
			txtMsgCountNotCheck.setVisibility(View.GONE);
			txtMsgCountFinished.setVisibility(View.GONE);
			txtMsgCountNotApproval.setVisibility(View.GONE);
			txtVFootmark.setText("");
			txtMoney.setText("0");
			txtScore.setText("0");

			// No request runs when logged out, so the spinner has to be ended here.
			pullToRefreshView.onRefreshComplete();

			((MainActivity) mBaseActivity).setLockIconVisible(false);
		}

		if (!SystemService.getInstance().isChinaEdition()) {
			// 非中国版 隐藏以下模块
			layout_taskGroup.setVisibility(View.GONE);
			layout_myCoupons.setVisibility(View.GONE);
			layout_badge.setVisibility(View.GONE);
		}
	}	
}
