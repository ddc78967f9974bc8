/*
 * Handles text shared into the app from another app. For a plain-text ACTION_SEND whose first clip
 * item has text, it opens WebActivity on a share page that carries that text. For other typed
 * ACTION_SEND shares it shows a hint in the message TextView. Returning from that page, or
 * pressing back, leads to MainActivity.
 */
package com.brarara.wcs.ui;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarara.core.common.Params;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.util.system.ActivityUtility;

public class ReceiveShareMessageActivity extends BaseWebViewActivity {

    /**
     * ButterKnife.bind fills this field, so it stays null until onCreateHandledException has set
     * the layout and bound the views.
     */
    @BindView(R.id.text_message)
    public TextView textMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the WebActivity started with request code 1
        if (requestCode ==1) {
            ActivityUtility.switchTo(this, MainActivity.class, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the user to MainActivity in place of the default back behaviour.
        ActivityUtility.switchTo(this, MainActivity.class, null);
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_receive_share_meaasge);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        ClipData clipData = intent.getClipData();
        // A share with another action, or one without a MIME type, leaves the screen showing only
        // its layout.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type) && clipData != null && clipData.getItemCount() > 0
                    && clipData.getItemAt(0).getText() != null) {
                ClipData.Item item = intent.getClipData().getItemAt(0);
                CharSequence text = item.getText();
                Params params = new Params();
                params.put("title", getResources().getString(R.string.privacy_policy_hint4));
                // Uri.encode percent-escapes the text so that spaces, ampersands and non-ASCII
                // characters stay inside the single data query value; for example "a b&c" becomes
                // "a%20b%26c".
                params.put("url", "http://m.app-host.example/activity/thirdPartyShare/index.html?data=" + Uri.encode(text.toString()));
                ActivityUtility.switchTo(this, WebActivity.class, params,1);
            } else {
                textMessage.setText(getResources().getString(R.string.privacy_policy_hint3));
            }
        }
    }
}
