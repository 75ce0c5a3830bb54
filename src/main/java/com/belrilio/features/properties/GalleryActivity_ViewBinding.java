/*
 * Connects GalleryActivity's three view fields to the views found by id under a given root, and
 * clears them again. The constructor looks up each view by id and type, and unbind nulls the
 * fields; unbind may run only once, as a second call throws IllegalStateException.
 */
package com.belrilio.features.properties;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;

public class GalleryActivity_ViewBinding<T extends GalleryActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GalleryActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field text names it in the error.
    target.mGallerySlider = Utils.findRequiredViewAsType(source, R.id.gallery_slider, "field 'mGallerySlider'", ViewPager.class);
    target.mContactBuilderNow = Utils.findRequiredViewAsType(source, R.id.button_contact_builder_now, "field 'mContactBuilderNow'", RobotoButton.class);
    target.mImageTag = Utils.findRequiredViewAsType(source, R.id.image_tag, "field 'mImageTag'", RobotoRegularTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGallerySlider = null;
    target.mContactBuilderNow = null;
    target.mImageTag = null;

    this.target = null;
  }
}
