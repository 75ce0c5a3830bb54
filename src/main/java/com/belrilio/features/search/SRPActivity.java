/*
 * Shows a paged list or map of search results. Filter state comes from the launching intent, the
 * filter screen or the sort dialog; loadResults turns it into a request parameter map, and
 * fetchResults or fetchResultsForListingIds append each response to the shared srpResults list.
 * The list adapter is built over srpResults, and the tag of the fragment in project_fragment tells
 * the toggle, search, filter and reload handlers whether the list or the map is showing. Changing
 * sort or filters goes through filterResults, which cancels the running search, resets offset,
 * clears the list and reloads the first page, while scrolling near the end of the list requests
 * the next page. mIsLoading and viewToggleEnabled block paging and view switching while a request
 * is in flight, and actions that need a login hand their follow-up intent to getLogin, which keeps
 * it in nextIntent across recreation until the login result arrives.
 */
package com.belrilio.features.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.CitySelectionDialog;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.NewProfileActivity;
import com.belrilio.features.search.left_drawer.NavigationDrawer;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.network.pojo.ResponseBody.searchExact.SearchExactApi;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.SearchSuggestionApi;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SnowPlowUtil;

import java.util.ArrayList;
import java.util.Date;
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
 * Implementing SrpFinalPriceLogin lets the list adapter, which receives this activity as its
 * listener, ask for a login through getLogin.
 */
public class SRPActivity extends AppCompatActivity implements View.OnClickListener, SRPListViewAdapter.SrpFinalPriceLogin {

    /**
     * The sort values below are sent as sortparam and compared against currentSortFilter in
     * openSort; the relevance option stores the literal sort_algo_dynamic, which is also the
     * initial sort.
     */
    public final String RELEVANCE = "relevance";
    public final String SORT_PRICE_LH = "price_low_to_high";
    public final String SORT_PRICE_HL = "price_high_to_low";
    public final String SORT_PRICE_SQFT_LH = "price_per_sqft_low_to_high";
    public final String SORT_PRICE_SQFT_HL = "price_per_sqft_high_to_low";
    public final String SORT_POSSESSION_DATE = "possession_date";
    /**
     * Passed to startActivityForResult by openFilter and matched in the second switch of
     * onActivityResult, which applies the returned filters.
     */
    public final int FILTER_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Page size sent as limit with each search; the scroll listener also waits until at least this
     * many rows exist before it asks for another page.
     */
    public final int limit_value = 20;
    /**
     * Fragment tags given when a view is placed in project_fragment; later handlers read the
     * current fragment's tag to tell the list from the map.
     */
    private final String LIST_VIEW = "List View";
    private final String MAP_VIEW = "Map View";

    /**
     * Shown by showErrorPage for empty or failed searches and hidden again by hideErrorPage when a
     * response carries results.
     */
    @BindView(R.id.no_data_layout)
    RelativeLayout mNoDataLayout;

    /**
     * Spinner made visible when a fetch starts and hidden when its response is handled or an error
     * page is shown.
     */
    @BindView(R.id.left_spinner)
    ProgressBar mCircularProgressBar;

    private ActionBarDrawerToggle mLeftDrawerToggle;

    /**
     * Container of the list or map fragment; showErrorPage makes it INVISIBLE and a successful
     * fetch makes it VISIBLE again.
     */
    @BindView(R.id.project_fragment)
    View mProperties;

    /**
     * Recreated on every loadListViewFragment; the scroll listener reads its counts and first
     * visible position to decide on paging.
     */
    public LinearLayoutManager layoutManager;

    @BindView(R.id.container_filter_sort_map)
    LinearLayout filterSrotMapLayout;

    /**
     * Created once, on the first switch to the list view, and reused afterwards; it is null while
     * the activity has only shown the map.
     */
    public SRPListViewAdapter srpListViewAdapter;

    /**
     * For fetchResults, counts listings already received and is sent as the offset of the next
     * page; fetchResultsForListingIds instead sets it to the full size of srpResults, cards
     * included.
     */
    public int offset = 0;
    /**
     * Total match count from the last fetchResults response, kept so an adapter created later can
     * be given it.
     */
    private int numFound = 0;

    String currentSortFilter = "sort_algo_dynamic";

    /**
     * The filter lists below are replaced with new list objects by handleIntent, so references
     * taken earlier, such as those handed to the adapter, do not see later filter changes by
     * themselves.
     */
    ArrayList<String> currentLocalities = new ArrayList<>();
    ArrayList<String> current_builders = new ArrayList<>();
    ArrayList<String> currentBuildersIds = new ArrayList<>();
    ArrayList<String> current_neighbor_localities = new ArrayList<>();
    ArrayList<String> current_bhks = new ArrayList<>();
    /**
     * Budget defaults; loadResults sends priceMin unless it is 500000 and sends priceMax only
     * below 999999999 and not equal to 50000000.
     */
    int current_budget_min = 0;
    int current_budget_max = 999999999;

    ArrayList<String> current_property_types = new ArrayList<>();
    ArrayList<String> current_possession_dates = new ArrayList<>();
    /**
     * handleIntent sets this from the city extra, so it is null when that extra is absent;
     * loadResults fills it from the saved city only when it is an empty string.
     */
    String current_city = "";
    /**
     * When set from the launching intent, this city takes precedence over the saved city in
     * fetchResults and over current_city in openFilter.
     */
    String lastSearchCity = null;

    String mBuilderName = "";

    /**
     * Shared with the adapter; holds received listings plus the post_requirement cards inserted
     * between them.
     */
    public List<Result> srpResults = new ArrayList<>();
    private int limit = limit_value;
    /**
     * Parameters of the last loadResults call; retry on the error page resends this same map.
     */
    public ArrayMap<String, String> map;
    /**
     * When non-null, every load requests these listing ids through fetchResultsForListingIds
     * instead of running a filtered search.
     */
    private String listingIds = null;
    /**
     * Last search request started by fetchResults, kept so filterResults can cancel it before
     * starting a new one.
     */
    private Call<SearchExactApi> searchCall;
    /**
     * Zero until the first onResume; any later resume sees a non-zero value and sends a new_search
     * tracking event.
     */
    long startTime;
    /**
     * Intent to start after a successful login; set by getLogin, saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private Intent nextIntent = null;
    /**
     * False from disableViewToggle until 900 ms after enableViewToggle; the toggle click handler
     * ignores clicks while it is false.
     */
    boolean viewToggleEnabled;
    private String packageDisplayName = "";
    /**
     * Last first-visible position that was reported, so the same scroll position is not tracked
     * twice in a row.
     */
    int previousFirstVisiblePos = -1;

    /**
     * Read from the is_from_deep_linking extra; it routes back presses and failed or empty first
     * searches to HomeActivity, and is passed to the drawer and the adapter.
     */
    private boolean isFromDeepLinking = false;
    private boolean isFromLastSearch = false;

