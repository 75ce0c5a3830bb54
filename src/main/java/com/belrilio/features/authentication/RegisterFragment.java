/*
 * Shows the sign-up form (name, email, country code, mobile number), checks the input, and passes
 * the details to the host activity through RegisterFragmentListener. The host must be an
 * AuthenticationActivity: its afterLoginTask code picks which hint message and checkbox appear,
 * and its listingInfo string supplies a list of preferences whose chosen entry is written back
 * into the activity's selectedPref fields. ButterKnife binds the fields and click handlers in
 * onViewCreated, so setupView works through findViewById instead. Clicks and analytics go to
 * MixPanelUtil with page context read from the activity.
 */
package com.belrilio.features.authentication;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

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

public class RegisterFragment extends Fragment implements CountryCodeDialog.CountryCodeDialogListener {

    @BindView(R.id.tv_full_name)
    EditText mName;

    @BindView(R.id.tv_email)
    EditText mEmail;

    /**
     * Created once in onCreate and reused for every tap on the country code field;
     * showCountryCodeDialog checks isAdded so it is never shown twice.
     */
    private CountryCodeDialog mCountryCodeDialog;

    @BindView(R.id.tv_country_code)
    RobotoEditText mCountryCode;

    @BindView(R.id.tv_mobile_number)
    EditText mMobileNumber;

    @BindView(R.id.bt_skip)
    Button mSkip;

    /**
     * Set only in onAttach when the host implements the interface and cleared in onDetach; every
     * caller checks it for null.
     */
    private RegisterFragmentListener mListener;

    /**
     * Shared by getDialog and the preference list click handler, so the same dialog instance is
     * reused for every preference pick.
     */
    private Dialog dialog;
    /**
     * Looked up by hand in setupTPDBViews rather than bound, and read in validateAndSignup to save
     * the callback preference.
     */
    private CheckBox tpdbCheckbox;

    /**
     * validateAndSignup calls generateCallingQueue and then onRegister, in that order; skip calls
     * onSkip.
     */
    public interface RegisterFragmentListener {
        public void onRegister(String full_name, String country_code, String mobile_number, String user_email, String record_id);

        public void generateCallingQueue(String leadName, String countrycode, String phoneNumber, String email);

