/*
 * Shows one category of messages in a pull-to-refresh list and lets the host activity delete the
 * checked ones. One list, msgList, is rendered by the adapter and filled by every fetch: a
 * pull-down asks for items newer than the first entry and prepends them, a pull-up asks for items
 * older than the last entry and appends them, and getMessage empties the list before a full
 * reload. Each fetch response also carries unread counts for the other categories, which are
 * pushed to the host MessageActivity. onCreateView binds the list view before
 * onActivityCreatedHandledException builds the state, dialog, listeners and adapter, and getData
 * and delMessage rely on that order.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.MessageService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.MessageViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.account.MessageActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

public class MsgFragment extends BaseFragment {

    private static final SimpleDateFormat SDF_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @BindView(R.id.lVi_msg)
	public PullToRefreshListView pullToRefreshLsv;

	/**
	 * Maps msgList positions to checked flags for edit mode; delMessage reads it and
	 * clearCbCheckedArr empties it. It is public and also returned by getCbCheckedArr, so code
	 * outside the fragment can set entries.
	 */
	public SparseBooleanArray cbCheckedArr;
	
	private EasyAdapter<JsonObject> msgAdapter;

	private ArrayList<JsonObject> msgList;

	private ProgressDialog prgDlg;

	/**
	 * These select how getData builds its query: DEFAULT sends only the category, LOAD_MORE adds
	 * maxId from the last item, and GET_NEW adds sinceId from the first item.
	 */
	private final static int TYPE_DEFAULT = 1;
	private final static int TYPE_LOAD_MORE = 2;
	private final static int TYPE_GET_NEW = 3;

	/**
	 * Category read from the msgType argument and sent as category to both the fetch and the
	 * delete; the success switch handles the values 1 to 3.
	 */
	private int type;
	
	/**
	 * Only the pull listeners and the refresh after a delete change this, and getMessage does not
	 * reset it.
	 */
	private int loadType = TYPE_DEFAULT;
	
	// 新消息数量
	private int newMsgCountBrdcst;
	private int newMsgCountSys;
	private int newMsgCountAssign;

	// 判断用户本次删除动作是否需要重新获取数据
	private boolean isDeleteNeedRefresh = false;

	/**
	 * Error hook for the delete request that hides the blocking progress dialog; the throwable is
	 * not read, and the throws clause fits the consumer that doOnError takes.
	 */
	private void dismissProgressDialog(Throwable throwable) throws Exception {
		if (prgDlg != null && prgDlg.isShowing()) {
			prgDlg.dismiss();
		}
	}

    @SuppressWarnings("unchecked")
    private void getData() {
		// Category is always sent, but paging keys are added only when the list is non-empty, so
		// an empty list in either paging mode sends a plain category request.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("category", type);
		switch (loadType) {
		case TYPE_LOAD_MORE:
			if (msgList.size() > 0) {
				// The last shown item's id is the upper bound; for example, a list ending in id
				// 540 sends maxId 540.
				parameters.put("maxId",
						msgList.get(msgList.size() - 1).get("id").getAsLong());
			}
			break;
		case TYPE_GET_NEW:
			if (msgList.size() > 0) {
				// The first item's id is the lower bound, sent together with count -1.
				parameters.put("sinceId", msgList.get(0).get("id").getAsLong());
				parameters.put("count", -1);
			}
			break;
		}

        // 目的导致这一页隐藏emptyView
        mBaseActivity.hideEmptyView();

		// The request runs on the io scheduler and results arrive on the main thread, so success
		// may touch views and msgList directly.
		MessageService.getInstance().getMessageV2(parameters)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
			.subscribe(new WcsSubscriber(mBaseActivity){
                @Override
                public void success(JsonObject object) {
                    MessageActivity activity = null;
					if (mBaseActivity instanceof MessageActivity) {
						activity = (MessageActivity) mBaseActivity;
					}
					// Each category updates the badges at the other two indexes and hides its own:
					// type 1 sets 0 and 2 and hides 1, type 2 sets 0 and 1 and hides 2, and type 3
					// sets 1 and 2 and hides 0.
					switch (type) {
					case 1:
						newMsgCountBrdcst = JsonUtil.jsonElementToInteger(object.get("broadcastCount"));
						newMsgCountAssign = JsonUtil.jsonElementToInteger(object.get("claimCount"));
						activity.setNotifyCount(0, newMsgCountBrdcst);
						activity.setNotifyCount(2, newMsgCountAssign);
						activity.hideNotifyCount(1);
						break;
					case 2:
						newMsgCountBrdcst = JsonUtil.jsonElementToInteger(object.get("broadcastCount"));
						newMsgCountSys = JsonUtil.jsonElementToInteger(object.get("sysCount"));
						activity.setNotifyCount(0, newMsgCountBrdcst);
						activity.setNotifyCount(1, newMsgCountSys);
						activity.hideNotifyCount(2);
						break;
					case 3:
						newMsgCountAssign = JsonUtil.jsonElementToInteger(object.get("claimCount"));
						newMsgCountSys = JsonUtil.jsonElementToInteger(object.get("sysCount"));
						activity.setNotifyCount(1, newMsgCountSys);
						activity.setNotifyCount(2, newMsgCountAssign);
						activity.hideNotifyCount(0);
						break;
					}

					// If messages is absent, the list is left unchanged, but the adapter, progress
					// view, refresh header and empty view below are still updated.
					JsonArray interJsonArray = JsonUtil.jsonElementToArray(object.get("messages"));
					if (null != interJsonArray) {
						int size = interJsonArray.size();
						// newer messages go to the top of the list
						if (loadType == TYPE_GET_NEW) {
							ArrayList<JsonObject> getNewList = new ArrayList<JsonObject>();
							for (int i = 0; i < size; i++) {
								JsonObject jsonObject = interJsonArray.get(i).getAsJsonObject();
								getNewList.add(jsonObject);
							}
							// The whole batch is inserted at index 0 in one step so it keeps its
							// received order above the old items; for example, [7,6] plus batch
							// [9,8] becomes [9,8,7,6].
							msgList.addAll(0, getNewList);
						} else {
							for (int i = 0; i < size; i++) {
								JsonObject jsonObject = interJsonArray.get(i).getAsJsonObject();
								msgList.add(jsonObject);
							}
						}

						// Once the list holds 20 or more items, a later delete re-runs getData for
						// new items. This flag is only updated when a messages array arrived.
						isDeleteNeedRefresh = msgList.size() >= 20;
                    }
					msgAdapter.notifyDataSetChanged();
					mBaseActivity.hideProgressView();
					pullToRefreshLsv.onRefreshComplete();
					mBaseActivity.setEmptyViewVisible(msgList, 1);
                }
            });
    }

    private void init() {
        // The adapter holds msgList by reference, so later changes to msgList only need
        // notifyDataSetChanged to appear.
        msgAdapter = new EasyAdapter<JsonObject>(mBaseActivity,MessageViewHolder.class, msgList);
		pullToRefreshLsv.setAdapter(msgAdapter);
		pullToRefreshLsv.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (((MessageActivity) mBaseActivity).isEditMode()
                                || msgList.size() <= 0)
                            return;
                        // The index is shifted by one because the pull-to-refresh ListView puts
                        // its header row at position 0. The guard above ignores clicks in edit
                        // mode or on an empty list.
                        JsonObject jsonObject = msgList.get(position - 1);
                        String clickLink = JsonUtil.jsonElementToString(jsonObject
                                .get("clickLink"));
                        // Only a non-empty clickLink opens the web view, and the page name is
                        // passed blank.
                        if (clickLink != null && !clickLink.equals("")
                                && StringUtils.isNotEmpty(clickLink)) {
                            JsonObject clickJsonObject = new JsonObject();
                            clickJsonObject.addProperty("url", clickLink);
                            clickJsonObject.addProperty("name", "");
                            CommonSwitch.switchToWebViewActivity(mBaseActivity,
                                    clickJsonObject);
                        }
                    }
                });
        pullToRefreshLsv.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // A long press only sends message 101 to the host's handler. Returning
                        // true consumes the event, so no item click follows.
                        if (mBaseActivity instanceof MessageActivity) {
                            ((MessageActivity) mBaseActivity).getHandler()
                                    .sendEmptyMessage(101);
                        }
                        return true;
                    }
                });
    }

	private void setListeners() {
		// OnRefreshListener2 gives separate callbacks for the two pull directions, and each sets
		// loadType before fetching.
		pullToRefreshLsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
                // 下拉刷新动作响应
                loadType = TYPE_GET_NEW;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
                // 上拉加载更多动作响应
                arg0.getLoadingLayoutProxy(false, true).setPullLabel(
                        ResourceReader.readString(mBaseActivity, R.string.pull_to_refresh_pullup_label));
                loadType = TYPE_LOAD_MORE;
                getData();
            }
        });
	}

	public void clearCbCheckedArr() {
		if (null != cbCheckedArr)
			cbCheckedArr.clear();
	}

    @SuppressWarnings("unchecked")
    public void delMessage() {
		// Keys are msgList positions. An unchecked entry can remain with the value false, so each
		// value is tested as well as its key. An empty array returns before the dialog shows.
		final int size = cbCheckedArr.size();
		if (size == 0)
			return;
		if (prgDlg != null && !prgDlg.isShowing()) {
			prgDlg.show();
		}
		final ArrayList<JsonObject> checkedMessages = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (int i = 0; i < size; i++) {
			int key = cbCheckedArr.keyAt(i);
			if (cbCheckedArr.get(key, false)) {
				if (msgList.size() > key) {// 防改列表时下标越界
					// The raw JSON id element is appended with a comma, so ids 12 and 15 produce
					// "[12,15," at this point.
					builder.append(msgList.get(key).get("id"));
					builder.append(",");
					checkedMessages.add(msgList.get(key));
				}
			}
		}
		// The last character is swapped for the closing bracket, turning "[12,15," into "[12,15]".
		// If no entry passed the checks, the opening bracket itself is swapped, giving "]".
		builder.replace(builder.length() - 1, builder.length(), "]");

        MessageService.getInstance().delMessagesV2(builder.toString(), type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> dismissProgressDialog(throwable))
                .subscribe(new WcsSubscriber(mBaseActivity){
                    @Override
                    public void success(JsonObject object) {
                        if (checkedMessages.size() > 0) {
                            // Removal uses the collected objects rather than positions, so index
                            // shifts caused by earlier removals do not matter.
                            msgList.removeAll(checkedMessages);
                            clearCbCheckedArr();
                        }
                        // Message 102 is sent to the host's handler after a successful delete.
                        if (mBaseActivity instanceof MessageActivity)
                            ((MessageActivity) mBaseActivity).getHandler()
                                    .sendEmptyMessage(102);
                        if (prgDlg != null && prgDlg.isShowing()) {
                            prgDlg.dismiss();
                        }
                        // A list that had reached 20 items is refilled with newer items, using the
                        // new first item's id as sinceId.
                        if (isDeleteNeedRefresh) {
                            loadType = TYPE_GET_NEW;
                            getData();
                        }
                        Toast.makeText(mBaseActivity, getResources().getString(R.string.del_suc),
                                Toast.LENGTH_SHORT).show();
                        mBaseActivity.setEmptyViewVisible(msgList, 1);
                    }
                });
    }

	public SparseBooleanArray getCbCheckedArr() {
		return cbCheckedArr;
	}

	/**
	 * Full reload: the list is cleared and redrawn before fetching so old rows disappear. It does
	 * nothing until the list, adapter and host exist, and it keeps the current loadType.
	 */
	public void getMessage() {
		if (msgList != null && msgAdapter!= null && mBaseActivity!=null) {
			msgList.clear();
			msgAdapter.notifyDataSetChanged();
            mBaseActivity.showProgressView();
			getData();
		}
	}

	public void notifyDataSetChanged() {
		msgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // State is created first because init hands msgList to the adapter. A missing msgType
        // argument reads as 0, which matches no case in the success switch.
        msgList = new ArrayList<JsonObject>();
		cbCheckedArr = new SparseBooleanArray();
		type = getArguments().getInt("msgType");
		prgDlg = new ProgressDialog(mBaseActivity);
		prgDlg.setCancelable(false);
		setListeners();
        init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without a parent, then binds pullToRefreshLsv from this view, which the later
		// setup uses.
		View v = inflater.inflate(R.layout.fragment_message, null);
		ButterKnife.bind(this,v);
		return v;
	}

}
