/*
 * Singleton entry point for reading or consuming a user's score and for opening the score wall
 * page. Each operation checks for a device uuid. When the uuid is missing, it initializes YjfSDK
 * with a listener object that carries the request. Otherwise it proceeds directly, running score
 * calls on a new thread.
 */
package com.lorririo.yjf.scorewall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lorririo.yjf.sdk.AppConstants;
import com.lorririo.yjf.sdk.YjfSDK;
import com.lorririo.yjf.sdk.util.NetworkUtil;
import com.lorririo.yjf.sdk.view.WallActivity;
import com.lorririo.yjf.sdk.widget.UpdateScordNotifier;

public class ScoreWallSDK {

	public static ScoreWallSDK instance = null;

	Context context;
	private SharedPreferences preferences;

	private ScoreWallSDK() {
	}

	/**
	 * 获取实例
	 */
	public static ScoreWallSDK getInstance(Context context) {
		// Each call rebinds the context and reopens the private preferences, so the latest
		// caller's context is used from then on.
		if (instance == null) {
			instance = new ScoreWallSDK();
		}
		instance.context = context;
		instance.preferences = context.getSharedPreferences(
				"com.emar.escore.sdk.SharedPreferences", Context.MODE_PRIVATE);

		return instance;
	}

	UpdateScordNotifier notifier = null;

	/**
	 * 消耗用户积分
	 */
	public void consumeScore(Context context, UpdateScordNotifier allNotifier,
			int score) {

		// Initialization failures are reported as type 2, code 400 when a notifier is given. With
		// a uuid present, a ScoreTask flagged false with the amount runs on its own thread.
		if (NetworkUtil.getUuid(context) == null
				|| NetworkUtil.getUuid(context).equals("")) {
			try {
				YjfSDK sdk = YjfSDK.getInstance(context,
						new ConsumeScoreInitListener(this, allNotifier, context, score));
				sdk.initInstance("", "", "", "");
			} catch (Exception e) {
				if (allNotifier != null) {
					allNotifier.updateScoreFailed(2, 400,
							"消耗失败!");
				}
			}
		} else {
			Thread thread = new Thread(new ScoreTask(this, allNotifier, context, false,
					score));
			thread.start();
		}
	}

	/**
	 * 获取用户积分
	 */
	public void getScore(Context context, UpdateScordNotifier allNotifier) {

		// Works like consumeScore, but with failure type 1 and a ScoreTask flagged true with an
		// amount of 0.
		if (NetworkUtil.getUuid(context) == null
				|| NetworkUtil.getUuid(context).equals("")) {
			try {
				YjfSDK sdk = YjfSDK.getInstance(context, new GetScoreInitListener(this,allNotifier,context));
				sdk.initInstance("", "", "", "");
			} catch (Exception e) {
				if (allNotifier != null) {
					allNotifier.updateScoreFailed(1, 400, "查询失败!");
				}
			}
		} else {

			Thread thread = new Thread(new ScoreTask(this, allNotifier, context, true, 0));

			thread.start();
		}

	}

	public void showScoreWall() {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "请检查您的网络！", Toast.LENGTH_SHORT).show();
			NetworkUtil.handleNetworkError(context,AppConstants.networkError);
			return;
		}
		// The page path comes from the stored scoreUrl preference and defaults to
		// vm1/scorewall.html.
		String url = "http://sdk.adwall.example/EScore_Service/" + preferences.getString("scoreUrl","vm1/scorewall.html");
		if (NetworkUtil.getUuid(context) == null
				|| NetworkUtil.getUuid(context).equals("")) {
			try {
				YjfSDK sdk = YjfSDK.getInstance(context, new ShowWallInitListener(this, url));

				sdk.initInstance("", "", "", "");
			} catch (Exception e) {
				if (notifier != null) {
					notifier.updateScoreFailed(1, 400,
							"打开积分墙失败!");
				}
			}
		} else {
			Intent intent = new Intent(context, WallActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("pageType", 0);
			// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

}
