/*
 * Shows the user's messages in a pull-to-refresh list, loaded page by page from the messages
 * endpoint, and lets the user delete one message by long press or delete all of them.
 * requestMessages serves the first load, refresh and load-more through a flag. It appends each
 * returned page to messageList through messageAdapter and counts pages in pageIndex, which
 * buildRequestParams sends as startPos. deleteMessages posts one msgId, or msgId "0" with the
 * stored last search time to delete all, then updates the list on success. isRequesting marks a
 * request in flight; deletions and pull gestures check it and back off while it is set.
 */
package com.brarara.wcs.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.actions.DelAllMessageAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.adapter.MessageAdapter;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity {

	private List<JsonObject> messageList;
	private MessageAdapter messageAdapter;
	private TextView statusText;
	private PullToRefreshListView messageListView;
	private View loaderWheel;
	/**
	 * True from the start of any fetch or delete until its success or failure callback.
	 */
	private boolean isRequesting = false;

	/**
	 * Number of non-empty pages received since the last refresh; sent as startPos for load-more.
	 */
	int pageIndex = 0;
	
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState){
		init();
	}
	
	/**
	 * init view
	 */
	private void init(){
		initViews();
		
		// initViews must run first, since requestMessages uses statusText, loaderWheel and the
		// adapter.
		loadFirstPage();
	}
	
	
	/**
	 * 构造删除消息对话框
	 * @param location
	 * @return
	 */
	private AlertDialog.Builder buildDeleteDialog(final int location){
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this)  ;
		confirmDialog.setTitle("提示");
		confirmDialog.setMessage("是否删除?")
		 .setCancelable(false)
		 .setPositiveButton("确定",new  DialogInterface.OnClickListener(){
			 public  void  onClick(DialogInterface dialog,  int  id){
				 // The index was captured when the dialog was built; deletion starts only when the
				 // user confirms.
				 deleteMessage(location);
			 }
		 })
		 .setNegativeButton("取消",  null);
		return confirmDialog;
	}
	
	private void deleteMessage(int location){
		deleteMessages(location,false);
	}
	
	public void delAllMsg(){
		// The location 0 is ignored when isDelAll is true.
		deleteMessages(0,true);
	}
	
	private void deleteMessages(final int location,final boolean isDelAll){
		// A delete is refused with a toast while any fetch or delete is still running.
		if(isRequesting){
			AndroidUtil.displayToast(this, "正在提交数据!");
		}else{
			statusText.setText("正在删除,请稍侯....");
			loaderWheel.setVisibility(View.VISIBLE);
			isRequesting = true;
			
			RequestParams requestParams = new RequestParams();
			
			if(isDelAll){
				// Delete-all sends the last search time saved by the first-page load, with msgId
				// "0" instead of a real id.
				requestParams.put("lastSearchTime", AndroidUtil.getUserInfoFromSqlite(this).getMessageLastUpdateTime());
				requestParams.put("msgId","0");
			}else{
				JsonObject obj = messageList.get(location);
				final String msgId = AndroidUtil.jsonElementToString(obj.get("msgId"));
				requestParams.put("msgId",msgId);
			}
			String url = ((LabawcsApp)getApplication()).getHttpUrl("1/messages/delMessages");
			
			HttpUtil.postWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
				
				@Override
				public void onSuccessHandledException(String response) {
					isRequesting = false;
					loaderWheel.setVisibility(View.GONE);
					AndroidUtil.displayToast(MessageActivity.this, "删除成功!");
					if(isDelAll){
						messageAdapter.clear();
					}else{
						// A single delete removes the entry by index from the list backing the
						// adapter, and notifyDataSetChanged then redraws it.
						messageList.remove(location);
					}
					messageAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					isRequesting = false;
					loaderWheel.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Loading first page
	 */
	private void loadFirstPage(){
		requestMessages(0);
	}
	
	public void refresh(){
		// Empties the backing list only; no request is made and the adapter is not notified here.
		messageList.clear();
	}
	
	
	private void refreshMessages(){
		requestMessages(2);
	}
	
	private void loadMoreMessages(){
		requestMessages(1);
	}
	
	private void requestMessages(final int flag){
		// Flag 0 is the first load and shows the loader panel, 1 appends the next page, and 2
		// refreshes from the start; the flag also decides how the success callback resets state.
		if(flag == 0){
			statusText.setText("正在请求数据,请稍侯....");
			loaderWheel.setVisibility(View.VISIBLE);
		}
		isRequesting = true;
		String url = ((LabawcsApp)getApplication()).getHttpUrl("1/messages/getMessages");
		HttpUtil.getWithHeaders(url, buildRequestParams(flag), getApplication(), 
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			
			@Override
			public void onSuccessHandledException(String response) {
				isRequesting = false;
				if(flag == 0){
					loaderWheel.setVisibility(View.GONE);
				}else if(flag == 1){
					messageListView.onRefreshComplete();
				}else if(flag == 2){
					// Refresh clears the old rows only when the new response arrives, and it
					// resets pageIndex so the lastSearchTime update below runs again.
					messageAdapter.clear();
					pageIndex = 0;
					messageListView.onRefreshComplete();
				}
				JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
				String lastUpdateTime  = AndroidUtil.jsonElementToString(jsonObject.get("lastSearchTime"));
				JsonArray jsonArray = AndroidUtil.jsonElementToArray(jsonObject.get("data"));
				// Only the first page of a load or refresh updates the stored last update time.
				if(pageIndex == 0){
					AndroidUtil.updateUserMessageLastUpdateTime(MessageActivity.this, lastUpdateTime);
				}
				// An empty page leaves pageIndex unchanged, so the next load-more asks for the
				// same startPos again; for example, after pages 0 and 1 arrive pageIndex is 2, and
				// an empty reply keeps it at 2.
				if(jsonArray.size() > 0){
					pageIndex++;
					Iterator<JsonElement> arrayIter = jsonArray.iterator();
					JsonObject object;
					while(arrayIter.hasNext()){
						object = arrayIter.next().getAsJsonObject();
						messageAdapter.add(object);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				isRequesting = false;
				loaderWheel.setVisibility(View.GONE);
				// Pull-driven loads end the refresh indicator on failure too, so the pull gesture
				// is released.
				if(flag != 0){
					messageListView.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * Building params
	 * @return
	 */
	private RequestParams buildRequestParams(int flag){
		RequestParams requestParams = new RequestParams();
		// Refresh always starts at 0, while other loads send pageIndex, for example "3" after
		// three non-empty pages.
		requestParams.put("startPos",(flag == 2 ? 0 : pageIndex) + "");
		return requestParams;
	}

	/**
	 * Refresh action listener
	 */
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener(){

		@Override
		public void onRefresh() {
			// While another request runs, the pull is ended at once without loading.
			if(isRequesting == false){
				int currentMode = messageListView.getCurrentMode();
				// 1: pulled from the top, 2: pulled from the bottom
				if(1 == currentMode){
					refreshMessages();
				}else if(2 == currentMode){
					loadMoreMessages();
				}
			}else{
				messageListView.onRefreshComplete();
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int location, long id) {
			// The position is reduced by one to index messageList, so a long press at position 3
			// asks to delete entry 2.
			buildDeleteDialog(location-1).show();
			return true;
		}
	};

	/**
	 * init views
	 */
	private void initViews(){
		setContentView(R.layout.message_layout);
		
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		actionBar.setHomeAction(new CancelAction(this));
		actionBar.addAction(new DelAllMessageAction(this));
		
		// The adapter is built over this same list, which is why deleteMessages can remove entries
		// from messageList directly.
		messageList = new ArrayList<JsonObject>();
		messageAdapter = new MessageAdapter(messageList, this);
		
		loaderWheel = findViewById(R.id.loader_wheel);
		// The status text sits inside the loader panel, so both are shown and hidden together.
		statusText  = (TextView)loaderWheel.findViewById(R.id.progressBarText);
		statusText.setTextColor(getResources().getColor(R.color.white));
		messageListView = (PullToRefreshListView)findViewById(R.id.messageListview);
        messageListView.setOnRefreshListener(refreshListener);
        ((ListView)messageListView.getRefreshableView()).setOnItemLongClickListener(itemLongClickListener);
		((ListView)messageListView.getRefreshableView()).setAdapter(messageAdapter);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public MessageAdapter getAdapter(){
		return messageAdapter;
	}
}
