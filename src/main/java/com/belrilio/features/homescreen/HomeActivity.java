/*
 * Runs the home screen: a toolbar with a navigation drawer, a bottom navigation bar and one
 * fragment container whose content the bottom-bar handlers swap. Five public booleans record the
 * active tab; the select methods and the city dialog update them, then call
 * showVisibilityForSearchAndCity to show either the search bar or the HBA city label. Choosing a
 * city in the dialog stores it in Preferences, may post the user to a calling queue over Retrofit,
 * and reloads either the HBA fragment or the home fragment. onResume re-syncs the selected tab,
 * sends user details to Freshchat and puts the unread count on a badge over the bottom bar.
 */
package com.belrilio.features.homescreen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.UnreadCountCallback;
import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.item_view_holders.CollectionViewHolder;
import com.belrilio.features.homescreen.left_drawer.NavigationDrawer;
import com.belrilio.features.search.HomeSearchActivity;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.SearchSuggestionApi;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SnowPlowUtil;

import java.util.Arrays;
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

/**
 * Acts as its own click listener for the search bar, the HBA city label and the profile icon, and
 * as the CollectionViewHolder callback that opens collection lists in ProjectListActivity.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, CollectionViewHolder.ExpandAllCollections {

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can load vector drawables from resources, such as the selected-tab icons set below.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created in setupDrawer during onCreate; onOptionsItemSelected, onPostCreate and
     * onConfigurationChanged all dereference it, so initializeNavDrawer must run in onCreate
     * before any of them.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout regionSearch;
    private RelativeLayout rightMenuProfileLayout;
    private BottomNavigationView bottomNavigationView;
    private RelativeLayout hbaCityRelativeLayout;
    private RobotoRegularTextView hbaCityTextview;
    /**
     * Holds the last top-suggestions request so getTopSuggestions can cancel a pending one before
     * it starts another; it is null until the first call.
     */
    private Call<ResponseBody> newSuggestionsCall;
    /**
     * Tab flags: the select methods set the chosen tab true and clear others, and onBackPressed,
     * onResume and showVisibilityForSearchAndCity read them. isHomeSelected starts true because
     * onCreate shows HomeFragment without going through selectHomePage.
     */
    public boolean isHomeSelected = true;
    public boolean isHbaSelected = false;
    public boolean isRecommendedSelected = false;
    public boolean isContacted = false;
    public boolean isChatSelected = false;
    /**
     * Badge bound to the bottom bar's menu view in onCreate; onResume writes the chat unread count
     * into it.
     */
    Badge badge = null;

    /**
     * Opens the city dialog in home mode (isHba false), so a choice reloads the home fragment
     * instead of HBA listings.
     */
    View.OnClickListener homeRegionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCitySelectDialog(false);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        bottomNavigationView = findViewById(R.id.navigation);
        hbaCityRelativeLayout = findViewById(R.id.hba_city_layout);
        bottomNavigationView.setItemIconTintList(null);
        hbaCityTextview = findViewById(R.id.hba_city_textview);
        rightMenuProfileLayout = (RelativeLayout) findViewById(R.id.right_menu_profile_layout);
        regionSearch = (RelativeLayout) findViewById(R.id.region_search);

        hbaCityRelativeLayout.setOnClickListener(this);
        rightMenuProfileLayout.setOnClickListener(this);

        // At start the search bar shows only when a previous search category is stored; a null and
        // an empty value both hide it.
        String category = Preferences.getLastSearchCategory(this);
        if (category != null && !category.isEmpty()) {
            regionSearch.setVisibility(View.VISIBLE);
        } else {
            regionSearch.setVisibility(View.GONE);
        }

        String cityName = Preferences.GetSelectedCity(this);
        // The HBA tab stays only for bangalore, chennai or pune, compared case-insensitively.
        // Because the constant is the receiver, a null stored city gives false for all three and
        // the tab is hidden.
        if (!"bangalore".equalsIgnoreCase(cityName) && !"chennai".equalsIgnoreCase(cityName) && !"pune".equalsIgnoreCase(cityName)) {
            bottomNavigationView.getMenu().findItem(R.id.navigation_hba).setVisible(false);
        }

        bottomNavigationView = findViewById(R.id.navigation);
        // The bar's first child, cast to BottomNavigationMenuView, is the view the badge is bound
        // to, so the unread count is drawn over the bar.
        menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        badge = new QBadgeView(this).bindTarget(menuView);

        // City and HBA city list are captured once here and read by the listener below, so a city
        // picked later in the dialog does not change the logged tab positions until the activity
        // is created again.
        String city = Preferences.GetSelectedCity(HomeActivity.this);
        List<String> list = Arrays.asList(AppConstant.hba_city_list);

        regionSearch.setOnClickListener(this);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Each case first logs a bottom-bar click with the tab's name and
                        // position, then switches the screen.
                        switch (item.getItemId()) {

                            case R.id.navigation_home:

                                bottomBarMixpanelEvent("home", "1");
                                selectHomePage();
                                break;


                            case R.id.navigation_hba:

                                bottomBarMixpanelEvent("hba", "2");

                                selectHbaPage();

                                break;

                            case R.id.navigation_get_recommendations:

                                // A city in the HBA city list means the bar counts an HBA tab in
                                // position 2, so every later tab reports one higher:
                                // recommendations logs 3 with HBA and 2 without, chat logs 5 or 4.
                                if (list.contains(city))
                                    bottomBarMixpanelEvent("recommended", "3");
                                else
                                    bottomBarMixpanelEvent("recommended", "2");


                                selectRecommendedProject();

                                break;

                            case R.id.navigation_contacted:
                                if (list.contains(city))
                                    bottomBarMixpanelEvent("contacted", "4");
                                else
                                    bottomBarMixpanelEvent("contacted", "3");

                                selectContactedProject();

                                break;

                            case R.id.navigation_chat:

                                if (list.contains(city))
                                    bottomBarMixpanelEvent("chat", "5");
                                else
                                    bottomBarMixpanelEvent("chat", "4");

                                // Chat does not swap the container: it flags chat, restores the
                                // search bar and opens the Freshchat conversation screen on top.
                                // When the user comes back, onResume sees isChatSelected and
                                // returns the bar to home.
                                isHomeSelected = false;
                                isHbaSelected = false;
                                isChatSelected = true;
                                showVisibilityForSearchAndCity(false);
                                item.setIcon(R.drawable.vec_nav_chat_selected);

                                Freshchat.showConversations(HomeActivity.this);

                                break;

                        }
                        // Returning true lets the bar show the tapped item as selected, including
                        // items whose handler did nothing.
                        return true;
                    }
                });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar before setupDrawer builds the toggle, so the
        // home button enabled here is the one whose taps onOptionsItemSelected hands to the
        // toggle.
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeNavDrawer();
        // Shows HomeFragment directly, matching the initial isHomeSelected of true; selectHomePage
        // would skip the work because that flag is already set.
        initializeHomeFragment();

    }


    /**
     * Set in onCreate and used only as the badge target.
     */
    BottomNavigationMenuView menuView;

    /**
     * Guarded by isContacted so a repeated call does not rebuild the fragment. The Item Type
     * argument CONTACTED tells HomeBottomBarFragment what to show. The replace is not added to the
     * back stack; onBackPressed returns to home by selecting the home item instead.
     */
    public void selectContactedProject() {

        if (!isContacted) {

            isHomeSelected = false;
            isHbaSelected = false;
            isContacted = true;
            isChatSelected = false;
            isRecommendedSelected = false;
            showVisibilityForSearchAndCity(false);
            bottomNavigationView.getMenu().findItem(R.id.navigation_contacted).setChecked(true);

            bottomNavigationView.getMenu().findItem(R.id.navigation_contacted).setIcon(R.drawable.vec_nav_favourite_selected);

            HomeBottomBarFragment homeBottomBarFragmentContact = new HomeBottomBarFragment();

            Bundle bundle = new Bundle();
            bundle.putString("Item Type", "CONTACTED");
            homeBottomBarFragmentContact.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().replace(R.id.container, homeBottomBarFragmentContact).commit();
        }

    }

    /**
     * Has no already-selected guard, so every call replaces the container with a fresh
     * HomeBottomBarFragment carrying Item Type RECOMMENDATIONS.
     */
    public void selectRecommendedProject() {

        isHomeSelected = false;
        isHbaSelected = false;
        isContacted = false;
        isRecommendedSelected = true;
        showVisibilityForSearchAndCity(false);
        bottomNavigationView.getMenu().findItem(R.id.navigation_get_recommendations).setChecked(true);

        bottomNavigationView.getMenu().findItem(R.id.navigation_get_recommendations).setIcon(R.drawable.vec_nav_recommendations_selected);

        HomeBottomBarFragment homeBottomBarFragment = new HomeBottomBarFragment();

        Bundle bundle = new Bundle();
        bundle.putString("Item Type", "RECOMMENDATIONS");
        homeBottomBarFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeBottomBarFragment).commit();
    }

    /**
     * Does nothing when home is already flagged. The fragment gets the tag home_fragment so
     * refreshAllFragments and the city dialog can find it. isHomeSelected is set before
     * showVisibilityForSearchAndCity runs, so with no stored category the search bar hides.
     */
    public void selectHomePage() {

        if (!isHomeSelected) {
            isHomeSelected = true;
            isHbaSelected = false;
            isRecommendedSelected = false;
            isContacted = false;
            isChatSelected = false;
            showVisibilityForSearchAndCity(false);

            bottomNavigationView.getMenu().findItem(R.id.navigation_home).setChecked(true);


            bottomNavigationView.getMenu().findItem(R.id.navigation_home).setIcon(R.drawable.vec_nav_home_selected);


            HomeFragment homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment, "home_fragment").commit();

        }

    }

    /**
     * Skipped when HBA is already active. The city label is filled from Preferences before the
     * fragment appears, and unlike the other tab fragments this replace is pushed on the back
     * stack under the name hba.
     */
    public void selectHbaPage() {

        if (!isHbaSelected) {

            isHbaSelected = true;
            isHomeSelected = false;
            isRecommendedSelected = false;
            isContacted = false;
            isChatSelected = false;
            showVisibilityForSearchAndCity(true);
            hbaCityTextview.setText(Preferences.GetSelectedCity(this));
            bottomNavigationView.getMenu().findItem(R.id.navigation_hba).setChecked(true);

            bottomNavigationView.getMenu().findItem(R.id.navigation_hba).setIcon(R.drawable.vec_nav_hba_selected);


            HbaNativeFragment hbaNativeFragment = new HbaNativeFragment();

            getSupportFragmentManager().beginTransaction().replace(R.id.container, hbaNativeFragment, "hba_fragment").addToBackStack("hba").commit();

        }

    }


    /**
     * With isHba true the city label shows and search hides. Otherwise the label hides and search
     * shows whenever a category is stored; with none stored it hides only on the home tab, so the
     * contacted tab with no search history still shows the search bar. Callers set the tab flags
     * first because this reads isHomeSelected.
     */
    public void showVisibilityForSearchAndCity(boolean isHba) {

        if (isHba) {
            hbaCityRelativeLayout.setVisibility(View.VISIBLE);
            regionSearch.setVisibility(View.GONE);

        } else {

            hbaCityRelativeLayout.setVisibility(View.GONE);

            String category = Preferences.getLastSearchCategory(this);
            if (category != null && !category.isEmpty()) {
                regionSearch.setVisibility(View.VISIBLE);
            } else {
                if (isHomeSelected)
                    regionSearch.setVisibility(View.GONE);
                else
                    regionSearch.setVisibility(View.VISIBLE);
            }
        }

    }


    public void hideHbaFromBottomBar() {

        // Same three-city check as onCreate, but this one can also make the HBA tab visible again
        // after the city changes.
        String cityName = Preferences.GetSelectedCity(this);
        if (cityName.equalsIgnoreCase("bangalore") || cityName.equalsIgnoreCase("chennai") || cityName.equalsIgnoreCase("pune")) {

            bottomNavigationView.getMenu().findItem(R.id.navigation_hba).setVisible(true);

        } else {

            bottomNavigationView.getMenu().findItem(R.id.navigation_hba).setVisible(false);

        }
    }


    /**
     * Opens ProjectListActivity as a separate screen rather than swapping a fragment, passing Item
     * Type SHORTLISTED.
     */
    public void openShorlistedFragment() {
        Intent recommendedIntent = new Intent(HomeActivity.this, ProjectListActivity.class);
        recommendedIntent.putExtra("Item Type", "SHORTLISTED");
        startActivity(recommendedIntent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle consumes the home button tap to open or close the drawer; every other
        // item falls through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }


    /**
     * isHba travels to the dialog as the is_hba argument and is also captured by the listener to
     * decide which fragment to reload after a choice.
     */
    public void showCitySelectDialog(boolean isHba) {

        final CitySelectionDialog citySelectionDialog = new CitySelectionDialog();

        Bundle dialogArgs = new Bundle();
        dialogArgs.putBoolean("is_hba", isHba);
        citySelectionDialog.setArguments(dialogArgs);

        citySelectionDialog.setListener(new CitySelectionDialog.CitySelectionDialogListener() {
            @Override
            public void onCitySelected(CitySelectionDialog.CityItem thisCity) {

                // The cached top suggestions belong to the previous city, so they are cleared
                // before the new city is saved; only the home path below fetches them again.
                Preferences.clearKey(HomeActivity .this, "TOP_SUGGESTION_LIST");
                Preferences.SaveSelectedCity(HomeActivity.this, thisCity.city_name.trim());

                HashMap<String, String> map = new HashMap<>();
                map.put("CityName", thisCity.city_name.trim());
                MixPanelUtil.trackEvent("Select City", map);

                String city = thisCity.city_name.trim();
                String name = Preferences.GetUserName(HomeActivity.this);
                String emailID = Preferences.GetUserEmail(HomeActivity.this);
                String countryCode = Preferences.GetCountryCode(HomeActivity.this);

                // The calling-queue post happens only while the response-generated flag is unset.
                // The mobile number comes from the logged-in profile, else from a number saved
                // before registration, else it stays empty.
                if (!Preferences.isResponseGeneratedFlag(HomeActivity.this)) {
                    String mobileNumber = "";

                    String numberForFailedUser = Preferences.GetMobileNumberBeforeRegistration(HomeActivity.this);

                    if (Preferences.IsLoggedIn(HomeActivity.this)) {
                        mobileNumber = Preferences.GetMobileNumber(HomeActivity.this);
                    } else if (numberForFailedUser != null && !numberForFailedUser.isEmpty()) {
                        mobileNumber = numberForFailedUser;
                    }

                    generateCallingQueue(city, name, mobileNumber, emailID, countryCode);
                    Preferences.SaveLaunchCount(HomeActivity.this);
                }

                if (isHba) {


                    // An existing HBA fragment just reloads listings for the new city; otherwise a
                    // new one is committed under the same tag and asked to load. The request map
                    // always carries the city, isHbaActive 1 and sortparam none.
                    HbaNativeFragment hbaNativeFragment = (HbaNativeFragment) getSupportFragmentManager().findFragmentByTag("hba_fragment");

                    HashMap<String, String> listingMap = new HashMap<>();
                    listingMap.put("city", city);
                    listingMap.put("isHbaActive", "1");

                    listingMap.put("sortparam", "none");
                    hbaCityTextview.setText(city);

                    if (hbaNativeFragment != null) {
                        hbaNativeFragment.getHbaListings(listingMap);
                    } else {

                        HbaNativeFragment hbaNativeFragment1 = new HbaNativeFragment();

                        getSupportFragmentManager().beginTransaction().replace(R.id.container, hbaNativeFragment1, "hba_fragment").addToBackStack("hba").commit();

                        hbaNativeFragment1.getHbaListings(listingMap);
                    }

                } else {

                    // Home path: flags are reset to home first, so showVisibilityForSearchAndCity
                    // below treats the screen as the home tab.
                    isHbaSelected = false;
                    isChatSelected = false;
                    isRecommendedSelected = false;
                    isContacted = false;
                    isHomeSelected = true;

                    FragmentManager fm = getSupportFragmentManager();
                    int count = fm.getBackStackEntryCount();

                    // With more than one back-stack entry, the top entry's name is looked up as a
                    // fragment tag, and the existing HomeFragment is refreshed only when that name
                    // is home_fragment and a fragment is found. Every other case, such as an empty
                    // stack or a top entry named hba, replaces the container with a new
                    // HomeFragment.
                    if (count > 1) {
                        System.out.println("Stack Count " + count);
                        String fragmentTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();

                        Fragment currentFragment = fm.findFragmentByTag(fragmentTag);

                        if (currentFragment != null && fragmentTag!=null && fragmentTag.equals("home_fragment")) {

                            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home_fragment");
                            homeFragment.refreshAllFragments();

                        } else {

                            HomeFragment homeFragment = new HomeFragment();

                            getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment, "home_fragment").commit();

                        }
                    } else {

                        HomeFragment homeFragment = new HomeFragment();

                        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment, "home_fragment").commit();

                    }

                    showVisibilityForSearchAndCity(false);
                    // Refetches suggestions for the newly saved city into the preference key
                    // cleared above.
                    getTopSuggestions();

                    bottomNavigationView.getMenu().findItem(R.id.navigation_home).setChecked(true);

                    bottomNavigationView.getMenu().findItem(R.id.navigation_home).setIcon(R.drawable.vec_nav_home_selected);


                }

                // The dialog is dismissed only after the reload has started; the chosen city name
                // is then registered as an analytics super property.
                citySelectionDialog.dismiss();

                MixPanelUtil.registerSuperProperties(new String[] { thisCity.city_name });
            }
        });

        // show can throw, for example after the activity's state has been saved; the exception is
        // only logged and no dialog appears.
        try {
            citySelectionDialog.show(getSupportFragmentManager(), "city_selection_dialog");
        } catch (Exception e) {
            RafUtil.log("city_dialog ex", e.getMessage());
        }
    }


    /**
     * Fire-and-forget fetch: a 200 body is parsed with Gson and its message saved under
     * TOP_SUGGESTION_LIST. Parse errors, 404 and network failures all leave the stored value
     * unchanged.
     */
    private void getTopSuggestions() {

        Map<String, String> map = new ArrayMap<>();
        if (newSuggestionsCall != null) {
            newSuggestionsCall.cancel();
        }

        map.put("city", Preferences.GetSelectedCity(this));
        String public_key = Preferences.GetApiPublicKey(this);

        newSuggestionsCall = AppController.RestClient().getTopSuggestions(public_key, map);
        newSuggestionsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    try {
                        String response_json = response.body().string();
                        SearchSuggestionApi searchSuggestionApiResponse = new Gson().fromJson(response_json, SearchSuggestionApi.class);
                        Preferences.saveObjectToSharedPreference(HomeActivity.this, "TOP_SUGGESTION_LIST", searchSuggestionApiResponse.getMessage());

                    } catch (Exception e) {

                    }

                } else if (response.code() == 404) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

        });
    }

    /**
     * Forwards to the HomeFragment tagged home_fragment unless the activity is finishing; it
     * expects that fragment to be in the manager.
     */
    public void refreshAllFragments() {

        if (!isFinishing()) {

            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home_fragment");

            homeFragment.refreshAllFragments();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // After the HBA login (code 21) search opens in HBA mode. Otherwise nothing is done unless
        // the result is OK and both listingId and sp_attributes extras are present.
        if (requestCode == 21 && resultCode == RESULT_OK) {
            Intent homeSearchIntent = new Intent(HomeActivity.this, HomeSearchActivity.class);
            homeSearchIntent.putExtra("is_hba", true);
            startActivity(homeSearchIntent);
        } else if (resultCode == RESULT_OK && data.hasExtra("listingId") && data.hasExtra("sp_attributes")) {

            String listingId = data.getStringExtra("listingId");
            String packageDisplayName = data.getStringExtra("package_display_name");

            // listingBuilder and package_display_name are not read here; they are only handed on
            // to callContactApi.
            ListingBuilder listingBuilder = data.getParcelableExtra("listingBuilder");

            ListingDetails listingDetails;

            if (listingId != null)
                listingDetails = new ListingDetails(null, data.getStringExtra("bhk"), null, data.getStringExtra("propertyType"), Integer.valueOf(listingId));
            else
                listingDetails = new ListingDetails(null, data.getStringExtra("bhk"), null, data.getStringExtra("propertyType"), Integer.valueOf(listingId));

            // Install-referrer UTM values are sent with the contact body, as they are with the
            // calling-queue post.
            String responseSource = Preferences.getInstallReferrerUtmSource(this);
            String responseMedium = Preferences.getInstallReferrerUtmMedium(this);
            String responseCampaign = Preferences.getInstallReferrerUtmCampaign(this);

            // Code 22 posts an HBA contact and code 2 posts a home contact, passing true and false
            // respectively as the last argument.
            switch (requestCode) {

                case 22: {

                    if (resultCode == RESULT_OK && data.hasExtra("listingId") && data.hasExtra("sp_attributes")) {
                        // The HBA contact uses the callContactApi overload that takes an extra
                        // map, passed empty here.
                        new ContactBody(Preferences.GetUserId(this), "hba_response", "hba", listingDetails, null, responseSource, responseMedium, responseCampaign).callContactApi(this, new HashMap<String, String>(), packageDisplayName, listingBuilder, true);
                    }
                    break;
                }
                case 2: {

                    // The home contact uses the overload without the map argument.
                    new ContactBody(Preferences.GetUserId(this), "mobile_response", "HOME", listingDetails, null, responseSource, responseMedium, responseCampaign).callContactApi(this, packageDisplayName, listingBuilder, false);

                    break;
                }

            }

        }
    }


    /**
     * Builds a JSON body from city, country code, plain mobile, name and email, adding each UTM
     * field only when it is non-null and non-empty. On a 200 response the integer response field
     * is stored as the calling-queue id, which the bottom-bar and profile events and the Freshchat
     * properties later read.
     */
    public void generateCallingQueue(String city, String name, String mobileNumber, String emailID, String countryCode) {

        Map<String, Object> map = new ArrayMap<>();
        map.put("city", city);
        map.put("countryCode", countryCode);
        map.put("unencryptedMobile", mobileNumber);
        map.put("name", name);
        map.put("unencryptedEmail", emailID);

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


        // JSONObject(map) turns the entries into the request JSON; with no UTM values stored the
        // body holds only the five base keys.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(map)).toString());
        Call<ResponseBody> call = AppController.RestClient().sendToCallingQueue("CALLING_QUEUE_API_KEY", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response != null && response.body() != null) {
                    if (response.isSuccessful() && response.code() == 200) {
                        try {
                            JSONObject res = new JSONObject(response.body().string());
                            // getInt throws when response is missing or not numeric; the catch
                            // then leaves the previously stored id in place.
                            Preferences.SaveCallingQueueId(HomeActivity.this, res.getInt("response") + "");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (response.code() == 401) {
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

        });

    }

    ///start navigation drawer

    private void initializeNavDrawer() {
        // The drawer is kept in a static RafUtil field, which onDrawerOpened uses to refresh its
        // menu.
        RafUtil.mNavDrawer = new NavigationDrawer(this, (RecyclerView) findViewById(R.id.nav_drawer_menu_list));
        setupDrawer();
    }

    private void setupDrawer() {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        // Opening the drawer refreshes its menu with an HBA flag that is true only for bangalore,
        // chennai or pune, and logs the open and a screen view; closing logs a close. Both redraw
        // the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();

                String city = Preferences.GetSelectedCity(HomeActivity.this);
                boolean homeBuyingFlag = false;

                if (city.equalsIgnoreCase("bangalore") || city.equalsIgnoreCase("chennai") || city.equalsIgnoreCase("pune"))
                    homeBuyingFlag = true;

                RafUtil.mNavDrawer.refresh(homeBuyingFlag);
                MixPanelUtil.trackEvent("Menu Open", null);

                AnalyticsApplication.TrackScreenView("Side-Menu");
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                MixPanelUtil.trackEvent("Menu Close", null);
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as a drawer listener makes its indicator follow the drawer;
        // syncState then matches the indicator to the current open state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    private void initializeHomeFragment() {
        HomeFragment homeFragment = new HomeFragment();
        // Launch extras become HomeFragment's arguments; with no extras it simply gets no
        // arguments.
        homeFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment, "home_fragment").commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced again after state restore, once the drawer's open state is known.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    ///end navigation drawer

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise from contacted, recommendations or HBA it
        // selects the home item, which runs the bar listener and selectHomePage; with none of
        // those three flags set it finishes the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (isContacted) {

                bottomNavigationView.setSelectedItemId(R.id.navigation_home);


            } else if (isRecommendedSelected) {

                bottomNavigationView.setSelectedItemId(R.id.navigation_home);

            } else if (isHbaSelected) {

                bottomNavigationView.setSelectedItemId(R.id.navigation_home);

            } else {
                finish();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();


        Preferences.getLastSearchCategory(this);
        // Selecting home through the bar fires the listener, so every resume on home logs a home
        // click. After chat isHomeSelected is false, so selectHomePage builds a new HomeFragment.
        if (isHomeSelected || isChatSelected) {

            isChatSelected = false;
            bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        }

        // Freshchat user details are refreshed only for logged-in users, but login type, city and
        // calling-queue id properties are sent on every resume.
        if (Preferences.IsLoggedIn(this)) {
            FreshchatUser freshuser = Freshchat.getInstance(getApplicationContext()).getUser();
            freshuser.setFirstName(Preferences.GetUserName(this));
            freshuser.setEmail(Preferences.GetUserEmail(this));
            freshuser.setPhone(Preferences.GetCountryCode(this), Preferences.GetMobileNumber(this));
            Freshchat.getInstance(getApplicationContext()).setUser(freshuser);
        }

        Map<String, String> map = new HashMap<>();
        map.put("userLoginType", "App");
        map.put("city", Preferences.GetSelectedCity(this));
        map.put("clq", Preferences.GetCallingQueueId(this));
        Freshchat.getInstance(getApplicationContext()).setUserProperties(map);

        // The count arrives asynchronously and is written to the badge bound in onCreate.
        Freshchat.getInstance(getApplicationContext()).getUnreadCountAsync(new UnreadCountCallback() {
            @Override
            public void onResult(FreshchatCallbackStatus status, int count) {
                System.out.println("Unread Message Count " + count);
                badge.setBadgeNumber(count);
            }
        });

        // A flag left by the search page switches to the HBA tab once; it is cleared before
        // selectHbaPage runs so the next resume does not repeat the switch.
        boolean flag = Preferences.getIsHbaFromSearchPage(this);

        if(flag) {
            Preferences.setIsHbaFromSearchPage(this,false);
            selectHbaPage();
        }

        // Re-applies search and label visibility for the current tab, since a search made in
        // another screen may have stored a category meanwhile.
        showVisibilityForSearchAndCity(isHbaSelected);
    }


    /**
     * click_order is the position string worked out in the bar listener; event_processing_time is
     * always sent empty.
     */
    private void bottomBarMixpanelEvent(String click_on_value, String click_order) {

        Map<String, String> userMap = new HashMap<>();

        userMap.put("clicked_on_value", click_on_value);
        userMap.put("clicked_order", click_order);
        userMap.put("code", "android");

        String callingQueue = Preferences.GetCallingQueueId(this);

        userMap.put("user_cq_id", callingQueue);

        String city = Preferences.GetSelectedCity(this);
        userMap.put("event_city", city);

        userMap.put("event_page_type", "home");
        userMap.put("event_processing_time", "");

        MixPanelUtil.trackEvent("Bottom Nav Click", userMap);
    }

    @Override
    public void onClick(View view) {

        Map<String, String> userMap = new HashMap<>();
        // Only the three views registered in onCreate are handled; any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.region_search: {
                startActivity(new Intent(this, HomeSearchActivity.class));

                userMap.clear();
                userMap.put("eventType", "SEARCH CLICK");
                userMap.put("pageType", "HOME");
                MixPanelUtil.trackEvent("Search Bar Tabbed In", userMap);

                SnowPlowUtil.trackSearchClick_snowplow("PDP", this);

                break;
            }
            case R.id.hba_city_layout: {

                // The HBA city label opens the dialog in HBA mode, so the choice reloads HBA
                // listings instead of the home fragment.
                showCitySelectDialog(true);
                break;
            }
            case R.id.right_menu_profile_layout: {
                profileSelectedMixpanelEvent();
                Intent profileIntent = new Intent(HomeActivity.this, NewProfileActivity.class);
                startActivity(profileIntent);
                break;
            }
        }
    }

    private void profileSelectedMixpanelEvent() {

        // Logs the profile tap with the stored calling-queue id and the top bar as its source.
        Map<String, String> userMap = new HashMap<>();
        String callingQueue = Preferences.GetCallingQueueId(this);
        userMap.put("user_cq_id", callingQueue);
        userMap.put("event_source", "top bar");
        MixPanelUtil.trackEvent("Profile Selected", userMap);

    }

    @Override
    public void expandAllCollection() {
        Intent collectionIntent = new Intent(this, ProjectListActivity.class);
        collectionIntent.putExtra("Item Type", "collection_category");
        startActivity(collectionIntent);
    }

    @Override
    public void showCollectionLisitngs(String collectionSlug, String collectionName) {
        // Passes the collection slug and name as extras together with the
        // collection_listing_category item type.
        Intent collectionIntent = new Intent(this, ProjectListActivity.class);
        collectionIntent.putExtra("Item Type", "collection_listing_category");
        collectionIntent.putExtra("collection_slug",collectionSlug);
        collectionIntent.putExtra("collection_name",collectionName);
        startActivity(collectionIntent);
    }

}
