/*
 * Fills one task row from a HashMap. The ad text, number and icon are set in every case. The name,
 * task text and point-detail text depend on task_count and clickType. A task_count of "-1" takes
 * one branch; otherwise clickType chooses between the plain name and a name with a suffix plus
 * task lines parsed from the tasks JSON.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brarara.wcs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLTaskListViewJsonHolder {

	@InjectView(R.id.textView_appname)
	TextView textView_appname;

	@InjectView(R.id.textView_adtext)
	TextView textView_adtext;

	@InjectView(R.id.textView_beanNum)
	TextView textView_beanNum;

	@InjectView(R.id.textView_adTaskText)
	TextView textView_adTaskText;

	@InjectView(R.id.textView_adPoints)
	TextView textView_adPoints;

	@InjectView(R.id.imageView_icon)
	ImageView appIcon;

	public DLTaskListViewJsonHolder(final Activity activity, View view) {
		ButterKnife.inject(this, view);
	}

	public void populateFrom(HashMap<String, Object> map) {
		// task_count is compared as a string, so both an Integer -1 and the String "-1" match.
		// This branch ignores clickType and tasks and builds the point-detail text from number.
		if (String.valueOf(map.get("task_count")).equals("-1")) {
			textView_appname.setText(map.get("name").toString());
			textView_adTaskText.setText("");
			textView_adPoints.setText("奖励明细:" + "激活可得"
					+ map.get("number").toString() + "分钱");
		} else {
			textView_adPoints.setText("");
			// Unboxing to boolean requires clickType to be present; a null value throws
			// NullPointerException.
			boolean clickType = (Boolean) map.get("clickType");
			if (clickType) {
				textView_appname.setText(map.get("name").toString());
				textView_adTaskText.setText("");
			} else {
				textView_appname.setText(map.get("name") + "(有深度任务)");
				JSONArray taskArray = null;
				try {
					// The toString of tasks must parse as a JSON array text.
					taskArray = new JSONArray(map.get("tasks").toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String itemName = null;
				// Each task adds its name, its step_rmb and the unit. For example,
				// [{name:"A",step_rmb:1},{name:"B",step_rmb:2}] yields "A1分钱\nB2分钱", because a
				// newline follows only the first entry appended. A task whose read throws
				// JSONException is skipped after its stack trace is printed.
				for (int i = 0; i < taskArray.length(); i++) {
					JSONObject task;
					try {
						task = (JSONObject) taskArray.get(i);
						if (itemName != null) {
							itemName += task.get("name").toString()
									+ task.get("step_rmb") + "分钱";
						} else {
							itemName = task.get("name").toString()
									+ task.get("step_rmb").toString() + "分钱"
									+ "\n";
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				textView_adTaskText.setText(itemName);
			}
		}
		textView_adtext.setText(map.get("text").toString());
		// String.valueOf shows "null" for a missing number, whereas the toString calls on text and
		// icon need those keys present.
		textView_beanNum.setText(String.valueOf(map.get("number")));
		// 显示网络上的图片
		String img = map.get("icon").toString();
		// The image is loaded only for a non-empty icon URL. With an empty one, appIcon keeps
		// whatever a recycled row last displayed.
		if (StringUtils.isNotEmpty(img)) {
			ImageLoader.getInstance().displayImage(img, appIcon);
		}
	}
}
