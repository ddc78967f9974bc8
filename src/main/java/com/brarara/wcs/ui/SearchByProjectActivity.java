/*
 * Shows a screen with an up button that reuses the search layout. No views are wired and no search
 * is started here.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.view.View;

import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

public class SearchByProjectActivity extends BaseWebViewActivity {

    /**
     * The click handler has an empty body, so assigning it does nothing.
     */
    private View.OnClickListener txtSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_search);
    }


}
