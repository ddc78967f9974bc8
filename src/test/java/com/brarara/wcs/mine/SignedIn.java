package com.brarara.wcs.mine;

import android.content.Intent;

import com.brarara.service.entity.UserV2;
import com.brarara.service.http.Response;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Signs a new customer up through the app's one-click registration call and keeps it as the app's user. */
final class SignedIn {

    private SignedIn() {
    }

    static UserV2 newCustomer() {
        return keep(false, String.valueOf(13000000000L + System.nanoTime() % 1000000000L));
    }

    /** Signs a customer already on file in (stubs/server/data.json) through the one-click sign-in call. */
    static UserV2 existing(String cellphone) {
        return keep(true, cellphone);
    }

    private static UserV2 keep(boolean existing, String cellphone) {
        Map<String, Object> params = new HashMap<>();
        params.put("cellphone", cellphone);
        params.put("countryCode", 86);
        Response[] answer = new Response[1];
        (existing ? UserService.getInstance().quickLogin(params) : UserService.getInstance().quickRegister(params))
                .subscribe(r -> answer[0] = r);
        Wait.until(() -> answer[0] != null);
        JsonObject data = answer[0].getData();
        UserV2 user = new UserV2();
        user.setUserId(data.get("customerId").getAsLong());
        user.setUserName(data.get("customerName").getAsString());
        user.setToken(data.get("token").getAsString());
        user.setUserNumberPhone(data.get("cellphone").getAsString());
        user.setCountryCode(data.get("countryCode").getAsInt());
        UserService.getInstance().saveUser(user);
        SpUtils.encode("isFirstIn", false);
        return user;
    }

    /** The main screen as the splash starts it, with the tab of the given id clicked. */
    static MainActivity mainOnTab(int tabId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Tap.on(main.findViewById(tabId));
        ShadowLooper.idleMainLooper();
        return main;
    }
}
