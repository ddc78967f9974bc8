/*
 * Drives the app's left side menu. It builds the menu as Gson JsonObject groups with child arrays,
 * shows them in an ExpandableListView through LeftMenuListViewExpandableListAdapter, and turns
 * child clicks into activity launches, task searches in the home fragment, share screens, a follow
 * request and invitations. The menu content depends on login state, so refreshExpandListView
 * reruns buildMenuItems. Smaller updates edit single items found by findItemById and then call
 * notifyDataSetChanged. Account figures, the portrait and version checks come from HTTP calls
 * whose callbacks write into those same items. Share-platform results are posted as Messages to
 * handler and shown as toasts in handleMessage.
 */
package com.brarara.wcs.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.camera.CropImage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.GuidePageActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.ShareActivity;
import com.brarara.wcs.account.AccountActivity;
import com.brarara.wcs.account.AccountPointDetailActivity;
import com.brarara.wcs.account.AccountRewardDetailActivity;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.account.MessageActivity;
import com.brarara.wcs.account.SelectCityActivity;
import com.brarara.wcs.account.WebViewActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.customize.dialog.UpgradeVersionDialogInSplash;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.User;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ShareSDKUtil;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.util.adapter.LeftMenuListViewExpandableListAdapter;
import com.loopj.android.http.RequestParams;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 左边侧栏.
 */
@SuppressWarnings("deprecation")
public class LeftMenuFragment extends Fragment implements Handler.Callback
{

	/**
	 * handleMessage switches on the literals 1, 2 and 3, so these values must stay as they are for
	 * shareListener's messages to be recognised.
	 */
	public static final int MSG_COMPLETE = 1;
	public static final int MSG_ERROR = 2;
	public static final int MSG_CANCEL = 3;
	/**
	 * Account id passed to followFriend when the follow item is clicked.
	 */
	public static final String weiboUid = "1000000000";
	public static final String wechatFollowUrl  ="http://weixin.qq.com/r/exampleFollowCode";
	/**
	 * Body text used by both the SMS and the email invitation.
	 */
	private static final String smsBodyText = "亲，用手机可以赚钱啦，下载微差事利用很短的时间，完成一些小任务获得现金奖励，闲的时候不要刷微博朋友圈发呆喽，一起赚点零花钱吧，。下载地址：http://errands.example";
	private static final String mailSubject = "推荐应用《微差事》";

	/**
	 * Set only in onAttach, and only when the host is a HomeActivity. Most methods here
	 * dereference it without a null check, so the fragment must be attached to a HomeActivity.
	 */
	private HomeActivity homeActivity;

	/**
	 * These four fields are filled by ButterKnife.inject in onCreateView; homeItem,
	 * allTaskItemMasterTxt and allTaskItemImage form the home row restyled in bindHomeItem.
	 */
	@InjectView(R.id.homeItem)
	View homeItem;

	@InjectView(R.id.expandableListView)
	ExpandableListView expandableListView;

	@InjectView(R.id.master)
	TextView allTaskItemMasterTxt;

	@InjectView(R.id.image)
	ImageView allTaskItemImage;

	private LeftMenuListViewExpandableListAdapter adapter;
	/**
	 * groupList holds one header object per group, and childrenByGroup maps each group's index in
	 * groupList to its JsonArray of child items. buildMenuItems keeps the two aligned by keying
	 * each array with groupList.size() just before adding the group.
	 */
	private List<JsonObject> groupList;
	private SparseArray<JsonArray> childrenByGroup;
	/**
	 * Created in onActivityCreated with this fragment as callback; shareListener posts to it, so
	 * it must exist before any follow or share result arrives.
	 */
	private Handler handler;

	/**
	 * Menu item ids. Each is stored as the id property of one child item, compared against the
	 * clicked id in expandListViewChildClick and searched for by findItemById, so no two may share
	 * a value.
	 */
	private int cityItemId = 0;
	private int pointBalanceItemId = 1;
	private int rewardBalanceItemId = 2;
	private int allTaskItemId = 3;
	private int nearbyTaskItemId = 4;
	private int anywhereTaskItemId = 5;
	private int myTaskItemId = 6;
	private int shareQqItemId = 7;
	private int shareWeixinItemId = 8;
	private int shareWeixinMomentsItemId = 9;
	private int guideItemId = 10;
	private int versionItemId = 11;
	private int feedbackItemId = 12;
	private int businessItemId = 13;
	private int serviceItemId = 14;
	private int helpItemId = 15;
	private int shareSinaItemId = 17;
	private int shareRenrenItemId = 21;
	private int sinaActionResetId = 18;
	private int watchSinaItemId = 19;
	private int messageItemId = 20;
	private int userInfoItemId = 22;
	private int inviteSmsItemId = 23;
	private int inviteEmailItemId = 24;

