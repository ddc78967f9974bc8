/*
 * Shows two paged ad lists on one screen, a task list and a sign-in list, with a segmented button
 * that toggles which pull-to-refresh list is visible and records the choice in currentTab. Each
 * tab asks ScoreAdListSDK for a page and passes the shared handler. When the reply message
 * arrives, the handler reads the fetched ads back from the SDK, appends them to that tab's backing
 * list, advances its page counter and ends the pull animation. Tapping an item opens
 * YjfDetailActivity through DetailSDK, and each row's download button hands its ad to
 * ScoreAdListSDK.
 */
package com.brarara.wcs.ad;

import android.content.Context;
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorririo.yjf.scorewall.ScoreAdListSDK;
import com.lorririo.yjf.sdk.YjfSDK;
import com.lorririo.yjf.sdk.view.DetailSDK;
import com.lorririo.yjf.sdk.widget.WallInfo;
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
 * <p>
 * 带签到功能的版本
 * </p>
 */
public class YjfActivity extends BaseViewActivity {
    /**
     * Holds this activity so the anonymous listeners and the handler can pass it to the SDK
     * singletons as their context.
     */
    private YjfActivity activity;
    /**
     * Message codes compared with msg.what in the handler; any other code only ends the current
     * pull.
     */
    private static final int MSG_AD_LOADED = 4;
    private static final int MSG_AD_FAILED = 5;
    private static final int MSG_AD_TIMEOUT = 6;

    // 广告列表
    private List<WallInfo> taskList;
    /**
     * Each adapter keeps a reference to its list, so the handler appends to taskList or signList
     * and then calls notifyDataSetChanged, without ever replacing the list.
     */
    private ShowAdListAdapter taskAdapter;
    private List<WallInfo> signList;
    private ShowAdListAdapter signAdapter;
    @InjectView(R.id.listView01)
    PullToRefreshListView mListView01;
    @InjectView(R.id.listView02)
    PullToRefreshListView mListView02;
    // 切换按钮
    @InjectView(R.id.segmentedButton)
    SegmentedButton segmentedButton;

    /**
     * Both page counters start at 1 and advance only after a non-empty page arrives, so a failed
     * or empty reply leaves the next request on the same page.
     */
    private int pageSize = 10;
    private int taskPage = 1;
    private int signPage = 1;

    /**
     * 0 is the task tab and 1 is the sign tab; the handler uses this value to decide which list's
     * refresh to complete.
     */
    private int currentTab = 0;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        setContentView(R.layout.yjf_list);
        // Injection must follow setContentView so the ids resolve, and must precede setupTaskTab
        // and setupSignTab, which dereference mListView01 and mListView02.
        ButterKnife.inject(this);
        activity = this;
        // The title comes from the launching intent's extras under the "title" key.
        String title = getIntent().getExtras().getString("title");
        // 设置标题
        setTitle(title);
        // 设置推广ID
        YjfSDK.getInstance(activity, null).setCoopInfo(AndroidUtil.getSecureCId(YjfActivity.this));
        // 任务列表
        setupTaskTab();
        // 签到列表
        setupSignTab();

        // The screen starts on the task tab to match currentTab's initial 0.
        mListView01.setVisibility(View.VISIBLE);
        mListView02.setVisibility(View.INVISIBLE);

