/*
 * Shows an ad wall. On creation the screen fetches ad-wall tasks from the server into a
 * pull-to-refresh list, and every row shows only an ad image. Tapping a row reads the item's
 * jsJson, message and title fields and shows the message in a dialog. Pressing OK opens either the
 * login screen, when the user is logged out, or the activity whose class name jsJson holds, and
 * passes the title along as an extra. Each inflated row gets one AdWallJsonHolder, stored in the
 * row's tag, and the adapter reuses it when the row is recycled.
 */
package com.brarara.wcs.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

public class AdProjectActivity extends BaseViewActivity {
	private AdWallAdapter adWallAdapter;
	/**
	 * Kept so the anonymous listeners below can reach the activity; set in
	 * onCreateHandledException, after the views are injected.
	 */
	private AdProjectActivity activity;
	@InjectView(R.id.listView)
	PullToRefreshListView mListView;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);
		setContentView(R.layout.activity_ad_project);
		ButterKnife.inject(this);
		activity = this;

		// The adapter has to be attached before loadAdTasks runs, because the response handler
		// adds rows to it.
		adWallAdapter = new AdWallAdapter(this);
		((ListView) mListView.getRefreshableView()).setAdapter(adWallAdapter);

		((ListView) mListView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// position - 1 turns the list's click position into an adapter index, with
				// position 0 taken by the list's header; for example, tapping the first ad gives
				// position 1 and adapter index 0.
				JsonObject jsonObject = (JsonObject) adWallAdapter.getItem(position - 1);
				final String jsJson = AndroidUtil.jsonElementToString(jsonObject.get("jsJson"));
				String message = AndroidUtil.jsonElementToString(jsonObject.get("message"));
				Intent varIntent = null;

				boolean isLogin = AndroidUtil.isLogin(activity);
				// The login screen is chosen when logged out.
				if (!isLogin) {
					varIntent = new Intent(activity, LoginActivity.class);
				}

				Class<?> cls;
				// When logged in, the target is the class named by jsJson. If Class.forName cannot
				// find it, the exception is swallowed and intent stays null. When logged out, the
				// login intent set above is kept no matter what jsJson holds.
				try {
					cls = Class.forName(jsJson);
					if (isLogin) {
						varIntent = new Intent(activity, cls);
					}
				} catch (ClassNotFoundException e) {

				}
				final String title = AndroidUtil.jsonElementToString(jsonObject.get("title"));
				
				// Copied into a final local so the OK listener can capture it.
				final Intent intent = varIntent;
				final AlertDialog.Builder dlg = new AlertDialog.Builder(AdProjectActivity.this);
				dlg.setMessage(message);
				dlg.setTitle("提示");
				dlg.setCancelable(true);
				dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null intent, which happens when the user is logged in but the class is
						// unknown, makes OK do nothing beyond closing the dialog.
						if (intent != null) {
							intent.putExtra("title", title);
							activity.startActivity(intent);
						}
					}
				});
				dlg.show();
			}
		});

		// The list starts empty and fills later, when the asynchronous response arrives.
		loadAdTasks();
		setTitle("赚差响");

	}

	private void loadAdTasks() {
		// The application turns the relative path into a full URL; type 2 is the only query
		// parameter sent.
		String url = ((LabawcsApp) getApplication()).getHttpUrl("1/adtasks/getADWallTasks");
		RequestParams requestParams = new RequestParams();
		requestParams.put("type", "2");

		HttpUtil.getWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			public void onSuccessHandledException(String response) {
				// An empty response leaves the list as it is. Otherwise the body is parsed as a
				// JSON object, and each element of its adWallTasks array is appended in order.
				if (!StringUtils.isEmpty(response)) {
					JsonArray jsonArray = AndroidUtil.jsonElementToArray(new JsonParser().parse(response).getAsJsonObject().get("adWallTasks"));
					if (jsonArray.size() != 0) {
						for (int i = 0; i < jsonArray.size(); i++) {
							JsonObject object = jsonArray.get(i).getAsJsonObject();
							// ArrayAdapter.add notifies the list by default, so each row shows up
							// as it is added.
							adWallAdapter.add(object);
						}
					}
				}
			}
		});
	}

	/**
	 * Adapter over raw JSON objects. The layout id given to super is only a default, because
	 * getView inflates project_list_row itself.
	 */
	public class AdWallAdapter extends ArrayAdapter<JsonObject> {

		private Activity activity;

		public AdWallAdapter(Activity activity) {
			super(activity, R.layout.project_list_row);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled convertView is reused together with the holder in its tag. A new row is
			// inflated without being attached to the parent, and its holder binds the views only
			// once.
			View row = convertView;
			LayoutInflater inflater = activity.getLayoutInflater();

			AdWallJsonHolder holder;

			if (row == null) {
				row = inflater.inflate(R.layout.project_list_row, parent, false);

				holder = new AdWallJsonHolder(activity, row);
				row.setTag(holder);
			} else {
				holder = (AdWallJsonHolder) row.getTag();
			}
			// The images are cleared before the row is filled. Otherwise a recycled row would keep
			// showing the previous item's picture while the new one loads, or for good when the
			// new item has an empty images value.
			holder.resetViewHolder();
			holder.populateFrom((JsonObject) getItem(position));

			return row;
		}

	}

	/**
	 * Holds the views of one row; the constructor binds them from the row through Butter Knife.
	 */
	public class AdWallJsonHolder {
		@InjectView(R.id.wrapperView)
		View wrapperView;
		@InjectView(R.id.projectValueTextView)
		TextView projectValueTextView;
		@InjectView(R.id.projectQuantityTextView)
		TextView projectQuantityTextView;
		@InjectView(R.id.projectNameTextView)
		TextView projectNameTextView;
		@InjectView(R.id.projectIconImageView)
		ImageView projectIconImageView;
		@InjectView(R.id.locationIconImageView)
		ImageView locationIconImageView;
		@InjectView(R.id.flagImageView)
		ImageView flagImageView;
		@InjectView(R.id.adImageView)
		ImageView adImageview;

		private Activity activity;

		public AdWallJsonHolder(Activity activity, View row) {
			this.activity = activity;
			ButterKnife.inject(this, row);
		}

		public void populateFrom(JsonObject jsonObject) {

			String title = AndroidUtil.jsonElementToString(jsonObject.get("title"));
			String images = AndroidUtil.jsonElementToString(jsonObject.get("images"));

			// 隐藏项目界面，放入图片
			adImageview.setVisibility(View.VISIBLE);
			wrapperView.setVisibility(View.GONE);
			flagImageView.setVisibility(View.GONE);

			// The images value is passed to the image loader as one image URI; an empty value
			// leaves the image view empty after resetViewHolder.
			if (StringUtils.isNotEmpty(images)) {
				ImageLoader.getInstance().displayImage(images, adImageview);
			}
		}

		/**
		 * Only the two image views are cleared, because populateFrom sets the visibilities again
		 * on every bind.
		 */
		public void resetViewHolder() {
			adImageview.setImageDrawable(null);
			projectIconImageView.setImageDrawable(null);
		}
	}
}