	/**
	 * actionMode picks the wording of the toast in handleMessage. alreadyFollowed is raised by
	 * shareListener.onError and cleared again when handleMessage shows its message.
	 */
	private int MODE_SHARE = 1;
	private int MODE_FOLLOW = 2;
	private int actionMode = MODE_FOLLOW;
	public boolean alreadyFollowed = false;
	
	
	/**
	 * True from the moment a request is sent until its response or failure is handled; while it is
	 * true, getAccountUpdate sends nothing.
	 */
	private boolean accountUpdating = false;
	private String logTag = LeftMenuFragment.class.getSimpleName();

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		if (activity instanceof HomeActivity)
		{
			this.homeActivity = (HomeActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, then ButterKnife.inject fills the @InjectView fields from
		// this view, so those fields are usable from here on.
		View view = inflater.inflate(R.layout.left_panel, null);
		ButterKnife.inject(this, view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The handler is created before initAll, so it exists before any menu action can report a
		// result through shareListener.
		handler = new Handler(this);

		initAll();
	}

	private void initAll()
	{
		bindListeners();
		initData();
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	public void initData()
	{
		// Fresh collections on each call. The adapter is constructed around these instances, and
		// refreshExpandListView later clears them in place rather than replacing them.
		groupList = new ArrayList<JsonObject>();
		childrenByGroup = new SparseArray<JsonArray>();

		adapter = new LeftMenuListViewExpandableListAdapter(homeActivity, expandableListView, groupList,
				childrenByGroup);
		expandableListView.setAdapter(adapter);

		// buildMenuItems fills the collections and notifies the adapter; groups are expanded only
		// after that, since expandGroup refers to group positions.
		buildMenuItems();
		expandGroups();
	}

	/**
	 * 展开groups
	 */
	private void expandGroups()
	{
		// Expands exactly the groups marked isNotAllowExpand. When logged in these are settings,
		// account and tasks at positions 0 to 2; when logged out they are settings and tasks at 0
		// and 1, because the account group is then not built.
		boolean isLogin = AndroidUtil.isLogin(getActivity());

		if (isLogin)
		{
			expandableListView.expandGroup(0);
			expandableListView.expandGroup(1);
			expandableListView.expandGroup(2);
		} else
		{
			expandableListView.expandGroup(0);
			expandableListView.expandGroup(1);
		}
	}

	/**
	 * 创建item
	 */
	private void buildMenuItems()
	{
		// Groups are appended in a fixed order: settings, account (login only), tasks, share,
		// follow, invite, more. Logged in, that gives 7 groups with tasks at index 2; logged out,
		// 6 groups with tasks at index 1. expandGroups and onGroupClick rely on these positions.
		boolean isLogin = AndroidUtil.isLogin(getActivity());

		// 设置
		JsonArray settings = new JsonArray();

		// 用户信息
		JsonObject userInfoItem = new JsonObject();
		userInfoItem.addProperty("id", userInfoItemId);
		userInfoItem.addProperty("isDisplayUserInfoView", true);

		User userinfo = AndroidUtil.getUserInfoFromSqlite(homeActivity);
		// Name and portrait are added only when logged in and a stored user exists; otherwise the
		// item carries just its id and display flag.
		if (isLogin && userinfo != null)
		{
			userInfoItem.addProperty("name", userinfo.getUserName());

			// portrait is set only for a non-empty stored path, turned into a full address by
			// processUserProfile using the profile_image_url resource.
			if (StringUtils.isNotEmpty(userinfo.getUserImagePath()))
			{
				String url = AndroidUtil.processUserProfile(homeActivity.getString(R.string.profile_image_url),
						userinfo.getUserImagePath());
				userInfoItem.addProperty("portrait", url);
			}
		}
		settings.add(userInfoItem);

		// 城市
		City city = AndroidUtil.getSelectedCity(getActivity());
		// The selected city's name becomes the item's secondary text; refreshCityInfo later
		// rewrites it in place.
		String name = city.getName();

		JsonObject cityItem = new JsonObject();
		cityItem.addProperty("id", cityItemId);
		cityItem.addProperty("master", "城市");
		cityItem.addProperty("slave", name);
		cityItem.addProperty("icon", R.drawable.city_selector);
		settings.add(cityItem);
		// 系统消息
		if (isLogin)
		{
			// The message item exists only when logged in, so findItemById(messageItemId) returns
			// null otherwise.
			JsonObject messageItem = new JsonObject();
			messageItem.addProperty("id", messageItemId);
			messageItem.addProperty("master", "系统消息");
			messageItem.addProperty("isShowNewVersionImageView", false);
			messageItem.addProperty("icon", R.drawable.message_selector);
			settings.add(messageItem);
		}

		JsonObject settingGroupObject = new JsonObject();
		// Group headers get an empty id; only child items carry the numeric ids used for clicks.
		settingGroupObject.addProperty("id", "");
		settingGroupObject.addProperty("name", "设置");
		settingGroupObject.addProperty("isNotAllowExpand", true);

		// The key equals the index this group receives on the next line, e.g. 0 for settings;
		// putting the add first would shift every key up by one.
		childrenByGroup.put(groupList.size(), settings);
		groupList.add(settingGroupObject);

		if (isLogin)
		{
			// 账号
			JsonArray users = new JsonArray();

			// 积分
			JsonObject pointHistoryBalanceItem = new JsonObject();
			pointHistoryBalanceItem.addProperty("id", pointBalanceItemId);
			pointHistoryBalanceItem.addProperty("master", "总积分");
			// Placeholder until getAccountUpdate replaces it with "balance / history" text.
			pointHistoryBalanceItem.addProperty("slave", "0/0");
			pointHistoryBalanceItem.addProperty("icon", R.drawable.point_history_selector);
			users.add(pointHistoryBalanceItem);

			// 总差费
			JsonObject rewardBalanceItem = new JsonObject();
			rewardBalanceItem.addProperty("id", rewardBalanceItemId);
			rewardBalanceItem.addProperty("icon", R.drawable.reward_history_selector);
			rewardBalanceItem.addProperty("slave", "0/0");
			rewardBalanceItem.addProperty("master", "总差饷");
			users.add(rewardBalanceItem);

			JsonObject usersGroupObject = new JsonObject();
			usersGroupObject.addProperty("id", "");
			usersGroupObject.addProperty("name", "帐号");
			usersGroupObject.addProperty("isNotAllowExpand", true);

			childrenByGroup.put(groupList.size(), users);
			groupList.add(usersGroupObject);
		}

		// 差事
		JsonArray tasks = new JsonArray();

		JsonObject allTaskItem = new JsonObject();
		allTaskItem.addProperty("id", allTaskItemId);
		allTaskItem.addProperty("master", "所有的差事");
		allTaskItem.addProperty("icon", R.drawable.ic_small_home_selected);
		tasks.add(allTaskItem);

		JsonObject nearbyTaskItemItem = new JsonObject();
		nearbyTaskItemItem.addProperty("id", nearbyTaskItemId);
		nearbyTaskItemItem.addProperty("master", "附近的差事");
		nearbyTaskItemItem.addProperty("icon", R.drawable.nearby_task_selector);
		tasks.add(nearbyTaskItemItem);

		JsonObject anywhereTaskItem = new JsonObject();
		anywhereTaskItem.addProperty("id", anywhereTaskItemId);
		anywhereTaskItem.addProperty("master", "随时随地的差事");
		anywhereTaskItem.addProperty("icon", R.drawable.any_where_selector);
		tasks.add(anywhereTaskItem);

		if (isLogin)
		{
			// "My tasks" is offered only when logged in.
			JsonObject myTaskItem = new JsonObject();
			myTaskItem.addProperty("id", myTaskItemId);
			myTaskItem.addProperty("master", "我的差事");
			myTaskItem.addProperty("icon", R.drawable.my_task_selector);
			tasks.add(myTaskItem);
		}

		JsonObject taskGroupObject = new JsonObject();
		taskGroupObject.addProperty("id", "");
		taskGroupObject.addProperty("name", "差事");
		taskGroupObject.addProperty("isNotAllowExpand", true);

		childrenByGroup.put(groupList.size(), tasks);
		groupList.add(taskGroupObject);

		// 分享
		JsonArray shares = new JsonArray();

		JsonObject shareToWeixinItem = new JsonObject();
		shareToWeixinItem.addProperty("id", shareWeixinItemId);
		shareToWeixinItem.addProperty("master", "分享到微信好友");
		shareToWeixinItem.addProperty("icon", R.drawable.ic_small_share2wx);
		shares.add(shareToWeixinItem);

		JsonObject shareToWeiXinFriendsItem = new JsonObject();
		shareToWeiXinFriendsItem.addProperty("id", shareWeixinMomentsItemId);
		shareToWeiXinFriendsItem.addProperty("master", "分享到微信朋友圈");
		shareToWeiXinFriendsItem.addProperty("icon", R.drawable.ic_small_share2wxfriends);
		shares.add(shareToWeiXinFriendsItem);

		JsonObject shareToQQItem = new JsonObject();
		shareToQQItem.addProperty("id", shareQqItemId);
		shareToQQItem.addProperty("master", "分享到QQ空间");
		shareToQQItem.addProperty("icon", R.drawable.ic_small_share2qq);
		shares.add(shareToQQItem);
		
		JsonObject shareToSinaWbItem = new JsonObject();
		shareToSinaWbItem.addProperty("id", shareSinaItemId);
		shareToSinaWbItem.addProperty("master", "分享到新浪微博");
		shareToSinaWbItem.addProperty("icon", R.drawable.ic_small_share2sinawb);
		shares.add(shareToSinaWbItem);

		JsonObject shareToRenrenItem = new JsonObject();
		shareToRenrenItem.addProperty("id", shareRenrenItemId);
		shareToRenrenItem.addProperty("master", "分享到人人网");
		shareToRenrenItem.addProperty("icon", R.drawable.ic_small_share2renren);
		shares.add(shareToRenrenItem);

		// The share, follow, invite and more groups have no isNotAllowExpand flag. They are not
		// expanded by expandGroups, and onGroupClick lets the user toggle them.
		JsonObject shareGroupObject = new JsonObject();
		shareGroupObject.addProperty("id", "");
		shareGroupObject.addProperty("name", "分享");

		childrenByGroup.put(groupList.size(), shares);
		groupList.add(shareGroupObject);

		// 关注
		JsonArray watches = new JsonArray();

		JsonObject watchSinaWbItem = new JsonObject();
		watchSinaWbItem.addProperty("id", watchSinaItemId);
		watchSinaWbItem.addProperty("master", "关注新浪微博");
		watchSinaWbItem.addProperty("icon", R.drawable.watch_selector);
		watches.add(watchSinaWbItem);

		JsonObject watcheGroupObject = new JsonObject();
		watcheGroupObject.addProperty("id", "");
		watcheGroupObject.addProperty("name", "关注");

		childrenByGroup.put(groupList.size(), watches);
		groupList.add(watcheGroupObject);
		
		//邀请
		JsonArray invite = new JsonArray();
		
		JsonObject inviteBySmsItem = new JsonObject();
		inviteBySmsItem.addProperty("id", inviteSmsItemId);
		inviteBySmsItem.addProperty("master", "短信邀请");
		inviteBySmsItem.addProperty("icon", R.drawable.message_share_selector);
		invite.add(inviteBySmsItem);
		
		JsonObject inviteByEmailItem = new JsonObject();
		inviteByEmailItem.addProperty("id", inviteEmailItemId);
		inviteByEmailItem.addProperty("master", "邮箱邀请");
		inviteByEmailItem.addProperty("icon", R.drawable.email_share_selector);
		invite.add(inviteByEmailItem);
		
		JsonObject inviteGroupObject = new JsonObject();
		inviteGroupObject.addProperty("id", "");
		inviteGroupObject.addProperty("name", "邀请");
		
		childrenByGroup.put(groupList.size(), invite);
		groupList.add(inviteGroupObject);

		// 更多
		JsonArray more = new JsonArray();

		JsonObject helpItem = new JsonObject();
		helpItem.addProperty("id", helpItemId);
		helpItem.addProperty("master", "使用帮助");
		helpItem.addProperty("icon", R.drawable.help_selector);
		more.add(helpItem);

		JsonObject guidItem = new JsonObject();
		guidItem.addProperty("id", guideItemId);
		guidItem.addProperty("master", "新手指引");
		guidItem.addProperty("icon", R.drawable.guide_selector);
		more.add(guidItem);

		JsonObject versionItem = new JsonObject();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(homeActivity);
		PackageInfo packageInfo = ((LabawcsApp) homeActivity.getApplication()).getPackageInfo();
		// Secondary text is "v " followed by the installed versionName from the application's
		// package info.
		String versionName = "v " + packageInfo.versionName;

		versionItem.addProperty("id", versionItemId);
		versionItem.addProperty("master", "系統版本");
		versionItem.addProperty("icon", R.drawable.version_selector);
		versionItem.addProperty("slave", versionName);

		// Any non-empty stored apkUrl turns on the new-version marker; an absent key reads as ""
		// and leaves it off.
		String apkUrl = preferences.getString(LabaConstants.apkUrlKey, "");
		if (StringUtils.isEmpty(apkUrl))
		{
			versionItem.addProperty("isShowNewVersionImageView", false);
		} else
		{
			versionItem.addProperty("isShowNewVersionImageView", true);
		}

		more.add(versionItem);

		JsonObject feedBackItem = new JsonObject();
		feedBackItem.addProperty("id", feedbackItemId);
		feedBackItem.addProperty("master", "意见反馈");
		feedBackItem.addProperty("icon", R.drawable.feedback_selector);
		more.add(feedBackItem);

		JsonObject aboutUsItem = new JsonObject();
		aboutUsItem.addProperty("id", businessItemId);
		aboutUsItem.addProperty("master", "企业合作");
		aboutUsItem.addProperty("icon", R.drawable.introduce_selector);
		more.add(aboutUsItem);

		JsonObject serviceItem = new JsonObject();
		serviceItem.addProperty("id", serviceItemId);
		serviceItem.addProperty("master", "联系客服");
		serviceItem.addProperty("icon", R.drawable.contact_selector);
		more.add(serviceItem);

		JsonObject moreGroupObject = new JsonObject();
		moreGroupObject.addProperty("id", "");
		moreGroupObject.addProperty("name", "更多");

		childrenByGroup.put(groupList.size(), more);
		groupList.add(moreGroupObject);

		// One notification after every group has been appended, so the list redraws with the
		// complete menu.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 更新item
	 */
	public void refreshExpandListView()
	{
		// Both collections are cleared because buildMenuItems appends, and keys each array by the
		// current groupList.size(). Without clearing, the new groups would follow the old ones
		// under shifted keys.
		childrenByGroup.clear();
		groupList.clear();

		buildMenuItems();
		expandGroups();
	}

	/**
	 * 绑定各种事件和监听器
	 */
	private void bindListeners()
	{

		bindHomeItem();

		// set group indicator to null
		expandableListView.setGroupIndicator(null);

		// expanded ListView click
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			// Acts on the clicked item's id first, then marks the row as selected in the adapter
			// and redraws. Returning false leaves the click otherwise unconsumed.
			@Override
			public boolean onChildClick(ExpandableListView parent, android.view.View v, int groupPosition,
					int childPosition, long id)
			{
				expandListViewChildClick(id);

				// Flat positions count group headers and visible children, e.g. with group 0
				// expanded holding 3 children, its header is 0, the children 1 to 3, group 1's
				// header 4, so child 0 of group 1 is 5.
				int index = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition,
						childPosition));

				adapter.setSelectChildItme(index);
				adapter.notifyDataSetChanged();
				return false;
			}
		});

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			// Returning true consumes the click, so the default expand or collapse does not happen
			// for the pinned groups. These positions must change together with the group order in
			// buildMenuItems and the list in expandGroups.
			@Override
			public boolean onGroupClick(ExpandableListView parent, android.view.View v, int groupPosition, long id)
			{
				boolean isLogin = AndroidUtil.isLogin(getActivity());

				if (isLogin)
				{
					return groupPosition == 0 || 1 == groupPosition || 2 == groupPosition;
				} else
				{
					return groupPosition == 0 || 1 == groupPosition;
				}
			}
		});
	}

	/**
	 * 首页
	 */
	private void bindHomeItem()
	{
		// Found through the activity's view hierarchy rather than the injected homeItem field. A
		// click selects action item 0, searches all tasks and shows the content.
		View allTaskItem = homeActivity.findViewById(R.id.homeItem);
		allTaskItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				homeActivity.getHomeFragment().selectActionItem(0);
				homeActivity.getHomeFragment().searchAllTask();
				homeActivity.showContent();
			}
		});
		// The row is restyled as the home entry: its label, 20sp text, fake bold and the home
		// icon.
		allTaskItemMasterTxt.setText("首   页");
		allTaskItemMasterTxt.setTextSize(20);
		allTaskItemMasterTxt.getPaint().setFakeBoldText(true);
		allTaskItemImage.setImageResource(R.drawable.home_selector);
	}

	/**
	 * 通过id查询item
	 */
	private JsonObject findItemById(int id)
	{
		// Walks every child of every group in order and returns the backing JsonObject of the
		// first whose adapter child id equals id, or null if none does. It assumes the adapter's
		// positions match childrenByGroup. Callers mutate the result in place and then notify the
		// adapter.
		for (int i = 0; i < adapter.getGroupCount(); i++)
		{
			for (int j = 0; j < adapter.getChildrenCount(i); j++)
			{
				long childId = adapter.getChildId(i, j);
				if (childId == id)
				{
					return childrenByGroup.get(i).get(j).getAsJsonObject();
				}
			}
		}

		return null;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		String msgStr = "";
		switch (msg.arg1)
		{
		case 1:
		{
			if(actionMode == MODE_SHARE){
				msgStr = "分享成功!";
			}else{
				msgStr = "关注成功!";
			}
		}
			break;
		case 2:
		{
			if(actionMode == MODE_SHARE){
				msgStr = "分享失败!";
			}else{
				if(alreadyFollowed){
					alreadyFollowed = false;
					msgStr = "您已关注此微博";
				}else{
					msgStr = "关注失败!";
				}
			}
		}
			break;
		case 3:
		{
			if(actionMode == MODE_SHARE){
				msgStr = "取消分享!";
			}else{
				msgStr = "取消关注!";
			}
		}
			break;
		}

		AndroidUtil.displayToast(homeActivity, msgStr, 3500);

		// Returning false reports the message as not consumed, so the Handler's own handleMessage
		// also runs.
		return false;
	}

	/**
	 * 在点击头像时调用
	 */
	public View.OnClickListener getPortraitClickListener()
	{
		// When logged in, a dialog offers two sources whose list indexes, 0 and 1, go straight to
		// openImageSource. When logged out, it opens the login screen instead.
		View.OnClickListener portraitClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AndroidUtil.isLogin(homeActivity))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
					builder.setTitle("设置");
					builder.setItems(new CharSequence[]
					{ "相机拍摄", "手机相册" }, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							openImageSource(item);
						}
					});

					builder.create().show();
				} else
				{
					Intent i = new Intent(homeActivity, LoginActivity.class);
					homeActivity.startActivity(i);
				}
			}
		};

		return portraitClickListener;
	}

	/**
	 * 打开拍照或系统图片
	 */
	private void openImageSource(int item)
	{
		if (item == 0)
		{
			// Index 0 inserts an empty MediaStore image row first, so its URI can be handed to the
			// camera as EXTRA_OUTPUT. The URI is kept on homeActivity, which receives the result
			// under request code 2.
			Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");

			String fileName = "temp.jpg";
			// create parameters for Intent with filename
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);

			homeActivity.setmCapturedImageURI(homeActivity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));

			homeActivity.setmCapturedImageURI(homeActivity.getmCapturedImageURI());
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, homeActivity.getmCapturedImageURI());
			homeActivity.startActivityForResult(cameraIntent, 2);
		} else if (item == 1)
		{
			// Index 1 picks an existing image; its result arrives under request code 1. Any other
			// index does nothing.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);

			homeActivity.startActivityForResult(intent, 1);
		}
	}

	/**
	 * 上传头像
	 */
	public void uploadPortrait(Intent data)
	{
		// Null data sends nothing. Otherwise the "data" extra is read as the cropped Bitmap and
		// sent as the photo part of the POST.
		if (data != null)
		{
			Bitmap croppedImage = data.getParcelableExtra("data");
			InputStream inputStream = AndroidUtil.convertBitmapToFile(croppedImage);

			String url = ((LabawcsApp) (homeActivity.getApplication())).getHttpUrl("1/customers/updatePhoto");
			RequestParams requestParams = new RequestParams();
			requestParams.put("photo", inputStream);

			HttpUtil.postWithHeaders(url, requestParams, homeActivity.getApplication(),
					new AsyncHttpResponseHandlerNoDialogWrapper(homeActivity)
					{
						@Override
						public void onSuccessHandledException(String response)
						{
							// customerImage is the path returned by the server. The raw path is
							// persisted with updateUserImagePath, while the item gets the full
							// address built by processUserProfile.
							String imageUrl = new JsonParser().parse(response).getAsJsonObject()
									.get("customerImage").getAsString();

							AndroidUtil.displayToast(homeActivity, "上传头像成功!");

							String url = AndroidUtil.processUserProfile(
									homeActivity.getString(R.string.profile_image_url), imageUrl);
							// Edits the user info item in place; the notifyDataSetChanged below
							// redraws it with the new portrait.
							LeftMenuFragment.this.findItemById(LeftMenuFragment.this.userInfoItemId).addProperty(
									"portrait", url);
							AndroidUtil.updateUserImagePath(homeActivity, imageUrl);

							adapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
						{
							super.onFailure(statusCode, headers, responseBody, error);
						}
					}, true);
		}
	}

	/**
	 * 剪切头像
	 */
	public void forwardCropImage(Uri uri)
	{
		if (uri != null)
		{
			// Starts the crop screen on uri with equal aspectX and aspectY (100:100, a square
			// crop); the result returns to homeActivity under request code 3. A null uri starts
			// nothing.
			Intent intent = new Intent(homeActivity, CropImage.class);

			intent.setData(uri);
			intent.putExtra("aspectX", 100);
			intent.putExtra("aspectY", 100);
			intent.putExtra("noFaceDetection", false);

			homeActivity.startActivityForResult(intent, 3);
		}
	}
	/**
	 * 拉取账户更新信息
	 */
	public void getAccountUpdate()
	{
		
		// Logged-out users are skipped, and the flag is raised before the request goes out.
		if(!accountUpdating && AndroidUtil.isLogin(getActivity ())){
			AndroidUtil.debug(logTag, "getAccountUpdate");
			
			this.accountUpdating = true;
			
			String url = ((LabawcsApp) (homeActivity.getApplication())).getHttpUrl("1/accounts/getAccountUpdate");
			RequestParams requestParams = new RequestParams();
			
			// msgTime is the stored user's last message update time, so a stored user must exist
			// whenever the login check passes.
			requestParams.put("msgTime", AndroidUtil.getUserInfoFromSqlite(homeActivity).getMessageLastUpdateTime());
			
			HttpUtil.getWithHeaders(url, requestParams, homeActivity.getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(homeActivity)
			{
				@Override
				public void onSuccessHandledException(String response)
				{
					AndroidUtil.debug(logTag, "response", response);
					
					// The flag is cleared before parsing, so a malformed response that throws
					// further down still lets the next call send.
					accountUpdating = false;
					
					JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
					
					String accountLevel = AndroidUtil.jsonElementToString(obj.get("accountLevel"));
					double levelProgress = AndroidUtil.jsonElementToDouble(obj.get("accountLevelProgress"));
					double rewardHistoryBalance = AndroidUtil.jsonElementToDouble(obj.get("rewardHistoryBalance"));
					int pointHistoryBalance = AndroidUtil.jsonElementToInteger(obj.get("pointHistoryBalance"));
					int pointBalance = AndroidUtil.jsonElementToInteger(obj.get("pointBalance"));
					double rewardBalance = AndroidUtil.jsonElementToDouble(obj.get("rewardBalance"));
					int newMsgFlag = AndroidUtil.jsonElementToInteger(obj.get("newMsgFlag"));
					String badgeImageUrl = AndroidUtil.jsonElementToString(obj.get("badgeIcon"));
					
					boolean isUsernameCanModify;
					// Only a value of exactly 1 allows renaming; any other value, including 0,
					// stores false.
					if(AndroidUtil.jsonElementToInteger(obj.get("customerNameAllowUpdate")) == 1){
						isUsernameCanModify = true;
					}else{
						isUsernameCanModify = false;
					}
					
					SharedPrefsUtils.setBooleanPreference(LeftMenuFragment.this.getActivity(), LabaConstants.allowModifyNameKey, isUsernameCanModify);
					
					
					JsonObject userInfoItem = LeftMenuFragment.this.findItemById(LeftMenuFragment.this.userInfoItemId);
					// levelProgress is multiplied by 100 and truncated to an int, e.g. 0.456 gives
					// 45.
					userInfoItem.addProperty("levelProgress", (int)(100 * levelProgress));
					userInfoItem.addProperty("accountLevel", accountLevel);
					userInfoItem.addProperty("badgeImageUrl", badgeImageUrl); //自定义的勋章，图片地址
					
					JsonObject pointHistoryBalanceItem = LeftMenuFragment.this.findItemById(LeftMenuFragment.this.pointBalanceItemId);
					// Text reads "current / history", e.g. pointBalance 120 and
					// pointHistoryBalance 300 give "120 / 300". It replaces the "0/0" placeholder
					// from buildMenuItems.
					pointHistoryBalanceItem.addProperty("slave", "" + pointBalance + " / " + pointHistoryBalance);
					
					JsonObject rewardBalanceItem = LeftMenuFragment.this.findItemById(LeftMenuFragment.this.rewardBalanceItemId);
					// Same layout for money, prefixed with "¥ ", with each figure first turned
					// into a string and passed through subZeroAndDot.
					rewardBalanceItem.addProperty("slave", "¥ " + AndroidUtil.subZeroAndDot("" + rewardBalance) + " / " + AndroidUtil.subZeroAndDot("" + rewardHistoryBalance));
					
					AndroidUtil.updateUserBalance(homeActivity, rewardBalance, pointHistoryBalance, rewardHistoryBalance, pointBalance);
					
					// Any positive newMsgFlag shows the marker on the message item, and zero or
					// below hides it. The item exists here because this request is only sent when
					// logged in, and buildMenuItems adds the message item in that case.
					if(newMsgFlag > 0){
						JsonObject object = LeftMenuFragment.this.findItemById(LeftMenuFragment.this.messageItemId);
						object.addProperty("isShowNewVersionImageView", true);
					}else{
						JsonObject object = LeftMenuFragment.this.findItemById(LeftMenuFragment.this.messageItemId);
						object.addProperty("isShowNewVersionImageView", false);
					}
					
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					// Clearing the flag on failure lets the next call retry.
					accountUpdating = false;
					super.onFailure(statusCode, headers, responseBody, error);
				}
			}, true);
		}
	}

	/**
	 * 更新城市信息
	 */
	public void refreshCityInfo()
	{
		// Only the city item's text changes; nothing is rebuilt, so login-dependent groups stay as
		// they were.
		City city = AndroidUtil.getSelectedCity(homeActivity);
		JsonObject object = this.findItemById(cityItemId);
		object.addProperty("slave", city.getName());

		adapter.notifyDataSetChanged();
	}
	/**
	 * 更新用户信息
	 */
	public void refreshUserInfo()
	{
		// Updates only the name; the portrait and account fields keep their current values.
		User user = AndroidUtil.getUserInfoFromSqlite(getActivity());

		JsonObject object = this.findItemById(userInfoItemId);
		object.addProperty("name", user.getUserName());

		adapter.notifyDataSetChanged();
	}
	/**
	 * 扩展listView点击
	 */
	public void expandListViewChildClick(long id)
	{
		// Dispatches on the clicked child's id, checking it against each item id field in turn; an
		// id that matches none does nothing.
		if (userInfoItemId == id)
		{
			// User info opens the account screen under request code 1001 when logged in; otherwise
			// it opens login with the home-page flag set.
			if (AndroidUtil.isLogin(getActivity()))
			{
				Intent i = new Intent(homeActivity, AccountActivity.class);
				homeActivity.startActivityForResult(i, 1001);
			} else
			{
				Intent i = new Intent(homeActivity, LoginActivity.class);
				i.putExtra(LabaConstants.homePageFlagKey, true);
				homeActivity.startActivity(i);
			}
		} else if (cityItemId == id)
		{
			// City selection reports back to homeActivity under request code 0.
			Intent i = new Intent(homeActivity, SelectCityActivity.class);
			i.putExtra(LabaConstants.homePageFlagKey, true);
			homeActivity.startActivityForResult(i, 0);
		} else if (pointBalanceItemId == id)
		{
			// The point and reward detail screens are started without expecting a result.
			Intent i = new Intent(homeActivity, AccountPointDetailActivity.class);
			homeActivity.startActivity(i);
		} else if (rewardBalanceItemId == id)
		{
			Intent i = new Intent(homeActivity, AccountRewardDetailActivity.class);
			homeActivity.startActivity(i);
		} else if (allTaskItemId == id)
		{
			// Each task entry runs its search in the home fragment, selects the matching action
			// item (0 to 3) and shows the content.
			homeActivity.getHomeFragment().searchAllTask();
			homeActivity.selectActionItem(0);
			homeActivity.showContent();
		} else if (nearbyTaskItemId == id)
		{
			homeActivity.getHomeFragment().doNearbySearch();
			homeActivity.selectActionItem(1);
			homeActivity.showContent();
		} else if (anywhereTaskItemId == id)
		{
			homeActivity.getHomeFragment().doAnywhereSearch();
			homeActivity.selectActionItem(2);
			homeActivity.showContent();
		} else if (myTaskItemId == id)
		{
			homeActivity.getHomeFragment().doMyAssignmentSearch();
			homeActivity.selectActionItem(3);
			homeActivity.showContent();
		} else if (shareQqItemId == id)
		{
			// shareApp type codes follow its switch: 1 Wechat, 2 WechatMoments, 3 QZone, 4
			// SinaWeibo, 5 Renren.
			shareApp(3);
		} else if (shareSinaItemId == id)
		{
			shareApp(4);
		} else if (shareWeixinItemId == id)
		{
			shareApp(1);
		} else if (shareWeixinMomentsItemId == id)
		{
			shareApp(2);
		} else if (shareRenrenItemId == id)
		{
			shareApp(5);
		} else if (helpItemId == id)
		{
			// The help, feedback, business and service entries each open WebViewActivity with a
			// title and a page address as extras.
			Intent intent = new Intent(homeActivity, WebViewActivity.class);
			intent.putExtra(LabaConstants.actionBarTitleKey, "使用帮助");
			intent.putExtra(LabaConstants.webViewUrlKey, "http://m.errands.example/help/");
			homeActivity.startActivity(intent);
		} else if (guideItemId == id)
		{
			// The guide is opened with mainActivityExtraKey set to true.
			Intent i = new Intent(homeActivity, GuidePageActivity.class);
			i.putExtra(LabaConstants.mainActivityExtraKey, true);
			homeActivity.startActivity(i);
		} else if (versionItemId == id)
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(homeActivity);
			sharedPreferences.getString(LabaConstants.apkUrlKey, "");

			// The version check sends the stored cityEnabledRelease (default "9"), appSource 2 and
			// the installed versionCode.
			String cityEnabledRelease = sharedPreferences.getString(LabaConstants.cityEnabledReleaseCodeKey, "9");

			RequestParams requestParams = new RequestParams();
			PackageInfo packageInfo = ((LabawcsApp) (homeActivity.getApplication())).getPackageInfo();

			requestParams.put("cityEnabledRelease", cityEnabledRelease);
			requestParams.put("appSource", 2);
			requestParams.put("appVersion", packageInfo.versionCode);

			String url = ((LabawcsApp) (homeActivity.getApplication())).getHttpUrl("1/admin/getLatestVersion");
			HttpUtil.getWithHeaders(url, requestParams, homeActivity.getApplication(),
					new AsyncHttpResponseHandlerNoDialogWrapper(homeActivity)
					{
						@Override
						public void onSuccessHandledException(String response)
						{
							int appUpgradeFlag = new JsonParser().parse(response).getAsJsonObject()
									.get("appUpgradeFlag").getAsInt();
							// appUpgradeFlag 0 only shows an up-to-date toast. Any other value
							// asks the Umeng update check, and the upgrade dialog appears only for
							// status 0 with a non-null response carrying a non-empty download
							// path.
							if (appUpgradeFlag == 0)
							{
								AndroidUtil.displayToast(homeActivity, "已是最新版本!");
							} else
							{
								AndroidUtil.checkUmengUpdateVersion(homeActivity, new UmengUpdateListener()
								{
									@Override
									public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
									{
										if (updateStatus == 0 && updateInfo != null
												&& StringUtils.isNotEmpty(updateInfo.path))
										{
											UpgradeVersionDialogInSplash dialog = new UpgradeVersionDialogInSplash(
													homeActivity, updateInfo.version, updateInfo.updateLog,
													updateInfo.path);
											dialog.show();
										}
									}

								});
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
						{
							super.onFailure(statusCode, headers, responseBody, error);
						}
					});
		} else if (feedbackItemId == id)
		{
			Intent intent = new Intent(homeActivity, WebViewActivity.class);
			intent.putExtra(LabaConstants.actionBarTitleKey, "意见反馈");
			intent.putExtra(LabaConstants.webViewUrlKey, "http://m.errands.example/feedback/");

			homeActivity.startActivity(intent);
		} else if (businessItemId == id)
		{
			Intent intent = new Intent(homeActivity, WebViewActivity.class);
			intent.putExtra(LabaConstants.actionBarTitleKey, "企业合作");
			intent.putExtra(LabaConstants.webViewUrlKey, "http://m.errands.example/business/");
			homeActivity.startActivity(intent);
		} else if (serviceItemId == id)
		{
			Intent intent = new Intent(homeActivity, WebViewActivity.class);
			intent.putExtra(LabaConstants.actionBarTitleKey, "联系客服");
			intent.putExtra(LabaConstants.webViewUrlKey, "http://m.errands.example/support/");
			homeActivity.startActivity(intent);
		}
		else if (watchSinaItemId == id)
		{
			// actionMode is set before the request so handleMessage words the outcome as a follow.
			// Exceptions from getting the platform or following are only logged.
			actionMode = MODE_FOLLOW;
			
			Platform weibo;
			try
			{
				weibo = ShareSDK.getPlatform(homeActivity, SinaWeibo.NAME);
				weibo.setPlatformActionListener(shareListener);
				weibo.followFriend(LeftMenuFragment.weiboUid); // 关注某人
			} catch (Exception e)
			{
				Log.e("follow friend exception", e.getMessage());
			}
		} else if(sinaActionResetId == id){
			actionMode = MODE_FOLLOW;
		}
		else if (messageItemId == id)
		{
			if (AndroidUtil.isLogin(getActivity()))
			{
				Intent i = new Intent(homeActivity, MessageActivity.class);
				homeActivity.startActivity(i);
				
				// Opening messages clears the new-message marker locally at once; the next
				// getAccountUpdate sets it again from newMsgFlag.
				JsonObject object = this.findItemById(messageItemId);
				object.addProperty("isShowNewVersionImageView", false);
				
				adapter.notifyDataSetChanged();
			} else
			{
				Intent i = new Intent(homeActivity, LoginActivity.class);
				homeActivity.startActivity(i);
			}
		}
		else if(inviteSmsItemId == id){
			// The invitation items leave this fragment's list untouched and only hand the text to
			// other apps.
			sendSmsInvite();
		}
		else if(inviteEmailItemId == id){
			sendEmailInvite();
		}

	}

	/**
	 * 分享应用
	 */
	private void shareApp(int type)
	{
		// Maps type to a platform display name, builds a JSON params string by concatenation and
		// opens ShareActivity with it and the name as title. An unknown type leaves the title
		// empty.
		String shareContent = "我发现了一个赚钱的应用【微差事】，让手机不光能花钱，省钱，闲暇时间还能帮你赚钱！现在已经有百万人在用了，大家一起来当差使, 做差事，赚差饷吧！";
		ShareSDKUtil.ExtShareParams extParams = new ShareSDKUtil.ExtShareParams();
		extParams.silent = false;

		StringBuffer sb = new StringBuffer();
		switch (type)
		{
		case 1:
		{
			extParams.platform = Wechat.NAME;
			sb.append("微信");
		}
			break;
		case 2:
		{
			extParams.platform = WechatMoments.NAME;
			sb.append("微信朋友圈");
		}
			break;
		case 3:
		{
			extParams.platform = QZone.NAME;
			sb.append("QQ空间");
		}
			break;
		case 4:
		{
			extParams.platform = SinaWeibo.NAME;
			sb.append("新浪微博");
		}
			break;
		case 5:
		{
			extParams.platform = Renren.NAME;
			sb.append("人人网");
		}
			break;
		}
        String url = "http://m.errands.example";
		// type fills both shareTypes and forceTypes, e.g. type 3 gives "shareTypes":[3] and
		// "forceTypes":[3]. shareContent goes in unescaped, so it must contain no double quote or
		// backslash for the string to stay valid JSON.
		String parmas = "{" + "\"shareTypes\":" + "[" + type + "]" + "," + "\"mediaTypes\":[0]," + 
				"\"forceTypes\":[" + type + "]," + "\"minchannels\":1,\"contents\":[\"" + shareContent + "\",\"" + shareContent + "\"]," +
				"\"title\":\"分享【微差事】\"," + "\"subtitle\":\"中国首款可以轻松赚钱的手机应用\"," + 
				"\"image\":\"http://errands.example/images/errands_shortcut.png\"," + "\"url\":\""+ url + "\"}";
	
		Bundle bundle = new Bundle();
		bundle.putString("params", parmas);
		// The title extra is the display name chosen in the switch above.
		bundle.putString("title", sb.toString());
		
		Intent intent = new Intent(getActivity(), ShareActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Turns each platform callback into a Message with arg1 set to one of the MSG constants, arg2
	 * the action and obj the platform, then posts it to handler so handleMessage shows the result.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener()
	{

		@Override
		public void onCancel(Platform plat, int action)
		{
			Message msg = new Message();
			msg.arg1 = LeftMenuFragment.MSG_CANCEL;
			msg.arg2 = action;
			msg.obj = plat;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res)
		{
			Message msg = new Message();
			msg.arg1 = LeftMenuFragment.MSG_COMPLETE;
			msg.arg2 = action;
			msg.obj = plat;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(Platform plat, int action, Throwable t)
		{
			// A null or empty error message skips the check. A message containing error_code 20506
			// sets alreadyFollowed before the message is posted, so handleMessage sees the flag
			// when it processes that error.
			String throwableMessage = t.getMessage();
			if(!StringUtils.isEmpty(throwableMessage) && throwableMessage.contains("\"error_code\":20506")){
				alreadyFollowed = true;
			}
			
			Message msg = new Message();
			msg.arg1 = LeftMenuFragment.MSG_ERROR;
			msg.arg2 = action;
			msg.obj = plat;

			handler.sendMessage(msg);
		}
	};


	private void sendSmsInvite(){
		// Opens an SMS composer prefilled with smsBodyText; any exception from startActivity ends
		// in a failure toast, whatever its cause.
		Intent smsVIntent = new Intent(Intent.ACTION_VIEW);
		smsVIntent.setType("vnd.android-dir/mms-sms");
		smsVIntent.putExtra("sms_body", smsBodyText);
		try
		{
			startActivity(smsVIntent);
		}
		catch (Exception ex) 
		{
			AndroidUtil.displayToast(homeActivity, "Your sms has failed...", 3500);
	        ex.printStackTrace();
	    }
		
	}
	
	private void sendEmailInvite(){
		// Offers a chooser of mail apps, with mailSubject as subject and the invitation text as
		// body. Only ActivityNotFoundException is caught and reported.
		Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
		mailIntent.setType("message/rfc822");
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject);
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, smsBodyText);
		try {
			startActivity(Intent.createChooser(mailIntent, "Send mail..."));  
		} catch (ActivityNotFoundException ex) {
			AndroidUtil.displayToast(homeActivity, "There are no email clients installed.");
		}
	}
}
