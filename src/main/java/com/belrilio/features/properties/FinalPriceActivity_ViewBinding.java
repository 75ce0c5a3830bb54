/*
 * Binds FinalPriceActivity's fields to the views of its inflated layout and routes five clicks to
 * the activity's handler methods. The constructor looks up every view from the source view,
 * casting where a typed field is expected, and attaches a debouncing click listener to each
 * clickable view. It keeps those clickable views in its own fields so unbind can detach their
 * listeners later. unbind then nulls every bound field and the target, so the binding works for
 * one bind–unbind cycle.
 */
package com.belrilio.features.properties;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.button.RobotoRadioButton;
import com.belrilio.features.shared.views.text.RobotoMediumTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;

/**
 * Holds the target between construction and unbind; the generic parameter lets a subclass of
 * FinalPriceActivity be bound with the same field assignments.
 */
public class FinalPriceActivity_ViewBinding<T extends FinalPriceActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value is how unbind recognises a second call
   * and throws.
   */
  protected T target;

  /**
   * Each of the five view fields keeps a clicked view whose listener must be removed in unbind;
   * their names are used as they stand and carry no other meaning here.
   */
  private View view2131297176;

  private View view2131297263;

  private View view2131297257;

  private View view2131297304;

  private View view2131297089;

  @UiThread
  public FinalPriceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // divider3 and mDivider4 are bound as plain View, so no cast is made for them.
    target.divider3 = Utils.findRequiredView(source, R.id.divider3, "field 'divider3'");
    target.regionFloorSelect = Utils.findRequiredViewAsType(source, R.id.regionFloorSelect, "field 'regionFloorSelect'", LinearLayout.class);
    target.mLayoutTruePrice = Utils.findRequiredViewAsType(source, R.id.layoutTruePrice, "field 'mLayoutTruePrice'", CardView.class);
    target.mTvCarParkCharges = Utils.findRequiredViewAsType(source, R.id.tvCarParkCharges, "field 'mTvCarParkCharges'", RobotoRegularTextView.class);
    target.mTvFinalPriceLayout = Utils.findRequiredViewAsType(source, R.id.tvFinalPriceLayout, "field 'mTvFinalPriceLayout'", RelativeLayout.class);
    target.mTvFinalPriceText = Utils.findRequiredViewAsType(source, R.id.tvFinalPriceText, "field 'mTvFinalPriceText'", RobotoRegularTextView.class);
    target.mTvFinalPriceValue = Utils.findRequiredViewAsType(source, R.id.tvFinalPriceValue, "field 'mTvFinalPriceValue'", RobotoRegularTextView.class);
    target.mTvOtherCharges = Utils.findRequiredViewAsType(source, R.id.otherChargesValue, "field 'mTvOtherCharges'", RobotoRegularTextView.class);
    target.mTvBasePrice = Utils.findRequiredViewAsType(source, R.id.measuringUnitValue, "field 'mTvBasePrice'", RobotoRegularTextView.class);
    target.mTvRegistrationCharges = Utils.findRequiredViewAsType(source, R.id.registrationChargesTV, "field 'mTvRegistrationCharges'", RobotoRegularTextView.class);
    target.mTvVat = Utils.findRequiredViewAsType(source, R.id.taxChargesTV, "field 'mTvVat'", RobotoRegularTextView.class);
    // For views that are both a field and a click source, the lookup result is kept in the shared
    // local so the same instance is cast into the field, stored for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.tvMinus, "field 'mTvMinus' and method 'decreaseFloors'");
    target.mTvMinus = Utils.castView(view, R.id.tvMinus, "field 'mTvMinus'", RobotoMediumTextView.class);
    view2131297257 = view;
    // The debouncing listener collapses rapid repeated taps, so decreaseFloors runs once per
    // accepted tap rather than once per raw touch event.
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override

      public void doClick(View p0) {

        // The listener captures the final target parameter, not this.target, so it keeps calling
        // the activity until unbind removes the listener from the view.
        target.decreaseFloors();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPlus, "field 'mTvPlus' and method 'increaseFloors'");
    target.mTvPlus = Utils.castView(view, R.id.tvPlus, "field 'mTvPlus'", RobotoMediumTextView.class);
    view2131297263 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override

      public void doClick(View p0) {

        target.increaseFloors();
      }
    });
    target.mEtFloors = Utils.findRequiredViewAsType(source, R.id.etFloors, "field 'mEtFloors'", RobotoMediumTextView.class);
    target.mViewBuilderCharges = Utils.findRequiredViewAsType(source, R.id.viewBuilderCharges, "field 'mViewBuilderCharges'", RelativeLayout.class);
    target.mViewRegulatoryCharges = Utils.findRequiredViewAsType(source, R.id.viewRegulatoryCharges, "field 'mViewRegulatoryCharges'", RelativeLayout.class);
    target.finalPriceContactBuilder = Utils.findRequiredViewAsType(source, R.id.finalPriceContactBuilder, "field 'finalPriceContactBuilder'", RobotoButton.class);
    target.mCircularProgressBar = Utils.findRequiredViewAsType(source, R.id.circularProgressBar, "field 'mCircularProgressBar'", ProgressBar.class);
    target.mDivider4 = Utils.findRequiredView(source, R.id.divider4, "field 'mDivider4'");
    target.mRGViewUnit = Utils.findRequiredViewAsType(source, R.id.rg_view_unit, "field 'mRGViewUnit'", RadioGroup.class);
    target.btnUnitLayout = Utils.findRequiredViewAsType(source, R.id.btnUnitLayout, "field 'btnUnitLayout'", RobotoRadioButton.class);
    target.projectTitleName = Utils.findRequiredViewAsType(source, R.id.project_title_name, "field 'projectTitleName'", RobotoMediumTextView.class);
    target.buildUpAreaLinearLayout = Utils.findRequiredViewAsType(source, R.id.buildUpAreaLayout, "field 'buildUpAreaLinearLayout'", LinearLayout.class);
    target.priceBreakUpLayout = Utils.findRequiredViewAsType(source, R.id.priceBreakUpLayout, "field 'priceBreakUpLayout'", RelativeLayout.class);
    target.bhkLayout = Utils.findRequiredViewAsType(source, R.id.bhkLayout, "field 'bhkLayout'", RelativeLayout.class);
    target.infoDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.infoDescriptionTextView, "field 'infoDescriptionTextView'", RobotoRegularTextView.class);
    view = Utils.findRequiredView(source, R.id.viewFloorPlan, "field 'viewFloorPlan' and method 'clickOnFloorPlan'");
    target.viewFloorPlan = Utils.castView(view, R.id.viewFloorPlan, "field 'viewFloorPlan'", RobotoRegularTextView.class);
    view2131297304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override

      public void doClick(View p0) {

        target.clickOnFloorPlan();
      }
    });
    target.viewFloorPlanLayout = Utils.findRequiredViewAsType(source, R.id.viewFloorPlanLayout, "field 'viewFloorPlanLayout'", LinearLayout.class);
    target.truePriceRelativeLayout = Utils.findRequiredViewAsType(source, R.id.truePriceRelativeLayout, "field 'truePriceRelativeLayout'", RelativeLayout.class);
    target.watsAppLayout = Utils.findRequiredViewAsType(source, R.id.watsAppLayout, "field 'watsAppLayout'", LinearLayout.class);
    target.carpetAreaTextView = Utils.findRequiredViewAsType(source, R.id.carpetAreaTextView, "field 'carpetAreaTextView'", RobotoRegularTextView.class);
    // The share and price breakup views have no field in the activity; only the stored view
    // reference and the listener tie them to the binding.
    view = Utils.findRequiredView(source, R.id.shareViaWatsApp, "method 'shareViaWatsApp'");
    view2131297089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override

      public void doClick(View p0) {

        target.shareViaWatsApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.priceBreakupTextview, "method 'priceBreakupClick'");
    view2131297176 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override

      public void doClick(View p0) {

        target.priceBreakupClick();
      }
    });
  }

  @Override

  @CallSuper

  public void unbind() {

    // Reads the target into a local once so all field clears act on the same instance even though
    // this.target is nulled at the end.
    T target = this.target;
    // A second unbind call finds the target already null and throws, so callers must unbind
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.divider3 = null;
    target.regionFloorSelect = null;
    target.mLayoutTruePrice = null;
    target.mTvCarParkCharges = null;
    target.mTvFinalPriceLayout = null;
    target.mTvFinalPriceText = null;
    target.mTvFinalPriceValue = null;
    target.mTvOtherCharges = null;
    target.mTvBasePrice = null;
    target.mTvRegistrationCharges = null;
    target.mTvVat = null;
    target.mTvMinus = null;
    target.mTvPlus = null;
    target.mEtFloors = null;
    target.mViewBuilderCharges = null;
    target.mViewRegulatoryCharges = null;
    target.finalPriceContactBuilder = null;
    target.mCircularProgressBar = null;
    target.mDivider4 = null;
    target.mRGViewUnit = null;
    target.btnUnitLayout = null;
    target.projectTitleName = null;
    target.buildUpAreaLinearLayout = null;
    target.priceBreakUpLayout = null;
    target.bhkLayout = null;
    target.infoDescriptionTextView = null;
    target.viewFloorPlan = null;
    target.viewFloorPlanLayout = null;
    target.truePriceRelativeLayout = null;
    target.watsAppLayout = null;
    target.carpetAreaTextView = null;

    // Detaching listeners drops the anonymous classes that capture the activity, so the views no
    // longer keep it reachable after unbind.
    view2131297257.setOnClickListener(null);
    view2131297257 = null;
    view2131297263.setOnClickListener(null);
    view2131297263 = null;
    view2131297304.setOnClickListener(null);
    view2131297304 = null;
    view2131297089.setOnClickListener(null);
    view2131297089 = null;
    view2131297176.setOnClickListener(null);
    view2131297176 = null;

    // Cleared last so that any throw from the steps above leaves the binding still marked as
    // bound.
    this.target = null;
  }
}
