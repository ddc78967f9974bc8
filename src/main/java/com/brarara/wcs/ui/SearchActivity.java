/*
 * Provides a search screen whose text box lives in the action bar. It shows locally stored search
 * history and, when no project is given, a paged grid of hot keywords fetched from the tag
 * service. Intent extras read at creation decide which history table is used, which hint is shown
 * and which result screen is opened. Typed searches, hot-keyword taps and history taps all end in
 * searchTask, which records the keyword unless it came from history. A scan menu item starts the
 * QR scanner with request code 7, and onActivityResult hands its result to a dispatcher. onResume
 * reloads history, so entries written before leaving the screen appear on return.
 */
package com.brarara.wcs.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.service.sqlite.SearchAssignHistoryTable;
import com.brarara.service.sqlite.SearchHistoryTable;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.HotKeywordsViewHolder;
import com.brarara.wcs.adapter.holder.SearchHistoryListViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.qr.WcsQrCodeScanningActivity;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

public class SearchActivity extends BaseWebViewActivity implements View.OnClickListener {

    @BindView(R.id.grdv_keywords)
    public GridView grdVKeywords;

    @BindView(R.id.btn_refresh)
    public ImageButton btnNextPage;

    @BindView(R.id.layout_hotsearch)
    public LinearLayout layoutHotsearch; // not use it yet

    @BindView(R.id.frmlayout_hot_keywords)
    public FrameLayout layoutKeywords;

    @BindView(R.id.lsv_search_data)
    public ListView lsvData;

    @BindView(R.id.txtV_title_history)
    public TextView txtVTitleHistory;

    @BindView(R.id.btn_deleteHistory)
    public ImageButton btn_deleteHistory;

    @BindView(R.id.searchHeaderLayout)
    public View layoutSearchHeader;

    @BindView(R.id.frontDivider)
    public View frontDivider;

    @BindView(R.id.behindDivider)
    public View behindDivider;

    private EasyAdapter<JsonObject> hotKeyWordsAdapter;
    /**
     * Backing list shared with hotKeyWordsAdapter; it is refilled in place on each page so the
     * adapter keeps pointing at the same list object.
     */
    private ArrayList<JsonObject> hotKeywordsDataList;
    private EasyAdapter<String> searchHistoryAdapter;
    /**
     * Backing list shared with searchHistoryAdapter; it is cleared and refilled in place, followed
     * by notifyDataSetChanged.
     */
    private ArrayList<String> searchHistoryDataList;

    /**
     * Last hot-keyword page requested; it stays 0 until the first request, which pre-increments it
     * to ask for page 1.
     */
    private int curPage;
    /**
     * Total number of hot keywords reported by the last response, used by the refresh button to
     * decide when to wrap back to page 1.
     */
    private int totalNum;

    /**
     * The -1 defaults mean "not supplied"; onCreateHandledException overwrites these from the
     * intent extras.
     */
    private long projectId = -1;
    private long tagId = -1;
    private int sortType = -1;
    /**
     * The initial 1 is replaced in onCreateHandledException by the searchType extra, whose default
     * there is -1. Any value other than -1 selects the assigned-search history table.
     */
    private int searchType = 1;

    /**
     * Inflated separately from the content layout and installed as the action bar's custom view;
     * edtInput is looked up inside it.
     */
    private View editView;
    private EditText edtInput;


    @BindDrawable(R.drawable.icon_clear)
    public Drawable drawableClear;

