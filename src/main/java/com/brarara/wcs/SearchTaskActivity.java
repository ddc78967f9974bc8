/*
 * Lets the user type a search keyword, shows matching past keywords from the local search history,
 * and opens SearchTaskResultActivity with the chosen keyword. onCreateHandledException injects the
 * views, attaches the listeners, and builds the history list with a footer row that wipes the
 * history. Every text change updates the clear icon and calls refreshSearchHistory, which refills
 * the adapter from SearchHistorySource. The clear icon is not a separate view: it is a drawable on
 * the box, and a touch listener on the box handles taps on it.
 */
package com.brarara.wcs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.sqlite.SearchHistorySource;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.util.adapter.SearchHistoryAdapter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索任务插件
 */
public class SearchTaskActivity extends BaseViewActivity {
	@InjectView(R.id.searchImageView) ImageView searchImageView; // 搜索插件
	@InjectView(R.id.searchBox) EditText searchBox;
	@InjectView(R.id.searchHistoryListView) ListView searchHistoryListView;// 搜索历史记录
	
	private Drawable clearDrawable;
	/**
	 * Holds history rows as JsonObject values that carry a "keyword" member; refreshSearchHistory
	 * refills it and the footer click empties it.
	 */
	private SearchHistoryAdapter historyAdapter; // 搜索历史记录适配器
	/**
	 * 点击搜索事件
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String keyword = searchBox.getText().toString();
			if (StringUtils.isEmpty(keyword)) {
				showToast("请输入搜索关键字");
				return;
			} else {
				Intent i = new Intent(SearchTaskActivity.this, SearchTaskResultActivity.class);
				i.putExtra("search_keyword", keyword);
				startActivity(i);
			}
		}
	};
	/**
	 * 文本输入
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			//根据输入框内容显示清空图标
			if (TextUtils.isEmpty(s.toString())) {
				searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
			}
			
			// The history query runs on every edit, including when the box is cleared, and uses
			// the trimmed text as its filter.
			refreshSearchHistory();
		}
	};
	
	/**
	 * 点击清空内容图标监听
	 */
	private View.OnTouchListener clearTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// A release within 50 pixels of the right edge counts as a tap on the clear icon,
				// but only while there is text. Emptying the text fires afterTextChanged, which
				// removes the icon and reloads the history.
				int curX = (int) event.getX();
				if (curX > v.getWidth() - 50 && StringUtils.isNotEmpty(searchBox.getText())) {
					// 清空内容
					searchBox.setText("");
					// The tap is passed to the box while its input type is TYPE_NULL, and the
					// saved type is restored afterwards. Returning true stops the box from
					// handling the same event a second time.
					final int type = searchBox.getInputType();
					searchBox.setInputType(InputType.TYPE_NULL);
					searchBox.onTouchEvent(event);
					searchBox.setInputType(type);
					return true;
				}

				break;

			default:
				break;
			}

			return false;
		}
	};
	/**
	 * Home action that first runs the base cancel and then hides the soft keyboard of the host
	 * activity.
	 */
	private class SearchCancleAction extends CancelAction {
		private Activity hostActivity;

		public SearchCancleAction(Activity activity) {
			super(activity);
			hostActivity = activity;
		}
		
		@Override
		public void performAction(View view) {
			super.performAction(view);
			//取消搜索事件
			AndroidUtil.hideSoftInput(hostActivity);
		}
	}
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);
		setContentView(R.layout.search_task_layout);
		ButterKnife.inject(this);
		setTitle("搜索");
		getWcsActionBar().setHomeAction(new SearchCancleAction(this));
		
		clearDrawable = getResources().getDrawable(R.drawable.txt_search_clear);
		
		// The watcher is attached before historyAdapter is created, so refreshSearchHistory relies
		// on no text change arriving until the adapter is assigned below.
		searchBox.addTextChangedListener(searchTextWatcher);
		
		searchBox.setOnTouchListener(clearTouchListener);
		
		searchImageView.setOnClickListener(searchClickListener);
		
		// 初始化历史消息列表
		searchHistoryListView.setVisibility(View.GONE);
		// The list starts hidden; the first refreshSearchHistory call at the end of this method
		// makes it visible.
		historyAdapter = new SearchHistoryAdapter(this);
		//添加页脚视图
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View searchHistoryListViewFooter = inflater.inflate(R.layout.list_view_footer, null); 
		
		//计算页脚视图的高度
		AbsListView.LayoutParams searchHistoryListViewFooterParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AndroidUtil.dip2px(SearchTaskActivity.this, 40));
		// The footer gets full width and a fixed height of 40 dp converted to pixels.
		searchHistoryListViewFooter.setLayoutParams(searchHistoryListViewFooterParams);
		// The footer is added before setAdapter and sits after every history row, so its position
		// always equals the adapter count.
		searchHistoryListView.addFooterView(searchHistoryListViewFooter); 
		searchHistoryListView.setAdapter(historyAdapter);
		searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) {
				// Positions at or past the count belong to the footer, which has its own click
				// listener. For example, with 3 rows, positions 0 to 2 start a search and position
				// 3 does not.
				if(location < historyAdapter.getCount()){
					JsonObject tempJsonObject = (JsonObject) historyAdapter.getItem(location);
					String keyword = tempJsonObject.get("keyword").getAsString();
					Intent i = new Intent(SearchTaskActivity.this,SearchTaskResultActivity.class);
					i.putExtra("search_keyword", keyword);
					startActivity(i);
				}
			}
		});
		searchHistoryListViewFooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// Clearing only happens for a logged-in user. The adapter is emptied, then every
				// stored row for the customerId (default 0) is deleted before the source is
				// closed.
				if(!AndroidUtil.isLogin(SearchTaskActivity.this)){
					return;
				}
				Long userId = SharedPrefsUtils.getLongPreference(SearchTaskActivity.this, "customerId", 0L);
				SearchHistorySource searchHistorySource = new SearchHistorySource(SearchTaskActivity.this);
				searchHistorySource.open();
				historyAdapter.clear();	
				searchHistorySource.clearAll(userId);
				searchHistorySource.close();
			}
		});
		
		refreshSearchHistory();
	}
	
	/**
	 * Opens a new SearchHistorySource on each call and replaces the adapter contents with keywords
	 * matching the trimmed box text. It then closes the source and notifies the list once, after
	 * all rows are added.
	 */
	private void refreshSearchHistory() {
		SearchHistorySource searchHistorySource = new SearchHistorySource(this);
		searchHistorySource.open();
		historyAdapter.clear();
		List<JsonObject> listview = searchHistorySource.searchKeywords(searchBox.getText().toString().trim());
		for (JsonObject jsonObject: listview) {
			historyAdapter.add(jsonObject);
		}
	
		searchHistorySource.close();
		historyAdapter.notifyDataSetChanged();
		
		// Makes the list visible whenever it is not currently shown.
		if(!searchHistoryListView.isShown()){
			searchHistoryListView.setVisibility(View.VISIBLE);
		}
	}
}
