/*
 * ButterKnife view binding for the recommended-projects fragment. The constructor assigns the
 * required list and progress bar from source to the fragment's fields. unbind nulls them and the
 * target, and a second call throws.
 */
package com.belrilio.features.properties.recommendations;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrilio.R;

public class RecommendedProjectsFragment_ViewBinding<T extends RecommendedProjectsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RecommendedProjectsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws during binding if the id is absent or the view has another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.projectList, "field 'mRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.progressBar = null;

    // Drops the fragment reference held by this binding.
    this.target = null;
  }
}
