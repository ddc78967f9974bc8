/*
 * Push settings screen. On creation it binds the views, maps each push toggle to its server flag
 * name, shows the locally saved device push state and then loads the server flags. Once the flags
 * are loaded, every toggle gets the same listener, which sends only its own flag as 1 or 0,
 * disables the switch until the reply arrives and puts it back if the request fails. The device
 * push state is also kept locally under isPushOn, updated after the load and after a successful
 * device change.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;

import java.util.HashMap;
import java.util.Map;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Push settings: device push and the push types (approval, rework, settlement, freeze, payment).
 * The switches show the server's flags; a change is sent back at once.
 */
public class NotificationActivity extends BaseWebViewActivity {
    public TextView textViewSettingNotice;
    public TextView txtV_footmark;
    public ToggleButton toggBtnDevicePush;
    public ToggleButton toggBtnApprovePush;
    public ToggleButton toggBtnReworkPush;
    public ToggleButton toggBtnSettlePush;
    public ToggleButton toggBtnFreezePush;
    public ToggleButton toggBtnPaymentPush;
    public TextView textViewSettingApprove;

    /**
     * Keyed by the toggle instance, so one shared listener can tell which flag a change belongs
     * to.
     */
    private final Map<ToggleButton, String> flagNames = new HashMap<>();

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notification);
        ButterKnife.bind(this);
        flagNames.put(toggBtnDevicePush, "devicePushFlag");
        flagNames.put(toggBtnApprovePush, "approvePushFlag");
        flagNames.put(toggBtnReworkPush, "reworkPushFlag");
        flagNames.put(toggBtnSettlePush, "settlePushFlag");
        flagNames.put(toggBtnFreezePush, "freezePushFlag");
        flagNames.put(toggBtnPaymentPush, "paymentPushFlag");
        // Until the server answers, the device switch shows the stored value, which defaults to
        // on.
        toggBtnDevicePush.setChecked(SpUtils.decodeBoolean("isPushOn", true));
        loadPushFlags();
    }

    private void loadPushFlags() {
        UserService.getInstance().getPushFlag()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObj) {
                        for (Map.Entry<ToggleButton, String> entry : flagNames.entrySet()) {
                            // The listener is removed before setChecked so that applying a server
                            // value is not sent straight back as a change. Reattaching it
                            // afterwards means user changes are sent only once the flags have
                            // loaded.
                            entry.getKey().setOnCheckedChangeListener(null);
                            // A flag missing from the reply leaves its switch as it was, and any
                            // value other than 1 turns the switch off.
                            if (jsonObj.has(entry.getValue())) {
                                entry.getKey().setChecked(JsonUtil.jsonElementToInteger(jsonObj.get(entry.getValue())) == 1);
                            }
                            entry.getKey().setOnCheckedChangeListener(NotificationActivity.this::onPushToggled);
                        }
                        // Saves the device switch as it stands after the load, so the stored value
                        // matches the server's devicePushFlag when the reply has one.
                        SpUtils.encode("isPushOn", toggBtnDevicePush.isChecked());
                    }
                });
    }

    private void onPushToggled(CompoundButton button, boolean isChecked) {
        final String flagName = flagNames.get(button);
        Map<String, Object> params = new HashMap<>();
        params.put(flagName, isChecked ? 1 : 0);
        // Disabling the switch stops the user from starting a second update for the same flag
        // while this one is running.
        button.setEnabled(false);
        UserService.getInstance().updateDevicePushFlagV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                    // On error the switch is reset to its former state with the listener detached,
                    // so the reset sends no request of its own.
                    button.setEnabled(true);
                    button.setOnCheckedChangeListener(null);
                    button.setChecked(!isChecked);
                    button.setOnCheckedChangeListener(this::onPushToggled);
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObj) {
                        button.setEnabled(true);
                        // Only the device flag is mirrored locally; the other flags are not saved
                        // on the device.
                        if ("devicePushFlag".equals(flagName)) {
                            SpUtils.encode("isPushOn", isChecked);
                        }
                    }
                });
    }
}
