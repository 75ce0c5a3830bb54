/*
 * Lets the user edit a property search filter and passes the result on. The filter covers
 * localities, neighbour localities, builders, property types, possession ranges, bedroom counts
 * and a budget range. onCreate builds the fixed chip groups and the budget bar, then handleIntent
 * replays the earlier selection from the launching Intent onto them, and pickers started with
 * request codes 100 and 101 add localities and builders later. Each chip adds or removes a string
 * in one of the list fields, and setFilter reads only those lists and the two budget ints.
 * setFilter saves the criteria to Preferences, returns them to the caller or opens SRPActivity
 * depending on the "from_activity" extra, may post a lead to the calling-queue service, and then
 * finishes.
 */
package com.belrilio.features.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.SearchCriteria;
import com.belrilio.features.shared.models.PropertyType;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.rangebar.RangeBar;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.features.shared.views.view_group.FlowLayout;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.RealmUtills;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFilterActivity extends AppCompatActivity implements View.OnClickListener {


    @BindView(R.id.more_content_layout)
    LinearLayout more_content_layout;

    @BindView(R.id.mBtnCollapseView)
    RobotoButton mBtnCollapseView;

    @BindView(R.id.mLocalities)
    FlowLayout mLocalities;

    @BindView(R.id.mToolbarLocalities)
    LinearLayout mToolbarLocalities;

    @BindView(R.id.mBuilders)
    FlowLayout mBuilders;

    @BindView(R.id.mNeighBorLocalities)
    FlowLayout mNeighBorLocalities;

    @BindView(R.id.mPropertyTypes)
    FlowLayout mPropertyTypes;

    @BindView(R.id.mPossessionDate)
    FlowLayout mPossessionDate;

    @BindView(R.id.mViewBedrooms)
    FlowLayout mViewBedrooms;

    @BindView(R.id.mBtnFilter)
    RobotoButton mBtnFilter;

    @BindView(R.id.mBtnPossessionReady)
    RobotoButton mBtnPossessionReady;

    @BindView(R.id.mAddBuilder)
    RobotoButton mAddBuilder;

    @BindView(R.id.mAddLocality)
    RobotoButton mAddLocality;

    @BindView(R.id.action_search)
    ImageView mActionSearch;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.budgetTextMin)
    RobotoRegularTextView budgetMinText;

    @BindView(R.id.budgetTextMax)
    RobotoRegularTextView budgetMaxText;

    @BindView(R.id.possessionDateText)
    RobotoRegularTextView possessionDateText;

    @BindView(R.id.bedroom_title_text)
    RobotoRegularTextView bedroomTitleText;

    @BindView(R.id.rangeBar_budget)
    RangeBar rangeBar_budget;


    /**
     * Chosen locality names. Each name has two chips tagged with it, one in mLocalities and one in
     * mToolbarLocalities, and a tap on either chip removes both.
     */
    ArrayList<String> localities = new ArrayList<>();
    /**
     * Chosen builder names in display order. getBuilderIds pairs them with ids from
     * builderHashMap, and only builders that have an id appear in that output.
     */
    ArrayList<String> builders = new ArrayList<>();
    /**
     * Neighbour locality names shown as chips in mNeighBorLocalities. setFilter sends them on
     * separately from localities.
     */
    ArrayList<String> neighbor_localities = new ArrayList<>();
    /**
     * Maps a builder name to its id: builders picked through addBuilder, and restored builders
     * whose id came in the "builderIds" extra.
     */
    Map<String, String> builderHashMap = new HashMap<>();
    /**
     * Chosen bedroom counts, held as the tags "1" to "4" of the buttons that loadBhk creates.
     */
    ArrayList<String> current_bhks = new ArrayList<>();


    /**
     * Current budget bounds. The bar moves in steps of 500000, so an amount is its tick index
     * times 500000, and the 101 ticks cover 0 to 50000000.
     */
    int budget_min = 500000;
    int budget_5L = 500000;
    int budget_max = 50000000;
    int budget_40L = 400000;
    int budget_1Cr = 10000000;
    int budget_3Cr = 50000000;

    int[] budget_range = {0, budget_40L, budget_1Cr, budget_3Cr};

    /**
     * Chosen property type ids as strings. They match the tags that loadPropertyTypes sets on its
     * buttons.
     */
    ArrayList<String> property_types = new ArrayList<>();
    /**
     * Chosen possession range labels. They match the tags that addPossessionButton sets.
     */
    ArrayList<String> possession_dates = new ArrayList<>();

    private ActionBar mActionBar;
    String bhk = "";
    String city = "";
    /**
     * Stays "0" until handleIntent overwrites it from the extra, which may leave it null.
     * setFilter returns a result for null or "0" and opens SRPActivity for any other value.
     */
    private String from = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter);
        // Binding has to come before init, because init uses the bound views straight away.
        ButterKnife.bind(this);
        init();
    }

    private void init() {

        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // The chip groups are built before handleIntent runs. This lets setBhk, setPropertyTypes
        // and setPossessionDates find the existing buttons by tag and mark them as selected.
        loadBhk();
        setRangeBar();
        loadPropertyTypes();
        loadPossessionDateRanges();
        handleIntent(getIntent());

        // The label and the prompt both open the locality picker through onClick.
        findViewById(R.id.locality_label).setOnClickListener(this);

        findViewById(R.id.addLocality).setOnClickListener(this);

        findViewById(R.id.addBuilder).setOnClickListener(this);

        ((TextView)findViewById(R.id.locality_label)).setText(getString(R.string.Localities) + " in " + Preferences.GetSelectedCity(this));
        ((TextView)findViewById(R.id.addLocality)).setText(getString(R.string.Localities) + " in " + Preferences.GetSelectedCity(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen without calling setResult, so nothing is saved and the
        // caller gets no data.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleIntent(Intent data) {


        // Every list field is replaced with its Intent extra, which is null when the extra is
        // absent. Each null list is then reset to an empty one below, so later add and remove
        // calls never see null.
        if (data != null) {
            // Get screen Name the activity was opened from
            from = data.getStringExtra("from_activity");

            // Load all previous selections in the FlowLayouts
            localities = data.getStringArrayListExtra("localities");
            builders = data.getStringArrayListExtra("builders");
            neighbor_localities = data.getStringArrayListExtra("neighborLocalities");
            property_types = data.getStringArrayListExtra("propertyTypes");
            possession_dates = data.getStringArrayListExtra("possessionDates");
            // Missing prices fall back to 500000 and 50000000, which is the whole bar.
            budget_min = data.getIntExtra("priceMin", budget_5L);
            budget_max = data.getIntExtra("priceMax", budget_3Cr);
            current_bhks = data.getStringArrayListExtra("bedrooms");
            city = data.getStringExtra("city");

            // Thumb indices are the amounts divided by the 500000 step and clamped to 1..100. For
            // example, priceMin 2000000 and priceMax 75000000 give 4 and 150, so the thumbs land
            // on 4 and 100. This call overrides the indices that setRangeBar set earlier.
            int left_thumb_index = budget_min / budget_5L;
            int right_thumb_index = budget_max / budget_5L;

            // A left index of 0 or 1 both become 1, which matches the lower clamp in the bar's
            // change listener.
            if (left_thumb_index > 1) {
                if (right_thumb_index < 100) {
                    rangeBar_budget.setThumbIndices(left_thumb_index, right_thumb_index);
                } else {
                    rangeBar_budget.setThumbIndices(left_thumb_index, 100);
                }
            } else {
                if (right_thumb_index < 100) {
                    rangeBar_budget.setThumbIndices(1, right_thumb_index);
                } else {
                    rangeBar_budget.setThumbIndices(1, 100);
                }
            }
            if (localities != null) {
                for (String locality : localities) {
                    setLocality(locality);
                }
            } else {
                localities = new ArrayList<>();
            }

            if (builders != null) {
                // Ids are paired with builders by position. Builders beyond the end of builderIds
                // get no map entry and are left out of getBuilderIds.
                ArrayList<String> builderIds = data.getStringArrayListExtra("builderIds");
                for (int i = 0; i < builders.size(); i++) {
                    setBuilder(builders.get(i));
                    if (builderIds != null && i < builderIds.size()) {
                        builderHashMap.put(builders.get(i), builderIds.get(i));
                    }
                }
            } else {
                builders = new ArrayList<>();
            }

            if (neighbor_localities != null) {
                for (String neighbor_locality : neighbor_localities) {
                    setNeighborLocality(neighbor_locality);
                }
            } else {
                neighbor_localities = new ArrayList<>();
            }

            if (property_types != null) {
                // setPropertyTypes also applies the plots-only visibility rule to the restored
                // selection.
                setPropertyTypes();
            } else {
                property_types = new ArrayList<>();
            }

            if (possession_dates != null) {
                setPossessionDates();
            } else {
                possession_dates = new ArrayList<>();
            }

            if (current_bhks != null) {
                setBhk();
            } else {
                current_bhks = new ArrayList<>();
            }

            if (city == null) {
                city = "";
            }

            // Only the exact value "1" relabels the button, although setFilter goes to SRPActivity
            // for any value other than null or "0".
            if (from != null && from.equals("1")) {
                mBtnFilter.setText("Search");
            }

            // setBuilder and setLocality skip the empty-state checks, so the checks run once here
            // after every restored chip exists.
            checkBuilderEmptyState();

            checkLocalityEmptyState();
        }
    }


    /**
     * Reads the price extras again because this runs before handleIntent. handleIntent later
     * replaces the thumb indices set here.
     */
    private void setRangeBar() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("priceMin")) {
                budget_min = getIntent().getIntExtra("priceMin", 0);
            }
            if (getIntent().hasExtra("priceMax")) {
                budget_max = getIntent().getIntExtra("priceMax", budget_max);
            }
        }
        // 101 ticks give the indices 0 to 100, one index for each 500000 step up to 50000000.
        rangeBar_budget.setTickCount(101);
        rangeBar_budget.setTickHeight(0.f);
        rangeBar_budget.setBarWeight(12.f);
        rangeBar_budget.setBarColor(229999999);
        rangeBar_budget.setConnectingLineColor(getResources().getColor(R.color.colorAccent));
        rangeBar_budget.setThumbRadius(10.f);
        rangeBar_budget.setThumbColorNormal(getResources().getColor(R.color.colorAccent));
        rangeBar_budget.setThumbColorPressed(getResources().getColor(R.color.colorAccent));
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int step = width / 80;

        String budget_min_text = AppMethods.GetAmountStringWithDecimal(budget_min);
        String budget_max_text = AppMethods.GetAmountStringWithDecimal(budget_max);

        // The same index as the amount divided by 500000. For example, 2500000 / 100000 = 25, and
        // 25 / 5 = 5.
        int leftIndex = (budget_min / (100000)) / 5;
        int rightIndex = (budget_max / (100000)) / 5;
        budgetMinText.setText(budget_min_text);
        budgetMaxText.setText(budget_max_text);

        rangeBar_budget.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int l, int r) {
                RafUtil.log("l,r", l + "  " + r);
                // Index 0 is raised to 1, so the lowest budget is 500000. For example, l = 0 and r
                // = 20 give 500000 to 10000000.
                l = Math.max(l, 1);
                budget_min = l * 5 * 100000;
                budget_max = r * 5 * 100000;
                String budget_min_text = AppMethods.GetAmountStringWithDecimal(budget_min);
                String budget_max_text = AppMethods.GetAmountStringWithDecimal(budget_max);

                // runOnUiThread runs the label update at once when the caller is already on the UI
                // thread, and otherwise posts it to that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        budgetMinText.setText(budget_min_text);
                        budgetMaxText.setText(budget_max_text);
                    }
                });
            }
        });
        // Clamped to 1..100, the same range the listener and handleIntent use.
        rangeBar_budget.setThumbIndices(Math.max(leftIndex, 1), Math.min(rightIndex, 100));
    }

    private void loadPropertyTypes() {

        try {
            // Property types come from the local Realm store sorted by id, so the chips appear in
            // id order. An empty result adds no chips.
            RealmResults<PropertyType> propertyTypeRealmResults = RealmUtills.getRealm()
                    .where(PropertyType.class)
                    .findAll()
                    .sort("id", Sort.ASCENDING);
            if (propertyTypeRealmResults.size() > 0) {
                for (final PropertyType propertyType : propertyTypeRealmResults) {
                    final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.round_button_selector, null);
                    // The tag is the id as a string, which is the form property_types holds and
                    // setPropertyTypes looks up.
                    button.setTag(String.valueOf(propertyType.getId()));
                    button.setText(propertyType.getName());
                    button.setLayoutParams(mBtnPossessionReady.getLayoutParams());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Membership in the list means selected, shown with a red background
                            // and white text. A second tap removes the value and restores the gray
                            // style.
                            String value = button.getTag().toString();
                            if (property_types.contains(value)) {
                                property_types.remove(value);
                                button.setBackground(getResources().getDrawable(R.drawable.rect_dark_gray_rounded));
                                button.setTextColor(getResources().getColor(R.color.colorSplashBlack));
                            } else {
                                property_types.add(value);
                                button.setBackground(getResources().getDrawable(R.drawable.rect_dark_red_rounded));
                                button.setTextColor(getResources().getColor(R.color.colorWhite));
                            }
                            // Checked after every toggle, so the bedroom and possession sections
                            // follow the current selection.
                            checkIfOnlyPlotsSelected();
                        }
                    });
                    mPropertyTypes.addView(button);
                }
            }
        } catch (Exception e) {
            // Any failure in the query or in inflation is only logged, which can leave the
            // property type group partly or fully empty.
            RafUtil.log("Error here", e.getMessage());
        }

    }

    private void loadBhk() {
        // Builds four fixed buttons tagged "1" to "4". The last one reads "4+ BHK" but still
        // carries the tag "4".
        for (int i = 0; i < 4; i++) {
            final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.round_button_selector, null);
            button.setTag(String.valueOf(i + 1));
            button.setText((i + 1) + " BHK");
            if (i == 3) {
                button.setText((i + 1) + "+ BHK");
            }
            button.setLayoutParams(mBtnPossessionReady.getLayoutParams());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follows the same toggle rule as the property type chips, applied to
                    // current_bhks.
                    String value = button.getTag().toString();
                    if (current_bhks.contains(value)) {
                        current_bhks.remove(value);
                        button.setBackground(getResources().getDrawable(R.drawable.rect_dark_gray_rounded));
                        button.setTextColor(getResources().getColor(R.color.colorSplashBlack));
                    } else {
                        current_bhks.add(value);
                        button.setBackground(getResources().getDrawable(R.drawable.rect_dark_red_rounded));
                        button.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                }
            });
            mViewBedrooms.addView(button);
        }
    }

    private void loadPossessionDateRanges() {
        // The preference holds the ranges as one comma-separated string. Empty pieces from
        // leading, trailing or doubled commas are skipped, so "a,,b" gives two buttons.
        String possession_date_string = Preferences.GetPossessionDateRanges(SearchFilterActivity.this);
        String[] possession_date = possession_date_string.split(",");
        for (String date : possession_date) {
            if (!date.isEmpty()) {
                addPossessionButton(date);
            }
        }
    }

    private void addPossessionButton(final String date) {

        final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.round_button_selector, null);
        // Tag and text are the same label, and setPossessionDates uses that label to find the
        // button.
        button.setTag(date);
        button.setText(date);
        button.setLayoutParams(mBtnPossessionReady.getLayoutParams());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = button.getTag().toString();
                if (possession_dates.contains(value)) {
                    possession_dates.remove(value);
                    button.setBackground(getResources().getDrawable(R.drawable.rect_dark_gray_rounded));
                    button.setTextColor(getResources().getColor(R.color.colorSplashBlack));
                } else {
                    possession_dates.add(value);
                    button.setBackground(getResources().getDrawable(R.drawable.rect_dark_red_rounded));
                    button.setTextColor(getResources().getColor(R.color.colorWhite));
                }
            }
        });
        mPossessionDate.addView(button);
    }

    @OnClick(R.id.action_search)
    public void actionSearchClicked() {
        finish();
    }

    @OnClick(R.id.mAddLocality)
    public void getLocality() {
        // onActivityResult handles request code 100 as a locality pick.
        Intent intent = new Intent(SearchFilterActivity.this, AddFromSearchActivity.class).putExtra("type", "get_locality");
        startActivityForResult(intent, 100);
    }

    @OnClick(R.id.mAddBuilder)
    public void getBuilder() {
        // onActivityResult handles request code 101 as a builder pick.
        Intent intent = new Intent(SearchFilterActivity.this, AddFromSearchActivity.class).putExtra("type", "get_builders");
        startActivityForResult(intent, 101);
    }

    @OnClick(R.id.mBtnCollapseView)
    public void showExtraContent() {
    }

    @OnClick(R.id.mBtnFilter)
    public void setFilter() {

        // Both branches below save the criteria to Preferences under "search_criteria" before
        // leaving.
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setBuilders(builders);
        searchCriteria.setLocalities(localities);
        searchCriteria.setCity(city);
        searchCriteria.setNeightborLocalities(neighbor_localities);
        searchCriteria.setPropertyTypes(property_types);
        searchCriteria.setCurrentBhks(current_bhks);
        searchCriteria.setMinBudget(budget_min);
        searchCriteria.setMaxBudget(budget_max);
        searchCriteria.setPossestionDates(possession_dates);
        Preferences.saveSearchCriteria(this, "search_criteria", searchCriteria);
        Preferences.saveLastSearchCategory(this, "Localities");
        // A null or "0" origin returns the filter to the caller with RESULT_OK. The extras use the
        // same keys that handleIntent reads, so passing them back in restores the selection.
        if (from == null || from.equals("0")) {
            Intent data = new Intent();
            Map<String, String> filterMap = new HashMap<>();
            data.putStringArrayListExtra("localities", localities);
            data.putStringArrayListExtra("builders", builders);
            // getBuilderIds has to run before generateCallingQueueID, because that method empties
            // builderHashMap.
            data.putStringArrayListExtra("builderIds", getBuilderIds());
            data.putStringArrayListExtra("neighborLocalities", neighbor_localities);
            data.putStringArrayListExtra("propertyTypes", property_types);
            data.putStringArrayListExtra("possessionDates", possession_dates);
            data.putStringArrayListExtra("bedrooms", current_bhks);
            data.putExtra("priceMin", budget_min);
            data.putExtra("priceMax", budget_max);
            data.putExtra("city", city);
            setResult(RESULT_OK, data);
        } else {
            // Any other origin opens the result list directly, with the same extras as the
            // returned result.
            Intent srpIntent = new Intent(SearchFilterActivity.this, SRPActivity.class);
            srpIntent.putStringArrayListExtra("localities", localities);
            srpIntent.putStringArrayListExtra("builders", builders);
            srpIntent.putStringArrayListExtra("builderIds", getBuilderIds());
            srpIntent.putStringArrayListExtra("neighborLocalities", neighbor_localities);
            srpIntent.putStringArrayListExtra("propertyTypes", property_types);
            srpIntent.putStringArrayListExtra("possessionDates", possession_dates);
            srpIntent.putStringArrayListExtra("bedrooms", current_bhks);
            srpIntent.putExtra("priceMin", budget_min);
            srpIntent.putExtra("priceMax", budget_max);
            srpIntent.putExtra("city", city);
            // Keeps the map view when the caller opened this screen with cView set to SRP_MAP.
            if ((getIntent() != null) && getIntent().hasExtra("cView") && getIntent().getStringExtra("cView").equals("SRP_MAP")) {
                srpIntent.putExtra("cView", "SRP_MAP");
            }
            startActivityForResult(srpIntent, 111);
        }

        // The lead is posted only while the response-generated flag is unset. The request is
        // queued asynchronously and can complete after finish.
        if (!Preferences.isResponseGeneratedFlag(this)) {
            generateCallingQueueID(localities, builderHashMap, property_types, budget_min, budget_max, possession_dates,
                    city, current_bhks);
        }

        finish();
    }

    /**
     * Ids of the chosen builders that have one, in the order of builders.
     */
    private ArrayList<String> getBuilderIds() {
        // Builders with no map entry are skipped, so this list can be shorter than builders.
        ArrayList<String> builderIds = new ArrayList<>();
        for (String builder : builders) {
            if (builderHashMap.containsKey(builder)) {
                builderIds.add(builderHashMap.get(builder));
            }
        }
        return builderIds;
    }

    private void generateCallingQueueID(ArrayList<String> localities, Map<String, String> builderHashMap, ArrayList<String>
            property_types, int budget_min, int budget_max, ArrayList<String> possession_dates, String city,
                                        ArrayList<String> current_bhks) {
        // Needs a mobile number: the saved one for a logged-in user, or else the number kept from
        // before registration. With neither, the method returns before building or sending
        // anything.
        String builderIDString = "";
        String mobileNumber = "";
        String countryCode = "";
        Iterator iterator = builderHashMap.entrySet().iterator();
        int counter = 0;

        String mMobileNumberForFailedUser = Preferences.GetMobileNumberBeforeRegistration(this);

        if (Preferences.IsLoggedIn(this)) {
            mobileNumber = Preferences.GetMobileNumber(this);
            countryCode = Preferences.GetCountryCode(this);
        } else if (mMobileNumberForFailedUser == null || mMobileNumberForFailedUser.isEmpty()) {
            return;
        } else {
            mobileNumber = mMobileNumberForFailedUser;
            countryCode = Preferences.getCountryCodeBeforeRegistration(this);
        }

        // Removes each entry as it reads it, so builderHashMap is empty once this loop ends.
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            if (counter > 0) {
                builderIDString = builderIDString + "," + pair.getValue();
            } else {
                builderIDString = builderIDString + "" + pair.getValue();
            }
            counter++;
            iterator.remove();
        }

        String localityString = "";
        // Joins with commas and no spaces, so ["A","B"] gives "A,B" and an empty list gives "".
        // The three loops below use the same pattern.
        for (int i = 0; i < localities.size(); i++) {
            if (i > 0) {
                localityString = localityString + "," + localities.get(i);
            } else {
                localityString = localityString + "" + localities.get(i);
            }
        }

        String propertyTypeString = "";
        for (int i = 0; i < property_types.size(); i++) {
            if (i > 0) {
                propertyTypeString = propertyTypeString + "," + property_types.get(i);
            } else {
                propertyTypeString = propertyTypeString + "" + property_types.get(i);
            }
        }

        String possessionDateString = "";
        for (int i = 0; i < possession_dates.size(); i++) {
            if (i > 0) {
                possessionDateString = possessionDateString + "," + possession_dates.get(i);
            } else {
                possessionDateString = possessionDateString + "" + possession_dates.get(i);
            }
        }

        String bhkStrings = "";
        for (int i = 0; i < current_bhks.size(); i++) {
            if (i > 0) {
                bhkStrings = bhkStrings + "," + current_bhks.get(i);
            } else {
                bhkStrings = bhkStrings + "" + current_bhks.get(i);
            }
        }

        String mName = Preferences.GetUserName(SearchFilterActivity.this);
        String mEmail = Preferences.GetUserEmail(this);

        // Optional fields are left out when empty rather than sent as empty strings. city, country
        // code, mobile, name and email are always put.
        Map<String, Object> jsonParams = new ArrayMap<>();
        jsonParams.put("city", city);
        jsonParams.put("countryCode", countryCode);
        jsonParams.put("unencryptedMobile", mobileNumber);
        jsonParams.put("name", mName);
        jsonParams.put("unencryptedEmail", mEmail);
        if (localities != null && !localities.isEmpty()) {
            jsonParams.put("locality", localityString);
        }
        // Both budget bounds are always sent as plain integers.
        jsonParams.put("budget", budget_max);
        jsonParams.put("minBudget", budget_min);
        if (propertyTypeString != null && !propertyTypeString.isEmpty()) {
            jsonParams.put("propertyTypes", propertyTypeString);
        }
        if (bhkStrings != null && !bhkStrings.isEmpty()) {
            jsonParams.put("bedrooms", bhkStrings);
        }

        // Install referrer source, medium and campaign are forwarded only when they are non-empty.
        String installReferrerUtmSource = Preferences.getInstallReferrerUtmSource(this);
        String installReferrerUtmMedium = Preferences.getInstallReferrerUtmMedium(this);
        String installReferrerUtmCampaign = Preferences.getInstallReferrerUtmCampaign(this);
        if (installReferrerUtmSource != null && !installReferrerUtmSource.isEmpty()) {
            jsonParams.put("externalSource", installReferrerUtmSource);
        }
        if (installReferrerUtmMedium != null && !installReferrerUtmMedium.isEmpty()) {
            jsonParams.put("externalMedium", installReferrerUtmMedium);
        }
        if (installReferrerUtmCampaign != null && !installReferrerUtmCampaign.isEmpty()) {
            jsonParams.put("externalCampaign", installReferrerUtmCampaign);
        }

        // The map is serialised with org.json and posted as a UTF-8 JSON body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(jsonParams)).toString());
        Call<ResponseBody> call = AppController.RestClient().sendToCallingQueue("YOUR_CALLING_QUEUE_AGENT_ID", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only an HTTP 200 with a body counts. The body must be a JSON object with an
                // integer "response", which is stored as the calling queue id in string form.
                if (response != null && response.body() != null && response.isSuccessful()
                        && response.code() == 200) {

                    try {
                        JSONObject responseJson = new JSONObject(response.body().string());
                        Preferences.SaveCallingQueueId(SearchFilterActivity.this, "" + responseJson.getInt("response"));
                    } catch (Exception e) {
                        // A body that is not JSON, or that lacks an integer "response", is only
                        // printed, and the saved id stays as it was.
                        e.printStackTrace();
                    }
                } else {
                    if (response.code() == 401) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void setBhk() {
        // Only marks buttons as selected. A tag with no matching button is skipped but stays in
        // current_bhks.
        for (String bhk : current_bhks) {
            RobotoButton button = mViewBedrooms.findViewWithTag(bhk);
            if (button != null) {
                button.setBackground(getResources().getDrawable(R.drawable.rect_dark_red_rounded));
                button.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }

    private void setPropertyTypes() {
        for (String propertyType : property_types) {
            RobotoButton button = mPropertyTypes.findViewWithTag(propertyType);
            if (button != null) {
                button.setBackground(getResources().getDrawable(R.drawable.rect_dark_red_rounded));
                button.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }
        checkIfOnlyPlotsSelected();
    }

    private void setPossessionDates() {
        for (String propertyType : possession_dates) {
            // A restored label that is no longer in the preference string stays in
            // possession_dates but has no button to show or clear it.
            RobotoButton button = mPossessionDate.findViewWithTag(propertyType);
            if (button != null) {
                button.setBackground(getResources().getDrawable(R.drawable.rect_dark_red_rounded));
                button.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }

    /**
     * Used when restoring. A tap removes the neighbour from neighbor_localities and from the view,
     * and unlike addNeighborLocality it does not add the name to localities.
     */
    private void setNeighborLocality(String locality_name) {
        final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.tick_icon_button_selector, null);
        button.setTag(locality_name);
        button.setText(locality_name);
        button.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.ic_tick), null);
        button.setLayoutParams(mBtnPossessionReady.getLayoutParams());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = button.getTag().toString();
                if (neighbor_localities.contains(value)) {
                    neighbor_localities.remove(value);
                    mNeighBorLocalities.removeView(button);
                }
            }
        });
        mNeighBorLocalities.addView(button);
    }

    private void addNeighborLocality(String locality_name) {
        // Ignores a duplicate name, so a neighbour returned by several picks still has one chip.
        if (!neighbor_localities.contains(locality_name)) {
            neighbor_localities.add(locality_name);
            final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.tick_icon_button_selector, null);
            button.setTag(locality_name);
            button.setText(locality_name);
            button.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.ic_tick), null);
            button.setLayoutParams(mBtnPossessionReady.getLayoutParams());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = button.getTag().toString();
                    // A tap promotes the neighbour to a main locality. It stays in
                    // neighbor_localities and keeps its chip.
                    if (neighbor_localities.contains(value)) {
                        addLocality(value);
                    }
                }
            });
            mNeighBorLocalities.addView(button);
        }


    }

    private void addLocality(String locality_name) {

        // Ignores a name that is already chosen, so repeated picks of one locality create no
        // second pair of chips.
        if (!localities.contains(locality_name)) {
            localities.add(locality_name);

            // One listener serves both chips. It reads the tag, drops the name from localities,
            // and removes the chip with that tag from each group, so tapping either chip removes
            // both.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String value = v.getTag().toString();
                    localities.remove(value);
                    mLocalities.removeView(mLocalities.findViewWithTag(value));
                    mToolbarLocalities.removeView(mToolbarLocalities.findViewWithTag(value));
                    checkLocalityEmptyState();
                }
            };

            final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.tick_icon_button_selector, null);
            button.setTag(locality_name);
            button.setText(locality_name);
            button.setLayoutParams(mBtnPossessionReady.getLayoutParams());
            button.setOnClickListener(clickListener);
            mLocalities.addView(button);

            final RobotoButton toolbarbtn = (RobotoButton) getLayoutInflater().inflate(R.layout.round_textview_button, null);
            toolbarbtn.setTag(locality_name);
            toolbarbtn.setText(locality_name);
            toolbarbtn.setLayoutParams(mBtnPossessionReady.getLayoutParams());
            toolbarbtn.setOnClickListener(clickListener);
            mToolbarLocalities.addView(toolbarbtn);
            // Hides the locality label and prompt now that a locality exists.
            checkLocalityEmptyState();
        }

    }

    private void checkLocalityEmptyState() {
        // Any chosen locality hides the label and the prompt, and removing the last one shows them
        // again.
        if (localities != null && localities.size() != 0) {
            findViewById(R.id.locality_label).setVisibility(View.GONE);
            findViewById(R.id.addLocality).setVisibility(View.GONE);
        } else {
            findViewById(R.id.locality_label).setVisibility(View.VISIBLE);
            findViewById(R.id.addLocality).setVisibility(View.VISIBLE);
        }
    }

    private void checkBuilderEmptyState() {
        // The builder prompt is hidden while any builder is chosen and shown again when the list
        // empties.
        if (builders != null && builders.size() != 0) {
            findViewById(R.id.addBuilder).setVisibility(View.GONE);
        } else {
            findViewById(R.id.addBuilder).setVisibility(View.VISIBLE);
        }
    }

    private void checkIfOnlyPlotsSelected() {
        // Only a selection of exactly the single id "6" hides the bedroom and possession sections,
        // and adding any other type shows them again. Hidden selections stay in current_bhks and
        // possession_dates, and setFilter still sends them.
        if (property_types != null && property_types.size() == 1 && property_types.get(0).equals("6")) {
            mViewBedrooms.setVisibility(View.GONE);
            mPossessionDate.setVisibility(View.GONE);
            possessionDateText.setVisibility(View.GONE);
            bedroomTitleText.setVisibility(View.GONE);
        } else {
            mViewBedrooms.setVisibility(View.VISIBLE);
            mPossessionDate.setVisibility(View.VISIBLE);
            possessionDateText.setVisibility(View.VISIBLE);
            bedroomTitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restore version of addLocality. It has no duplicate check and no empty-state refresh,
     * because handleIntent calls it for names already in localities and refreshes once afterwards.
     */
    private void setLocality(String locality_name) {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String value = v.getTag().toString();
                localities.remove(value);
                mLocalities.removeView(mLocalities.findViewWithTag(value));
                mToolbarLocalities.removeView(mToolbarLocalities.findViewWithTag(value));
                checkLocalityEmptyState();
            }
        };

        final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.tick_icon_button_selector, null);
        button.setTag(locality_name);
        button.setText(locality_name);
        button.setLayoutParams(mBtnPossessionReady.getLayoutParams());
        button.setOnClickListener(clickListener);
        mLocalities.addView(button);

        final RobotoButton toolbarbtn = (RobotoButton) getLayoutInflater().inflate(R.layout.round_textview_button, null);
        toolbarbtn.setTag(locality_name);
        toolbarbtn.setText(locality_name);
        toolbarbtn.setLayoutParams(mBtnPossessionReady.getLayoutParams());
        toolbarbtn.setOnClickListener(clickListener);
        mToolbarLocalities.addView(toolbarbtn);

    }

    /**
     * Picker version. It ignores a name that is already chosen, stores the id in builderHashMap,
     * and refreshes the builder prompt.
     */
    private void addBuilder(String builder_name, String builderID) {

        if (!builders.contains(builder_name)) {
            builders.add(builder_name);
            builderHashMap.put(builder_name, builderID);


            final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.tick_icon_button_selector, null);
            button.setTag(builder_name);
            button.setText(builder_name);
            button.setLayoutParams(mBtnPossessionReady.getLayoutParams());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the name from builders and builderHashMap together, so getBuilderIds
                    // returns no id for a removed builder.
                    String value = button.getTag().toString();
                    if (builders.contains(value)) {
                        builders.remove(value);
                        builderHashMap.remove(value);
                        mBuilders.removeView(button);
                    }
                    checkBuilderEmptyState();
                }
            });
            mBuilders.addView(button);
            checkBuilderEmptyState();

        }


    }

    /**
     * For restoring only. handleIntent stores the id in builderHashMap when one was sent.
     */
    private void setBuilder(String builder_name) {

        // Removal works as in addBuilder. This method neither adds to builders nor checks the
        // empty state, since handleIntent does both.
        final RobotoButton button = (RobotoButton) getLayoutInflater().inflate(R.layout.tick_icon_button_selector, null);
        button.setTag(builder_name);
        button.setText(builder_name);
        button.setLayoutParams(mBtnPossessionReady.getLayoutParams());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = button.getTag().toString();
                if (builders.contains(value)) {
                    builders.remove(value);
                    builderHashMap.remove(value);
                    mBuilders.removeView(button);
                }
                checkBuilderEmptyState();
            }
        });
        mBuilders.addView(button);


    }

    @Override
    public void onResume() {
        // Tracks a screen view on every resume, including each return from a picker.
        super.onResume();
        // send screen track event
        AnalyticsApplication.TrackScreenView("SRP - Filter Screen");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 comes from getLocality and 101 from getBuilder. Other codes and non-OK
        // results change nothing.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // Neighbour localities arrive as one comma-separated string and are added
                    // before the main locality.
                    String locality_name = data.getStringExtra("locality_name");
                    String childLocalities = data.getStringExtra("neighbor_localities");
                    if (childLocalities != null && !childLocalities.isEmpty()) {
                        String[] neighbor_array = childLocalities.split(",");
                        for (String nl : neighbor_array) {
                            addNeighborLocality(nl);
                        }
                    }
                    addLocality(locality_name);
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    String builder_id;
                    // The name and id go to addBuilder, which ignores a name that is already
                    // chosen.
                    String builder_name = data.getStringExtra("builderName");
                    builder_id = data.getStringExtra("builderId");
                    addBuilder(builder_name, builder_id);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Both locality views open the same picker. addBuilder here is a separate view from the
        // mAddBuilder button bound by ButterKnife.
        switch (v.getId()) {
            case R.id.locality_label:
                getLocality();
                break;
            case R.id.addLocality:
                getLocality();
                break;
            case R.id.addBuilder:
                getBuilder();
                break;
            default:
                break;
        }
    }

}
