package com.belrilio.features.properties;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.properties.recommendations.RecommendedProjectsFragment;
import com.belrilio.features.search.TruePriceAdapter;
import com.belrilio.features.shared.models.CountryList;
import com.belrilio.features.shared.models.PropertySummary;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.CountryCodeDialog;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.RealmUtills;
import com.belrilio.utils.SQLiteHelper;

import io.realm.Realm;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Property detail screen. Logged-out users get a contact form that leads to
 * AuthenticationActivity. The True Price section groups unit summaries into one tab per property
 * type.
 */
public class PropertyDetailActivity extends AppCompatActivity implements View.OnClickListener, RecommendedProjectsFragment.RecommendedProjectsFragmentListener, TruePriceAdapter.TruePriceFragmentListener, NeighbourhoodFragment.NeighbourhoodFragmentListener, SimilarPropertiesFragment.SimilarPropertiesFragmentListener {

    String areaMax;
    String areaMin;
    private boolean contactFormVisible;
    @BindView(2131296535)
    public NestedScrollView mDetailsNestedScrollView;
    public PropertyDetail mPropertyDetail;
    @BindView(2131296976)
    RobotoRegularTextView pricingTitle;
    private TruePriceAdapter truePriceAdapter;
    @BindView(2131297209)
    RobotoRegularTextView truePriceMore;
    @BindView(2131297210)
    RecyclerView truePriceRecyclerView;
    private TabLayout.OnTabSelectedListener truePriceTabSelectedListener;
    @BindView(2131297288)
    RobotoRegularTextView unitNumberText;

