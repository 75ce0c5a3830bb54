/*
 * Binds the authentication activity's tab layout, verifying frame, fragment container, close
 * button and view pager from the given root view into the activity's fields, and makes a
 * close-button click call skipThisActivity. The constructor must run on the UI thread once the
 * layout is in place. unbind nulls those fields, detaches the click listener and clears the
 * target, so it can run only once per binding.
 */
package com.belrilio.features.authentication;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrilio.R;

public class AuthenticationActivity_ViewBinding<T extends AuthenticationActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener it sets on the close button.
   */
  private View view2131296355;

  @UiThread
  public AuthenticationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup fails at bind time if the id is missing from the layout, and the quoted
    // description is used in that error.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    target.mFrameVerifying = Utils.findRequiredViewAsType(source, R.id.frameVerifying, "field 'mFrameVerifying'", RelativeLayout.class);
    target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.verification_container, "field 'mFragmentContainer'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'skipThisActivity'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", ImageButton.class);
    view2131296355 = view;
    // The debouncing listener ignores a click that arrives too soon after one it has just handled,
    // so a double tap on close calls skipThisActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipThisActivity();
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run; a second call throws instead of touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabLayout = null;
    target.mFrameVerifying = null;
    target.mFragmentContainer = null;
    target.closeButton = null;
    target.mViewPager = null;

    // The listener holds a reference to the target, so it is removed before the view reference is
    // dropped.
    view2131296355.setOnClickListener(null);
    view2131296355 = null;

    this.target = null;
  }
}
