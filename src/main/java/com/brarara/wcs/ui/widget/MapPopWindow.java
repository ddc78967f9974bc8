/*
 * Lists a marker's tasks in a full-width pop-up and opens the tapped one. The constructor filters
 * the JSON array into task objects and their titles, shows the titles in a plain ListView and maps
 * a tapped row back to the task at the same index. The caller still has to show the window.
 */
package com.brarara.wcs.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.wcs.common.CommonSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop-up at the bottom of a map listing the tasks of the tapped marker; a row opens the task.
 */
public class MapPopWindow extends PopupWindow {

    public MapPopWindow(final Activity activity, JsonArray tasks) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // taskList and titles are filled in the same branch, so a row index always matches its
        // task even when non-object elements are skipped.
        final List<JsonObject> taskList = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (tasks != null) {
            for (JsonElement element : tasks) {
                if (element != null && element.isJsonObject()) {
                    JsonObject task = element.getAsJsonObject();
                    taskList.add(task);
                    // Prefers "title" and falls back to "name"; a missing or JSON-null value
                    // becomes an empty row label.
                    JsonElement title = task.has("title") ? task.get("title") : task.get("name");
                    titles.add(title == null || title.isJsonNull() ? "" : title.getAsString());
                }
            }
        }
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            CommonSwitch.switchToTaskDetail(activity, taskList.get(position));
        });
        setContentView(listView);
        // Focus together with outside touch and a background drawable lets a tap outside or the
        // back key close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