    @BindDrawable(R.drawable.ic_search_normal)
    public Drawable drawableLeft;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The map entry from the shared menu resource is hidden on this screen.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_map);
        menuItem.setVisible(false);

        MenuItem scanMenu = menu.findItem(R.id.menu_item_scan);
        scanMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The keyboard is closed before leaving, so it does not stay open over the
                // scanner.
                ActivityUtility.closeSoftInput(SearchActivity.this, edtInput);

                Params params = new Params();
                params.put("tagId", tagId);
                params.put("sorting", sortType);
                params.put("projectId", projectId);
                // The flag is sent as the constant 1 whenever any searchType extra was supplied,
                // not as the supplied value itself.
                if (searchType != -1) {
                    params.put("searchType", 1);
                }
                Intent mIntent = new Intent(SearchActivity.this, WcsQrCodeScanningActivity.class);
                // Request code 7 must match the case handled in onActivityResult.
                ActivityUtility.switchTo(SearchActivity.this, mIntent, params, 7);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanned text arrives in the "scanQrCodeResult" extra. An empty or
                    // missing value is ignored by the isNotEmpty check below.
                    String keyword = intent.getExtras().getString("scanQrCodeResult");
                    Params params = new Params();
                    params.put("keyword", keyword);
                    params.put("tagId", tagId);

                    if (searchType != -1) {
                        params.put("searchType", 1);
                    }
                    if (StringUtils.isNotEmpty(keyword)) {
                        ActivityUtility.dispatcherAfterScanCode(this, keyword, params);
                    }
                }
                break;

            default:
                break;
        }
    }

    private void getHotKeywords() {

        // The progress view covers only the keyword area; it is hidden again in the success
        // callback.
        showProgressView(layoutKeywords);
        Map<String, Object> params = new HashMap<>();
        // The pre-increment both advances the page and sends the new value. Starting from 0, the
        // first call requests page 1.
        params.put("page", ++curPage);
        // Nine keywords per page, which fills three rows of three in the grid. The refresh wrap
        // check in onClick uses the same 9.
        params.put("count", 9);
        // A tagId of -1 means no tag filter, so the key is left out of the request.
        if (tagId != -1) {
            params.put("tagId", tagId);
        }

        // The network call runs on the io scheduler and the callback runs on the main thread,
        // where it touches views. The empty error handler swallows the error at this stage.
        TagService.getInstance().getTopKeywordsV2(params).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).doOnError(throwable -> {
                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject data) {
                // Clearing first makes each page replace the grid contents rather than append to
                // them.
                hotKeywordsDataList.clear();
                // Stops the rotation started by the refresh button in onClick.
                btnNextPage.clearAnimation();
                addKeywordsFromResponse(data);
                updateGridLayout();
                SearchActivity.this.hideProgressView(layoutKeywords);
            }

            private void addKeywordsFromResponse(JsonObject data) {
                JsonArray dataAry = JsonUtil.jsonElementToArray(data.get("topKeywords"));
                // The total is refreshed with every page, so the wrap check in onClick uses the
                // latest count.
                totalNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));
                if (dataAry != null) {
                    int size = dataAry.size();
                    for (int i = 0; i < size; i++) {
                        hotKeywordsDataList.add(dataAry.get(i).getAsJsonObject());
                    }
                } else {
                    // A response with no topKeywords array hides the whole hot-search header
                    // instead of showing an empty grid.
                    layoutSearchHeader.setVisibility(View.GONE);
                }
            }

            private void updateGridLayout() {
                int count = hotKeywordsDataList.size();
                // Rows hold three items, and a partial last row still counts as a full row. For
                // example, 7 keywords give 7 % 3 = 1, so the row count is 7 / 3 + 1 = 3; 9
                // keywords give exactly 3.
                boolean hasRows = (count % 3 != 0);
                int rowCount = hasRows ? (count / 3 + 1) : (count / 3);
                int rowheight = ResourceReader.readDimen(SearchActivity.this, R.dimen.city_hot_item_height);
                int space = DensityUtils.dipTopx(SearchActivity.this, 10.0F);
                // Height is the sum of the row heights plus the gaps between rows. For 3 rows,
                // that is 3 × rowheight + 2 × space, with space being 10 dp converted to pixels.
                int gridHeight = rowheight * rowCount + space * (rowCount - 1);
                grdVKeywords.setVerticalSpacing(space);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, gridHeight);
                grdVKeywords.setLayoutParams(lp);
                // The adapter is reattached after the layout change so the grid redraws with the
                // new list contents.
                grdVKeywords.setAdapter(hotKeyWordsAdapter);
            }
        });
    }

    private void getSearchHistory() {
        searchHistoryDataList.clear();
        // The history source follows searchType: any supplied value uses the assigned-search
        // table, and -1 uses the general table.
        if (searchType != -1) {
            searchHistoryDataList.addAll(SearchAssignHistoryTable.getInstance().getHistoryRecords());
        } else {
            searchHistoryDataList.addAll(SearchHistoryTable.getInstance().getHistoryRecords());
        }
        searchHistoryAdapter.notifyDataSetChanged();
        // The title, delete button and dividers show only when there is at least one record.
        // Otherwise the title keeps its space (INVISIBLE) while the others collapse (GONE).
        if (searchHistoryDataList.size() > 0) {
            txtVTitleHistory.setVisibility(View.VISIBLE);
            btn_deleteHistory.setVisibility(View.VISIBLE);
            frontDivider.setVisibility(View.VISIBLE);
            behindDivider.setVisibility(View.VISIBLE);
        } else {
            txtVTitleHistory.setVisibility(View.INVISIBLE);
            btn_deleteHistory.setVisibility(View.GONE);
            frontDivider.setVisibility(View.GONE);
            behindDivider.setVisibility(View.GONE);
        }
    }

    private void removeSearchHistory() {
        // Deletes every stored record from the same table that getSearchHistory reads for this
        // searchType.
        if (searchType != -1) {
            SearchAssignHistoryTable.getInstance().removeAllHistoryRecords();
        } else {
            SearchHistoryTable.getInstance().removeAllHistoryRecords();
        }

        searchHistoryDataList.clear();
        searchHistoryAdapter.notifyDataSetChanged();
        // The list was just cleared, so the else branch is the one taken. Here the delete button
        // becomes INVISIBLE and keeps its space, unlike the GONE used in getSearchHistory.
        if (searchHistoryDataList.size() > 0) {
            txtVTitleHistory.setVisibility(View.VISIBLE);
            btn_deleteHistory.setVisibility(View.VISIBLE);
            frontDivider.setVisibility(View.VISIBLE);
            behindDivider.setVisibility(View.VISIBLE);
        } else {
            txtVTitleHistory.setVisibility(View.INVISIBLE);
            btn_deleteHistory.setVisibility(View.INVISIBLE);
            frontDivider.setVisibility(View.GONE);
            behindDivider.setVisibility(View.GONE);
        }
    }

    private boolean search() {
        // Leading and trailing spaces are trimmed, so input made only of spaces counts as empty.
        String keyword = this.edtInput.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            Toast.makeText(this, getResources().getString(R.string.msg_keyword), Toast.LENGTH_SHORT).show();
            // Returning true after the toast still marks the editor action as handled, so the
            // keyboard action is consumed even though nothing is searched.
            return true;
        }
        return searchTask(false, keyword);
    }

    private boolean searchTask(boolean recallHistory, final String input_keyword) {

        // Keywords recalled from the history list are not inserted again. Typed keywords and hot
        // keywords are recorded before navigation.
        if (!recallHistory) {
            if (searchType != -1) {
                SearchAssignHistoryTable.getInstance().insertSearchRecord(input_keyword);
            } else {
                SearchHistoryTable.getInstance().insertSearchRecord(input_keyword);
            }
        }
        Params params = new Params();
        params.put("keyword", input_keyword);
        params.put("tagId", tagId);
        params.put("sorting", sortType);
        params.put("projectId", projectId);
        // Here the searchType flag depends on tagId == -2, unlike the other builders in this
        // class, which test searchType.
        if (tagId == -2) {
            params.put("searchType", 1);
        }
        // The target screen is chosen in order. A real projectId (neither -1 nor -2) opens the
        // project result screen. Otherwise a "working" globalSearch opens the working result
        // screen, and anything else opens the general result screen.
        if (-1 != projectId && -2 != projectId) {
            params.put("projectId", projectId);

            ActivityUtility.closeSoftInput(this, edtInput);
            ActivityUtility.switchTo(SearchActivity.this, ProjectSearchResultActivity.class, params);
        } else if (getStringExtra("globalSearch", "all").equals("working")) {
            ActivityUtility.closeSoftInput(this, edtInput);
            ActivityUtility.switchTo(SearchActivity.this, SearchWorkingActivity.class, params);
        } else {
            ActivityUtility.switchTo(this, SearchResultActivity.class, params);
        }
        return true;
    }

    private void setListener() {
        // Requires edtInput to be inflated already, so onCreateHandledException calls this only
        // after looking it up.
        this.edtInput.addTextChangedListener(watcher);
        this.edtInput.setOnTouchListener(clear_OnTouch);
        this.btnNextPage.setOnClickListener(this);
        this.btn_deleteHistory.setOnClickListener(this);
        this.grdVKeywords.setOnItemClickListener(onKeywordClickListener);
        // 搜索键跳转实现接口定义
        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME search action and a hardware Enter key; event is null for
                // pure IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return search();
                }
                // Other editor actions are also reported as handled, so they do nothing.
                return true;
            }
        });

        lsvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes searchHistoryDataList directly, which matches the adapter
                // because both share the same list.
                String keyword = searchHistoryDataList.get(position);
                searchTask(true, keyword);
            }
        });

        // The scanner guide overlay is shown only when the system service reports the China
        // edition.
        if (SystemService.getInstance().isChinaEdition()) {
            GuidePageManager.showGuideView(this, null, null, 200, GuidePageTipsView.GUIDE_TYPE_SCANNER);
        }
    }

    /**
     * Shows the clear icon on the right of the box only while it has text; the search icon on the
     * left is always kept.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
                        drawableClear, null);
            } else {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
                        null, null);
            }
        }
    };

    /**
     * Treats a finger lift in the rightmost 38 pixels as a tap on the clear icon. For example,
     * with a box 500 px wide, only x > 462 clears the text, and only when there is text to clear.
     */
    private View.OnTouchListener clear_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                if (x > (v.getWidth() - 38) && !TextUtils.isEmpty(edtInput.getText())) {
                    edtInput.setText("");
                    int input_type = edtInput.getInputType();
                    edtInput.setInputType(InputType.TYPE_NULL);
                    edtInput.onTouchEvent(event); // Let the EditText handle the touch without the keyboard
                    edtInput.setInputType(input_type); // Restore input type
                    return true; // Consume touch event
                }
            }
            // Other touches fall through to the EditText's normal handling.
            return false;
        }
    };

    @Override
    public void settingActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // The custom view must be enabled for the search box installed later with setCustomView to
        // be shown.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // The action bar is configured before the content is set. ButterKnife.bind must come after
        // setContentView, because it looks up the bound views in that layout.
        settingActionBar();
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        editView = getLayoutInflater().inflate(R.layout.edittext_tasksearch, null);
        edtInput = (EditText) getView(editView, R.id.edtTxt_search);

        tagId = getLongExtra("tagId", -1);
        projectId = getLongExtra("projectId", -1);
        sortType = getIntegerExtra("sorting", -1);

        // After this line searchType is -1 unless the caller supplied it, which selects the
        // general history table.
        searchType = getIntegerExtra("searchType", -1);

        // The hint follows globalSearch. Unrecognised values leave the layout's own hint, and the
        // default "all" gets the generic search hint.
        String globalSearch = getStringExtra("globalSearch", "all");
        if (globalSearch.equals("project")) {
            edtInput.setHint(getResources().getString(R.string.msg_search_project));
        } else if (globalSearch.equals("projects")) {
            edtInput.setHint(getResources().getString(R.string.msg_search_category));
        } else if (globalSearch.equals("assigned")) {
            edtInput.setHint(getResources().getString(R.string.msg_search_agg));
        } else if (globalSearch.equals("working")) {
            edtInput.setHint(getResources().getString(R.string.msg_search_sorking));
        }
        if (globalSearch.equals("all")) {
            edtInput.setHint(getResources().getString(R.string.search_hint));
        }

        // Listeners are attached before the lists and adapters exist. That works because those
        // listeners read the lists only when an event arrives.
        setListener();
        getSupportActionBar().setCustomView(editView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));
        searchHistoryDataList = new ArrayList<>();
        hotKeywordsDataList = new ArrayList<>();
        searchHistoryAdapter = new EasyAdapter<>(SearchActivity.this,
                SearchHistoryListViewHolder.class, searchHistoryDataList);

        hotKeyWordsAdapter = new EasyAdapter<>(SearchActivity.this,
                HotKeywordsViewHolder.class, hotKeywordsDataList);
        lsvData.setAdapter(searchHistoryAdapter);
        edtInput.requestFocus();
        ActivityUtility.showSoftInput(this, edtInput);

        // With a project given, the hot-keyword area is hidden and never loaded, so only history
        // is shown.
        if (projectId != -1) {
            layoutSearchHeader.setVisibility(View.GONE);
            layoutKeywords.setVisibility(View.GONE);

        } else {
            getHotKeywords();
            layoutSearchHeader.setVisibility(View.VISIBLE);
            layoutKeywords.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads history on every resume, so a keyword saved by searchTask appears after
        // returning from a result screen.
        getSearchHistory();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_refresh:
                Animation rotaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_refresh);
                LinearInterpolator lin = new LinearInterpolator();
                rotaAnimation.setInterpolator(lin);
                btnNextPage.startAnimation(rotaAnimation);
                // Wraps paging once the pages shown cover the total. For example, with totalNum
                // 20, pages 1 and 2 reach 18 < 20, so page 3 follows; after page 3, 27 >= 20
                // resets curPage to 0, and getHotKeywords requests page 1 again.
                if (curPage * 9 >= totalNum) {
                    curPage = 0;
                }
                getHotKeywords();
                break;

            case R.id.btn_deleteHistory:
                removeSearchHistory();
                break;

            default:
                break;
        }
    }

    // 热门n个详细点
    private AdapterView.OnItemClickListener onKeywordClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Each hot keyword item is a JSON object whose "keyword" field is the search text. A
            // tap is recorded in history like a typed search.
            String keyword = JsonUtil.jsonElementToString(hotKeywordsDataList.get(position).get("keyword"));
            searchTask(false, keyword);
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is closed before finishing, so it does not linger over the previous
                // screen.
                ActivityUtility.closeSoftInput(this, edtInput);
                ActivityUtility.finish(this);
                break;

            default:
                break;

        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

}
