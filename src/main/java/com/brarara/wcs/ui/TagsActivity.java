/*
 * Lets the signed-in user edit their tag selection across two drag grids. The upper grid holds the
 * user's own tags. The lower grid shows system tags from the server, one page at a time. On
 * creation, one request returns the user's saved tags and the first page of system tags; the
 * user's id list is then written back to shared preferences and both lists are filled. The refresh
 * button pages through system tags with a second request that sends the current user ids. Touch
 * listeners move a tag to the other list when it is released over the other grid, and the save
 * menu item stores the id list and reports the change through the activity result.
 */
package com.brarara.wcs.ui;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.ChannelItem;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.sqlite.LabelTable;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.DragAdapter;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.widget.DragGrid;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the item-click listener of both grids and the click listener of the refresh
 * button, so onItemClick and onClick both switch on the view id.
 */
@WcsActivityAnnotation(needLogin = true)
public class TagsActivity extends BaseWebViewActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static String TAG = "ChannelActivity";

    private DragGrid userGridView;

    public DragAdapter userAdapter;

    public DragAdapter otherAdapter;

    private DragGrid otherGridView;

    private long userId;

    @BindView(R.id.btn_refresh)
    public ImageButton btnNextPage;

    @BindView(R.id.layout_sysLabel)
    public FrameLayout layoutSysLabel;

    /**
     * System tags on the current page, minus any already in userChannelList. Each successful
     * response clears and refills it.
     */
    private ArrayList<ChannelItem> otherChannelList = new ArrayList<>();

    /**
     * The user's chosen tags. Positions 0 to 2 stay fixed, because both the drag listener and
     * onItemClick ignore them. saveUserTagIds stores these ids and getSysLabelData sends them.
     */
    private ArrayList<ChannelItem> userChannelList = new ArrayList<>();

    /**
     * The totalNum value from the latest response. onClick uses it to decide whether another page
     * exists.
     */
    private int totalLabelNum;

    /**
     * Each request pre-increments this, so it is 0 before the first request and the first request
     * asks for page 1. onClick resets it to 0 to wrap around to the first page.
     */
    private int curPage;

    @BindView(R.id.my_category_text)
    public TextView userGridViewHeader;
    
    /**
     * Set on the first handler message, so the guide is tried at most once per activity instance,
     * even when the login or edition check then skips it.
     */
    private boolean isHaveShowGuidePage = false;

    /**
     * Created on the thread that builds the activity. Messages sent from the success callbacks
     * therefore run handleMessage on that looper, after the grids have been filled.
     */
    private Handler handler = new Handler() {
        
        public void handleMessage(Message msg) {
            if (isHaveShowGuidePage) {
                return;
            }
            isHaveShowGuidePage = true;
            
            if ( UserService.getInstance().isLogin() && SystemService.getInstance().isChinaEdition()) {
                GuidePageManager.showGuideView(TagsActivity.this, userGridView, otherGridView, 10, 8);
            }
        };
    };

    /**
     * Loads the user's tags and the first page of system tags in one request. It passes the id
     * list stored by saveUserTagIds, for example "[5,9]", with "" given to SpUtils as the default
     * value.
     */
    private void getServerTag() {
        String nodeCache = SpUtils.decodeString(UserService.getInstance().getUserId() + "",
                "");
        UserService.getInstance().getSystemTags2(nodeCache, ++curPage)
                .subscribe(new WcsSubscriber(this) {
                    
                    public void success(JsonObject data) {
                        JsonArray personalTagArr = JsonUtil
                                .jsonElementToArray(data.get("customerTags"));
                        for (int i = 0; i < personalTagArr.size(); i++) {
                            JsonObject tagInfo = personalTagArr.get(i).getAsJsonObject();
                            long id = JsonUtil.jsonElementToLong(tagInfo.get("id"));
                            String name = JsonUtil.jsonElementToString(tagInfo.get("name"));
                            String icon = JsonUtil.jsonElementToString(tagInfo.get("icon"));
                            // isContain skips ids already in the list, so a tag listed twice in
                            // customerTags is added only once. The position argument is the index
                            // in the response array, not in the list.
                            if ( !isContain(id)) {
                                userChannelList.add(new ChannelItem(id, name, icon, i, 0));
                            }
                        }
                        userAdapter.notifyDataSetChanged();

                        // Writes the merged list back, so the stored ids match what the user grid
                        // now shows.
                        saveUserTagIds();
                        // Cleared before totalNum is checked, so a total of 0 leaves the other
                        // list empty.
                        otherChannelList.clear();
                        totalLabelNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));
                        if (totalLabelNum == 0) {
                            hideProgressView(layoutSysLabel);
                            btnNextPage.clearAnimation();
                        } else {
                            // Runs after the user tags have been added, so isContain filters out
                            // every system tag the user already has and no tag appears in both
                            // grids.
                            JsonArray tagArr = data.getAsJsonArray("systemTags");
                            for (int i = 0; i < tagArr.size(); i++) {
                                JsonObject tagInfo = tagArr.get(i).getAsJsonObject();
                                long id = JsonUtil.jsonElementToLong(tagInfo.get("id"));
                                String name = JsonUtil.jsonElementToString(tagInfo.get("name"));
                                String icon = JsonUtil.jsonElementToString(tagInfo.get("icon"));
                                if (!isContain(id)) {
                                    otherChannelList.add(new ChannelItem(id, name, icon, i, 0));
                                }
                            }
                            
                            otherAdapter.notifyDataSetChanged();
                            hideProgressView(layoutSysLabel);
                            btnNextPage.clearAnimation();
                            // Triggers the one-time guide only after both grids have data. The
                            // zero-total branch never sends this message.
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Requests page curPage+1 of system tags at 60 per page, along with the user's current ids.
     * The ids are joined the same way as in saveUserTagIds: ids 3, 7 and 12 give "[3,7,12]", and
     * an empty list gives "[]".
     */
    private void getSysLabelData() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", ++curPage);
        params.put("count", 60);
        int userTagNum = userChannelList.size();
        StringBuilder tagIds = new StringBuilder();
        tagIds.append("[");
        for (int i = 0; i < userTagNum; i++) {
            tagIds.append(userChannelList.get(i).getId());
            if (i < userTagNum - 1) {
                tagIds.append(",");
            }
        }
        tagIds.append("]");
        params.put("tagIds", tagIds.toString());

        // The request runs on the io scheduler and the callback runs on the main thread, where it
        // can change the lists and adapters.
        UserService.getInstance().getSystemTagsV2_2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    
                    public void success(JsonObject object) {
                        // The previous page is dropped first, so each refresh replaces the shown
                        // tags rather than adding to them.
                        otherChannelList.clear();
                        JsonArray tagArr;
                        totalLabelNum = JsonUtil.jsonElementToInteger(object.get("totalNum"));
                        if (totalLabelNum == 0) {
                            hideProgressView(layoutSysLabel);
                            btnNextPage.clearAnimation();
                            return;
                        }
                        tagArr = object.getAsJsonArray("tags");
                        
                        for (int i = 0; i < tagArr.size(); i++) {
                            JsonObject tagInfo = tagArr.get(i).getAsJsonObject();
                            long id = JsonUtil.jsonElementToLong(tagInfo.get("id"));
                            String name = JsonUtil.jsonElementToString(tagInfo.get("name"));
                            String icon = JsonUtil.jsonElementToString(tagInfo.get("icon"));
                            // User tags are filtered out as in getServerTag, so a page can show
                            // fewer than 60 tags.
                            if ( !isContain(id)) {
                                otherChannelList.add(new ChannelItem(id, name, icon, i, 0));
                            }
                        }
                        otherAdapter.notifyDataSetChanged();
                        hideProgressView(layoutSysLabel);
                        btnNextPage.clearAnimation();
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    private void getTotalLabel() {
            getServerTag();
    }

    private void getUserLabelData() {
        userChannelList.addAll(LabelTable.getInstance().getChannelList());
        userAdapter.notifyDataSetChanged();
        handler.sendEmptyMessage(0);
    }

    /**
     * Must run after initView, because it attaches adapters and listeners to the grids found
     * there. It must also run before the first request, whose callback notifies these adapters.
     * The tags "user" and "server" tell the two DragAdapter instances apart.
     */
    private void initData() {
        userAdapter = new DragAdapter(this, userChannelList);
        userAdapter.setTag("user");
        userGridView.setAdapter(userAdapter);
        otherAdapter = new DragAdapter(this, otherChannelList);
        otherAdapter.setTag("server");
        otherGridView.setAdapter(otherAdapter);
        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);
        // The progress view stays visible until a success callback or the no-more-data path hides
        // it.
        showProgressView(layoutSysLabel);
        // 拖动tag
        userGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int action = event.getAction();
                // ACTION_DOWN records which item the press started on. ACTION_UP then decides
                // whether that item moves to the other grid.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        userGridView.setStartItemPos(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        int pos = userGridView.getPointPosition(x, y);
                        int startPos = userGridView.getStartItemPos();
                        // Only items at position 3 or higher can leave the user grid. This matches
                        // onItemClick, which ignores positions 0 to 2.
                        if (startPos != AdapterView.INVALID_POSITION && startPos >= 3) {
                            int[] otherChannelLocation = new int[2];
                            otherGridView.getLocationOnScreen(otherChannelLocation);
                            // 如果其他分区为空，直接把item移过去
                            if (otherChannelList.size() == 0) {
                                otherAdapter.addItem(userChannelList.get(startPos));
                                userAdapter.setRemove(startPos);
                                userAdapter.remove();
                                break;
                            }
                            RectF mSearchViewRect = new RectF();
                            // Builds the other grid's screen rectangle from its screen position
                            // plus its width and height. For example, a grid at screen (0, 800)
                            // with width 1080 and height 800 gives (0, 800, 1080, 1600), which is
                            // then tested against the raw release point.
                            mSearchViewRect.set(otherChannelLocation[0], otherChannelLocation[1], otherChannelLocation[0] + otherGridView.getRight() - otherGridView.getLeft(),
                                    otherChannelLocation[1] + otherGridView.getBottom() - otherGridView.getTop());
                            // pos comes from grid-local coordinates, so INVALID_POSITION means the
                            // finger was not released over an item of this grid. Only then does a
                            // release inside the other grid's rectangle count as a move.
                            if (mSearchViewRect.contains(event.getRawX(), event.getRawY())
                                    && pos == AdapterView.INVALID_POSITION) {
                                // The start position is checked against the list size before get,
                                // so an out-of-range position is ignored.
                                if (startPos < userChannelList.size()) {
                                    otherAdapter.addItem(userChannelList.get(startPos));
                                    userAdapter.setRemove(startPos);
                                    userAdapter.remove();
                                }
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the grid's own touch handling,
                // such as item clicks, still runs.
                return false;
            }
        });

        otherGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        otherGridView.setStartItemPos(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        int pos = otherGridView.getPointPosition(x, y);
                        int startPos = otherGridView.getStartItemPos();
                        // Unlike the user grid, any item can be dragged out of the other grid.
                        if (startPos != AdapterView.INVALID_POSITION) {
                            int[] myChannelLocation = new int[2];
                            userGridView.getLocationOnScreen(myChannelLocation);
                            RectF mSearchViewRect = new RectF();
                            mSearchViewRect.set(myChannelLocation[0], myChannelLocation[1], myChannelLocation[0] + userGridView.getRight() - userGridView.getLeft(),
                                    myChannelLocation[1] + userGridView.getBottom() - userGridView.getTop());

                            if (mSearchViewRect.contains(event.getRawX(), event.getRawY())
                                    && pos == AdapterView.INVALID_POSITION) {
                                if (startPos < otherChannelList.size()) {
                                    userAdapter.addItem(otherChannelList.get(startPos));
                                    otherAdapter.setRemove(startPos);
                                    otherAdapter.remove();
                                }
                            } else {

                                // When the release is not over the user grid, the gap between the
                                // user grid's bottom and the other grid's top also counts as a
                                // drop target, but only while the user list is empty. The user
                                // grid's bottom is estimated as the header's screen y plus the
                                // grid's measured height.
                                int[] userTextLocation = new int[2];
                                int[] serverGridviewLocation = new int[2];
                                userGridViewHeader.getLocationOnScreen(userTextLocation);
                                otherGridView.getLocationOnScreen(serverGridviewLocation);

                                // 如果事件发生在我的分区与服务器分区之间
                                if (event.getRawY() > (userTextLocation[1] + userGridView.getMeasuredHeight())
                                        && event.getRawY() < (serverGridviewLocation[1])
                                        ) {
                                    // 判断我的分区是否为空，如果是空的添加到第一位
                                    if (userChannelList.isEmpty()) {
                                        // The tag is added to userChannelList and passed to
                                        // userAdapter.addItem before otherAdapter removes it from
                                        // the other side.
                                        userChannelList.add(otherChannelList.get(startPos));
                                        userAdapter.addItem(otherChannelList.get(startPos));
                                        otherAdapter.setRemove(startPos);
                                        otherAdapter.remove();
                                    }
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Must run after ButterKnife.bind, which sets btnNextPage. The two grids are looked up here by
     * id instead.
     */
    private void initView() {
        userGridView = (DragGrid) findViewById(R.id.userGridView);
        otherGridView = (DragGrid) findViewById(R.id.serverGridView);
        btnNextPage.setOnClickListener(this);
    }

    /**
     * Scans userChannelList in order and returns true on the first match. getId returns an object,
     * so the long argument is boxed before equals.
     */
    private boolean isContain(long tagId) {
        boolean res = false;
        for (int i = 0, len = userChannelList.size(); i < len; i++) {
            if (userChannelList.get(i).getId().equals(tagId)) {
                return true;
            }
        }
        return res;
    }

    /**
     * Saving only stores the id list in shared preferences; nothing is sent to the server here.
     */
    private void saveChannel() {
        saveUserTagIds();
    }

    /**
     * Joins the ids in list order: ids 5 and 9 become "[5,9]", and an empty list becomes "[]". The
     * string is stored under the user id as key, the same key getServerTag reads.
     */
    private void saveUserTagIds() {
        int userTagNum = userChannelList.size();
        StringBuilder tagIds = new StringBuilder();
        tagIds.append("[");
        for (int i = 0; i < userTagNum; i++) {
            tagIds.append(userChannelList.get(i).getId());
            if (i < userTagNum - 1) {
                tagIds.append(",");
            }
        }
        tagIds.append("]");
        SpUtils.encode(UserService.getInstance().getUserId() + "",
                tagIds.toString());
    }

    /**
     * With unsaved changes, asks before leaving. The first listener only dismisses the dialog; the
     * second finishes with LABELDATA_NOT_CHAGED, leaving the changes unsaved.
     */
    @Override
    public void onBackPressed() {
        if (userAdapter.isListChanged()) {
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(AggregationActivity.LABELDATA_NOT_CHAGED);
                    TagsActivity.this.finish();
                }
            };
            AppDialog.show(this,
                    getResources().getString(R.string.msg_apply_hint),
                    ResourceReader.readString(this, R.string.label_back_confirm),
                    new String[]{getResources().getString(R.string.menu_edit), getResources().getString(R.string.menu_cancle)},
                    new DialogInterface.OnClickListener[]{cancelListener, okListener});
        } else {
            // This path saves nothing, so it uses the same result code as discarding changes.
            setResult(AggregationActivity.LABELDATA_NOT_CHAGED);
            TagsActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // The spin continues until a success callback or the no-more-data branch clears
                // it.
                Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_refresh);
                rotate.setInterpolator(new LinearInterpolator());
                btnNextPage.startAnimation(rotate);
                // Pages hold 60 tags, the count both requests ask for. For example, with a
                // total of 130 and curPage 3, 180 is at least 130, so curPage resets and the next
                // request asks for page 1.
                if (curPage * 60 >= totalLabelNum && totalLabelNum > 60) {
                    curPage = 0;
                } else {
                    // With 60 or fewer tags there is only page 1. Once page 1 is loaded, the
                    // button only shows a toast and stops spinning.
                    if (totalLabelNum <= 60 && curPage == 1) {
                        Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast
                                .LENGTH_SHORT)
                                .show();
                        btnNextPage.clearAnimation();
                        return;
                    }
                }
                showProgressView(layoutSysLabel);
                getSysLabelData();
                break;
        }
    }

    /**
     * The order matters. Views are bound, then the grids are found and the button listener is set,
     * then the adapters are attached, and only then is data requested, since its callback uses all
     * of these.
     */
    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_label);
        ButterKnife.bind(this);
        userId = UserService.getInstance().getUserId();
        initView();
        initData();
        getTotalLabel();
    }

    /**
     * 创建menu菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        // The shared menu item is retitled as a save action.
        MenuItem saveMenuItem = menu.findItem(R.id.menuItem);
        saveMenuItem.setTitle((ResourceReader.readString(this, R.string.menu_save)));
        // Stores the id list and finishes with LABELDATA_CHAGED only when the adapter reports a
        // change. Otherwise it finishes with LABELDATA_NOT_CHAGED.
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            
            public boolean onMenuItemClick(MenuItem item) {
                if (userAdapter.isListChanged()) {
                    saveChannel();
                    setResult(AggregationActivity.LABELDATA_CHAGED);
                    TagsActivity.this.finish();
                } else {
                    setResult(AggregationActivity.LABELDATA_NOT_CHAGED);
                    TagsActivity.this.finish();
                }
                // Returning false lets normal menu handling go on to onOptionsItemSelected, which
                // only acts on the home item.
                return false;
            }
        });
        return true;
    }

    /**
     * Item 点击 监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // These defaults stay -1 and "" if the parent is neither grid.
        int tagId = -1;
        String tagName = "";
        switch (parent.getId()) {
            case R.id.userGridView:
                // Positions 0 to 2 of the user grid open nothing. This matches the drag listener,
                // which keeps them in place.
                if (position <= 2) {
                    return;
                }
                tagName = userChannelList.get(position).getName();
                // The id is narrowed to int for the search parameters.
                tagId = userChannelList.get(position).getId().intValue();
                break;
            case R.id.serverGridView:
                tagName = otherChannelList.get(position).getName();
                tagId = otherChannelList.get(position).getId().intValue();
                break;
        }
        // tagId and tagName select the tag. The other three values are passed to ProjectsActivity
        // as fixed numbers.
        Params params = new Params();
        params.put("tagId", tagId);
        params.put("tagName", tagName);
        params.put("searchType", 3);
        params.put("type",2);
        params.put("pageType",3);

        ActivityUtility.switchTo(this, ProjectsActivity.class, params);
    }

    /**
     * The up button mirrors onBackPressed, except that confirming finishes with LABELDATA_CHAGED
     * without calling saveChannel. The back key uses LABELDATA_NOT_CHAGED instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (userAdapter.isListChanged()) {
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(AggregationActivity.LABELDATA_CHAGED);
                        TagsActivity.this.finish();
                    }
                };
                AppDialog.show(this, getResources().getString(R.string.msg_apply_hint), ResourceReader.readString(this, R.string.label_back_confirm),
                        new String[]{getResources().getString(R.string.menu_edit), getResources().getString(R.string.menu_cancle)},
                        new DialogInterface.OnClickListener[]{cancelListener, okListener});
            } else {
                setResult(AggregationActivity.LABELDATA_NOT_CHAGED);
                TagsActivity.this.finish();
            }
        }
        // Every menu item is reported as handled.
        return true;
    }
}