    /**
     * Runs only when the user is not logged in. The login link starts AuthenticationActivity with
     * request code 180, and the Get Details button with 190. Each also sends its code as the
     * after_login extra.
     */
    public void initContactForm()
    {
        if (!Preferences.IsLoggedIn(this)){

            View contactForm = findViewById(R.id.pdp_contact_form_rl);

            if (contactForm != null)
            {
                // Index 2 holds the selected preference position passed on to login
                final String[] preferenceData = new String[4];
                // Starts at "0" so the login intents carry the first preference even if the
                // spinner listener never fires. An array is used so the anonymous listeners can
                // update it while the reference stays final.
                preferenceData[2] = "0";
                contactFormVisible = true;
                contactForm.setVisibility(View.VISIBLE);

                lazyLoadContactFormLogo();

                Spinner spinner;
                try {
                    String listingInfo = getListingInfo();
                    // An empty listing info returns here, after the form is already visible. The
                    // builder title, login link and button listeners are then never set up.
                    if (listingInfo == null || listingInfo.isEmpty()) {
                        return;
                    }

                    List<String> rawData = new ArrayList<>();
                    final List<String> itemUnitId = new ArrayList<>();
                    final List<String> itemText = new ArrayList<>();
                    // Listing info is a comma-separated list of "text#!#unitId" entries. The first
                    // entry for each text wins and later duplicates are dropped. A unit id is
                    // added only when present, so itemUnitId lines up with itemText only if every
                    // kept entry has one.
                    Collections.addAll(rawData, listingInfo.split(","));
                    for (String item : rawData) {
                        String[] data = item.split("#!#");
                        if (!itemText.contains(data[0])) {
                            itemText.add(data[0]);
                            if (data.length > 1)
                                itemUnitId.add(data[1]);
                        }
                    }
                    spinner = (Spinner) contactForm.findViewById(R.id.pdp_contact_form_spinner);
                    spinner.setVisibility(View.VISIBLE);

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // Stored before parsing so the position is kept even when the
                                // parsing below throws.
                                preferenceData[2] = String.valueOf(position);
                                String bhk = "";
                                String sqft = "";
                                String selectedItem = itemText.get(position);
                                // The third space-separated word is taken as the property type.
                                // For "2 BHK Apartment" that gives type "Apartment" and bhk "2".
                                // For "1200 Sqft Plot" it gives type "Plot" and sqft "1200". Fewer
                                // than three words throws, and the catch below skips tracking.
                                String propertyType = selectedItem.split(" ")[2].trim();
                                if (selectedItem.contains("BHK"))
                                    bhk = selectedItem.split(" BHK")[0].trim();
                                else
                                    sqft = selectedItem.toLowerCase().trim().split(" sqft")[0].trim();

                                // The spinner reports its initial selection at position 0, so that
                                // one is tracked as "Default" and any other pick as "Changed".
                                if (position == 0)
                                    MixPanelUtil.trackPreferenceSelected("PDP", "Default", bhk, sqft, propertyType);
                                else
                                    MixPanelUtil.trackPreferenceSelected("PDP", "Changed", bhk, sqft, propertyType);
                            } catch(Exception e)
                            {

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // The spinner shows the de-duplicated texts, so a spinner position is an index
                    // into itemText.
                    ArrayAdapter mPreferenceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, itemText);
                    mPreferenceAdapter.setDropDownViewResource(R.layout.single_textview);
                    spinner.setAdapter(mPreferenceAdapter);

                } catch (Exception e) {
                    // A failure in the spinner setup is only logged, and the rest of the form
                    // setup still runs.
                    RafUtil.log("xxx", e.getMessage());
                }

                TextView builderTitle = (TextView) findViewById(R.id.pdp_contact_form_title_tv);
                builderTitle.setText(mPropertyDetail.getBuilderName());

                String signupOrLoginText = "Sign up to view builder contact or login";
                SpannableString signupSpan = new SpannableString(signupOrLoginText);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {

                        // The form and its fields are looked up again at click time and not
                        // captured from setup.
                        View contactForm = findViewById(R.id.pdp_contact_form_rl);
                        if (contactForm != null) {
                            TextView mName = (EditText) contactForm.findViewById(R.id.contact_form_fragment_name);
                            TextView mEmail = (EditText) contactForm.findViewById(R.id.contact_form_fragment_email);
                            TextView mMobileNumber = (EditText) contactForm.findViewById(R.id.contact_form_fragment_mobile_no);
                            TextView mCountryCode = (EditText) contactForm.findViewById(R.id.contact_form_fragment_dial_code);

                            Intent loginIntent = new Intent(PropertyDetailActivity.this, AuthenticationActivity.class);

                            //Passing user details to auth activity
                            Bundle user_details = new Bundle();
                            user_details.putString("userName", mName.getText().toString());
                            user_details.putString("email", mEmail.getText().toString());
                            user_details.putString("countryCode", mCountryCode.getText().toString());
                            user_details.putString("contactNumber", mMobileNumber.getText().toString());
                            loginIntent.putExtra("userDetails", user_details);
                            loginIntent.putExtra("pageType", "PDP");
                            loginIntent.putExtra("listingInfo", getListingInfo());
                            loginIntent.putExtra("selPrefPosition", preferenceData[2]);
                            // 180 marks the login-link path, both in the extra and as the request
                            // code that returns to onActivityResult.
                            loginIntent.putExtra("after_login", 180);
                            startActivityForResult(loginIntent, 180);
                        }

                    }
                };
                // The span runs from "login" to the end of the text, so only the final word is
                // coloured and clickable. Changing the wording must keep "login" as its first
                // match.
                signupSpan.setSpan(clickableSpan, signupOrLoginText.indexOf("login"), signupOrLoginText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                signupSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#077cc2")), signupOrLoginText.indexOf("login"), signupOrLoginText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView tvContactFormLogin = (TextView) findViewById(R.id.pdp_contact_form_login_tv);
                tvContactFormLogin.setText(signupSpan);
                // Without LinkMovementMethod the ClickableSpan would not receive taps.
                tvContactFormLogin.setMovementMethod(LinkMovementMethod.getInstance());

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int id = v.getId();
                        switch (id) {
                            case R.id.btn_get_details:
                                // The form is sent to AuthenticationActivity only after every
                                // field passes validation.
                                if (validateContactFormFields()) {
                                    View contactForm = findViewById(R.id.pdp_contact_form_rl);
                                    if (contactForm != null) {
                                        TextView mName = (EditText) contactForm.findViewById(R.id.contact_form_fragment_name);
                                        TextView mEmail = (EditText) contactForm.findViewById(R.id.contact_form_fragment_email);
                                        TextView mMobileNumber = (EditText) contactForm.findViewById(R.id.contact_form_fragment_mobile_no);
                                        TextView mCountryCode = (EditText) contactForm.findViewById(R.id.contact_form_fragment_dial_code);

                                        // The intent is built from the application context, but
                                        // startActivityForResult runs on this activity, so the 190
                                        // result still returns here.
                                        Intent loginIntent = new Intent(getApplicationContext(), AuthenticationActivity.class);

                                        //Passing user details to auth activity
                                        Bundle user_details = new Bundle();
                                        user_details.putString("userName", mName.getText().toString());
                                        user_details.putString("email", mEmail.getText().toString());
                                        user_details.putString("countryCode", mCountryCode.getText().toString());
                                        user_details.putString("contactNumber", mMobileNumber.getText().toString());
                                        loginIntent.putExtra("userDetails", user_details);
                                        loginIntent.putExtra("pageType", "PDP");
                                        loginIntent.putExtra("listingInfo", getListingInfo());
                                        loginIntent.putExtra("selPrefPosition", preferenceData[2]);
                                        loginIntent.putExtra("after_login", 190);
                                        startActivityForResult(loginIntent, 190);
                                    }
                                }
                                break;

                            case R.id.contact_form_fragment_dial_code:
                                // Declared final so its own listener can dismiss it after a code
                                // is picked.
                                final CountryCodeDialog countryCodeDialog = new CountryCodeDialog();
                                CountryCodeDialog.CountryCodeDialogListener countryCodeDialogListener = new CountryCodeDialog.CountryCodeDialogListener() {
                                    @Override
                                    public void onCountryCodeSelected(CountryList.CountryItem countryItem) {
                                        TextView tvContactFormDialCode = (TextView) findViewById(R.id.contact_form_fragment_dial_code);
                                        if (tvContactFormDialCode != null)
                                            tvContactFormDialCode.setText("+"+countryItem.country_code);

                                        countryCodeDialog.dismiss();
                                    }
                                };
                                countryCodeDialog.setListener(countryCodeDialogListener);
                                countryCodeDialog.show(getSupportFragmentManager(), "Country Code Dialog");
                                break;
                        }

                    }
                };

