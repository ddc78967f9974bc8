/*
 * Supplies the panels of a drop-down filter menu from Gson arrays of JSON objects. Menu position 0
 * gets a two-column area list plus a distance list, and position 1 gets a single list of project
 * names. Each pick writes its values into the shared FilterUrl singleton and then calls
 * dispatchFilterDone, so the listener must read the choice from FilterUrl. The array setters
 * rebuild their list at once, which needs getView to have created the matching view first, since
 * the setup methods write into doubleListView or singleListView.
 */
package com.brarara.wcs.ui.dropdownmenu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter.MenuAdapter;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter.SimpleTextAdapter;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.interfaces.OnFilterDoneListener;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.interfaces.OnFilterItemClickListener;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.typeview.DoubleListView;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.typeview.SingleListView;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.util.CommonUtil;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.util.UIUtil;
import com.brarara.wcs.ui.dropdownmenu.common.dropMenu.view.FilterCheckedTextView;
import com.brarara.wcs.ui.dropdownmenu.common.entity.CityInfoModel;
import com.brarara.wcs.ui.dropdownmenu.common.entity.FilterType;
import com.brarara.wcs.ui.dropdownmenu.common.entity.FilterUrl;

import java.util.ArrayList;
import java.util.List;

public class DropMenuAdapter implements MenuAdapter {

    /**
     * One title per menu tab; its length is what getMenuCount reports, so it must match the number
     * of panels the menu expects.
     */
    private String[] titles;

    /**
     * Raw JSON: distance and project objects are read for "name" only, while area objects carry
     * "name" plus a "subArea" array of objects with "cityId" and "name".
     */
    private JsonArray distanceArray, areaArray, projectArray;

    private final Context context;
    private OnFilterDoneListener doneListener;

    public DropMenuAdapter(Context context, String[] titles, JsonArray distanceArray, JsonArray areaArray, JsonArray projectArray, OnFilterDoneListener onFilterDoneListener) {
        this.context = context;
        this.titles = titles;
        this.projectArray = projectArray;
        this.distanceArray = distanceArray;
        this.areaArray = areaArray;
        doneListener = onFilterDoneListener;
    }

    @Override
    public int getMenuCount() {
        return titles.length;
    }

    @Override
    public String getMenuTitle(int position) {
        return titles[position];
    }

    @Override
    public int getBottomMargin(int position) {
        // Position 3 gets no bottom margin; every other position gets 140dp, converted to pixels
        // by UIUtil.dp.
        if (position == 3) {
            return 0;
        }
        return UIUtil.dp(context, 140);
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        // For positions other than 0 and 1, the container's existing child is returned unchanged,
        // and getChildAt gives null when no child sits at that index. Positions 0 and 1 build a
        // fresh view on every call and replace the matching public field.
        View view = parentContainer.getChildAt(position);
        switch (position) {
            case 0:
                view = createDoubleListView();
                break;
            case 1:
                view = createSingleListView();
                break;
        }
        return view;
    }

    /**
     * Holds the most recently built double list; setupDistanceList and setupAreaList write into
     * whatever instance this field points to.
     */
    public DoubleListView<FilterType, CityInfoModel> doubleListView;

