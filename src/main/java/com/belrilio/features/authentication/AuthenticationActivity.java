/*
 * Hosts the phone-number login and sign-up screens and returns a result to whichever screen
 * launched it. Launch extras set the context fields, above all afterLoginTask, which later picks
 * the analytics labels and the result sent back. A number comes from the Google hint picker, the
 * login tab or a contact-form bundle and goes to onLogin, which posts it, stores the returned user
 * details and then calls sendOtp. Once the code is sent, the pager gives way to an OTP screen, and
 * onOtpVerified or registerViaMissedCall registers the user. After a short delay moveToNextPage
 * sets the result and finishes. The number, country code, name and email shared between these
 * steps live in instance fields, so each step reads what the step before it stored.
 */
package com.belrilio.features.authentication;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.OtpVerificationActivity;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.AuthApi;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SnowPlowUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for its login, register and verification fragments and for the OTP screen,
 * which call back into onLogin, onRegister, onSkip, sendOtp, onOtpVerified and
 * registerViaMissedCall.
 */
public class AuthenticationActivity extends AppCompatActivity implements LoginFragment.LoginFragmentListener, RegisterFragment.RegisterFragmentListener,
        VerificationFragment.VerificationFragmentListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OtpVerificationActivity.OtpVerificationListener {

    /**
     * Passed as the key argument of every REST call in this class, and saved to preferences when
     * the user skips.
     */
    private static final String API_PUBLIC_KEY = "YOUR_API_PUBLIC_KEY";

    @BindView(R.id.iv_close)
    ImageButton closeButton;
    /**
     * Shown in place of the fragment container while a registration request runs; its tv_head,
     * iv_verified and progress children are looked up by id in the registration callbacks.
     */
    @BindView(R.id.frame_verifying)
    public RelativeLayout mFrameVerifying;
    @BindView(R.id.fragment_container)
    public FrameLayout mFragmentContainer;
    @BindView(R.id.tab_layout)
    public TabLayout mTabLayout;
    public ArrayAdapter<String> mPreferenceAdapter;
    /**
     * Shared by the steps of one attempt: onLogin, onRegister and the hint-picker result write
     * them, and the OTP screen bundle and both registration payloads read them.
     */
    String mName, mEmail, mNumber, mCountry_code;
    /**
     * Context code from the launch intent; getPageSource, isResponse and the analytics ladders
     * read it, and moveToNextPage uses it to choose what to start or which result to set. 180 and
     * 190 run the contact-form paths in handleIntent, and 0 starts HomeActivity.
     */
    public int afterLoginTask = 0;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    /**
     * selectedPrefBHK and selectedPrefPropertyType are copied into the result intent in
     * moveToNextPage as they stand.
     */
    String selectedPrefUnitId, selectedPrefPosition, selectedPrefBHK, selectedPrefPropertyType;
    /**
     * Launch origin from the SOURCE extra. from_splash hides the close button, and from_navigation
     * makes a skip finish without setting a result.
     */
    public String source;
    private final int REQUEST_CODE_ASK_PERMISSION_SMS = 123;
    ListingBuilder listingBuilder;
    String packageDisplayName;
    /**
     * Filled from the sp_attributes extra by createAttributeMapFromString. trackSnowPlowEvent adds
     * an eventType entry to it, and moveToNextPage returns its toString, which is the form the
     * parser reads back.
     */
    public HashMap<String, String> snowPlowAttributes;
    /**
     * Set true by onRegister when the form sends no code, and reset to false by every login
     * response. It picks VerificationFragment over the OTP screen and chooses which MixPanel init
     * runs after the calling-queue call.
     */
    boolean isSignUp = false;
    /**
     * name and email come only from the contact-form sign-up bundle and go to the OTP screen.
     * response_type goes both to the login fragment and into the calling-queue payload.
     */
    String name = "", email = "", response_type = "";
    String listingId, listingInfo, contactType, pageType, projectName, tpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        ButterKnife.bind(this);
        mViewPager = findViewById(R.id.view_pager);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            source = bundle.getString("SOURCE");
        }
        // Hiding the close button removes the skipThisActivity entry point for launches from the
        // splash screen.
        if (source != null && source.equals("from_splash")) {
            closeButton.setVisibility(View.INVISIBLE);
        }

        // Read before the LoginFragment arguments are built below, so the fragment receives the
        // launch value or the empty default.
        if (bundle != null && bundle.containsKey("response_type")) {
            response_type = bundle.getString("response_type");
        }

        System.out.println("Show choose number dialog");
        // The container is visible from the start. sendOtp later hides the pager and tabs and
        // fills the container with the OTP screen.
        mFragmentContainer.setVisibility(View.VISIBLE);
        LoginFragment loginFragment = LoginFragment.newInstance();
        // Fills the context fields and may, before the tabs exist, start a login (task 180), check
        // the sign-up bundle and finish (task 190), or open the hint picker (all other tasks). Any
        // exception inside it finishes the activity.
        handleIntent(getIntent());
        Bundle arguments = new Bundle();
        arguments.putString("response_type", response_type);
        loginFragment.setArguments(arguments);
        // Login and sign-up forms are the two tabs; the OTP screen later fills the container.
        final Fragment[] pages = {loginFragment, new RegisterFragment()};
        // Returns the two fragments built above rather than new ones, so the LoginFragment keeps
        // the response_type arguments set on it.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is titled Login and every other position Sign up; with two pages this
                // gives one tab each.
                return position == 0 ? "Login" : "Sign up";
            }
        });
        // Builds the tabs from the adapter's page titles and keeps the tab selection and the pager
        // in step.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    /**
     * Called only from a successful sendOtp response. It packs the current context and the stored
     * number into the OTP screen's arguments, and isLogin is passed through from onLogin or
     * onRegister.
     */
    public void showOtpVerificationDialog(boolean isLogin) {
        try {
            Bundle bundle = new Bundle();
            mFragmentContainer.setVisibility(View.VISIBLE);
            bundle.putBoolean("is_login", isLogin);
            bundle.putString("pageType", pageType);
            bundle.putString("country_code", mCountry_code);
            bundle.putString("mobile_number", mNumber);
            bundle.putString("contactType", contactType);
            bundle.putString("", tpType);
            // This local takes the afterLoginTask label from getPageSource, not the launch SOURCE
            // extra held in the field of the same name.
            String source = getPageSource();
            bundle.putString("source", source);
            bundle.putInt("after_login", afterLoginTask);
            bundle.putString("projectName", projectName);
            bundle.putString("userName", name);
            bundle.putString("email", email);

            // The back-stack entry lets the back key pop the OTP screen; onBackPressed then
            // re-shows the pager and tabs that sendOtp hid.
            OtpVerificationActivity otpVerificationActivity = OtpVerificationActivity.newInstance(bundle);
            // A sign-up from the form tab already has name and email, so it only needs the code.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, isSignUp ? new VerificationFragment() : otpVerificationActivity)
                    .addToBackStack("container").commit();
        } catch (Exception e) {
            // A failing transaction is only logged; the activity stays on the hidden-pager state
            // sendOtp left.
            RafUtil.log("show otp verification exception", e.getMessage());
        }
    }

    /**
     * Holds the two parts of a parsed number; both stay null when parsing fails.
     */
    public class PhoneNumber {

        String countryCode;
        String phoneNo;
    }

    /**
     * Splits a full number into country calling code and national number without the plus: for
     * example +919876543210 gives countryCode 91 and phoneNo 9876543210.
     */
    public PhoneNumber getPhoneNumber(String phone) {
        PhoneNumber phoneNumber = new PhoneNumber();
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        try {
            final Phonenumber.PhoneNumber numberProto = instance.parse(phone, "");
            phoneNumber.countryCode = String.valueOf(numberProto.getCountryCode());
            // The national number is a long, so String.valueOf gives its plain digits.
            Long nationalNumber = numberProto.getNationalNumber();
            phoneNumber.phoneNo = String.valueOf(nationalNumber);
        } catch (NumberParseException e) {
            // On a parse failure the method still returns the holder with null fields, and the
            // caller sends those nulls on.
            RafUtil.log("numberFormatException", e.toString());
        }
        return phoneNumber;
    }

    /**
     * Builds a Credentials API client and asks for a hint picker restricted to phone-number
     * identifiers. The picker is started with request code 1, which onActivityResult matches to
     * read the chosen number.
     */
    public void hintPicker() throws IntentSender.SendIntentException {
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(AuthenticationActivity.this)
                .addOnConnectionFailedListener(AuthenticationActivity.this)
                .addApi(Auth.CREDENTIALS_API)
                .addScope(new Scope("profile"))
                .addScope(new Scope("email")).build();

        HintRequest hintRequest = new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
        Map<String, String> trackingAttributes = new HashMap<>();
        trackingAttributes.put("Android App", "true");
        // The popup-shown event is tracked before the picker starts, so it is recorded even if
        // starting the intent sender throws.
        MixPanelUtil.trackEvent("Select_number_popup_shown", trackingAttributes);
        startIntentSenderForResult(intent.getIntentSender(), 1, null, 0, 0, 0);
    }

    /**
     * Copies each optional extra into its field. Where an extra is absent, the field keeps its
     * previous value or a default: pageType becomes First Login and snowPlowAttributes may become
     * an empty map.
     */
    private void handleIntent(Intent intent) {
        try {
            if (intent != null) {
                if (intent.hasExtra("after_login")) {
                    // An explicit after_login extra takes precedence; otherwise POST_REQUIREMENTS
                    // selects task 15, which getPageSource labels Post requirement and
                    // generateCallingQueue tags as post_your_requirement.
                    afterLoginTask = intent.getExtras().getInt("after_login");
                } else if (intent.hasExtra("POST_REQUIREMENTS")) {
                    afterLoginTask = 15;
                }
                if (intent.hasExtra("")) {
                    tpType = intent.getExtras().getString("");
                }
                if (intent.hasExtra("pageType")) {
                    pageType = intent.getExtras().getString("pageType");
                } else {
                    pageType = "First Login";
                }
                if (intent.hasExtra("contactType")) {
                    contactType = intent.getExtras().getString("contactType");
                }
                if (intent.hasExtra("listing_name")) {
                    projectName = intent.getExtras().getString("listing_name");
                }
                if (intent.hasExtra("listingId")) {
                    listingId = intent.getExtras().getString("listingId");
                }
                if (intent.hasExtra("listingInfo")) {
                    listingInfo = intent.getExtras().getString("listingInfo");
                }
                if (intent.hasExtra("selPrefPosition")) {
                    selectedPrefPosition = intent.getExtras().getString("selPrefPosition");
                }
                // This must run before the listingBuilder check below. When no listingBuilder
                // extra is present, that check supplies an empty map only if none was parsed here.
                if (intent.hasExtra("sp_attributes")) {
                    String attributesString = intent.getStringExtra("sp_attributes");
                    createAttributeMapFromString(attributesString);
                }
                if (intent.hasExtra("package_display_name")) {
                    packageDisplayName = intent.getExtras().getString("package_display_name");
                }
                if (intent.hasExtra("listingBuilder")) {
                    listingBuilder = intent.getExtras().getParcelable("listingBuilder");
                } else if (snowPlowAttributes == null) {
                    snowPlowAttributes = new HashMap<>();
                }
                // These two tasks carry the user's number in a userDetails bundle, so they are
                // handled here instead of asking the user to pick a number.
                if (afterLoginTask == 190) {
                    setupViewForContactFormSignUp(intent);
                } else if (afterLoginTask == 180) {
                    setupViewForContactFormLogin(intent);
                }
                // The hint picker is skipped for the contact-form tasks. For every other task it
                // opens as soon as the activity is created, and a send failure only prints its
                // stack trace.
                if (afterLoginTask != 190 && afterLoginTask != 180) {
                    try {
                        hintPicker();
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during extra handling, including those thrown by the contact-form
            // helpers, ends the activity without a result.
            finish();
        }
    }

    /**
     * Keeps the form's name and email for the OTP screen, and finishes the activity when the
     * userDetails bundle is missing or lacks a contact number or a country code. It sends no
     * request itself.
     */
    private void setupViewForContactFormSignUp(Intent intent) {
        boolean allGood = true;
        if (!intent.hasExtra("userDetails")) {
            allGood = false;
        } else {
            Bundle user_details = intent.getBundleExtra("userDetails");
            name = user_details.getString("userName");
            email = user_details.getString("email");
            String number = user_details.getString("contactNumber");
            String countryCode = user_details.getString("countryCode");
            if (number == null || number.isEmpty()) {
                allGood = false;
            }
            if (countryCode == null || countryCode.isEmpty()) {
                allGood = false;
            }
            if (number == null || number.isEmpty()) {
                allGood = false;
            }
            if (countryCode == null || countryCode.isEmpty()) {
                allGood = false;
            }

        }
        if (!allGood) {
            finish();
        }
    }

    /**
     * Reads the number from userDetails and, when both number and country code are non-empty,
     * selects the login tab and starts onLogin at once. When data is missing it neither logs in
     * nor finishes, so the tabs stay up.
     */
    private void setupViewForContactFormLogin(Intent intent) throws Exception {
        boolean allGood = true;
        String number = "";
        // Defaults to +91 for the country code. sendOtp later strips the plus before sending,
        // while onLogin sends and stores the code as given.
        String countryCode = "+91";
        if (!intent.hasExtra("userDetails")) {
            allGood = false;
        } else {
            Bundle user_details = intent.getBundleExtra("userDetails");
            number = user_details.getString("contactNumber");
            countryCode = user_details.getString("countryCode");
            if (number == null || number.isEmpty()) {
                allGood = false;
            }
            if (countryCode == null || countryCode.isEmpty()) {
                allGood = false;
                countryCode = "+91";
            }
        }
        mViewPager.setCurrentItem(0);
        if (allGood)
            onLogin(countryCode, number);
    }

    /**
     * Parses the text form that HashMap.toString produces. For example "{page=home, id=42}" loses
     * its braces, is split on commas and then on =, and gives page=home and id=42 after trimming.
     */
    private void createAttributeMapFromString(String attributesString) {
        try {
            // Strings shorter than two characters make substring throw, and the catch below
            // replaces the map with an empty one; a null string ends the same way.
            attributesString = attributesString.substring(1, attributesString.length() - 1);
            String[] split = attributesString.split(",");
            snowPlowAttributes = new HashMap<>();
            for (String eachPair : split) {
                // Only the part between the first and second = is kept as the value, so a=b=c
                // gives a=b; a comma inside a value starts a new pair.
                String[] pair = eachPair.split("=");
                String key, value;
                if (pair.length > 0)
                    key = pair[0].trim();
                else
                    key = "";
                if (pair.length > 1)
                    value = pair[1].trim();
                else value = "";

                // Pairs whose key trims to empty, such as those from "{}" or a trailing comma, are
                // dropped.
                if (!key.isEmpty())
                    snowPlowAttributes.put(key, value);

            }
        } catch (Exception e) {
            snowPlowAttributes = new HashMap<>();
        }

    }

    /**
     * Close-button handler and onSkip target. It saves the class key to preferences before
     * leaving; the MixPanel skip event is still sent after finish() or moveToNextPage, because
     * finish does not end this method.
     */
    @OnClick(R.id.iv_close)
    public void skipThisActivity() {
        Preferences.SaveApiPublicKey(getApplicationContext(), API_PUBLIC_KEY);
        if (source != null && source.equals("from_navigation")) {
            finish();
        } else {
            moveToNextPage();
        }
        trackSkipOnMixPanel();
    }

    /**
     * Restores the pager and tabs that sendOtp hides before letting the default handling pop the
     * OTP screen or close the activity.
     */
    @Override
    public void onBackPressed() {
        System.out.println("OnBackPressed back button");
        mViewPager.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.VISIBLE);
        super.onBackPressed();
    }

    /**
     * Handles the hint-picker result (request code 1). A chosen number is queued for a callback,
     * stored in the shared fields and logged in. Any other request code, or a dismissed picker, is
     * tracked as a skip.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Map<String, String> trackingAttributes = new HashMap<>();
            if (requestCode == 1 && resultCode == RESULT_OK) {
                trackingAttributes.put("Android App", "true");
                MixPanelUtil.trackEvent("Select_number", trackingAttributes);
                // The credential id holds the picked phone number in full international form,
                // which getPhoneNumber splits.
                Credential googleHintCredentials = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                PhoneNumber phoneNumber = getPhoneNumber(googleHintCredentials.getId());
                // The calling-queue call goes out with empty name and email before the login
                // request, so a picked number is queued even if login later fails.
                generateCallingQueue("", phoneNumber.countryCode, phoneNumber.phoneNo, "");
                mCountry_code = phoneNumber.countryCode;
                mNumber = phoneNumber.phoneNo;
                onLogin(mCountry_code, mNumber);
            } else {
                trackingAttributes.put("Android App", "true");
                MixPanelUtil.trackEvent("Select_number_skip", trackingAttributes);
            }
        } catch (Exception e) {
            // Exceptions such as a null result intent are only logged, leaving the user on the
            // tabs.
            RafUtil.log("Exception in phone number pop up :", e.getMessage());
        }
    }


    /**
     * Posts {countryCode, userMobile} to the login endpoint. When both HTTP and body code are 200,
     * it stores the returned key and user details, queues the user and sends a login OTP. A body
     * code 400 with an error message shows that message and still sends an OTP, with isLogin
     * false.
     */
    @Override
    public void onLogin(final String country_code, final String number) {
        RafUtil.showLoadingDialog("Logging you in...", this);
        final Map<String, String> map = new ArrayMap<>();
        this.mCountry_code = country_code;
        this.mNumber = number;
        map.put("countryCode", country_code);
        map.put("userMobile", number);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());
        Call<ResponseBody> call = AppController.RestClient().login(API_PUBLIC_KEY, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Every login response clears the sign-up flag, so the next sendOtp success shows
                // the OTP screen rather than VerificationFragment.
                isSignUp = false;
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        String response_string = response.body().string();
                        Gson gson = new Gson();
                        AuthApi authApiResponse = gson.fromJson(response_string, AuthApi.class);
                        if (authApiResponse.getResponse() != null && authApiResponse.getCode() == 200) {
                            // A missing key in the response makes trim throw; the catch below
                            // prints it and no OTP is sent, but the loading dialog is still
                            // closed.
                            Preferences.SaveApiPublicKey(AuthenticationActivity.this, authApiResponse.getResponse().getApiPublicKey().trim());
                            if (authApiResponse.getResponse().getUserId() != null)
                                Preferences.SaveUserId(AuthenticationActivity.this, authApiResponse.getResponse().getUserId());
                            if (authApiResponse.getResponse().getUserEmail() != null) {
                                Preferences.SaveUserEmail(AuthenticationActivity.this, authApiResponse.getResponse().getUserEmail());
                                // The captured request map also serves as the analytics attribute
                                // map, so it gains the returned email and name here.
                                map.put("email", authApiResponse.getResponse().getUserEmail());
                            }
                            if (authApiResponse.getResponse().getUserName() != null) {
                                Preferences.SaveUserName(AuthenticationActivity.this, authApiResponse.getResponse().getUserName());
                                map.put("name", authApiResponse.getResponse().getUserName());
                            }
                            if (!(number.equals(""))) {
                                Preferences.SaveMobileNumber(AuthenticationActivity.this, number);
                            }
                            if (!(country_code.equals(""))) {
                                Preferences.SaveCurrentCountryCode(AuthenticationActivity.this, country_code);
                            }
                            generateCallingQueue(authApiResponse.getResponse().getUserName(), country_code, number, authApiResponse.getResponse().getUserEmail());
                            map.put("login response", "success");
                            // Picks the analytics label. Task 2 logs the verified-user response
                            // event only. Tasks for which isResponse is false, such as 0, log
                            // login. Tasks 1 and 8 log nothing. Others log a response or a lead
                            // event by callback interest, for example task 3 with interest gives
                            // Response Success - verified user plus its SnowPlow twin.
                            if (afterLoginTask == 2) {
                                trackEventOnMixPanel(map, "Response Success - verified user");
                            } else if (!isResponse()) {
                                trackEventOnMixPanel(map, "login");
                            } else if (afterLoginTask != 8 && afterLoginTask != 1) {
                                if (Preferences.IsInterestedInCallback(AuthenticationActivity.this)) {
                                    trackEventOnMixPanel(map, "Response Success - verified user");
                                    trackSnowPlowEvent("response_success-verified_user");
                                } else {
                                    trackEventOnMixPanel(map, "Lead Success - verified user");
                                    trackSnowPlowEvent("lead_success-verified_user");
                                }
                            }
                            sendOtp(country_code, number, true);
                        } else {
                            if (authApiResponse.getCode() == 400 && authApiResponse.getError() != null) {
                                Snackbar.make(mViewPager, authApiResponse.getError(), Snackbar.LENGTH_LONG).show();
                                sendOtp(country_code, number, false);
                                map.put("login response", "failed : unauthorized");
                                trackEventOnMixPanel(map, "login response");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response == null || response.code() != 404) {
                    Snackbar.make(mViewPager, getString(R.string.cannot_connect), Snackbar.LENGTH_SHORT).show();
                }
                // Closes the loading dialog on every onResponse path, whether the body parsed or
                // not.
                RafUtil.closeLoadingDialog(AuthenticationActivity.this);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar.make(mViewPager, "Unable to connect!", Snackbar.LENGTH_SHORT).show();
                map.put("login response", "connection error");
                trackEventOnMixPanel(map, "login response");
                RafUtil.closeLoadingDialog(AuthenticationActivity.this);
            }
        });
    }

    /**
     * Ends the activity by afterLoginTask. Task 0 starts the home screen, and the listed
     * listing-related tasks return RESULT_OK with context extras when the user is logged in. Tasks
     * 21 and 22 return a plain RESULT_OK. Any other task uses its own number as the result code,
     * so task 42 would return 42.
     */
    public void moveToNextPage() {
        switch (afterLoginTask) {
            case 0:
                Intent intent = new Intent(AuthenticationActivity.this, HomeActivity.class);
                startActivity(intent);
                break;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 15:
            case 180:
            case 190:
                Intent intent1 = new Intent();
                // Within this class only the two registration success paths set the logged-in
                // flag; otherwise these tasks return RESULT_CANCELED.
                if (Preferences.IsLoggedIn(this)) {
                    Preferences.SaveKeyValue(this, "shouldRefresh", "1");
                    intent1.putExtra("shouldRefresh", true);
                    if (listingId != null && !listingId.isEmpty())
                        intent1.putExtra("listingId", listingId);
                    if (snowPlowAttributes != null) {
                        // Sent as the map's toString, the same form createAttributeMapFromString
                        // parses from an incoming sp_attributes extra.
                        intent1.putExtra("sp_attributes", snowPlowAttributes.toString());
                    }
                    if (packageDisplayName != null) {
                        intent1.putExtra("package_display_name", packageDisplayName);
                    }
                    if (listingBuilder != null) {
                        intent1.putExtra("listingBuilder", listingBuilder);
                    }
                    intent1.putExtra("bhk", selectedPrefBHK);
                    intent1.putExtra("propertyType", selectedPrefPropertyType);
                    setResult(RESULT_OK, intent1);
                } else {
                    setResult(RESULT_CANCELED, intent1);
                }
                break;
            case 21:
            case 22:
                Intent intent2 = new Intent();
                setResult(RESULT_OK, intent2);
                break;

            default:
                Intent intent3 = new Intent();
                setResult(afterLoginTask, intent3);
                break;
        }
        // Reached on every branch, including task 0 after the home screen is started.
        finish();
    }

    @Override
    public void onSkip() {
        // A skip from a child fragment takes the same path as the close button.
        skipThisActivity();
    }

    /**
     * Stores the form values for the later registration request. A null code starts number
     * verification, and a code already in hand goes straight to registration.
     */
    @Override
    public void onRegister(String name, String country_code, String number, String email, String otp) {
        mName = name;
        mCountry_code = country_code;
        mNumber = number;
        mEmail = email;
        // The sign-up form sends no code: the number is verified first.
        if (otp == null) {
            isSignUp = true;
            sendOtp(country_code, number, false);
            return;
        }
        onOtpVerified(otp);
    }

    /**
     * Posts the user's contact details and attribution to the calling-queue endpoint and saves the
     * number and country code as pre-registration values. On success it stores the returned queue
     * id and initialises MixPanel for sign-up or for a logged-in user, according to isSignUp at
     * response time.
     */
    @Override
    public void generateCallingQueue(String name, String country_code, String number, String email) {
        final Map<String, Object> map = new ArrayMap<>();
        map.put("countryCode", country_code);
        map.put("unencryptedMobile", number);
        map.put("name", name);
        map.put("unencryptedEmail", email);
        Preferences.SaveMobileNumberBeforeRegisteration(this, number);
        Preferences.saveCountryCodeBeforeRegistration(this, country_code);
        // Falls back to chennai when no city has been selected.
        if (Preferences.GetSelectedCity(this) != null) {
            map.put("city", Preferences.GetSelectedCity(this));
        } else {
            map.put("city", "chennai");
        }
        if (afterLoginTask == 15) {
            map.put("source", "post_your_requirement");
        }
        // Placed after the task-15 check, so a non-empty response_type overwrites source with hba.
        if (response_type != null && !response_type.isEmpty()) {
            map.put("responseType", response_type);
            map.put("source", "hba");
        }

        // Install-referrer UTM values are added only when present, so empty ones leave their keys
        // out of the payload.
        String utmSource = Preferences.getInstallReferrerUtmSource(this);
        String utmMedium = Preferences.getInstallReferrerUtmMedium(this);
        String utmCampaign = Preferences.getInstallReferrerUtmCampaign(this);
        if (utmSource != null && !utmSource.isEmpty()) {
            map.put("externalSource", utmSource);
        }
        if (utmMedium != null && !utmMedium.isEmpty()) {
            map.put("externalMedium", utmMedium);
        }
        if (utmCampaign != null && !utmCampaign.isEmpty()) {
            map.put("externalCampaign", utmCampaign);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());
        Call<ResponseBody> call = AppController.RestClient().sendToCallingQueue(API_PUBLIC_KEY, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        JSONObject object = new JSONObject (response.body().string());
                        // The response field is read as an int and stored as its decimal string; a
                        // missing or non-integer field throws and is only printed.
                        Preferences.SaveCallingQueueId(AuthenticationActivity.this, "" + object.getInt("response"));
                        if (isSignUp) {
                            MixPanelUtil.initForSignUp(AuthenticationActivity.this);
                        } else {
                            MixPanelUtil.initForLoggedIn(AuthenticationActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    System.out.println("calling queue 401 error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("Calling Queue failed");
            }
        });
    }

    /**
     * Registers the stored details with the entered code. It swaps the container for the verifying
     * frame with a spinner, and on success saves the user data, key, logged-in flag and user id,
     * shows a tick after 2200 ms and calls moveToNextPage. A 401 or a network failure puts the
     * container back.
     */
    @Override
    public void onOtpVerified(String otp) {
        final Map<String, String> map = new ArrayMap<>();
        map.put("userName", mName);
        map.put("userEmail", mEmail);
        map.put("countryCode", mCountry_code);
        map.put("userMobile", mNumber);
        map.put("otp", otp);
        map.put("macAddress", "");
        map.put("deviceId", "");
        map.put("recieveAlerts", "true");
        map.put("userRegistrationSource", "otp");
        // The click is tracked before the request, with the code itself among the attributes.
        trackEventOnMixPanel(map, "Click on OTP verified");
        mFragmentContainer.setVisibility(View.GONE);
        mFrameVerifying.setVisibility(View.VISIBLE);
        final RobotoRegularTextView tv_info = mFrameVerifying.findViewById(R.id.tv_head);
        final ImageView iv_verified = mFrameVerifying.findViewById(R.id.iv_verified);
        final ProgressBar progressBar = mFrameVerifying.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        iv_verified.setVisibility(View.GONE);
        tv_info.setText(getString(R.string.verifying_details));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());
        Call<ResponseBody> call = AppController.RestClient().registerViaOtp(API_PUBLIC_KEY, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        Gson gson = new Gson();
                        String json = response.body().string();
                        AuthApi authApiResponse = gson.fromJson(json, AuthApi.class);
                        Preferences.SaveUserEmail(AuthenticationActivity.this, mEmail);
                        // The name is saved only when non-empty; the email is saved whatever its
                        // value.
                        if (!(mName == null || mName.equals("")))
                            Preferences.SaveUserName(AuthenticationActivity.this, mName);
                        Preferences.SaveUsedOTP(AuthenticationActivity.this, true);
                        if (!(mNumber.equals(""))) {
                            Preferences.SaveMobileNumber(AuthenticationActivity.this, mNumber);
                        }
                        if (!(mCountry_code.equals(""))) {
                            Preferences.SaveCurrentCountryCode(AuthenticationActivity.this, mCountry_code);
                        }
                        map.put("registration status", "success");
                        map.put("registration type", "OTP");
                        // Same label ladder as onLogin, with OTP Verified labels; unlike login,
                        // task 2 also sends a SnowPlow event.
                        if (afterLoginTask == 2) {
                            trackEventOnMixPanel(map, "Response Success - OTP Verified");
                            trackSnowPlowEvent("response_success-otp_verified");
                        } else if (!isResponse()) {
                            trackEventOnMixPanel(map, "register_user : OTP");
                        } else if (afterLoginTask != 8 && afterLoginTask != 1) {
                            if (Preferences.IsInterestedInCallback(AuthenticationActivity.this)) {
                                trackEventOnMixPanel(map, "Response Success - OTP Verified");
                                trackSnowPlowEvent("response_success-otp_verified");
                            } else {
                                trackEventOnMixPanel(map, "Lead Success - OTP Verified");
                                trackSnowPlowEvent("lead_success-otp_verified");
                            }
                        }
                        Preferences.SaveApiPublicKey(AuthenticationActivity.this, authApiResponse.getResponse().getApiPublicKey());
                        Preferences.SaveIsLoggedIn(AuthenticationActivity.this, true);
                        Preferences.SaveUserId(AuthenticationActivity.this, authApiResponse.getResponse().getUserId());
                        // The Handler binds to the callback's thread, which for Retrofit on
                        // Android is the main thread, so the views update there after the delay
                        // and the activity then finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                iv_verified.setVisibility(View.VISIBLE);
                                tv_info.setText(getString(R.string.thankyou_you_are_verified));
                                moveToNextPage();
                            }
                        }, 2200);


                    } catch (Exception e) {
                        RafUtil.log("xxx", e.getMessage());
                    }
                } else {
                    // Only 401 is treated as a wrong code: the form comes back and the failure is
                    // tracked twice, once with no attributes and once with the full map.
                    if (response != null && response.code() == 401) {
                        mFragmentContainer.setVisibility(View.VISIBLE);
                        mFrameVerifying.setVisibility(View.GONE);
                        Snackbar.make(mViewPager, "Please enter correct OTP", Snackbar.LENGTH_SHORT).show();
                        MixPanelUtil.trackEvent("register_user : OTP fail", null);
                        map.put("registration status", "unauthorized");
                        map.put("registration type", "OTP");
                        trackEventOnMixPanel(map, "register_user : OTP");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar.make(mViewPager, "Unable to connect!", Snackbar.LENGTH_SHORT).show();
                mFragmentContainer.setVisibility(View.VISIBLE);
                mFrameVerifying.setVisibility(View.GONE);
                map.put("registration status", "connection error");
                map.put("registration type", "OTP");
                trackEventOnMixPanel(map, "register_user : OTP");
            }
        });
    }

    /**
     * Registers the stored details with source missed-call and no code. On success it saves the
     * user data unconditionally, shows the verifying frame and finishes through moveToNextPage
     * after 2159 ms.
     */
    @Override
    public void registerViaMissedCall() {
        final Map<String, String> map = new ArrayMap<>();
        map.put("userName", mName);
        map.put("userEmail", mEmail);
        map.put("countryCode", mCountry_code);
        map.put("userMobile", mNumber);
        map.put("macAddress", "");
        map.put("deviceId", "");
        map.put("recieveAlerts", "true");
        map.put("userRegistrationSource", "missed-call");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());
        Call<ResponseBody> call = AppController.RestClient().registerViaMissedCall(API_PUBLIC_KEY, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        Gson gson = new Gson();
                        String json = response.body().string();
                        AuthApi authApiResponse = gson.fromJson(json, AuthApi.class);
                        Preferences.SaveUserEmail(AuthenticationActivity.this, mEmail);
                        Preferences.SaveUserName(AuthenticationActivity.this, mName);
                        Preferences.SaveUsedOTP(AuthenticationActivity.this, true);
                        Preferences.SaveMobileNumber(AuthenticationActivity.this, mNumber);
                        Preferences.SaveCurrentCountryCode(AuthenticationActivity.this, mCountry_code);
                        Preferences.SaveApiPublicKey(AuthenticationActivity.this, authApiResponse.getResponse().getApiPublicKey());
                        Preferences.SaveIsLoggedIn(AuthenticationActivity.this, true);
                        Preferences.SaveUserId(AuthenticationActivity.this, authApiResponse.getResponse().getUserId());
                        // The verifying frame is first shown here, after success, so the failure
                        // branches below need only put the container back on 401.
                        mFragmentContainer.setVisibility(View.GONE);
                        mFrameVerifying.setVisibility(View.VISIBLE);
                        map.put("registration status", "success");
                        map.put("registration type", "missed call");
                        // Same label ladder as onOtpVerified, with Missed Call Verified labels.
                        if (afterLoginTask == 2) {
                            trackEventOnMixPanel(map, "Response Success - Missed Call Verified");
                            trackSnowPlowEvent("response_success-missed_call_verified");
                        } else if (!isResponse()) {
                            trackEventOnMixPanel(map, "register_user : missed call");
                        } else if (afterLoginTask != 8 && afterLoginTask != 1) {
                            if (Preferences.IsInterestedInCallback(AuthenticationActivity.this)) {
                                trackEventOnMixPanel(map, "Response Success - Missed Call Verified");
                                trackSnowPlowEvent("response_success-missed_call_verified");
                            } else {
                                trackEventOnMixPanel(map, "Lead Success - Missed Call Verified");
                                trackSnowPlowEvent("lead_success-missed_call_verified");
                            }
                        }
                        final RobotoRegularTextView tv_info = mFrameVerifying.findViewById(R.id.tv_head);
                        final ImageView iv_verified = mFrameVerifying.findViewById(R.id.iv_verified);
                        final ProgressBar progressBar = mFrameVerifying.findViewById(R.id.progress);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                iv_verified.setVisibility(View.VISIBLE);
                                tv_info.setText(getString(R.string.thankyou_you_are_verified));
                                moveToNextPage();
                            }
                        }, 2159);


                    } catch (Exception e) {
                        RafUtil.log("xxx", e.getMessage());
                    }
                } else {
                    if (response != null && response.code() == 401) {
                        mFragmentContainer.setVisibility(View.VISIBLE);
                        mFrameVerifying.setVisibility(View.GONE);
                        map.put("registration status", "unauthorized");
                        map.put("registration type", "missed call");
                        trackEventOnMixPanel(map, "register_user : missed call");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Leaves the views as they are, because the verifying frame is not shown until a
                // successful response.
                Snackbar.make(mViewPager, "Unable to connect!", Snackbar.LENGTH_SHORT).show();
                map.put("registration status", "connection error");
                map.put("registration type", "missed call");
                trackEventOnMixPanel(map, "register_user : missed call");
            }
        });
    }

    /**
     * Asks the server to send a code to the number, then on HTTP 200 hides the pager and tabs and
     * shows the OTP screen. isLogin is passed through to showOtpVerificationDialog.
     */
    @Override
    public void sendOtp(String country_code, String number, final boolean isLogin) {
        // The plus is removed only from the value sent here, so +91 becomes 91 while the shared
        // field keeps +91.
        if (country_code.contains("+")) {
            country_code = country_code.replace("+", "");
        }
        RafUtil.showLoadingDialog("Sending OTP...", this);
        Map<String, Object> map = new ArrayMap<>();
        map.put("countryCode", country_code);
        map.put("userMobile", number);
        System.out.println("Send Otp countryCode " + country_code);
        System.out.println("Send Otp MobileNo " + number);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());
        Call<ResponseBody> call = AppController.RestClient().sendOtp(API_PUBLIC_KEY, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                RafUtil.closeLoadingDialog(AuthenticationActivity.this);
                // Only the status code is checked; any code other than 200 shows the
                // cannot-connect message and leaves the tabs in place.
                if (response != null && response.code() == 200) {
                    mViewPager.setVisibility(View.GONE);
                    mTabLayout.setVisibility(View.GONE);
                    mFragmentContainer.setVisibility(View.VISIBLE);
                    showOtpVerificationDialog(isLogin);
                } else {
                    Snackbar.make(mViewPager, getString(R.string.cannot_connect), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                RafUtil.closeLoadingDialog(AuthenticationActivity.this);
                Snackbar.make(mViewPager, "Unable to connect!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Required by the listener interfaces registered on the hint-picker client; the three
     * callbacks do nothing.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Writes eventType into the shared attribute map, so the last event name travels in the
     * sp_attributes result. When the listingBuilder extra arrived without sp_attributes, the map
     * is null and the exception is only logged.
     */
    private void trackSnowPlowEvent(String eventName) {
        try {
            snowPlowAttributes.put("eventType", eventName);
            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", snowPlowAttributes, this);
        } catch (Exception e) {
            RafUtil.log("e", e.getMessage());
        }
    }

    /**
     * Copies the event map and adds the page type, the mapped contact type, the project name and
     * the page source label before sending; the caller's map is left unchanged.
     */
    private void trackEventOnMixPanel(Map<String, String> map, String event) {
        try {
            final Map<String, String> attributes = new ArrayMap<>();
            attributes.putAll(map);
            if (pageType != null && !pageType.isEmpty()) {
                attributes.put("Pagetype", pageType);
            }
            if (contactType != null && !contactType.isEmpty()) {
                String contact_type = AppConstant.getContactTypeMap().get(contactType);
                // Request-quote contact types get a suffix chosen by tpType: exact appends ENABLED
                // and estimate appends ESTIMATE; other values leave the mapped label as it is.
                if (contactType.equals("request-quote-lead") || contactType.equals("request-quote")) {
                    if (tpType != null && tpType.equals("exact")) {
                        contact_type += "ENABLED";
                    } else if (tpType != null && tpType.equals("estimate")) {
                        contact_type += "ESTIMATE";
                    }
                }
                attributes.put("contactType", contact_type);
            }
            if (projectName != null && !projectName.isEmpty()) {
                attributes.put("projectName", projectName);
            }
            attributes.put("source", getPageSource());
            MixPanelUtil.trackEvent(event, attributes);
        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }
    }

    /**
     * Builds the same attributes as trackEventOnMixPanel but files the page source under pagetype
     * in lower case, beside any Pagetype entry. It has no catch, so a failure here propagates to
     * skipThisActivity.
     */
    private void trackSkipOnMixPanel() {
        final Map<String, String> attributes = new HashMap<>();
        if (pageType != null && !pageType.isEmpty()) {
            attributes.put("Pagetype", pageType);
        }
        if (contactType != null && !contactType.isEmpty()) {
            String contact_type = AppConstant.getContactTypeMap().get(contactType);
            if (contactType.equals("request-quote-lead") || contactType.equals("request-quote")) {
                if (tpType != null && tpType.equals("exact")) {
                    contact_type += "ENABLED";
                } else if (tpType != null && tpType.equals("estimate")) {
                    contact_type += "ESTIMATE";
                }
            }
            attributes.put("contactType", contact_type);
        }
        if (projectName != null && !projectName.isEmpty()) {
            attributes.put("projectName", projectName);
        }
        attributes.put("pagetype", getPageSource());
        MixPanelUtil.trackEvent("login/signup skipped", attributes);
    }

    /**
     * Maps afterLoginTask to the label sent as source in analytics and in the OTP screen bundle.
     * Codes without a case, such as 0, 21, 180 or 190, give First Login.
     */
    public String getPageSource() {
        String source = "First Login";
        switch (afterLoginTask) {
            case 1:
                source = "download brochure";
                break;
            case 2:
                source = "contact builder";
                break;
            case 3:
                source = "get true price";
                break;
            case 5:
                source = "shortlist property";
                break;
            case 6:
                source = "shortlist from home";
                break;
            case 7:
                source = "download price breakup";
                break;
            case 8:
                source = "Site Visit CTA";
                break;
            case 15:
                source = "Post requirement";
                break;
            case 11:
                source = "login from nav drawer";
                break;
        }
        return source;
    }

    /**
     * True for tasks 1, 2, 3, 7, 8, 180 and 190, and false for every other value, including 0. The
     * success ladders test task 2 before this and skip tasks 1 and 8 after it.
     */
    private boolean isResponse() {
        boolean isResponse = false;
        switch (afterLoginTask) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 180:
            case 190:
                isResponse = true;
                break;
            case 5:
            case 6:
            case 11:
            case 15:
                isResponse = false;
                break;
        }
        return isResponse;
    }

}
