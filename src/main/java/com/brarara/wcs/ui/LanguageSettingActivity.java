/*
 * Lets the user pick one language from the server's supported list and save it as the app
 * language. onCreateHandledException fills mList from AdminService.getSupportLanguages and flags
 * the entry matching SystemService's current language with "selectLanguage" = "1" and every other
 * entry with "0". List clicks move that flag through changeState, and getSelectLanguage reads it
 * back. The save menu item acts only when the flagged code differs from the current language,
 * ignoring case. It then sends the code's index to UserService, stores the code in SystemService
 * and relaunches the app's launch activity in a cleared task. mList is shared with the adapter, so
 * every change to it is followed by notifyDataSetChanged.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.SupportLanguagesViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * 语言选择界面.
 */
public class LanguageSettingActivity extends BaseWebViewActivity {

    /**
     * Assigned by ButterKnife.bind in onCreateHandledException and null until then.
     */
    @BindView(R.id.listview)
    public ListView listView;

    /**
     * Wraps mList itself, so rows change only after notifyDataSetChanged is called.
     */
    private EasyAdapter<JsonObject> mAdapter;

    /**
     * Holds the server's language objects, each with a "language" code plus a locally added
     * "selectLanguage" string, "1" or "0".
     */
    private ArrayList<JsonObject> mList;

    private MenuItem saveItem;

    /**
     * Rewrites the flag on every entry so that only the entry at position holds "1". For example,
     * with 3 entries and position 1 the flags become "0", "1", "0".
     */
    private void changeState(int position) {
        int languagesCount = mList.size();
        JsonObject selectLang;
        for (int i = 0; i < languagesCount; i++) {
            selectLang = mList.get(i);
            selectLang.remove("selectLanguage");
            if (i == position) {
                selectLang.addProperty("selectLanguage", "1");
            } else {
                selectLang.addProperty("selectLanguage", "0");
            }
        }
    }

    /**
     * Returns the "language" code of the first entry flagged "1". It returns null when no entry is
     * flagged, for example while the list is still empty or when no server entry matched the
     * stored language.
     */
    private String getSelectLanguage() {
        int languagesCount = mList.size();
        JsonObject selectLang;
        for (int i = 0; i < languagesCount; i++) {
            selectLang = mList.get(i);
            String avail = JsonUtils.jsonElementToString(selectLang.get("selectLanguage"));
            if (avail.equals("1")) {
                return JsonUtils.jsonElementToString(selectLang.get("language"));
            }
        }
        return null;
    }

    /**
     * Maps the code to the index the service expects: en 0, zh 1, ms 2, vi 3, km 4. Any other code
     * keeps the default 0.
     */
    private void updateLanguage(String language) {
        int languageIndex = 0;
        switch (language) {
            case "en":
                languageIndex = 0;
                break;
            case "zh":
                languageIndex = 1;
                break;
            case "ms":
                languageIndex = 2;
                break;
            case "vi":
                languageIndex = 3;
                break;
            case "km":
                languageIndex = 4;
                break;
        }
        // The request runs on the io scheduler and its result is observed on the main thread. The
        // caller does not wait for it, so the restart in the save handler starts right after this
        // call returns.
        UserService.getInstance().updateLanguage(languageIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject value) {
                        int status = JsonUtils.jsonElementToInteger(value.get("status"));
                    }
                });
    }

    @Override
    public void onCreateHandledException(Bundle bundle) {
        setContentView(R.layout.activity_language_setting);
        // Binding must come before setAdapter, because listView is null until ButterKnife fills
        // it.
        ButterKnife.bind(this);
        mList = new ArrayList<>();
        mAdapter = new EasyAdapter<>(this, SupportLanguagesViewHolder.class, mList);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Tapping the row that is already flagged changes nothing. When nothing is flagged,
        // getSelectLanguage is null and equals fails, so the tapped row becomes selected.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsonObject selectLang = mList.get(position);
                String languageStr = JsonUtils.jsonElementToString(selectLang.get("language"));
                if (!languageStr.equals(getSelectLanguage())) {
                    changeState(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // Each returned entry is appended in server order. If none matches SystemService's
        // language, no row starts flagged and saving does nothing until the user taps a row.
        AdminService.getInstance().getSupportLanguages()
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject value) {
                        JsonArray languages = JsonUtils.jsonElementToArray(value.get("languages"));
                        String language = SystemService.getInstance().getLanguage();
                        JsonObject selectLang;
                        for (JsonElement element : languages) {
                            selectLang = JsonUtils.jsonElementToJsonObject(element);
                            if (JsonUtils.jsonElementToString(selectLang.get("language")).equals(language)) {
                                selectLang.addProperty("selectLanguage", "1");
                                mList.add(selectLang);
                            } else {
                                selectLang.addProperty("selectLanguage", "0");
                                mList.add(selectLang);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the clear-all menu resource, with its single item retitled as a save action.
        getMenuInflater().inflate(R.menu.menu_clearall, menu);
        saveItem = menu.findItem(R.id.menuItem_clearAll);
        saveItem.setTitle(getResources().getString(R.string.alipay_save));
        saveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A selection must exist; isNotEmpty also rejects null.
                if (StringUtils.isNotEmpty(getSelectLanguage())) {
                    // If the chosen code equals the current one, ignoring case, nothing is sent
                    // and the app is not restarted.
                    if (!getSelectLanguage().equalsIgnoreCase(SystemService.getInstance().getLanguage())) {
                        updateLanguage(getSelectLanguage());
                        // 拿到selct language
                        SystemService.getInstance().setLanguage(getSelectLanguage());
                        //重新加载页面
                        Intent i = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        // NEW_TASK with CLEAR_TASK drops the existing activity stack, so the
                        // launch activity starts fresh after the new language is stored.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        return true;
    }
}
