/*
 * Shows a list of JSON items in a RecyclerView, each with a name, a checkbox and selection colors.
 * Selection is kept in two places: each item's "isSelect" flag and a list of selected "id"
 * strings. The constructor builds that id list from the flags already set and reads the colors
 * once. Tapping an item's text or checkbox toggles it through singleSelect and passes the updated
 * id list to the registered listener. selectAll and neverAll change every item at once. Each
 * mutator rebinds all rows and returns the adapter's own id list, so later toggles also show
 * through any list a caller keeps.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.PopUpMultitemViewHolder;

import java.util.ArrayList;

public class MultiCheckActionAdapter extends RecyclerView.Adapter<PopUpMultitemViewHolder> implements View.OnClickListener {
    private Context mContext;
    private ArrayList<JsonObject> mList;
    /**
     * Row colors picked by the item's isSelect flag: a transparent or white background, and black
     * or the theme's action bar color for the text.
     */
    private int defaultTextColor, normalColor, selectedTextColor, selectedColor;
    private OnItemClickListener onItemClickListener = null;
    /**
     * Ids of the selected items, kept in step with the isSelect flags by neverAll, selectAll and
     * singleSelect; callers and the listener receive this same instance, not a copy.
     */
    private ArrayList<String> selectList;

    /**
     * Every element needs a boolean "isSelect" and a string "id", because Gson's get returns null
     * for an absent member and the loop below would then throw; the caller's list and its objects
     * are kept by reference, so flag changes write through to them.
     */
    public MultiCheckActionAdapter(Context context, ArrayList<JsonObject> list) {
        mContext = context;
        mList = new ArrayList<JsonObject>();
        mList = list;
        selectList = new ArrayList<String>();

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getAsJsonObject().get("isSelect").getAsBoolean()) {
                selectList.add(mList.get(i).getAsJsonObject().get("id").getAsString());
            }
        }

        normalColor = ResourceReader.readColor(context, R.color.transparent);
        selectedColor = ResourceReader.readColor(context, R.color.white);

        defaultTextColor = ResourceReader.readColor(context, R.color.black);
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();

        // With resolveRefs true, resolveAttribute follows references to the final value, and its
        // data field is used directly as the selected text color.
        theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
        selectedTextColor = typedValue.data;
    }


    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    /**
     * Clears every isSelect flag and empties the id list, so it always returns an empty list.
     */
    public ArrayList<String> neverAll() {
        selectList.clear();
        for (int i = 0; i < mList.size(); i++) {
            if (Boolean.valueOf(mList.get(i).getAsJsonObject().get("isSelect").getAsBoolean())) {
                mList.get(i).getAsJsonObject().addProperty("isSelect", false);
            }
        }
        notifyDataSetChanged();
        return selectList;
    }

    /**
     * The id list is cleared first and then refilled in list order, so items that were already
     * selected are not added twice; for three items it holds exactly their three ids.
     */
    public ArrayList<String> selectAll() {
        selectList.clear();
        for (int i = 0; i < mList.size(); i++) {
            if (!Boolean.valueOf(mList.get(i).getAsJsonObject().get("isSelect").getAsBoolean())) {
                mList.get(i).getAsJsonObject().addProperty("isSelect", true);
            }
            selectList.add(mList.get(i).getAsJsonObject().get("id").getAsString());
        }
        notifyDataSetChanged();
        return selectList;
    }

    public static interface OnItemClickListener {
        void onItemClick(ArrayList<String> selectStrings);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Flips the flag of the item at position, which must be a valid index. A selected item loses
     * its flag and the first matching id is removed from the list; an unselected item is flagged
     * and its id is appended.
     */
    public ArrayList<String> singleSelect(int position) {
        if (Boolean.valueOf(mList.get(position).getAsJsonObject().get("isSelect").getAsBoolean())) {
            mList.get(position).getAsJsonObject().addProperty("isSelect", false);
            selectList.remove(mList.get(position).getAsJsonObject().get("id").getAsString());
        } else {
            mList.get(position).getAsJsonObject().addProperty("isSelect", true);
            selectList.add(mList.get(position).getAsJsonObject().get("id").getAsString());
        }
        notifyDataSetChanged();
        return selectList;
    }
    /**
     * Binds the name, the checkbox and both colors from the item's current flag. Both click
     * handlers use the position captured at bind time, and they call singleSelect only when a
     * listener is registered.
     */
    @Override
    public void onBindViewHolder(@NonNull PopUpMultitemViewHolder holder, final int position) {
        holder.txtV.setText(mList.get(position).getAsJsonObject().get("name").getAsString());
        holder.checkBox.setChecked(mList.get(position).getAsJsonObject().get("isSelect").getAsBoolean());
        holder.itemView.setBackgroundColor(mList.get(position).getAsJsonObject().get("isSelect").getAsBoolean()?selectedColor:normalColor);
        holder.txtV.setTextColor(mList.get(position).getAsJsonObject().get("isSelect").getAsBoolean()?selectedTextColor:defaultTextColor);

        holder.txtV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(singleSelect(position));
                }
                notifyDataSetChanged();
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(singleSelect(position));
                }
                notifyDataSetChanged();
            }
        });

    }

    @NonNull
    @Override
    public PopUpMultitemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against parent so the row gets the parent's layout params; attachToRoot is
        // false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_multi_check_item, parent, false);
        return new PopUpMultitemViewHolder(view);
    }
}
