/*
 * Butter Knife binding for one ad-wall row holder. inject looks up eight required views by id
 * inside the given source, which is the row view passed by the holder constructor, and casts each
 * one to its field type; wrapperView is kept as a plain View. reset sets the same eight fields
 * back to null. Because the holder is made once for each inflated row and stored in the row's tag,
 * these lookups run once per row and not once per bind.
 */
package com.brarara.wcs.ad;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class AdProjectActivity$AdWallJsonHolder$$ViewInjector {
  /**
   * Each lookup throws with the quoted field text if the row layout has no view with that id, so
   * the layout must contain all eight ids.
   */
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.ad.AdProjectActivity.AdWallJsonHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wrapperView, "field 'wrapperView'");
    target.wrapperView = view;
    view = finder.findRequiredView(source, R.id.projectValueTextView, "field 'projectValueTextView'");
    target.projectValueTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.projectQuantityTextView, "field 'projectQuantityTextView'");
    target.projectQuantityTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.projectNameTextView, "field 'projectNameTextView'");
    target.projectNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.projectIconImageView, "field 'projectIconImageView'");
    target.projectIconImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.locationIconImageView, "field 'locationIconImageView'");
    target.locationIconImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.flagImageView, "field 'flagImageView'");
    target.flagImageView = (ImageView) view;
    // The id is spelled adImageView, but the field it fills is adImageview, exactly as the holder
    // declares it.
    view = finder.findRequiredView(source, R.id.adImageView, "field 'adImageview'");
    target.adImageview = (ImageView) view;
  }

  /**
   * Dropping all eight references means the holder no longer keeps the row's views alive.
   */
  public static void reset(com.brarara.wcs.ad.AdProjectActivity.AdWallJsonHolder target) {
    target.wrapperView = null;
    target.projectValueTextView = null;
    target.projectQuantityTextView = null;
    target.projectNameTextView = null;
    target.projectIconImageView = null;
    target.locationIconImageView = null;
    target.flagImageView = null;
    target.adImageview = null;
  }
}
