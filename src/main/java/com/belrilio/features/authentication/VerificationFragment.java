/*
 * Collects a four-digit one-time code, either typed into four single-character fields or filled in
 * from an incoming SMS, and offers a missed-call route with a two-minute countdown. onCreate reads
 * the mode argument and onCreateView uses it to pick one of two layouts. onViewCreated then binds
 * the views, shows the number to call, registers the SMS receiver on the host activity and starts
 * the timer. The host context, when it implements the listener interface, gets the joined code
 * from confirmOtp and a registerViaMissedCall request on every resume and retry. The timer is
 * cancelled in onDestroyView and the receiver is unregistered in onDestroy.
 */
package com.belrilio.features.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Optional;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoEditText;
import com.belrilio.features.shared.views.text.RobotoLightTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationFragment extends Fragment {

    /**
     * Zero selects fragment_verification and any other value selects the v2 layout; it stays 0
     * when no arguments are set.
     */
    private int mode;
    /**
     * Kept so that registering again first unregisters the previous receiver, and so that
     * onDestroy can unregister it.
     */
    private BroadcastReceiver mSmsReceiver;

    @Nullable
    @BindView(R.id.otp_1)
    RobotoEditText otp_digit_1;

    @Nullable
    @BindView(R.id.otp_2)
    RobotoEditText otp_digit_2;

    @Nullable
    @BindView(R.id.otp_3)
    RobotoEditText otp_digit_3;

    @Nullable
    @BindView(R.id.otp_4)
    RobotoEditText otp_digit_4;

    @Nullable
    @BindView(R.id.btn_verify_number)
    RobotoButton btn_verify_number;

    @Nullable
    @BindView(R.id.tv_time_left)
    RobotoRegularTextView tv_time_left;

    @BindView(R.id.tv_missed_call_number)
    RobotoBoldTextView tv_missed_call_number;

    @Nullable
    @BindView(R.id.tv_info)
    RobotoLightTextView tv_info;

    @Nullable
    @BindView(R.id.progressBar_missed_call)
    ProgressBar progressBar_missed_call;

    @BindView(R.id.frame_missed_call_progress)
    RelativeLayout frame_missed_call_progress;

    @Nullable
    @BindView(R.id.tv_missed_call_retry)
    RobotoLightTextView tv_missed_call_retry;

    @Nullable
    @BindView(R.id.frame_retry_missed_call)
    RelativeLayout frame_retry_missed_call;

    @Nullable
    @BindView(R.id.tv_left_text_for_call)
    RobotoLightTextView tv_left_text;

    /**
     * Drives the missed-call countdown; retryMissedCall replaces it and onDestroyView cancels it.
     */
    private CountDownTimer mTimer;

    public VerificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle info = getArguments();
        if (info != null) {
            // getInt returns 0 when the key is absent, which selects the first layout.
            mode = info.getInt("fragment_mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        if (mode == 0) {
            view = inflater.inflate(R.layout.fragment_verification, container, false);
        } else
            view = inflater.inflate(R.layout.fragment_verification_v2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the lines below, which all read bound fields.
        ButterKnife.bind(this, view);
        // The text shown here is also what giveMissedCall dials.
        tv_missed_call_number.setText(Preferences.GetMissedCallVerification(getActivity()));
        registerSmsReceiver();
        // startMissedCallTimer uses progressBar_missed_call and tv_time_left directly, so the
        // inflated layout needs both views.
        startMissedCallTimer();
        try {
            // A null activity, a null mCountry_code or mNumber, or a layout without tv_info ends
            // in the catch. The text then stays as inflated; otherwise the number is appended in
            // bold after the info string.
            tv_info.setText(Html.fromHtml(getString(R.string.info_otp_sent_to_mobile) + " <b>" + ((AuthenticationActivity) getActivity()).mCountry_code.toString() + " " + ((AuthenticationActivity) getActivity()).mNumber.toString() + "</b>"));
        } catch (NullPointerException e) {
            Log.d(getClass().getSimpleName(), "Null pointer- Auth activity no more!");
        }
        // A View holds one click listener, so this replaces the debouncing listener set during
        // binding for the same id.
        view.findViewById(R.id.tv_missed_call_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveMissedCall();
            }
        });
    }

    /**
     * When field 1 holds a character, focus moves to the next focusable view to the right. If
     * focusSearch returns null, the exception is caught and logged.
     */
    @OnTextChanged(R.id.otp_1)
    @Optional
    public void et1TextChanged() {
        try {
            if (otp_digit_1.getText().length() > 0)
                otp_digit_1.focusSearch(View.FOCUS_RIGHT).requestFocus();

        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }
    }

    @OnTextChanged(R.id.otp_2)
    @Optional
    public void et2TextChanged() {
        try {
            if (otp_digit_2.getText().length() > 0)
                otp_digit_2.focusSearch(View.FOCUS_RIGHT).requestFocus();

        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }
    }

    @OnTextChanged(R.id.otp_3)
    @Optional
    public void et3TextChanged() {
        try {
            if (otp_digit_3.getText().length() > 0)
                otp_digit_3.focusSearch(View.FOCUS_RIGHT).requestFocus();

        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }
    }

    /**
     * Unlike the first three handlers, this one does not request focus on the result, so focus
     * stays on the last field.
     */
    @OnTextChanged(R.id.otp_4)
    @Optional
    public void et4TextChanged() {
        try {
            if (otp_digit_4.getText().length() > 0)
                otp_digit_4.focusSearch(View.FOCUS_RIGHT);
        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }
    }

    @OnClick(R.id.tv_missed_call_number)
    public void giveMissedCall() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + tv_missed_call_number.getText().toString()));
        getActivity().startActivity(intent);
    }


    public void startMissedCallTimer() {
        // The maximum of 120 is in seconds. The timer runs 121000 ms, so the first tick reports
        // about 121 s, which ProgressBar clamps to 120.
        progressBar_missed_call.setMax(120);
        progressBar_missed_call.setProgress(120);
        mTimer = new CountDownTimer(121000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Minutes, then the remaining seconds. For example, 75400 ms gives 1 minute and 75
                // - 60 = 15 seconds, shown as "01 : 15".
                tv_time_left.setText("" + String.format("%02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

                progressBar_missed_call.setProgress((int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));

            }

            // When time runs out, the progress frame and its caption are hidden and the retry
            // frame is shown.
            public void onFinish() {
                frame_missed_call_progress.setVisibility(View.INVISIBLE);
                tv_left_text.setVisibility(View.INVISIBLE);
                frame_retry_missed_call.setVisibility(View.VISIBLE);
            }


        }.start();
    }

    @OnClick(R.id.tv_missed_call_retry)
    @Optional
    public void retryMissedCall() {
        // The listener is asked to register again first. The timer restarts only if one was
        // already created, and the views swap back to the countdown state.
        getMissedCallStatus();
        if (mTimer != null) {
            mTimer.cancel();
            startMissedCallTimer();
        }
        frame_missed_call_progress.setVisibility(View.VISIBLE);
        frame_retry_missed_call.setVisibility(View.INVISIBLE);
        // GONE frees the caption's layout space, whereas onFinish only makes it INVISIBLE.
        tv_left_text.setVisibility(View.GONE);

    }

    private void getMissedCallStatus() {
        // Does nothing before onAttach, after onDetach, or when the host does not implement the
        // listener.
        if (mListener != null)
            mListener.registerViaMissedCall();
    }

    private void registerSmsReceiver() {
        // Without this, a second call would leave the earlier receiver registered as well.
        if (mSmsReceiver != null)
            getActivity().unregisterReceiver(mSmsReceiver);
        mSmsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        // A missing "pdus" extra throws inside this try and is dropped silently.
                        Object[] pdusObj = (Object[]) bundle.get("pdus");
                        for (Object aPdusObj : pdusObj) {
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
                            String message = currentMessage.getDisplayMessageBody();
                            // Only messages containing this phrase are parsed. The pattern takes
                            // the first run of digits, with an optional leading minus.
                            if (message.contains("Please enter the code ")) {
                                final Pattern p = Pattern.compile("-?\\d+");
                                final Matcher m = p.matcher(message);
                                if (m.find()) {
                                    // Leading zeros are kept, so "0123" fills all four fields.
                                    // "-1234" is five characters and is ignored by the length
                                    // check.
                                    String otp = m.group();
                                    // For example, "Please enter the code 4821" fills the fields
                                    // with 4, 8, 2 and 1. Each setText fires that field's text
                                    // watcher, which moves focus.
                                    if (otp.length() == 4) { //we know otp should be 4 digit
                                        otp_digit_1.setText(String.valueOf(otp.charAt(0)));
                                        otp_digit_2.setText(String.valueOf(otp.charAt(1)));
                                        otp_digit_3.setText(String.valueOf(otp.charAt(2)));
                                        otp_digit_4.setText(String.valueOf(otp.charAt(3)));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        };
        // The system delivers this broadcast only to apps holding the RECEIVE_SMS permission.
        getActivity().registerReceiver(mSmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }


    /**
     * Set only when the attached context implements the interface, and cleared in onDetach.
     */
    private VerificationFragmentListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VerificationFragmentListener) {
            mListener = (VerificationFragmentListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests missed-call registration again each time the fragment resumes.
        getMissedCallStatus();
    }

    @OnClick(R.id.btn_verify_number)
    @Optional
    public void confirmOtp() {
        // Fields are checked in order from 1 to 4, and only the first empty one gets an error. For
        // example, "1", "2", "", "4" flags field 3 and sends nothing. A null listener or a missing
        // field throws and is logged.
        try {
            String digit_1 = otp_digit_1.getText().toString();
            String digit_2 = otp_digit_2.getText().toString();
            String digit_3 = otp_digit_3.getText().toString();
            String digit_4 = otp_digit_4.getText().toString();

            if (!digit_1.isEmpty()) {
                if (!digit_2.isEmpty()) {
                    if (!digit_3.isEmpty()) {
                        if (!digit_4.isEmpty()) {
                            mListener.onOtpVerified(digit_1 + digit_2 + digit_3 + digit_4);
                        } else {
                            otp_digit_4.setError("Required");
                        }

                    } else {
                        otp_digit_3.setError("Required");
                    }

                } else {
                    otp_digit_2.setError("Required");
                }
            } else {
                otp_digit_1.setError("Required");
            }
        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, getMissedCallStatus does nothing and confirmOtp ends in its catch.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // onTick and onFinish touch views, so the timer is stopped before the view is torn down.
        if (mTimer != null)
            mTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The receiver lives on the activity for the fragment's whole lifetime, not just the
        // view's.
        getActivity().unregisterReceiver(mSmsReceiver);
        super.onDestroy();
    }

    /**
     * The host receives the four-character code, and is asked to start missed-call registration on
     * resume and on retry.
     */
    public interface VerificationFragmentListener {
        void onOtpVerified(String otp);

        void registerViaMissedCall();
    }
}
