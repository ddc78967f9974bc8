/*
 * Exposes AMap location updates as an RxJava Observable. createObservable builds one instance
 * whose AMapLocationClient is set up for repeated high-accuracy fixes with address data, and wraps
 * it with Observable.create. On subscribe the emitter is stored, the update counter resets and the
 * client starts. Each onLocationChanged callback forwards non-null fixes until the count reaches
 * params.getNumUpdate(); then the stream completes and locating stops, and disposing the
 * subscription also stops locating. Two static synchronized helpers format a timestamp with a
 * shared SimpleDateFormat and render a fix as a multi-line text report, including its position
 * converted to Baidu coordinates.
 */
package com.brarara.android.location.amap;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.brarara.android.location.config.LocationParams;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocationUpdatesAMapObservable implements ObservableOnSubscribe<AMapLocation>, AMapLocationListener {

    public LocationParams params;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;

    /**
     * Set in subscribe and used directly by onLocationChanged, so callbacks are only expected
     * after subscribe has started the client.
     */
    private ObservableEmitter<? super AMapLocation> emitter;
    /**
     * One formatter is shared by every formatUTC call; both static helpers are synchronized on the
     * class, so its pattern cannot change between applyPattern and format.
     */
    private static SimpleDateFormat dateFormat;
    /**
     * Counts listener callbacks from 1 since the last subscribe and is compared with
     * params.getNumUpdate() to decide when to complete.
     */
    private int updateCount = 1;
    private Context context;

    /**
     * The client is built right away, so each createObservable call owns one client, and every
     * subscription to that Observable shares this instance and its emitter field.
     */
    private LocationUpdatesAMapObservable(Context context, LocationParams params) {
        this.params = params;
        this.context = context;
        initClient();
    }
    private void destroyClient() {
        // 销毁定位客户端
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;
        }
    }
    /**
     * Requests continuous updates rather than a single one, in high-accuracy mode, with address
     * lookup, WiFi scanning and cached fixes allowed. setLocationProtocol is a static call, so
     * HTTP is set for the client class as a whole rather than on this option object.
     */
    private AMapLocationClientOption createClientOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // 设置定位模式，高精度，低功耗，仅用设备定位
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否GPS优先
        mOption.setGpsFirst(false);
        // 设置网络请求超时
        mOption.setHttpTimeOut(30000);
        // 设置定位间隔
        mOption.setInterval(0);
        // 设置是否返回地址信息（默认返回地址信息）
        mOption.setNeedAddress(true);
        // 设置是否只定位一次, 默认为false
        mOption.setOnceLocation(false);
        // 设置是否强制刷新  默认设置为false
        mOption.setOnceLocationLatest(false);
        // 设置网络请求的协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 设置传感器的启用状态
        mOption.setSensorEnable(false);
        // 设置是否开启WiFi扫描
        mOption.setWifiScan(true);
        // 设置是否使用缓存定位
        mOption.setLocationCacheEnable(true);

        return mOption;
    }

    /**
     * The client gets the application context, and this object is registered as the listener, so
     * every fix reaches onLocationChanged.
     */
    private void initClient() {
        //初始化定位参数
        clientOption = createClientOption();
        //初始化定位
        locationClient = new AMapLocationClient(context.getApplicationContext());
        //设置定位参数和回调监听
        locationClient.setLocationOption(clientOption);
        locationClient.setLocationListener(this);
    }

    public static Observable<AMapLocation> createObservable(Context context, LocationParams params) {
        return Observable.create(new LocationUpdatesAMapObservable(context, params));
    }

    private void startLocating() {
        //启动定位
        locationClient.startLocation();
    }

    private void stopLocating() {
        //停止定位
        locationClient.stopLocation();
    }
    
    /**
     * A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss. The shared formatter is created
     * on first use and re-patterned on later calls, and if creating it throws, the result is the
     * string NULL.
     */
    public static synchronized String formatUTC(long timeMillis, String strPattern) {
        String strDateTime = null;
        if (TextUtils.isEmpty(strPattern)) {
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }
        
        if (dateFormat == null) {
            try {
                dateFormat = new SimpleDateFormat(strPattern, Locale.CHINA);
            } catch (Throwable e) {
                //do nothing
            }
        } else {
            dateFormat.applyPattern(strPattern);
        }
        
        if (dateFormat != null) {
            strDateTime = dateFormat.format(timeMillis);
        } else {
            strDateTime = "NULL";
        }
        
        return strDateTime;
    }

    /**
     * Returns null for a null fix. Error code 0 gives the success report with position, address
     * fields and fix time; any other code gives the error code, info and detail. Both reports end
     * with the time the report was built.
     */
    public static synchronized String getLocationStr(AMapLocation location){
        if(null == location){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        //errCode等于0代表定位成功，其他的为定位失败
        if(location.getErrorCode() == 0){
            sb.append("定位成功" + "\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
            sb.append("角    度    : " + location.getBearing() + "\n");
            // 获取当前提供定位服务的卫星个数
            sb.append("星    数    : " + location.getSatellites() + "\n");
            sb.append("国    家    : " + location.getCountry() + "\n");
            sb.append("省            : " + location.getProvince() + "\n");
            sb.append("市            : " + location.getCity() + "\n");
            sb.append("城市编码 : " + location.getCityCode() + "\n");
            sb.append("区            : " + location.getDistrict() + "\n");
            sb.append("区域 码   : " + location.getAdCode() + "\n");
            sb.append("地    址    : " + location.getAddress() + "\n");
            sb.append("兴趣点    : " + location.getPoiName() + "\n");
            //定位完成的时间
            sb.append("定位时间: " + formatUTC(location.getTime(), "yyyy-MM-dd HH:mm:ss") + "\n");
            // 转换为百度坐标
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            // Using COMMON as the source type converts the AMap latitude and longitude into Baidu
            // coordinates, which are appended as a second longitude/latitude pair.
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            // 待转换坐标
            converter.coord(ll);
            LatLng desLatLng = converter.convert();
            sb.append("经    度    : " + desLatLng.longitude + "\n");
            sb.append("纬    度    : " + desLatLng.latitude + "\n");
        } else {
            //定位失败
            sb.append("定位失败" + "\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }
        sb.append("回调时间: " + formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n");
        return sb.toString();
    }

    /**
     * Only stops locating; the client stays alive, so a later subscribe can start it again.
     */
    public void stop() {
        stopLocating();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if(null != location) {
            emitter.onNext(location);
        }
        // With numUpdate 1 the first callback completes the stream. A value of 0 or below never
        // matches, because the count starts at 1, so updates continue until disposal.
        if (updateCount == params.getNumUpdate() && !emitter.isDisposed()) {
            emitter.onComplete();
            stop();
        }
        // Every callback is counted, including null ones, so null fixes also use up the requested
        // number of updates.
        updateCount++;
    }

    @Override
    public void subscribe(final ObservableEmitter<AMapLocation> emitter) throws Exception {
        // Reset before starting, so each subscription gets its full numUpdate count.
        this.emitter = emitter;
        updateCount = 1;
        startLocating();
        // Disposing the subscription stops the client from delivering further fixes.
        emitter.setCancellable(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                stop();
            }
        });
    }
}
