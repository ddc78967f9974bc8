/*
 * Scanner screen built on CaptureActivity that decides what a scanned code means. With an expected
 * barCode extra it returns whether the scan matches it. Otherwise URLs go to ActivityUtility's
 * scan dispatcher and any other text becomes a one-result task search. A search with hits returns
 * the keyword, filters and raw response to the caller; no hits or an error shows a toast and
 * resumes scanning.
 */
package com.brarara.wcs.ui.qr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.zxing.Result;
import com.brarara.common.JsonUtil;
import com.brarara.common.LabaURLUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.sqlite.SearchAssignHistoryTable;
import com.brarara.service.sqlite.SearchHistoryTable;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.scan.CaptureActivity;
import com.brarara.wcs.ui.widget.CustomProgress;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WcsQrCodeActivity extends CaptureActivity {
    /**
     * The -1 values in these fields mean "not given"; searchTasks adds a filter only when its
     * value differs from -1.
     */
    private long tagId = -1L;
    private int sorting = -1;
    private long projectId = -1L;
    private int defaultCodeType = 13;
    private String barCode = "";
    private int searchType = -1;
    /**
     * Created on the first keyword search and reused afterwards; the search callbacks rely on it
     * being non-null.
     */
    private CustomProgress loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagId = getIntent().getLongExtra("tagId", -1);
        sorting = getIntent().getIntExtra("sorting", -1);
        projectId = getIntent().getLongExtra("projectId", -1);
        searchType = getIntent().getIntExtra("searchType", -1);
        // getStringExtra returns null when the extra is absent; StringUtils.isNotEmpty treats null
        // and "" alike, so either means "no expected code".
        barCode = getIntent().getStringExtra("barCode");
    }

    private void handleScanResult(String resultStr) {
        // Verification mode: the scan is only compared with barCode and returned, with no lookup
        // or dispatch.
        if(StringUtils.isNotEmpty(barCode)){
            Intent intent = new Intent();
            intent.putExtra("scanQrCodeResult", resultStr);
            // mode is the field inherited from CaptureActivity, returned so the caller knows which
            // code format was read.
            intent.putExtra("codeType", mode);
            if(StringUtils.isNotEmpty(barCode)){
                // Exact, case-sensitive comparison: expecting "ABC" and scanning "abc" gives
                // isCorrect false.
                if(barCode.equals(resultStr)){
                    intent.putExtra("isCorrect",true);
                }else{
                    intent.putExtra("isCorrect",false);
                }
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else{
            // The app's own URL forms and any other http or https URL both go to
            // dispatchAfterScan; only text that is neither is searched.
            if (!LabaURLUtil.isWCSUrl(resultStr) && !LabaURLUtil.isWeiChaiShiUrl(resultStr)) {
                if (URLUtil.isHttpsUrl(resultStr) || URLUtil.isHttpUrl(resultStr)) {
                    Log.wtf("scancode wcsQ","2");
                    dispatchAfterScan(resultStr);
                } else {
                    if (loadingDialog == null) {
                        loadingDialog = CustomProgress.show(this, getResources().getString(R.string.msg_qr_find),
                            false, null);
                    } else {
                        loadingDialog.show();
                    }
                    Log.wtf("scancode wcsQ","3");
                    // The tagId field from the launch extras is passed on as the search filter.
                    searchTasks(resultStr, tagId);
                }
            } else {
                Log.wtf("scancode wcsQ","1");
                dispatchAfterScan(resultStr);
            }
        }
    }

    private void searchTasks(final String keyword, final long tagId) {
        Map<String, Object> params = new HashMap<>();
        // With a searchType the scan is saved in the assignment search history and only searchType
        // is sent. Otherwise it goes into the general history, with the selected city and
        // whichever of sorting, tagId and projectId were given.
        if(searchType != -1){//后去评估详情页进入有搜索
            SearchAssignHistoryTable.getInstance().insertSearchRecord(keyword);
            params.put("searchType",searchType);
        }else{
            SearchHistoryTable.getInstance().insertSearchRecord(keyword);
            params.put("cityId", (int) LocationService.getInstance().getSelectedCity().getCityId());
            if(sorting != -1){
                params.put("sorting", sorting);
            }
            if(tagId != -1){
                params.put("tagId", tagId);
            }
            if(-1 != projectId){
                params.put("projectId", projectId);
            }
        }
        params.put("keyword", keyword);

        // add current location
        double[] curLocation = LocationService.getInstance().getLocation();
        if(curLocation != null) {
            // Location is read as index 0 longitude and index 1 latitude and is skipped when there
            // is no fix.
            params.put("longitude", curLocation[0]);
            params.put("latitude", curLocation[1]);
        }
        // Page 1 with count 1 is enough, because only totalNum decides the outcome; with totalNum
        // 5, for example, the scan succeeds and the caller gets the full response text.
        params.put("page", 1);
        params.put("count", 1);
        (searchType != -1 ? TaskService.getInstance().getMyAssignTasksV2_2(params)
                : TaskService.getInstance().searchTasksByKeywordV2(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> dismissAndRestartPreview(throwable))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        // loadingDialog is set here, since handleScanResult creates it before
                        // calling searchTasks.
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        int totalNum = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
                        if (totalNum > 0) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("scanQrCodeResult", keyword);
                            resultIntent.putExtra("codeType",mode);
                            resultIntent.putExtra("tagId",tagId);
                            resultIntent.putExtra("sorting",sorting);
                            resultIntent.putExtra("projectId",projectId);
                            // The raw response goes back as JSON text, together with the filters
                            // used, so the caller has the search result with the keyword.
                            resultIntent.putExtra("scanQrCodeRequestResult", jsonObject.toString());
                            Log.wtf("EXTRA_SCAN_QR_CODE_REQUEST_RESULT", jsonObject.toString());
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        } else {
                            Toast toast = Toast.makeText(WcsQrCodeActivity.this, getResources().getString(R.string.task_noResults), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // A zero delay resumes scanning at once so the user can try another
                            // code.
                            restartPreviewAfterDelay(0);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure the dialog closes and scanning resumes with a weak-network
                        // toast, so the user is not left on a frozen preview.
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast toast =Toast.makeText(WcsQrCodeActivity.this, getResources().getString(R.string.net_connection_weak), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        restartPreviewAfterDelay(0);
                    }
                });
    }

    /**
     * Runs from doOnError before the subscriber's onError; it declares Exception to fit the RxJava
     * Consumer signature.
     */
    private void dismissAndRestartPreview(Throwable throwable) throws Exception {
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        restartPreviewAfterDelay(0);
    }

    private void dispatchAfterScan(String resultStr){
        Params params = new Params();
        // Null or empty text is ignored; the params passed on are always empty.
        if(StringUtils.isNotEmpty(resultStr)){
            ActivityUtility.dispatcherAfterScanCode(this,resultStr,params);
        }
    }

    @Override
    public void handleResult(Result rawResult, byte[] barcode,
                             int scaleFactor, int rotation, boolean fromLiveScan) {
        // Only live-camera results that pass isResultValid are handled; anything else resumes the
        // preview at once.
        if (fromLiveScan && isResultValid(rawResult)) {
            String resultStr;
            resultStr = rawResult.getText();
            handleScanResult(resultStr);
        } else {
            restartPreviewAfterDelay(0);
        }
    }
}