    /**
     * super.onBackPressed finishes this activity first; a deep-linked screen then starts
     * HomeActivity so the user lands there instead of leaving the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFromDeepLinking) {
            Intent nextIntent = new Intent();
            nextIntent = new Intent(this, HomeActivity.class);
            startActivity(nextIntent);
        }
    }

    /**
     * Setup order matters: views are bound first, the intent picks the starting filters,
     * isFromDeepLinking is read before the drawer and adapter are built with it, the list or map
     * fragment is placed, and only then does loadResults send the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_srp);
            ButterKnife.bind(this);
            // Restores a login follow-up intent saved before the activity was recreated, so a
            // login that finishes afterwards can still start it.
            if (savedInstanceState != null) nextIntent = savedInstanceState.getParcelable("nextIntent");

            // Exactly one of these branches sets the starting filters; the builder, locality and
            // listing-id branches do not call handleIntent, so the other filters keep their field
            // defaults.
            if (getIntent() != null && getIntent().hasExtra("builderName")) {
                mBuilderName = getIntent().getStringExtra("builderName");
                current_builders.add(mBuilderName);
                if (getIntent().hasExtra("builderId")) {
                    currentBuildersIds.add(getIntent().getStringExtra("builderId"));
                }
                // A builder is a filter, so the clear-all control is shown for it; the null check
                // covers a layout without that view.
                if (findViewById(R.id.cancel_all_filters) != null) {
                    findViewById(R.id.cancel_all_filters).setVisibility(View.VISIBLE);
                }
                MixPanelUtil.trackPageView("Builder");
            } else if (getIntent() != null && getIntent().hasExtra("dl_locality_name")) {
                String localityName = getIntent().getStringExtra("dl_locality_name");
                // An empty locality extra adds no filter and leaves the clear-all control as it
                // is.
                if (!localityName.isEmpty()) {
                    currentLocalities.add(localityName);
                    if (findViewById(R.id.cancel_all_filters) != null) {
                        findViewById(R.id.cancel_all_filters).setVisibility(View.VISIBLE);
                    }
                }
                MixPanelUtil.trackPageView("SRP");

            } else if (getIntent() != null && getIntent().hasExtra("dl_srp_listing_ids")) {
                // Only the ids are stored here; loadResults later sees them and calls
                // fetchResultsForListingIds instead of the search request.
                listingIds = getIntent().getStringExtra("dl_srp_listing_ids");

                MixPanelUtil.trackPageView("SRP");
            } else if (getIntent() != null) {
                // Reads every filter extra and sets the clear-all visibility from them.
                handleIntent(getIntent());
                MixPanelUtil.trackPageView("SRP");

            } else {
                finish();
            }

            if (getIntent() != null && getIntent().hasExtra("last_searched_city_name")) {
                lastSearchCity = getIntent().getStringExtra("last_searched_city_name");
            }

            if (getIntent() != null && getIntent().hasExtra("is_from_deep_linking")) {
                isFromDeepLinking = getIntent().getBooleanExtra("is_from_deep_linking", false);
            }

            initializeLeftDrawer();

            // A cView of SRP_MAP opens the map first and labels the toggle List, matching the
            // label the toggle handler sets after switching to the map.
            if (getIntent() != null && getIntent().hasExtra("cView")) {
                if (getIntent().getStringExtra("cView").equals("SRP_MAP")) {
                    TextView toggleButton = (TextView) findViewById(R.id.toggle_btn);
                    toggleButton.setText("List");
                    toggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_view_list_black, 0, 0, 0);
                    loadMapViewFragment();
                } else {
                    loadListViewFragment();
                }
            } else {
                loadListViewFragment();
            }

            // Requests the first page with the filters chosen above; offset is still 0 here.
            loadResults();
            initClickListeners();

        } catch (Exception e) {
            System.out.println("Exception "+e.getMessage());
        }


    }

    /**
     * Builds the drawer contents, then the drawer toggle, then installs the toolbar as the action
     * bar with the up arrow shown.
     */
    private void initializeLeftDrawer(){
        new NavigationDrawer(this, (RecyclerView) findViewById(R.id.left_drawer), isFromDeepLinking);

        setupLeftDrawer();

        Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Home clicks still arrive in onOptionsItemSelected, where the drawer toggle gets them
        // first.
        getSupportActionBar().setHomeButtonEnabled(false);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Connects a drawer toggle to drawer_layout; every open builds a new NavigationDrawer over the
     * left_drawer list and tracks the open, every close tracks the close.
     */
    private void setupLeftDrawer(){
        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLeftDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                RecyclerView leftDrawerList = (RecyclerView) findViewById(R.id.left_drawer);
                new NavigationDrawer(SRPActivity.this, leftDrawerList, isFromDeepLinking);
                // Both callbacks invalidate the options menu so it is rebuilt for the new drawer
                // state.
                invalidateOptionsMenu();
                MixPanelUtil.trackEvent("Menu Open",null);
                AnalyticsApplication.TrackScreenView("Side-Menu");
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                MixPanelUtil.trackEvent("Menu Close",null);

            }
        };
        mLeftDrawerToggle.setDrawerIndicatorEnabled(true);

