/*
 * Fills one ranking row from a customer's name and reward, together with the list position. The
 * top three positions get medal drawables and later positions show their rank number.
 * resetHolderView clears both the medal and the text, and it must run before populateFrom on a
 * reused row.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;

public class RankingListViewJsonHolder {
    @InjectView(R.id.rankingTextView)
    TextView rankingTextView;

    @InjectView(R.id.customerNameTextView)
    TextView customerNameTextView;

    @InjectView(R.id.rewardTextView)
    TextView rewardTextView;

    public RankingListViewJsonHolder(Activity activity, View view) {
        ButterKnife.inject(this, view);
    }

    public void populateFrom(JsonObject jsonObject, int position) {
        // The zero-based index becomes the rank, so index 0 is rank 1 and index 3 shows "4".
        position = position + 1;//把位置下标转换为相对自然排名的值,自然从1开始
        String customerName = AndroidUtil.jsonElementToString(jsonObject.get("customerName"));
        // reward is read with getAsString directly, so a record without a reward member throws
        // here.
        String reward = jsonObject.get("reward").getAsString();

        //显示排行
        if (position == 1) {
            // The medal is drawn at the left with no text, and it relies on resetHolderView having
            // emptied the text beforehand.
            rankingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_first, 0, 0, 0);
        } else if (position == 2) {
            rankingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_second, 0, 0, 0);
        } else if (position == 3) {
            rankingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_third, 0, 0, 0);
        } else {
            rankingTextView.setText(position + "");
        }

        //显示信息
        customerNameTextView.setText(customerName);
        // The reward text comes from AndroidUtil.subZeroAndDot and is followed by 元.
        rewardTextView.setText(AndroidUtil.subZeroAndDot(reward) + "元");
    }

    public void resetHolderView() {
        // Passing 0 for every side removes any medal drawable left from the previous item.
        rankingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rankingTextView.setText("");
    }

}