        // 获取数据
        ScoreAdListSDK.getInstance(activity).getAdInitInfo(pageSize, taskPage, handler);
        // 设置切换按钮
        segmentedButton.addButtons("任务列表", "签到任务");
        // Pressing the sign tab issues a getAdSignInfo request for signPage on each press, while
        // pressing the task tab only swaps visibility.
        segmentedButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                // use index to know what is the position of pressed button
                if (index == 0) {
                    mListView01.setVisibility(View.VISIBLE);
                    mListView02.setVisibility(View.INVISIBLE);
                    currentTab = 0;
                } else if (index == 1) {
                    mListView01.setVisibility(View.INVISIBLE);
                    mListView02.setVisibility(View.VISIBLE);
                    currentTab = 1;
                    ScoreAdListSDK.getInstance(activity).getAdSignInfo(pageSize, signPage, handler);
                }
            }
        });

    }

    /**
     * 任务列表
     */
    private void setupTaskTab() {
        taskList = new ArrayList<WallInfo>();
        taskAdapter = new ShowAdListAdapter(this, taskList);
        ((ListView) mListView01.getRefreshableView()).setAdapter(taskAdapter);
        mListView01.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While the base activity's loader wheel is showing, a pull shows a toast instead
                // of sending a second request.
                if (isShownLoaderWheel()) {
                    showToast("正在加载数据...");
                } else {
                    // Asks for taskPage; because the handler advances it only on a non-empty
                    // reply, each later pull fetches the next page and appends it.
                    ScoreAdListSDK.getInstance(activity).getAdInitInfo(pageSize, taskPage, handler);
                }
            }
        });

        ((ListView) mListView01.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position includes the header rows, so the item is read through the list view.
                WallInfo info = (WallInfo) parent.getItemAtPosition(position);
                // Passes the tapped ad and YjfDetailActivity's class to DetailSDK;
                // YjfDetailActivity reads its ad from the "wallInfo" intent extra.
                DetailSDK.getInstance(activity).gotoDetail(YjfActivity.this, YjfDetailActivity.class, info);
            }
        });
    }

    /**
     * 签到列表
     */
    private void setupSignTab() {
        signList = new ArrayList<WallInfo>();
        signAdapter = new ShowAdListAdapter(this, signList);
        ((ListView) mListView02.getRefreshableView()).setAdapter(signAdapter);
        // Same pattern as the task tab, but with getAdSignInfo and signPage; the reply still
        // arrives as MSG_AD_LOADED on the shared handler.
        mListView02.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (YjfActivity.this.isShownLoaderWheel()) {
                    showToast("正在加载数据...");
                } else {
                    ScoreAdListSDK.getInstance(activity).getAdSignInfo(pageSize, signPage, handler);
                }
            }
        });

        ((ListView) mListView02.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read through the parent for the same reason as in the task list, so header rows
                // do not shift the index.
                WallInfo info = (WallInfo) parent.getItemAtPosition(position);
                DetailSDK.getInstance(activity).gotoDetail(YjfActivity.this, YjfDetailActivity.class, info);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        taskList.clear();
        ScoreAdListSDK.getInstance(this).onDestroy();
    }

    /**
     * Adapter over a caller-owned list: appends made by the handler show up after
     * notifyDataSetChanged, and each item id is just its position.
     */
    public class ShowAdListAdapter extends BaseAdapter {

        private List<WallInfo> data;
        private LayoutInflater inflater;

        public ShowAdListAdapter(Context context, List<WallInfo> objects) {
            this.data = objects;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated and its child views cached in a ViewHolder tag only when
            // convertView is null; otherwise the cached holder is reused, so each text and
            // visibility below must be set again for every position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.yjf_list_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iconView);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.download = (TextView) convertView.findViewById(R.id.download);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final WallInfo info = data.get(position);

            String imageUrl = info.generalInfo.wall_icon_Url;
            ImageView imageView = holder.icon;
            holder.title.setText(info.title);
            // The score is hidden when wall_right is null, empty or the literal text "null"; a
            // value of "null" hides it, while any other non-empty text is shown as it is.
            if (info.generalInfo.wall_right == null || info.generalInfo.wall_right.equals("null")
                    || info.generalInfo.wall_right.equals("")) {
                holder.score.setVisibility(View.GONE);
            } else {
                holder.score.setVisibility(View.VISIBLE);
                holder.score.setText(info.generalInfo.wall_right);
            }
            holder.desc.setText(info.generalInfo.wall_desc);

            // State 3 is the only value that shows the "打开" label; both labels lead to the same
            // downloadAd call.
            if (info.state == 3) {
                holder.download.setText("打开");
            } else {
                holder.download.setText("下载");
            }
            // A new listener is attached on every bind, so a recycled row's button acts on the ad
            // it currently shows, captured through the final info.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScoreAdListSDK.getInstance(activity).downloadAd(info);
                }
            });

            // The image is requested only when the URL is non-empty.
            if (StringUtils.isNotEmpty(imageUrl)) {
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView score;
            public TextView desc;
            public TextView download;
        }

    }

    /**
     * Created in a field initializer on the main thread, so it runs on the UI thread's looper and
     * can touch the views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_AD_LOADED:
                // getAdList hands out a task reply's ads once, so a task reply that arrives after
                // a switch to the sign tab still goes to the task list; any other result goes to
                // whichever tab is current when it arrives. A null or empty list leaves the page
                // counter unchanged, so the next pull asks for the same page again.
                List<WallInfo> list = ScoreAdListSDK.getInstance(activity).getAdList();
                if (currentTab == 0 || list != null) {
                    if (list != null && list.size() > 0) {
                        taskPage++;
                        taskList.addAll(list);
                        taskAdapter.notifyDataSetChanged();
                    }
                    // The task list's pull indicator is completed even when no ads came back, so
                    // an empty page still stops the spinner.
                    mListView01.onRefreshComplete();
                } else if (currentTab == 1) {
                    // Reached only on the sign tab when getAdList returned null; the sign ads come
                    // from a separate getter.
                    list = ScoreAdListSDK.getInstance(activity).getSignAdList();
                    if (list != null && list.size() > 0) {
                        signPage++;
                        signList.addAll(list);
                        signAdapter.notifyDataSetChanged();
                    }
                    mListView02.onRefreshComplete();
                }
                break;
            // Failure, timeout and unknown codes only end the current tab's pull; the lists and
            // page counters stay as they were, so a retry asks for the same page.
            case MSG_AD_FAILED:
                completeRefresh();
                break;
            case MSG_AD_TIMEOUT:
                completeRefresh();
                break;
            default:
                completeRefresh();
                break;
            }
        }

        // Uses currentTab as it stands when the message arrives, not the tab that sent the
        // request.
        private void completeRefresh() {
            if (currentTab == 0) {
                mListView01.onRefreshComplete();
            } else if (currentTab == 1) {
                mListView02.onRefreshComplete();
            }
        }
    };
}
