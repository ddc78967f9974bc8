/*
 * Shows the news SDK's portal in a bare FragmentActivity by putting a new NewsPortalFragment into
 * the layout's container.
 */
package com.brarara.wcs.ui.ad;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brarara.wcs.R;
import com.mob.newssdk.NewsPortalFragment;

public class NewsPortalActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_portal);
        NewsPortalFragment newsPortalFragment = NewsPortalFragment.newInstance();
        // The commit runs at once and tolerates state that has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newsPortalFragment).commitNowAllowingStateLoss();
    }
}
