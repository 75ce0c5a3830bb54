/*
 * A fragment that collects a one-time code for phone login, or the code plus name and email for
 * registration, and passes the result to the hosting activity through OtpVerificationListener. The
 * arguments given to newInstance are read in onCreate. onCreateView binds the views, starts the
 * Play services SMS retriever and wires the click, focus and text listeners. A code arriving
 * through SmsReceiver fills the OTP field and may submit on its own, while the Login button
 * submits only after isAllValidationPass. The Click Here link starts a two-minute missed-call
 * countdown and sets isClickHere, so every later onResume asks the listener to check missed-call
 * registration.
 */
package com.belrilio.features.homescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoEditText;
import com.belrilio.features.shared.views.text.RobotoLightTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OtpVerificationActivity extends Fragment {
    @BindView(R.id.otp)
    RobotoEditText otpRecivedText;
    @BindView(R.id.tv_otp)
    RobotoRegularTextView otpTextView;
    @BindView(R.id.email_edit_text)
    RobotoEditText emailTextView;
    @BindView(R.id.name)
    RobotoEditText nameTextView;
    @BindView(R.id.tv_otp_not_received)
    RobotoLightTextView otpNotReceivedTextView;
    @BindView(R.id.click_here)
    RobotoRegularTextView clickHereTextView;

    @BindView(R.id.frame_missed_call_progress)
    RelativeLayout frame_missed_call_progress;
    @BindView(R.id.register_missed_call)
    LinearLayout registerViaMissedCallLayout;
    @BindView(R.id.pb_remaining_time)
    ProgressBar progressBar_missed_call;

    @Nullable
    @BindView(R.id.call_number)
    RobotoBoldTextView tv_missed_call_number;
    @BindView(R.id.tv_time_left)
    RobotoRegularTextView tv_time_left;

    /**
     * Set in onAttach only when the host implements OtpVerificationListener, and cleared in
     * onDetach, so every call through it is null-checked first.
     */
    private OtpVerificationListener mListener;
    private LinearLayout userInfoLayout;

    private boolean isLogin = false;
    private String phoneNumber = "";
    private String countryCode = "";
    private String contactType = "";
    private String tpType = "";
    private String pageType = "";
    private String source = "";
    private String projectName = "";
    private int afterLoginTask = 0;
    private String userName = "";
    private String userEmail = "";
    public HashMap<String, String> snowPlowAttributes = new HashMap<>();
    /**
     * Holds the last code written by the SMS listener, or the OTP field text after a Login tap;
     * the Click Here check validates this value rather than the field.
     */
    private String otpRecived = "";
    /**
     * Set true on each countdown tick and false on finish or in onDestroyView; Click Here starts a
     * new timer only while it is false.
     */
    private boolean isTimerStarted = false;
    private CountDownTimer mTimer;
    /**
     * Once set by Click Here it is never cleared, so each following onResume calls
     * getMissedCallStatus.
     */
    private boolean isClickHere = false;
    /**
     * Registered in onResume and unregistered in onPause, so SMS broadcasts reach it only while
     * the fragment is resumed.
     */
    SmsReceiver smsBroadcast = new SmsReceiver();

    public OtpVerificationActivity() {

    }
    /**
     * onCreate reads is_login, pageType, country_code, mobile_number, contactType, source,
     * projectName, after_login, userName and email from these arguments without a null check, so
     * the fragment must be created with a Bundle.
     */
    public static OtpVerificationActivity newInstance(Bundle args) {

        OtpVerificationActivity otpVerificationDialog = new OtpVerificationActivity();
        otpVerificationDialog.setArguments(args);
        return otpVerificationDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLogin = getArguments().getBoolean("is_login");
        pageType = getArguments().getString("pageType");
        countryCode = getArguments().getString("country_code");
        phoneNumber = getArguments().getString("mobile_number");
        tpType = getArguments().getString("");
        contactType = getArguments().getString("contactType");
        source = getArguments().getString("source");
        projectName = getArguments().getString("projectName");
        afterLoginTask = getArguments().getInt("after_login");
        userName = getArguments().getString("userName");
        userEmail = getArguments().getString("email");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_otp, container, false);
        ButterKnife.bind(this,view);
        userInfoLayout = view.findViewById(R.id.user_info);
        // Login mode hides the name/email block and the missed-call prompt. Registration shows
        // them and prefills whichever of name and email arrived non-empty.
        if (isLogin) {
            clickHereTextView.setVisibility(View.GONE);
            otpNotReceivedTextView.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.GONE);
        } else {
            clickHereTextView.setVisibility(View.VISIBLE);
            otpNotReceivedTextView.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.VISIBLE);
            if (userEmail != null && !userEmail.isEmpty()) {
                emailTextView.setText(userEmail);
            }
            if (userName != null && !userName.isEmpty()) {
                nameTextView.setText(userName);
            }
        }

        String mystring = new String("Click Here");
        SpannableString content = new SpannableString (mystring);
        // Underlines the whole label, from index 0 to 10, the length of "Click Here".
        content.setSpan (new UnderlineSpan (), 0, mystring.length (), 0);

        RobotoRegularTextView clickLinkTextView = view.findViewById (R.id.click_here);
        clickLinkTextView.setText (content);

        RobotoButton login =  view.findViewById(R.id.register_user);
        String name = nameTextView.getText ().toString ();
        String email = emailTextView.getText ().toString ();

        // The result only arrives as an SMS_RETRIEVED broadcast to smsBroadcast; the success and
        // failure callbacks below just print to stdout.
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                System.out.println("Task Started successfully");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("Task not started successfully");
            }
        });

        // name and email are the values read when the view was created, which are the prefilled
        // arguments. They only decide whether to submit; the current field values are sent.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Map < String, String > attributes = new HashMap <> ();
                attributes.put("Android App", "true");
                MixPanelUtil.trackEvent ("SMS_OTP_detected", attributes);
                // Stored before any check, even when null or empty, so a later Click Here or
                // submit sees the code from the SMS.
                otpRecived = messageText;
                RobotoEditText otpText = view.findViewById (R.id.otp);

                // A null or empty message leaves the visible field unchanged.
                if (messageText != null && !messageText.isEmpty ()) {
                    otpText.setText (messageText);
                }
                // Submits without a tap when logging in, or when name or email was prefilled and
                // the current name and email are valid; otherwise the form waits for the tap.
                String currentName = nameTextView.getText ().toString ();
                String currentEmail = emailTextView.getText ().toString ();
                if (isLogin || ((!TextUtils.isEmpty (name) || !TextUtils.isEmpty (email))
                        && !TextUtils.isEmpty (currentName) && Patterns.EMAIL_ADDRESS.matcher (currentEmail).matches ())) {
                    AnalyticsApplication.TrackScreenView ("Login");
                    MixPanelUtil.trackEvent ("Tab - Login",null);

                    // The host gets the calling-queue details before the registration call, as
                    // with the Login button.
                    if (mListener != null) {
                        mListener.generateCallingQueue (currentName, countryCode, phoneNumber, currentEmail);
                    }
                    // otpRecived can be null here when the SMS text was null, so trim is guarded.
                    if (mListener != null && otpRecived != null) {
                        mListener.onRegister (currentName, countryCode, phoneNumber, currentEmail, otpRecived.trim ());
                    }
                }

            }
        });

        // Country code and number are joined with no separator between them.
        otpTextView.setText ("Otp has been sent to " + countryCode + phoneNumber);
        tv_missed_call_number.setText (Preferences.GetMissedCallVerification (getActivity ()));

        // Validates the current field texts, using the OTP field itself as the code, and only on
        // success calls the listener with freshly read values.
        login.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.TrackScreenView ("Login");
                MixPanelUtil.trackEvent ("Tab - Login",null);
                if (isAllValidationPass (nameTextView.getText ().toString (),
                        emailTextView.getText ().toString (),
                        otpRecivedText.getText ().toString (),
                        isLogin)) {
                    if (mListener != null) {
                        mListener.generateCallingQueue (nameTextView.getText ().toString (), countryCode,
                                phoneNumber, emailTextView.getText ().toString ());
                    }
                    // The field holds the code to send: the one typed, or the one the SMS wrote there.
                    otpRecived = otpRecivedText.getText ().toString ();
                    if (mListener != null && otpRecived != null) {
                        mListener.onRegister (nameTextView.getText ().toString (), countryCode,
                                phoneNumber, emailTextView.getText ().toString (), otpRecived.trim ());

                    }
                }

            }
        });

        clickHereTextView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                MixPanelUtil.trackEvent ("click_here_for_missed_call_verifications", null);
                // Validation uses the stored otpRecived rather than the field text; in
                // registration mode only name and email matter.
                if (isAllValidationPass (nameTextView.getText ().toString (),
                        emailTextView.getText ().toString (),
                        otpRecived,
                        isLogin)) {
                    // Guards against restarting the countdown while one is still running.
                    if (!isTimerStarted) {
                        isClickHere = true;
                        startMissedCallTimer ();
                        registerViaMissedCallLayout.setVisibility (View.VISIBLE);
                    }

                }
            }
        });

        // Losing focus on the name field sends the current name and email to the host, even if
        // they would fail validation.
        nameTextView.setOnFocusChangeListener (new View.OnFocusChangeListener () {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mListener != null) {
                    mListener.generateCallingQueue (nameTextView.getText ().toString (),
                            countryCode, phoneNumber, emailTextView.getText ().toString ());
                }

            }
        });

        // Same as the name field: on focus loss the host receives the current pair.
        emailTextView.setOnFocusChangeListener (new View.OnFocusChangeListener () {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mListener != null) {
                    mListener.generateCallingQueue (nameTextView.getText ().toString (),
                            countryCode, phoneNumber, emailTextView.getText ().toString ());
                }

            }
        });

        emailTextView.addTextChangedListener (new TextWatcher () {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String trackAutoFillOfEmail = emailTextView.getText ().toString ();


                if (trackAutoFillOfEmail.length () > 4) {
                    if ((trackAutoFillOfEmail.substring (trackAutoFillOfEmail.length () - 4).equals (".com"))) {
                        clickHereTextView.callOnClick ();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Calls the listener from onResume only after Click Here has been used.
     */
    private void getMissedCallStatus() {
        if (mListener != null) {
            mListener.registerViaMissedCall ();
        }
    }

    /**
     * Login mode checks only that the code is non-empty; registration checks only the name and the
     * email. Each failing field gets a red hint, and the method returns false if any check failed.
     * An empty email fails both email checks, and "john" fails the pattern, so the field is
     * cleared and the hint shows.
     */
    public boolean isAllValidationPass(String name, String email, String otpRecived, boolean isLogin) {
        boolean isAllValidationPassed = true;
        if (isLogin) {
            if (TextUtils.isEmpty (otpRecived)) {
                isAllValidationPassed = false;
                // Clearing the text makes the red "XXXX" hint visible.
                otpRecivedText.setText ("");
                otpRecivedText.setHint ("XXXX");
                otpRecivedText.setHintTextColor (getResources ().getColor (R.color.red));

            }

        } else {
            if (TextUtils.isEmpty (name)) {
                isAllValidationPassed = false;
                // The name is already empty here, so setting the hint is enough for it to show.
                nameTextView.setHint (getString (R.string.name_is_required));
                nameTextView.setHintTextColor (getResources ().getColor (R.color.red));

            }
            if (TextUtils.isEmpty (email)) {
                isAllValidationPassed = false;
                emailTextView.setText ("");
                emailTextView.setHint (getString (R.string.email_is_required));
                emailTextView.setHintTextColor (getResources ().getColor (R.color.red));

            }
            if (!Patterns.EMAIL_ADDRESS.matcher (email).matches ()) {
                isAllValidationPassed = false;
                emailTextView.setText ("");
                emailTextView.setHint (getString (R.string.email_is_required));
                emailTextView.setHintTextColor (getResources ().getColor (R.color.red));

            }
        }
        return isAllValidationPassed;
    }

    @Override
    public void onResume() {
        super.onResume ();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        // Passing the SEND permission means only broadcasters holding that permission can deliver
        // to smsBroadcast.
        getActivity().registerReceiver(smsBroadcast, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
        if (isClickHere) {
            getMissedCallStatus ();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registerReceiver in onResume.
        getActivity().unregisterReceiver(smsBroadcast);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops ticks from touching views of the destroyed layout. Resetting the flag
        // lets a recreated view start a new countdown.
        super.onDestroyView ();
        if (mTimer != null) {
            mTimer.cancel ();
            mTimer = null;
        }
        isTimerStarted = false;
    }

    /**
     * Bound to tv_resend through the view binding; asks the host to send the code again for the
     * same number and mode.
     */
    @OnClick(R.id.tv_resend)
    public void resendOtp() {
        MixPanelUtil.trackEvent ("Resend_otp", null);

        if (mListener != null) {
            mListener.sendOtp (countryCode, phoneNumber, isLogin);
        }
    }

    @OnClick(R.id.call_number)
    public void giveMissedCall() {
        // ACTION_DIAL opens the dialer with the missed-call number filled in; the user still has
        // to place the call.
        Intent intent = new Intent (Intent.ACTION_DIAL);
        intent.setData (Uri.parse ("tel:" + tv_missed_call_number.getText ().toString ()));
        getActivity ().startActivity (intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach (context);
        // Leaves mListener null when the host does not implement the interface, which turns every
        // callback into a no-op.
        if (context instanceof OtpVerificationActivity.OtpVerificationListener) {
            mListener = (OtpVerificationActivity.OtpVerificationListener) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach (activity);
        // This overload assigns the listener only on API 22 (LOLLIPOP_MR1) and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (activity instanceof OtpVerificationActivity.OtpVerificationListener) {
                mListener = (OtpVerificationActivity.OtpVerificationListener) activity;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach ();
        // Dropping the host reference here keeps callbacks from reaching a detached activity.
        mListener = null;
    }

    /**
     * The bar spans 120 seconds while the timer runs 121 seconds, ticking each second. For 95000
     * ms left, the label is "01 : 35" (1 minute, 95 − 60 = 35 seconds) and the progress is 95.
     */
    public void startMissedCallTimer() {
        progressBar_missed_call.setMax (120);
        progressBar_missed_call.setProgress (120);

        mTimer = new CountDownTimer(121 * 1000, 1000) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                // Visibility is reapplied on every tick, so the panel stays shown even if
                // something hides it mid-countdown.
                registerViaMissedCallLayout.setVisibility (View.VISIBLE);
                frame_missed_call_progress.setVisibility (View.VISIBLE);
                isTimerStarted = true;
                tv_time_left.setText ("" + String.format ("%02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes (millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds (millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds (TimeUnit.MILLISECONDS.toMinutes (millisUntilFinished))));
                progressBar_missed_call.setProgress ((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));

            }

            // Hides the missed-call panel and re-enables Click Here once the countdown ends.
            public void onFinish() {
                isTimerStarted = false;
                registerViaMissedCallLayout.setVisibility (View.GONE);
                frame_missed_call_progress.setVisibility (View.INVISIBLE);
            }
        }.start();
    }

    /**
     * Implemented by the host activity, which performs the registration, resends the code, checks
     * missed-call status and receives the calling-queue details.
     */
    public interface OtpVerificationListener {
        void onRegister(String name, String countryCode, String phoneNumber, String email, String otpRecived);

        void sendOtp(String countryCode, String phoneNumber, boolean isLogin);

        void registerViaMissedCall();

        void generateCallingQueue(String userName, String countryCode, String phoneNumber, String userEmail);
    }
}