    private View createDoubleListView() {
        // The left column shows FilterType names and the right column shows CityInfoModel names.
        // Both adapters start with a null list and are filled later by setupAreaList.
        doubleListView = new DoubleListView<FilterType, CityInfoModel>(context)
                .leftAdapter(new SimpleTextAdapter<FilterType>(null, context) {

                    @Override
                    public void initCheckedTextView(FilterCheckedTextView v) {
                        v.setPadding(UIUtil.dp(context, 44), UIUtil.dp(context, 15), 0, UIUtil.dp(context, 15));
                    }

                    @Override
                    public String provideText(FilterType filterType) {
                        return filterType.name;
                    }
                })
                .rightAdapter(new SimpleTextAdapter<CityInfoModel>(null, context) {

                    @Override
                    public void initCheckedTextView(FilterCheckedTextView v) {
                        v.setPadding(UIUtil.dp(context, 30), UIUtil.dp(context, 15), 0, UIUtil.dp(context, 15));
                        v.setBackgroundResource(android.R.color.white);
                    }

                    @Override
                    public String provideText(CityInfoModel item) {
                        return item.getName();
                    }
                })
                .onLeftItemClickListener(new DoubleListView.OnLeftItemClickListener<FilterType, CityInfoModel>() {
                    @Override
                    public List<CityInfoModel> provideRightList(FilterType item, int position) {
                        List<CityInfoModel> list = item.subAreas;
                        // An area without sub-areas is selected directly
                        if (CommonUtil.isEmpty(list)) {
                            // Double-list choices set chosenListType to 0; the single list sets it to 1.
                            FilterUrl.instance().chosenListType = 0;
                            // The right value is set to "" so a sub-area from an earlier pick is
                            // not carried over. Unlike the right-item path, cityInfo and the
                            // distance fields are left as they were.
                            FilterUrl.instance().setDoubleListLeft(item.name);
                            FilterUrl.instance().setDoubleListRight("");
                            FilterUrl.instance().setPositionTitle(item.name);
                            dispatchFilterDone();
                        }
                        return list;
                    }
                })
                .onRightItemClickListener(new DoubleListView.OnRightItemClickListener<FilterType, CityInfoModel>() {
                    @Override
                    public void onRightItemClick(FilterType item, CityInfoModel name) {
                        // Choosing a sub-area makes it the position title and stores its
                        // CityInfoModel.
                        FilterUrl.instance().chosenListType = 0;
                        FilterUrl.instance().setDoubleListLeft(item.name);
                        FilterUrl.instance().setDoubleListRight(name.getName());
                        FilterUrl.instance().setPositionTitle(name.getName());
                        FilterUrl.instance().setCityInfo(name);

                        // Distance and area picks exclude each other: a sub-area choice clears the
                        // distance name and sets its position to -1, and the distance click below
                        // clears the area fields.
                        FilterUrl.instance().setDistanceName("");
                        FilterUrl.instance().setDistancePosition(-1);
                        dispatchFilterDone();
                    }
                })
                .onRecycleItemClickListener(new DoubleListView.OnRecycleItemClickListener() {
                    @Override
                    public void onClick(String distanceName, int position) {
                        FilterUrl.instance().chosenListType = 0;
                        // The distance text becomes the position title, and its index in the
                        // distance list is stored next to it.
                        FilterUrl.instance().setPositionTitle(distanceName);
                        FilterUrl.instance().setDistanceName(distanceName);
                        FilterUrl.instance().setDistancePosition(position);

                        // The left and right area values are cleared and cityInfo is nulled, so no
                        // area choice survives a distance pick.
                        FilterUrl.instance().setDoubleListLeft("");
                        FilterUrl.instance().setDoubleListRight("");
                        FilterUrl.instance().setCityInfo(null);
                        dispatchFilterDone();
                    }
                });
        setupDistanceList();
        setupAreaList();
        return doubleListView;
    }

    public SingleListView<String> singleListView;

    private View createSingleListView() {
        singleListView = new SingleListView<String>(context)
                .adapter(new SimpleTextAdapter<String>(null, context) {

                    @Override
                    public void initCheckedTextView(FilterCheckedTextView v) {
                        int dp = UIUtil.dp(context, 15);
                        v.setPadding(dp, dp, 0, dp);
                    }

                    @Override
                    public String provideText(String s) {
                        return s;
                    }
                })
                .onItemClick(new OnFilterItemClickListener<String>() {
                    @Override
                    public void onItemClick(String item, int position) {
                        // Single-list choices set chosenListType to 1 and store the item text in singleListText.
                        FilterUrl.instance().chosenListType = 1;
                        FilterUrl.instance().singleListText = item;
                        // The index is stored next to the text, so both the label and the place in
                        // the list are available from FilterUrl.
                        FilterUrl.instance().setSingleListPosition(position);
                        dispatchFilterDone();
                    }
                });
        setupProjectList();
        return singleListView;
    }

    /**
     * The listener always receives 0, "" and ""; the actual selection is only found in FilterUrl,
     * which the click handlers fill before calling this.
     */
    private void dispatchFilterDone() {
        if (doneListener != null) {
            doneListener.onFilterDone(0, "", "");
        }
    }

