/*
 * Binds eight fields of ProjectJsonHolder by id under a source. wrapperView is stored as a plain
 * View, three fields are cast to TextView and four to ImageView, and reset sets all eight back to
 * null.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class ProjectJsonHolder$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field description when an id is missing. Each cast must
   * match the real view type, or it throws ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final ProjectJsonHolder target, Object source) {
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
    // The id adImageView is bound to the field spelled adImageview, and the description string
    // uses the field's spelling.
    view = finder.findRequiredView(source, R.id.adImageView, "field 'adImageview'");
    target.adImageview = (ImageView) view;
  }

  /**
   * Nulling the fields releases the holder's references to the row's views.
   */
  public static void reset(ProjectJsonHolder target) {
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
