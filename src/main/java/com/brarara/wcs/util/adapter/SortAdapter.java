/*
 * Lists City entries with an optional letter header and a marker on the city saved as the current
 * selection. Sections are character codes: getSectionForPosition takes the first character of a
 * row's English name. getPositionForSection scans for the first row whose uppercased first
 * character equals that code. Only that row shows the header.
 */
package com.brarara.wcs.util.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.entity.City;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private List<City> cities = null;
    private Context context;

    public SortAdapter(Context mContext, List<City> list) {
        this.context = mContext;
        this.cities = list;
    }

    public void updateListView(List<City> list) {
        this.cities = list;
        notifyDataSetChanged();// 数据集变化后,通知adapter
    }

    public int getCount() {
        return this.cities.size();
    }

    public Object getItem(int position) {
        return cities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        final City mContent = cities.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.city_item,
                    null);
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.catalogView = (TextView) view.findViewById(R.id.catalog);
            viewHolder.selectedImageView = (ImageView)view.findViewById(R.id.citySelectedImage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Example with names Beijing, Baoding, Chengdu: row 1 gives section 'B', whose first row
        // is 0, so row 1 hides the catalog while row 0 shows it with "B".
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            viewHolder.catalogView.setVisibility(View.VISIBLE);
            viewHolder.catalogView.setText(mContent.getEname().subSequence(0, 1));
        } else {
            viewHolder.catalogView.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(this.cities.get(position).getName());
        // The selected city name is read from default preferences on every bind, so a change there
        // shows up on the next refresh of the list.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String cityName = pref.getString("selectCityName","");

        if (mContent.getName().equals(cityName)) {
            viewHolder.selectedImageView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.selectedImageView.setVisibility(View.GONE);
        }
        return view;

    }

    final static class ViewHolder {
        TextView catalogView;
        TextView titleView;
        ImageView selectedImageView;
    }

    public int getSectionForPosition(int position) {
        return cities.get(position).getEname().charAt(0);
    }

    /**
     * Linear scan over all cities, run once per bound row; returns -1 when no name starts with
     * that character.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = cities.get(i).getEname();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Trims the string, takes its first character uppercased, and maps anything outside A–Z to
     * "#": "  beijing" gives "B", "1st" gives "#".
     */
    private String getSectionLetter(String str) {
        String letter = str.trim().substring(0, 1).toUpperCase();
        if (!letter.matches("[A-Z]")) {
            letter = "#";
        }
        return letter;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
