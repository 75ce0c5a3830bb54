/*
 * Connects the fragment's @BindView fields and @OnClick methods to the views of an inflated
 * layout, and disconnects them again. The constructor, run from ButterKnife.bind in onCreateView,
 * looks up each required view by id, casts it to its field's type and assigns it. It also wraps
 * the two click targets in DebouncingOnClickListener. unbind nulls those fields, removes the
 * listeners and may run only once.
 */
package com.belrilio.features.homescreen;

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
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoEditText;
import com.belrilio.features.shared.views.text.RobotoLightTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;

/**
 * The two view fields keep the click targets so unbind can remove their listeners.
 */
public class OtpVerificationActivity_ViewBinding<T extends OtpVerificationActivity> implements Unbinder {
  protected T target;

  private View view2131297259;

  private View view2131297044;

  @UiThread
  public OtpVerificationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, and the quoted description names the field in the message.
    target.progressBar_missed_call = Utils.findRequiredViewAsType(source, R.id.pb_remaining_time, "field 'progressBar_missed_call'", ProgressBar.class);
    target.tv_time_left = Utils.findRequiredViewAsType(source, R.id.tv_time_left, "field 'tv_time_left'", RobotoRegularTextView.class);
    target.frame_missed_call_progress = Utils.findRequiredViewAsType(source, R.id.frame_missed_call_progress, "field 'frame_missed_call_progress'", RelativeLayout.class);
    target.clickHereTextView = Utils.findRequiredViewAsType(source, R.id.click_here, "field 'clickHereTextView'", RobotoRegularTextView.class);
    target.registerViaMissedCallLayout = Utils.findRequiredViewAsType(source, R.id.register_missed_call, "field 'registerViaMissedCallLayout'", LinearLayout.class);
    // call_number is both a bound field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.call_number, "method 'giveMissedCall'");
    target.tv_missed_call_number = Utils.castView(view, R.id.call_number, "field 'tv_missed_call_number'", RobotoBoldTextView.class);
    view2131297259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.giveMissedCall();
      }
    });
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTextView'", RobotoEditText.class);
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'emailTextView'", RobotoEditText.class);
    target.otpRecivedText = Utils.findRequiredViewAsType(source, R.id.otp, "field 'otpRecivedText'", RobotoEditText.class);
    target.otpTextView = Utils.findRequiredViewAsType(source, R.id.tv_otp, "field 'otpTextView'", RobotoRegularTextView.class);
    target.otpNotReceivedTextView = Utils.findRequiredViewAsType(source, R.id.tv_otp_not_received, "field 'otpNotReceivedTextView'", RobotoLightTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_resend, "method 'resendOtp'");
    view2131297044 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resendOtp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar_missed_call = null;
    target.tv_time_left = null;
    target.frame_missed_call_progress = null;
    target.clickHereTextView = null;
    target.registerViaMissedCallLayout = null;
    target.tv_missed_call_number = null;
    target.nameTextView = null;
    target.emailTextView = null;
    target.otpRecivedText = null;
    target.otpTextView = null;
    target.otpNotReceivedTextView = null;

    // Removing the listeners stops these views from calling into the fragment after unbinding.
    view2131297259.setOnClickListener(null);
    view2131297259 = null;
    view2131297044.setOnClickListener(null);
    view2131297044 = null;

    this.target = null;
  }
}