                contactForm.findViewById(R.id.btn_get_details).setOnClickListener(clickListener);
                contactForm.findViewById(R.id.contact_form_fragment_dial_code).setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Checks every field without stopping at the first failure, so each invalid field shows its
     * own red hint. Returns false when the form is not present.
     */
    private boolean validateContactFormFields()
    {
        boolean allGood = true;
        View contactForm = findViewById(R.id.pdp_contact_form_rl);
        if (contactForm == null)
            return false;
        else
        {
            TextView mName = (EditText) contactForm.findViewById(R.id.contact_form_fragment_name);
            TextView mEmail = (EditText) contactForm.findViewById(R.id.contact_form_fragment_email);
            TextView mMobileNumber = (EditText) contactForm.findViewById(R.id.contact_form_fragment_mobile_no);
            TextView mCountryCode = (EditText) contactForm.findViewById(R.id.contact_form_fragment_dial_code);

            String name = mName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                allGood = false;
                mName.setHint(getString(R.string.invalid_name));
                mName.setHintTextColor(getResources().getColor(R.color.colorAccent));
            }

            String country_code = mCountryCode.getText().toString();

            String number = mMobileNumber.getText().toString();
            // The number must be exactly 10 characters. The length counts characters, not digits.
            if (TextUtils.isEmpty(number) || number.length()!=10) {
                allGood = false;
                // The text is cleared so the error hint becomes visible in place of the input.
                mMobileNumber.setText("");
                mMobileNumber.setHint(getString(R.string.invalid_mobile));
                mMobileNumber.setHintTextColor(getResources().getColor(R.color.colorAccent));
            }

            // The dial code and number are checked together. For example "+44" and "7700900123"
            // become "+447700900123" for the PHONE pattern.
            String mobile_number = country_code + number;
            if (!android.util.Patterns.PHONE.matcher(mobile_number).matches()) {
                allGood = false;
                mMobileNumber.setText("");
                mMobileNumber.setHint(getString(R.string.invalid_mobile));
                mMobileNumber.setHintTextColor(getResources().getColor(R.color.colorAccent));
            }

            String email = mEmail.getText().toString();
            if (TextUtils.isEmpty(email) ) {
                allGood = false;
                mEmail.setText("");
                mEmail.setHint(getString(R.string.invalid_email));
                mEmail.setHintTextColor(getResources().getColor(R.color.colorAccent));
            }
            // This check also fails on empty input, so an empty email is flagged by both checks
            // with the same hint.
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                allGood = false;
                mEmail.setText("");
                mEmail.setHint(getString(R.string.invalid_email));
                mEmail.setHintTextColor(getResources().getColor(R.color.colorAccent));
            }
        }
        return allGood;
    }

    /**
     * Loads the builder logo 2000 ms after the form is shown. If the logo view is gone by then,
     * nothing happens.
     */
    private void lazyLoadContactFormLogo(){
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                ImageView logo = (ImageView) findViewById(R.id.pdp_contact_form_image_iv);
                if (logo!=null){

                    logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    String url = mPropertyDetail.getBuilderLogo();
                    if (url != null){
                        url = url.trim();
                        // Cached bytes are looked up by the trimmed URL. Only a cache miss
                        // triggers a download.
                        byte[] imgBytes = SQLiteHelper.getImageFromDB(PropertyDetailActivity.this, url);
                        if (imgBytes == null) {
                            downloadAndSetPngImage(logo, url, ImageView.ScaleType.FIT_CENTER);
                        }
                        else
                        {
                            loadImageFromCache(logo, imgBytes, url, ImageView.ScaleType.FIT_CENTER, true);
                        }
                    }

                }
            }
        }, 2000);

    }
    /**
     * Replaces all stored PropertySummary objects with the current summaries. Ids run from 1 in
     * list order. Database errors are only printed.
     */
    public void storePropertySummary() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    Realm realm = RealmUtills.getRealm();
                    try {
                        realm.beginTransaction();
                        // Clearing runs in its own transaction, and a failure there is ignored
                        // before the new objects are written.
                        realm.delete(PropertySummary.class);
                        realm.commitTransaction();
                    } catch (Exception e) {

                    }

                    realm.beginTransaction();
                    for (int index = 0; index < mPropertyDetail.getSummary().size(); index++) {
                        PropertySummary summary = realm.createObject(PropertySummary.class); // Create a new object
                        summary.setId(index + 1);
                        summary.setArea(mPropertyDetail.getSummary().get(index).getArea());
                        summary.setPrice(mPropertyDetail.getSummary().get(index).getPrice());
                        summary.setPricePerUnitArea(mPropertyDetail.getSummary().get(index).getPricePerUnitArea());
                        if (mPropertyDetail.getSummary().get(index).getFloorPlans() != null && mPropertyDetail.getSummary().get(index).getFloorPlans().length > 0) {
                            // Only the first floor plan is stored. A missing or empty array
                            // becomes "".
                            summary.setFloorPlans(mPropertyDetail.getSummary().get(index).getFloorPlans()[0]);
                        } else {
                            summary.setFloorPlans("");
                        }
                        summary.setBedRoom(mPropertyDetail.getSummary().get(index).getBedRoom());
                        summary.setArea(mPropertyDetail.getSummary().get(index).getArea());
                        summary.setLandArea(mPropertyDetail.getSummary().get(index).getLandArea());
                        summary.setPropertyType(mPropertyDetail.getSummary().get(index).getPropertyType());
                    }
                    realm.commitTransaction();
                } catch (Exception ingored) {
                    System.out.println("Exception " + ingored.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread once the background work ends, including when storing
                // failed.
                createFloorPlanTruePriceTabs();
            }

        }.execute();

    }

    public void createFloorPlanTruePriceTabs() {

        // areaMin and areaMax hold text. When the unit contains "ft", both values are multiplied
        // by 9, so a minimum of 120 becomes "1080".
        areaMin = String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit());
        areaMax = String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit());
        if (mPropertyDetail.getMeasuringUnit().toLowerCase().contains("ft")) {
            areaMin = String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit() * 9);
            areaMax = String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit() * 9);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        truePriceRecyclerView.setLayoutManager(layoutManager);
        // The list sits inside the NestedScrollView, so the outer view handles scrolling.
        truePriceRecyclerView.setNestedScrollingEnabled(false);

        // With no listing id, no tabs are built and a snackbar is shown instead.
        if (!mPropertyDetail.getmListingIdInt().trim().isEmpty()) {
            TabLayout truePriceTabLayout = (TabLayout) findViewById(R.id.floor_plan_tab_tl);

            TreeMap<Integer, PropertyTypeDetail> mPropertyType = null;
            mPropertyType = mPropertyDetail.getAvailablePropertyTypes();

            // TreeMap keys come back in ascending order, so tab n is the nth smallest available
            // property type.
            Set set = mPropertyType.keySet();
            Iterator i = set.iterator();

            while (i.hasNext()) {

                Integer propertyType = (Integer) i.next();
                String propertyName = AppMethods.getProperTypeName(propertyType);
                truePriceTabLayout.addTab(truePriceTabLayout.newTab().setText(propertyName));

            }

            final TreeMap<Integer, ArrayList<Summary>> summaryTreeMap = new TreeMap<>();

            int summaryLength = mPropertyDetail.getSummary().size();
            ArrayList<Summary> summaryArrayList = new ArrayList<>();
            pricingTitle.setText("Unit & Pricing");
            unitNumberText.setText("(" + summaryLength + ") Units");

            for (int index = 0; index < summaryLength; index++) {

                Summary summary = mPropertyDetail.getSummary().get(index);

                // Groups summaries by property type. The first and last branches both start a new
                // list for a type not yet in the map.
                if (summaryTreeMap.size() == 0) {
                    summaryArrayList.add(summary);
                    summaryTreeMap.put(summary.getPropertyType(), summaryArrayList);
                } else if (summaryTreeMap.containsKey(summary.getPropertyType())) {
                    ArrayList<Summary> list = summaryTreeMap.get(summary.getPropertyType());
                    list.add(summary);
                } else {
                    summaryArrayList = new ArrayList<>();
                    summaryArrayList.add(summary);
                    summaryTreeMap.put(summary.getPropertyType(), summaryArrayList);
                }

            }
            // firstKey throws when there are no summaries, so this needs at least one.
            Integer i1 = summaryTreeMap.firstKey();
            summaryList = summaryTreeMap.get(i1);
            // The listing id must be a plain integer string, or parseInt throws.
            listingId = Integer.parseInt(mPropertyDetail.getmListingIdInt());
            getListingUnitDetails(listingId);

            truePriceTabSelectedListener = new TabLayout.OnTabSelectedListener() {

                Set<Integer> keys = summaryTreeMap.keySet();

                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // Tab n is matched to the nth smallest key in summaryTreeMap. This matches the
                    // tab titles only when both maps have the same property types.
                    tabPosition = tab.getPosition();

                    if (tab.getPosition() == 0) {
                        Integer i = summaryTreeMap.firstKey();
                        summaryList = summaryTreeMap.get(i);
                    } else if (tab.getPosition() == 1) {

                        int i1 = 0;
                        Integer key = 0;
                        for (Integer i : this.keys) {
                            if (i1 != 1) {
                                i1++;
                            } else {
                                key = i;
                                break;
                            }
                        }
                        summaryList = summaryTreeMap.get(key);
                    } else if (tab.getPosition() == 2) {

                        int i1 = 0;
                        Integer key = 0;
                        for (Integer i : this.keys) {
                            if (i1 != 2) {
                                i1++;
                            } else {
                                key = i;
                                break;
                            }
                        }
                        summaryList = summaryTreeMap.get(key);
                    } else if (tab.getPosition() == 3) {

                        int i1 = 0;
                        Integer key = 0;
                        for (Integer i : this.keys) {
                            if (i1 != 3) {
                                i1++;
                            } else {
                                key = i;
                                break;
                            }
                        }
                        summaryList = summaryTreeMap.get(key);
                    }
                    // The adapter count is updated only for a non-empty list.
                    if (truePriceAdapter != null && summaryList.size() != 0) {
                        truePriceAdapter.setItemCount(summaryList.size());
                    }
                    // Resets the label so a newly selected tab starts collapsed before the adapter
                    // is filled.
                    truePriceMore.setText("More");
                    populateAdapter(template, showPriceBreakUp, listingName, areaType, priceBreakupTemplate,hidePrice);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

            };
            truePriceTabLayout.addOnTabSelectedListener(truePriceTabSelectedListener);


        } else {
            Snackbar.make(mDetailsNestedScrollView, getString(R.string.snackbar_floor_plan), Snackbar.LENGTH_SHORT).show();
        }

    }
    /**
     * Defaults passed to populateAdapter whenever a tab is selected.
     */
    private ArrayList<Summary> summaryList = new ArrayList<Summary>();
    private String template = "estimate";
    private String priceBreakupTemplate = "estimate";
    private int listingId = 0;
    private boolean hidePrice = false;
    private boolean showPriceBreakUp=true;
    private String areaType="BOTH";
    private String listingName="";
    int tabPosition=0;
    ArrayList<Long> list = new ArrayList<>();

}
