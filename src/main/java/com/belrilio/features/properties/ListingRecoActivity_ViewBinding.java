/*
 * Connects ListingRecoActivity's annotated view fields to the views in its inflated layout, and
 * clears them again. The constructor finds each view by id under the given root and assigns it to
 * the matching field of the target. unbind sets the same fields back to null and drops the target,
 * so it may run only once.
 */
package com.belrilio.features.properties;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoLightTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;

public class ListingRecoActivity_ViewBinding<T extends ListingRecoActivity> implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null here to detect a second call.
   */
  protected T target;

  @UiThread
  public ListingRecoActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the layout or the view has another
    // type, and the quoted field name goes into that error message. The target fields must not be
    // private for these direct assignments.
    target.propertyImageView = Utils.findRequiredViewAsType(source, R.id.propertyImage, "field 'propertyImageView'", ImageView.class);
    target.propertyNameTextview = Utils.findRequiredViewAsType(source, R.id.propertyNameTextview, "field 'propertyNameTextview'", RobotoRegularTextView.class);
    target.similarPropertyPossesionDate = Utils.findRequiredViewAsType(source, R.id.similar_property_possession_date, "field 'similarPropertyPossesionDate'", RobotoLightTextView.class);
    target.listingRecoBhkTextview = Utils.findRequiredViewAsType(source, R.id.listing_reco_bhk_textview, "field 'listingRecoBhkTextview'", RobotoLightTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.parentPropertyTextview = Utils.findRequiredViewAsType(source, R.id.parentPropertyTextview, "field 'parentPropertyTextview'", RobotoRegularTextView.class);
    target.propertyPercentageTextview = Utils.findRequiredViewAsType(source, R.id.propertyPercentageTextview, "field 'propertyPercentageTextview'", RobotoRegularTextView.class);
    target.contactNowButton = Utils.findRequiredViewAsType(source, R.id.contact_now_button, "field 'contactNowButton'", RobotoButton.class);
    target.notNowButton = Utils.findRequiredViewAsType(source, R.id.not_now_button, "field 'notNowButton'", RobotoButton.class);
    target.addressLineTextView = Utils.findRequiredViewAsType(source, R.id.address_line_textview, "field 'addressLineTextView'", RobotoLightTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every field the constructor set, so the activity holds no view references after
    // unbinding.
    target.propertyImageView = null;
    target.propertyNameTextview = null;
    target.similarPropertyPossesionDate = null;
    target.listingRecoBhkTextview = null;
    target.toolbar = null;
    target.parentPropertyTextview = null;
    target.propertyPercentageTextview = null;
    target.contactNowButton = null;
    target.notNowButton = null;
    target.addressLineTextView = null;

    this.target = null;
  }
}
