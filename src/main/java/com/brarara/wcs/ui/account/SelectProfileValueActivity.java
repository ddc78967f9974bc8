/*
 * Shows JSON option values in a ListView. On creation it inflates the layout, binds the list view,
 * and then attaches an adapter that renders each JsonObject in datalist through
 * ProfileValueItemViewHolder.
 */
package com.brarara.wcs.ui.account;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ProfileValueItemViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;

import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class SelectProfileValueActivity extends BaseWebViewActivity {
    @BindView(R.id.lv_optionValues)
    public ListView lv_optionValues;
    private EasyAdapter<JsonObject> optionValueAdapter;

    private ArrayList<JsonObject> datalist = new ArrayList<>();

    private void initAllDatas() {
        optionValueAdapter = new EasyAdapter<>(this, ProfileValueItemViewHolder.class, datalist);
        lv_optionValues.setAdapter(optionValueAdapter);
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_profile_value);
        // Must follow setContentView so the view exists, and must precede initAllDatas, which
        // dereferences lv_optionValues.
        ButterKnife.bind(this);
        initAllDatas();
    }
}