    /**
     * Builds one string per element from its "name" field. The distance position is reset to -1
     * only when the array has entries; a null or empty array leaves an empty list and keeps the
     * previous position.
     */
    private void setupDistanceList() {
        List<String> list = new ArrayList<String>();
        if (distanceArray != null && distanceArray.size() > 0) {
            for (JsonElement jsonElement : distanceArray) {
                JsonObject distanceObj = JsonUtil.jsonElementToJsonObject(jsonElement);
                String distanceName = JsonUtils.jsonElementToString(distanceObj.get("name"));
                list.add(distanceName);
            }
            FilterUrl.instance().setDistancePosition(-1);
        }

        doubleListView.setRecycleList(list);
    }

    /**
     * Turns each area object into a FilterType whose subAreas hold one CityInfoModel per "subArea"
     * entry. For example, [{"name":"A","subArea":[{"cityId":5,"name":"B"}]}] gives a left list
     * ["A"] with a right list ["B"].
     */
    private void setupAreaList() {
        List<FilterType> leftList = new ArrayList<FilterType>();
        FilterType tempAllArea = new FilterType();

        if (areaArray != null && areaArray.size() > 0) {
            for (JsonElement element : areaArray) {
                JsonObject obj = JsonUtil.jsonElementToJsonObject(element);
                FilterType filterType = new FilterType();
                filterType.name = JsonUtils.jsonElementToString(obj.get("name"));
                JsonArray subArea = JsonUtil.jsonElementToArray(obj.get("subArea"));
                List<CityInfoModel> rightList = new ArrayList<CityInfoModel>();
                for (JsonElement subAreaElement : subArea) {
                    JsonObject subObj = JsonUtil.jsonElementToJsonObject(subAreaElement);
                    CityInfoModel cityInfoModel = new CityInfoModel();
                    cityInfoModel.setCityId(JsonUtils.jsonElementToInteger(subObj.get("cityId")));
                    cityInfoModel.setName(JsonUtils.jsonElementToString(subObj.get("name")));
                    rightList.add(cityInfoModel);
                }
                filterType.subAreas = rightList;
                leftList.add(filterType);
            }
        }

        // The left list is set with position 0, and the right list starts with the first area's
        // sub-areas and position -1.
        doubleListView.setLeftList(leftList, 0);

        if (leftList.size() > 0) {
            doubleListView.setRightList(leftList.get(0).subAreas, -1);
            // The left column's background colour is set only when there is at least one area.
            doubleListView.getLeftListView().setBackgroundColor(context.getResources().getColor(R.color.b_c_fafafa));
        } else {
            // An empty list, not null, is passed so the right column is cleared when there are no
            // areas.
            List<CityInfoModel> emptyList = new ArrayList<CityInfoModel>();
            doubleListView.setRightList(emptyList, -1);
        }


    }

    /**
     * Fills the single list with each project object's "name", in array order. The list is set
     * with position 0, and a null or empty array gives an empty list.
     */
    private void setupProjectList() {
        List<String> list = new ArrayList<String>();
        if (projectArray != null && projectArray.size() > 0) {
            for (JsonElement jsonElement : projectArray) {
                JsonObject projectObj = JsonUtil.jsonElementToJsonObject(jsonElement);
                String projectName = JsonUtils.jsonElementToString(projectObj.get("name"));
                list.add(projectName);
            }
        }
        singleListView.setList(list, 0);
    }

    public JsonArray getDistanceArray() {
        return distanceArray;
    }

    public JsonArray getAreaArray() {
        return areaArray;
    }

    public JsonArray getProjectArray() {
        return projectArray;
    }

    /**
     * Stores the array and rebuilds the distance list at once, so the panel 0 view must already
     * exist.
     */
    public void setDistanceArray(JsonArray distanceArray) {
        this.distanceArray = distanceArray;
        setupDistanceList();
    }

    /**
     * Rebuilds both area columns at once; this also depends on getView having created the panel 0
     * view.
     */
    public void setAreaArray(JsonArray areaArray) {
        this.areaArray = areaArray;
        setupAreaList();
    }

    /**
     * Rebuilds the project list at once, which needs the panel 1 view from getView to exist.
     */
    public void setProjectArray(JsonArray projectArray) {
        this.projectArray = projectArray;
        setupProjectList();
    }

    public String[] getTitles() {
        return titles;
    }

    /**
     * Rebuilds nothing; the new count and labels only show when the menu next calls getMenuCount
     * and getMenuTitle.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }
}
