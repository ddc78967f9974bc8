/*
 * Declares getters for the map, the data and map layouts, location and refresh buttons, and page
 * navigation views.
 */
package com.brarara.wcs.ui.IView;

import android.view.View;

import com.baidu.mapapi.map.MapView;

public interface ITaskListAndMapView {

    MapView getMapView();

    View getLayoutData();

    View getLayoutMap();

    View getMyLocationView();

    View getMyRefreshMapView();

    View getPrePage();

    View getNextPage();

    View getCurrentPage();
}
