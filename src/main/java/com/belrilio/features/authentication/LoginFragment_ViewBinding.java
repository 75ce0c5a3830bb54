/*
 * Binds the login fragment's country-code field, phone field and skip button into its fields, and
 * routes their clicks and the login button's click to the fragment's handler methods. The phone
 * field gets both a click handler and a keyboard-action handler. Each wired view is kept in a
 * field so that unbind can detach every listener it added. unbind nulls the fragment's fields and
 * the target, so it can run only once.
 */
package com.belrilio.features.authentication;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButtonLight;
import com.belrilio.features.shared.views.text.RobotoEditText;

public class LoginFragment_ViewBinding<T extends LoginFragment> implements Unbinder {
  protected T target;

  /**
   * Each view field keeps a reference to one wired view so unbind can detach its listener.
   */
  private View view2131296631;

  private View view2131296632;

  private View view2131296364;

  private View view2131296363;

  @UiThread
  public LoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.country_code, "field 'mCountryCode' and method 'showCountryCodeDialog'");
    target.mCountryCode = Utils.castView(view, R.id.country_code, "field 'mCountryCode'", RobotoEditText.class);
    view2131296631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCountryCodeDialog();
      }
    });
    // The description lists the field and both methods, since this view is used for all three.
    view = Utils.findRequiredView(source, R.id.phone_number, "field 'mMobileNumber', method 'trackContactFormPhoneFieldTabbedIn', and method 'login'");
    target.mMobileNumber = Utils.castView(view, R.id.phone_number, "field 'mMobileNumber'", EditText.class);
    view2131296632 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trackContactFormPhoneFieldTabbedIn();
      }
    });
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The editor action reports whatever login() returns, which is always false, so the action
        // is not consumed.
        return target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip, "field 'mSkip' and method 'skip'");
    target.mSkip = Utils.castView(view, R.id.skip, "field 'mSkip'", RobotoButtonLight.class);
    view2131296364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
    // The login button is wired for its click only and has no field on the fragment.
    view = Utils.findRequiredView(source, R.id.login, "method 'validateAndLogin'");
    view2131296363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validateAndLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means bindings were already cleared; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCountryCode = null;
    target.mMobileNumber = null;
    target.mSkip = null;

    view2131296631.setOnClickListener(null);
    view2131296631 = null;
    view2131296632.setOnClickListener(null);
    ((TextView) view2131296632).setOnEditorActionListener(null);
    view2131296632 = null;
    view2131296364.setOnClickListener(null);
    view2131296364 = null;
    view2131296363.setOnClickListener(null);
    view2131296363 = null;

    this.target = null;
  }
}
