/*
 * Shows the stores an assignment can be switched to and records the one the user taps. The
 * intent's "jsonObject" extra holds the assignment JSON, which gives assignmentId and projectId,
 * and "netFlag" picks the mode. With netFlag 1 the stores come from the server and a tap sends a
 * change request. Otherwise the stores are read from a local JSON file named after the project and
 * the selected city, and a tap opens LocalTaskWorkingActivity and saves the change offline. Both
 * loaders fill the shared storeList behind the adapter, so init must run before fillData.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.http.Response;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.LocalchangeStoreViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.ui.qr.LocalTaskWorkingActivity;
import com.brarara.wcs.upgrade.UpdateOfflineData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class LocalChangeStoreActivity extends BaseWebViewActivity {

    @BindView(R.id.lstV_data)
    public ListView pullToRefreshlsV;

    @BindView(R.id.layout_data)
    public FrameLayout layoutData;

    /**
     * Backing list shared by the adapter, both loaders and the click listener; a tapped row's
     * position indexes straight into it.
     */
    public ArrayList<JsonObject> storeList;

    private long assignmentId;
    private long projectId;
    private JsonObject jsonObject;
    private String questionJson;
    /**
     * Defaults to 0 when the extra is absent, which selects the offline path everywhere netFlag is
     * tested.
     */
    private int netFlag; //当 netFlag 等于1 时，为执行 Task With Net
    public EasyAdapter<JsonObject> adapter;

    @Override
    public void onCreateHandledException(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_tasks_changestore_local);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        questionJson = intent.getStringExtra("jsonObject");
        netFlag = intent.getIntExtra("netFlag", 0);
        jsonObject = JsonUtils.parseToJsonObject(questionJson);
        // Read once here; projectId drives the server store query and the offline file name, and
        // assignmentId keys both the server change and the offline save.
        assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
        projectId = JsonUtil.jsonElementToLong(jsonObject.get("projectId"));

        init();
        fillData();
    }

    private void init() {
        storeList = new ArrayList<>();
    }

    private void fillData() {
        // The adapter wraps this exact list object, so loaders add to storeList and then call
        // notifyDataSetChanged rather than replacing the list.
        adapter = new EasyAdapter<>(this, LocalchangeStoreViewHolder.class, storeList);
        pullToRefreshlsV.setAdapter(adapter);

        if (netFlag == 1) {
            getNetStoreList();
        } else {
            getStoreList();
        }

        pullToRefreshlsV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                JsonObject jsonObject = storeList.get(position).getAsJsonObject();
                long storeId = JsonUtil.jsonElementToLong(jsonObject.get("storeId"));
                if (netFlag == 1) {
                    uploadStoreId(storeId);
                } else {
                    // Offline choice: the next screen gets the untouched question JSON, the store
                    // change is saved under "offlineStoreChange", and finish() keeps Back from
                    // returning to this picker.
                    Intent intent = new Intent(LocalChangeStoreActivity.this, LocalTaskWorkingActivity.class);
                    intent.putExtra("jsonObject", questionJson.toString());
                    startActivity(intent);
                    UpdateOfflineData.changAndSaveStatus(assignmentId, "offlineStoreChange", storeId);
                    finish();
                }
            }
        });
    }

    /**
     * The query runs on an IO thread and its result reaches loadStoresFromResponse on the main
     * thread, where touching storeList and the adapter is allowed.
     */
    private void getNetStoreList() {
        TaskService.getInstance().getOfflineStores(projectId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                    }
                })
                .subscribe(this::loadStoresFromResponse);
    }


    /**
     * Runs on the calling thread. The store directory is read only when the offline files
     * directory holds an entry named "offlineStore". The wanted file is projectId_cityId.json,
     * e.g. project 12 in city 3 gives "12_3.json", and every store in its "stores" array is
     * appended.
     */
    private void getStoreList() {
        File storeFile = FileService.getInstance().getOfflineFilesDir();
        String[] fileName = storeFile.list();
        String[] offlineName = FileService.getInstance().getOfflineStoreSourceDir().list();
        boolean isExist = false;
        String storeUrl;
        String storeJson;
        JsonArray stores;
        for (String file : fileName) {
            if ("offlineStore".equals(file)) {
                for (String offName : offlineName) {
                    // This name does not depend on offName, so the same value is rebuilt on each
                    // pass and only compared with the current entry.
                    storeUrl =projectId + "_" + LocationService.getInstance().getSelectedCity().getCityId() + ".json";
                    String storePath = FileService.getInstance().getOfflineStoreSourceDir() + "/" + storeUrl;
                    if (storeUrl.equals(offName)) {
                        storeJson = OfflineUrl.readJson(storePath);
                        JsonObject storeObject = JsonUtils.parseToJsonObject(storeJson);
                        stores = storeObject.get("stores").getAsJsonArray();
                        for (JsonElement storeElement : stores) {
                            JsonObject store = JsonUtils.jsonElementToJsonObject(storeElement);
                            storeList.add(store);
                        }
                        isExist = true;
                    }
                }
                // Once the "offlineStore" entry has been handled, the remaining entries of the
                // files directory are not scanned.
                break;
            }
        }

        // When no matching file was found, the adapter is not notified and the progress view is
        // not hidden; only the empty message is shown.
        if (!isExist) {
            setEmptyViewVisible(layoutData, storeList, getResources().getString(R.string.change_store_message));
        } else {
            adapter.notifyDataSetChanged();
            hideProgressView(layoutData);
            setEmptyViewVisible(layoutData, storeList, getResources().getString(R.string.change_store_message));
        }
    }

    /**
     * Acts only on a meta code of 200; any other code leaves the list and the progress view
     * unchanged. A 200 reply with an empty "stores" array ends in the change_store_message empty
     * view.
     */
    private void loadStoresFromResponse(Response response) throws Exception {
        if (response.getMeta().getCode() == HttpURLConnection.HTTP_OK) {
            JsonArray stores = response.getData().getAsJsonArray("stores");
            for (JsonElement storeJson : stores) {
                JsonObject store = JsonUtils.jsonElementToJsonObject(storeJson);
                storeList.add(store);
            }
            adapter.notifyDataSetChanged();
            hideProgressView(layoutData);
            if (storeList.size() == 0) {
                setEmptyViewVisible(layoutData, storeList, getResources().getString(R.string.change_store_message));
            }
        }
    }

    private void uploadStoreId(long storeId) {
        TaskService.getInstance().changeStore(assignmentId, storeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                    }
                })
                .subscribe(this::handleChangeStoreResponse);
    }

    /**
     * Status 1 means the change took: the task built from the assignment JSON opens the next
     * screen and this one closes. Any other status shows a toast and keeps the picker open so
     * another store can be chosen. A non-200 meta code does nothing.
     */
    private void handleChangeStoreResponse(Response response) throws Exception {
        if (response.getMeta().getCode() == HttpURLConnection.HTTP_OK) {
            int status = JsonUtil.jsonElementToInteger(response.getData().get("status"));
            if (status == 1) {
                CommonSwitch.switchToAQActivity(this, JsonObjToEntityUtils.getTask(jsonObject), jsonObject);
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.update_storeid), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem search = menu.findItem(R.id.menu_item_search);
        search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // switchFlag 1 and the current netFlag are passed along, so the search screen can
                // continue this same store change in the same mode; this picker stays open
                // underneath.
                Intent intent = new Intent(LocalChangeStoreActivity.this, LocalWorkingSearchActivity.class);
                intent.putExtra("jsonObject", questionJson.toString());
                intent.putExtra("switchFlag", 1);
                intent.putExtra("netFlag", netFlag);
                startActivity(intent);
                return true;
            }
        });
        return true;
    }
}
