/*
 * Registers the app id from the wx_api_id string resource through an IWXAPI created by
 * WXAPIFactory whenever this receiver gets any broadcast, without checking the intent's action.
 */
package com.brarara.wcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarara.wcs.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinRegisterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(context.getString(R.string.wx_api_id));
    }

}
