/*
 * Adapts a list of cities for a search box: rows come from displayedCities, while filtering always
 * searches allCities. CityFilter picks a match mode from the typed text. Letters only give a
 * case-insensitive prefix match on getEname(), and CJK ideographs only give a prefix match on
 * getName(). publishResults then clears and refills displayedCities in place. Because that is the
 * list passed to the constructor, the caller's list changes too, and a null or empty result leaves
 * the previous rows in place.
 */
package com.brarara.wcs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brarara.service.entity.City;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CityFilterAdapter extends BaseAdapter implements Filterable {
	private static final String TAG = CityFilterAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Shared with the caller; publishResults mutates it, so it must be a modifiable list.
	 */
	private List<City> displayedCities;
	private CityFilter filter;
	/**
	 * Source of every filter pass; only read here.
	 */
	private List<City> allCities;
	private BaseApplication application;

	private static final int MODE_NAME = 1000;
	private static final int MODE_ENAME = 1001;

	public CityFilterAdapter(Context context, List<City> displayedCities, List<City> allCities) {
		this.context = context;
		this.displayedCities = displayedCities;
		this.allCities = allCities;

		this.inflater = LayoutInflater.from(context);
		application = (BaseApplication) context.getApplicationContext();
	}


	public static class CityViewHolder {
		public TextView cityText;

		private CityViewHolder() {}
	}

	@Override
	public int getCount() {
		return this.displayedCities.size();
	}

	/**
	 * The filter is created on first request and the same instance is returned afterwards.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new CityFilter();
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return this.displayedCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView supplies its views through the holder in its tag, avoiding repeated
	 * findViewById; only getName() is shown, whichever field the filter matched.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder;
		if (convertView == null) {
			holder = new CityViewHolder();
			convertView = inflater.inflate(R.layout.item_city_search, null);
			TextView cityText = (TextView) convertView.findViewById(R.id.txt_city);
			holder.cityText = cityText;
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		City city = this.displayedCities.get(position);
		holder.cityText.setText(city.getName());
		return convertView;
	}


	public class CityFilter extends Filter {
		private CityFilter() {}

		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			// A null constraint yields null results, which publishResults handles by invalidating
			// without touching the rows.
			if (constraint == null) {
				return null;
			}

			List<City> filterdTags = null;
			// Example: "bei" matches the letters pattern, so a city whose ename is "Beijing" is
			// kept, because both sides are lowercased before startsWith.
			if (Pattern.compile("^[A-Za-z]+$").matcher(constraint).matches()) {
				filterdTags = filterCities(CityFilterAdapter.this, constraint.toString(), MODE_ENAME);
			} else if (Pattern.compile("^[\u4e00-\u9fa5]+$").matcher(constraint).matches()) {
				filterdTags = filterCities(CityFilterAdapter.this, constraint.toString(), MODE_NAME);
			}

			FilterResults results = new FilterResults();
			results.values = filterdTags;
			results.count = filterdTags.size();
			return results;
		}

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			// Null results, a null value list or zero matches all leave displayedCities as it was
			// and only invalidate.
			if (results == null) {
				notifyDataSetInvalidated();
				return;
			}

			List<City> cities = (List<City>) results.values;
			if (results.values != null && cities.size() > 0) {
				// Clears and adds rather than reassigning, so the reference shared with the caller
				// stays valid.
				getCities(CityFilterAdapter.this).clear();
				getCities(CityFilterAdapter.this).addAll(cities);
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Any mode other than the two constants returns null.
	 */
	private List<City> filterCities(String s, int mode) {
		switch (mode) {
		case MODE_NAME:
			return filterByName(s);
		case MODE_ENAME:
			return filterByEname(s);
		default:
			return null;
		}
	}

	@SuppressLint("DefaultLocale")
	private List<City> filterByEname(String s) {
		List<City> filterdCitys = new ArrayList<City>();
		for (City city : this.allCities) {
			// The lint suppression covers toLowerCase() using the default locale.
			if (city.getEname().toLowerCase().startsWith(s.toLowerCase())) {
				filterdCitys.add(city);
			}
		}
		return filterdCitys;
	}

	private List<City> filterByName(String s) {
		List<City> filterdCitys = new ArrayList<City>();
		for (City city : this.allCities) {
			// Case-sensitive prefix match, with no lowercasing.
			if (city.getName().startsWith(s)) {
				filterdCitys.add(city);
			}
		}
		return filterdCitys;
	}


	/**
	 * Static accessors let the inner CityFilter reach the private list and method through an
	 * explicit adapter reference.
	 */
	public static List<City> getCities(CityFilterAdapter adapter) {
		return adapter.displayedCities;
	}

	public static List<City> filterCities(CityFilterAdapter adapter, String s, int mode) {
		return adapter.filterCities(s, mode);
	}
}
