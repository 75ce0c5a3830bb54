/*
 * Collects a country code and mobile number, validates them and hands them to the host through
 * LoginFragmentListener, while also posting them to a calling-queue endpoint and logging analytics
 * events. The host must be an AuthenticationActivity: setup reads its afterLoginTask, listingInfo
 * and selectedPrefPosition fields, and a chosen listing preference is written back into its
 * selectedPref fields. onCreateView picks the skip button and checkbox state from afterLoginTask,
 * onViewCreated builds the preference picker and prefills the number from the launching intent,
 * and the bound clicks drive validateAndLogin, skip and the country-code dialog, which answers
 * through onCountryCodeSelected.
 */
package com.belrilio.features.authentication;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.shared.models.CountryList;
import com.belrilio.features.shared.views.button.RobotoButtonLight;
import com.belrilio.features.shared.views.text.RobotoEditText;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.CountryCodeDialog;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment implements CountryCodeDialog.CountryCodeDialogListener {

    @BindView(R.id.country_code)
    RobotoEditText mCountryCode;
    @BindView(R.id.phone_number)
    EditText mMobileNumber;

    @BindView(R.id.skip)
    RobotoButtonLight mSkip;

    private final int REQUEST_CODE_ASK_PERMISSION_SMS = 123;
    private CountryCodeDialog country_code_dialog;
    private LoginFragmentListener mListener;
    /**
     * Both hold "" until validateAndLogin copies the inputs in, which happens only for a number of
     * exactly 10 characters.
     */
    private String country_code = "", mNumber = "";
    private CheckBox tpdbCheckbox;
    /**
     * Set only from the "response_type" argument; generateCallingQueue uses it only when it equals
     * "hba_response".
     */
    private String responseType;

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        country_code_dialog = new CountryCodeDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // newInstance sets no arguments, so whoever creates this fragment has to supply an
        // arguments bundle, or getArguments() is null here.
        if (getArguments().containsKey("response_type")) {
            responseType = getArguments().getString("response_type");
        }
        // Binding must happen before the mSkip calls below, since the bound fields are null until
        // then.
        ButterKnife.bind(this, view);

        // OR-ing keeps the existing paint flags and adds underlining.
        mSkip.setPaintFlags(mSkip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tpdbCheckbox = (CheckBox) view.findViewById(R.id.tpdb_checkbox);
        // The checkbox shows only for task codes 1, 7 and 3; setupTPDBViews applies the same rule
        // again from onViewCreated.
        if (((AuthenticationActivity) getActivity()).afterLoginTask == 1 ||
                ((AuthenticationActivity) getActivity()).afterLoginTask == 7 ||
                ((AuthenticationActivity) getActivity()).afterLoginTask == 3
                ) {
            tpdbCheckbox.setVisibility(View.VISIBLE);
        } else {
            tpdbCheckbox.setVisibility(View.GONE);
        }

        // Every listed task code hides the skip button and makes it unclickable, so skipping stays
        // available only in the final else branch; the text set in the hiding branches is not seen
        // while the button is hidden.
        if (((AuthenticationActivity) getActivity()).afterLoginTask == 1 ||
                ((AuthenticationActivity) getActivity()).afterLoginTask == 7) {
           mSkip.setText(getString(R.string.skip_login));
            mSkip.setClickable(false);
            mSkip.setVisibility(View.GONE);
        } else if (((AuthenticationActivity) getActivity()).afterLoginTask == 2) {
            mSkip.setText("Login to contact the builder");
            mSkip.setClickable(false);
            mSkip.setVisibility(View.GONE);
        } else if (((AuthenticationActivity) getActivity()).afterLoginTask == 3 ||
                ((AuthenticationActivity) getActivity()).afterLoginTask == 5 ||
                ((AuthenticationActivity) getActivity()).afterLoginTask == 6
                ) {
            mSkip.setText(getString(R.string.skip_login_brochure));
            mSkip.setClickable(false);
            mSkip.setVisibility(View.GONE);

        } else if (((AuthenticationActivity) getActivity()).afterLoginTask == 8) {
            mSkip.setText("Login to mark this project for Site Visit");
            mSkip.setClickable(false);
            mSkip.setVisibility(View.GONE);


        } else if (((AuthenticationActivity) getActivity()).afterLoginTask == 180) {
            mSkip.setText("Login to contact builder");
            mSkip.setClickable(false);
            mSkip.setVisibility(View.GONE);
        } else {
            mSkip.setText(getString(R.string.skip));
            mSkip.setVisibility(View.VISIBLE);
            mSkip.setClickable(true);
        }

        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views looked up by id and the bound fields already
        // exist.
        setupView(view);
        // A "userDetails" bundle on the launching intent prefills both fields, so the user can
        // resubmit without retyping.
        if (getActivity().getIntent() != null && getActivity().getIntent().getBundleExtra("userDetails") != null) {
            Bundle user_details = getActivity().getIntent().getBundleExtra("userDetails");
            mCountryCode.setText(user_details.getString("countryCode"));
            mMobileNumber.setText(user_details.getString("contactNumber"));
        }
    }

    private void setupView(View view) {
        setupTPDBViews(view);
        setupUserPreferenceViews(view);
    }

    /**
     * Shared with getDialog, which creates it once and reuses it each time the preference list is
     * opened.
     */
    private Dialog dialog;

    private void setupUserPreferenceViews(View view) {
            // A preference picker is built only for task codes 1, 2, 8, 180 and 190; any other
            // code leaves those views as the layout defines them.
            switch (((AuthenticationActivity) getActivity()).afterLoginTask) {
                case 1:
                case 2:
                case 8:
                case 180:
                case 190:
                    try {
                        String info = ((AuthenticationActivity) getActivity()).listingInfo;
                        if (info != null && !info.isEmpty()) {
                            List<String> temp = new ArrayList<>();
                            List<String> listingUnitsDisplayData = new ArrayList<>();
                            List<String> listingUnitsID = new ArrayList<>();
                            // listingInfo is a comma-separated list. For example, "2 BHK
                            // Apartment#!#u1,3 BHK Apartment#!#u2,2 BHK Apartment#!#u3" yields the
                            // display list ["2 BHK Apartment", "3 BHK Apartment"] and the id list
                            // ["u1", "u2"].
                            Collections.addAll(temp, info.split(","));

                            // Each entry has the form "<display text>#!#<unit id>"
                            for (String aListingData : temp) {
                                String[] listingUnitData = aListingData.split("#!#");
                                // An entry is skipped when its display text was already seen, so
                                // the first id wins and both lists stay aligned by index. An entry
                                // without "#!#" has no index 1, and the exception ends setup in
                                // the catch below.
                                if (!listingUnitsDisplayData.contains(listingUnitData[0])) {
                                    listingUnitsDisplayData.add(listingUnitData[0]);
                                    listingUnitsID.add(listingUnitData[1]);
                                }
                            }

                            final TextView tvPreference = (TextView) view.findViewById(R.id.tv_default_preference);
                            tvPreference.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.account_layout).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.arrow_layout).setVisibility(View.VISIBLE);
                            // A negative stored position falls back to the first entry; a position
                            // beyond the list throws and is caught below, leaving the picker
                            // without a click handler.
                            int defPos =  RafUtil.getInteger(((AuthenticationActivity) getActivity()).selectedPrefPosition);
                            if(defPos < 0){
                                defPos = 0;
                            }
                            tvPreference.setText(listingUnitsDisplayData.get(defPos));

                            // Passing true stores the default choice in the activity without
                            // sending an analytics event.
                            selectPreference(defPos, listingUnitsDisplayData, listingUnitsID, true);

                            tvPreference.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    dialog = getDialog(R.layout.activity_preference_one);
                                    final ListView lvPreferences = (ListView) dialog.findViewById(R.id.lv_activity_preference);

                                    // The adapter is cached on the activity and created from the
                                    // first list it sees; later openings reuse it rather than
                                    // rebuilding it.
                                    if (((AuthenticationActivity) getActivity()).mPreferenceAdapter == null) {
                                        ((AuthenticationActivity) getActivity()).mPreferenceAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_activity, listingUnitsDisplayData);
                                    }
                                    lvPreferences.setAdapter(((AuthenticationActivity) getActivity()).mPreferenceAdapter);
                                    lvPreferences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The clicked row's position indexes both lists, which
                                            // works because duplicates were dropped from both
                                            // together.
                                            selectPreference(position, listingUnitsDisplayData, listingUnitsID, false);
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        RafUtil.log("xxx", e.getMessage());
                    }
                    break;
                default:
                    break;
            }
    }

    /**
     * Parses the display text at position to fill the activity's selectedPrefBHK,
     * selectedPrefPropertyType and selectedPrefUnitId. The third space-separated word is the
     * project type. For "2 BHK Apartment", BHK is "2" and the type code comes from
     * AppMethods.getApartmentTypeCode("Apartment"). For "1200 sqft Plot", the text before " sqft"
     * gives area "1200", BHK is set empty and the type is the fixed "6". Text with fewer than
     * three words throws at temp[2], is caught and logged, and leaves the activity unchanged.
     */
    public void selectPreference(int position, List<String> listingUnitsDisplayData, List<String> listingUnitsID, boolean isDefault) {
        try {
            String bhk = "";
            String area = "";
            String projectType = "";
            String selectedPref = listingUnitsDisplayData.get(position);
            // Split on single spaces, so the third word has to be the project type, as in both
            // examples above.
            String[] temp = selectedPref.split(" ");
            projectType = temp[2].trim();

            if (selectedPref.contains("BHK")) {
                String[] s = selectedPref.split(" BHK");
                bhk = s[0].trim();
                ((AuthenticationActivity) getActivity()).selectedPrefBHK = bhk;
                ((AuthenticationActivity) getActivity()).selectedPrefPropertyType = AppMethods.getApartmentTypeCode(projectType);
            } else {
                String[] p = selectedPref.toLowerCase().trim().split(" sqft");
                area = p[0].trim();
                ((AuthenticationActivity) getActivity()).selectedPrefBHK = bhk;
                ((AuthenticationActivity) getActivity()).selectedPrefPropertyType = "6";

            }

            ((AuthenticationActivity) getActivity()).selectedPrefUnitId = listingUnitsID.get(position);

            // Only user-made choices are tracked; isDefault is true only for the initial selection
            // in setupUserPreferenceViews.
            if (!isDefault)
                MixPanelUtil.trackPreferenceSelected("Login Page", "Changed", bhk, area, projectType);
            final TextView tvPreference = (TextView) getView().findViewById(R.id.tv_default_preference);
            // Keeps the visible label in step with the choice made in the dialog.
            if (tvPreference != null)
                tvPreference.setText(listingUnitsDisplayData.get(position));
        }catch (Exception e){
            RafUtil.log("xxx", e.getMessage());
        }

    }

    private void setupTPDBViews(View view) {
        tpdbCheckbox = (CheckBox) view.findViewById(R.id.tpdb_checkbox);
        if (((AuthenticationActivity) getActivity()).afterLoginTask == 1 ||
                ((AuthenticationActivity) getActivity()).afterLoginTask == 7 ||
                ((AuthenticationActivity) getActivity()).afterLoginTask == 3
                ) {
            tpdbCheckbox.setVisibility(View.VISIBLE);
        } else {
            tpdbCheckbox.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(R.id.skip)
    public void skip() {
        // Does nothing if the host does not implement LoginFragmentListener.
        if (mListener != null)
            mListener.onSkip();
    }

    @OnClick(R.id.phone_number)
    public void trackContactFormPhoneFieldTabbedIn() {
        try {
            Map<String, String> map = new HashMap<>();
            if (getActivity() != null && getActivity() instanceof AuthenticationActivity) {

                AuthenticationActivity activity = (AuthenticationActivity) getActivity();

                if (activity.pageType != null && !activity.pageType.isEmpty()) {
                    map.put("Pagetype", "Login: " + activity.pageType);
                } else {
                    map.put("Pagetype", "First Login");
                }
                if (activity.contactType != null && !activity.contactType.isEmpty()) {
                    map.put("contactType", activity.contactType);
                }
                if (activity.projectName != null && !activity.projectName.isEmpty()) {
                    map.put("projectName", activity.projectName);
                }
                map.put("source", activity.getPageSource());
            }
            MixPanelUtil.trackEvent("Contact Form Phone Field Tabbed In", map);
        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves mListener null, and a valid login
        // then shows the network error snackbar instead of proceeding.
        if (context instanceof LoginFragmentListener) {
            mListener = (LoginFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so skip and login calls made after the fragment leaves its activity
        // do not reach it.
        mListener = null;
    }

    @OnEditorAction(R.id.phone_number)
    public boolean login() {
        validateAndLogin();
        return false;
    }

    @OnClick(R.id.country_code)
    public void showCountryCodeDialog() {
        // Stops the same dialog instance from being shown twice on rapid taps.
        if (country_code_dialog.isAdded())
            return;
        country_code_dialog.setListener(this);
        country_code_dialog.show(getFragmentManager(), "Country Code Dialog");
        // Commits the show transaction at once, so the isAdded check is already true on the next
        // tap.
        getFragmentManager().executePendingTransactions();
    }

    @OnClick(R.id.login)
    public void validateAndLogin() {

        trackLoginClickOnMixPanel();
        //validate mobile number
        if (mMobileNumber.getText().toString().length() != 10) {
            mMobileNumber.setText("");
            mMobileNumber.setHint(getString(R.string.please_enter_a_valid_mobile_number));
            mMobileNumber.setHintTextColor(getResources().getColor(R.color.red));
        } else {
            if (!TextUtils.isEmpty(mMobileNumber.getText())) {

                country_code = mCountryCode.getText().toString();
                mNumber = mMobileNumber.getText().toString();

                String mobile_number = country_code + mNumber;
                if (Patterns.PHONE.matcher(mobile_number).matches()) {
                    if (mListener != null) {

                        if (tpdbCheckbox.isChecked()) {
                            Preferences.SaveIsInterestedInCallback(getActivity(), true);
                        } else {
                            Preferences.SaveIsInterestedInCallback(getActivity(), false);
                        }
                        mListener.onLogin(country_code, mNumber);
                    } else if (getView() != null) {
                        Snackbar.make(getView(), getString(R.string.network_error_message), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    mMobileNumber.setHint(getString(R.string.please_enter_a_valid_mobile_number));
                    mMobileNumber.setHintTextColor(getResources().getColor(R.color.red));
                }

            } else {
                mMobileNumber.setHint(getString(R.string.please_enter_mobile_number));
                mMobileNumber.setHintTextColor(getResources().getColor(R.color.red));
            }
            // Runs for every 10-character input, whether or not the phone pattern matched or a
            // listener was attached, using the values copied just above.
            generateCallingQueue("", country_code, mNumber, "");
        }
    }

    /**
     * Posts the given details as JSON to the calling-queue endpoint and, on a 200 reply, stores
     * the integer "response" field as the calling-queue id. The number and country code are saved
     * to preferences before the request is sent, so they persist even if it fails.
     * validateAndLogin passes empty name and email.
     */
    public void generateCallingQueue(String name, String country_code, String number, String email){
        Map<String, Object> attributes = new ArrayMap<>();
        attributes.put("countryCode", country_code);
        attributes.put("unencryptedMobile", number);
        attributes.put("name", name);
        attributes.put("unencryptedEmail", email);

        Preferences.SaveMobileNumberBeforeRegisteration(getActivity(), number);
        Preferences.saveCountryCodeBeforeRegistration(getActivity(), country_code);


        // With no selected city stored, "chennai" is sent.
        if(Preferences.GetSelectedCity(getActivity())!=null)
            attributes.put("city", Preferences.GetSelectedCity(getActivity()));
        else
            attributes.put("city", "chennai");

        if(responseType!=null){
            if(responseType.equals("hba_response")){
                attributes.put("responseType", responseType);
                attributes.put("source", "hba");
            }
        }

        String utm_source = Preferences.getInstallReferrerUtmSource(getActivity());
        String utm_medium = Preferences.getInstallReferrerUtmMedium(getActivity());
        String utm_campaign = Preferences.getInstallReferrerUtmCampaign(getActivity());

        // Install-referrer UTM values are sent only when non-empty, so absent keys are omitted
        // rather than sent blank.
        if(utm_source!=null && !utm_source.isEmpty()){
            attributes.put("externalSource", utm_source);
        }
        if(utm_medium!=null && !utm_medium.isEmpty()){
            attributes.put("externalMedium", utm_medium);
        }
        if(utm_campaign!=null && !utm_campaign.isEmpty()){
            attributes.put("externalCampaign", utm_campaign);
        }

        // JSONObject converts the map's entries into JSON fields, and the result is sent with a
        // UTF-8 JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(attributes).toString());

        // Each call builds a new RestApi through AppController. enqueue runs asynchronously, and
        // neither callback changes the UI.
        AppController.RestClient().sendToCallingQueue("YOUR_PUBLIC_API_KEY", body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        // The body stream can be read only once; a missing or non-integer
                        // "response" field is caught and only printed.
                        JSONObject object = new JSONObject(response.body().string());
                        Preferences.SaveCallingQueueId(getActivity(), object.getInt("response")+"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(response.code()==401){
                    System.out.println("calling queue 401 error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("Calling Queue failed");
            }
        });
    }

    @Override
    public void onCountryCodeSelected(CountryList.CountryItem countryItem) {
        // Fills the code from the picked item and closes the picker.
        mCountryCode.setText(countryItem.country_code);
        country_code_dialog.dismiss();
    }

    /**
     * Creates and shows the AlertDialog only on first use, then replaces its content with a
     * freshly inflated layout and shows it again. Clearing the two window flags lets views inside
     * the dialog take focus and bring up the keyboard, and the soft-input mode asks for the
     * keyboard to be shown.
     */
    public Dialog getDialog(int layout) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).show();
            dialog.setCancelable(true);
        }
        View view = getActivity().getLayoutInflater().inflate(layout, null, true);
        dialog.setContentView(view);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;

    }

    private void trackLoginClickOnMixPanel(){
        // Runs before validation on every login attempt, so the raw typed number and code are
        // logged even when the input is rejected.
        try{
            Map<String, String> map = new HashMap<>();
            map.put("number", mMobileNumber.getText().toString());
            map.put("country code", mCountryCode.getText().toString());

            if (getActivity() != null && getActivity() instanceof AuthenticationActivity) {
                AuthenticationActivity activity = (AuthenticationActivity) getActivity();

                if (activity.pageType != null && !activity.pageType.isEmpty()) {
                    map.put("Pagetype", activity.pageType);
                }
                if (activity.contactType != null && !activity.contactType.isEmpty()) {
                    map.put("contactType", activity.contactType);
                }
                if (activity.projectName != null && !activity.projectName.isEmpty()) {
                    map.put("projectName", activity.projectName);
                }
                map.put("source", activity.getPageSource());
            }

            // Both events are sent with the same map.
            MixPanelUtil.trackEvent("login click", map);
            MixPanelUtil.trackEvent("Phone_number_submit", map);
        }catch (Exception e){
            RafUtil.log("xxx", e.getMessage());
        }
    }

    /**
     * Implemented by the host activity; onAttach picks it up from the context.
     */
    public interface LoginFragmentListener {
        void onLogin(String countryCode, String number);

        void onSkip();
    }
}
