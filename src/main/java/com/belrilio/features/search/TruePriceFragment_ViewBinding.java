/*
 * Connects a TruePriceFragment to the views of its price-breakdown layout and routes eleven
 * clickable views to the fragment's handler methods. The constructor looks up each view by id
 * inside the source view and writes it into a fragment field. For each clickable view it also
 * keeps a private reference and sets a listener that calls one fragment method. unbind must run
 * once after construction: it nulls the fragment fields, detaches every listener and clears
 * target, so a second call throws.
 */
package com.belrilio.features.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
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
 * The type parameter lets the binding accept TruePriceFragment or any subclass of it, and handlers
 * are called on that declared type.
 */
public class TruePriceFragment_ViewBinding<T extends TruePriceFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled at the end of unbind; a null value is what marks the binding
   * as already cleared.
   */
  protected T target;

  /**
   * Each private View field below belongs to a view that received a click listener, so unbind can
   * detach the listener even where the fragment has no field for that view.
   */
  private View btnChoosePropertyTypeView;

  private View tvPriceBreakupView;

  private View tvMinusView;

  private View tvPlusView;

  private View tvBuilderChargesView;

  private View ivCollapseBuilderChargesView;

  private View tvRegularityChargesView;

  private View ivCollapseRegulatoryChargesView;

  private View editPropertyTypeView;

  /**
   * Holds the view with id ivBuilderCharges, whose click calls onBuilderTitleClicked.
   */
  private View builderTitleView;

  /**
   * Holds the view with id ivRegularityCharges, whose click calls onRegulatoryTitleClicked.
   */
  private View regulatoryTitleView;

  @UiThread
  public TruePriceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mPriceFullLayout = Utils.findRequiredViewAsType(source, R.id.priceFullLayout, "field 'mPriceFullLayout'", RelativeLayout.class);
    // Looked up without a cast, so the field receives a plain View of whatever class the layout
    // declares.
    target.mLayoutDownloadPrice = Utils.findRequiredView(source, R.id.layoutDownloadPrice, "field 'mLayoutDownloadPrice'");
    // The description names both the field and the click method, so a missing-view error reports
    // both uses of this id.
    View view = Utils.findRequiredView(source, R.id.btnChoosePropertyType, "field 'mBtnChoosePropertyType' and method 'ChoosePropertyTypeClick'");
    // The view is found first and then cast, which lets the same View object be both stored in the
    // fragment and given a listener.
    target.mBtnChoosePropertyType = Utils.castView(view, R.id.btnChoosePropertyType, "field 'mBtnChoosePropertyType'", RobotoButton.class);
    btnChoosePropertyTypeView = view;
    // Butter Knife's debouncing listener drops repeat clicks that arrive in quick succession, then
    // forwards one call to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view p0 is not passed on; each handler takes no arguments.
        target.ChoosePropertyTypeClick();
      }
    });
    target.mTitleChooseUnit = Utils.findRequiredViewAsType(source, R.id.title_choose_unit, "field 'mTitleChooseUnit'", RobotoRegularTextView.class);
    target.mTitleChooseArea = Utils.findRequiredViewAsType(source, R.id.title_choose_area, "field 'mTitleChooseArea'", RobotoRegularTextView.class);
    target.mRGViewUnit = Utils.findRequiredViewAsType(source, R.id.rgViewUnit, "field 'mRGViewUnit'", RadioGroup.class);
    target.mRGViewArea = Utils.findRequiredViewAsType(source, R.id.rgViewArea, "field 'mRGViewArea'", RadioGroup.class);
    target.btnUnitLayout = Utils.findRequiredViewAsType(source, R.id.btnUnitLayout, "field 'btnUnitLayout'", RobotoRadioButton.class);
    target.mTvBasePrice = Utils.findRequiredViewAsType(source, R.id.tvBasePrice, "field 'mTvBasePrice'", RobotoRegularTextView.class);
    target.mTvPricePerUnit = Utils.findRequiredViewAsType(source, R.id.tv_price_per_unit, "field 'mTvPricePerUnit'", RobotoRegularTextView.class);
    target.mTvBookingPrice = Utils.findRequiredViewAsType(source, R.id.tvBookingPrice, "field 'mTvBookingPrice'", RobotoRegularTextView.class);
    target.mDetailFloorPlanPriceTabs = Utils.findRequiredViewAsType(source, R.id.detailFloorPlanPriceTabs, "field 'mDetailFloorPlanPriceTabs'", TabLayout.class);
    target.mTitleTruePrice = Utils.findRequiredViewAsType(source, R.id.title_true_price, "field 'mTitleTruePrice'", RobotoRegularTextView.class);
    target.mLayoutTruePrice = Utils.findRequiredViewAsType(source, R.id.layoutTruePrice, "field 'mLayoutTruePrice'", CardView.class);
    target.mLayoutFloorPlan = Utils.findRequiredViewAsType(source, R.id.layoutFloorPlan, "field 'mLayoutFloorPlan'", CardView.class);
    // The local variable view is reused for each clickable lookup, so its value must be copied
    // into the matching private field before the next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.tv_price_breakup, "field 'mTvPriceBreakup' and method 'priceBreakupClick'");
    target.mTvPriceBreakup = Utils.castView(view, R.id.tv_price_breakup, "field 'mTvPriceBreakup'", RobotoRegularTextView.class);
    tvPriceBreakupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.priceBreakupClick();
      }
    });
    // Minus and plus are separate views wired to decreaseFloors and increaseFloors; the floor
    // count shown in mEtFloors is bound just below without a listener.
    view = Utils.findRequiredView(source, R.id.tvMinus, "field 'mTvMinus' and method 'decreaseFloors'");
    target.mTvMinus = Utils.castView(view, R.id.tvMinus, "field 'mTvMinus'", RobotoMediumTextView.class);
    tvMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decreaseFloors();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPlus, "field 'mTvPlus' and method 'increaseFloors'");
    target.mTvPlus = Utils.castView(view, R.id.tvPlus, "field 'mTvPlus'", RobotoMediumTextView.class);
    tvPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.increaseFloors();
      }
    });
    target.mEtFloors = Utils.findRequiredViewAsType(source, R.id.etFloors, "field 'mEtFloors'", RobotoMediumTextView.class);
    // The builder charges label and the collapse icon bound further down are separate views that
    // call different methods, onBuilderChargesClicked and collapseBuilderCharges.
    view = Utils.findRequiredView(source, R.id.tv_builder_charges, "field 'mTvBuilderCharges' and method 'onBuilderChargesClicked'");
    target.mTvBuilderCharges = Utils.castView(view, R.id.tv_builder_charges, "field 'mTvBuilderCharges'", RobotoMediumTextView.class);
    tvBuilderChargesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuilderChargesClicked();
      }
    });
    target.mViewBuilderCharges = Utils.findRequiredViewAsType(source, R.id.viewBuilderCharges, "field 'mViewBuilderCharges'", RelativeLayout.class);
    target.mViewRegulatoryCharges = Utils.findRequiredViewAsType(source, R.id.viewRegulatoryCharges, "field 'mViewRegulatoryCharges'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivCollapseBuilderCharges, "field 'mIvCollapseBuilderCharges' and method 'collapseBuilderCharges'");
    target.mIvCollapseBuilderCharges = Utils.castView(view, R.id.ivCollapseBuilderCharges, "field 'mIvCollapseBuilderCharges'", ImageView.class);
    ivCollapseBuilderChargesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collapseBuilderCharges();
      }
    });
    target.mTvCarParkCharges = Utils.findRequiredViewAsType(source, R.id.tvCarParkCharges, "field 'mTvCarParkCharges'", RobotoRegularTextView.class);
    target.mTvOtherCharges = Utils.findRequiredViewAsType(source, R.id.tvOtherCharges, "field 'mTvOtherCharges'", RobotoRegularTextView.class);
    // Same pattern as the builder charges group: the label calls onRegulatoryChargesClicked and
    // the icon further down calls collapseRegulatoryCharges.
    view = Utils.findRequiredView(source, R.id.tv_regularity_charges, "field 'mTvRegularityCharges' and method 'onRegulatoryChargesClicked'");
    target.mTvRegularityCharges = Utils.castView(view, R.id.tv_regularity_charges, "field 'mTvRegularityCharges'", RobotoMediumTextView.class);
    tvRegularityChargesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegulatoryChargesClicked();
      }
    });
    target.mTvRegistrationCharges = Utils.findRequiredViewAsType(source, R.id.tvRegistrationCharges, "field 'mTvRegistrationCharges'", RobotoRegularTextView.class);
    target.mTvVat = Utils.findRequiredViewAsType(source, R.id.tvVat, "field 'mTvVat'", RobotoRegularTextView.class);
    view = Utils.findRequiredView(source, R.id.ivCollapseRegulatoryCharges, "field 'mIvCollapseRegulatoryCharges' and method 'collapseRegulatoryCharges'");
    target.mIvCollapseRegulatoryCharges = Utils.castView(view, R.id.ivCollapseRegulatoryCharges, "field 'mIvCollapseRegulatoryCharges'", ImageView.class);
    ivCollapseRegulatoryChargesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collapseRegulatoryCharges();
      }
    });
    target.mTvTruePrice = Utils.findRequiredViewAsType(source, R.id.tv_true_price, "field 'mTvTruePrice'", RobotoRegularTextView.class);
    // The field name is used exactly as the fragment declares it.
    target.mBasePriceividerLine = Utils.findRequiredView(source, R.id.base_price_divider_line, "field 'mBasePriceividerLine'");
    target.propertyTypeSrpTabLayout = Utils.findRequiredViewAsType(source, R.id.propertyTypeSlidingtabs, "field 'propertyTypeSrpTabLayout'", TabLayout.class);
    // This id has no fragment field; only the listener is set, yet the view is still required, so
    // the layout must contain it.
    view = Utils.findRequiredView(source, R.id.editPropertyType, "method 'editPropertyType'");
    editPropertyTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editPropertyType();
      }
    });
    // The ivBuilderCharges view is wired to onBuilderTitleClicked and is reachable only through
    // builderTitleView.
    view = Utils.findRequiredView(source, R.id.ivBuilderCharges, "method 'onBuilderTitleClicked'");
    builderTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuilderTitleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRegularityCharges, "method 'onRegulatoryTitleClicked'");
    regulatoryTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegulatoryTitleClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each fragment field lets the view tree be garbage collected even while the fragment
    // instance stays alive.
    target.mPriceFullLayout = null;
    target.mLayoutDownloadPrice = null;
    target.mBtnChoosePropertyType = null;
    target.mTitleChooseUnit = null;
    target.mTitleChooseArea = null;
    target.mRGViewUnit = null;
    target.mRGViewArea = null;
    target.btnUnitLayout = null;
    target.mTvBasePrice = null;
    target.mTvPricePerUnit = null;
    target.mTvBookingPrice = null;
    target.mDetailFloorPlanPriceTabs = null;
    target.mTitleTruePrice = null;
    target.mLayoutTruePrice = null;
    target.mLayoutFloorPlan = null;
    target.mTvPriceBreakup = null;
    target.mTvMinus = null;
    target.mTvPlus = null;
    target.mEtFloors = null;
    target.mTvBuilderCharges = null;
    target.mViewBuilderCharges = null;
    target.mViewRegulatoryCharges = null;
    target.mIvCollapseBuilderCharges = null;
    target.mTvCarParkCharges = null;
    target.mTvOtherCharges = null;
    target.mTvRegularityCharges = null;
    target.mTvRegistrationCharges = null;
    target.mTvVat = null;
    target.mIvCollapseRegulatoryCharges = null;
    target.mTvTruePrice = null;
    target.mBasePriceividerLine = null;
    target.propertyTypeSrpTabLayout = null;

    // Each listener is removed before its reference is dropped; otherwise the anonymous listener,
    // which captures target, would keep the fragment reachable through the view.
    btnChoosePropertyTypeView.setOnClickListener(null);
    btnChoosePropertyTypeView = null;
    tvPriceBreakupView.setOnClickListener(null);
    tvPriceBreakupView = null;
    tvMinusView.setOnClickListener(null);
    tvMinusView = null;
    tvPlusView.setOnClickListener(null);
    tvPlusView = null;
    tvBuilderChargesView.setOnClickListener(null);
    tvBuilderChargesView = null;
    ivCollapseBuilderChargesView.setOnClickListener(null);
    ivCollapseBuilderChargesView = null;
    tvRegularityChargesView.setOnClickListener(null);
    tvRegularityChargesView = null;
    ivCollapseRegulatoryChargesView.setOnClickListener(null);
    ivCollapseRegulatoryChargesView = null;
    editPropertyTypeView.setOnClickListener(null);
    editPropertyTypeView = null;
    builderTitleView.setOnClickListener(null);
    builderTitleView = null;
    regulatoryTitleView.setOnClickListener(null);
    regulatoryTitleView = null;

    // Cleared last, after all other cleanup, so the null check at the top of unbind is what blocks
    // a repeated call.
    this.target = null;
  }
}
