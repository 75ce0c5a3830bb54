/*
 * Binds SRPActivity's progress bar, no-data layout, properties container and filter/sort/map bar
 * to their views. It forwards taps on the search action and the menu layout to
 * onActionSearchClicked and openRightMenu. unbind clears those fields and listeners, and it throws
 * if called twice.
 */
package com.belrilio.features.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrilio.R;

public class SRPActivity_ViewBinding<T extends SRPActivity> implements Unbinder {
  protected T target;

  private View actionSearchView;

  private View openRightMenuView;

  @UiThread
  public SRPActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mCircularProgressBar = Utils.findRequiredViewAsType(source, R.id.circular_progress_bar, "field 'mCircularProgressBar'", ProgressBar.class);
    target.mNoDataLayout = Utils.findRequiredViewAsType(source, R.id.no_data_layout, "field 'mNoDataLayout'", RelativeLayout.class);
    // mProperties is looked up without a cast, so the field receives a plain View.
    target.mProperties = Utils.findRequiredView(source, R.id.layout_properties, "field 'mProperties'");
    target.filterSrotMapLayout = Utils.findRequiredViewAsType(source, R.id.filter_srot_map_layout, "field 'filterSrotMapLayout'", LinearLayout.class);
    // These two views set no field on the activity; only the view is kept, in actionSearchView and
    // openRightMenuView, so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.action_search, "method 'onActionSearchClicked'");
    actionSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionSearchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_menu, "method 'openRightMenu'");
    openRightMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRightMenu();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCircularProgressBar = null;
    target.mNoDataLayout = null;
    target.mProperties = null;
    target.filterSrotMapLayout = null;

    // Detaching the listeners drops their references to the activity.
    actionSearchView.setOnClickListener(null);
    actionSearchView = null;
    openRightMenuView.setOnClickListener(null);
    openRightMenuView = null;

    this.target = null;
  }
}
