/*
 * Builds a tappable list of survey links from a server reply, one row per entry, with each row
 * opening its link in a web view. onCreateHandledException binds layoutContainer, shows a progress
 * view and requests getCustomerSurveyInfoV2 on the io scheduler, delivering the reply on the main
 * thread. generateSurverys then builds each row in code as a RelativeLayout holding an optional
 * icon, the name and a right arrow, or shows the empty view when the array is empty. The progress
 * view is hidden in both of those cases.
 */
package com.brarara.wcs.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class CustomerProfilesActivity extends BaseWebViewActivity {

    @BindView(R.id.layout_container)
    public LinearLayout layoutContainer;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_surveyinfo);
        // ButterKnife.bind must follow setContentView, because it looks up layout_container in the
        // inflated content and fails if the id is not there yet.
        ButterKnife.bind(this);
        showProgressView();
        getSurveryInfo();
    }
    private void generateSurverys(JsonArray surveys) {
        int count = surveys.size();
        if (count > 0) {
            // leftWidth is the icon's left margin and a tenth of it is the text's; for example, if
            // leftWidth comes out as 45, the text margin is 4 after integer division.
            int leftWidth = DensityUtils.dipTopx(this,20.F);
            int paddingHeight = DensityUtils.dipTopx(this,15.f);

            // A single LayoutParams object is shared by every row and never modified after it is
            // created.
            RelativeLayout.LayoutParams itemParam =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < count; i++) {
                RelativeLayout newRow = new RelativeLayout(this);
                newRow.setClickable(true);
                newRow.setBackgroundResource(R.drawable.selector_only_bottom_seperator);
                newRow.setLayoutParams(itemParam);

                String icon = JsonUtil.jsonElementToString(surveys.get(i).getAsJsonObject().get("icon"));
                final String name = JsonUtil.jsonElementToString(surveys.get(i).getAsJsonObject().get("name"));
                final String link =JsonUtil.jsonElementToString(surveys.get(i).getAsJsonObject().get("link"));

                if (StringUtils.isNotEmpty(icon)) {
                    RelativeLayout.LayoutParams iconParam =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    iconParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    iconParam.leftMargin= leftWidth;
                    final ImageView imageView = new ImageView(this);
                    // Ids start at 1 because a RIGHT_OF anchor of 0 acts as no rule in
                    // RelativeLayout; each id only has to be unique within its own row.
                    int id = (i + 1);
                    imageView.setId( id);
                    imageView.setLayoutParams(iconParam);
                    ImageLoader.getInstance().displayImage(icon, imageView);
                    newRow.addView(imageView);
                }

                RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                // Place the text right of the icon, if the row has one
                if (newRow.getChildCount() > 0) {
                    // At this point the icon is the row's only child, so child 0 is the icon;
                    // without an icon the text gets no RIGHT_OF rule and sits at the left edge
                    // with only its small margin.
                    textParam.addRule(RelativeLayout.RIGHT_OF, newRow.getChildAt(0).getId());
                }
                textParam.leftMargin= leftWidth/10;

                TextView tv = new TextView(this);
                tv.setPadding(0, paddingHeight, 0, paddingHeight);
                tv.setLayoutParams(textParam);
                tv.setText(name);
                newRow.addView(tv);

                RelativeLayout.LayoutParams rightImageParam =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rightImageParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                rightImageParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                rightImageParam.rightMargin= ResourceReader.readDimen(this,R.dimen.mine_arrow_marginright);
                final ImageView rightimage = new ImageView(this);
                rightimage.setLayoutParams(rightImageParam);
                rightimage.setBackgroundResource(R.drawable.ic_arrow);
                newRow.addView(rightimage);

                // name and link are final locals captured on each iteration, so every row opens
                // its own entry.
                newRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("url", link);
                        jsonObject.addProperty("name", name);
                        CommonSwitch.switchToWebViewActivity(CustomerProfilesActivity.this, jsonObject);
                    }
                });
                layoutContainer.addView(newRow);

            }
        }else{
            // An empty list is passed to show the empty view instead of rows.
            setEmptyViewVisible(new ArrayList<JsonObject>());
        }
        // Reached on both the filled and the empty path, so the progress view from
        // onCreateHandledException is hidden once the reply is handled.
        hideProgressView();

    }


    private void getSurveryInfo(){
        // subscribeOn moves the request onto the io scheduler and observeOn delivers results on
        // the main thread, where success changes views; the empty doOnError lets errors pass
        // through to the subscriber.
        UserService.getInstance().getCustomerSurveyInfoV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(err -> {
                }).subscribe(new WcsSubscriber(this) {


            @Override
            public void success(JsonObject datas) {
                JsonArray surveys = JsonUtil.jsonElementToArray(datas.get("surveys"));
                generateSurverys(surveys);
            }

        });

    }


}
