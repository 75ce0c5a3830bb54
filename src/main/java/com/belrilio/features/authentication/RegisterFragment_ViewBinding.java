/*
 * Connects a RegisterFragment to its inflated layout: the constructor stores each view in the
 * fragment's fields and routes clicks and the email editor action to its methods. unbind reverses
 * this, nulling the fields and removing every listener, and can run only once per binding.
 */
package com.belrilio.features.authentication;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.text.RobotoEditText;

public class RegisterFragment_ViewBinding<T extends RegisterFragment> implements Unbinder {
  /**
   * Held until unbind so the fields can be cleared; null afterwards marks the binding as released.
   */
  protected T target;

  /**
   * Each of these view fields keeps a view whose listener unbind must remove.
   */
  private View view2131296636;

  private View view2131296635;

  private View view2131296638;

  private View view2131296370;

  private View view2131296369;

  @UiThread
  public RegisterFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView and the cast calls throw if an id is missing from the layout or has the
    // wrong type.
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_full_name, "field 'mName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_email, "field 'mEmail' and method 'signup'");
    target.mEmail = Utils.castView(view, R.id.tv_email, "field 'mEmail'", EditText.class);
    view2131296636 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Passes the fragment's result back, so returning false leaves the editor action
        // unconsumed.
        return target.signup();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_country_code, "field 'mCountryCode' and method 'showCountryCodeDialog'");
    target.mCountryCode = Utils.castView(view, R.id.tv_country_code, "field 'mCountryCode'", RobotoEditText.class);
    view2131296635 = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so one tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCountryCodeDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mobile_number, "field 'mMobileNumber' and method 'trackContactFormPhoneFieldTabbedIn'");
    target.mMobileNumber = Utils.castView(view, R.id.tv_mobile_number, "field 'mMobileNumber'", EditText.class);
    view2131296638 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trackContactFormPhoneFieldTabbedIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_skip, "field 'mSkip' and method 'skip'");
    target.mSkip = Utils.castView(view, R.id.bt_skip, "field 'mSkip'", Button.class);
    view2131296370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
    // This button has no field on the fragment; only its click handler is wired.
    view = Utils.findRequiredView(source, R.id.bt_show_caller_id, "method 'validateAndSignup'");
    view2131296369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validateAndSignup();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind would meet a null target and fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the fragment from holding views after its layout is gone.
    target.mName = null;
    target.mEmail = null;
    target.mCountryCode = null;
    target.mMobileNumber = null;
    target.mSkip = null;

    ((TextView) view2131296636).setOnEditorActionListener(null);
    view2131296636 = null;
    view2131296635.setOnClickListener(null);
    view2131296635 = null;
    view2131296638.setOnClickListener(null);
    view2131296638 = null;
    view2131296370.setOnClickListener(null);
    view2131296370 = null;
    view2131296369.setOnClickListener(null);
    view2131296369 = null;

    this.target = null;
  }
}
