package com.belrilio.features.properties;
import android.app.DownloadManager;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.belrilio.R;
import com.belrilio.features.properties.recommendations.RecommendedProjectsFragment;
import com.belrilio.features.search.TruePriceAdapter;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.RafUtil;
import java.util.HashMap;
import java.util.Map;

public class PropertyDetailActivity extends AppCompatActivity implements View.OnClickListener, RecommendedProjectsFragment.RecommendedProjectsFragmentListener, TruePriceAdapter.TruePriceFragmentListener, NeighbourhoodFragment.NeighbourhoodFragmentListener, SimilarPropertiesFragment.SimilarPropertiesFragmentListener {

    /**
     * Static, so every instance shares one value, and the most recently created detail screen
     * overwrites it.
     */
    public static String mListingId = "";
    public static int mListingIdInt = 0;

    @BindView(R.id.nested_scroll_view)
    public NestedScrollView mDetailsNestedScrollView;
    @BindView(R.id.area_timeline)
    RobotoRegularTextView mDetailImageThumbnail;
    @BindView(R.id.line_show_map)
    ImageView mDetailShowMap;
    @BindView(R.id.tabs)
    TabLayout mDetailsHeaderTabs;

    @BindView(R.id.tabs_blue)
    TabLayout mDetailsHeaderTabs_Blue;

    @BindView(R.id.full_view_amenities_slice)
    RelativeLayout mAmenitiesSlice;
    @BindView(R.id.full_view_overview_slice)
    RelativeLayout mOverviewSlice;
    @BindView(R.id.full_view_specification_slice)
    RelativeLayout mSpecificationSlice;
    @BindView(R.id.full_view_price_slice)
    LinearLayout mPriceSlice;
    @BindView(R.id.full_view_specification_show_more)
    RobotoRegularTextView mSpecificationsShowMore;
    @BindView(R.id.full_view_builder_slice)
    RelativeLayout mBuilderSlice;
    @BindView(R.id.full_view_description_show_more)
    RobotoRegularTextView mDescriptionShowMore;
    @BindView(R.id.file_format_help)
    RobotoRegularTextView mDisclaimerMore;
    @BindView(R.id.builder_live_projects)
    RobotoRegularTextView mBuilderLiveProjects;
    @BindView(R.id.builder_show_more)
    RobotoRegularTextView mBuilderShowMore;
    @BindView(R.id.full_view_promotor_show_more)
    RobotoRegularTextView mPromotorShowMore;
    @BindView(R.id.download_brouchure_slice)
    LinearLayout mDownloadBrochureSlice;
    @BindView(R.id.file_shared)
    LinearLayout mShareOnWatsApp;
    @BindView(R.id.project_amenities_title)
    RobotoRegularTextView mProjectAmenitiesTitle;
    @BindView(R.id.expand_project_amenities)
    RobotoRegularTextView mExpandProjectAmenities;
    @BindView(R.id.flat_amenities_title)
    RobotoRegularTextView mFlatAmenitiesTitle;
    @BindView(R.id.expand_flat_amenities)
    RobotoRegularTextView mExpandFlatAmenities;
    @BindView(R.id.convenience_amenities_title)
    RobotoRegularTextView mConvenienceAmenitiesTitle;
    @BindView(R.id.expand_convenience_amenities)
    RobotoRegularTextView mExpandConvenienceAmenities;
    @BindView(R.id.health_sports_amenities_title)
    RobotoRegularTextView mHealthSportsAmenitiesTitle;
    @BindView(R.id.expand_health_amenities)
    RobotoRegularTextView mExpandHealthAmenities;
    @BindView(R.id.other_amenities_title)
    RobotoRegularTextView mOtherAmenitiesTitle;
    @BindView(R.id.expand_other_amenities)
    RobotoRegularTextView mExpandOtherAmenities;
    @BindView(R.id.contact_builder)
    RobotoButton mContactBuilderNow;
    @BindView(R.id.full_view_neighbourhood_slice)
    RelativeLayout mNeighbourhoodSlice;
    public PropertyDetail mPropertyDetail;
    /**
     * True while the true-price section is expanded, matching the "Less" label.
     */
    boolean moreflag = false;
    @BindView(R.id.true_price_more)
    RobotoRegularTextView truePriceMore;
    /**
     * Set to skip the next tab selection callback; the listener clears it after each call.
     */
    boolean setTabFlag;
    DownloadManager downloadManager;
    String packageDisplayName = "";
    String selectedTab = "";
    private boolean isFromDeepLink = false;
    private boolean contactFormVisible;
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        // Download completion arrives as a system broadcast, so the receiver is registered before
        // any download can start from this screen.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Looked up by id because ButterKnife has not bound the fields yet at this point. This is
        // the same view later held in mDisclaimerMore.
        RobotoRegularTextView disClaimerTextView = (RobotoRegularTextView) findViewById(R.id.file_format_help);
        disClaimerTextView.setPaintFlags(disClaimerTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ButterKnife.bind(this);
        // getExtras() is null when the intent has no extras. The exception is then swallowed,
        // mListingId stays null, and mListingIdInt keeps whatever earlier value the shared static
        // field held.
        try {
            mListingId = getIntent().getStringExtra("listingId");
            if (getIntent().getExtras().containsKey("listing_id_int")) {
                // Only read when the key exists, so a missing key leaves the previous static value
                // rather than resetting it to 0.
                mListingIdInt = getIntent().getIntExtra("listing_id_int", 0);
            }
        } catch (Exception e) {
        }

        try {
            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("is_from_deep_linking")) {
                // Stays false unless the extra is present.
                isFromDeepLink = getIntent().getBooleanExtra("is_from_deep_linking", false);
            }
        } catch (Exception e) {
        }
        // Replaces the initial empty string with null when the extra is absent.
        packageDisplayName = getIntent().getStringExtra("package_display_name");
        getPropertyDetails();
        loadLoadHeaderTabItems();
        setupToolbar();

        truePriceMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> attributes = new HashMap<>();
                // The label doubles as the expand state: "Less" means expanded. Only expanding is
                // sent to analytics, and moreflag is kept in step with the label before
                // updateAdapter runs.
                if (truePriceMore.getText().equals("Less")) {
                    truePriceMore.setText("More");
                    moreflag = false;
                    updateAdapter();
                } else {
                    attributes.clear();
                    attributes.put("Section Type", "true_price_more");
                    MixPanelUtil.trackEvent("Expand Section", attributes);
                    truePriceMore.setText("Less");
                    moreflag = true;
                    updateAdapter();
                }
            }
        });
        // The listeners are attached from this separate thread, so tabSelectedListener stays null
        // until run() reaches its assignment, even after onCreate returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setClickListeners();
                mDetailsNestedScrollView.setOnScrollChangeListener(
                        new NestedScrollView.OnScrollChangeListener() {

                            // 290dp converted to pixels, for example 870 px at a density of 3.0.
                            // Each section offset is reduced by this much, so its tab becomes
                            // current that far before the section reaches the top.
                            final int BUFFER = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 290,
                                    getResources().getDisplayMetrics());
                            // Indices 0 to 5 hold overview, price, amenities, neighbourhood,
                            // specifications and builder, in that order. The array must have at
                            // least six entries.
                            int[] SECTION_OFFSETS = new int[AppConstant.PRODUCT_DETAIL_TABS.length];
                            int TAB_OFFSET;
                            View toolbar;
                            int contactFormLimit;

                            private void initSectionOffsets() {
                                toolbar = findViewById(R.id.toolbar);
                                // This is the scroll distance at which the inline tabs reach the
                                // toolbar's bottom edge. Past it, the blue copy of the tabs is
                                // shown.
                                TAB_OFFSET = findViewById(R.id.tabs).getTop() - toolbar.getHeight();
                                Point childOffset = new Point();
                                RafUtil.getDeepChildOffset(mDetailsNestedScrollView,
                                        mOverviewSlice.getParent(), mOverviewSlice,
                                        childOffset);
                                SECTION_OFFSETS[0] = childOffset.y - BUFFER;
                                // The same Point is reused for every section, so y is set back to
                                // 0 before each measurement.
                                childOffset.y = 0;
                                RafUtil.getDeepChildOffset(mDetailsNestedScrollView,
                                        mPriceSlice.getParent(), mPriceSlice,
                                        childOffset);
                                SECTION_OFFSETS[1] = childOffset.y - BUFFER;
                                childOffset.y = 0;
                                RafUtil.getDeepChildOffset(mDetailsNestedScrollView,
                                        mAmenitiesSlice.getParent(), mAmenitiesSlice,
                                        childOffset);
                                SECTION_OFFSETS[2] = childOffset.y - BUFFER;
                                childOffset.y = 0;
                                RafUtil.getDeepChildOffset(mDetailsNestedScrollView,
                                        mNeighbourhoodSlice.getParent(), mNeighbourhoodSlice,
                                        childOffset);
                                SECTION_OFFSETS[3] = childOffset.y - BUFFER;
                                childOffset.y = 0;
                                RafUtil.getDeepChildOffset(mDetailsNestedScrollView,
                                        mSpecificationSlice.getParent(), mSpecificationSlice,
                                        childOffset);
                                SECTION_OFFSETS[4] = childOffset.y - BUFFER;
                                childOffset.y = 0;
                                RafUtil.getDeepChildOffset(mDetailsNestedScrollView,
                                        mBuilderSlice.getParent(), mBuilderSlice,
                                        childOffset);
                                SECTION_OFFSETS[5] = childOffset.y - BUFFER;
                                childOffset.y = 0;
                                View contactForm = findViewById(R.id.contact_builder_form);
                                RafUtil.getDeepChildOffset(mDetailsNestedScrollView,
                                        contactForm.getParent(), contactForm,
                                        childOffset);
                                // The contact button is hidden once scrolling comes within BUFFER
                                // of the contact form.
                                contactFormLimit = childOffset.y - BUFFER;
                            }

                            // Both listeners are detached while the tab is selected from code.
                            // Otherwise a scroll-driven selection would run the tab listener,
                            // which scrolls back to the section start and logs a tab click,
                            // fighting the user's scroll.
                            private void selectTab(int index) {
                                mDetailsHeaderTabs.removeOnTabSelectedListener(tabSelectedListener);
                                mDetailsHeaderTabs_Blue.removeOnTabSelectedListener(tabSelectedListener);
                                mDetailsHeaderTabs.getTabAt(index).select();
                                mDetailsHeaderTabs_Blue.getTabAt(index).select();
                                mDetailsHeaderTabs.addOnTabSelectedListener(tabSelectedListener);
                                mDetailsHeaderTabs_Blue.addOnTabSelectedListener(tabSelectedListener);
                            }

                            @Override
                            public void onScrollChange(NestedScrollView v,
                                                       int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                // Builder details load lazily on scroll. The load is retried on
                                // every scroll event until the live-projects text is filled, and
                                // only once mPropertyDetail exists.
                                if (mBuilderLiveProjects.getText().toString().length() < 1) {
                                    if (mPropertyDetail != null) {
                                        getBuilderDetails();
                                    }
                                }
                                // A TAB_OFFSET of 0 means "not measured yet", so the first scroll
                                // event measures the offsets instead of updating the toolbar. If
                                // the tabs' top ever equals the toolbar height, the offset stays 0
                                // and measurement repeats on every scroll.
                                if (TAB_OFFSET == 0) {
                                    initSectionOffsets();
                                } else {
                                    setToolBackground((float) scrollY);
                                }
                                if (scrollY > TAB_OFFSET) {
                                    mDetailsHeaderTabs_Blue.setVisibility(View.VISIBLE);
                                } else {
                                    // INVISIBLE rather than GONE, so the blue tabs keep their
                                    // layout space and the content does not shift when they
                                    // appear.
                                    mDetailsHeaderTabs_Blue.setVisibility(View.INVISIBLE);
                                }
                                // The button is only toggled while contactFormVisible is true;
                                // otherwise its visibility is left untouched.
                                if (mContactBuilderNow != null && contactFormVisible) {
                                    if (scrollY >= contactFormLimit) {
                                        mContactBuilderNow.setVisibility(View.GONE);
                                    } else {
                                        mContactBuilderNow.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Checked from the last section to the first, so the deepest
                                // section already passed wins. This relies on the offsets growing
                                // down the page. Above SECTION_OFFSETS[0] the current tab is left
                                // unchanged.
                                if (scrollY > SECTION_OFFSETS[5]) {
                                    selectTab(5);
                                } else if (scrollY > SECTION_OFFSETS[4]) {
                                    selectTab(4);
                                } else if (scrollY > SECTION_OFFSETS[3]) {
                                    selectTab(3);
                                } else if (scrollY > SECTION_OFFSETS[2]) {
                                    selectTab(2);
                                } else if (scrollY > SECTION_OFFSETS[1]) {
                                    selectTab(1);
                                } else if (scrollY > SECTION_OFFSETS[0]) {
                                    selectTab(0);
                                }
                            }

                            private void setToolBackground(float scrollY) {
                                if (toolbar == null) {
                                    initSectionOffsets();
                                } else {
                                    // Fraction of the tab offset scrolled, capped at 1. For
                                    // example, TAB_OFFSET 600 and scrollY 300 give a ratio of 0.5
                                    // and an alpha of 127.
                                    float ratio = scrollY / (float) TAB_OFFSET;
                                    ratio = Math.min(ratio, 1);
                                    int alpha = (int) (255 * ratio);
                                }
                            }
                        }
                );
                tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                    // 108dp in pixels, 216 px at a density of 2.0, passed to scrollToView for
                    // every tab.
                    final float HUNDRED_8_DP = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 108,
                            getResources().getDisplayMetrics());

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        Map<String, String> attributes = new HashMap<>();
                        // setTabFlag suppresses exactly one selection. It is reset to false after
                        // every callback, whether or not that callback was skipped.
                        if (tab.getTag() != null && !setTabFlag) {
                            switch (tab.getTag().toString()) {
                                case "OVERVIEW":
                                    attributes.clear();
                                    attributes.put("TabName", "OVERVIEW");
                                    // A tab click is logged only when it differs from the last
                                    // clicked tab. Selections made from scrolling never update
                                    // selectedTab, because the listener is detached while they
                                    // happen.
                                    if (!selectedTab.equals("OVERVIEW")) {
                                        MixPanelUtil.trackEvent("Click on Tab", attributes);
                                        selectedTab = "OVERVIEW";
                                    }
                                    RafUtil.scrollToView(mDetailsNestedScrollView, mOverviewSlice, HUNDRED_8_DP);
                                    break;
                                case "PRICE":
                                    attributes.clear();
                                    attributes.put("TabName", "PRICE");
                                    if (!selectedTab.equals("PRICE")) {
                                        MixPanelUtil.trackEvent("Click on Tab", attributes);
                                        selectedTab = "PRICE";
                                    }
                                    RafUtil.scrollToView(mDetailsNestedScrollView, mPriceSlice, HUNDRED_8_DP);
                                    break;
                                case "AMENITIES":
                                    attributes.clear();
                                    attributes.put("TabName", "AMENITIES");
                                    if (!selectedTab.equals("AMENITIES")) {
                                        MixPanelUtil.trackEvent("Click on Tab", attributes);
                                        selectedTab = "AMENITIES";
                                    }
                                    RafUtil.scrollToView(mDetailsNestedScrollView, mAmenitiesSlice, HUNDRED_8_DP);
                                    break;
                                case "SPECIFICATIONS":
                                    attributes.clear();
                                    attributes.put("TabName", "SPECIFICATIONS");
                                    if (!selectedTab.equals("SPECIFICATIONS")) {
                                        MixPanelUtil.trackEvent("Click on Tab", attributes);
                                        selectedTab = "SPECIFICATIONS";
                                    }
                                    RafUtil.scrollToView(mDetailsNestedScrollView, mSpecificationSlice, HUNDRED_8_DP);
                                    break;
                                case "BUILDER":
                                    attributes.clear();
                                    attributes.put("TabName", "BUILDER");
                                    if (!selectedTab.equals("BUILDER")) {
                                        MixPanelUtil.trackEvent("Click on Tab", attributes);
                                        selectedTab = "BUILDER";
                                    }
                                    RafUtil.scrollToView(mDetailsNestedScrollView, mBuilderSlice, HUNDRED_8_DP);
                                    break;
                                case "NEIGHBOURHOOD":
                                    attributes.clear();
                                    attributes.put("TabName", "NEIGHBOURHOOD");
                                    if (!selectedTab.equals("NEIGHBOURHOOD")) {
                                        MixPanelUtil.trackEvent("Click on Tab", attributes);
                                        selectedTab = "NEIGHBOURHOOD";
                                    }
                                    RafUtil.scrollToView(mDetailsNestedScrollView, mNeighbourhoodSlice, HUNDRED_8_DP);
                                    break;
                                default:
                                    break;
                            }
                            // Selecting on the other row runs this listener once more for that
                            // row. The selectedTab check keeps the second pass from logging again,
                            // and the later select calls hit tabs that are already selected, so
                            // TabLayout reports them to onTabReselected, which does nothing.
                            mDetailsHeaderTabs.getTabAt(tab.getPosition()).select();
                            mDetailsHeaderTabs_Blue.getTabAt(tab.getPosition()).select();
                            if (findViewById(R.id.toolbar) != null)
                                findViewById(R.id.toolbar).setBackgroundColor(Color.argb(255, 0, 79, 148));
                        }
                        setTabFlag = false;
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                };
                mDetailsHeaderTabs.addOnTabSelectedListener(tabSelectedListener);
                mDetailsHeaderTabs_Blue.addOnTabSelectedListener(tabSelectedListener);


            }
        }).start();

        //Track the page view
        MixPanelUtil.trackPageView("PDP");
        AnalyticsApplication.TrackScreenView("PDP");
    }

    /**
     * Registration runs in order inside one try block. The first view that throws stops every
     * registration after it, and only the exception message is logged.
     */
    private void setClickListeners() {
        try {
            findViewById(R.id.project_details_contact_agent).setOnClickListener(this);
            findViewById(R.id.file_format_help).setOnClickListener(this);
            mExpandProjectAmenities.setOnClickListener(this);
            mExpandFlatAmenities.setOnClickListener(this);
            mExpandConvenienceAmenities.setOnClickListener(this);
            mExpandHealthAmenities.setOnClickListener(this);
            mExpandOtherAmenities.setOnClickListener(this);
            mProjectAmenitiesTitle.setOnClickListener(this);
            mDisclaimerMore.setOnClickListener(this);
            mFlatAmenitiesTitle.setOnClickListener(this);
            mConvenienceAmenitiesTitle.setOnClickListener(this);
            mHealthSportsAmenitiesTitle.setOnClickListener(this);
            mOtherAmenitiesTitle.setOnClickListener(this);
            mBuilderShowMore.setOnClickListener(this);
            mPromotorShowMore.setOnClickListener(this);
            mDescriptionShowMore.setOnClickListener(this);
            mSpecificationsShowMore.setOnClickListener(this);
            mDownloadBrochureSlice.setOnClickListener(this);
            mShareOnWatsApp.setOnClickListener(this);
            mContactBuilderNow.setOnClickListener(this);
            mDetailShowMap.setOnClickListener(this);
            mDetailImageThumbnail.setOnClickListener(this);
            // Raised above overlapping siblings so it draws on top and receives taps.
            mDetailImageThumbnail.bringToFront();
            mNeighbourhoodSlice.setOnClickListener(this);
        } catch (Exception e) {
            RafUtil.log("xx", e.getMessage());
        }
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // With the toolbar set as the action bar, getSupportActionBar returns it for the up-button
        // setup below.
        setSupportActionBar(mToolbar);
        //set back arrow visible;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
