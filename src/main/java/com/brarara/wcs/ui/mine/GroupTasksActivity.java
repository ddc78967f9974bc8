/*
 * Shows a group's tasks as a list or on a map, with a filter tab bar and page buttons. On creation
 * it lays out the screen and opens the options menu. It then builds a GroupTasksPresent bound to
 * this activity, sets the title from the "title" extra, requests the task list and lets the
 * presenter attach listeners. Lifecycle calls are passed on to the MapView and the presenter. The
 * ITaskListAndMapView getters expose the injected views.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.presenter.GroupTasksPresent;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.IView.ITaskListAndMapView;
import com.brarara.wcs.ui.menu.ExpandTabView;

import roboguice.inject.InjectView;

public class GroupTasksActivity extends BaseFilterActivity implements ITaskListAndMapView {

    @InjectView(R.id.expandTab)
    ExpandTabView expandTabView;

    @InjectView(R.id.lv_task)
    PullToRefreshListView taskListView;

    @InjectView(R.id.layout_map)
    View mapLayout;

    @InjectView(R.id.mapView)
    MapView mapView;

    @InjectView(R.id.ib_gotoMyLocation)
    ImageButton myLocationButton;

    @InjectView(R.id.btn_prePage)
    ImageButton prePageButton;

    @InjectView(R.id.btn_nextPage)
    ImageButton nextPageButton;

    @InjectView(R.id.tv_currentPage)
    TextView currentPageText;

    @InjectView(R.id.ib_refreshMap)
    ImageButton refreshMapButton;

    private GroupTasksPresent present;
    private String title = "";
    /**
     * Stays null until onCreateOptionsMenu runs, so getMapItem and getMapMenuItem return null
     * before then.
     */
    private MenuItem mapMenuItem = null;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nearby_task);

        // 进入Activity自动弹出FilterMenu
        openOptionsMenu();

        // initData must come before bindListeners: it creates present, and bindListeners calls a
        // method on it.
        initData();

        bindListeners();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_common, menu);

        mapMenuItem = menu.findItem(R.id.menuItem);

        // Init map menu
        mapMenuItem.setTitle(ResourceReader.readString(this, R.string.menu_map));
        mapMenuItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
        mapMenuItem.setOnMenuItemClickListener(this::handleMapMenuClick);

        // The item starts hidden; getMapItem and getMapMenuItem expose it so its visibility can be
        // changed later.
        mapMenuItem.setVisible(false);

        return true;
    }

    /**
     * Returning true marks the click as consumed once the presenter has set up the map menu.
     */
    private boolean handleMapMenuClick(MenuItem item) {
        present.setupMenuMap(item);
        return true;
    }

    /**
     * 初始化数据或者内容
     */
    private void initData() {
        // Reuses an existing presenter instead of creating a second one.
        if (present == null) {
            present = new GroupTasksPresent(this);
        }

        title = getStringExtra("title");
        setTitle(title);

        present.getTaskList();
    }

    private void bindListeners() {
        present.setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view resumes after the activity's own onResume, and in onPause it pauses before
        // super.onPause.
        mapView.onResume();
        present.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        present.onStart();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before the activity's own destruction.
        present.onDestroy();
        super.onDestroy();
    }

    public MenuItem getMapItem() {
        return mapMenuItem;
    }

    public ExpandTabView getExpandView() {
        return expandTabView;
    }

    @Override
    public MapView getMapView() {
        return mapView;
    }

    /**
     * Narrows the declared View to PullToRefreshListView, so callers holding this activity get the
     * list without a cast.
     */
    @Override
    public PullToRefreshListView getLayoutData() {
        return taskListView;
    }

    @Override
    public View getLayoutMap() {
        return mapLayout;
    }

    @Override
    public View getMyLocationView() {
        return myLocationButton;
    }

    @Override
    public View getMyRefreshMapView() {
        return refreshMapButton;
    }

    @Override
    public View getPrePage() {
        return prePageButton;
    }

    @Override
    public View getNextPage() {
        return nextPageButton;
    }

    /**
     * Likewise narrowed to TextView for the page label.
     */
    @Override
    public TextView getCurrentPage() {
        return currentPageText;
    }

    public MenuItem getMapMenuItem() {
        return mapMenuItem;
    }

    /**
     * Index of the tab currently selected in the expand tab view.
     */
    @Override
    public int getCurrentTab() {
        return expandTabView.getCurrentTab().getTabIndex();
    }

    /**
     * Public wrapper around the inherited hideEmptyView.
     */
    public void hiddenEmptyView() {
        hideEmptyView();
    }
}
