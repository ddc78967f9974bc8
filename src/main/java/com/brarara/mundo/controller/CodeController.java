/*
 * Starts a barcode or QR scan screen for the web layer and returns what it read through the
 * callback context. scanCode reads the arguments, stores the continues and needImage flags in
 * fields, and picks one of three scan activities. It launches the screen through
 * MundoActivity.startActivityForResult with itself as the controller, so the result comes back to
 * onActivityResult here. onActivityResult decides what to read from the intent by the flags left
 * by the most recent scanCode call, so a second scan started before the first returns changes how
 * the first result is read.
 */
package com.brarara.mundo.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.common.MundoConstants;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.scanv3.LiveBarcodeScanningActivity;
import com.brarara.wcs.scanv4.CaptureActivity;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class CodeController extends MundoController
{
    //-----------------------------------------------------------------------------
    // Static/constant member
    //-----------------------------------------------------------------------------
    public static final String TAG = "ScanqrcodeController";

    //-----------------------------------------------------------------------------
    // Member Variable
    //-----------------------------------------------------------------------------
    private String pendingPath;
    private boolean needImage;
    private boolean continues;
    private Integer imageMode;

    //-----------------------------------------------------------------------------
    // Public Method
    //-----------------------------------------------------------------------------



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, such as the user backing out, goes to the else branch
        // and reports an empty JSON object as an error.
        if (resultCode == Activity.RESULT_OK) {
            // An OK result with any other request code is ignored, and no callback is sent.
            if (requestCode == MundoConstants.REQUEST_CODE_SCAN_QRCODE) {
                // In continuous mode the screen returns every code as one JSON array string;
                // otherwise it returns separate extras for a single code.
                if (continues) {
                    String jsonStr = intent.getStringExtra("jsonStr");
                    // A missing or empty jsonStr sends no callback at all.
                    if (StringUtils.isNotEmpty(jsonStr)) {
                        JsonArray jsonElements = JsonUtil.jsonElementToArray(new JsonParser().parse(jsonStr));
                        this.callbackContext.success(jsonElements);
                    }
                } else {
                    String scanQrCodeResult = intent.getStringExtra("scanQrCodeResult");
                    String imgPath = intent.getStringExtra("imagePath");
                    // codeType is -1 when the scan screen did not set it.
                    int codeType = intent.getIntExtra("codeType", -1);
                    String barcodeType = intent.getStringExtra("barcodeType");
                    JsonObject data = new JsonObject();
                    data.addProperty("code", scanQrCodeResult);
                    data.addProperty("type", codeType);
                    data.addProperty("barcodeType", barcodeType);
                    if (imgPath != null) {
                        // 检查imgPath是否存在，不在，尝试使用 .webp 结尾的图片路径
                        File imgFile = new File(imgPath);
                        if (!imgFile.exists()) {
                            // Replaces the last four characters, which fits a three-letter
                            // extension and its dot; for example a missing "/x/scan.jpg" becomes
                            // "/x/scan.webp".
                            imgPath = imgPath.substring(0, imgPath.length() - 4) + ".webp";
                        }
                    }
                    // The path check runs even when no image was asked for, but the path is only
                    // added to the reply when needImage is set.
                    if (needImage) {
                        data.addProperty("imagePath", imgPath);
                    }
                    this.callbackContext.success(data);
                }
            }
        } else {
            JsonObject data = new JsonObject();
            // The null check keeps a cancelled screen from throwing when no callback context was
            // set.
            if (callbackContext != null) {
                callbackContext.error(data);
            }
        }
    }


    public void scanCode(JsonObject args)
    {
        // Clears the previous call's state first; needImage and continues are read again below,
        // but pendingPath stays null.
        pendingPath = null;
        needImage = false;
        continues = false;
        int codeType = JsonUtil.jsonElementToInteger(args.get("type"));
        needImage = JsonUtil.jsonElementToBoolean(args.get("needImage"));
        boolean loadFromAlbum = JsonUtil.jsonElementToBoolean(args.get("loadFromAlbum"));
        String saveImgPath = JsonUtil.jsonElementToString(args.get("savePath"));
        String channel = JsonUtil.jsonElementToString(args.get("channel"));
        String taskId = JsonUtil.jsonElementToString(args.get("taskId"));
        String category = JsonUtil.jsonElementToString(args.get("category"));
        continues = JsonUtil.jsonElementToBoolean(args.get("continues"));
        imageMode = JsonUtil.jsonElementToInteger(args.get("imageMode"));
        int maxCount = JsonUtil.jsonElementToInteger(args.get("maxCount"));
        boolean priceCode = JsonUtil.jsonElementToBoolean(args.get("price"));
        JsonArray codeArray = JsonUtil.jsonElementToArray(args.get("codes"));


        Activity activity = webView.getMundoActivity();

        Intent intent;
        // Continuous scanning with imageMode 1 uses the scanv4 screen, which takes the codes as
        // one JSON string. Other continuous scans use the scanv2 screen, and a single scan uses
        // LiveBarcodeScanningActivity.
        if (continues && imageMode == 1) {
            intent = new Intent(activity, CaptureActivity.class);
            intent.putExtra("codes", codeArray.toString());
        } else if (continues) {

            // The scanv2 screen takes the codes as a String array extra, so each JSON element is
            // converted in order.
            String[] codes = new String[codeArray.size()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = JsonUtils.jsonElementToString(codeArray.get(i));
            }
            intent = new Intent(activity, com.brarara.wcs.scanv2.CaptureActivity.class);
            intent.putExtra("codes", codes);
        } else {
            intent = new Intent(activity, LiveBarcodeScanningActivity.class);

        }
        // These extras are sent to whichever screen was chosen.
        intent.putExtra("scanType", codeType);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("loadFromAlbum", loadFromAlbum);
        intent.putExtra("scanSavePath", saveImgPath);
        intent.putExtra("price", priceCode);
        intent.putExtra("needImage", needImage);
        intent.putExtra("channel", channel);
        intent.putExtra("taskId", taskId);
        intent.putExtra("category", category);

        // Passing this controller to startActivityForResult makes MundoActivity keep it as the
        // result callback and clear keepRunning until onResume restores it.
        Log.wtf("EXTRA_SCAN_QR_CODE_REQUEST_RESULT onCreateHandledException", intent.toString());
        ((MundoActivity) activity).startActivityForResult(this, intent, MundoConstants.REQUEST_CODE_SCAN_QRCODE);
    }
}
