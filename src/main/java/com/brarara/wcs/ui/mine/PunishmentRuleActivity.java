/*
 * Shows a rules page in the inherited web view. The title comes from a string resource, and the
 * URL comes from the "rulesUrl" extra, falling back to a fixed help page when the extra is absent.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.WebActivity;

public class PunishmentRuleActivity extends WebActivity
{

    @Override
    public void onCreateHandledException(Bundle savedInstanceState)
    {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setTitle(getResources().getString(R.string.msg_reward));
        targetUrl = getStringExtra("rulesUrl",
                "https://m.taskapp.example/help/");
        showProgressView();
        setContentView(webView);
        webView.loadUrl(targetUrl);
    }

}
