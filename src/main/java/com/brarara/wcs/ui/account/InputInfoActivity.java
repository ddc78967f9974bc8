/*
 * Lets the user type one profile value whose label arrives in the "info" extra and whose profile
 * slot arrives in "seq". The title and the field label are built from that label. The save menu
 * item ignores empty input. When the label matches the mail string, the text must pass the email
 * check; it is then saved to the server in the background and returned to the caller as
 * INPUT_EMAIL before the screen finishes. Back and the home button return INPUT_NOTHING instead.
 */
package com.brarara.wcs.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.StringUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.mine.MyInfoActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 输入信息
 *
 */
@WcsActivityAnnotation(needLogin = true)
public class InputInfoActivity extends BaseWebViewActivity {
    @BindView(R.id.et_value) public EditText et_value;
    @BindView(R.id.tv_info) public TextView tv_info;
    private String strInfo;
    private int seq;
    private MenuItem item;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState){
        setContentView(R.layout.activity_account_inputinfo);
        ButterKnife.bind(this);

        initAllDatas();
    }

    /**
     * seq falls back to -1 when the extra is absent and is sent as-is in the save request.
     */
    private void initAllDatas() {
        strInfo = getStringExtra("info");
        seq = this.getIntegerExtra("seq", -1);

        setTitle(getResources().getString(R.string.reg_input) + strInfo);
        tv_info.setText(strInfo + ":");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        MenuItem item = menu.findItem(R.id.menuItem);
        item.setIcon(ResourceReader.readDrawable(this,
                R.drawable.ic_menu_save));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                // The untrimmed text is tested here, so input made only of spaces passes this
                // check and reaches the email test, which trims it.
                if (StringUtils.isEmpty(et_value.getText().toString())) {
                    return true;
                }
                if (strInfo.equals(getResources().getString(R.string.msg_user_mail))) {
                    if (StringUtil.isEmail(et_value.getText().toString().trim())) {
                        // The save runs asynchronously. The screen returns INPUT_EMAIL and finishes
                        // without waiting for the response.
                        executeSaveSelect(-1, et_value.getText().toString().trim());
                        intent.putExtra("input_value", et_value.getText().toString().trim());
                        setResult(MyInfoActivity.INPUT_EMAIL, intent);
                    } else {
                        // An invalid email keeps the screen open and shows a toast with duration
                        // 2000.
                        SuperToast.create(InputInfoActivity.this,
                                getResources().getString(R.string.msg_toast_mail),
                                2000).show();
                        return true;
                    }

                }
                ActivityUtility.finish(InputInfoActivity.this);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, but only home does anything.
        if (item.getItemId() == android.R.id.home) {
            back();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        back();
    }
    /**
     * 返回
     */
    private void back() {
        // INPUT_NOTHING differs from the save result INPUT_EMAIL, so the caller can tell a cancel from a save.
        setResult(MyInfoActivity.INPUT_NOTHING, new Intent());
        ActivityUtility.finish(this);
    }


    /**
     * Builds one profile entry. A selectId other than -1 is sent as the numeric value; otherwise
     * the text content is sent. Both forms carry this.seq. The body nests the array under
     * "profiles" twice: for content "x" and seq 3 the map holds profiles ->
     * {"profiles":[{"value":"x","seq":3}]}.
     */
    private void executeSaveSelect(int selectId, String content) {
        Map<String, Object> params = new HashMap<>();
        JsonArray jsonArray = new JsonArray();
        JsonObject profileObject = new JsonObject();
        if (selectId != -1) {
            profileObject.addProperty("value", selectId);
        } else {
            profileObject.addProperty("value", content);
        }
        profileObject.addProperty("seq", this.seq);

        JsonObject object = new JsonObject();
        jsonArray.add(profileObject);
        object.add("profiles", jsonArray);
        params.put("profiles", object);

        // Results are observed on the main thread so the callback can show a toast. A status of 0
        // counts as saved, and any other status as failed.
        UserService.getInstance().updateMyProfilesV2_2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject returnJsonObj) {
                        int code = returnJsonObj.get("status").getAsInt();
                        if (code == 0) {
                            SuperToast.create(InputInfoActivity.this,
                                    getResources().getString(R.string.msg_save_success),
                                    2000).show();
                        } else {
                            SuperToast.create(InputInfoActivity.this,
                                    getResources().getString(R.string.msg_save_fail),
                                    2000).show();
                        }
                    }
                });
    }
}