        public void onSkip();
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCountryCodeDialog = new CountryCodeDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_register, container, false);
        // Runs before ButterKnife binds in onViewCreated, so nothing reached from here can use the
        // bound fields.
        setupView(view);
        return view;
    }

    private void setupView(View view) {
        setupTPDBViews(view);
        setupUserInterestViews(view);
    }

    private void setupUserInterestViews(View view) {
        // Only codes 1, 2, 8, 180 and 190 show the preference picker; any other code leaves those
        // views in their layout state.
        switch (((AuthenticationActivity) getActivity()).afterLoginTask) {
            case 1:
            case 2:
            case 8:
            case 180:
            case 190:
                try {
                    // Expected as comma-separated entries, each shaped "text#!#unitId"; a null or
                    // empty string skips the picker.
                    String strUserInterest = ((AuthenticationActivity) getActivity()).listingInfo;
                    if (strUserInterest != null && !strUserInterest.isEmpty()) {
                        List<String> interestDataList = new ArrayList<>();
                        final List<String> itemUnitId = new ArrayList<>();
                        final List<String> itemText = new ArrayList<>();
                        Collections.addAll(interestDataList, strUserInterest.split(","));
                        for (String str : interestDataList) {
                            // Example: "A#!#11,B#!#22,A#!#33" gives itemText [A, B] and itemUnitId
                            // [11, 22]; the second A is dropped, so both lists stay the same
                            // length and share indices.
                            String[] arrTemp = str.split("#!#");
                            if (!itemText.contains(arrTemp[0])) {
                                itemText.add(arrTemp[0]);
                                itemUnitId.add(arrTemp[1]);
                            }
                        }
                        final TextView tvPreference = (TextView) view.findViewById(R.id.tv_default_preference);
                        tvPreference.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.tv_change_interested).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
                        // A negative stored position falls back to the first entry; a position
                        // past the end throws and is swallowed by the catch below, leaving the
                        // picker partly set up.
                        int position = RafUtil.getInteger(((AuthenticationActivity) getActivity()).selectedPrefPosition);
                        if (position < 0)//Default value will be first item
                            position = 0;
                        tvPreference.setText(itemText.get(position));
                        // true marks this as the default choice, so no "Changed" event is tracked.
                        selectPreference(position, itemText, itemUnitId, true);
                        tvPreference.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog = getDialog(R.layout.preference_dialog);
                                ListView lvPreferences = (ListView) dialog.findViewById(R.id.lv_preferences);
                                // The adapter is cached on the activity, so a later tap reuses the
                                // first list it was built from.
                                if (((AuthenticationActivity) getActivity()).mPreferenceAdapter == null) {
                                    ((AuthenticationActivity) getActivity()).mPreferenceAdapter =
                                            new ArrayAdapter<>(getActivity(),
                                                    R.layout.dropdown_item_for_spinner, itemText);
                                }
                                lvPreferences.setAdapter(((AuthenticationActivity) getActivity()).mPreferenceAdapter);
                                lvPreferences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // This position is the list row index, which matches
                                        // itemText and itemUnitId because the adapter was built
                                        // from itemText.
                                        selectPreference(position, itemText, itemUnitId, false);
                                        dialog.dismiss();
                                    }
                                });

                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    private void setupTPDBViews(View view) {
        tpdbCheckbox = (CheckBox) view.findViewById(R.id.checkbox_contact_details_viewed_yes);
        // The callback checkbox is visible only for codes 1, 3 and 7 and hidden otherwise.
        switch (((AuthenticationActivity) getActivity()).afterLoginTask) {
            case 1:
            case 7:
            case 3:
                tpdbCheckbox.setVisibility(View.VISIBLE);
                break;
            default:
                tpdbCheckbox.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the chosen entry's text and stores bedroom count, property type code and unit id on
     * the activity. Any parse failure is logged and leaves earlier activity values partly
     * overwritten.
     */
    public void selectPreference(int position, List<String> itemText, List<String> itemUnitId,
                                 boolean isDefaultPreference) {
        try {
            String selectedBHK = "", propertyType, sqFt = "";
            String[] arrProgrammeDetails;
            // The third space-separated word is the property type, so text with fewer than three
            // words throws here before anything is stored.
            arrProgrammeDetails = itemText.get(position).split(" ");
            propertyType = arrProgrammeDetails[2].trim();
            // Example: "2 BHK Apartment" gives selectedBHK "2", and the type code comes from
            // AppMethods.getApartmentTypeCode("Apartment").
            if (itemText.get(position).contains("BHK")) {
                selectedBHK = itemText.get(position).split(" BHK")[0].trim();
                ((AuthenticationActivity) getActivity()).selectedPrefBHK = selectedBHK;
                ((AuthenticationActivity) getActivity()).selectedPrefPropertyType = AppMethods.getApartmentTypeCode(propertyType);
            } else {
                // Example: "1200 Sqft Plot" is lowercased to "1200 sqft plot" and gives sqFt
                // "1200"; the type code is fixed at "6" and selectedBHK is left empty.
                sqFt = itemText.get(position).toLowerCase().trim().split(" sqft")[0].trim();
                ((AuthenticationActivity) getActivity()).selectedPrefBHK = selectedBHK;
                ((AuthenticationActivity) getActivity()).selectedPrefPropertyType = "6";
            }
            ((AuthenticationActivity) getActivity()).selectedPrefUnitId = itemUnitId.get(position);
            if (!isDefaultPreference)
                MixPanelUtil.trackPreferenceSelected("Login Page", "Changed",
                        selectedBHK, sqFt, propertyType);
            // Looked up through getView() each time so the label follows choices made from the
            // dialog.
            TextView tvPreference = (TextView) getView().findViewById(R.id.tv_default_preference);
            if(tvPreference != null)
                tvPreference.setText(itemText.get(position));
        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound fields such as mName and mSkip are null until this call.
        ButterKnife.bind(this, view);
        // Prefills the form from the launching intent's "userDetails" bundle when present.
        if (getActivity().getIntent() != null && getActivity().getIntent().getBundleExtra("userDetails") != null) {
            Bundle user_details = getActivity().getIntent().getBundleExtra("userDetails");
            mName.setText(user_details.getString("userName"));
            mEmail.setText(user_details.getString("email"));
            mCountryCode.setText(user_details.getString("countryCode"));
            mMobileNumber.setText(user_details.getString("contactNumber"));
        }

        mSkip.setPaintFlags(mSkip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Code 0 shows a real skip link; codes 1, 2, 7, 8 and 180 reuse the same button as a
        // non-clickable message; any other code leaves the button as the layout defines it.
        switch (((AuthenticationActivity) getActivity()).afterLoginTask) {
            case 0:
                view.findViewById(R.id.bt_skip).setVisibility(View.VISIBLE);
                break;
            case 1:
            case 7:
                String strMsg = "Download will start after authentication";
                RobotoButtonLight tvMsg = (RobotoButtonLight) view.findViewById(R.id.bt_skip);
                tvMsg.setText(strMsg);
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setClickable(false);
                break;
            case 2:
                strMsg = "You can contact the builder after authentication";
                tvMsg = (RobotoButtonLight) view.findViewById(R.id.bt_skip);
                tvMsg.setText(strMsg);
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setClickable(false);
                break;
            case 8:
                strMsg = "Sign up to mark this project for Site Visit";
                tvMsg = (RobotoButtonLight) view.findViewById(R.id.bt_skip);
                tvMsg.setText(strMsg);
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setClickable(false);
                break;
            case 180:
                strMsg = "Sign up to contact builder";
                tvMsg = (RobotoButtonLight) view.findViewById(R.id.bt_skip);
                tvMsg.setText(strMsg);
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setClickable(false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(R.id.bt_skip)
    public void skip() {
        // Does nothing if the host does not implement the listener.
        if (mListener != null)
            mListener.onSkip();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, which makes signup
        // show an error snackbar.
        if (context instanceof RegisterFragmentListener) {
            mListener = (RegisterFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @OnClick(R.id.tv_mobile_number)
    public void trackContactFormPhoneFieldTabbedIn() {
        try {
            Map<String, String> properties = new HashMap<>();

            // Outside an AuthenticationActivity the event is still sent, with an empty property
            // map.
            if (getActivity() != null && getActivity() instanceof AuthenticationActivity) {
                AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
                // Example: pageType "Detail" gives "Register : Detail"; a null or empty pageType
                // gives "First Login".
                if (parentActivity.pageType != null && !parentActivity.pageType.isEmpty()) {
                    properties.put("Pagetype", "Register : " + parentActivity.pageType);
                } else {
                    properties.put("Pagetype", "First Login");
                }

                if (parentActivity.contactType != null && !parentActivity.contactType.isEmpty()) {
                    properties.put("contactType", parentActivity.contactType);
                }

                if (parentActivity.projectName != null && !parentActivity.projectName.isEmpty()) {
                    properties.put("projectName", parentActivity.projectName);
                }
                properties.put("source", parentActivity.getPageSource());
            }

            MixPanelUtil.trackEvent("Contact Form Phone Field Tabbed In", properties);

        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }
    }


    /**
     * Returning false leaves the editor action unconsumed, so the keyboard's default handling
     * still runs after the check.
     */
    @OnEditorAction(R.id.tv_email)
    public boolean signup() {
        validateAndSignup();
        return false;
    }

    @OnClick(R.id.tv_country_code)
    public void showCountryCodeDialog() {

        // A second show of an already-added fragment would fail, so a repeat tap is ignored.
        if (mCountryCodeDialog.isAdded())
            return;
        mCountryCodeDialog.setListener(this);
        mCountryCodeDialog.show(getFragmentManager(), "Country Code Dialog");
        // Commits the show at once so that isAdded is already true if the field is tapped again
        // right away.
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Runs every check without stopping early, so each bad field is cleared and gets a red hint at
     * once. user_contact is the bare number; mobile_number is the country code joined to it.
     */
    public boolean isAllValidationPass(String full_name, String user_contact, String mobile_number, String user_email) {
        boolean is_all_pass = true;


        if (TextUtils.isEmpty(full_name)) {
            is_all_pass = false;

            mName.setHint(getString(R.string.name_is_required));
            mName.setHintTextColor(getResources().getColor(R.color.btn_cancel));

        }
        // The bare number must be exactly 10 characters; "98765" fails here even if the pattern
        // check below passes.
        if (TextUtils.isEmpty(user_contact) || user_contact.length() != 10) {
            is_all_pass = false;
            mMobileNumber.setText("");

            mMobileNumber.setHint(getString(R.string.please_enter_valid_phone_no));
            mMobileNumber.setHintTextColor(getResources().getColor(R.color.btn_cancel));
        }
        // Checked on the combined string, e.g. "+1" plus "2025550123" gives "+12025550123".
        if (!Patterns.PHONE.matcher(mobile_number).matches()) {
            is_all_pass = false;
            mMobileNumber.setText("");

            mMobileNumber.setHint(getString(R.string.please_enter_valid_phone_no));
            mMobileNumber.setHintTextColor(getResources().getColor(R.color.btn_cancel));
        }
        // Both email checks set the same hint; an empty string also fails the pattern check.
        if (TextUtils.isEmpty(user_email)) {
            is_all_pass = false;
            mEmail.setText("");

            mEmail.setHint(getString(R.string.email_is_required));
            mEmail.setHintTextColor(getResources().getColor(R.color.btn_cancel));
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(user_email).matches()) {
            is_all_pass = false;
            mEmail.setText("");

            mEmail.setHint(getString(R.string.email_is_required));
            mEmail.setHintTextColor(getResources().getColor(R.color.btn_cancel));
        }


        return is_all_pass;
    }

    @OnClick(R.id.bt_show_caller_id)
    public void validateAndSignup() {
        String full_name = mName.getText().toString();
        String country_code = mCountryCode.getText().toString();
        String user_contact = mMobileNumber.getText().toString();
        String user_email = mEmail.getText().toString();
        String phoneNo = country_code + user_contact;
        // Tracking runs after validation, so fields cleared by a failed check are sent to
        // analytics empty.
        if (!isAllValidationPass(full_name, user_contact, phoneNo, user_email))
            trackSignUpClickOnMixPanel(false);
        else {
            trackSignUpClickOnMixPanel(true);
            if (mListener != null) {
                // The checkbox choice is saved before the listener calls so the host can read it
                // while handling them.
                if (tpdbCheckbox.isChecked()) {
                    Preferences.SaveIsInterestedInCallback(getActivity(), true);
                } else {
                    Preferences.SaveIsInterestedInCallback(getActivity(), false);
                }
                mListener.generateCallingQueue(full_name, country_code, user_contact, user_email);
                // No record id is known at sign-up, so null is passed.
                mListener.onRegister(full_name, country_code, user_contact, user_email, null);
            } else {
                Snackbar.make(getView(), getString(R.string.error_something_wrong), Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the form values plus page context from the activity as one of two events depending on
     * whether validation passed; any failure is only logged.
     */
    private void trackSignUpClickOnMixPanel(boolean isSignUpValidated) {
        try {
            Map<String, String> mixPanelProperties = new HashMap<>();

            mixPanelProperties.put("name", mName.getText().toString());
            mixPanelProperties.put("email", mEmail.getText().toString());
            mixPanelProperties.put("number", mMobileNumber.getText().toString());
            mixPanelProperties.put("country code", mCountryCode.getText().toString());

            if (getActivity() != null && getActivity() instanceof AuthenticationActivity) {
                AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
                if (parentActivity.pageType != null && !parentActivity.pageType.isEmpty()) {
                    mixPanelProperties.put("Pagetype", parentActivity.pageType);
                }

                if (parentActivity.contactType != null && !parentActivity.contactType.isEmpty()) {
                    mixPanelProperties.put("contactType", parentActivity.contactType);
                }

                if (parentActivity.projectName != null && !parentActivity.projectName.isEmpty()) {
                    mixPanelProperties.put("projectName", parentActivity.projectName);
                }
                mixPanelProperties.put("source", parentActivity.getPageSource());
            }

            if (isSignUpValidated)
                MixPanelUtil.trackEvent("User Signup", mixPanelProperties);
            else
                MixPanelUtil.trackEvent("signup - form not filled", mixPanelProperties);
        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }

    }

    @Override
    public void onCountryCodeSelected(CountryList.CountryItem item) {
        // Fills the field with the chosen code and closes the picker; the listener was set in
        // showCountryCodeDialog.
        mCountryCode.setText(item.country_code);
        mCountryCodeDialog.dismiss();
    }

    /**
     * Builds the dialog only on first use, then swaps in a freshly inflated layoutId view on each
     * call and shows it again.
     */
    public Dialog getDialog(int layoutId) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).show();
            dialog.setCancelable(true);
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(layoutId, null, true);
        dialog.setContentView(view);
        dialog.show();
        // Clearing these flags lets the dialog take focus and show the soft keyboard, which the
        // next line then requests.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }
}
