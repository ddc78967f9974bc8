/*
 * Shows offer-wall entries from the DMOfferWall SDK in two paged lists under a segmented button,
 * shows the user's points, and opens a detail screen for a tapped entry. onCreate requests the
 * first page of the first list, and the second list's first page waits until its tab is first
 * chosen. Each later page starts with a pull on a list, which goes through the refresh listener
 * and the handler into a load method, using the rows already shown as the offset. The SDK callback
 * appends the page to that list's backing list and either attaches a new adapter or posts a notify
 * message.
 */
package com.brarara.wcs.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.dm.android.DMOfferWall;
import cn.dm.android.data.listener.CheckPointListener;
import cn.dm.android.data.listener.OfferListListener;
import cn.dm.android.data.listener.OfferObjectListener;
import cn.dm.android.model.AOWObject;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Point;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.customize.SegmentedButton;
import com.brarara.wcs.util.AndroidUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Two tabs share one Handler, one loading flag and one loader wheel. currentTab decides which list
 * a paging message acts on; a notify message names its list in arg1.
 */
public class DmActivity extends BaseViewActivity {
	@InjectView(R.id.listView01)
	PullToRefreshListView mListView01;
	@InjectView(R.id.listView02)
	PullToRefreshListView mListView02;
	@InjectView(R.id.pointTextVeiw)
	TextView pointTextVeiw;
	@InjectView(R.id.segmentedButton)
	SegmentedButton segmentedButton;

	/**
	 * Kept so the anonymous listeners and callbacks can pass this activity as a Context.
	 */
	private DmActivity activity;
	/**
	 * Set when either list starts a request and cleared in that request's callbacks, so while any
	 * request is open a pull on either tab is refused.
	 */
	private boolean loading;
	/**
	 * Backing list for the first tab; adapter01 holds this same list, so appended pages appear
	 * once the adapter is notified.
	 */
	private List<AOWObject> adList01;
	/**
	 * Stays null until the first non-empty page arrives; the load callbacks and the pull check
	 * read null as "no page shown yet".
	 */
	private ShowAdListAdapter adapter01;
	private ShowAdListAdapter adapter02;
	private List<AOWObject> adList02;
	/**
	 * Handler message asking for the next page of the current tab.
	 */
	private static final int MSG_LOAD_AD_LIST = 1;
	/**
	 * Handler message asking to refresh the list named by arg1 (0 or 1).
	 */
	private static final int MSG_NOTIFY_DATA = 2;
	/**
	 * Copied from the isLast flag of the latest first-tab response; once true, pulls only show a
	 * toast.
	 */
	private boolean noMoreData01;
	private boolean noMoreData02;
	/**
	 * 0 or 1, set by the segmented button; picks the list for paging messages and for item clicks.
	 */
	private int currentTab = 0;

