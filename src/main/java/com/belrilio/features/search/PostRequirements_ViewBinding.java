/*
 * Wires PostRequirements to its layout. The constructor finds each required view in the source
 * view by id, casts it to the field's type and stores it on the activity. It also attaches click
 * listeners that forward the add-locality and notify-me buttons to getLocality and notifyMe.
 * unbind reverses this by clearing every field and detaching both listeners, and it can run only
 * once per binding. The activity's @BindView fields hold views only between this constructor and
 * unbind.
 */
package com.belrilio.features.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.rangebar.RangeBar;
import com.belrilio.features.shared.views.text.RobotoEditText;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.features.shared.views.view_group.FlowLayout;

public class PostRequirements_ViewBinding<T extends PostRequirements> implements Unbinder {
  /**
   * The bound activity; it is null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept so unbind can remove the click listener set on the add-locality view.
   */
  private View mAddLocalityView;

  private View mBtnNotifyMeView;

  @UiThread
  public PostRequirements_ViewBinding(final T target, View source) {
    this.target = target;

    // view is reused for each view that needs both a field and a click listener.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mLayoutForm = Utils.findRequiredViewAsType(source, R.id.layout_form, "field 'mLayoutForm'", NestedScrollView.class);
    target.mLayoutSuccess = Utils.findRequiredViewAsType(source, R.id.layout_success, "field 'mLayoutSuccess'", RelativeLayout.class);
    target.mLocalities = Utils.findRequiredViewAsType(source, R.id.localities, "field 'mLocalities'", FlowLayout.class);
    // If the view is missing, the lookup fails at bind time, and this description names the field
    // and the method that required it.
    view = Utils.findRequiredView(source, R.id.add_locality, "field 'mAddLocality' and method 'getLocality'");
    target.mAddLocality = Utils.castView(view, R.id.add_locality, "field 'mAddLocality'", RobotoButton.class);
    mAddLocalityView = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a rapid
    // double tap calls getLocality once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getLocality();
      }
    });
    target.mBtnApartment = Utils.findRequiredViewAsType(source, R.id.btn_apartment, "field 'mBtnApartment'", RobotoButton.class);
    target.rangeBar_budget = Utils.findRequiredViewAsType(source, R.id.rangeBar_budget, "field 'rangeBar_budget'", RangeBar.class);
    target.mPropertyTypes = Utils.findRequiredViewAsType(source, R.id.property_types, "field 'mPropertyTypes'", FlowLayout.class);
    target.mContactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'mContactName'", RobotoEditText.class);
    target.mContactNumber = Utils.findRequiredViewAsType(source, R.id.contact_number, "field 'mContactNumber'", RobotoEditText.class);
    target.mCountryCode = Utils.findRequiredViewAsType(source, R.id.country_code, "field 'mCountryCode'", RobotoEditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", RobotoEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_notify_me, "field 'mBtnNotifyMe' and method 'notifyMe'");
    target.mBtnNotifyMe = Utils.castView(view, R.id.btn_notify_me, "field 'mBtnNotifyMe'", RobotoButton.class);
    mBtnNotifyMeView = view;
    // The same debouncing keeps a quick double tap from calling notifyMe twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notifyMe();
      }
    });
    target.budgetMinText = Utils.findRequiredViewAsType(source, R.id.budget_min_text, "field 'budgetMinText'", RobotoRegularTextView.class);
    target.budgetMaxText = Utils.findRequiredViewAsType(source, R.id.budget_max_text, "field 'budgetMaxText'", RobotoRegularTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mLayoutForm = null;
    target.mLayoutSuccess = null;
    target.mLocalities = null;
    target.mAddLocality = null;
    target.mBtnApartment = null;
    target.rangeBar_budget = null;
    target.mPropertyTypes = null;
    target.mContactName = null;
    target.mContactNumber = null;
    target.mCountryCode = null;
    target.mEmail = null;
    target.mBtnNotifyMe = null;
    target.budgetMinText = null;
    target.budgetMaxText = null;

    // The listeners are detached so these views no longer hold a reference back to the activity.
    mAddLocalityView.setOnClickListener(null);
    mAddLocalityView = null;
    mBtnNotifyMeView.setOnClickListener(null);
    mBtnNotifyMeView = null;

    this.target = null;
  }
}
