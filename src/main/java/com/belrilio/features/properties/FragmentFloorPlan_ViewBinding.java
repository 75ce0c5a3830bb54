/*
 * Binds FragmentFloorPlan's image, carpet area and available units fields to views in the given
 * source view, and clears them again in unbind. Each lookup is required and typed, so a missing
 * view or one of the wrong class fails at bind time.
 */
package com.belrilio.features.properties;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;

public class FragmentFloorPlan_ViewBinding<T extends FragmentFloorPlan> implements Unbinder {
  protected T target;

  @UiThread

  public FragmentFloorPlan_ViewBinding(T target, View source) {
    this.target = target;

    target.mFloorPlanImage = Utils.findRequiredViewAsType(source, R.id.floor_plan_image, "field 'mFloorPlanImage'", ImageView.class);
    target.mFloorCarpetArea = Utils.findRequiredViewAsType(source, R.id.floor_carpet_area_tv, "field 'mFloorCarpetArea'", RobotoBoldTextView.class);
    target.mFloorAvailableUnit = Utils.findRequiredViewAsType(source, R.id.floor_available_units_tv, "field 'mFloorAvailableUnit'", RobotoRegularTextView.class);
  }

  @Override
  @CallSuper

  public void unbind() {
    T target = this.target;
    // Unbind may run only once; the null target left by the first call makes any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFloorPlanImage = null;
    target.mFloorCarpetArea = null;
    target.mFloorAvailableUnit = null;

    this.target = null;
  }
}
