/*
 * Declares a holder for a recommended-app row with two private TextView fields; its constructor,
 * populateFrom and reset leave the fields and the row view unchanged.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

public class RecommendationAppListJsonHolder {

    private TextView firstTextView;
    private TextView secondTextView;

    public RecommendationAppListJsonHolder(View view) {
    }

    public void populateFrom(JsonObject jsonObject) {

    }

    protected void reset() {

    }
}
