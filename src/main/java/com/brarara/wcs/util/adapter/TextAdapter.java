/*
 * Shows menu names as selectable TextView rows, highlights the row whose text equals the selected
 * name, and reports taps to an optional callback. Selection is stored both as a position and as a
 * name. The highlight compares names, so every item with the same name is highlighted. Each row's
 * tag holds its position, which the one shared click listener reads.
 */
package com.brarara.wcs.util.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.entity.MenuMode;

import java.util.List;

public class TextAdapter extends ArrayAdapter<MenuMode> {
	private OnItemClickListener itemClickCallback;
	private float textSize;
	private int selectedPosition = -1;
	private Context context;
	private String selectedName = "";
	private Drawable selectedBackground;
	private int normalBackgroundId;
	private List<MenuMode> menuModes;
	private String[] stringItems;
	private View.OnClickListener itemClickListener;

	public TextAdapter(Context context, List<MenuMode> listData,
			int selectedBackgroundId,int normalBackgroundId) {
		super(context, R.string.no_data, listData);
		this.context = context;
		this.menuModes = listData;
		this.selectedBackground = this.context.getResources().getDrawable(
				selectedBackgroundId);
		this.normalBackgroundId = normalBackgroundId;
		initClickListener();
	}
	
	private void initClickListener(){
		itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag holds this row's position from getView; selecting it refreshes the list
				// before the callback runs.
				selectedPosition = (Integer) view.getTag();
				setSelectedPosition(selectedPosition);
				if (itemClickCallback != null) {
					itemClickCallback.onItemClick(view,selectedPosition);
				}
			}
		};
	}

	/**
	 * Positions at or past the item count are ignored, and pos must not be negative. The name
	 * comes from menuModes when it holds the position, otherwise from stringItems.
	 */
	public void setSelectedPosition(int pos) {
		if (menuModes != null && pos < menuModes.size()) {
			selectedPosition = pos;
			selectedName = menuModes.get(pos).getName();
			notifyDataSetChanged();
		} else if (stringItems != null && pos < stringItems.length) {
			selectedPosition = pos;
			selectedName = stringItems[pos];
			notifyDataSetChanged();
		}
	}

	/**
	 * Stores pos even when it is out of range and leaves the name unchanged; the caller must
	 * refresh the list for the highlight to move.
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPosition = pos;
		if (menuModes != null && pos < menuModes.size()) {
			selectedName = menuModes.get(pos).getName();
		} else if (stringItems != null && pos < stringItems.length) {
			selectedName = stringItems[pos];
		}
	}

	/**
	 * stringItems is checked before menuModes here. Example with three items: a stored position of
	 * 5 returns -1.
	 */
	public int getSelectedPosition() {
		if (stringItems != null && selectedPosition < stringItems.length) {
			return selectedPosition;
		} else if (menuModes != null && selectedPosition < menuModes.size()) {
			return selectedPosition;
		} else {
			return -1;
		}
	}

	public void setTextSize(float tSize) {
		this.textSize = tSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;

		if (convertView == null) {

			view = (TextView) LayoutInflater.from(context).inflate(
					R.layout.choose_item, parent, false);

		} else {
			view = (TextView) convertView;
		}
		view.setTag(position);
		String mString = "";
		if (menuModes != null) {
			if (position < menuModes.size())
				mString = menuModes.get(position).getName();
		} else if (stringItems != null && position < stringItems.length) {
			mString = stringItems[position];
		}
		// Any name containing that label is shown as the label alone, but the highlight still
		// compares the full name.
		if(mString.contains("不限")){
			view.setText("不限");
		}else
			view.setText(mString);
		
		// textSize starts at 0, so setTextSize should be called before rows are shown.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		if (selectedName != null && selectedName.equals(mString)) {
			view.setBackgroundDrawable(selectedBackground);
		} else {
			view.setBackgroundDrawable(context.getResources().getDrawable(
					normalBackgroundId));
		}
		// Padding is in pixels, not scaled by screen density.
		view.setPadding(20, 0, 0, 0);

		view.setOnClickListener(itemClickListener);
		return view;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickCallback = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
