/*
 * Turns each Baidu SDK location callback into a BDLocationEvent posted on the default EventBus.
 * The callback's result code is looked up in a static table of known failure codes. A match posts
 * a FAIL event with the table's message; any other code posts a SUCCESS event that carries the
 * location.
 */
package com.valbetia.mundo.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.valbetia.mundo.eventbus.BDLocationEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class BDMapLocationListener implements BDLocationListener {
    /**
     * 正确的返回值
     */
    public static final int OK_CODE = 200;

    /**
     * 定位sdk返回值的错误信息表
     */
    private static  final Map<Integer, String> ERROR_MESSAGES = new HashMap<>();

    public static final int NOT_FOUND_CODE = 404;
    static {
        ERROR_MESSAGES.put(62, "扫描整合定位依据失败。此时定位结果无效。");
        ERROR_MESSAGES.put(63, "网络异常，没有成功向服务器发起请求。此时定位结果无效。");
        ERROR_MESSAGES.put(67, "离线定位失败。通过requestOfflineLocaiton调用时对应的返回结果");
        ERROR_MESSAGES.put(68, "网络连接失败时，查找本地离线定位时对应的返回结果");
        ERROR_MESSAGES.put(162, "服务端定位失败");
        ERROR_MESSAGES.put(163, "服务端定位失败");
        ERROR_MESSAGES.put(164, "服务端定位失败");
        ERROR_MESSAGES.put(165, "服务端定位失败");
        ERROR_MESSAGES.put(166, "服务端定位失败");
        ERROR_MESSAGES.put(167, "服务端定位失败");
        ERROR_MESSAGES.put(502, "key参数错误");
        ERROR_MESSAGES.put(505, "key不存在或者非法");
        ERROR_MESSAGES.put(601, "key服务被开发者自己禁用");
        ERROR_MESSAGES.put(602, "key mcode不匹配");
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        location.getDistrict();
        int code = location.getLocType();
        BDLocationEvent bdLocationEvent = new BDLocationEvent();
        // Only codes present in the table count as failures, so any unlisted code, such as 61,
        // takes the success branch. Failure events leave type and location null, so subscribers
        // must check status before reading them. For example, code 63 posts FAIL with the
        // network-error message and no location.
        if (ERROR_MESSAGES.containsKey(code)) {
            bdLocationEvent.setStatus(BDLocationEvent.Status.FAIL);
            bdLocationEvent.setMessage(ERROR_MESSAGES.get(code));
            EventBus.getDefault().post(bdLocationEvent);
        } else {
            bdLocationEvent.setType(BDLocationEvent.Type.BAIDU);
            bdLocationEvent.setStatus(BDLocationEvent.Status.SUCCESS);
            bdLocationEvent.setMessage("定位成功");
            bdLocationEvent.setBdLocation(location);
            EventBus.getDefault().post(bdLocationEvent);
        }
    }
}
