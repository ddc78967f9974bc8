// Stand-in for the yjf offer wall SDK's landing page screen: the ad server can't be had, so it
// shows the placeholder.
package com.lorririo.yjf.sdk.view;

import android.app.Activity;
import android.os.Bundle;

public class DetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new PlaceholderView(this));
    }
}
