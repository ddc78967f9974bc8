/*
 * Supplies the balloon that pops up over a CustomOverlayItem on the Baidu map. One override
 * inflates custom_balloon_overlay and caches its title, address, reward value, reward point and
 * disclosure views in fields. The other copies the item's texts into those views. The inflating
 * override must have run before the filling one, since the filling one dereferences the cached
 * views.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.OverlayItem;
import com.brarara.wcs.R;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

/**
 * 百度地图气球弹出层
 */

public class CustomBalloonOverlayView<Item extends OverlayItem> extends
		BalloonOverlayView<CustomOverlayItem> {

	/**
	 * The bottom offset is passed straight to the base balloon view.
	 */
	public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}

	// builds the balloon's views
	@Override
	protected void a(Context context, final ViewGroup parent) {
		// inflate our custom layout into this object
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With a non-null root, inflate attaches the layout to parent and returns parent, so the
		// lookups below search the whole parent.
		View v = inflater.inflate(R.layout.custom_balloon_overlay, parent);

		titleView = (TextView) v.findViewById(R.id.balloon_item_title);
		addressView = (TextView) v.findViewById(R.id.balloon_item_address);
		rewardValueView = (TextView) v.findViewById(R.id.balloon_item_reward_value);
		rewardPointView = (TextView) v.findViewById(R.id.balloon_item_reward_point);
		
		disclosureView = (ImageView) v.findViewById(R.id.balloon_disclosure);
	}

	// fills the balloon's views from the item
	@Override
	protected void a(CustomOverlayItem item, ViewGroup parent) {
		titleView.setText(item.getTitle());
		// The item's snippet is what appears as the address.
		addressView.setText(item.getSnippet());
		rewardValueView.setText(item.getRewardValue());
		rewardPointView.setText(item.getRewardPoint());
	}
	
	private TextView titleView;
	private TextView addressView;
	private TextView rewardValueView;
	private TextView rewardPointView;
		
	private ImageView disclosureView;
}
