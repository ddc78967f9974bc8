/*
 * Keeps a group of map overlays that a subclass describes as OverlayOptions. addToMap first clears
 * whatever this manager placed before, then adds each option to the BaiduMap and keeps the Overlay
 * handles it gets back. removeFromMap uses those handles to take the overlays off again, and
 * zoomToSpan uses them to fit the view to the marker positions. The options list and the handle
 * list are filled and cleared together, so they stay in step.
 */
package com.brarara.wcs.ui.lite.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类提供一个能够显示和管理多个Overlay的基类
 * <p>
 * 欲实现自己的OverlayManager,复写OverlayManager并实现其中的接口即可
 */
public abstract class OverlayManager implements BaiduMap.OnPolylineClickListener {
    /**
     * 通过一个BaiduMap 构造OverlayManager
     *
     */
    public OverlayManager(BaiduMap map) {
        this.map = map;
        overlayOptions = new ArrayList<OverlayOptions>() ;

        if(overlays==null) {
            overlays = new ArrayList<Overlay>();
        }
    }

    public BaiduMap map = null;
    private List<OverlayOptions> overlayOptions = null;
    public List<Overlay> overlays =null;

    /**
     * 覆写此方法，设置要管理的Overlay列表
     *
     * @return 管理的Overlay列表
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * 将所有Overlay 添加到地图上
     */
    public final  void addToMap() {
        // Without a map nothing is added, and both lists are left as they were.
        if (map == null) {
            return;
        }
        // Clearing first means a second call replaces the previous overlays instead of stacking
        // duplicates, and it also empties overlayOptions so options do not pile up.
        removeFromMap();

        // If the subclass returns null, the loop below runs over an empty list and the map is left
        // with none of this manager's overlays.
        if(getOverlayOptions()!=null) {
            overlayOptions.addAll(getOverlayOptions()) ;
        }

        for (OverlayOptions overlayOption : overlayOptions) {
            Overlay overlay = map.addOverlay(overlayOption);

           overlays.add(overlay) ;
        }
    }

    /**
     * 将所有Overlay 从 地图上消除
     */
    public final void removeFromMap() {
        if (map == null) {
            return;
        }

        for(Overlay overlay :overlays) {
            overlay.remove();
        }
        overlayOptions.clear();
        overlays.clear();
    }


    /**
     * 缩放地图，使所有Overlay都在合适的视野内
     * <p>
     * 注： 该方法只对Marker类型的overlay有效
     */
    public void zoomToSpan() {
        if (map == null) {
            return;
        }
        // With no overlays the camera is left unchanged.
        if (overlays.size()>0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay: overlays) {
                // Only Marker positions go into the bounds, so polylines and other overlay types
                // do not widen the view.
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

}