	/**
	 * Checks run in this order, and every branch except the one that sends a message ends the pull
	 * at once. A sent message ends the pull later, through the load callback.
	 */
	private PullToRefreshBase.OnRefreshListener refreshListener01 = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (loading || isShownLoaderWheel()) {
				showToast("正在加载数据...");
				mListView01.onRefreshComplete();
			} else if (noMoreData01) {
				mListView01.onRefreshComplete();
				showToast("已没有数据!");
			} else if (adapter01 != null && adapter01.getCount() > 0) {
				handler.sendEmptyMessage(MSG_LOAD_AD_LIST);
			} else {
				mListView01.onRefreshComplete();
			}
		}
	};

	/**
	 * Sends the same message as the first tab; the message carries no tab, so the handler goes by
	 * currentTab.
	 */
	private PullToRefreshBase.OnRefreshListener refreshListener02 = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (loading || isShownLoaderWheel()) {
				showToast("正在加载数据...");
				mListView02.onRefreshComplete();
			} else if (noMoreData02) {
				mListView02.onRefreshComplete();
				showToast("已没有数据!");
			} else if (adapter02 != null && adapter02.getCount() > 0) {
				handler.sendEmptyMessage(MSG_LOAD_AD_LIST);
			} else {
				mListView02.onRefreshComplete();
			}
		}
	};

	/**
	 * A paging message acts on the tab selected when it is handled; a notify message acts on the
	 * list named by its arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_LOAD_AD_LIST:
				if (currentTab == 0) {
					// Offset is the row count already shown, so each request continues after the
					// last loaded entry.
					loadAdList(adapter01.getCount());
				} else if (currentTab == 1) {
					loadReopenAdList(adapter02.getCount());
				}
				break;

			case MSG_NOTIFY_DATA:
				if (msg.arg1 == 0) {
					adapter01.notifyDataSetChanged();
					mListView01.onRefreshComplete();
				} else if (msg.arg1 == 1) {
					adapter02.notifyDataSetChanged();
					mListView02.onRefreshComplete();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * setContentView must run before inject, which finds the views in that layout, and both lists
	 * must exist before the first load, whose callback appends to them. The title comes from the
	 * "title" extra, and the SDK user id is set before any request is made.
	 */
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);
		setContentView(R.layout.activity_dm_list);
		ButterKnife.inject(this);
		activity = this;
		adList01 = new ArrayList<AOWObject>();
		adList02 = new ArrayList<AOWObject>();

		String title = getIntent().getExtras().getString("title");
		setTitle(title);
		DMOfferWall.getInstance(this).setUserId("cid" + AndroidUtil.getSecureCId(this));

		// Starts on the first tab, matching currentTab's initial 0.
		mListView01.setVisibility(View.VISIBLE);
		mListView02.setVisibility(View.INVISIBLE);
		segmentedButton.addButtons("任务列表", "签到任务");
		segmentedButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
			@Override
			public void onClick(int index) {
				// Switching only swaps visibility and currentTab; a pull in progress on the other
				// list is not touched.
				if (index == 0) {
					mListView01.setVisibility(View.VISIBLE);
					mListView02.setVisibility(View.INVISIBLE);
					currentTab = 0;
				} else if (index == 1) {
					mListView01.setVisibility(View.INVISIBLE);
					mListView02.setVisibility(View.VISIBLE);
					currentTab = 1;
					// 避免重复加载
					if (adapter02 == null) {
						showLoaderWheel();
						loadReopenAdList(0);
					}
				}
			}
		});

		mListView01.setOnRefreshListener(refreshListener01);
		mListView02.setOnRefreshListener(refreshListener02);
		// Wheel is shown before the first request and hidden by its callback, whichever way it
		// ends.
		showLoaderWheel();
		loadAdList(0);
		bindItemClickListeners();
	}

	@Override
	protected void onResume() {
		// Points are read again each time the screen comes back to the front, so a value changed
		// elsewhere shows here.
		DMOfferWall.getInstance(this).onResume();
		loadPoints();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		DMOfferWall.getInstance(this).onAOWExit();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		DMOfferWall.getInstance(this).onAOWLaunch();
		super.onStart();
	}

	/**
	 * adSize is the number of entries already loaded, used as the offset. On error the pull ends,
	 * the wheel hides and loading clears. On a response, isLast is recorded and non-empty data is
	 * appended. The first page attaches a new adapter, a later page posts a notify message for
	 * list 0, and an empty page ends the pull directly. reportShowList is sent after every
	 * response.
	 */
	private void loadAdList(final int adSize) {
		loading = true;
		DMOfferWall.getInstance(this).getAdList(adSize, new OfferListListener() {

			@Override
			public void onError(ErrorInfo arg0) {
				mListView01.onRefreshComplete();
				hideLoaderWheel();
				loading = false;
			}

			@Override
			public void onResponse(List<AOWObject> data, boolean isLast, String tr) {
				loading = false;
				if (adapter01 == null)
					hideLoaderWheel();
				noMoreData01 = isLast;
				if (data != null && data.size() > 0) {
					adList01.addAll(data);
					if (adapter01 == null) {
						adapter01 = new ShowAdListAdapter(activity, adList01);
						((ListView) mListView01.getRefreshableView()).setAdapter(adapter01);
					} else {
						// arg1 0 names the first list; the handler notifies adapter01 and ends the
						// pull there.
						handler.obtainMessage(MSG_NOTIFY_DATA, 0, 0).sendToTarget();
					}
				} else {
					mListView01.onRefreshComplete();
				}
				DMOfferWall.getInstance(activity).reportShowList(tr);
				hideLoaderWheel();
			}
		});
	}

	/**
	 * Each list gets its own listener, but both hand the tap to handleItemClick, which picks the
	 * list by currentTab.
	 */
	private void bindItemClickListeners() {
		((ListView) mListView01.getRefreshableView()).setOnItemClickListener(createItemClickListener());
		((ListView) mListView02.getRefreshableView()).setOnItemClickListener(createItemClickListener());
	}

	private AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int location, long l) {
				// List positions are one ahead of the list indexes because of the header row.
				handleItemClick(location - 1);
			}

		};
	}

	/**
	 * position indexes the current tab's backing list; a position at or past its size is ignored.
	 * The SDK resolves the entry, and a non-null result opens DmDetailActivity with the entry
	 * under the "AOWObject" extra, which that screen reads.
	 */
	private void handleItemClick(final int position) {
		int size = 0;
		AOWObject obj = null;
		if (currentTab == 0) {
			size = adList01.size();
			if (position < size)
				obj = adList01.get(position);
		} else if (currentTab == 1) {
			size = adList02.size();
			if (position < size)
				obj = adList02.get(position);
		}

		if (position < size) {
			DMOfferWall.getInstance(this).adListItemClick(obj, new OfferObjectListener() {

				@Override
				public void onError(ErrorInfo errorInfo) {
					Toast.makeText(activity, "服务器异常，请稍后再试!!", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(AOWObject data) {
					if (data != null) {
						Intent intent = new Intent(activity, DmDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("AOWObject", data);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Same flow as loadAdList for the second tab: it uses getReopenAdList, adList02, adapter02 and
	 * noMoreData02, and its notify message carries arg1 1.
	 */
	private void loadReopenAdList(final int adSize) {
		loading = true;
		DMOfferWall.getInstance(this).getReopenAdList(adSize, new OfferListListener() {

			@Override
			public void onError(ErrorInfo arg0) {
				mListView02.onRefreshComplete();
				hideLoaderWheel();
				loading = false;
			}

			@Override
			public void onResponse(List<AOWObject> data, boolean isLast, String tr) {
				noMoreData02 = isLast;
				loading = false;
				if (adapter02 == null)
					hideLoaderWheel();
				if (data != null && data.size() > 0) {
					adList02.addAll(data);
					if (adapter02 == null) {
						adapter02 = new ShowAdListAdapter(activity, adList02);
						((ListView) mListView02.getRefreshableView()).setAdapter(adapter02);
					} else {
						handler.obtainMessage(MSG_NOTIFY_DATA, 1, 0).sendToTarget();
					}
				} else {
					mListView02.onRefreshComplete();
				}
				DMOfferWall.getInstance(activity).reportShowList(tr);
				hideLoaderWheel();
			}
		});
	}

	/**
	 * Errors are ignored, so the points text keeps its last value; a response shows the label, the
	 * point count and the SDK's unit name.
	 */
	private void loadPoints() {
		DMOfferWall.getInstance(activity).checkPoints(new CheckPointListener() {

			@Override
			public void onError(ErrorInfo arg0) {
			}

			@Override
			public void onResponse(Point point) {
				pointTextVeiw.setText("我的当前：" + point.point + DMOfferWall.getInstance(activity).getUnitName());
			}
		});
	}

	/**
	 * Shows an entry list that it holds by reference, so rows appended to that list show up after
	 * notifyDataSetChanged.
	 */
	public class ShowAdListAdapter extends BaseAdapter {

		private List<AOWObject> objects;
		private LayoutInflater inflater;

		public ShowAdListAdapter(Context context, List<AOWObject> aowObjects) {
			objects = aowObjects;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public Object getItem(int i) {
			return objects.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row id is the position itself.
			return i;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;

			// A new row inflates the layout once and caches its child views in a ViewHolder tag; a
			// reused row takes them from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.dm_list_item, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_appName);
				viewHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_appSize);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_taskContent);
				viewHolder.pointsView = (TextView) convertView.findViewById(R.id.tv_points);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.game_newlist_appIcon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				// Clears the recycled row's old icon so it is not shown for this entry while the
				// new one loads, or when this entry has no logo.
				viewHolder.iconView.setImageDrawable(null);
			}

			AOWObject obj = objects.get(index);

			viewHolder.nameView.setText(obj.name);
			viewHolder.sizeView.setText(obj.size);
			viewHolder.contentView.setText(obj.texts);
			// Points are shown with a fixed suffix.
			viewHolder.pointsView.setText(obj.point + "分");

			// Image loading is skipped for an empty or null logo, leaving the icon cleared.
			if (StringUtils.isNotEmpty(obj.logo)) {
				ImageLoader.getInstance().displayImage(obj.logo, viewHolder.iconView);
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView nameView;
			public TextView sizeView;
			public TextView contentView;
			public TextView pointsView;
			public ImageView iconView;
		}
	}

}
