/*
 * Turns a list of JSON arrays into the tabs of an ExpandTabView. Each non-empty array becomes one
 * tab with its own QuickAction popup listing the array's objects, and the tab's label starts as
 * the first object's "name". A pick relabels that tab, closes its popup and then calls the
 * listener matching the array's position. Every call clears the old tabs and rebuilds them, and
 * the view is hidden when no array produced a tab.
 */
package com.brarara.wcs.util.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.brarara.common.JsonUtil;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one filter tab per JsonArray of {name, id} entries; a pick in tab i relabels the tab and
 * calls listeners[i] with the picked position.
 */
public class ExpandTabViewTools {

    public interface OnTabItemSelected {
        void onSelected(int position);
    }

    public static void setExpandTabView(Context context, final ExpandTabView expandTabView, List<JsonArray> filters,
                                        final OnTabItemSelected... listeners) {
        ArrayList<ExpandTabItem> tabs = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            JsonArray array = filters.get(i);
            if (array == null || array.size() == 0) {
                continue;
            }
            // The tab index counts only the tabs built so far, so it can differ from i once an
            // empty array is skipped: filters [a, empty, b] give tabs 0 and 1, and b still uses
            // listeners[2].
            final int tabIndex = tabs.size();
            // Fewer listeners than filters is allowed; the extra tabs only relabel themselves.
            final OnTabItemSelected listener = i < listeners.length ? listeners[i] : null;
            final ArrayList<JsonObject> groups = new ArrayList<>();
            for (int j = 0; j < array.size(); j++) {
                groups.add(array.get(j).getAsJsonObject());
            }
            final QuickAction quickAction = new QuickAction(context, expandTabView);
            quickAction.setSecondaryMenu(false);
            quickAction.addGroups(groups);
            quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes groups directly, so the popup must list the groups in the
                    // order addGroups received them.
                    expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(groups.get(position).get("name")));
                    quickAction.dismiss();
                    if (listener != null) {
                        listener.onSelected(position);
                    }
                }
            });
            ExpandTabItem item = new ExpandTabItem(context);
            item.setTabIndex(tabIndex);
            item.setTabName(JsonUtil.jsonElementToString(groups.get(0).get("name")));
            item.setQuickAction(quickAction);
            tabs.add(item);
        }
        // The tabs are cleared before the new ones are added and committed, so repeated calls
        // never stack tabs.
        expandTabView.cleanAllTab();
        expandTabView.addTabs(tabs);
        expandTabView.commit();
        expandTabView.setVisibility(tabs.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
