/*
 * Shows a feedback chat screen on top of the feedback SDK's default conversation, listing the
 * conversation's replies with a built-in greeting always shown first. The adapter reads the
 * conversation's reply list directly on every call, so the list changes only when
 * `notifyDataSetChanged` runs from the sync callback in `refreshReplies`. The send button first
 * stores the logged-in user's phone number as contact info, then adds the typed text as a user
 * reply and syncs. The options-menu refresh item syncs in the same way. `setupHeaderView` and
 * `measureChild` build a pull-down list header that is hidden by a negative top padding and
 * revealed by dragging.
 */
package com.brarara.wcs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarara.service.entity.UserV2;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.umeng.fb.ContactActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@WcsActivityAnnotation(needLogin = false)
public class FeedbackActivity extends BaseWebViewActivity {


	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.umeng_fb_activity_conversation);
		try {
			// Every later step depends on `conversation`, so the agent and conversation must exist
			// before the adapter or any listener can run.
			feedbackAgent = new FeedbackAgent(this);
			this.conversation = feedbackAgent.getDefaultConversation();

			replyListView = (ListView) findViewById(R.id.umeng_fb_reply_list);
			replyAdapter = new ReplyListAdapter(this);
			replyListView.setAdapter(replyAdapter);
			// Sync runs once at startup so replies already stored or sent earlier appear without a
			// manual refresh.
			refreshReplies();

			View contact_entry = findViewById(R.id.umeng_fb_conversation_contact_entry);
			contact_entry.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FeedbackActivity.this, ContactActivity.class);
					FeedbackActivity.this.startActivity(intent);
					if (Build.VERSION.SDK_INT > 4) {
					}
				}
			});

			// A positive last-update time means contact info has been saved at least once, so the
			// entry for editing it is hidden.
			if (feedbackAgent.getUserInfoLastUpdateAt() > 0) {
				contact_entry.setVisibility(View.GONE);
			}

			findViewById(R.id.umeng_fb_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			replyEditText = (EditText) findViewById(R.id.umeng_fb_reply_content);

			findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// User info is written back on every tap, even when the text is empty, so the
					// phone number stays current.
					UserInfo info = feedbackAgent.getUserInfo();
					if (info == null) {
						info = new UserInfo();
					}
					Map<String, String> contact = info.getContact();
					if (contact == null) {
						contact = new HashMap<>();
					}
					UserV2 curUser = UserService.getInstance().getUser();

					// With no logged-in user, `info` is saved without the contact map; a map
					// created a few lines above is then dropped.
					if (curUser != null) {
						contact.put(CONTACT_KEY, curUser.getUserNumberPhone());
						info.setContact(contact);
					}
					feedbackAgent.setUserInfo(info);

					// Input that is empty after `trim` adds no reply and triggers no sync, so
					// whitespace-only messages are ignored.
					String content = replyEditText.getEditableText().toString().trim();
					if (!TextUtils.isEmpty(content)) {
						// The field is cleared before the reply is added, so a second tap cannot
						// send the same text twice.
						replyEditText.getEditableText().clear();
						conversation.addUserReply(content);
						refreshReplies();
						ActivityUtility.closeSoftInput(FeedbackActivity.this, v);
					}

				}
			});
		} catch (Exception e) {
			// Any failure while the screen is being set up closes the activity instead of leaving
			// it half wired.
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_common, menu);
		MenuItem item = menu.findItem(R.id.menuItem);
		item.setTitle(R.string.refresh);
		// The shared menu layout has one generic item; it is retitled here and used as a manual
		// sync trigger.
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				refreshReplies();
				return true;
			}
		});
		return true;
	}

	class ReplyListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public ReplyListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// One extra row is reserved for the greeting at position 0. For example, 3 replies
			// give 4 rows, and a null list gives 1 row (the greeting alone).
			List<Reply> list = conversation.getReplyList();
			if (list == null)
				return 1;
			else
				return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are inflated once and their child lookups are cached in a `ViewHolder` tag, so
			// recycled rows skip the `findViewById` calls.
			if (view == null) {
				view = inflater.inflate(R.layout.umeng_fb_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.dateView = (TextView) view.findViewById(R.id.umeng_fb_reply_date);
				viewHolder.contentView = (TextView) view.findViewById(R.id.umeng_fb_reply_content);
				viewHolder.replyHeaderView = view.findViewById(R.id.umeng_fb_list_reply_header);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			Reply reply = null;
			// Row positions are shifted by one because of the greeting: row 0 is the greeting and
			// row n is reply n-1.
			if (position == 0) {
				reply = createDevReply(getResources().getString(R.string.msg_suggestion));
			} else {
				reply = conversation.getReplyList().get(position - 1);
			}

			// Fresh layout params are made on every call because a recycled view may still carry
			// the opposite alignment rule.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Developer replies, including the greeting, sit on the left with no header; the
			// user's own replies sit on the right with the header shown.
			if (reply instanceof DevReply) {

				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				viewHolder.contentView.setLayoutParams(layoutParams);
				viewHolder.contentView.setBackgroundResource(R.drawable.umeng_fb_reply_left_bg);
				viewHolder.replyHeaderView.setVisibility(View.GONE);
			} else {
				// Set right background for current user reply.
				viewHolder.replyHeaderView.setVisibility(View.VISIBLE);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				viewHolder.contentView.setLayoutParams(layoutParams);
				viewHolder.contentView.setBackgroundResource(R.drawable.umeng_fb_reply_right_bg);
			}
			viewHolder.dateView.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));

			// Reply text is rendered as HTML, so markup in a reply is interpreted rather than
			// shown as literal text.
			viewHolder.contentView.setText(Html.fromHtml(reply.getContent()));

			return view;
		}

		class ViewHolder {
			TextView dateView;
			TextView contentView;
			View replyHeaderView;
		}
	}

	/**
	 * Key under which the user's phone number is stored in the feedback contact map.
	 */
	private static final String CONTACT_KEY = "plain";
	private static final String TAG = FeedbackActivity.class.getName();

	private ListView replyListView;
	private ReplyListAdapter replyAdapter;
	EditText replyEditText;
	private Conversation conversation;
	private FeedbackAgent feedbackAgent;

	RelativeLayout headerView;
	/**
	 * Measured header height, used both to hide the header (by negative padding) and as the
	 * threshold for a full pull.
	 */
	int headerHeight;
	int headerPaddingTop;
	/**
	 * Y position of the last `ACTION_DOWN`, the origin that pull distances are measured from.
	 */
	private int touchStartY;

	private void setupHeaderView() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		headerView = (RelativeLayout) inflater.inflate(R.layout.umeng_fb_list_header, replyListView, false);
		replyListView.addHeaderView(headerView);

		// The header is measured by hand because it has not been laid out yet, and its height is
		// needed right away to hide it.
		measureChild(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerPaddingTop = headerView.getPaddingTop();
		// A top padding of minus the header's height shifts its content fully out of view.
		headerView.setPadding(headerView.getPaddingLeft(), -headerHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());
		headerView.setVisibility(View.GONE);

		replyListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on a list with fewer than two rows are passed on untouched.
				if (replyListView.getAdapter().getCount() < 2) {
					return false;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartY = (int) event.getY();
					break;
				case MotionEvent.ACTION_UP: {
					if (replyListView.getFirstVisiblePosition() == 0) {
						// If the drag ends while the header's bottom is less than 20 px below its
						// full height and its top is at or above 0, the pull counts as too short.
						// The header collapses and row 1 is selected; otherwise the header stays
						// open at its original padding.
						if (headerView.getBottom() < headerHeight + 20 && headerView.getTop() <= 0) {
							replyListView.setSelection(1);
							headerView.setVisibility(View.GONE);
							headerView.setPadding(headerView.getPaddingLeft(), -headerHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());
						} else {
							headerView.setVisibility(View.VISIBLE);
							headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop, headerView.getPaddingRight(), headerView.getPaddingBottom());
						}
					}

					break;
				}
				case MotionEvent.ACTION_MOVE: {
					onPullMove(event);
					break;
				}
				}
				// Returning false lets the `ListView` still handle every touch, so normal
				// scrolling keeps working during a pull.
				return false;
			}

			// Pulls the header down following the historical touch positions.
			private void onPullMove(MotionEvent ev) {
				// Each historical sample in the batched move event updates the padding, but only
				// while the list is scrolled to the top.
				int pointerCount = ev.getHistorySize();
				for (int i = 0; i < pointerCount; i++) {
					if (replyListView.getFirstVisiblePosition() == 0) {
						int moveY = (int) ev.getHistoricalY(i);
						// The drag beyond the header's height is damped by 1.7. For example, with
						// `headerHeight` 100, a 270 px drag gives (270-100)/1.7 = 100, a 100 px
						// drag gives 0, and no drag gives -58.
						int topPadding = (int) ((moveY - touchStartY - headerHeight) / 1.7);
						headerView.setVisibility(View.VISIBLE);
						headerView.setPadding(headerView.getPaddingLeft(), topPadding, headerView.getPaddingRight(), headerView.getPaddingBottom());
					}
				}
			}
		});

		replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int scrollState;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState == SCROLL_STATE_FLING && firstVisibleItem == 0) {
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The latest scroll state is stored so `onScroll` can check for a fling.
				this.scrollState = scrollState;
			}

		});
	}

	private void measureChild(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Views inflated without layout params fall back to full width and wrap-content height.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly; any other value (wrap or match parent) is
		// measured unconstrained, so the view takes its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Reload conversation data, and update ListView.
	 */
	void refreshReplies() {
		// The adapter is refreshed only from `onSendUserReply`; `onReceiveDevReply` has an empty
		// body, so no refresh comes from that callback.
		Conversation.SyncListener listener = new Conversation.SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				replyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
			}
		};
		conversation.sync(listener);
	}

	// Builds a DevReply through its hidden constructor to show as the first list item.
	private DevReply createDevReply(String content) {
		DevReply r = null;
		try {
			// The five-string constructor is not public, so it is reached by reflection; the text
			// goes in the first argument and the remaining four are fixed placeholder strings.
			Constructor<DevReply> constructor = DevReply.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
			constructor.setAccessible(true);
			r = constructor.newInstance(content, "appkey", "userid", "feedback_id", "user_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null if reflection fails; the exception is only printed.
		return r;
	}

}
