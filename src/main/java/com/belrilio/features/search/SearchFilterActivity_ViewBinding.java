/*
 * Wires a search-filter screen's views and click handlers into its activity, as ButterKnife does.
 * The constructor looks up each required view under the given root, stores it in a field of the
 * target, and for five clickable views attaches a debouncing listener that calls one method on the
 * target. The binder also keeps its own references to those five clickable views. unbind() later
 * clears every target field, detaches those listeners and drops the target, so it must follow the
 * constructor and may run only once.
 */
package com.belrilio.features.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.rangebar.RangeBar;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.features.shared.views.view_group.FlowLayout;

/**
 * The type parameter lets the same binder serve any subclass of SearchFilterActivity, since it
 * only touches fields and methods declared there.
 */
public class SearchFilterActivity_ViewBinding<T extends SearchFilterActivity> implements Unbinder {
  /**
   * Doubles as the bound/unbound flag: unbind() checks it for null and sets it to null as its last
   * step.
   */
  protected T target;

  /**
   * Held apart from the target's typed field so unbind() can still reach the view and remove its
   * listener after the target fields are nulled.
   */
  private View actionSearchView;

  private View addLocalityView;

  private View addBuilderView;

  private View btnCollapseView;

  private View btnFilterView;

  @UiThread
  public SearchFilterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Views with both a field and a click method are fetched once as plain Views, then cast for
    // the field, and the uncast reference is kept for unbind().
    view = Utils.findRequiredView(source, R.id.action_search, "field 'mActionSearch' and method 'actionSearchClicked'");
    target.mActionSearch = Utils.castView(view, R.id.action_search, "field 'mActionSearch'", ImageView.class);
    actionSearchView = view;
    // The anonymous listener captures the final target, so it keeps the activity reachable until
    // unbind() clears it; the debouncing base class suppresses rapid repeat clicks before doClick
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionSearchClicked();
      }
    });
    target.mBuilders = Utils.findRequiredViewAsType(source, R.id.builders_names, "field 'mBuilders'", FlowLayout.class);
    target.mLocalities = Utils.findRequiredViewAsType(source, R.id.locality_names, "field 'mLocalities'", FlowLayout.class);
    target.mToolbarLocalities = Utils.findRequiredViewAsType(source, R.id.search_filter_linear_layout, "field 'mToolbarLocalities'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txtaddlocality, "field 'mAddLocality' and method 'getLocality'");
    target.mAddLocality = Utils.castView(view, R.id.txtaddlocality, "field 'mAddLocality'", RobotoButton.class);
    addLocalityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getLocality();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtAddBuilder, "field 'mAddBuilder' and method 'getBuilder'");
    target.mAddBuilder = Utils.castView(view, R.id.txtAddBuilder, "field 'mAddBuilder'", RobotoButton.class);
    addBuilderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getBuilder();
      }
    });
    target.mNeighBorLocalities = Utils.findRequiredViewAsType(source, R.id.neighbor_localities, "field 'mNeighBorLocalities'", FlowLayout.class);
    target.rangeBar_budget = Utils.findRequiredViewAsType(source, R.id.rangebar_budget, "field 'rangeBar_budget'", RangeBar.class);
    target.mPropertyTypes = Utils.findRequiredViewAsType(source, R.id.property_types, "field 'mPropertyTypes'", FlowLayout.class);
    target.mPossessionDate = Utils.findRequiredViewAsType(source, R.id.possession_date, "field 'mPossessionDate'", FlowLayout.class);
    target.mViewBedrooms = Utils.findRequiredViewAsType(source, R.id.view_bedrooms, "field 'mViewBedrooms'", FlowLayout.class);
    target.mBtnPossessionReady = Utils.findRequiredViewAsType(source, R.id.btn_possession_ready, "field 'mBtnPossessionReady'", RobotoButton.class);
    target.more_content_layout = Utils.findRequiredViewAsType(source, R.id.more_content_layout, "field 'more_content_layout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_collapse, "field 'mBtnCollapseView' and method 'showExtraContent'");
    target.mBtnCollapseView = Utils.castView(view, R.id.btn_collapse, "field 'mBtnCollapseView'", RobotoButton.class);
    btnCollapseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showExtraContent();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_filter, "field 'mBtnFilter' and method 'setFilter'");
    target.mBtnFilter = Utils.castView(view, R.id.btn_filter, "field 'mBtnFilter'", RobotoButton.class);
    btnFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setFilter();
      }
    });
    target.budgetMinText = Utils.findRequiredViewAsType(source, R.id.budget_min, "field 'budgetMinText'", RobotoRegularTextView.class);
    target.budgetMaxText = Utils.findRequiredViewAsType(source, R.id.budget_max, "field 'budgetMaxText'", RobotoRegularTextView.class);
    target.bedroomTitleText = Utils.findRequiredViewAsType(source, R.id.txtBedroom, "field 'bedroomTitleText'", RobotoRegularTextView.class);
    target.possessionDateText = Utils.findRequiredViewAsType(source, R.id.txtPoss_date, "field 'possessionDateText'", RobotoRegularTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind() twice, or after a failed bind, lands here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mActionSearch = null;
    target.mBuilders = null;
    target.mLocalities = null;
    target.mToolbarLocalities = null;
    target.mAddLocality = null;
    target.mAddBuilder = null;
    target.mNeighBorLocalities = null;
    target.rangeBar_budget = null;
    target.mPropertyTypes = null;
    target.mPossessionDate = null;
    target.mViewBedrooms = null;
    target.mBtnPossessionReady = null;
    target.more_content_layout = null;
    target.mBtnCollapseView = null;
    target.mBtnFilter = null;
    target.budgetMinText = null;
    target.budgetMaxText = null;
    target.bedroomTitleText = null;
    target.possessionDateText = null;

    // Removing the listeners drops the captured target references held by the views, which may
    // outlive this binder.
    actionSearchView.setOnClickListener(null);
    actionSearchView = null;
    addLocalityView.setOnClickListener(null);
    addLocalityView = null;
    addBuilderView.setOnClickListener(null);
    addBuilderView = null;
    btnCollapseView.setOnClickListener(null);
    btnCollapseView = null;
    btnFilterView.setOnClickListener(null);
    btnFilterView = null;

    // Cleared last so a failure part-way through leaves the guard unset and a retry is still
    // possible.
    this.target = null;
  }
}
