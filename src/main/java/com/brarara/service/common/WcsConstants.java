/*
 * Names stored values and formats reward amounts with a currency symbol. getUnitSymbol reads
 * reward_units_version.json from the wcs folder under the app's files directory through
 * WcsService's context, so WcsService.init must run before any of the reward or money helpers are
 * called. When the file is missing, holds no matching entry, or fails to read or parse, the
 * R.string.msg_money text is used instead.
 */
package com.brarara.service.common;

import android.content.Context;

import com.brarara.common.JsonUtil;
import com.brarara.service.R;
import com.brarara.service.WcsService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Keys of stored values shared by the service layer and the screens.
 */
public class WcsConstants {

    private WcsConstants() {

    }

    /** 广告 JSON（启动页广告） */
    public static final String AD_JSON_KEY = "adJson";
    /** 广告位配置 JSON */
    public static final String AD_CONFIG_JSON_KEY = "adConfigJson";
    /** 奖励单位版本，也是 files/wcs 下奖励单位文件的名字 */
    public static final String GET_REWARD_VERSION_KEY = "reward_units_version";
    public static final String STATUS_DESC_VERSION_KEY = "status_desc_version";
    public static final String ANDROID_DEVICE_ID_KEY = "androidDeviceId";
    public static final String LOG_FILE_NAME = "wcs_log.txt";

    public static String getMoneySymbol() {
        return WcsService.getContext().getString(R.string.msg_money);
    }

    /**
     * The reward with its unit, e.g. "RM5". The unit is the "symbol" of the entry of
     * files/wcs/&lt;GET_REWARD_VERSION_KEY&gt;.json whose "value" is rewardUnitValue, else the app's money symbol.
     */
    public static String getRewardValue(int rewardUnitValue, String reward) {
        return getUnitSymbol(rewardUnitValue) + reward;
    }

    /**
     * Formats a range, e.g. unit "RM" with "5" and "10" gives "RM5~10".
     */
    public static String getRewardValue(int rewardUnitValue, String minReward, String maxReward) {
        return getUnitSymbol(rewardUnitValue) + minReward + "~" + maxReward;
    }

    private static String getUnitSymbol(int rewardUnitValue) {
        Context context = WcsService.getContext();
        File unitsFile = new File(new File(context.getFilesDir(), "wcs"), GET_REWARD_VERSION_KEY + ".json");
        try {
            if (unitsFile.exists()) {
                // The file must hold a JSON array; its entries are scanned in order and the first
                // whose value matches supplies the symbol.
                for (JsonElement element : new JsonParser().parse(FileUtils.readFileToString(unitsFile)).getAsJsonArray()) {
                    JsonObject unit = JsonUtil.jsonElementToJsonObject(element);
                    // Entries without a "value" key are skipped rather than compared.
                    if (unit.has("value") && JsonUtil.jsonElementToInteger(unit.get("value")) == rewardUnitValue) {
                        return JsonUtil.jsonElementToString(unit.get("symbol"));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading or scanning is only logged, and the method falls through
            // to the money symbol.
            e.printStackTrace();
        }
        return getMoneySymbol();
    }
}
