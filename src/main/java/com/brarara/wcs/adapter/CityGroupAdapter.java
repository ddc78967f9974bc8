/*
 * Adapts cities to a sticky-header list with fast-scroll sections, grouping rows by the first
 * character of each ename and marking the row whose shown name matches the saved selection. The
 * constructor computes section start positions first and then their labels, which are read through
 * those positions. Both are fixed from then on, so later changes to the list are not reflected in
 * them. The shown name depends on the app language: getName() for "zh", a localized name from
 * NationalLocationService for "km" when one exists, and otherwise the ename.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brarara.service.entity.City;
import com.brarara.service.entity.HereCity;
import com.brarara.service.service.NationalLocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityGroupAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<City> cities;
	private int[] sectionPositions;
	private Character[] sections;
	/**
	 * Read once from SpUtils under "selectCityName"; an empty string means nothing is selected.
	 */
	private String selectedCity;

	public CityGroupAdapter(Context context, List<City> cities) {
		this.context = context;
		this.cities = cities;
		inflater = LayoutInflater.from(context);
		// This order is required, because computeSections indexes cities through sectionPositions.
		sectionPositions = computeSectionPositions();
		sections = computeSections();
		BaseWebViewActivity baseWebViewActivity = (BaseWebViewActivity)context;
		selectedCity = SpUtils.decodeString("selectCityName");
	}

	private boolean isSelected(String cityname) {
		if ("".equals(selectedCity)) {
			return false;
		}

		// Selected when the shown name equals the saved name, or the saved name followed by the
		// msg_city string resource.
		return cityname.equals(selectedCity) || cityname.equals(selectedCity + context.getResources().getString(R.string.msg_city));
	}

	@Override
	public int getCount() {
		return this.cities.size();
	}

	/**
	 * The id is the char code of the ename's first character, for example 'B' gives 66, so
	 * adjacent cities with the same initial share one header.
	 */
	@Override
	public long getHeaderId(int position) {
		return cities.get(position).getEname().subSequence(0, 1).charAt(0);
	}

	public static class CityGroupHeaderHolder {
		public TextView text;

		private CityGroupHeaderHolder() {}
	}


	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		CityGroupHeaderHolder holder;
		if (convertView == null) {
			holder = new CityGroupHeaderHolder();
			convertView = inflater.inflate(R.layout.activity_city_group_header, null);
			holder.text = (TextView) convertView.findViewById(R.id.txt_city_group_header);
			convertView.setTag(holder);
		} else {
			holder = (CityGroupHeaderHolder) convertView.getTag();
		}

		// Shows the same initial that getHeaderId groups by.
		CharSequence initial = cities.get(position).getEname().subSequence(0, 1);
		holder.text.setText(initial);
		return convertView;
	}

	@Override
    public Object getItem(int position) {
		return this.cities.get(position);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Out-of-range indexes are clamped: with starts [0, 2], index 5 becomes 1 and -1 becomes
		// 0.
		if (sectionIndex >= sectionPositions.length) {
			sectionIndex = sectionPositions.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		return sectionPositions[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start greater than position: with starts [0, 2],
		// position 1 stops at i = 1 and returns 0, while position 2 passes every start and falls
		// through to 1.
		for (int i = 0; i < sectionPositions.length; i++) {
			if (position < sectionPositions[i]) {
				return i - 1;
			}
		}
		return sectionPositions.length - 1;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	public static class CityGroupItemHolder {
		public TextView text;
		public ImageView selectedImage;

		private CityGroupItemHolder() {}
	}


	/**
	 * Each label is the first ename character of the row that starts its section.
	 */
	private Character [] computeSections(){
		Character[] sections = new Character[sectionPositions.length];
		for (int i = 0; i < sectionPositions.length; i++) {
			sections[i] = cities.get(sectionPositions[i]).getEname().charAt(0);
		}
		return sections;
	}

	private int[] computeSectionPositions(){
		ArrayList<Integer> positions = new ArrayList<Integer>();

		// A new section begins at each change of first character from the previous row: Beijing,
		// Boston, Chengdu give [0, 2], and equal initials that are not adjacent form separate
		// sections.
		if (this.cities.size() > 0) {
			int prevSectionNum = this.cities.get(0).getEname().charAt(0);
			positions.add(0);
			for (int i = 1; i < this.cities.size() ; i++) {
				int currentSectionNum = this.cities.get(i).getEname().charAt(0);
				if (currentSectionNum != prevSectionNum) {
					prevSectionNum = this.cities.get(i).getEname().charAt(0);
					positions.add(i);
				}
			}
			int[] returnPositions = new int[positions.size()];
			for (int i = 0; i < positions.size(); i++) {
				returnPositions[i] = positions.get(i);
			}
			return returnPositions;
		} else {
			return new int[0];
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityGroupItemHolder holder;
		if (convertView == null) {
			holder = new CityGroupItemHolder();
			convertView = inflater.inflate(R.layout.activity_city_group_item, null);
			TextView cityText = (TextView) convertView.findViewById(R.id.txt_city_group_city);
			holder.text = cityText;

			ImageView selectedImage = (ImageView) convertView.findViewById(R.id.img_selected);
			holder.selectedImage = selectedImage;
			convertView.setTag(holder);
		} else {
			holder = (CityGroupItemHolder) convertView.getTag();
		}

		// The lookup order is "zh" first, then "km", then any other language, which uses the
		// ename.
		String showCityName = "";
		if(SystemService.getInstance().getLanguage().equals("zh")){
			showCityName = cities.get(position).getName();
		}else if(SystemService.getInstance().getLanguage().equals("km")){
			// For "km" the ename is the lookup key; a missing city, or a null or empty localized
			// name, falls back to the ename.
			HereCity hereCity = NationalLocationService.getInstance().getCityByCityName(cities.get(position).getEname());
			if (hereCity != null) {
				if(hereCity.getLocalizedName() == null || "".equals(hereCity.getLocalizedName())){
					showCityName = cities.get(position).getEname();
				}else{
					showCityName = hereCity.getLocalizedName();
				}
			}else{
				showCityName = cities.get(position).getEname();
			}
		}else{
			showCityName = cities.get(position).getEname();
		}
		holder.text.setText(showCityName);
		// Selection is tested against the shown name, so it depends on which language form was
		// chosen above.
		if(isSelected(showCityName)){
			holder.selectedImage.setVisibility(View.VISIBLE);
		}else{
			holder.selectedImage.setVisibility(View.GONE);
		}


		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
