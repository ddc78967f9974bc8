/*
 * Shows a weekly ranking in two tabs, nationwide and the selected city, and each tab keeps its own
 * adapter, page counter and saved scroll position. The segmented button swaps the list's adapter
 * and restores that tab's position, while the scroll listener keeps saving the first visible row
 * for whichever tab is active. loadRankings sends a GET with the tab's page counter, appends the
 * returned rows to that tab's adapter and moves the counter on. The share action takes a snapshot
 * of the content area, saves it as a PNG and hands its path to the share dialog.
 */
package com.brarara.wcs.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.customize.SegmentedButton;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ShareSDKUtil;
import com.brarara.wcs.util.adapter.RankingListViewAdapter;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Random;

import org.apache.http.Header;

public class RankingListActivity extends BaseViewActivity {
	private static final String TAG = "RankingListActivity";

	@InjectView(R.id.segmentedButton)
	SegmentedButton segmentedButton;

	@InjectView(R.id.listView)
	PullToRefreshListView listView;

	@InjectView(R.id.contentLayout)
	View contentLayout;

	/**
	 * Next startPos value for each tab, as a page counter; it moves on only after a response that
	 * holds at least one row.
	 */
	private int nationwidePage;
	private int cityPage;

	/**
	 * First visible row per tab, written by onScroll and restored with setSelection when the user
	 * switches back.
	 */
	private int nationwideScrollPosition;
	private int cityScrollPosition;

	private RankingListViewAdapter nationwideAdapter;
	private RankingListViewAdapter cityAdapter;

	/**
	 * Active tab: it decides which scroll position onScroll writes and which tab refreshList and
	 * the reloads load.
	 */
	private boolean isNationwide;

	private Bitmap shareImage;

