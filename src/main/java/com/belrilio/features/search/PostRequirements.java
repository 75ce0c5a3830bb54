/*
 * Collects a property requirement (property types, localities, budget range and contact details)
 * and posts it to the server as JSON. The form is prefilled from Preferences, and the
 * property-type buttons are built from Realm. Localities come back one at a time from
 * AddFromSearchActivity under request code 100. Tapping Notify Me validates the form, builds the
 * payload into the shared map and records analytics. It then posts at once, or for a logged-out
 * user opens AuthenticationActivity under request code 101 and posts from onActivityResult when
 * that returns. The map is saved to and restored from the instance state, so the deferred post
 * still has its payload if the activity is recreated in between.
 */
package com.belrilio.features.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.shared.models.PropertyType;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.rangebar.RangeBar;
import com.belrilio.features.shared.views.text.RobotoEditText;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.features.shared.views.view_group.FlowLayout;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RealmUtills;
import com.belrilio.utils.SnowPlowUtil;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostRequirements extends AppCompatActivity {

    /**
     * Locality names chosen so far, in the order added; addLocality keeps out duplicates and each
     * locality button removes its own entry.
     */
    ArrayList<String> localities = new ArrayList<>();
    /**
     * Budget bounds in the units the range bar produces; the defaults equal the bar's first and
     * last ticks (index 0 and index 60 times 500000).
     */
    long minBudget = 0, maxBudget = 30000000;
    int[] budget_range = {0, 400000, 10000000, 999999999};
    /**
     * Ids of the selected property-type buttons, kept as strings taken from the button tags and
     * joined with commas for the request.
     */
    ArrayList<String> property_types_id = new ArrayList<String>();
    String city = "";
    private String from = "0";
    /**
     * Request payload last built by notifyMe; null until the first valid submit or a restore, and
     * reused by the request-101 branch of onActivityResult.
     */
    private ArrayMap<String, String> map;

    @BindView(R.id.layout_form)
    NestedScrollView mLayoutForm;
    @BindView(R.id.layout_success)
    RelativeLayout mLayoutSuccess;


    @BindView(R.id.add_locality)
    RobotoButton mAddLocality;
    @BindView(R.id.btn_apartment)
    RobotoButton mBtnApartment;

    @BindView(R.id.rangeBar_budget)
    RangeBar rangeBar_budget;

    @BindView(R.id.localities)
    FlowLayout mLocalities;
    @BindView(R.id.property_types)
    FlowLayout mPropertyTypes;

    @BindView(R.id.contact_name)
    RobotoEditText mContactName;

    @BindView(R.id.contact_number)
    RobotoEditText mContactNumber;

    @BindView(R.id.country_code)
    RobotoEditText mCountryCode;

    @BindView(R.id.email)
    RobotoEditText mEmail;

    @BindView(R.id.btn_notify_me)
    RobotoButton mBtnNotifyMe;

    @BindView(R.id.budget_min_text)
    RobotoRegularTextView budgetMinText;

    @BindView(R.id.budget_max_text)
    RobotoRegularTextView budgetMaxText;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_requirements);
        // Binding must come before the helpers below, since loadPropertyTypes, setRangeBar and
        // initData all use bound views.
        ButterKnife.bind(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadPropertyTypes();
        setRangeBar();
        initData();

        // Only the payload map is restored; the selections, localities and budget are not written
        // to the bundle in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("map_keys")) {
            String[] keys = savedInstanceState.getStringArray("map_keys");
            String[] values = savedInstanceState.getStringArray("map_values");
            map = new ArrayMap<>();
            // keys and values are parallel arrays written by onSaveInstanceState, so index i of
            // one pairs with index i of the other.
            for (int i = 0; i < keys.length; i++)
                map.put(keys[i], values[i]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map != null) {
            // ArrayMap exposes its entries by index, so the map is flattened into two arrays of
            // the same length that a Bundle can hold.
            String[] keys = new String[map.size()];
            String[] values = new String[map.size()];
            for (int i = 0; i < map.size(); i++) {
                keys[i] = map.keyAt(i);
                values[i] = map.valueAt(i);
            }
            outState.putStringArray("map_keys", keys);
            outState.putStringArray("map_values", values);
        }
    }

    private void initData() {
        mContactName.setText(Preferences.GetUserName(this));
        mContactNumber.setText(Preferences.GetMobileNumber(this));
        mEmail.setText(Preferences.GetUserEmail(this));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without keeping anything entered.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    private void setRangeBar() {
        // 61 ticks give indices 0 to 60; at 500000 per step (see the listener below) that spans 0
        // to 30,000,000, the default maxBudget.
        rangeBar_budget.setTickCount(61);
        rangeBar_budget.setTickHeight(0);
        rangeBar_budget.setBarWeight(12);
        rangeBar_budget.setBarColor(229999999);
        rangeBar_budget.setConnectingLineColor(getResources().getColor(R.color.accent));
        rangeBar_budget.setThumbRadius(10);
        rangeBar_budget.setThumbColorNormal(getResources().getColor(R.color.accent));
        rangeBar_budget.setThumbColorPressed(getResources().getColor(R.color.accent));

        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The max label is placed at 60 intervals of width/80 pixels, using integer division; on a
        // 1080-pixel display intervals is 13 and the label lands at x = 780.
        int intervals = width / 80;
        final String budget_min_text = AppMethods.GetAmountStringWithDecimal(minBudget);
        final String budget_max_text = AppMethods.GetAmountStringWithDecimal(maxBudget);
        budgetMinText.setX(0);
        budgetMaxText.setX(intervals * 60);
        budgetMinText.setText(budget_min_text);
        budgetMaxText.setText(budget_max_text);


        rangeBar_budget.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // Each tick is worth 5 * 100000 = 500000; for example, thumbs at indices 4 and 20
                // give a budget of 2,000,000 to 10,000,000.
                minBudget = leftThumbIndex * 5 * 100000;
                maxBudget = rightThumbIndex * 5 * 100000;
                final String budget_min_text = AppMethods.GetAmountStringWithDecimal(minBudget);
                final String budget_max_text = AppMethods.GetAmountStringWithDecimal(maxBudget);
                // The labels are updated through runOnUiThread, so the text views change on the UI
                // thread whichever thread calls the listener.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        budgetMinText.setText(budget_min_text);
                        budgetMaxText.setText(budget_max_text);
                    }
                });

            }
        });
    }

    private void loadPropertyTypes() {
        // Property types are read from the local Realm store sorted by id, so the buttons appear
        // in ascending id order; with no rows the section stays empty.
        RealmResults<PropertyType> realm_property_types = RealmUtills.getRealm().where(PropertyType.class).findAll().sort("id", Sort.ASCENDING);
        if (realm_property_types.size() > 0) {
            for (PropertyType type : realm_property_types) {
                final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.button_layout, null);
                // The tag holds the type id as a string; the click handler reads it back and
                // toggles it in property_types_id.
                button.setTag(String.valueOf(type.getId()));
                button.setText(type.getName());
                // Copying the apartment button's layout params gives each generated button the
                // same sizing.
                button.setLayoutParams(mBtnApartment.getLayoutParams());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String value = button.getTag().toString();

                        // A second tap deselects: the id is removed and the outlined style
                        // restored. Otherwise the id is added and the filled style applied.
                        if (property_types_id.contains(value)) {
                            property_types_id.remove(value);
                            button.setBackground(getResources().getDrawable(R.drawable.bg_button_stroke));
                            button.setTextColor(getResources().getColor(R.color.accent_lightest));
                        } else {
                            property_types_id.add(value);
                            button.setBackground(getResources().getDrawable(R.drawable.bg_button_primary));
                            button.setTextColor(getResources().getColor(R.color.fltTxtColor));
                        }
                    }
                });
                mPropertyTypes.addView(button);
            }
        }

    }

    @OnClick(R.id.add_locality)
    public void getLocality() {
        // The chosen name is read from the "locality_name" extra in onActivityResult under request
        // code 100.
        Intent intent = new Intent(PostRequirements.this, AddFromSearchActivity.class).putExtra("type", "get_locality");
        startActivityForResult(intent, 100);
    }

    @OnClick(R.id.btn_notify_me)
    public void notifyMe() {
        // Nothing is built or sent unless validateFields passes, and it reports every failing
        // field in one pass.
        if (validateFields()) {
            // A fresh map replaces any earlier payload on each valid submit.
            map = new ArrayMap<>();
            map.put("name", mContactName.getText().toString());
            map.put("unencryptedMobile", mContactNumber.getText().toString());
            map.put("source", "post_your_requirement");
            map.put("countryCode", mCountryCode.getText().toString());
            map.put("unencryptedEmail", mEmail.getText().toString());
            map.put("propertyTypes", TextUtils.join(",", property_types_id));
            map.put("locality", TextUtils.join(",", localities));
            map.put("minBudget", String.valueOf(minBudget));
            // The top tick (index 60, 30,000,000) is sent as 999999999 rather than its own value;
            // anything lower is sent as it is.
            if (maxBudget >= 30000000)
                map.put("budget", String.valueOf(999999999));
            else
                map.put("budget", String.valueOf(maxBudget));
            // For a logged-out user this userId is read before login, which is why the request-101
            // branch overwrites it after AuthenticationActivity returns.
            map.put("userId", Preferences.GetUserId(this));

            if (Preferences.IsLoggedIn(this))
                postRequirements(map);
            else {
                Intent auth_intent = new Intent(this, AuthenticationActivity.class);
                // The typed contact details travel in a bundle, and the result comes back to
                // onActivityResult under request code 101.
                auth_intent.putExtra("pageType", "Post requirements");
                auth_intent.putExtra("after_login", 15);
                Bundle user_details = new Bundle();
                user_details.putString("userName", mContactName.getText().toString());
                user_details.putString("countryCode", mCountryCode.getText().toString());
                user_details.putString("contactNumber", mContactNumber.getText().toString());
                user_details.putString("email", mEmail.getText().toString());
                auth_intent.putExtra("userDetails", user_details);
                auth_intent.putExtra("POST_REQUIREMENTS", true);
                startActivityForResult(auth_intent, 101);
            }

            // Tracking runs on every valid submit, whether the request is sent now or waits for
            // login, and before any server response arrives.
            trackNotifyMe_snowplow();

        }
    }

    private void trackNotifyMe_snowplow() {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("pageType", "SRP");
        attributes.put("minPrice", String.valueOf(minBudget));
        // Same max-budget rule as the payload: 30,000,000 or more is reported as 999999999.
        if (maxBudget < 30000000)
            attributes.put("maxPrice", String.valueOf(maxBudget));
        else
            attributes.put("maxPrice", String.valueOf(999999999));
        attributes.put("localities", TextUtils.join(",", localities));
        attributes.put("propertyTypes", TextUtils.join(",", property_types_id));

        // The same attribute map goes to both MixPanel and SnowPlow.
        MixPanelUtil.trackEvent("Click on Notify Me", attributes);
        SnowPlowUtil.trackUnstructuredEvent("post_requirement_notify_me", attributes, this);
    }

    private boolean validateFields() {
        boolean allGood = true;
        // Each check runs even after an earlier one fails, so every invalid field turns its hint
        // red in the same pass.
        if (mContactName.getText().toString().isEmpty()) {
            mContactName.setHintTextColor(getResources().getColor(R.color.red));
            allGood = false;
        }

        // The number must be exactly 10 characters after trimming; for example, "98765" fails and
        // is cleared so the red hint shows. The country code is not checked, and the email is only
        // checked for emptiness.
        if (mContactNumber.getText().toString().isEmpty() || mContactNumber.getText().toString().trim().length() != 10) {
            mContactNumber.setText("");
            mContactNumber.setHintTextColor(getResources().getColor(R.color.red));
            allGood = false;
        }

        if (mEmail.getText().toString().isEmpty()) {
            mEmail.setHintTextColor(getResources().getColor(R.color.red));
            allGood = false;
        }
        // At least one property type must be selected; localities are optional.
        if (property_types_id.isEmpty()) {
            Snackbar.make(mBtnNotifyMe, "Select Property Types", Snackbar.LENGTH_SHORT).show();
            allGood = false;
        }
        return allGood;
    }

    private void postRequirements(Map<String, String> map) {
        // The map is serialised as a flat JSON object of string values, such as
        // {"minBudget":"0","budget":"999999999",...}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());
        Call<ResponseBody> call = AppController.RestClient().postRequirements("YOUR_API_KEY", body);
        // The request runs asynchronously; the form stays visible until onResponse sees a 200.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only an exact 200 counts as success; it swaps the form for the success layout
                // and hides the submit button. A 404 or any other code shows the generic error.
                if (response != null && response.isSuccessful() && response.code() == 200) {
                    mLayoutSuccess.setVisibility(View.VISIBLE);
                    mLayoutForm.setVisibility(View.GONE);
                    mBtnNotifyMe.setVisibility(View.GONE);
                } else if (response != null && response.code() == 404) {
                    Snackbar.make(mBtnNotifyMe, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(mBtnNotifyMe, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure covers calls that got no HTTP response at all, such as a connection
                // error; server error codes go to onResponse instead.
                Snackbar.make(mBtnNotifyMe, "Unable to connect!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void addLocality(final String locality_name) {
        // A locality that is already in the list is ignored, so each name has one button.
        if (!localities.contains(locality_name)) {
            localities.add(locality_name);
            final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.button_layout_primary, null);
            button.setTag(locality_name);
            button.setText(locality_name);
            button.setLayoutParams(mBtnApartment.getLayoutParams());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String value = button.getTag().toString();

                    // Tapping a locality button removes both the name and the button; the locality
                    // has to be picked again to bring it back.
                    if (localities.contains(value)) {
                        localities.remove(value);
                        mLocalities.removeView(button);
                    }
                }
            });
            mLocalities.addView(button);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code, so backing out of login leaves the
        // payload unsent.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 100:
                    String locality_name = data.getStringExtra("locality_name");
                    addLocality(locality_name);
                    break;
                case 101:
                    // Refreshes userId now that the user has logged in, then posts the payload
                    // that notifyMe built.
                    map.put("userId", Preferences.GetUserId(this));
                    postRequirements(map);
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
