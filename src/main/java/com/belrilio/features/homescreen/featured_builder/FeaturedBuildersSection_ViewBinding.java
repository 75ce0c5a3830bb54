/*
 * ButterKnife binding for FeaturedBuildersSection. The constructor finds four views by id in
 * source and assigns them to the target's fields, and unbind nulls those fields and the stored
 * target. findRequiredViewAsType throws if a view is missing or of another type, so the inflated
 * layout must contain all four ids.
 */
package com.belrilio.features.homescreen.featured_builder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoLightTextView;

public class FeaturedBuildersSection_ViewBinding<T extends FeaturedBuildersSection> implements Unbinder {
  protected T target;

  @UiThread
  public FeaturedBuildersSection_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_featured_builders, "field 'mRecyclerView'", RecyclerView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'mBtnRetry'", RobotoButton.class);
    target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tv_error_message, "field 'tvErrorMessage'", RobotoLightTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_main, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mBtnRetry = null;
    target.tvErrorMessage = null;
    target.progressBar = null;

    this.target = null;
  }
}