        mDrawerLayout.addDrawerListener(mLeftDrawerToggle);
        // Makes the toolbar indicator match whether the drawer is currently open.
        mLeftDrawerToggle.syncState();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced again after restore, because the drawer's open state is only restored after
        // onCreate.
        mLeftDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must hear configuration changes to keep its indicator consistent.
        mLeftDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * One listener serves paired ids, two per action, for sort, filter and view toggle, plus the
     * clear-all control.
     */
    private void initClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sort_btn:
                    case R.id.btn_sort:
                        openSort();
                        break;
                    case R.id.filter_btn:
                    case R.id.btn_filter:
                        openFilter();
                        break;
                    case R.id.cancel_all_filters:
                        // An empty Intent makes handleIntent reset every filter list to empty, the
                        // budget to 0 and 999999999 and the city to null; the sort choice is kept,
                        // and filterResults then reloads from the first page.
                        handleIntent(new Intent());
                        filterResults();
                        break;
                    case R.id.btn_toggle:
                    case R.id.toggle_btn:
                        // Switching is refused while a request is in flight and until 900 ms after
                        // it ends, since the adapter and the map read results that are still
                        // arriving.
                        if (!mIsLoading && viewToggleEnabled) {
                            TextView toggleButton = (TextView) findViewById(R.id.toggle_btn);
                            try {
                                // The tag of the current fragment picks the direction; the toggle
                                // label always names the view the next click will open.
                                if (getSupportFragmentManager().findFragmentById(R.id.project_fragment).getTag().equals(LIST_VIEW)) {
                                    loadMapViewFragment();
                                    toggleButton.setText("List");
                                    toggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_view_list_black, 0, 0, 0);
                                    Map<String, String> attributes = getTrackingAttribute_SRP("SRP");
                                    MixPanelUtil.trackEvent("Click on Map View",attributes);

                                } else {
                                    loadListViewFragment();
                                    toggleButton.setText("Map");
                                    toggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map_black, 0, 0, 0);
                                    Map<String, String> attributes = getTrackingAttribute_SRP("SRP");
                                    MixPanelUtil.trackEvent("Click on List View", attributes);
                                }
                            } catch (Exception e) {
                                RafUtil.log("xxx", e.getMessage());
                            }

                        }
                        break;
                }
            }
        };

        // These ids must exist in the layout; a missing one throws and stops the rest of the setup
        // in onCreate.
        findViewById(R.id.btn_sort).setOnClickListener(clickListener);
        findViewById(R.id.btn_filter).setOnClickListener(clickListener);

        findViewById(R.id.sort_btn).setOnClickListener(clickListener);
        findViewById(R.id.filter_btn).setOnClickListener(clickListener);

        findViewById(R.id.btn_toggle).setOnClickListener(clickListener);
        findViewById(R.id.toggle_btn).setOnClickListener(clickListener);
        findViewById(R.id.cancel_all_filters).setOnClickListener(clickListener);
    }

    /**
     * Places a fresh list fragment in project_fragment; the adapter is built on the first call and
     * on later calls is pointed back at srpResults with its count reset to the list size.
     */
    private void loadListViewFragment() {
        try {
            layoutManager = new CustomLinearLayoutManager(SRPActivity.this, LinearLayoutManager.VERTICAL, false);
            if (srpListViewAdapter == null) {
                srpListViewAdapter = new SRPListViewAdapter(
                        SRPActivity.this,
                        srpResults,
                        "srp",
                        current_property_types,
                        currentLocalities,
                        current_bhks,
                        this,
                        isFromDeepLinking, listingIds);
                // Results may already have arrived while the map was shown.
                srpListViewAdapter.mNumProjectsCount = numFound;
            } else {
                // Resyncs the adapter with results that arrived while the map was showing, since
                // fetchResults skips the adapter update when it is null.
                srpListViewAdapter.srpList = srpResults;
                srpListViewAdapter.setItemCount(srpResults.size());
                srpListViewAdapter.notifyDataSetChanged();
            }

            SRP_ListViewFragment listViewFragment = SRP_ListViewFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.project_fragment, listViewFragment, LIST_VIEW)
                    .commitAllowingStateLoss();

            // The switch to the list is tracked with pageType HOME and sent both as a MixPanel
            // event and as a SnowPlow new_search event.
            Map<String, String> attributes = getTrackingAttribute_SRP("HOME");
            MixPanelUtil.trackEvent("Search flter used", attributes);
            SnowPlowUtil.trackUnstructuredEvent("new_search",attributes,this);

        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }

    }

    /**
     * Expands the app bar with animation before the map replaces the list in project_fragment.
     */
    private void loadMapViewFragment() {
        try {
            ((AppBarLayout) findViewById(R.id.appbar)).setExpanded(true, true);
            MapViewFragment mapViewFragment = MapViewFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.project_fragment, mapViewFragment, MAP_VIEW)
                    .commit();

            Map<String, String> attributes = getTrackingAttribute_SRP("SRP");
            SnowPlowUtil.trackUnstructuredEvent("new_search",attributes,this);
            MixPanelUtil.trackEvent("Search filter used", attributes);
        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }

    }

    /**
     * Replaces every filter from the intent: each list extra falls back to a new empty list when
     * absent, and the budget to 0 and 999999999.
     */
    private void handleIntent(Intent data) {

        currentLocalities = data.getStringArrayListExtra("localities");
        if (currentLocalities == null) {
            currentLocalities = new ArrayList<>();
        }

        current_builders = data.getStringArrayListExtra("builders");
        if (current_builders == null) {
            current_builders = new ArrayList<>();
        }

        currentBuildersIds = data.getStringArrayListExtra("builderIds");
        if (currentBuildersIds == null) {
            currentBuildersIds = new ArrayList<>();
        }

        current_neighbor_localities = data.getStringArrayListExtra("neighborLocalities");
        if (current_neighbor_localities == null) {
            current_neighbor_localities = new ArrayList<>();
        }

        current_property_types = data.getStringArrayListExtra("propertyTypes");
        if (current_property_types == null) {
            current_property_types = new ArrayList<>();
        }


        current_possession_dates = data.getStringArrayListExtra("possessionDates");
        if (current_possession_dates == null) {
            current_possession_dates = new ArrayList<>();
        }

        current_bhks = data.getStringArrayListExtra("bedrooms");
        if (current_bhks == null) {
            current_bhks = new ArrayList<>();
        }
        current_budget_min = data.getIntExtra("priceMin", 0);
        current_budget_max = data.getIntExtra("priceMax", 999999999);
        // Any maximum above 50000000 is stored as 999999999; for example 60000000 becomes
        // 999999999 while 50000000 stays as it is.
        if(current_budget_max > 50000000)
            current_budget_max = 999999999;

        current_city = data.getStringExtra("city");


        // The clear-all control is hidden only when every filter equals its default, for example
        // no lists set, priceMin 0 and priceMax at or above 999999999.
        if (currentLocalities.isEmpty() && current_builders.isEmpty() && current_bhks.isEmpty() && current_property_types.isEmpty() && current_possession_dates.isEmpty() && current_budget_min == 0 && current_budget_max >= 999999999 && current_neighbor_localities.isEmpty() && currentBuildersIds.isEmpty()) {
            findViewById(R.id.cancel_all_filters).setVisibility(View.INVISIBLE);
        } else {
            if (findViewById(R.id.cancel_all_filters) != null) {
                findViewById(R.id.cancel_all_filters).setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Opens HomeSearchActivity, adding cView SRP_MAP when the map is showing, and tracks the
     * search tap in MixPanel and SnowPlow.
     */
    @OnClick(R.id.action_search)
    public void onActionSearchClicked(){
        Intent homeSearchIntent = new Intent(SRPActivity.this, HomeSearchActivity.class);
        // Throws if project_fragment holds no fragment yet; nothing here catches that.
        if(getSupportFragmentManager().findFragmentById(R.id.project_fragment).getTag().equals(MAP_VIEW)){
            homeSearchIntent.putExtra("cView", "SRP_MAP");
        }
        startActivity(homeSearchIntent);

        Map<String, String> attributes = new HashMap<>();
        attributes.put("eventType", "SEARCH CLICK");
        attributes.put("pageType", "SRP");
        MixPanelUtil.trackEvent("Search Bar Tabbed In", attributes);
        SnowPlowUtil.trackSearchClick_snowplow("SRP",SRPActivity.this);

    }

    @OnClick(R.id.profile_picture_view_for_menu)
    public void openRightMenu() {
        // Opens the profile screen; nothing is returned to this activity.
        Intent ProfileActivity = new Intent(SRPActivity.this, NewProfileActivity.class);
        startActivity(ProfileActivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes the home click when it handles it; otherwise
        // android.R.id.home finishes the activity and the item still reaches super.
        if (mLeftDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands every current filter to SearchFilterActivity and waits for its result under
     * FILTER_ACTIVITY_REQUEST_CODE, where handleIntent reads the same keys back.
     */
    public void openFilter() {

        Intent intent = new Intent(this, SearchFilterActivity.class);
        intent.putExtra("from_activity","0");
        intent.putStringArrayListExtra("localities", currentLocalities);
        intent.putStringArrayListExtra("builders", current_builders);
        intent.putStringArrayListExtra("builderIds", currentBuildersIds);
        intent.putStringArrayListExtra("neighborLocalities", current_neighbor_localities);
        intent.putStringArrayListExtra("propertyTypes", current_property_types);
        intent.putStringArrayListExtra("possessionDates", current_possession_dates);
        intent.putExtra("priceMin", current_budget_min);
        intent.putExtra("priceMax", current_budget_max);
        intent.putExtra("bedrooms", current_bhks);
        // A city from the launching intent wins over current_city, the same choice fetchResults
        // makes for the request.
        if (lastSearchCity != null) {
            intent.putExtra("city", lastSearchCity);
        } else {
            intent.putExtra("city", current_city);
        }
        Map<String, String> attributes = new HashMap<>();
        // The current view is passed on as cView and tracked, so the filter event records whether
        // the map or list was showing.
        if (getSupportFragmentManager().findFragmentById(R.id.project_fragment).getTag().equals(MAP_VIEW)) {
            intent.putExtra("cView", "SRP_MAP");
            attributes.put("View", "SRP_MAP");
        } else {
            attributes.put("View", "SRP_LIST");
        }
        MixPanelUtil.trackEvent("Click on Filter", attributes);

        startActivityForResult(intent, FILTER_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Shows the sort dialog with the active option tinted; choosing an option stores it in
     * currentSortFilter, tracks it, closes the dialog and reloads through filterResults.
     */
    public void openSort() {

        final AppCompatDialog sortDialog = new AppCompatDialog(this);
        sortDialog.setContentView(R.layout.sort_view);
        sortDialog.show();
        sortDialog.getWindow().setDimAmount(0.2f);

        TextView tv_relevance = (TextView) sortDialog.findViewById(R.id.tv_relevance);
        TextView tv_price_lh = (TextView) sortDialog.findViewById(R.id.tv_price_lh);
        TextView tv_price_hl = (TextView) sortDialog.findViewById(R.id.tv_price_hl);
        TextView tv_price_sqft_lh = (TextView) sortDialog.findViewById(R.id.tv_price_sqft_lh);
        TextView tv_price_sqft_hl = (TextView) sortDialog.findViewById(R.id.tv_price_sqft_hl);
        TextView tv_possesion_date = (TextView) sortDialog.findViewById(R.id.tv_possesion_date);

        // Only the option equal to currentSortFilter is tinted; a value outside these cases leaves
        // every option untinted.
        switch (currentSortFilter) {
            case "sort_algo_dynamic":
                tv_relevance.setTextColor(getResources().getColor(R.color.raf_text_dark_secondry));
                break;
            case SORT_PRICE_LH:
                tv_price_lh.setTextColor(getResources().getColor(R.color.raf_text_dark_secondry));
                break;
            case SORT_PRICE_HL:
                tv_price_hl.setTextColor(getResources().getColor(R.color.raf_text_dark_secondry));
                break;
            case SORT_PRICE_SQFT_LH:
                tv_price_sqft_lh.setTextColor(getResources().getColor(R.color.raf_text_dark_secondry));
                break;
            case SORT_PRICE_SQFT_HL:
                tv_price_sqft_hl.setTextColor(getResources().getColor(R.color.raf_text_dark_secondry));
                break;
            case SORT_POSSESSION_DATE:
                tv_possesion_date.setTextColor(getResources().getColor(R.color.raf_text_dark_secondry));
                break;
        }

        tv_relevance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSortFilter = "sort_algo_dynamic";
                Map<String, String> attributes = new HashMap<>();
                attributes.put("Type of sort",currentSortFilter);
                MixPanelUtil.trackEvent("Click on Sort", attributes);
                sortDialog.dismiss();
                // Reloading restarts from offset 0, because results under the old order cannot be
                // merged with the new one.
                filterResults();
            }
        });
        tv_price_lh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSortFilter = SORT_PRICE_LH;
                Map<String, String> attributes = new HashMap<>();
                attributes.put("Type of sort",currentSortFilter);
                MixPanelUtil.trackEvent("Click on Sort", attributes);
                sortDialog.dismiss();
                filterResults();
            }
        });
        tv_price_hl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSortFilter = SORT_PRICE_HL;
                Map<String, String> attributes = new HashMap<>();
                attributes.put("Type of sort",currentSortFilter);
                MixPanelUtil.trackEvent("Click on Sort", attributes);
                sortDialog.dismiss();
                filterResults();

            }
        });
        tv_price_sqft_lh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSortFilter = SORT_PRICE_SQFT_LH;
                Map<String, String> attributes = new HashMap<>();
                attributes.put("Type of sort",currentSortFilter);
                MixPanelUtil.trackEvent("Click on Sort", attributes);
                sortDialog.dismiss();
                filterResults();

            }
        });
        tv_price_sqft_hl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSortFilter = SORT_PRICE_SQFT_HL;
                Map<String, String> attributes = new HashMap<>();
                attributes.put("Type of sort",currentSortFilter);
                MixPanelUtil.trackEvent("Click on Sort", attributes);
                sortDialog.dismiss();
                filterResults();

            }
        });
        tv_possesion_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSortFilter = SORT_POSSESSION_DATE;
                Map<String, String> attributes = new HashMap<>();
                attributes.put("Type of sort",currentSortFilter);
                MixPanelUtil.trackEvent("Click on Sort", attributes);
                sortDialog.dismiss();
                filterResults();

            }
        });
    }

    /**
     * Hides the results and spinner and shows the no-data layout: type 1 means no matching
     * property and hides retry, type 2 means no server response and offers retry, and other values
     * leave texts and retry as they were.
     */
    public void showErrorPage(int type) {
        mProperties.setVisibility(View.INVISIBLE);
        mCircularProgressBar.setVisibility(View.GONE);
        mNoDataLayout.setVisibility(View.VISIBLE);

        ImageView mNocontentIcon = (ImageView) findViewById(R.id.nocontent_image);
        RobotoRegularTextView mNoContentText = (RobotoRegularTextView) findViewById(R.id.nocontent_text);
        RobotoButton retryButton = (RobotoButton) findViewById(R.id.retry_btn);
        if (type == 1) {
            retryButton.setVisibility(View.GONE);
            mNoContentText.setText(getString(R.string.no_property_available));
            mNocontentIcon.setImageResource(R.drawable.nocontent_ic);
        } else if (type == 2) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setText(getString(R.string.retry_btn_text));
            mNoContentText.setText(getString(R.string.no_server_response));
            mNocontentIcon.setImageResource(R.drawable.nocontent_ic);


            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A listing-id search is retried by id. Otherwise retry resends the last
                    // parameter map as it stands, including its offset and the entries added by
                    // fetchResults.
                    if (listingIds != null)
                        fetchResultsForListingIds(listingIds);
                    else
                        fetchResults(map);
                }
            });
        }

    }

    /**
     * Only the no-data layout is hidden here; the fetch handlers make the result container visible
     * again themselves.
     */
    public void hideErrorPage() {
        mNoDataLayout.setVisibility(View.GONE);
    }

    /**
     * Handles three results: request code 2 sends a contact request for the returned listing, 3
     * follows a login, and FILTER_ACTIVITY_REQUEST_CODE applies new filters. A non-empty
     * scrollFlag preference finishes the activity before any of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            String userLoggedOutFlag = Preferences.GetKeyValue(this,"scrollFlag");
            if(!userLoggedOutFlag.isEmpty()){
                finish();
            }  else {
                switch (requestCode) {
                    case 2:

                        if (resultCode == Activity.RESULT_OK) {
                            // Both extras must be present; without them the result is dropped and
                            // no contact request is made.
                            if (data.hasExtra("listingId") && data.hasExtra("sp_attributes")) {
                                String listingId = data.getStringExtra("listingId");
                                Map<String, String> attributes = getTrackingAttribute_SRP("SRP");
                                // Integer.valueOf throws for a listing id that is not a number,
                                // and the outer catch logs it without making the contact call.
                                ListingDetails listingDetails = new ListingDetails(null, data.getStringExtra("bhk"), null, data.getStringExtra("propertyType"), Integer.valueOf(listingId));
                                String externalSource = Preferences.getInstallReferrerUtmSource(this);
                                String utmMedium = Preferences.getInstallReferrerUtmMedium(this);
                                String utmCampaign = Preferences.getInstallReferrerUtmCampaign(this);
                                // This local value comes from the result extra and hides the field
                                // of the same name.
                                String packageDisplayName = data.getStringExtra("package_display_name");
                                ListingBuilder listingBuilder = (ListingBuilder) data.getParcelableExtra("listingBuilder");
                                ContactBody contactBody = new ContactBody(Preferences.GetUserId(this),
                                        "mobile_response",
                                        "SRP",
                                        listingDetails,
                                        null,externalSource,utmMedium,utmCampaign);
                                ArrayList<ListingBuilder> listingBuilders = new ArrayList<>();
                                listingBuilders.add(listingBuilder);
                                // The contact request carries the stored install referrer values
                                // and a one-element builder list holding the returned listing
                                // builder.
                                contactBody.callContactApi(this, attributes, packageDisplayName, listingBuilders,false,null,listingId);

                            }
                        }

                        break;
                    case 3:
                        // The follow-up intent from getLogin is started only when the login screen
                        // reported success and the preferences now say logged in.
                        if (resultCode == Activity.RESULT_OK) {
                            boolean isLogin = Preferences.IsLoggedIn(this);
                            if (isLogin) {
                                startActivity(nextIntent);
                            }
                        }
                        break;

                }

                // A separate switch handles the filter screen, whose request code is a field value
                // rather than a literal.
                switch (requestCode) {
                    case FILTER_ACTIVITY_REQUEST_CODE:
                        if (resultCode == Activity.RESULT_OK) {
                            handleIntent(data);
                            // New filters replace the old ones before the reload, so the first
                            // page is requested with them.
                            filterResults();

                        }
                        break;
                }
            }

        } catch (Exception e) {
            RafUtil.log("xx",e.getMessage());
        }

    }

    /**
     * After a city is chosen: cached suggestions are cleared, the city is saved and tracked, a
     * calling-queue entry is requested if no response has been generated yet, the shouldRefresh
     * flag is set, this activity finishes and fresh top suggestions are requested.
     */
    public void showCitySelectDialog(){
        final CitySelectionDialog citySelectionDialog = new CitySelectionDialog();
        citySelectionDialog.setListener(new CitySelectionDialog.CitySelectionDialogListener() {
            @Override
            public void onCitySelected(CitySelectionDialog.CityItem item) {
                Preferences.clearKey(SRPActivity.this,"TOP_SUGGESTION_LIST");
                Preferences.SaveSelectedCity(SRPActivity.this, item.city_name.trim());
                HashMap<String, String> map = new HashMap<>();
                map.put("CityName", item.city_name.trim());
                MixPanelUtil.trackEvent("Select City", map);
                String city = item.city_name.trim();
                if (!Preferences.isResponseGeneratedFlag(SRPActivity.this)) {
                    String mobileNumber = "";
                    String numberForFailedUser = Preferences.GetMobileNumberBeforeRegistration(SRPActivity.this);
                    String name = Preferences.GetUserName(SRPActivity.this);
                    String emailID = Preferences.GetUserEmail(SRPActivity.this);
                    String countryCode = Preferences.getCountryCodeBeforeRegistration(SRPActivity.this);

                    // The mobile number for the queue is the stored one when logged in, otherwise
                    // the number kept from a registration attempt, and an empty string when
                    // neither exists.
                    if (Preferences.IsLoggedIn(SRPActivity.this)) {
                        mobileNumber = Preferences.GetMobileNumber(SRPActivity.this);
                    } else if (numberForFailedUser != null && !numberForFailedUser.isEmpty()) {
                        mobileNumber = numberForFailedUser;
                    }


                    generateCallingQueue(city, name, mobileNumber, emailID, countryCode);
                    Preferences.SaveLaunchCount(SRPActivity.this);

                }
                citySelectionDialog.dismiss();
                MixPanelUtil.registerSuperProperties(new String[]{item.city_name});

                Preferences.SaveKeyValue(SRPActivity.this,"shouldRefresh","1");
                // finish only schedules closing, so getTopSuggestions still runs and its callback
                // can still save to preferences.
                finish();
                getTopSuggestions();
            }
        });
        try{
            // Showing a dialog fragment after state is saved throws; that is caught and logged so
            // the screen stays usable.
            citySelectionDialog.show(getSupportFragmentManager(),"city_selection_dialog");

        }catch (Exception e2) {
            RafUtil.log("city_dialog ex",e2.getMessage());

        }
    }
    /**
     * Posts the user's contact details and city as a JSON body and stores the returned queue id,
     * which fetchResults later sends as callingQueueId.
     */
    public void generateCallingQueue(String city,
                                     String name,
                                     String mobileNumber,
                                     String emailID,
                                     String countryCode) {
        Map<String, Object> map = new ArrayMap<>();
        map.put("city", city);
        map.put("countryCode", countryCode);
        map.put("unencryptedMobile", mobileNumber);
        map.put("name", name);
        map.put("unencryptedEmail", emailID);


        String utmSource = Preferences.getInstallReferrerUtmSource(this);
        String utmMedium = Preferences.getInstallReferrerUtmMedium(this);
        String utmCampaign = Preferences.getInstallReferrerUtmCampaign(this);

        // Each install-referrer value is added only when present and non-empty, so absent ones are
        // left out of the JSON instead of being sent empty.
        if(utmSource != null && !utmSource.isEmpty()) {
            map.put("externalSource", utmSource);
        }
        if(utmMedium != null && !utmMedium.isEmpty()){
            map.put("externalMedium", utmMedium);
        }
        if(utmCampaign != null && !utmCampaign.isEmpty()){
            map.put("externalCampaign", utmCampaign);
        }

        final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(MEDIA_TYPE, new JSONObject(map).toString());

        AppController.RestClient().sendToCallingQueue("YOUR_CALLING_QUEUE_PUBLIC_KEY", body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        // The integer response is kept as a string, for example 42 becomes "42",
                        // matching how fetchResults reads it back.
                        Preferences.SaveCallingQueueId(SRPActivity.this, object.getInt("response") + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {

                }
            }

            // Network failures are ignored; no queue id is stored, and fetchResults then sends no
            // callingQueueId while the stored id is empty.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }
    /**
     * Requests top suggestions for the saved city and caches the parsed message under
     * TOP_SUGGESTION_LIST, the key cleared when a city is chosen; unsuccessful responses and parse
     * errors leave the cache as it is.
     */
    private void getTopSuggestions() {
        Call<ResponseBody> newSuggestionsCall = null;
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
                        Preferences.saveObjectToSharedPreference(SRPActivity.this, "TOP_SUGGESTION_LIST",
                                searchSuggestionApiResponse.getMessage());
                    } catch (Exception pe) {

                    }
                } else if (response.code() == 404) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    // API Calls

    private void fetchResultsForListingIds(String listingIds){
        // Requests one fixed set of listings by id; the map has only the listingId entry, so no
        // limit, offset, sort or filter is sent.
        mIsLoading = true;
        disableViewToggle();

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("listingId", listingIds);

        mCircularProgressBar.setVisibility(View.VISIBLE);
        String public_key = Preferences.GetApiPublicKey(SRPActivity.this);
        Call<SearchExactApi> callRetrofit = AppController.RestClient().getSeachForListingIds(public_key, map);
        callRetrofit.enqueue(new Callback<SearchExactApi>() {
            @Override
            public void onResponse(Call<SearchExactApi> call, Response<SearchExactApi> response) {
                try {
                    if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                        try {
                            SearchExactApi searchExactApiResponse = response.body();

                            if (searchExactApiResponse != null && searchExactApiResponse.getMessage() != null && searchExactApiResponse.getMessage().getResult() != null) {
                                hideErrorPage();

                                // a post-requirement card follows every 10 results and closes a partial block
                                int i = 0;
                                // For example 25 results get cards after the 10th and 20th and one
                                // closing card, 28 entries in all; 20 results get exactly 2 cards;
                                // 0 results get none.
                                for (Result result : searchExactApiResponse.getMessage().getResult()) {
                                    srpResults.add(result);
                                    i++;
                                    if (i > 0 && i % 10 == 0) {
                                        Result result1 = new Result();
                                        result1.setAdditionalProperty("type", "post_requirement");
                                        srpResults.add(result1);
                                    }

                                }

                                if (i > 0 && (i % 10 > 0)) {
                                    Result result1 = new Result();
                                    result1.setAdditionalProperty("type", "post_requirement");
                                    srpResults.add(result1);
                                }

                                if (mProperties.getVisibility() == View.INVISIBLE) {
                                    mProperties.setVisibility(View.VISIBLE);
                                }
                                // Here offset counts cards too, so 25 listings leave it at 28.
                                offset = srpResults.size();
                                if (srpListViewAdapter != null)
                                    srpListViewAdapter.mNumProjectsCount = searchExactApiResponse.getNumFound();
                            } else {
                                // An empty answer shows the no-property page only when nothing is
                                // listed yet; earlier results stay on screen otherwise.
                                if (srpResults.isEmpty()) {
                                    showErrorPage(1);
                                }
                            }
                        } catch (Exception pe) {
                            pe.printStackTrace();
                            showErrorPage(2);
                        }
                    } else if(response.code() == 404){
                        showErrorPage(2);

                    } else {
                        showErrorPage(2);

                    }
                    mCircularProgressBar.setVisibility(View.GONE);
                    // The adapter is sized to offset, which at this point equals the size of
                    // srpResults.
                    srpListViewAdapter.setItemCount(offset);
                    srpListViewAdapter.notifyDataSetChanged();
                    srpListViewAdapter.cacheNextImage();
                    mIsLoading = false;
                    enableViewToggle();
                } catch (Exception e1) {
                    // A failure while updating the views only clears the loading flag.
                    mIsLoading = false;
                }
            }

            @Override
            public void onFailure(Call<SearchExactApi> call, Throwable exception) {
                // A network failure shows the retry page and re-enables the toggle after its
                // delay.
                mIsLoading = false;
                showErrorPage(2);
                enableViewToggle();
            }
        });
    }

    /**
     * Adds user id, calling-queue id, finalPrice and city to the given map before sending it, so
     * that map also holds these entries for a later retry.
     */
    private void fetchResults(Map<String, String> map) {
        mIsLoading = true;
        disableViewToggle();

        mCircularProgressBar.setVisibility(View.VISIBLE);
        String public_key = Preferences.GetApiPublicKey(SRPActivity.this);

        String userId = Preferences.GetUserId(this);
        String callingQueueId = Preferences.GetCallingQueueId(this);

        if(!userId.isEmpty()){
            map.put("userId",userId);
        }

        if(!callingQueueId.isEmpty()){
            map.put("callingQueueId",callingQueueId);
        }

        // finalPrice is requested as the string true on every search request.
        map.put("finalPrice","true");

        // A city from the launching intent takes precedence over the saved city and replaces any
        // city loadResults put in the map.
        if(lastSearchCity != null){
            map.put("city",lastSearchCity);
        } else {
            map.put("city", Preferences.GetSelectedCity(getApplicationContext()));
        }
        Call<SearchExactApi> callRetrofit = AppController.RestClient().getSearchExact(public_key, map);
        // Kept so filterResults can cancel this request if sort or filters change before it
        // answers.
        searchCall = callRetrofit;
        callRetrofit.enqueue(new Callback<SearchExactApi>() {
            @Override
            public void onResponse(Call<SearchExactApi> call, Response<SearchExactApi> response) {
                try {
                    if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                        try {
                            SearchExactApi searchExactApiResponse = response.body();

                            if (searchExactApiResponse != null && searchExactApiResponse.getMessage() != null && searchExactApiResponse.getMessage().getResult() != null) {
                                hideErrorPage();
                                // Stored before any adapter exists, so a list view opened later
                                // can show the total.
                                numFound = searchExactApiResponse.getNumFound();
                                // a post-requirement card follows every 10 results and closes a partial block
                                int i = 0;
                                for (Result result : searchExactApiResponse.getMessage().getResult()) {
                                    srpResults.add(result);
                                    i++;
                                    // For example a first page of 20 listings grows srpResults by
                                    // 22 entries: cards after the 10th and 20th, none closing
                                    // because 20 % 10 is 0.
                                    if (i > 0 && i % 10 == 0) {
                                        Result result1 = new Result();
                                        result1.setAdditionalProperty("type", "post_requirement");
                                           srpResults.add(result1);
                                    }

                                }

                                if (i > 0 && (i % 10 > 0)) {
                                    Result result1 = new Result();
                                    result1.setAdditionalProperty("type", "post_requirement");
                                           srpResults.add(result1);
                                }

                                if (mProperties.getVisibility() == View.INVISIBLE) {
                                    mProperties.setVisibility(View.VISIBLE);


                                }
                                // The next page starts after the listings received, not after the
                                // inserted post-requirement cards.
                                offset += i;
                                if (srpListViewAdapter != null)
                                    srpListViewAdapter.mNumProjectsCount = searchExactApiResponse.getNumFound();
                            } else {
                                // An empty answer for an empty list sends a deep-linked visitor to
                                // HomeActivity and shows the no-property page otherwise; an empty
                                // later page changes nothing on screen.
                                if (srpResults.isEmpty()) {
                                    if(isFromDeepLinking){
                                        finish();
                                        Intent nextIntent = new Intent();
                                        nextIntent = new Intent(SRPActivity.this, HomeActivity.class);
                                        startActivity(nextIntent);
                                    } else {
                                        showErrorPage(1);
                                    }
                                }
                            }
                        } catch (Exception pe) {
                            pe.printStackTrace();
                            showErrorPage(2);
                        }
                    } else if(response.code() == 404){
                        // Deep-linked screens leave for HomeActivity on a 404 or any other
                        // unsuccessful response instead of showing the retry page.
                        if(isFromDeepLinking){
                            finish();
                            Intent nextIntent = new Intent();
                            nextIntent = new Intent(SRPActivity.this, HomeActivity.class);
                            startActivity(nextIntent);
                        } else {
                            showErrorPage(2);
                        }
                    } else {
                        if(isFromDeepLinking){
                            finish();
                            Intent nextIntent = new Intent();
                            nextIntent = new Intent(SRPActivity.this, HomeActivity.class);
                            startActivity(nextIntent);
                        } else {
                            showErrorPage(2);
                        }
                    }
                    mCircularProgressBar.setVisibility(View.GONE);
                    // The adapter is null when only the map has been shown; when present it gets
                    // the current filter lists again because handleIntent replaces the list
                    // objects it was built with.
                    if (srpListViewAdapter != null) {
                        srpListViewAdapter.setItemCount(srpResults.size());
                        srpListViewAdapter.upDatePropertyTpe(current_property_types);
                        srpListViewAdapter.updateCurrentBhk(current_bhks);
                        srpListViewAdapter.updateLocalities(currentLocalities);
                        srpListViewAdapter.notifyDataSetChanged();
                        srpListViewAdapter.cacheNextImage();
                    }
                    mIsLoading = false;
                    enableViewToggle();
                } catch (Exception e1) {
                    mIsLoading = false;
                }
            }

            @Override
            public void onFailure(Call<SearchExactApi> call, Throwable exception) {
                // filterResults cancels the previous request, whose failure arrives here;
                // returning early keeps it from showing an error or clearing the loading flag that
                // the new request set.
                if (call.isCanceled()) {
                    return;
                }
                mIsLoading = false;
                showErrorPage(2);
                enableViewToggle();
            }
        });
    }

    /**
     * Re-enables the view toggle 900 ms after a load ends; the catch covers views that no longer
     * exist when the delay runs out.
     */
    public void enableViewToggle() {
        // Built on the main thread, so the delayed work also runs there and may touch views.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    viewToggleEnabled = true;
                    findViewById(R.id.toggle_btn).setClickable(true);
                    findViewById(R.id.btn_toggle).setClickable(true);


                } catch (Exception e) {
                }
            }
        }, 900);
    }

    /**
     * Turns the toggle off at once; the null checks allow calls before the views are bound.
     */
    public void disableViewToggle() {
        viewToggleEnabled = false;
        if(findViewById(R.id.toggle_btn)!=null)
            findViewById(R.id.toggle_btn).setClickable(false);
        if(findViewById(R.id.btn_toggle)!=null)
            findViewById(R.id.btn_toggle).setClickable(false);
    }

    /**
     * True while a fetch is in flight; it blocks scroll paging and view switching.
     */
    boolean mIsLoading;

    /**
     * Builds a fresh parameter map from the current sort, filters, limit and offset, stores it in
     * map for retry, and sends it, unless listing ids were given, in which case those are fetched
     * instead.
     */
    private void loadResults() {
        map = new ArrayMap<>();
        map.put("limit", String.valueOf(limit));
        map.put("offset", String.valueOf(offset));

        if (!currentSortFilter.isEmpty()) {
            map.put("sortparam", currentSortFilter);
        } else {
            map.put("sortparam", "sort_algo_dynamic");
        }

        if (currentLocalities != null && currentLocalities.size() > 0) {
            map.put("localities", TextUtils.join(",", currentLocalities));
        }
        if (current_builders != null && current_builders.size() > 0) {
            map.put("builderName", TextUtils.join(",", current_builders));
        }

        if (current_possession_dates != null && current_possession_dates.size() > 0) {
            // Each bound is sent only when it is non-empty, so open-ended ranges omit it.
            if (!getPossessionStartDate().isEmpty()) {
                map.put("possessionStart", getPossessionStartDate());
            }
            if (!getPossessionEndDate().isEmpty()) {
                map.put("possessionEnd", getPossessionEndDate());
            }
        }

        if (current_property_types != null && current_property_types.size() > 0) {
            map.put("propertyTypes", TextUtils.join(",", current_property_types));
        }
        // A 4 in the bedroom list is rewritten to 4+ in the list itself, for example 2 and 4 are
        // sent as "2,4+" and the filter screen later receives 4+; handleIntent never leaves this
        // list null.
        if (current_bhks.contains("4")) {
            current_bhks.remove("4");
            current_bhks.add("4+");
        }
        if (current_bhks != null && current_bhks.size() > 0) {
            map.put("bedrooms", TextUtils.join(",", current_bhks));
        }
        // Only an empty city is filled from preferences; a null city is skipped, and fetchResults
        // sets the city entry in either case.
        if (current_city != null && current_city.isEmpty()) {
            current_city = Preferences.GetSelectedCity(getApplicationContext());
            map.put("city", current_city);
        }
        // The default minimum of 0 is sent as "0"; only a minimum of exactly 500000 is left out.
        if (current_budget_min != 500000) {
            map.put("priceMin", String.valueOf(current_budget_min));
        }
        // For example 3000000 is sent, while 50000000 and 999999999 are left out.
        if (current_budget_max != 50000000 && current_budget_max < 999999999) {
            map.put("priceMax", String.valueOf(current_budget_max));
        }

        if(listingIds != null)
            fetchResultsForListingIds(listingIds);
        else
            fetchResults(map);

    }

    /**
     * Returns the lower possession bound in epoch milliseconds, taking the earliest chosen option:
     * Ready to Occupy gives no bound, Within a year gives now, In 1 to 2 Years gives now plus one
     * year, In 2+ years gives now plus two years.
     */
    public String getPossessionStartDate() {
        long ONE_HOUR = 1000 * 60 * 60;
        // A year is taken as 365 days, 31,536,000,000 ms; ONE_HOUR is a long, so the products do
        // not overflow int.
        long ONE_YEAR = ONE_HOUR * 24 * 365;
        long TWO_YEAR = ONE_YEAR * 2;
        if (current_possession_dates.contains("Ready to Occupy")) {
            return "";
        } else if (current_possession_dates.contains("Within a year")) {
            return String.valueOf(new Date().getTime());
        } else if (current_possession_dates.contains("In 1 to 2 Years")) {
            return String.valueOf(new Date().getTime() + ONE_YEAR);
        } else if (current_possession_dates.contains("In 2+ years")) {
            return String.valueOf(new Date().getTime() + TWO_YEAR);
        }
        return "";
    }

    /**
     * Returns the upper bound, taking the latest chosen option; for example Within a year plus In
     * 1 to 2 Years gives a range from now to now plus two years, and In 2+ years alone gives no
     * upper bound.
     */
    public String getPossessionEndDate() {
        long ONE_HOUR = 1000 * 60 * 60;
        long ONE_YEAR = ONE_HOUR * 24 * 365;
        long TWO_YEAR = ONE_YEAR * 2;
        if (current_possession_dates.contains("In 2+ years")) {
            return "";
        } else if (current_possession_dates.contains("In 1 to 2 Years")) {
            return String.valueOf(new Date().getTime() + TWO_YEAR);
        } else if (current_possession_dates.contains("Within a year")) {
            return String.valueOf(new Date().getTime() + ONE_YEAR);
        } else if (current_possession_dates.contains("Ready to Occupy")) {
            return String.valueOf(new Date().getTime());
        }
        return "";

    }

    /**
     * Restarts the search: the pending request is cancelled, offset goes back to 0 and the shared
     * list is emptied before loadResults asks for the first page.
     */
    private void filterResults() {
        if (searchCall != null) {
            searchCall.cancel();
        }
        offset = 0;
        srpResults.clear();
        loadResults();

        Map<String, String> attributes = getTrackingAttribute_SRP("SRP");
        MixPanelUtil.trackEvent("Search filter used", attributes);
        // An open map is also told to reload with the new filters, since it does not read this
        // activity's list refresh.
        if (getSupportFragmentManager().findFragmentById(R.id.project_fragment).getTag().equals(MAP_VIEW)) {
            ((MapViewFragment)getSupportFragmentManager().findFragmentById(R.id.project_fragment)).reloadWithSelectedFilters();
        }
    }

    /**
     * Attached by the list fragment; handles tracking and paging on downward scrolls only.
     */
    public RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (dy > 0) //check for scroll down
            {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Reports each first-visible position that is a non-zero multiple of 10, once
                // until the position changes.
                if(firstVisibleItemPosition != 0 && (firstVisibleItemPosition % 10) == 0 && previousFirstVisiblePos != firstVisibleItemPosition){
                    //do MixPanel Tracking
                    previousFirstVisiblePos = firstVisibleItemPosition;
                    MixPanelUtil.trackEvent("SRP Scrolled to "+firstVisibleItemPosition,null);
                }

                // Loads when the last visible row is within 9 rows of the end; for example 22
                // rows, first visible 10 and 4 visible gives 14, at least 22 minus 9, so page two
                // is requested if 20 listings are fewer than numFound.
                int buffer = 9;
                if (!mIsLoading) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - buffer) && firstVisibleItemPosition >= 0) {
                        // Further pages load only once at least one full page (limit, 20) is shown
                        // and fewer listings are loaded than the server's numFound. This stops paging
                        // on short result sets and when the adapter has no count yet.
                        if (totalItemCount >= limit && srpListViewAdapter != null && srpListViewAdapter.mNumProjectsCount != null && offset < srpListViewAdapter.mNumProjectsCount) {
                            // totalItemCount counts cards too, while offset counts listings for a
                            // filtered search.
                            loadResults();
                        }
                    }
                }
            }
        }
    };

    /**
     * The first resume only records the time; each later resume sends a new_search event with the
     * current filters.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            if (startTime != 0) {
                Map<String, String> attributes = getTrackingAttribute_SRP("SRP");
                SnowPlowUtil.trackUnstructuredEvent("new_search", attributes, SRPActivity.this);
            }
            startTime = new Date().getTime();
        }catch (Exception p){
            System.out.println("Exceptions "+ p.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (srpListViewAdapter != null) {
            // Clears the adapter's image download listener when the activity is destroyed.
            srpListViewAdapter.imageDownloadListener = null;
        }
    }

    /**
     * Collects the current sort, filters and budget as tracking attributes, using an empty string
     * for localities, bhk, listingId and builderId when they are not set.
     */
    public Map<String, String> getTrackingAttribute_SRP(String pageType) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("pageType", pageType);
        attributes.put("sortFilter", currentSortFilter);
        if (currentLocalities != null && currentLocalities.size() > 0) {
            attributes.put("localities", TextUtils.join(",", currentLocalities));
        } else {
            attributes.put("localities", "");
        }

        if (currentBuildersIds != null && currentBuildersIds.size() > 0) {
            attributes.put("builderId", TextUtils.join(",", currentBuildersIds));
        }

        if (current_possession_dates != null && current_possession_dates.size() > 0) {
            attributes.put("possessionDate", getNormalizedPossessionDateForSnowPlow());
        }

        if (current_property_types != null && current_property_types.size() > 0) {
            attributes.put("propertyTypes", TextUtils.join(",", current_property_types));
        }

        if (current_bhks != null && current_bhks.size() > 0) {
            // Rewrites 4 to 4+ in current_bhks itself, as loadResults does, so calling this for
            // tracking also changes the bedrooms sent on the next request.
            if (current_bhks.contains("4")) {
                current_bhks.remove("4");
                current_bhks.add("4+");
            }
        }

        if (current_bhks != null && current_bhks.size() > 0) {
            attributes.put("bhk", TextUtils.join(",", current_bhks));
        } else {
            attributes.put("bhk", "");
        }

        attributes.put("minPrice", String.valueOf(current_budget_min));
        // Any maximum at or above 999999999 is reported as exactly 999999999.
        if (current_budget_max >= 999999999) {
            attributes.put("maxPrice", String.valueOf(999999999));
        } else {
            attributes.put("maxPrice", String.valueOf(current_budget_max));
        }

            attributes.put("listingId", "");
            if (!attributes.containsKey("builderId")) {
                attributes.put("builderId", "");
            }

        return attributes;
    }

    /**
     * Joins the chosen possession ranges in a fixed order; with Ready to Occupy the string starts
     * with -1, otherwise it starts with a comma, for example Within a year plus In 2+ years gives
     * ",0-12,24-36".
     */
    private String getNormalizedPossessionDateForSnowPlow() {
        String possessionDateValue = "";
        if (current_possession_dates.contains("Ready to Occupy")) {
            possessionDateValue = "-1";
        }
        if (current_possession_dates.contains("Within a year")) {
            possessionDateValue += ",0-12";
        }
        if (current_possession_dates.contains("In 1 to 2 Years")) {
            possessionDateValue += ",12-24";
        }
        if (current_possession_dates.contains("In 2+ years")) {
            possessionDateValue += ",24-36";
        }
        return possessionDateValue;
    }

    /**
     * Required by View.OnClickListener; the clicks shown in this activity are handled by the
     * listener built in initClickListeners instead.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Called by the adapter: keeps the follow-up intent, then opens AuthenticationActivity with
     * the after-login task under request code 3, whose successful result starts that intent.
     */
    @Override
    public void getLogin(int afterLoginTask,Intent intent) {
        Intent loginIntent = new Intent(SRPActivity.this,AuthenticationActivity.class);
        nextIntent = intent;
        loginIntent.putExtra("after_login",afterLoginTask);
        startActivityForResult(loginIntent,3);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending follow-up intent so onCreate can restore it if the activity is
        // recreated while the login screen is open.
        outState.putParcelable("nextIntent", nextIntent);
    }


}