	/**
	 * Share captions; a click on the share button picks one at random.
	 */
	public String[] shareTexts = {
			"看到没，这是我奋斗的目标，在不久的将来，老子的名字一定会挂在@乐帮帮 的这个榜上！你们等着看吧！哈哈哈。。。",
			"求攻略，求组队，求带徒，你们这些大神是怎么在@乐帮帮 挣这么多的呀？快来组队注册乐帮帮挣零花钱啊！！！再也不用担心老婆不给零花钱了........",
			"我最近比较穷，比较穷，比较穷，所有要赶快在@乐帮帮 赚点零花钱啊，乐帮帮的排行榜是我奋斗的目标，小伙伴们一起来" };

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);

		setContentView(R.layout.ranking_list_layout);
		ButterKnife.inject(this);

		setUpViews();
	}

	private void setUpViews() {
		setTitle("本周个人排行榜");
		setActionViewBackground(getResources().getColor(
				android.R.color.transparent));
		setTitleColor(getResources().getColor(android.R.color.black));
		setActionBarBackground(R.drawable.actionbar_task_detail_background);
		changeHomeActionStyle(R.drawable.actionbar_task_detail_btn,
				R.drawable.ic_detail_task_arrow_left);

		City city = AndroidUtil.getSelectedCity(this);
		String cityName = city.getName();

		// Names longer than four characters go through AndroidUtil.hidden with length 4 and '.',
		// so the segment label stays short.
		if (cityName.length() > 4) {
			cityName = AndroidUtil.hidden(city.getName(), 4, '.');
		}

		segmentedButton.addButtons("全国", cityName);
		// Starts on tab 0, matching the adapter set and the load at the end of this method.
		isNationwide = true;

		nationwideAdapter = new RankingListViewAdapter(this);
		cityAdapter = new RankingListViewAdapter(this);

		segmentedButton
				.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
					@Override
					public void onClick(int index) {
						// While a load with the wheel shown is running, the tap is undone, so the
						// active tab keeps matching the request in flight.
						if (isShownLoaderWheel()) {
							segmentedButton.resetSegmentedButton();
							return;
						}

						// The nationwide tab is emptied and reloaded from page 0 on every
						// selection, while the city tab below loads only when its adapter is empty
						// and otherwise keeps its earlier rows.
						if (index == 0) {
							((ListView) listView.getRefreshableView())
									.setAdapter(nationwideAdapter);
							((ListView) listView.getRefreshableView())
									.setSelection(nationwideScrollPosition);
							nationwideAdapter.clear();
							nationwideAdapter.notifyDataSetChanged();
							isNationwide = true;

							reloadNationwide();
						} else if (index == 1) {
							// Set before reloadCity so that the load reads false for isNationwide.
							isNationwide = false;

							((ListView) listView.getRefreshableView())
									.setAdapter(cityAdapter);
							((ListView) listView.getRefreshableView())
									.setSelection(cityScrollPosition);

							if (cityAdapter.getCount() == 0) {
								reloadCity();
							}
						}
					}
				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isNationwide) {
					nationwideScrollPosition = firstVisibleItem;
				} else {
					cityScrollPosition = firstVisibleItem;
				}
			}
		});

		listView.setOnRefreshListener(refreshListener);

		((ListView) listView.getRefreshableView()).setAdapter(nationwideAdapter);
		reloadNationwide();

		addShareAction();
	}

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull while a wheel load runs only shows a toast, so two requests do not append to
			// the same adapter at once.
			if (isShownLoaderWheel()) {
				AndroidUtil.displayToast(RankingListActivity.this, "正在加载数据...");
				return;
			}

			refreshList();
		}
	};

	/**
	 * Fetches the active tab's next page and appends it rather than replacing rows: after two
	 * non-empty loads nationwidePage is 2, so a pull sends startPos "2".
	 */
	private void refreshList() {
		loadRankings(2, isNationwide);
	}

	private void reloadNationwide() {
		nationwidePage = 0;
		loadRankings(1, isNationwide);
	}

	private void reloadCity() {
		nationwidePage = 0;
		loadRankings(1, isNationwide);
	}

	// flag 1: load with the loader wheel shown, flag 2: pull-to-refresh
	private void loadRankings(final int flag, final boolean isNationwide) {
		RequestParams requestParams = new RequestParams();
		// The city request also carries the selected city's id.
		if (isNationwide) {
			requestParams.put("startPos", "" + nationwidePage);
		} else {
			requestParams.put("startPos", "" + cityPage);
			City city = AndroidUtil.getSelectedCity(this);
			requestParams.put("cityId", "" + city.getCityId());
		}

		// Only flag 1 shows the wheel, and flag 2 relies on the pull-to-refresh header instead.
		if (flag == 1) {
			showLoaderWheel();
		}

		String url = ((LabawcsApp) getApplication())
				.getHttpUrl("1/accounts/getAccountRanking");
		HttpUtil.getWithHeaders(url, requestParams, getApplication(),
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {
					@Override
					public void onSuccessHandledException(String response) {
						// Ends whichever progress indicator this flag started.
						if (flag == 1) {
							hideLoaderWheel();
						} else if (flag == 2) {
							listView.onRefreshComplete();
						}

						JsonArray jsonArray = AndroidUtil
								.jsonElementToArray(new JsonParser()
										.parse(response).getAsJsonObject()
										.get("data"));

						// An empty page returns before the counter moves on, so the next pull asks
						// for the same startPos again.
						if (jsonArray.size() <= 0) {
							return;
						}

						Iterator<JsonElement> arrayIter = jsonArray.iterator();
						while (arrayIter.hasNext()) {
							JsonObject object = arrayIter.next()
									.getAsJsonObject();

							// isNationwide here is the parameter fixed when the request was made,
							// not the field, so rows go to the tab that asked for them.
							if (isNationwide) {
								nationwideAdapter.add(object);
							} else {
								cityAdapter.add(object);
							}
						}

						if (isNationwide) {
							nationwidePage++;
						} else {
							cityPage++;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);

						// On failure the page counter stays the same, so a retry asks for the same
						// page.
						if (flag == 1) {
							hideLoaderWheel();
						} else if (flag == 2) {
							listView.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Adds an image button to the action bar; extParams is created once and reused, and each click
	 * overwrites its title, text and image path.
	 */
	private void addShareAction() {
		ImageButton labelView = new ImageButton(this);
		labelView.setBackgroundResource(R.drawable.actionbar_task_detail_btn);
		labelView.setImageResource(R.drawable.transpond);
		final ShareSDKUtil.ExtShareParams extParams = new ShareSDKUtil.ExtShareParams();

		labelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Random randomGenerator = new Random();

				extParams.shareParams.setTitle("我在玩乐帮帮\"排行榜\"");
				extParams.shareParams.setText(shareTexts[randomGenerator
						.nextInt(shareTexts.length)]);

				// The snapshot shows the rows visible at click time.
				shareImage = AndroidUtil.convertViewToBitmap(contentLayout);
				registerResource(shareImage);

				String shareFolder = ShareSDKUtil
						.getWcsShareImageFolder(getApplicationContext());
				// A fixed file name, so each share overwrites the previous image.
				String fileName = "ranking_list.png";
				File dir = new File(shareFolder);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String imageUrl = dir.getAbsolutePath() + "/" + fileName;
				extParams.shareParams.setImagePath(imageUrl);

				try {
					FileOutputStream out = new FileOutputStream(imageUrl);
					// PNG is lossless, so Bitmap.compress ignores the quality value of 90.
					shareImage.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (IOException e) {
					// A write error is only printed, and the share dialog still opens with the
					// path set.
					e.printStackTrace();
				}

				ShareSDKUtil.displayPlatforms(RankingListActivity.this,
						extParams);
			}
		});

		this.addAction(labelView);
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
