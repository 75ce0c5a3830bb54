/*
 * Wires the fragment's annotated fields and handlers to the views of an inflated layout, and
 * undoes that wiring in unbind. The constructor looks up each id in the source view. When an
 * optional id is not found, no listener is attached, while required lookups
 * (tv_missed_call_number, frame_missed_call_progress) throw if the view is absent. Text changes in
 * the four digit fields call the matching etNTextChanged method. Clicks reach confirmOtp,
 * giveMissedCall and retryMissedCall through debouncing listeners. The view and watcher references
 * are kept so that unbind can remove exactly what was added.
 */
package com.belrilio.features.authentication;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoEditText;
import com.belrilio.features.shared.views.text.RobotoLightTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;

/**
 * The type parameter lets the binding fill the fields of a VerificationFragment subclass.
 */
public class VerificationFragment_ViewBinding<T extends VerificationFragment> implements Unbinder {
  /**
   * unbind sets this to null; a null value means the bindings were already cleared.
   */
  protected T target;

  /**
   * Each view is stored with its watcher so that unbind removes the same watcher instance it
   * added.
   */
  private View otpDigit1View;
  private TextWatcher otpDigit1TextWatcher;
  private View otpDigit2View;
  private TextWatcher otpDigit2TextWatcher;
  private View otpDigit3View;
  private TextWatcher otpDigit3TextWatcher;
  private View otpDigit4View;
  private TextWatcher otpDigit4TextWatcher;
  private View verifyButtonView;
  private View missedCallNumberView;
  private View retryMissedCallView;

  /**
   * Touches views and listeners, so it must run on the UI thread.
   */
  @UiThread
  public VerificationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Optional lookup: if the id is absent, the field ends up null and no watcher is attached.
    view = source.findViewById(R.id.otp_1);
    target.otp_digit_1 = Utils.castView(view, R.id.otp_1, "field 'otp_digit_1'", RobotoEditText.class);
    if (view != null) {
      otpDigit1View = view;
      // Only onTextChanged forwards to the fragment. It fires on every edit, including setText
      // calls from the SMS receiver.
      otpDigit1TextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          target.et1TextChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      };
      ((TextView) view).addTextChangedListener(otpDigit1TextWatcher);
    }
    view = source.findViewById(R.id.otp_2);
    target.otp_digit_2 = Utils.castView(view, R.id.otp_2, "field 'otp_digit_2'", RobotoEditText.class);
    if (view != null) {
      otpDigit2View = view;
      otpDigit2TextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          target.et2TextChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      };
      ((TextView) view).addTextChangedListener(otpDigit2TextWatcher);
    }
    view = source.findViewById(R.id.otp_3);
    target.otp_digit_3 = Utils.castView(view, R.id.otp_3, "field 'otp_digit_3'", RobotoEditText.class);
    if (view != null) {
      otpDigit3View = view;
      otpDigit3TextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          target.et3TextChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      };
      ((TextView) view).addTextChangedListener(otpDigit3TextWatcher);
    }
    view = source.findViewById(R.id.otp_4);
    target.otp_digit_4 = Utils.castView(view, R.id.otp_4, "field 'otp_digit_4'", RobotoEditText.class);
    if (view != null) {
      otpDigit4View = view;
      otpDigit4TextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          target.et4TextChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      };
      ((TextView) view).addTextChangedListener(otpDigit4TextWatcher);
    }
    view = source.findViewById(R.id.btn_verify_number);
    target.btn_verify_number = Utils.castView(view, R.id.btn_verify_number, "field 'btn_verify_number'", RobotoButton.class);
    if (view != null) {
      verifyButtonView = view;
      // The debouncing listener ignores rapid repeat clicks, so a double tap submits the code
      // once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.confirmOtp();
        }
      });
    }
    // Optional lookup; no listener is attached here.
    target.tv_time_left = Utils.findOptionalViewAsType(source, R.id.tv_time_left, "field 'tv_time_left'", RobotoRegularTextView.class);
    // Required lookup: a layout without this id throws, and the message names the method that
    // needed it.
    view = Utils.findRequiredView(source, R.id.tv_missed_call_number, "method 'giveMissedCall'");
    target.tv_missed_call_number = Utils.castView(view, R.id.tv_missed_call_number, "field 'tv_missed_call_number'", RobotoBoldTextView.class);
    missedCallNumberView = view;
    // onViewCreated later sets its own listener on this view, which replaces this one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.giveMissedCall();
      }
    });
    target.tv_info = Utils.findOptionalViewAsType(source, R.id.tv_info, "field 'tv_info'", RobotoLightTextView.class);
    target.progressBar_missed_call = Utils.findOptionalViewAsType(source, R.id.progressBar_missed_call, "field 'progressBar_missed_call'", ProgressBar.class);
    // Required, so both layouts must contain this frame.
    target.frame_missed_call_progress = Utils.findRequiredViewAsType(source, R.id.frame_missed_call_progress, "field 'frame_missed_call_progress'", RelativeLayout.class);
    view = source.findViewById(R.id.tv_missed_call_retry);
    target.tv_missed_call_retry = Utils.castView(view, R.id.tv_missed_call_retry, "field 'tv_missed_call_retry'", RobotoLightTextView.class);
    if (view != null) {
      retryMissedCallView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.retryMissedCall();
        }
      });
    }
    target.frame_retry_missed_call = Utils.findOptionalViewAsType(source, R.id.frame_retry_missed_call, "field 'frame_retry_missed_call'", RelativeLayout.class);
    target.tv_left_text = Utils.findOptionalViewAsType(source, R.id.tv_left_text_for_call, "field 'tv_left_text'", RobotoLightTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the fragment from holding views after they are destroyed.
    target.otp_digit_1 = null;
    target.otp_digit_2 = null;
    target.otp_digit_3 = null;
    target.otp_digit_4 = null;
    target.btn_verify_number = null;
    target.tv_time_left = null;
    target.tv_missed_call_number = null;
    target.tv_info = null;
    target.progressBar_missed_call = null;
    target.frame_missed_call_progress = null;
    target.tv_missed_call_retry = null;
    target.frame_retry_missed_call = null;
    target.tv_left_text = null;

    // Watchers are removed only for fields that were found during binding.
    if (otpDigit1View != null) {
      ((TextView) otpDigit1View).removeTextChangedListener(otpDigit1TextWatcher);
      otpDigit1TextWatcher = null;
      otpDigit1View = null;
    }
    if (otpDigit2View != null) {
      ((TextView) otpDigit2View).removeTextChangedListener(otpDigit2TextWatcher);
      otpDigit2TextWatcher = null;
      otpDigit2View = null;
    }
    if (otpDigit3View != null) {
      ((TextView) otpDigit3View).removeTextChangedListener(otpDigit3TextWatcher);
      otpDigit3TextWatcher = null;
      otpDigit3View = null;
    }
    if (otpDigit4View != null) {
      ((TextView) otpDigit4View).removeTextChangedListener(otpDigit4TextWatcher);
      otpDigit4TextWatcher = null;
      otpDigit4View = null;
    }
    if (verifyButtonView != null) {
      verifyButtonView.setOnClickListener(null);
      verifyButtonView = null;
    }
    // No null check is needed, because the required lookup in the constructor guarantees the view
    // was set.
    missedCallNumberView.setOnClickListener(null);
    missedCallNumberView = null;
    if (retryMissedCallView != null) {
      retryMissedCallView.setOnClickListener(null);
      retryMissedCallView = null;
    }

    this.target = null;
  }
}
