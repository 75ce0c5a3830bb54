/*
 * ButterKnife view binding for the neighbourhood fragment's nearby-places list. The constructor
 * assigns the field from source, and unbind clears it and the target.
 */
package com.belrilio.features.properties;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrilio.R;

public class NeighbourhoodFragment_ViewBinding<T extends NeighbourhoodFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NeighbourhoodFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws at binding time if the view is missing or is not a RecyclerView.
    target.mNearbyPlaces = Utils.findRequiredViewAsType(source, R.id.rvNearBy, "field 'mNearbyPlaces'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNearbyPlaces = null;

    // Releases the fragment from this binding.
    this.target = null;
  }
}
