/*
 * Loads one property listing from the REST client by its static numeric or string id, then fills a
 * long scrolling detail page: gallery pager, certificates, prices, amenities from the local Realm
 * catalogue, bank offers, builder and promotor sections, and a neighbourhood fragment. Once the
 * details arrive, loadPropertyDetails stores the unit summaries in Realm on a background task.
 * That task's completion builds the true-price tabs and requests unit details, and the
 * unit-details response fills the true-price list and finally shows the logged-out contact form.
 * Two mirrored header tab rows and a scroll listener keep the selected tab in step with the
 * visible section. Shortlist, brochure and contact actions either call the server directly or go
 * through AuthenticationActivity, and onActivityResult dispatches on the returned request code to
 * finish them. Logos and gallery images are read from an SQLite byte cache first; otherwise they
 * are downloaded, shown and written back.
 */
package com.belrilio.features.properties;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.NewProfileActivity;
import com.belrilio.features.properties.recommendations.RecommendedProjectsFragment;
import com.belrilio.features.search.HomeSearchActivity;
import com.belrilio.features.search.TruePriceAdapter;
import com.belrilio.features.search.TruePriceFragment;
import com.belrilio.features.shared.models.Amenity;
import com.belrilio.features.shared.models.Bank;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.CountryList;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.models.PropertySummary;
import com.belrilio.features.shared.models.TruePriceUnit;
import com.belrilio.features.shared.views.ExpandableHeightGridView;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoMediumTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.interfaces.ImageDownloadListener;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.network.pojo.ResponseBody.BannersApi;
import com.belrilio.network.pojo.ResponseBody.BuilderDetailApi;
import com.belrilio.network.pojo.ResponseBody.DynamicPhoneNumber;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ContactResponse;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.contact.SellerDetails;
import com.belrilio.network.pojo.ResponseBody.neighbourhood.Neighbourhood;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.CountryCodeDialog;
import com.belrilio.utils.DateUtils;
import com.belrilio.utils.FaceBookAppEventLogger;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.NetworkUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.RealmUtills;
import com.belrilio.utils.SQLiteHelper;
import com.belrilio.utils.SnowPlowUtil;
import com.google.gson.Gson;
import io.realm.Realm;
import io.realm.RealmResults;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail screen for one property listing. It implements the listener interfaces of the
 * recommended-projects, true-price, neighbourhood and similar-properties fragments so they can
 * call back into this activity.
 *
 * Shows the detail page for one listing. The listing to load comes from the static mListingId and
 * mListingIdInt fields, so they must be set before getPropertyDetails runs.
 *
 * Property detail screen. Logged-out users get a contact form that leads to
 * AuthenticationActivity. The True Price section groups unit summaries into one tab per property
 * type.
 *
 * This is the detail screen for one property. It acts as the listener for its recommendation,
 * true-price, neighbourhood and similar-property parts.
 *
 * Detail screen for one listing. It handles clicks for shortlist, map, gallery, expandable
 * sections, brochure, contact, search and share, and is the listener for the recommendation, true
 * price, neighbourhood and similar property fragments.
 *
 * Detail screen for one listing. The recommendation, true-price, neighbourhood and
 * similar-properties fragments call back into this activity, which makes the network requests and
 * pushes the results into those fragments. Retrofit on Android delivers the enqueue callbacks on
 * the main thread, so they may touch views directly.
 */
public class PropertyDetailActivity extends AppCompatActivity implements View.OnClickListener,
        RecommendedProjectsFragment.RecommendedProjectsFragmentListener,
        TruePriceAdapter.TruePriceFragmentListener,
        NeighbourhoodFragment.NeighbourhoodFragmentListener,
        SimilarPropertiesFragment.SimilarPropertiesFragmentListener {

    /**
     * When getApprovedBy is non-null, loadPropertyDetails shows this row, its divider and the text
     * together; otherwise it hides the row and the divider.
     */
    @BindView(R.id.approvedby_layout)
    RelativeLayout approvedByLayout;

    @BindView(R.id.approvedby_name)
    RobotoRegularTextView approvedByText;

    @BindView(R.id.approvedby_devider)
    View approvebyDevider;

    /**
     * The landmark row, divider and name follow the same rule as the approved-by row, keyed on
     * getLandmark being non-null.
     */
    @BindView(R.id.landmark_layout)
    RelativeLayout landMarkLayout;

    @BindView(R.id.landmark_name)
    RobotoRegularTextView landMarkName;

    @BindView(R.id.landmark_devider)
    View landMarkDevider;

    /**
     * For the commencement row, the code only hides the layout, divider and icon when the flag is
     * null. When a flag exists it writes Yes or No but leaves visibility as the layout declares
     * it.
     */
    @BindView(R.id.commencement_certificate_layout)
    RelativeLayout commencementCertificateLayout;

    @BindView(R.id.commencement_certificate_textview)
    RobotoRegularTextView commencementCertificateTextview;

    @BindView(R.id.commencement_image_view)
    ImageView commencementImageView;

    @BindView(R.id.commencement_devider)
    View commenceMentDevider;

    /**
     * The completion row is made visible whenever getHasCompletionCertificate is non-null. Only
     * the exact string "true" shows Yes with the correct icon; any other value shows No with the
     * cross.
     */
    @BindView(R.id.completion_certificate_layout)
    RelativeLayout completionCertificateLayout;

    @BindView(R.id.completion_certificate_textview)
    RobotoRegularTextView completionCertificateTextview;

    @BindView(R.id.completion_image_view)
    ImageView completionImageView;

    @BindView(R.id.completion_devider)
    View completionDevider;

    /**
     * Uses the same Yes/No rule as the completion row, driven by getHasOccupancyCertificate.
     */
    @BindView(R.id.occupation_certificate_layout)
    RelativeLayout occupationCertificateLayout;

    @BindView(R.id.occupation_certificate_textview)
    RobotoRegularTextView occupationCertificateTextview;

    @BindView(R.id.occupation_image_view)
    ImageView occupationImageView;

    @BindView(R.id.occupation_devider)
    View occupationDevider;

    // Holds the selected ListingCode by the user
    // Listing id of property
    /**
     * Static, so every instance of this activity shares one value, and the last screen to set it
     * wins. It starts as an empty string.
     *
     * Static, so every instance shares one value, and the most recently created detail screen
     * overwrites it.
     *
     * Static, so every instance of this screen shares one value. Opening another listing
     * overwrites it for all of them.
     *
     * This is static, so it is shared by every instance of this activity. The shortlist check
     * below reads it.
     *
     * Static, so one value is shared by every instance of this screen. The shortlist toggle reads
     * this field rather than mPropertyDetail.
     */
    public static String mListingId = "";

    /**
     * Static numeric id shared by every instance of this activity, like mListingId. It is 0 until
     * something assigns it.
     *
     * Zero means no numeric id is known, and the string mListingId is sent instead. Being static,
     * both ids outlive this activity and are shared by every instance.
     */
    public static int mListingIdInt = 0;

    /**
     * Both are filled in createFloorPlanTruePriceTabs from the listing's min and max area in its
     * measuring unit. They are multiplied by 9 when the unit name contains "ft", so 100 becomes
     * "900".
     */
    String areaMax;
    String areaMin;

    @BindView(R.id.generalinfo_layout)
    LinearLayout generalInfoLayout;

    @BindView(R.id.local_info_layout)
    LinearLayout localityOverViewLayout;

    @BindView(R.id.localtiy)
    RobotoRegularTextView localityTextView;

    // Slice Card
    @BindView(R.id.dealslice)
    public CardView dealsSliceCard;

    @BindView(R.id.deals_description)
    RobotoRegularTextView dealsDetailTextView;

    /**
     * Receives an ImageSliderAdapter in loadPropertyDetails. Its current item also sets the window
     * that the adapter's prefetch chain works ahead of.
     */
    @BindView(R.id.gallery_slider)
    public ViewPager mGallerySlider;

    /**
     * Null until the first successful details response. Most methods below read it without a null
     * check, so they may only run from that response or from later events.
     */
    public PropertyDetail mPropertyDetail;

    /**
     * Scrollview for details
     */
    @BindView(R.id.detail_nested_scroll_view)
    public NestedScrollView mDetailsNestedScrollView;

    /**
     * loadPropertyDetails hides this when the listing has no brochure entries, together with the
     * brochure/similar header if that view exists.
     */
    @BindView(R.id.ll_download_brochure)
    LinearLayout mDownloadBrochureSlice;

    @BindView(R.id.rl_first_slice)
    public RelativeLayout mDetailFirstSlice;

    // Listing Details
    @BindView(R.id.detail_image_thumbnail)
    RobotoRegularTextView mDetailImageThumbnail;

    @BindView(R.id.listing_name)
    RobotoMediumTextView mListingName;

    @BindView(R.id.listing_location)
    RobotoRegularTextView mListingLocation;

    @BindView(R.id.ll_about_nbrhood)
    RelativeLayout mNeighbourhoodSlice;

    @BindView(R.id.launch_possesion)
    RobotoRegularTextView mLaunchPossesion;

    @BindView(R.id.iv_detail_map)
    ImageView mDetailShowMap;

    @BindView(R.id.pricing_offer)
    RobotoRegularTextView mPricingOffer;

    /**
     * Bound by a raw resource id; createFloorPlanTruePriceTabs sets its text to "Unit & Pricing".
     */
    @BindView(2131296976)
    RobotoRegularTextView pricingTitle;

    @BindView(R.id.promotor_image)
    ImageView mPromotorImage;

    @BindView(R.id.promotor_description)
    RobotoRegularTextView mPromotorDescription;

    @BindView(R.id.promotor_show_more)
    RobotoRegularTextView mPromotorShowMore;

    @BindView(R.id.ll_about_developer)
    RelativeLayout mPromotorSlice;

    @BindView(R.id.builder_image)
    ImageView mBuilderImage;

    // Builder Details
    @BindView(2131296514)
    RobotoRegularTextView mBuilderName;

    @BindView(R.id.similar_project_title)
    RobotoMediumTextView mSimilarProjectTitle;

    @BindView(R.id.builder_description)
    RobotoRegularTextView mBuilderDescription;

    @BindView(R.id.builder_show_more)
    RobotoRegularTextView mBuilderShowMore;

    /**
     * Its text doubles as a fetch marker. The scroll listener calls getBuilderDetails only while
     * the text is empty, and getBuilderDetails writes two spaces first so scroll events during the
     * request do not repeat it.
     */
    @BindView(R.id.builder_live_projects)
    RobotoRegularTextView mBuilderLiveProjects;

    @BindView(R.id.rl_about_builder)
    RelativeLayout mBuilderSlice;

    @BindView(R.id.property_builder)
    RobotoRegularTextView mPropertyBuilder;

    @BindView(R.id.cv_bank_offer)
    CardView mBankOfferCard;

    @BindView(R.id.rl_bank_offer)
    RelativeLayout mBankOfferSlice;

    @BindView(R.id.property_overview_all)
    RobotoRegularTextView mPropertyAllFeatures;

    @BindView(R.id.rl_property_amenities)
    RelativeLayout mAmenitiesSlice;

    @BindView(R.id.promotor_name)
    RobotoRegularTextView developedByName;

    @BindView(R.id.developedby_layout)
    RelativeLayout developedByLayout;

    @BindView(R.id.developedby_devider)
    View deveelopedByDevider;

    @BindView(R.id.iv_similar_properties)
    RelativeLayout mRegionProjectPics;

    @BindView(R.id.ll_price_brkup)
    LinearLayout mPriceSlice;

    @BindView(R.id.price)
    RobotoMediumTextView mPropertyPrice;

    // Property Features
    @BindView(R.id.property_features)
    RobotoRegularTextView mPropertyFeatures;

    @BindView(R.id.rl_overview)
    RelativeLayout mOverviewSlice;

    @BindView(R.id.rl_specification)
    RelativeLayout mSpecificationSlice;

    @BindView(R.id.property_specifications)
    RobotoRegularTextView mSpecifications;

    @BindView(R.id.ll_tentative_launch)
    RobotoRegularTextView mTentativeLaunch;

    @BindView(R.id.ll_construction_stage)
    RobotoRegularTextView mConstructionStage;

    @BindView(R.id.expand_overview_btn)
    RobotoRegularTextView mSpecificationsShowMore;

    // Listings Description Details
    @BindView(R.id.detail_description)
    RobotoRegularTextView mDetailDescription;

    @BindView(R.id.description_show_more)
    RobotoRegularTextView mDescriptionShowMore;

    /**
     * loadLoadHeaderTabItems gives the white and blue rows the same tabs in the same order, so a
     * position means the same section in both. The blue row becomes visible once scrolling passes
     * TAB_OFFSET.
     */
    @BindView(R.id.detail_tabs)
    TabLayout mDetailsHeaderTabs;

    @BindView(R.id.detail_tabs_blue)
    TabLayout mDetailsHeaderTabs_Blue;

    /**
     * getDynamicPhoneNumber shows or hides this depending on whether the current time falls inside
     * a configured slot for the selected city.
     */
    @BindView(R.id.call_now)
    RobotoRegularTextView callNowButton;

    @BindView(R.id.share_project_whatsApp)
    LinearLayout mShareOnWatsApp;

    // Progress Bar
    @BindView(R.id.icon_circular_progress)
    public ProgressBar mCircularProgressBar;

    @BindView(R.id.convenience_amenities_title)
    RobotoRegularTextView mConvenienceAmenitiesTitle;

    @BindView(R.id.flat_amenities_title)
    RobotoRegularTextView mFlatAmenitiesTitle;

    @BindView(R.id.health_sports_amenities_title)
    RobotoRegularTextView mHealthSportsAmenitiesTitle;

    @BindView(R.id.project_amenities_title)
    RobotoRegularTextView mProjectAmenitiesTitle;

    @BindView(R.id.other_amenities_title)
    RobotoRegularTextView mOtherAmenitiesTitle;

    @BindView(R.id.cv_disclaimer)
    CardView disclaimerCardView;

    @BindView(R.id.disclaimer_description)
    public RobotoRegularTextView disclaimerDescription;

    @BindView(R.id.disclaimer_show_more)
    RobotoRegularTextView mDisclaimerMore;

    /**
     * Bound by a raw resource id; holds the Convenience amenity group built in loadAmenities.
     */
    @BindView(2131296572)
    ExpandableHeightGridView mConvenienceAmenities;

    @BindView(R.id.flat_amenities_gridview)
    ExpandableHeightGridView mFlatAmenities;

    @BindView(R.id.expand_convenience_amenities)
    RobotoRegularTextView mExpandConvenienceAmenities;

    @BindView(R.id.expand_flat_amenities)
    RobotoRegularTextView mExpandFlatAmenities;

    @BindView(R.id.health_sports_amenities_gridview)
    ExpandableHeightGridView mHealthAmenities;

    @BindView(R.id.expand_health_amenities)
    RobotoRegularTextView mExpandHealthAmenities;

    @BindView(R.id.project_amenities_gridview)
    ExpandableHeightGridView mProjectAmenities;

    @BindView(R.id.expand_project_amenities)
    RobotoRegularTextView mExpandProjectAmenities;

    @BindView(R.id.other_amenities_gridview)
    ExpandableHeightGridView mOtherAmenities;

    @BindView(R.id.expand_other_amenities)
    RobotoRegularTextView mExpandOtherAmenities;

    @BindView(R.id.details_bank_offers)
    LinearLayout mDetailsBankOffers;

    /**
     * While contactFormVisible is true, the scroll listener hides this button once the scroll
     * position reaches the contact form and shows it again above it.
     */
    @BindView(R.id.contact_builder_now)
    RobotoButton mContactBuilderNow;

    /**
     * No data available layout
     */
    @BindView(R.id.no_data_layout)
    public RelativeLayout mNoDataLayout;

    /**
     * Bound by a raw resource id. It is visible only when getReraId is non-null and non-empty, and
     * reraTextView then shows that id.
     */
    @BindView(2131297042)
    RelativeLayout reraIdLayout;

    @BindView(2131297043)
    RobotoRegularTextView reraTextView;

    /**
     * Bound by a raw resource id. It shows the total summary count across all types as "(n)
     * Units", e.g. "(6) Units" for six summaries.
     */
    @BindView(2131297288)
    RobotoRegularTextView unitNumberText;

    /**
     * createFloorPlanTruePriceTabs adds one tab per key of getAvailablePropertyTypes, in ascending
     * key order.
     */
    @BindView(R.id.true_price_layout)
    public TabLayout truePriceTablayout;

    @BindView(R.id.true_price_recyclerview)
    RecyclerView truePriceRecyclerView;

    /**
     * The visible label is the expand state. "Less" means expanded and anything else means
     * collapsed; both click paths compare the text against the string "Less".
     */
    @BindView(R.id.true_price_more)
    RobotoRegularTextView truePriceMore;

    /**
     * Hidden only when the unit-details request returns 200 with a body. On any failure it stays
     * visible.
     */
    @BindView(R.id.current_true_price_bar)
    ProgressBar truePriceCircularBar;
    /**
     * Starts empty rather than null, so code can iterate or add to it before any data arrives.
     *
     * Defaults passed to populateAdapter whenever a tab is selected.
     */
    private ArrayList<Summary> summaryList = new ArrayList<>();


    /**
     * getLogin sets this to the intent to launch after login. It is saved and restored under the
     * key "nextIntent" and started from onActivityResult for request code 17 when the user is
     * logged in.
     */
    Intent nextIntent = null;
    /**
     * Holds "estimate" until the unit-details response replaces it with listingInfo.template. It
     * is passed to every TruePriceAdapter.
     */
    private String template = "estimate";
    /**
     * Becomes "exact" only when template equals "exact", and "estimate" for any other value,
     * including null.
     */
    private String priceBreakupTemplate = "estimate";
    /**
     * Numeric listing id parsed in createFloorPlanTruePriceTabs and handed to
     * getListingUnitDetails and to each TruePriceAdapter. It stays 0 until then.
     */
    private int listingId = 0;
    /**
     * True only when the unit-details response has listingHidePrice equal to 1.
     */
    private boolean hidePrice = false;
    /**
     * Starts true. After the unit-details response it is true only when showPriceBreakUp is 1; a
     * null value counts as 0 and gives false.
     */
    private boolean showPriceBreakUp = true;
    /**
     * Holds "BOTH" until the unit-details field showAreaType replaces it.
     */
    private String areaType = "BOTH";
    /**
     * Empty until the unit-details field listingName replaces it.
     */
    private String listingName = "";

    // Tracking Related
    long waitTime = 1433;
    /**
     * True while the true-price section is expanded, matching the "Less" label.
     *
     * True while the true price section is expanded. It is set before updateAdapter runs.
     */
    boolean moreflag = false;
    /**
     * When true, the header tab listener skips scrolling and tracking for one selection. It is
     * reset to false at the end of every onTabSelected call.
     */
    boolean setTabFlag;
    /**
     * Gallery images of the listing, or its documents when the gallery is null or empty. It is
     * null before the first response; its length feeds the "n/total" counter and the pager's page
     * count.
     */
    Document[] galleryImages = null;
    /**
     * Position of the selected true-price tab, 0 by default. getSimilarProperties also uses it as
     * an index into getSummary.
     */
    int tabPosition = 0;
    /**
     * Taken from showAgreementValue when that field is not JSON null; otherwise it keeps its
     * previous value, which starts at 0.
     */
    int showagreement = 0;
    /**
     * Starts as the intent extra. The details response then replaces it with the package id, or
     * with null when the id is missing or all zeros. A non-empty value makes contactBuilder also
     * log paid-response events.
     */
    String packageDisplayName = "";
    Bundle bundle = null;
    /**
     * Tag of the last header tab reported to analytics. Choosing the same tab again still scrolls
     * but does not send another "Click on Tab" event.
     */
    String selectedTab = "";
    DownloadManager downloadManager;
    /**
     * Ids of downloads enqueued by downloadFile. Every access locks the list itself, because
     * downloadFile adds on a worker thread while onComplete removes on the main thread.
     */
    ArrayList<Long> list = new ArrayList<>();

    /**
     * Read from the is_from_deep_linking extra. When true and the details response has no package
     * id, the screen finishes.
     */
    private boolean isFromDeepLink = false;

    /**
     * Set to true once a contact request is submitted, whether or not that request succeeds.
     *
     * While false, every successful contact response ends by showing the download-brochure dialog.
     */
    private boolean isResponseGenerated = false;

    /**
     * Set true after the first successful brochure lead. From then on, request code 1 skips
     * posting another lead and goes straight to the storage-permission check and download.
     */
    private boolean isDownloadBroucherLeadGenerated = false;

    /**
     * Created once by getDialog and reused; each later getDialog call swaps in a new content view.
     */
    private Dialog dialog;

    /**
     * The number getDynamicPhoneNumber chose when details arrived. It is null when no slot matched
     * and is passed to the dialer unchanged.
     */
    private String dynamicPhoneNumber = "";

    /**
     * Set true once initContactForm shows the inline form. completeContactFlowAfterSmoothScroll
     * sets it back to false so the contact button stops hiding on scroll.
     */
    private boolean contactFormVisible;
    /**
     * Phone slots of the selected city. getDynamicPhoneNumber replaces it with the list stored in
     * preferences.
     */
    ArrayList<DynamicPhoneNumber> dynamicPhoneNumbers = new ArrayList<>();

    private ArrayList<SellerDetails> sellerDetailsArrayList = new ArrayList<>();

    private TabLayout.OnTabSelectedListener truePriceTabSelectedListener;

    /**
     * Shared by both header rows. selectTab detaches it around programmatic selection, so a
     * scroll-driven selection does not trigger another scroll or analytics event.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    /**
     * populateAdapter and updateAdapter each replace it with a new adapter rather than updating it
     * in place.
     */
    private TruePriceAdapter truePriceAdapter;

    /**
     * Only getListingInfo reads this. When it or its unitCostMap is null, the budget-based
     * reordering there is skipped.
     */
    private TruePriceFragment truePriceFragment;

    /**
     * Created and committed in loadPropertyDetails. getNeighbourhoodPlaces and request code 160
     * call into it, so both need loadPropertyDetails to have run.
     */
    private NeighbourhoodFragment mNeighbourhoodFragment;

    /**
     * ImageSliderAdapter sets this to continue its prefetch chain after each cached image;
     * onDestroy clears it.
     */
    ImageDownloadListener imageDownloadListener;

    // Shows a message once every queued download has finished
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // -1 stands for a missing extra. Because the argument is a long, list.remove(Object)
            // is chosen rather than remove(int), so the id is removed by value; an id not in the
            // list leaves it unchanged.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            boolean allDone;
            // Removing and testing emptiness under one lock keeps a concurrent add from
            // downloadFile from landing between the two steps. If the list is already empty, the
            // completion message shows again.
            synchronized (list) {
                list.remove(referenceId);
                allDone = list.isEmpty();
            }
            if (allDone) {
                Snackbar.make(mDetailsNestedScrollView, getString(R.string.msg_download_complete), Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Requests WRITE_EXTERNAL_STORAGE with request code 1 when it is missing, and
     * onRequestPermissionsResult then starts the download if granted. When already granted, the
     * download starts at once on a new thread, since downloadFile enqueues and queries
     * DownloadManager.
     */
    public void verifyStoragePermissions(final Activity activity) {
        final String[] PERMISSIONS_WRITE_EXTERNAL_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_WRITE_EXTERNAL_STORAGE,
                    1
            );
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    downloadFile();
                }
            }
            );
            thread.start();
        }
    }

    /**
     * Order matters: the layout is inflated, views are bound and the listing ids are read from the
     * intent before getPropertyDetails uses them. Header tabs are added before the scroll listener
     * can select them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending post-login intent saved by onSaveInstanceState, so a recreated
        // screen can still start it for request code 17.
        if (savedInstanceState != null) nextIntent = savedInstanceState.getParcelable("nextIntent");
        setContentView(R.layout.activity_product_details);
        downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        // Registered for every screen instance and unregistered in onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Looked up directly and underlined before binding; setClickListeners later routes taps on
        // it to onClick.
        RobotoRegularTextView disClaimerTextView = (RobotoRegularTextView) findViewById(R.id.file_format_help);
        disClaimerTextView.setPaintFlags(disClaimerTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Must run before any bound field is used, since getPropertyDetails below touches
        // mCircularProgressBar.
        ButterKnife.bind(this);
        // getExtras() is null when the intent has no extras. The exception is then swallowed,
        // mListingId stays null, and mListingIdInt stays 0.
        try {
            // Reset first because the field is static. Without this, a numeric id from a
            // previously opened listing would be reused when this intent carries only a string id.
            mListingIdInt = 0;
            mListingId = getIntent().getStringExtra("listingId");
            if (getIntent().getExtras().containsKey("listing_id_int")) {
                // Senders put the id as a String, an Integer or an int.
                mListingIdInt = Integer.parseInt(String.valueOf(getIntent().getExtras().get("listing_id_int")));
            }
        } catch (Exception e) {
        }

        // Absent or unreadable extras leave isFromDeepLink false.
        try {
            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("is_from_deep_linking")) {
                isFromDeepLink = getIntent().getBooleanExtra("is_from_deep_linking", false);
            }
        } catch (Exception e) {
        }
        // Null when the extra is missing; the details response later overwrites it anyway.
        packageDisplayName = getIntent().getStringExtra("package_display_name");
        // Only enqueues the request; the page is filled later, in the response callback.
        getPropertyDetails();
        // Adds the header tabs to both rows; the scroll listener's selectTab and section offsets
        // assume they exist.
        loadLoadHeaderTabItems();
        setupToolbar();

        // setClickListeners does not register truePriceMore, so this is the listener that runs. It
        // flips moreflag and rebuilds the adapter through updateAdapter, which reads that flag.
        truePriceMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> attributes = new HashMap<>();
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
        // The listeners are attached on the UI thread before onCreate returns, so
        // tabSelectedListener is assigned before any scroll event can arrive.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registered before any data arrives, so taps are live early. Handlers that read
                // mPropertyDetail depend on the details response having set it by the time they
                // run.
                setClickListeners();
                mDetailsNestedScrollView.setOnScrollChangeListener(
                        new NestedScrollView.OnScrollChangeListener() {

                            // 290dp converted to pixels is subtracted from each section offset, so
                            // a tab becomes selected while its section is still that far below the
                            // top. At density 2 that is 580 px.
                            final int BUFFER = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 290,
                                    getResources().getDisplayMetrics());
                            // One slot per header tab, filled in the order overview, price,
                            // amenities, neighbourhood, specifications, builder. This order must
                            // match AppConstant.PRODUCT_DETAIL_TABS for the right tab to light up.
                            int[] SECTION_OFFSETS = new int[AppConstant.PRODUCT_DETAIL_TABS.length];
                            // Zero means the offsets are not measured yet. The first scroll event
                            // measures them, because positions are only known after layout.
                            int TAB_OFFSET;
                            View toolbar;
                            int contactFormLimit;

                            // Measures each section's vertical position inside the scroll content
                            // and stores it minus BUFFER. RafUtil.getDeepChildOffset adds into
                            // childOffset, so y is reset to 0 between sections.
                            private void initSectionOffsets() {
                                toolbar = findViewById(R.id.toolbar);
                                // Scroll distance at which the white tab row reaches the toolbar's
                                // bottom edge. It drives both the blue row's visibility and the
                                // toolbar fade; if it works out to 0, measurement simply repeats
                                // on the next scroll.
                                TAB_OFFSET = mDetailsHeaderTabs.getTop() - toolbar.getHeight();
                                Point childOffset = new Point();
                                RafUtil.getDeepChildOffset(mDetailsNestedScrollView,
                                        mOverviewSlice.getParent(), mOverviewSlice,
                                        childOffset);
                                SECTION_OFFSETS[0] = childOffset.y - BUFFER;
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
                                View contactForm = findViewById(R.id.pdp_contact_form_rl);
                                RafUtil.getDeepChildOffset(mDetailsNestedScrollView,
                                        contactForm.getParent(), contactForm,
                                        childOffset);
                                // Past this scroll position the inline contact form counts as
                                // reached, and the floating contact button is hidden.
                                contactFormLimit = childOffset.y - BUFFER;
                            }

                            // Selects the same index in both rows with the shared listener
                            // detached, so this selection neither calls scrollToView nor sends
                            // tracking. getTabAt must return a tab for each index from 0 to 5.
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
                                // Lazy fetch: builder details are requested on the first scroll
                                // after data loads. They are requested again whenever a failed
                                // request has emptied the text.
                                if (mBuilderLiveProjects.getText().toString().length() < 1) {
                                    if (mPropertyDetail != null) {
                                        getBuilderDetails();
                                    }
                                }
                                // The first event only measures; from the second event on, the
                                // toolbar colour follows the scroll position.
                                if (TAB_OFFSET == 0) {
                                    initSectionOffsets();
                                } else {
                                    setToolBackground((float) scrollY);
                                }
                                if (scrollY > TAB_OFFSET) {
                                    mDetailsHeaderTabs_Blue.setVisibility(View.VISIBLE);
                                } else {
                                    mDetailsHeaderTabs_Blue.setVisibility(View.INVISIBLE);
                                }
                                if (mContactBuilderNow != null && contactFormVisible) {
                                    if (scrollY >= contactFormLimit) {
                                        mContactBuilderNow.setVisibility(View.GONE);
                                    } else {
                                        mContactBuilderNow.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Checked from the last section upward, so the deepest section
                                // already passed wins. Above SECTION_OFFSETS[0] the selection is
                                // left unchanged; for example, with offsets 100 and 900 for the
                                // first two tabs and scrollY 950, tab 1 is selected.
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

                            // Fades the toolbar in with alpha = 255 × min(scrollY / TAB_OFFSET,
                            // 1). With TAB_OFFSET 400, scrollY 200 gives ratio 0.5 and alpha 127;
                            // any scrollY of 400 or more gives 255.
                            private void setToolBackground(float scrollY) {
                                if (toolbar == null) {
                                    initSectionOffsets();
                                } else {
                                    float ratio = scrollY / (float) TAB_OFFSET;
                                    ratio = Math.min(ratio, 1);
                                    int alpha = (int) (255 * ratio);
                                    toolbar.setBackgroundColor(Color.argb(alpha, 0, 79, 148));
                                }
                            }
                        }
                );
                tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                    // 108dp in pixels, kept as the gap above a section when a tab scrolls to it.
                    final float HUNDRED_8_DP = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 108,
                            getResources().getDisplayMetrics());

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        Map<String, String> attributes = new HashMap<>();
                        // Tags come from AppConstant.PRODUCT_DETAIL_TABS. A tag that matches none
                        // of the cases below still reaches the mirroring and toolbar code but
                        // scrolls nowhere.
                        if (tab.getTag() != null && !setTabFlag) {
                            switch (tab.getTag().toString()) {
                                case "OVERVIEW":
                                    attributes.clear();
                                    attributes.put("TabName", "OVERVIEW");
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
                            // Mirrors the choice into both rows. Selecting in the other row calls
                            // this listener once more for that row; in that nested call both tabs
                            // are already selected, so TabLayout only reports a reselection and
                            // the chain stops.
                            mDetailsHeaderTabs.getTabAt(tab.getPosition()).select();
                            mDetailsHeaderTabs_Blue.getTabAt(tab.getPosition()).select();
                            // A tap-driven jump makes the toolbar fully opaque immediately instead
                            // of waiting for the next scroll event.
                            if (findViewById(R.id.toolbar) != null)
                                findViewById(R.id.toolbar).setBackgroundColor(Color.argb(255, 0, 79, 148));
                        }
                        // Reset on every call, including when the tag was null and nothing else
                        // happened.
                        setTabFlag = false;
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                };
                // Attached only after both rows have their tabs; selectTab detaches and reattaches
                // this same instance.
                mDetailsHeaderTabs.addOnTabSelectedListener(tabSelectedListener);
                mDetailsHeaderTabs_Blue.addOnTabSelectedListener(tabSelectedListener);


            }
        });

        //Track the page view
        MixPanelUtil.trackPageView("PDP");
        AnalyticsApplication.TrackScreenView("PDP");
    }

    /**
     * Routes these views' taps to onClick. A missing view throws inside the try, so every
     * registration after it is skipped and the error is only logged.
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
            mDetailImageThumbnail.bringToFront();
            mNeighbourhoodSlice.setOnClickListener(this);
            findViewById(R.id.property_short_list_icon).setOnClickListener(this);
            findViewById(R.id.textview_search).setOnClickListener(this);
        } catch (Exception e) {
            RafUtil.log("xx", e.getMessage());
        }
    }

    /**
     * setSupportActionBar must run first so getSupportActionBar returns the toolbar-backed action
     * bar configured below.
     */
    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        //set back arrow visible;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /* Service Hit to fetch property details.
     * And we take the response received and assign it to local Property Details Variable.*/

    public void getPropertyDetails() {
        // The progress bar stays up until a response with a body arrives or the request fails. A
        // response without a body only shows a snackbar and leaves the bar visible.
        mCircularProgressBar.setVisibility(View.VISIBLE);
        String public_key = Preferences.GetApiPublicKey(this);
        String listingIdText;
        // The numeric id wins when known. A value of 0 falls back to the string id, which is null
        // if the intent carried none.
        if (mListingIdInt == 0)
            listingIdText = mListingId;
        else
            listingIdText = mListingIdInt + "";
        Map<String, String> map = new HashMap<>();
        map.put("listingId", listingIdText);
        Call<ApiResponse<PropertyDetail>> call_getPropertyDetail = AppController.RestClient().getPropertyDetails(public_key, map);
        call_getPropertyDetail.enqueue(new Callback<ApiResponse<PropertyDetail>>() {
            @Override
            public void onResponse(Call<ApiResponse<PropertyDetail>> call, Response<ApiResponse<PropertyDetail>> response) {
                try {
                    // Any failure while filling the page is caught at the end and only logged, so
                    // a partly filled page may remain.
                    if (response != null && response.body() != null && response.body().getResponse() != null) {
                        mPropertyDetail = response.body().getResponse();
                        // Computed here because the slot choice needs
                        // mPropertyDetail.getIsHbaActive.
                        dynamicPhoneNumber = getDynamicPhoneNumber();
                        String packageID = mPropertyDetail.getPackageId();
                        // finish() only schedules closing, so the rest of this callback still
                        // runs.
                        if (packageID == null) {
                            if (isFromDeepLink)
                                finish();
                        }
                        // A missing id or one made only of zeros counts as no package. "000" hides
                        // the package view and clears packageDisplayName, while "0105" shows it
                        // and keeps the id.
                        if (packageID == null || packageID.matches("^[0]+$")) {
                            packageDisplayName = null;
                            findViewById(R.id.package_view).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.package_view).setVisibility(View.VISIBLE);
                            packageDisplayName = mPropertyDetail.getPackageId();
                        }
                        // Replaces the static id with the numeric id the server sent, so later
                        // requests use the server's value.
                        mListingIdInt = RafUtil.getInteger(mPropertyDetail.getmListingIdInt());
                        // Prefers the gallery images and falls back to the documents when the
                        // gallery is null or empty.
                        galleryImages = mPropertyDetail.getmGalleryImages() == null ||
                                mPropertyDetail.getmGalleryImages().length == 0 ? mPropertyDetail.getDocuments() : mPropertyDetail.getmGalleryImages();
                        mCircularProgressBar.setVisibility(View.GONE);
                        mDetailsNestedScrollView.setVisibility(View.VISIBLE);
                        mNoDataLayout.setVisibility(View.INVISIBLE);

                        // Only the two active statuses load the page. Every other status gets a
                        // non-cancelable dialog whose OK button closes the screen; the offer card
                        // below is set either way.
                        if (!mPropertyDetail.getStatus().equals("active_many_left") &&
                                !mPropertyDetail.getStatus().equals("active_few_left")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PropertyDetailActivity.this,
                                    R.style.AlertDialogTheme);
                            String title = "No units";
                            alertDialogBuilder.setTitle(title);
                            String msg = "There are no units available for this property";
                            alertDialogBuilder.setMessage(msg)
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    finish();
                                                }
                                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else {
                            loadPropertyDetails();
                        }
                        if (mPropertyDetail != null && mPropertyDetail.getOffer() != null) {
                            dealsSliceCard.setVisibility(View.VISIBLE);
                            dealsDetailTextView.setText(mPropertyDetail.getOffer());
                        } else
                            dealsSliceCard.setVisibility(View.GONE);

                    } else {
                        Snackbar.make(mDetailsNestedScrollView, getString(R.string.server_error_text), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    RafUtil.log("error", e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<PropertyDetail>> call, Throwable t) {
                // A network failure swaps the content for the retry page instead of showing a
                // snackbar.
                mCircularProgressBar.setVisibility(View.GONE);
                showErrorPage();

            }
        });
    }

    /*
     * When we get the property details response. This method loads all the properties.
     * Takes the property details from the global property details object
     * and displays in their respective views.*/

    public void loadPropertyDetails() {
        // Load Map
        Double lat = mPropertyDetail.getLat();
        Double lon = mPropertyDetail.getLongitude();

        // The map button is hidden only when both coordinates are exactly zero; any other pair
        // keeps it.
        if (lat == 0 && lon == 0) {
            mDetailShowMap.setVisibility(View.GONE);
        }

        // check if it is saved as shortlist item
        storePropertySummary();
        // Runs right after storePropertySummary, whose background task later builds the true-price
        // tabs. A bookmarked listing gets the filled icon; otherwise the icon is left as it is.
        setPropertyShortListStatus();
        // Setup Image Slider
        mGallerySlider.setAdapter(new ImageSliderAdapter());
        // The counter is refreshed from onPageScrolled as position + 1 over the total, so position
        // 1 of 3 images shows "2/3".
        mGallerySlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mDetailImageThumbnail.setText(String.valueOf(position + 1) + "/" + galleryImages.length);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (mPropertyDetail != null) {

            if (mPropertyDetail.getLandmark() != null) {
                landMarkLayout.setVisibility(View.VISIBLE);
                landMarkDevider.setVisibility(View.VISIBLE);
                landMarkName.setText(mPropertyDetail.getLandmark());
            } else {
                landMarkDevider.setVisibility(View.GONE);
                landMarkLayout.setVisibility(View.GONE);
            }
            if (mPropertyDetail.getHasCompletionCertificate() != null) {
                completionCertificateLayout.setVisibility(View.VISIBLE);
                if (mPropertyDetail.getHasCompletionCertificate().equals("true")) {
                    completionImageView.setImageResource(R.drawable.correct);
                    completionCertificateTextview.setText("Yes");
                } else {
                    completionCertificateTextview.setText("No");
                    completionImageView.setImageResource(R.drawable.cross);
                }
            } else {
                completionImageView.setVisibility(View.GONE);
                completionCertificateLayout.setVisibility(View.GONE);
                completionDevider.setVisibility(View.GONE);
            }
            if (mPropertyDetail.getHasOccupancyCertificate() != null) {
                occupationCertificateLayout.setVisibility(View.VISIBLE);
                if (mPropertyDetail.getHasOccupancyCertificate().equals("true")) {
                    occupationCertificateTextview.setText("Yes");
                    occupationImageView.setImageResource(R.drawable.correct);
                } else {
                    occupationCertificateTextview.setText("No");
                    occupationImageView.setImageResource(R.drawable.cross);
                }
            } else {
                occupationImageView.setVisibility(View.GONE);
                occupationCertificateLayout.setVisibility(View.GONE);
                occupationDevider.setVisibility(View.GONE);
            }
            if (mPropertyDetail.getApprovedBy() != null) {
                approvedByLayout.setVisibility(View.VISIBLE);
                approvebyDevider.setVisibility(View.VISIBLE);
                approvedByText.setText(mPropertyDetail.getApprovedBy());
            } else {
                approvebyDevider.setVisibility(View.GONE);
                approvedByLayout.setVisibility(View.GONE);
            }
            if (mPropertyDetail.getHasCommencementCertificate() != null) {
                if (mPropertyDetail.getHasCommencementCertificate().equals("true")) {
                    commencementCertificateTextview.setText("Yes");
                    commencementImageView.setImageResource(R.drawable.correct);
                } else {
                    commencementCertificateTextview.setText("No");
                    commencementImageView.setImageResource(R.drawable.cross);
                }
            } else {
                commencementCertificateLayout.setVisibility(View.GONE);
                commenceMentDevider.setVisibility(View.GONE);
                commencementImageView.setVisibility(View.GONE);
            }
            if (mPropertyDetail.getReraId() != null && !mPropertyDetail.getReraId().isEmpty()) {
                reraIdLayout.setVisibility(View.VISIBLE);
                reraTextView.setText(mPropertyDetail.getReraId());
            } else {
                reraIdLayout.setVisibility(View.GONE);
            }
        }
        // Builder Image
        mBuilderImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The logo is looked up in the SQLite cache under its trimmed URL. A miss downloads, shows
        // and stores the image; a hit decodes the cached bytes.
        String location = mPropertyDetail.getBuilderLogo();
        if (location != null) {
            location = location.trim();
            byte[] imgBytes = SQLiteHelper.getImageFromDB(this, location);
            if (imgBytes == null) {
                downloadAndSetPngImage(mBuilderImage, location, ImageView.ScaleType.FIT_CENTER);
            } else {
                loadImageFromCache(mBuilderImage, imgBytes, location, ImageView.ScaleType.FIT_CENTER, true);

            }
        }
        // With no approval ids the bank card is hidden; otherwise loadBankOffers adds one row per
        // matching bank.
        if (mPropertyDetail != null && mPropertyDetail.getBankApproval() != null
                && mPropertyDetail.getBankApproval().length > 0) {
            loadBankOffers();
        } else
            mBankOfferCard.setVisibility(View.GONE);

        loadAmenities();

        if (mPropertyDetail != null && mPropertyDetail.getProjectName() != null) {
            ((RobotoMediumTextView) findViewById(R.id.propertyName)).setText(mPropertyDetail.getProjectName());
            mListingName.setText(mPropertyDetail.getProjectName());
        }

        // Listing Location
        mListingLocation.setText(mPropertyDetail.getLocality());
        // Listing Price
        if (mPropertyDetail.isHidePrice()) {
            // When the price is hidden the features line is hidden too, so the BHK and per-area
            // text written later stays out of view.
            mPropertyPrice.setText("Price on Request");
            mPropertyFeatures.setVisibility(View.GONE);
        } else {
            String minPrice, maxPrice;
            // "estimate" selects the estimated min and max; any other template selects the final
            // prices. Equal display strings show one value after the rupee sign, and different
            // ones show "min - max".
            if (mPropertyDetail.getFinalPriceTemplate().equals("estimate")) {
                minPrice = AppMethods.GetAmountDisplayString(mPropertyDetail.getMinPrice());
                maxPrice = AppMethods.GetAmountDisplayString(mPropertyDetail.getMaxPrice());
            } else {
                minPrice = AppMethods.GetAmountDisplayString(mPropertyDetail.getMinFinalPrice());
                maxPrice = AppMethods.GetAmountDisplayString(mPropertyDetail.getMaxFinalPrice());
            }
            if (minPrice.equals(maxPrice)) {
                mPropertyPrice.setText("\u20B9 " + minPrice);
            } else {
                mPropertyPrice.setText("\u20B9 " + minPrice + " - " + maxPrice);
            }
        }

        if (mPropertyDetail.getBrochure() == null || mPropertyDetail.getBrochure().length == 0) {
            mDownloadBrochureSlice.setVisibility(View.GONE);
            if(findViewById(R.id.ll_brochure_similar_header )!=null)
            findViewById(R.id.ll_brochure_similar_header).setVisibility(View.GONE);

        }
        // A possession date of 0 shows "YET TO DECIDE". A non-zero date is formatted, and an empty
        // or null result leaves the view's existing text.
        String possessionString = "YET TO DECIDE";

        if (mPropertyDetail.getPossessionDate() != 0) {
            possessionString = DateUtils.getPossessionStringFromDate(DateUtils.getDateFromMillis(mPropertyDetail.getPossessionDate()));
            if (possessionString != null && !(possessionString.isEmpty())) {
                mLaunchPossesion.setText(possessionString);
            }
        } else {
            mLaunchPossesion.setText(possessionString);
        }

        if (mPropertyDetail.getProjectConstructionStatus() != null) {
            // Maps the status codes to labels. Unknown codes show "YET TO DECIDE", and a null
            // status leaves the view untouched.
            if (mPropertyDetail.getProjectConstructionStatus().equals("under_construction"))
                mConstructionStage.setText("UNDER CONSTRUCTION");
            else if (mPropertyDetail.getProjectConstructionStatus().equals("completed"))
                mConstructionStage.setText("COMPLETED");
            else if (mPropertyDetail.getProjectConstructionStatus().equals("rto"))
                mConstructionStage.setText("READY TO OCCUPY");
            else if (mPropertyDetail.getProjectConstructionStatus().equals("prelaunch"))
                mConstructionStage.setText("PRE-LAUNCH");
            else if (mPropertyDetail.getProjectConstructionStatus().equals("launch"))
                mConstructionStage.setText("LAUNCH");
            else
                mConstructionStage.setText("YET TO DECIDE");

        }
        // Pricing offer
        if (mPropertyDetail.getOffer() != null) {
            mPricingOffer.setVisibility(View.VISIBLE);
            mPricingOffer.setText(mPropertyDetail.getOffer());
        } else {
            mPricingOffer.setVisibility(View.GONE);
        }
        // Description
        if (mPropertyDetail.getProjectDescription() != null) {
            String Address = getResources().getString(R.string.address);
            // Newlines are stripped before HTML parsing. Concatenating the parsed Spanned with
            // strings keeps only its plain text, followed by a newline and "Address: line1,line2".
            mDetailDescription.setText(Html.fromHtml(mPropertyDetail.getProjectDescription().replace("\n", "")) + "\n" + Address + ": " + mPropertyDetail.getAddressLine1() + "," + mPropertyDetail.getAddressLine2());
        }

        mPropertyBuilder.setText(mPropertyDetail.getBuilderName());
        if (mPropertyDetail.getProjectSpecification() != null) {
            mSpecifications.setText(Html.fromHtml(mPropertyDetail.getProjectSpecification().replace("\n", "")));
        }
        mBuilderName.setText(mPropertyDetail.getBuilderName());

        if (mPropertyDetail.getBuilderDescription() != null) {
            mBuilderDescription.setText(Html.fromHtml(mPropertyDetail.getBuilderDescription().replace("\n", "")));
        }
        // The features line is built piece by piece. Each later part appends a bullet and its text
        // to whatever the view already holds.
        if (mPropertyDetail.getTotalPhases() != null && !mPropertyDetail.getTotalPhases().isEmpty()) {
            mPropertyAllFeatures.setText("No. Phases  " + mPropertyDetail.getTotalPhases());
        }
        if (mPropertyDetail.getTotalTowers() != null && !mPropertyDetail.getTotalTowers().isEmpty()) {
            mPropertyAllFeatures.setText(mPropertyAllFeatures.getText() + "    •    " + "No. Towers : " +
                    mPropertyDetail.getTotalTowers());
        }
        if (mPropertyDetail.getMaxFloorsClassification() != null && !mPropertyDetail.getMaxFloorsClassification().isEmpty()) {
            mPropertyAllFeatures.setText(mPropertyAllFeatures.getText() + "    •    " +
                    mPropertyDetail.getMaxFloors() + " Floors");
        }
        // Zero available units adds nothing.
        if (mPropertyDetail.getNoOfAvailableUnits() != 0) {
            mPropertyAllFeatures.setText(mPropertyAllFeatures.getText() + "    •    " + "Available Units " +
                    mPropertyDetail.getNoOfAvailableUnits());
        }
        if (mPropertyDetail.getIsModelFlatReady()) {
            mPropertyAllFeatures.setText(mPropertyAllFeatures.getText() + "    •    " + "Model flat available");

        }

        // Promotor Logo
        if (mPropertyDetail.getPromotorName() != null) {
            // The promotor block is shown only when a promotor name exists; the logo and
            // description inside it are each optional.
            findViewById(R.id.property_promotor_details).setVisibility(View.VISIBLE);
            if (mPropertyDetail.getPromotorLogo() != null) {
                mPromotorImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                byte[] imgBytes = SQLiteHelper.getImageFromDB(this, mPropertyDetail.getPromotorLogo().trim());
                if (imgBytes == null) {
                    downloadAndSetPngImage(mPromotorImage, mPropertyDetail.getPromotorLogo().trim(), ImageView.ScaleType.FIT_CENTER);
                } else {
                    loadImageFromCache(mPromotorImage, imgBytes, mPropertyDetail.getPromotorLogo().trim(), ImageView.ScaleType.FIT_CENTER, true);
                }
            }
            if (mPropertyDetail.getPromotorDescription() != null) {
                mPromotorDescription.setText(Html.fromHtml(mPropertyDetail.getPromotorDescription().replace("\n", "")));
            }
        } else {
            findViewById(R.id.property_promotor_details).setVisibility(View.GONE);
        }

        // Sets the initial counter, e.g. "1/5"; galleryImages must be non-null here.
        mDetailImageThumbnail.setText("1/" + galleryImages.length);

        if (mPropertyDetail.getSummary() != null) {
            // One summary shows its bedroom value, e.g. "3 BHK". Several summaries show the first
            // and last in delivery order, e.g. "2-4 BHK", but only when both ends have a bedroom
            // value.
            if (mPropertyDetail.getSummary().size() == 1) {
                String bhkValue = mPropertyDetail.getSummary().get(0).getBedRoom();
                if (bhkValue != null)
                    mPropertyFeatures.setText(String.format("%s BHK", bhkValue));
            } else {
                if (mPropertyDetail.getSummary().get(0).getBedRoom() != null &&
                        mPropertyDetail.getSummary().get(mPropertyDetail.getSummary().size() - 1).getBedRoom() != null) {
                    String bhkValue = mPropertyDetail.getSummary().get(0).getBedRoom() + "-" +
                            mPropertyDetail.getSummary().get(mPropertyDetail.getSummary().size() - 1).getBedRoom();
                    mPropertyFeatures.setText(String.format("%s BHK", bhkValue));
                }
            }

            // When the area type equals the carpet-area string resource, the carpet-area price per
            // unit is appended; otherwise the general per-unit price is.
            if (mPropertyDetail.isShowPriceSqft()) {
                if (mPropertyDetail.getAreaType().equals(getResources().getString(R.string.carpet_area))) {
                    mPropertyFeatures.setText(mPropertyFeatures.getText() + "    •    " + "₹ " + mPropertyDetail.getMinPricePerSqftCarpetArea() + " /" + mPropertyDetail.getMeasuringUnit());
                } else {
                    mPropertyFeatures.setText(mPropertyFeatures.getText() + "    •    " + "₹ " + mPropertyDetail.getmMinPricePerUnit() + " /" + mPropertyDetail.getMeasuringUnit());
                }
            }
        }

        // The fragment receives its details before the transaction commits. Any exception here is
        // swallowed.
        try {
            mNeighbourhoodFragment = new NeighbourhoodFragment();
            mNeighbourhoodFragment.mPropertyDetails = mPropertyDetail;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ll_neighbourhood_container, mNeighbourhoodFragment, "Neighbourhood")
                    .commit();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the inline contact form only to logged-out users, and only if the layout contains it.
     * It is called at the end of the unit-details response, so mPropertyDetail is set and the
     * true-price data is loaded.
     */
    public void initContactForm()
    {
        if (!Preferences.IsLoggedIn(this)){

            View contactForm = findViewById(R.id.pdp_contact_form_rl);

            if (contactForm != null)
            {
                // Index 2 holds the selected preference position passed on to login
                final String[] preferenceData = new String[4];
                // Index 2 starts at "0", so a login started before any spinner selection reports
                // the first preference.
                preferenceData[2] = "0";
                // Set before the listing info is read, so the scroll listener hides the floating
                // button even if this method returns early below.
                contactFormVisible = true;
                contactForm.setVisibility(View.VISIBLE);

                lazyLoadContactFormLogo();

                Spinner spinner;
                try {
                    // An empty list of unit labels returns here, before the title, login link and
                    // buttons are wired.
                    String listingInfo = getListingInfo();
                    if (listingInfo == null || listingInfo.isEmpty()) {
                        return;
                    }

                    List<String> rawData = new ArrayList<>();
                    final List<String> itemUnitId = new ArrayList<>();
                    final List<String> itemText = new ArrayList<>();
                    // Each entry is "label#!#unitUid", so "2 BHK <type>#!#17" yields label "2 BHK
                    // <type>" and uid "17". Duplicate labels are dropped, and a uid is added only
                    // when its entry has one, so itemUnitId can be shorter than itemText.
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
                                // Stored as text so it can be passed to the login screen as
                                // selPrefPosition.
                                preferenceData[2] = String.valueOf(position);
                                String bhk = "";
                                String sqft = "";
                                String selectedItem = itemText.get(position);
                                // The third space-separated word is taken as the property type: "2
                                // BHK <type>" yields "<type>", and a plot label "<area> <unit>
                                // Plot" yields "Plot". BHK labels set bhk to the text before "
                                // BHK"; others set sqft to the lower-cased text before " sqft".
                                // Any parsing error skips the tracking.
                                String propertyType = selectedItem.split(" ")[2].trim();
                                if (selectedItem.contains("BHK"))
                                    bhk = selectedItem.split(" BHK")[0].trim();
                                else
                                    sqft = selectedItem.toLowerCase().trim().split(" sqft")[0].trim();

                                // Position 0 is reported as the default preference and any other
                                // position as a changed one.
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

                    ArrayAdapter mPreferenceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, itemText);
                    mPreferenceAdapter.setDropDownViewResource(R.layout.single_textview);
                    spinner.setAdapter(mPreferenceAdapter);

                } catch (Exception e) {
                    RafUtil.log("xxx", e.getMessage());
                }

                TextView builderTitle = (TextView) findViewById(R.id.pdp_contact_form_title_tv);
                builderTitle.setText(mPropertyDetail.getBuilderName());

                // The span runs from "login" to the end of the sentence, so only the word "login"
                // is coloured and clickable.
                String signupOrLoginText = "Sign up to view builder contact or login";
                SpannableString signupSpan = new SpannableString(signupOrLoginText);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {

                        // Copies what the user already typed into a bundle so the login screen can
                        // prefill it. Request code 180 is then finished by onActivityResult in the
                        // same way as 190.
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
                            loginIntent.putExtra("after_login", 180);
                            startActivityForResult(loginIntent, 180);
                        }

                    }
                };
                // Both spans cover the same range; LinkMovementMethod is what makes the clickable
                // span respond to taps.
                signupSpan.setSpan(clickableSpan, signupOrLoginText.indexOf("login"), signupOrLoginText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                signupSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#077cc2")), signupOrLoginText.indexOf("login"), signupOrLoginText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView tvContactFormLogin = (TextView) findViewById(R.id.pdp_contact_form_login_tv);
                tvContactFormLogin.setText(signupSpan);
                tvContactFormLogin.setMovementMethod(LinkMovementMethod.getInstance());

                // Shared by the Get details button and the dial-code field, and dispatched on view
                // id.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int id = v.getId();
                        switch (id) {
                            case R.id.btn_get_details:
                                // Unlike the login link, this path validates the fields first and
                                // uses request code 190.
                                if (validateContactFormFields()) {
                                    View contactForm = findViewById(R.id.pdp_contact_form_rl);
                                    if (contactForm != null) {
                                        TextView mName = (EditText) contactForm.findViewById(R.id.contact_form_fragment_name);
                                        TextView mEmail = (EditText) contactForm.findViewById(R.id.contact_form_fragment_email);
                                        TextView mMobileNumber = (EditText) contactForm.findViewById(R.id.contact_form_fragment_mobile_no);
                                        TextView mCountryCode = (EditText) contactForm.findViewById(R.id.contact_form_fragment_dial_code);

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

                            // Opens the country picker. The selected code is written back as "+"
                            // followed by the code, and the listener then closes the dialog.
                            case R.id.contact_form_fragment_dial_code:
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
     * Runs every check without stopping at the first failure, so all invalid fields get a red hint
     * at once. Invalid mobile and email text is cleared so its hint shows; an empty name already
     * shows its hint.
     */
    private boolean validateContactFormFields()
    {
        boolean allGood = true;
        // Without the form there is nothing to validate, and the result is false.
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
            // The number must be exactly 10 characters. Any other length fails here, before the
            // pattern check.
            if (TextUtils.isEmpty(number) || number.length()!=10) {
                allGood = false;
                mMobileNumber.setText("");
                mMobileNumber.setHint(getString(R.string.invalid_mobile));
                mMobileNumber.setHintTextColor(getResources().getColor(R.color.colorAccent));
            }

            // The dial code and number are joined before matching Patterns.PHONE, so "+1" and
            // "5550001111" become "+15550001111".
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
            // An empty email fails both this check and the previous one; both set the same hint.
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
     * Waits 2 seconds on the main thread, then loads the builder logo into the form through the
     * same SQLite cache-then-download path as the other logos.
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
     * On a background thread, replaces all stored PropertySummary rows with this listing's
     * summaries, then builds the true-price tabs on the main thread. onPostExecute runs even when
     * storing failed, so building the tabs does not wait on a successful store.
     */
    public void storePropertySummary() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    // The Realm instance is opened on the background thread because a Realm
                    // instance may only be used on the thread that opened it.
                    Realm realm = RealmUtills.getRealm();
                    try {
                        realm.beginTransaction();
                        // Clears the whole table, so it only holds the most recently opened
                        // listing's summaries.
                        realm.delete(PropertySummary.class);
                        realm.commitTransaction();
                    } catch (Exception e) {

                    }

                    // All inserts share one transaction. On an error it is cancelled so no partial
                    // set is kept, and the error is rethrown to the outer catch, which prints it.
                    realm.beginTransaction();
                    try {
                    for (int index = 0; index < mPropertyDetail.getSummary().size(); index++) {
                        PropertySummary summary = realm.createObject(PropertySummary.class); // Create a new object
                        // Ids run from 1 to n in the order of getSummary.
                        summary.setId(index + 1);
                        summary.setArea(mPropertyDetail.getSummary().get(index).getArea());
                        summary.setPrice(mPropertyDetail.getSummary().get(index).getPrice());
                        summary.setPricePerUnitArea(mPropertyDetail.getSummary().get(index).getPricePerUnitArea());
                        if (mPropertyDetail.getSummary().get(index).getFloorPlans() != null && mPropertyDetail.getSummary().get(index).getFloorPlans().length > 0) {
                            // Only the first floor plan is stored; a missing or empty array stores
                            // an empty string.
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
                    } catch (Exception e) {
                        realm.cancelTransaction();
                        throw e;
                    }
                } catch (Exception ingored) {
                    System.out.println("Exception " + ingored.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                createFloorPlanTruePriceTabs();
            }

        }.execute();

    }

    /**
     * Builds one true-price tab per available property type, groups the summaries by property type
     * and shows the first group. It then starts the unit-details request whose response fills the
     * list.
     */
    public void createFloorPlanTruePriceTabs() {

        // The area strings are the raw values, or nine times them when the unit name contains
        // "ft"; for example, 120 becomes "1080".
        areaMin = String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit());
        areaMax = String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit());
        if (mPropertyDetail.getMeasuringUnit().toLowerCase().contains("ft")) {
            areaMin = String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit() * 9);
            areaMax = String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit() * 9);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        truePriceRecyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the list scrolls with the outer NestedScrollView instead of
        // on its own.
        truePriceRecyclerView.setNestedScrollingEnabled(false);

        // Without a numeric listing id the unit-details request cannot be made, so only a snackbar
        // is shown.
        if (!mPropertyDetail.getmListingIdInt().trim().isEmpty()) {
            TabLayout truePriceTabLayout = truePriceTablayout;

            TreeMap<Integer, PropertyTypeDetail> mPropertyType = null;
            // A TreeMap iterates its keys in ascending order, so tabs are added in ascending
            // property-type order.
            mPropertyType = mPropertyDetail.getAvailablePropertyTypes();

            Set set = mPropertyType.keySet();
            Iterator i = set.iterator();

            while (i.hasNext()) {

                Integer propertyType = (Integer) i.next();
                String propertyName = AppMethods.getProperTypeName(propertyType);
                truePriceTabLayout.addTab(truePriceTabLayout.newTab().setText(propertyName));

            }

            // Groups the summaries by property type. Because this is also a TreeMap, the tab
            // listener maps tab position n to its nth key in ascending order.
            final TreeMap<Integer, ArrayList<Summary>> summaryTreeMap = new TreeMap<>();

            int summaryLength = mPropertyDetail.getSummary().size();
            ArrayList<Summary> summaryArrayList = new ArrayList<>();
            pricingTitle.setText("Unit & Pricing");
            unitNumberText.setText("(" + summaryLength + ") Units");

            for (int index = 0; index < summaryLength; index++) {

                Summary summary = mPropertyDetail.getSummary().get(index);

                // Summaries with types 2, 2, 5 give {2: [a, b], 5: [c]}. A new list starts
                // whenever a new type appears, and existing lists are extended in place.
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
            // The lowest property type is shown first, matching tab 0. With zero summaries the map
            // is empty and firstKey throws NoSuchElementException.
            Integer i1 = summaryTreeMap.firstKey();
            summaryList = summaryTreeMap.get(i1);
            // The id must be plain decimal digits, since parseInt throws on anything else.
            listingId = Integer.parseInt(mPropertyDetail.getmListingIdInt());
            // Asynchronous: populateAdapter and initContactForm run later, from its response.
            getListingUnitDetails(listingId);

            truePriceTabSelectedListener = new TabLayout.OnTabSelectedListener() {

                // Key set of the grouped map, walked in ascending order to turn a tab position
                // into a property type.
                Set<Integer> keys = summaryTreeMap.keySet();

                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    tabPosition = tab.getPosition();

                    // Only positions 0 to 3 are handled; any higher position leaves summaryList
                    // unchanged.
                    if (tab.getPosition() == 0) {
                        Integer i = summaryTreeMap.firstKey();
                        summaryList = summaryTreeMap.get(i);
                    } else if (tab.getPosition() == 1) {

                        // Counts skipped keys until the counter reaches the tab position, then
                        // takes the current key. With keys {1, 3, 7}, tab 1 gives key 3 and tab 2
                        // gives key 7.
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
                    // Sets the count on the current adapter, which populateAdapter replaces just
                    // below.
                    if (truePriceAdapter != null && summaryList.size() != 0) {
                        truePriceAdapter.setItemCount(summaryList.size());
                    }
                    // The label returns to "More" because populateAdapter starts with at most four
                    // rows.
                    truePriceMore.setText("More");
                    // Uses the template, flags, name and area type stored by the unit-details
                    // response, or their initial values if that response has not arrived yet.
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
     * Rebuilds the true-price adapter from the current summaryList and moreflag. Lists over four
     * entries show the toggle and either all rows (expanded) or the first four (collapsed); lists
     * of four or fewer hide the toggle and show everything. Seven summaries, collapsed, show four
     * rows.
     */
    public void updateAdapter() {
        if (summaryList.size() > 4) {
            truePriceMore.setVisibility(View.VISIBLE);
            if (moreflag) {
                truePriceAdapter = new TruePriceAdapter(PropertyDetailActivity.this, areaType, summaryList, template, priceBreakupTemplate, showagreement, showPriceBreakUp, listingName, 2,
                        mPropertyDetail.getLocality(), mPropertyDetail.getMinPrice(), mPropertyDetail.getMaxPrice(),
                        String.valueOf(mPropertyDetail.getMinArea()), String.valueOf(mPropertyDetail.getMaxArea()),
                        mPropertyDetail.getPossessionDate(), "pdp", listingId, PropertyDetailActivity.this, moreflag, mPropertyDetail, tabPosition, hidePrice, packageDisplayName);

            } else {
                // Copies the first four entries into a new list, so the adapter's list does not
                // follow later changes to summaryList.
                ArrayList<Summary> List = new ArrayList<Summary>(summaryList.subList(0, 4));
                truePriceAdapter = new TruePriceAdapter(PropertyDetailActivity.this, areaType, List, template, priceBreakupTemplate, showagreement, showPriceBreakUp, listingName, 2,
                        mPropertyDetail.getLocality(), mPropertyDetail.getMinPrice(), mPropertyDetail.getMaxPrice(),
                        String.valueOf(mPropertyDetail.getMinArea()), String.valueOf(mPropertyDetail.getMaxArea()),
                        mPropertyDetail.getPossessionDate(), "pdp", listingId, PropertyDetailActivity.this, moreflag, mPropertyDetail, tabPosition, hidePrice, packageDisplayName);
            }
        } else {
            truePriceMore.setVisibility(View.GONE);
            truePriceAdapter = new TruePriceAdapter(PropertyDetailActivity.this, areaType, summaryList, template, priceBreakupTemplate, showagreement, showPriceBreakUp, listingName, 2,
                    mPropertyDetail.getLocality(), mPropertyDetail.getMinPrice(), mPropertyDetail.getMaxPrice(),
                    String.valueOf(mPropertyDetail.getMinArea()), String.valueOf(mPropertyDetail.getMaxArea()),
                    mPropertyDetail.getPossessionDate(), "pdp", listingId, PropertyDetailActivity.this, moreflag, mPropertyDetail, tabPosition, hidePrice, packageDisplayName);
        }

        truePriceRecyclerView.setAdapter(truePriceAdapter);
    }


    /**
     * Sorts summaryList and builds a new adapter that starts collapsed. It needs at least one
     * summary, because the first entry's type decides whether to sort.
     */
    public void populateAdapter(String template, boolean showPriceBreakUp, String listingName, String areaType, String priceBreakupTemplate,
              boolean hidePrice) {
        // Plot groups keep their delivered order. Other types are sorted by the bedroom string,
        // ignoring case; the comparison is textual, so "10" sorts before "2".
        if (!AppMethods.getProperTypeName(summaryList.get(0).getPropertyType()).equals("Plot")) {

            // Sorts in place. summaryList is the same list object held in the grouped map, so that
            // group stays sorted too.
            Collections.sort(summaryList, new Comparator<Summary>() {
                @Override
                public int compare(Summary arg0, Summary arg1) {
                    //Sorting BHK wise
                    return arg0.getBedroom().compareToIgnoreCase(arg1.getBedroom());
                }
            });
        }

        //adapter initialization
        if (summaryList.size() > 4) {
            // More than four summaries shows the first four and makes the toggle visible; the
            // toggle's label is set by the caller.
            ArrayList<Summary> List = new ArrayList<Summary>(summaryList.subList(0, 4));
            truePriceAdapter = new TruePriceAdapter(PropertyDetailActivity.this, areaType, List, template, priceBreakupTemplate, showagreement, showPriceBreakUp, listingName, 2,
                    mPropertyDetail.getLocality(), mPropertyDetail.getMinPrice(), mPropertyDetail.getMaxPrice(),
                    String.valueOf(mPropertyDetail.getMinArea()), String.valueOf(mPropertyDetail.getMaxArea()),
                    mPropertyDetail.getPossessionDate(), "pdp", listingId, PropertyDetailActivity.this, moreflag, mPropertyDetail, tabPosition, hidePrice, packageDisplayName);
            truePriceMore.setVisibility(View.VISIBLE);
        } else {
            truePriceAdapter = new TruePriceAdapter(PropertyDetailActivity.this, areaType, summaryList, template, priceBreakupTemplate, showagreement, showPriceBreakUp, listingName, 2,
                    mPropertyDetail.getLocality(), mPropertyDetail.getMinPrice(), mPropertyDetail.getMaxPrice(),
                    String.valueOf(mPropertyDetail.getMinArea()), String.valueOf(mPropertyDetail.getMaxArea()),
                    mPropertyDetail.getPossessionDate(), "pdp", listingId, PropertyDetailActivity.this, moreflag, mPropertyDetail, tabPosition, hidePrice, packageDisplayName);
            truePriceMore.setVisibility(View.GONE);
        }

        truePriceRecyclerView.setAdapter(truePriceAdapter);
    }

    //Get Listing Unit Details
    private void getListingUnitDetails(int listingId) {
        // Fetches the unit details of one listing and replaces the stored TruePriceUnit rows with
        // one row per floor of each unit summary. It also copies the listing settings into fields,
        // then fills the true-price list and shows the contact form.
        AppController.RestClient().getListingUnitDetails(listingId).enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                // Only a 200 response with a body is processed. A 404 is only printed, and any
                // other failure leaves the progress bar showing.
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        truePriceCircularBar.setVisibility(View.GONE);
                        truePriceMore.setVisibility(View.VISIBLE);
                        //refreshing db
                        Realm realm = RealmUtills.getRealm();
                        // Clears the previous listing's units in a separate transaction before
                        // parsing, so a later parse error cannot leave stale rows behind.
                        realm.beginTransaction();
                        realm.where(TruePriceUnit.class).findAll().deleteAllFromRealm();
                        realm.commitTransaction();
                        //get data from response
                        JSONObject object = new JSONObject(response.body().string());
                        // template, listingName, listingHidePrice and showAreaType are read with
                        // no presence check. A missing one throws, and the outer catch then skips
                        // both the list and the contact form.
                        template = object.getJSONObject("data").getJSONObject("listingInfo").getString("template");

                        // Optional fields are read only when present and not JSON null.
                        if (!object.getJSONObject("data").getJSONObject("listingInfo").isNull("showAgreementValue")) {
                            showagreement = object.getJSONObject("data").getJSONObject("listingInfo").getInt("showAgreementValue");
                        }

                        if (!object.getJSONObject("data").getJSONObject("listingInfo").isNull("listingStatusFinalPrice")) {
                            object.getJSONObject("data").getJSONObject("listingInfo").getInt("listingStatusFinalPrice");
                        }

                        if (!object.getJSONObject("data").getJSONObject("listingInfo").isNull("finalPriceStatus")) {
                            object.getJSONObject("data").getJSONObject("listingInfo").getInt("finalPriceStatus");
                        }

                        if (template != null && template.equals("exact"))
                            priceBreakupTemplate = "exact";
                        else
                            priceBreakupTemplate = "estimate";

                        listingName = object.getJSONObject("data").getJSONObject("listingInfo").getString("listingName");

                        // 1 hides prices; any other number shows them.
                        int hidePriceInt = object.getJSONObject("data").getJSONObject("listingInfo").getInt("listingHidePrice");
                        hidePrice = hidePriceInt == 1;

                        int showPriceBreakupInt = 0;
                        if (!object.getJSONObject("data").getJSONObject("listingInfo").isNull("showPriceBreakUp")) {
                            showPriceBreakupInt = object.getJSONObject("data").getJSONObject("listingInfo").getInt("showPriceBreakUp");
                        }
                        showPriceBreakUp = showPriceBreakupInt == 1;
                        areaType = object.getJSONObject("data").getJSONObject("listingInfo").getString("showAreaType");

                        TruePriceUnit unitDetails;
                        //popullating data into the db
                        realm.beginTransaction();
                        // Parsing errors are caught inside the transaction and finally commits it,
                        // so units parsed before the error are kept.
                        try {
                            JSONArray detailArray = object.getJSONObject("data").getJSONArray("data");
                            for (int i = 0; i < detailArray.length(); i++) {
                                JSONObject detailObject = detailArray.getJSONObject(i);
                                JSONArray floorArray = detailObject.getJSONArray("floor");
                                // A summary with no floors still gets one row, with floor id,
                                // floor number and parking all set to -1.
                                if (floorArray.length() == 0) {
                                    unitDetails = new TruePriceUnit();
                                    String summaryAreaString = detailObject.getString("listingUnitSummaryArea");
                                    // "None" marks a missing value and becomes -1. Other values
                                    // must parse as integers, so a decimal such as "1200.5" throws
                                    // and ends parsing.
                                    if (summaryAreaString.equals("None"))
                                        unitDetails.setUnitSummaryArea(-1);
                                    else
                                        unitDetails.setUnitSummaryArea(Integer.valueOf(summaryAreaString));
                                    String  summaryCarpetAreaString= detailObject.getString("listingUnitSummaryAreaCarpetArea");
                                    if (summaryCarpetAreaString.equals("None"))
                                        unitDetails.setUnitSummaryCarpetArea(-1);
                                    else
                                        unitDetails.setUnitSummaryCarpetArea(Integer.valueOf(summaryCarpetAreaString));
                                    String landAreaString = detailObject.getString("listingUnitSummaryLandArea");
                                    if (landAreaString.equals("None"))
                                        unitDetails.setUnitLandArea(-1);
                                    else
                                        unitDetails.setUnitLandArea(Integer.valueOf(landAreaString));
                                    unitDetails.setUnitAreaUid(detailObject.getInt("listingUnitSummaryAreaUid"));
                                    // Bedrooms parse as a double, so "2.5" is kept as 2.5; "None"
                                    // becomes -1.
                                    String bedroomString = detailObject.getString("listingUnitSummaryBedrooms");
                                    if (bedroomString.equals("None"))
                                        unitDetails.setUnitSummaryBedrooms(-1);
                                    else
                                        unitDetails.setUnitSummaryBedrooms(Double.valueOf(bedroomString));
                                    unitDetails.setFloorId(-1);
                                    unitDetails.setFloorNum(-1);
                                    unitDetails.setMaxParkingAvailable(-1);
                                    unitDetails.setPropertyType(Integer.valueOf(detailObject.getString("listingUnitSummaryPropertyTypeId")));
                                    unitDetails.setAreaMeasuringUnit(detailObject.getString("listingUnitSummaryLandAreaUnit"));
                                    unitDetails.setPricePerSqft(detailObject.getInt("listingUnitSummaryPricePerSqft"));
                                    realm.copyToRealm(unitDetails);
                                } else {
                                    // A summary with floors gets one row per floor, repeating the
                                    // summary fields and adding that floor's id, number and
                                    // maximum car parking.
                                    for (int j = 0; j < floorArray.length(); j++) {
                                        JSONObject floorObject = floorArray.getJSONObject(j);
                                        unitDetails = new TruePriceUnit();
                                        String summaryAreaString = detailObject.getString("listingUnitSummaryArea");
                                        if (summaryAreaString.equals("None"))
                                            unitDetails.setUnitSummaryArea(-1);
                                        else
                                            unitDetails.setUnitSummaryArea(Integer.valueOf(summaryAreaString));
                                        String landAreaString = detailObject.getString("listingUnitSummaryLandArea");
                                        if (landAreaString.equals("None"))
                                            unitDetails.setUnitLandArea(-1);
                                        else
                                            unitDetails.setUnitLandArea(Integer.valueOf(landAreaString));
                                        String summaryCarpetAreaString = detailObject.getString("listingUnitSummaryAreaCarpetArea");
                                        if (summaryCarpetAreaString.equals("None"))
                                            unitDetails.setUnitSummaryCarpetArea(-1);
                                        else
                                            unitDetails.setUnitSummaryCarpetArea(Integer.valueOf(summaryCarpetAreaString));
                                        String bedroomString = detailObject.getString("listingUnitSummaryBedrooms");
                                        if (bedroomString.equals("None"))
                                            unitDetails.setUnitSummaryBedrooms(-1);
                                        else
                                            unitDetails.setUnitSummaryBedrooms(Double.valueOf(bedroomString));
                                        unitDetails.setUnitAreaUid(detailObject.getInt("listingUnitSummaryAreaUid"));
                                        unitDetails.setFloorId(floorObject.getInt("id"));
                                        unitDetails.setFloorNum(floorObject.getInt("floor"));
                                        unitDetails.setMaxParkingAvailable(floorObject.getInt("maxCarPark"));
                                        unitDetails.setPropertyType(Integer.valueOf(detailObject.getString("listingUnitSummaryPropertyTypeId")));
                                        unitDetails.setAreaMeasuringUnit(detailObject.getString("listingUnitSummaryLandAreaUnit"));
                                        unitDetails.setPricePerSqft(detailObject.getInt("listingUnitSummaryPricePerSqft"));
                                        realm.copyToRealm(unitDetails);
                                    }
                                }

                            }

                        } catch (org.json.JSONException e) {
                            // Both catches log and close a loading dialog; the commit in finally
                            // still runs.
                            Log.v("TPFragment", "Json exception is" + e.getLocalizedMessage());
                            RafUtil.closeLoadingDialog(PropertyDetailActivity.this);
                        } catch (Exception e) {
                            Log.v("TPFragment", "exception is " + e.getLocalizedMessage());
                            RafUtil.closeLoadingDialog(PropertyDetailActivity.this);
                        } finally {
                            realm.commitTransaction();
                        }
                        // Runs after the commit, with the fields just read from listingInfo.
                        populateAdapter(template, showPriceBreakUp, listingName, areaType, priceBreakupTemplate,  hidePrice);

                        // Last step of the chain that starts in loadPropertyDetails; only here
                        // does the logged-out contact form appear.
                        initContactForm();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 404) {
                    // A 404 is only printed; the progress bar and the previous list stay as they
                    // were.
                    System.out.println("404 error");
                }
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                System.out.println("Ünit Detail API is failed");
            }
        });
    }

    /**
     * Looks up the static mListingId in the local bookmark table. A shortlisted listing gets the
     * filled icon; otherwise the icon is left as it is.
     */
    public void setPropertyShortListStatus() {
        boolean isBookmarked = BookmarkedItem.isPropertyBookmarked(mListingId, getApplicationContext());
        if (isBookmarked) {
            findViewById(R.id.property_short_list_icon).setBackgroundResource(R.drawable.black_fav_icon);
        }
    }

    /**
     * Asks the server to shortlist mListingId. Only a 200 response whose body says "true" adds the
     * local bookmark and fills the icon; every other outcome shows the generic error toast.
     */
    public void addToShortList() {
        String public_key = Preferences.GetApiPublicKey(this);
        AppController.RestClient().addToShortlist(public_key, mListingId).enqueue(new Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                if (response != null && response.body() != null && response.code() == HttpURLConnection.HTTP_OK) {
                    String shortlistStatus = response.body().getResponse();
                    if (shortlistStatus != null && shortlistStatus.equals("true")) {
                        AppMethods.toastMessage(getApplicationContext(), getString(R.string.propery_shortlist_success_msg));
                        BookmarkedItem.addFavouriteProperty(mListingId, mPropertyDetail, getApplicationContext());//add to db
                        findViewById(R.id.property_short_list_icon).setBackgroundResource(R.drawable.black_fav_icon);
                    } else {
                        AppMethods.toastMessage(getApplicationContext(), getString(R.string.error_toast_msg));
                    }
                } else {
                    AppMethods.toastMessage(getApplicationContext(), getString(R.string.error_toast_msg));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                AppMethods.toastMessage(getApplicationContext(), getString(R.string.error_toast_msg));
            }
        });

    }

    /**
     * Mirror of addToShortList: the server removal must succeed before the local bookmark is
     * deleted and the icon emptied.
     */
    public void removeFromShortList() {
        String public_key = Preferences.GetApiPublicKey(this);
        AppController.RestClient().removeFromShortlist(public_key, mListingId).enqueue(new Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                // A 200 response with a body counts as a removal only when its status string is
                // "true". The local bookmark is then deleted and the icon cleared.
                if (response != null && response.body() != null && response.code() == HttpURLConnection.HTTP_OK) {
                    String shortlistStatus = response.body().getResponse();
                    if (shortlistStatus != null && shortlistStatus.equals("true")) {
                        AppMethods.toastMessage(getApplicationContext(), getString(R.string.property_unshortlisted_success_msg));
                        BookmarkedItem.deleteBookmarkedProperty(mListingId, getApplicationContext());//delete from db
                        findViewById(R.id.property_short_list_icon).setBackgroundResource(R.drawable.black_fav_blank_icon);
                    } else {
                        AppMethods.toastMessage(getApplicationContext(), getString(R.string.error_toast_msg));
                    }

                } else {
                    AppMethods.toastMessage(getApplicationContext(), getString(R.string.error_toast_msg));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                AppMethods.toastMessage(getApplicationContext(), getString(R.string.error_toast_msg));
            }
        });

    }

    /**
     * Linear scan; for [3, 7, 9] and item 7 it returns true on the second comparison. A null array
     * throws.
     */
    public boolean isItemPresentInArray(int[] array, int item) {
        for (int i = 0; i < array.length; i++) {
            if (item == array[i])
                return true;
        }
        return false;
    }

    //Showing error page (no network page)
    public void showErrorPage() {
        // Hides the content and shows the offline page. Retry hides the page again and repeats the
        // whole details request.
        mDetailsNestedScrollView.setVisibility(View.INVISIBLE);
        mNoDataLayout.setVisibility(View.VISIBLE);

        ImageView mNocontentIcon = (ImageView) findViewById(R.id.no_data_icon);
        RobotoRegularTextView mNoContentText = (RobotoRegularTextView) findViewById(R.id.no_data_text);
        RobotoButton retryButton = (RobotoButton) findViewById(R.id.retry_button);
        retryButton.setText(getString(R.string.retry));
        mNoContentText.setText(getString(R.string.error_toast_msg));

        mNocontentIcon.setImageResource(R.drawable.offline_mode);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoDataLayout.setVisibility(View.GONE);
                getPropertyDetails();
            }
        });
    }

    //showing Bank offers
    public void loadBankOffers() {
        // Walks every bank in the local catalogue and keeps those whose id appears in the
        // listing's bank approvals, inflating one row for each.
        RealmResults<Bank> banks = RealmUtills.getRealm().where(Bank.class).findAll();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bankOfferView;
        ImageView bankLogo;
        for (Bank bank : banks) {
            if (isItemPresentInArray(mPropertyDetail.getBankApproval(),bank.getId())){
                bankOfferView = inflater.inflate(R.layout.property_detail_bank_offer_item, null);
                bankLogo = (ImageView) bankOfferView.findViewById(R.id.detail_bank_logo);
                bankLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                String url = "";
                if (bank.getLogo() != null) {
                    url = bank.getLogo().trim();
                }

                // A row is added only when there is a logo URL to show, so a bank without one gets
                // no row.
                if (!url.isEmpty()) {
                    byte[] imgBytes = SQLiteHelper.getImageFromDB(this, url);
                    if (imgBytes == null)
                        downloadAndSetPngImage(bankLogo, url, ImageView.ScaleType.FIT_CENTER);
                    else
                        loadImageFromCache(bankLogo, imgBytes, url, ImageView.ScaleType.FIT_CENTER, true);
                    mDetailsBankOffers.addView(bankOfferView);
                }

            }
        }
    }

    @OnClick(R.id.iv_tv_property_user_imp_button)
    public void openRightMenu() {

        Intent ProfileActivity = new Intent(this, NewProfileActivity.class);
        startActivity(ProfileActivity);
    }



    /**
     * Sorts the listing's amenity ids into five grids using the local amenity catalogue, then
     * appends free-text extra amenities to the other grid. Any exception is only logged, which can
     * leave the grids partly set.
     */
    public void loadAmenities() {

        try {
            RealmResults<Amenity> amenities = RealmUtills.getRealm().where(Amenity.class).findAll();
            ArrayList<Amenity> sportsAmenties = new ArrayList<Amenity>();
            ArrayList<Amenity> convenienceAmneties = new ArrayList<Amenity>();
            ArrayList<Amenity> projectAmneties = new ArrayList<Amenity>();
            ArrayList<Amenity> FlatAmenities = new ArrayList<Amenity>();
            ArrayList<Amenity> otherAmneties = new ArrayList<Amenity>();

            for (int i = 0; i < amenities.size(); i++) {
                // Group names decide the grid. "Health & Sports", "Health" and "Sports" share one
                // grid, "Project" and "Basic" share another, and unknown groups go to the other
                // grid.
                if (isItemPresentInArray(mPropertyDetail.getAmenityIds(), amenities.get(i).getAmenityId())) {
                    if (amenities.get(i).getAmenityGroup().equals("Flat")) {
                        FlatAmenities.add(amenities.get(i));
                    } else if (amenities.get(i).getAmenityGroup().equals("Health & Sports")) {
                        sportsAmenties.add(amenities.get(i));
                    } else if (amenities.get(i).getAmenityGroup().equals("Health")) {
                        sportsAmenties.add(amenities.get(i));
                    } else if (amenities.get(i).getAmenityGroup().equals("Sports")) {
                        sportsAmenties.add(amenities.get(i));
                    } else if (amenities.get(i).getAmenityGroup().equals("Convenience")) {
                        convenienceAmneties.add(amenities.get(i));
                    } else if (amenities.get(i).getAmenityGroup().equals("Project")) {
                        projectAmneties.add(amenities.get(i));
                    }else if (amenities.get(i).getAmenityGroup().equals("Basic")) {
                        projectAmneties.add(amenities.get(i));
                    } else {
                        otherAmneties.add(amenities.get(i));
                    }
                }
            }

            // The extra amenities come as a comma-separated string. "Gym,,Pool" adds two entries
            // because empty pieces are skipped, and each gets id 1 and an empty image URL.
            if(mPropertyDetail.getOtherAmenities()!=null  ){
                String[] otherAmnts = mPropertyDetail.getOtherAmenities().split(",");
                for (String  amnts : otherAmnts) {
                    if(!amnts.isEmpty())
                    {
                        // This new Amenity is only used for display and is not written to Realm.
                        Amenity amnty = new Amenity();
                        amnty.setAmenityGroup("Other");
                        amnty.setAmenityId(1);
                        amnty.setAmenityName(amnts);
                        amnty.setAmenityImageUrl("");
                        otherAmneties.add(amnty);
                    }

                }

            }

            mProjectAmenities.setExpanded(true);
            mFlatAmenities.setExpanded(true);
            mConvenienceAmenities.setExpanded(true);
            mHealthAmenities.setExpanded(true);
            mOtherAmenities.setExpanded(true);
            PropertyAmenitiesAdapter propertyAmenitiesAdapter;
            // A group with no entries hides its grid, its expand toggle and its title.
            if(projectAmneties.size()> 0){
                propertyAmenitiesAdapter = new PropertyAmenitiesAdapter(this, projectAmneties);
                mProjectAmenities.setAdapter(propertyAmenitiesAdapter);
            }
            else {
                mProjectAmenities.setVisibility(View.GONE);
                mExpandProjectAmenities.setVisibility(View.GONE);
                mProjectAmenitiesTitle.setVisibility(View.GONE);
            }

            if(FlatAmenities.size()> 0){
                propertyAmenitiesAdapter = new PropertyAmenitiesAdapter(this, FlatAmenities);
                mFlatAmenities.setAdapter(propertyAmenitiesAdapter);
            }
            else {
                mFlatAmenities.setVisibility(View.GONE);
                mExpandFlatAmenities.setVisibility(View.GONE);
                mFlatAmenitiesTitle.setVisibility(View.GONE);
            }

            if(convenienceAmneties.size()> 0){
                propertyAmenitiesAdapter = new PropertyAmenitiesAdapter(this, convenienceAmneties);
                mConvenienceAmenities.setAdapter(propertyAmenitiesAdapter);
            }
            else {
                mConvenienceAmenities.setVisibility(View.GONE);
                mConvenienceAmenitiesTitle.setVisibility(View.GONE);
                mExpandConvenienceAmenities.setVisibility(View.GONE);
            }

            if(sportsAmenties.size()> 0){
                propertyAmenitiesAdapter = new PropertyAmenitiesAdapter(this, sportsAmenties);
                mHealthAmenities.setAdapter(propertyAmenitiesAdapter);
            }
            else {
                mHealthAmenities.setVisibility(View.GONE);
                mExpandHealthAmenities.setVisibility(View.GONE);
                mHealthSportsAmenitiesTitle.setVisibility(View.GONE);
            }

            if(otherAmneties.size()> 0){
                propertyAmenitiesAdapter = new PropertyAmenitiesAdapter(this, otherAmneties);
                mOtherAmenities.setAdapter(propertyAmenitiesAdapter);
            }
            else {
                mOtherAmenities.setVisibility(View.GONE);
                mOtherAmenitiesTitle.setVisibility(View.GONE);
                mExpandOtherAmenities.setVisibility(View.GONE);
            }

        }
        catch (Exception e){
             RafUtil.log("xxx",e.getMessage());
        }

    }

    /**
     * Adds each name from AppConstant.PRODUCT_DETAIL_TABS to both rows, as text and as tag; the
     * tag is what the tab listener switches on.
     */
    public void loadLoadHeaderTabItems() {
        //add tab items dynamically
        for (int i = 0; i < AppConstant.PRODUCT_DETAIL_TABS.length; i++) {
            TabLayout.Tab tab = mDetailsHeaderTabs.newTab().setText(AppConstant.PRODUCT_DETAIL_TABS[i]).setTag(AppConstant.PRODUCT_DETAIL_TABS[i]);
            mDetailsHeaderTabs.addTab(tab);
            tab = mDetailsHeaderTabs_Blue.newTab().setText(AppConstant.PRODUCT_DETAIL_TABS[i]).setTag(AppConstant.PRODUCT_DETAIL_TABS[i]);
            mDetailsHeaderTabs_Blue.addTab(tab);

        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate.
        outState.putParcelable("nextIntent", nextIntent);
    }

    /**
     * Finishes actions that needed a login or another screen. Request codes 5 and 6 shortlist, 17
     * starts the pending intent, 2 sends a contact request, 160 forwards a neighbourhood tag, 180
     * and 190 finish the inline contact form, and 1 handles the brochure. Any exception only
     * closes the loading dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {



        // The install-referrer values are read once here and passed into each contact body built
        // below.
        String responseSource = Preferences.getInstallReferrerUtmSource(this);
        String responseMedium = Preferences.getInstallReferrerUtmMedium(this);
        String responseCampaign = Preferences.getInstallReferrerUtmCampaign(this);

        try {
            switch (requestCode) {

                case 5:
                case 6:
                    // A cancelled login does nothing.
                    if (resultCode == RESULT_OK) {
                        // A strip card that asked for this login sends its own listing id; that
                        // listing is shortlisted, not this screen's.
                        if (data.hasExtra("listingId")) {
                            PropertyDetail cardDetail = new PropertyDetail();
                            cardDetail.setListingId(data.getStringExtra("listingId"));
                            BookmarkedItem.addToBookmarks(this, cardDetail);
                            break;
                        }
                        Map<String, String> trackingAttributes = this
                                .getTrackingAttributes_Shortlist();
                        // Shortlists only when the listing is not already bookmarked. An existing
                        // bookmark only gets the shortlisted icon, so coming back from login never
                        // removes it.
                        if (!BookmarkedItem.isPropertyBookmarked(mListingId, getApplicationContext())) {
                            addToShortList();
                            trackingAttributes.put("eventType", "click_on_shortlist");
                            MixPanelUtil.trackEvent("Shortlist", trackingAttributes);
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes, this);
                        } else {
                            findViewById(R.id.property_short_list_icon).setBackgroundResource(R.drawable.shortlisted);

                        }
                    }
                    break;

                case 17:
                    // Whether the user is now logged in, not the result code, decides if the
                    // pending intent starts.
                    boolean isLogin = Preferences.IsLoggedIn(this);
                    if (isLogin) {
                        startActivity(nextIntent);
                    }
                    break;
                case 2:

                    if (resultCode == RESULT_OK) {
                        Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow("mobile_response");
                        trackingAttributes.put("pageType", "PDP");

                        // The bhk and property type come from the returned Intent. The listing id
                        // and builder come from a strip card when it asked for this login, and
                        // from mPropertyDetail otherwise.
                        String contactListingId = data.hasExtra("listingId") ? data.getStringExtra("listingId") : mPropertyDetail.getmListingIdInt();
                        // Integer.valueOf needs a numeric listing id; otherwise it throws, and the
                        // outer catch only closes the loading dialog.
                        ListingDetails listingDetails =  new ListingDetails(null,data.getStringExtra("bhk"),null, data.getStringExtra("propertyType") ,Integer.valueOf(contactListingId));
                        ListingBuilder listingBuilder = new ListingBuilder();
                        listingBuilder.setListingAddress(mPropertyDetail.getAddressLine1());
                        listingBuilder.setListingName(mPropertyDetail.getProjectName());
                        listingBuilder.setBuilderName(mPropertyDetail.getBuilderName());
                        // When a card sent its own listing id, its parcelled builder replaces the
                        // one built from this screen's data.
                        if (data.hasExtra("listingId"))
                            listingBuilder = data.getParcelableExtra("listingBuilder");

                        ContactBody contactBody = new ContactBody(Preferences.GetUserId(getApplicationContext()),"mobile_response","pdp",listingDetails,null, responseSource, responseMedium, responseCampaign);
                        ArrayList<ListingBuilder> listingBuilders = new ArrayList<>();
                        listingBuilders.add(listingBuilder);
                        // Sent through ContactBody.callContactApi, not through contactBuilder in
                        // this class.
                        contactBody.callContactApi(this, trackingAttributes, packageDisplayName, listingBuilders, false, null,contactListingId);
                    }
                    break;
                case 160:

                    if(resultCode == RESULT_OK){
                        // mNeighbourhoodFragment is set in loadPropertyDetails; the result's "tag"
                        // extra is forwarded to it.
                        mNeighbourhoodFragment.notifyClicked(data.getStringExtra("tag"));
                    }

                    break;
                case 180:
                case 190:
                    // Both codes come from the inline contact form: 180 from the login link and
                    // 190 from the validated Get details button.
                    if (resultCode != RESULT_OK) {
                        break;
                    }

                    //Smoothscroll to top and then complete contact form
                    mDetailsNestedScrollView.smoothScrollTo(0, 0);

                    // Hides the action panel before the delayed contact call starts.
                    View contact_acton_panel =findViewById(R.id.contact_action_panel);
                    contact_acton_panel.setVisibility(View.GONE);
                    //Report contact event
                    completeContactFlowAfterSmoothScroll(data);
                    break;

                case 1:
                    // Acts only if the user is logged in on return; the result code is not used.
                    if (Preferences.IsLoggedIn(this)) {
                        Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow("brochure-lead");

                        ListingDetails listingDetails = new ListingDetails( null,null, null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));
                        if (mPropertyDetail != null && mPropertyDetail.getmListingIdInt() != null)
                            listingDetails = new ListingDetails( null,null, null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));
                        else if (mPropertyDetail != null && mPropertyDetail.getListingId() != null)
                            listingDetails = new ListingDetails(mPropertyDetail.getListingId(), null, null,null,null);
                        String contactType = "brochure-lead";

                        // The first brochure request after login posts a lead, and a successful
                        // lead then starts the download. Later requests skip straight to the
                        // permission check and download.
                        if(!isDownloadBroucherLeadGenerated) {
                            ContactBody contactBody = new ContactBody(Preferences.GetUserId(this), contactType, "pdp", listingDetails, null, responseSource, responseMedium, responseCampaign);
                            this.contactBuilder(contactBody, trackingAttributes, contactType);
                        }else {
                            verifyStoragePermissions(this);
                        }
                    }
                break;


            }
        }catch (Exception e){
            RafUtil.closeLoadingDialog(this);
        }

    }

    /**
     * Completes contact flow after smooth scroll action
     *
     * @param data Result from intent
     */
    private void completeContactFlowAfterSmoothScroll(final Intent data) {

        // Ends the inline-form flow: the floating button is shown again and stops hiding on
        // scroll. 360 ms later a mobile_response contact is sent, using the bhk and property type
        // from the result intent.
        try{
             contactFormVisible =false;

        mContactBuilderNow.setVisibility(View.VISIBLE);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow("mobile_response");
                // Login is checked again when the delayed task runs, and the tracking event below
                // is sent either way.
                if (mPropertyDetail != null && Preferences.IsLoggedIn(getApplicationContext())) {

                    ListingDetails listingDetails = new ListingDetails( null,data.getStringExtra("bhk"), null, data.getStringExtra("propertyType"),Integer.valueOf(mPropertyDetail.getmListingIdInt()));
                    ListingBuilder listingBuilder = new ListingBuilder();
                    listingBuilder.setBuilderName(mPropertyDetail.getBuilderName());
                    listingBuilder.setListingName(mPropertyDetail.getProjectName());
                    listingBuilder.setListingAddress(mPropertyDetail.getAddressLine1());

                    String responseSource = Preferences.getInstallReferrerUtmSource(PropertyDetailActivity.this);
                    String responseMedium = Preferences.getInstallReferrerUtmMedium(PropertyDetailActivity.this);
                    String responseCampaign = Preferences.getInstallReferrerUtmCampaign(PropertyDetailActivity.this);

                    ContactBody contactBody = new ContactBody(Preferences.GetUserId(getApplicationContext()), "mobile_response", "pdp", listingDetails,null, responseSource, responseMedium, responseCampaign);
                    // The package name comes from the result intent, not from packageDisplayName.
                    contactBody.callContactApi(PropertyDetailActivity.this, trackingAttributes, data.getStringExtra("package_display_name"), listingBuilder, false);
                    RafUtil.log("xxx",data.getStringExtra("bhk") +"::"+data.getStringExtra("propertyType"));

                }
                trackingAttributes.put("eventType", "contact_form");
                MixPanelUtil.trackEvent("Click on Contact Builder", trackingAttributes);
            }
        }, 360);

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Picks the call-now number for the selected city from the slots stored in preferences. The
     * current time must lie strictly inside a slot; the day chooses the Sunday or weekday number,
     * and getIsHbaActive chooses between "HBA" and "Default" slots. Returns null when nothing
     * matches.
     */
    private String getDynamicPhoneNumber()
    {

        String cityName = Preferences.GetSelectedCity(this);
        String phoneN = null;
        try {
            Calendar cal;
            int minute;
            int hourofday;
            Double CurrentTime;
            cal = Calendar.getInstance();
            cal.get(Calendar.MILLISECOND);
            cal.get(Calendar.SECOND);
            minute = cal.get(Calendar.MINUTE);
            cal.get(Calendar.HOUR);
            hourofday = cal.get(Calendar.HOUR_OF_DAY);
            // time of day as hours.minutes, e.g. 14:30 -> 14.30
            CurrentTime = (hourofday * 1.0) + (minute / 100.0);

            System.out.println("Print current Time in Double "+CurrentTime);

            // A JSONException from reading the stored slots is printed, and the method returns
            // null.
            HashMap<String, ArrayList<DynamicPhoneNumber>> map = Preferences.getDynamicPhoneNumber(this,"save_dynamic_number");


            if (map.get(cityName) != null) {
                dynamicPhoneNumbers = map.get(cityName);

                for (int i = 0; i < dynamicPhoneNumbers.size(); i++) {

                    // Slot times in "HH:MM" form become hours.minutes by swapping ':' for '.'.
                    // "09:00" to "18:00" gives 9.0 and 18.0, so 14:30 (14.3) falls inside, while
                    // exactly 9:00 does not because both ends are exclusive.
                    String startHourString = dynamicPhoneNumbers.get(i).getTimeFrom().replace(":", ".");
                    String endHourString = dynamicPhoneNumbers.get(i).getTimeTo();
                    endHourString = endHourString.replace(":", ".");
                    Double startHour = Double.parseDouble(startHourString);
                    Double endHour = Double.parseDouble(endHourString);
                    // Visibility is set per slot, so the button reflects the last slot examined. A
                    // slot in range shows it, but if that slot's type does not match, a later
                    // out-of-range slot can hide it again.
                    if (CurrentTime > startHour && CurrentTime < endHour) {
                        callNowButton.setVisibility(View.VISIBLE);
                        // Sunday uses the Sunday number, and every other day uses the weekday
                        // number.
                        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            // Listings with getIsHbaActive equal to 1 need an "HBA" slot; all
                            // others need a "Default" slot.
                            if (mPropertyDetail.getIsHbaActive() == 1) {
                                if (dynamicPhoneNumbers.get(i).getListingType().equals("HBA")) {
                                    phoneN = dynamicPhoneNumbers.get(i).getSundayPhoneNumber();
                                    break;
                                }
                            } else {
                                if (dynamicPhoneNumbers.get(i).getListingType().equals("Default")) {

                                    phoneN = dynamicPhoneNumbers.get(i).getSundayPhoneNumber();
                                    break;
                                }

                            }
                        } else {

                            if (mPropertyDetail.getIsHbaActive() == 1) {
                                if (dynamicPhoneNumbers.get(i).getListingType().equals("HBA")) {
                                    phoneN = dynamicPhoneNumbers.get(i).getWeekdayPhoneNumber();
                                    break;
                                }
                            } else {
                                if (dynamicPhoneNumbers.get(i).getListingType().equals("Default")) {

                                    phoneN = dynamicPhoneNumbers.get(i).getWeekdayPhoneNumber();
                                    break;
                                }
                            }

                        }
                    }else{
                        callNowButton.setVisibility(View.GONE);
                    }


                }

            } else {
                // With no slots stored for the city, the button is hidden and the method returns
                // null.
                callNowButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phoneN;
    }

    @OnClick(R.id.call_now_btn)
    public void clickOnCallNow() {

        Map<String, String> attributes = new HashMap<>();
        attributes.put("android_app", "true");
        MixPanelUtil.trackEvent("Call Now", attributes);
        // Dials whatever getDynamicPhoneNumber chose when details arrived, which may be null.
        AppMethods.openDialerIntentWithPhoneNumber(this,dynamicPhoneNumber);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            finish();
            // Disabling the item makes further taps do nothing while the screen closes.
            item.setEnabled(false);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Central handler for the views registered in setClickListeners. The listing builder and
     * install-referrer values are prepared up front because several branches send contact requests
     * with them.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        Map<String, String> attributes = new HashMap<>();

        String installReferrerUtmSource = Preferences.getInstallReferrerUtmSource(PropertyDetailActivity.this);
        String installReferrerUtmMedium = Preferences.getInstallReferrerUtmMedium(PropertyDetailActivity.this);
        String installReferrerUtmCampaign = Preferences.getInstallReferrerUtmCampaign(PropertyDetailActivity.this);

        ListingBuilder listingBuilder = new ListingBuilder();
        if (mPropertyDetail != null) {
            listingBuilder.setBuilderName(mPropertyDetail.getBuilderName());
            listingBuilder.setListingName(mPropertyDetail.getProjectName());
            listingBuilder.setListingAddress(mPropertyDetail.getAddressLine1());
        }

        switch (view.getId()) {
            case R.id.property_short_list_icon:
                // Logged-in users toggle the shortlist based on the local bookmark. Logged-out
                // users go to login with request code 5, and onActivityResult shortlists after a
                // successful login.
                if (Preferences.IsLoggedIn(getApplicationContext())) {
                    Map<String, String> trackingAttributes = getTrackingAttributes_Shortlist();
                    if (!BookmarkedItem.isPropertyBookmarked(mListingId, getApplicationContext())) {
                        addToShortList();

                        trackingAttributes.put("eventType",
                                "click_on_shortlist");
                        MixPanelUtil.trackEvent("Shortlist",
                                trackingAttributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event",
                                trackingAttributes, this);

                    } else {
                        removeFromShortList();
                        trackingAttributes.put("eventType",
                                "click_on_de-shortlist");
                        MixPanelUtil.trackEvent("De-shortlist",
                                trackingAttributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event",
                                trackingAttributes, this);
                    }
                } else {
                    Intent loginIntent = new Intent(getApplicationContext(),
                            AuthenticationActivity.class);
                    loginIntent.putExtra("pageType", "PDP");
                    if (mPropertyDetail != null) {
                        if (mPropertyDetail.getProjectName() != null) {
                            loginIntent.putExtra("listing_name",
                                    mPropertyDetail.getProjectName());
                        }
                    }
                    loginIntent.putExtra("after_login", 5);
                    startActivityForResult(loginIntent, 5);
                }
                break;
            // Passes the coordinates, name, numeric id and city to MapActivity, and saves the
            // numeric id in preferences before starting it.
            case R.id.detail_show_map:
                Intent mapIntent = new Intent(getApplicationContext(), MapActivity.class);
                mapIntent.putExtra("listing_latitude",
                        mPropertyDetail.getLat());
                mapIntent.putExtra("listing_longitude",
                        mPropertyDetail.getLongitude());
                if (mPropertyDetail != null) {
                    if (mPropertyDetail.getProjectName() != null) {
                        mapIntent.putExtra("listing_name",
                                mPropertyDetail.getProjectName());
                    }
                }
                mapIntent.putExtra("listingId",
                        mPropertyDetail.getmListingIdInt());
                mapIntent.putExtra("city", mPropertyDetail.getCity());
                Preferences.SaveMapListingId(this, mPropertyDetail.getmListingIdInt());
                startActivity(mapIntent);
                break;
            case R.id.detail_image_thumbnail:
                intent = createGalleryIntentwithExtras(0);
                startActivity(intent);
                break;
            // Each amenity title shares a case with its toggle. " - " marks an expanded grid and "
            // + " a collapsed one.
            case R.id.expand_project_amenities:
            case R.id.project_amenities_title:
                if (mProjectAmenities.getVisibility() == View.GONE) {
                    mProjectAmenities.setVisibility(View.VISIBLE);
                    mExpandProjectAmenities.setText(" - ");
                } else {
                    mProjectAmenities.setVisibility(View.GONE);
                    mExpandProjectAmenities.setText(" + ");
                }
                break;
            case R.id.expand_flat_amenities:
            case R.id.flat_amenities_title:
                if (mFlatAmenities.getVisibility() == View.GONE) {
                    mFlatAmenities.setVisibility(View.VISIBLE);
                    mExpandFlatAmenities.setText(" - ");

                } else {
                    mFlatAmenities.setVisibility(View.GONE);
                    mExpandFlatAmenities.setText(" + ");
                }
                break;
            case R.id.expand_health_amenities:
            case R.id.health_sports_amenities_title:
                if (mHealthAmenities.getVisibility() == View.GONE) {
                    mHealthAmenities.setVisibility(View.VISIBLE);
                    mExpandHealthAmenities.setText(" - ");
                } else {
                    mHealthAmenities.setVisibility(View.GONE);
                    mExpandHealthAmenities.setText(" + ");
                }
                break;
            case R.id.expand_convenience_amenities:
            case R.id.convenience_amenities_title:
                if (mConvenienceAmenities.getVisibility() == View.GONE) {
                    mConvenienceAmenities.setVisibility(View.VISIBLE);
                    mExpandConvenienceAmenities.setText(" - ");
                } else {
                    mConvenienceAmenities.setVisibility(View.GONE);
                    mExpandConvenienceAmenities.setText(" + ");
                }
                break;
            case R.id.expand_other_amenities:
            case R.id.other_amenities_title:
                if (mOtherAmenities.getVisibility() == View.GONE) {
                    mOtherAmenities.setVisibility(View.VISIBLE);
                    mExpandOtherAmenities.setText(" - ");
                } else {
                    mOtherAmenities.setVisibility(View.GONE);
                    mExpandOtherAmenities.setText(" + ");
                }
                break;
            case R.id.true_price_more:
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

                break;
            // Collapsed text is limited to four lines with an ellipsis, and expanding removes the
            // limit. Only expanding is tracked.
            case R.id.description_show_more:
                attributes.clear();
                if (mDescriptionShowMore.getText().equals("Less")) {
                    mDescriptionShowMore.setText("More");
                    mDetailDescription.setMaxLines(4);
                    mDetailDescription.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    attributes.put("Section Type", "detail_description_more");
                    MixPanelUtil.trackEvent("Expand Section", attributes);
                    mDescriptionShowMore.setText("Less");
                    mDetailDescription.setMaxLines(Integer.MAX_VALUE);
                    mDetailDescription.setEllipsize(null);
                }
                break;
            case R.id.builder_show_more:
                attributes.clear();
                if (mBuilderShowMore.getText().equals("Less")) {
                    mBuilderShowMore.setText("More");
                    mBuilderDescription.setMaxLines(4);
                    mBuilderDescription.setEllipsize(TextUtils.TruncateAt.END);
                } else {

                    attributes.put("Section Type", "detail_builder_more");
                    MixPanelUtil.trackEvent("Expand Section", attributes);
                    mBuilderShowMore.setText("Less");
                    mBuilderDescription.setMaxLines(Integer.MAX_VALUE);
                    mBuilderDescription.setEllipsize(null);
                }
                break;

            case R.id.download_brochure_slice:
                // Logged-in users post a brochure lead directly, and a successful lead starts the
                // download. Logged-out users go to login with request code 1, which
                // onActivityResult continues. The click is tracked in both cases.
                if (Preferences.IsLoggedIn(getApplicationContext())) {
                    Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow("brochure-lead");

                    ListingDetails details;
                    details = new ListingDetails(null, null,
                            null, null);

                    // Prefers the numeric id and falls back to the string id. With neither, the
                    // empty details built above are sent.
                    if (mPropertyDetail != null && mPropertyDetail.getmListingIdInt() != null) {
                        details = new ListingDetails(null, null,
                                null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));
                    } else if (mPropertyDetail != null && mPropertyDetail.getListingId() != null) {
                        details = new ListingDetails(mPropertyDetail.getListingId(), null,
                                null, null, null);
                    }
                    String contactType = "brochure-lead";
                    ContactBody contactBody = new ContactBody(
                            Preferences.GetUserId(this),
                            contactType,
                            "pdp",
                            details,
                            null,
                            installReferrerUtmSource,
                            installReferrerUtmMedium,
                            installReferrerUtmCampaign);

                    contactBuilder(contactBody, trackingAttributes, contactType);
                } else {

                    Intent loginIntent = new Intent(getApplicationContext(),
                            AuthenticationActivity.class);
                    loginIntent.putExtra("pageType", "PDP");
                    loginIntent.putExtra("contactType", "brochure");
                    loginIntent.putExtra("listingInfo", getListingInfo());
                    if (mPropertyDetail != null) {
                        if (mPropertyDetail.getProjectName() != null) {
                            loginIntent.putExtra("listing_name",
                                    mPropertyDetail.getProjectName());
                        }
                    }
                    loginIntent.putExtra("after_login", 1);
                    startActivityForResult(loginIntent, 1);
                }
                trackDownloadBrochureClick();
                break;

            case R.id.promotor_show_more:
                attributes.clear();
                if (mPromotorShowMore.getText().equals("Less")) {
                    mPromotorShowMore.setText("More");
                    mPromotorDescription.setMaxLines(4);
                    mPromotorDescription.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    attributes.put("Section Type", "detail_promotor_more");
                    MixPanelUtil.trackEvent("Expand Section", attributes);
                    mPromotorShowMore.setText("Less");
                    mPromotorDescription.setMaxLines(Integer.MAX_VALUE);
                    mPromotorDescription.setEllipsize(null);
                }

                break;

            case R.id.specifications_show_more:
                attributes.clear();
                if (mSpecificationsShowMore.getText().equals("Less")) {
                    mSpecificationsShowMore.setText("More");
                    mSpecifications.setMaxLines(4);
                    mSpecifications.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    attributes.put("Section Type", "detail_specification_more");
                    MixPanelUtil.trackEvent("Expand Section", attributes);
                    mSpecificationsShowMore.setText("Less");
                    mSpecifications.setMaxLines(Integer.MAX_VALUE);
                    mSpecifications.setEllipsize(null);
                }
                break;

            case 2131296589: {
                // Scroll to the disclaimer card, keeping a 108dp offset from the top
                float HUNDRED_8_DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108.0f,
                        getResources().getDisplayMetrics());
                RafUtil.scrollToView(mDetailsNestedScrollView, disclaimerCardView, HUNDRED_8_DP);
                break;
            }

            case R.id.disclaimer_more:
                if (mDisclaimerMore.getText().equals("Less")) {
                    mDisclaimerMore.setText("More");
                    disclaimerDescription.setMaxLines(4);
                    disclaimerDescription.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    attributes.clear();
                    attributes.put("Section Type", "desclaimer_more");
                    MixPanelUtil.trackEvent("Expand Section", attributes);
                    mDisclaimerMore.setText("Less");
                    disclaimerDescription.setMaxLines(Integer.MAX_VALUE);
                    disclaimerDescription.setEllipsize(null);
                }
                break;

            // Logged-in users send a mobile_response contact immediately. Others go to login with
            // request code 2, carrying the listing info and builder.
            case R.id.contact_builder_now:
                Map<String, String> trackingAttributes
                        = getTrackingAttributes_ContactFlow("mobile_response");
                if (mPropertyDetail != null) {
                    if (Preferences.IsLoggedIn(getApplicationContext())) {
                        ListingDetails details;
                        details = new ListingDetails(null, null,
                                null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));

                        MixPanelUtil.trackPreferenceSelected("PDP", "Default", null, null, null);

                        // Set before the request, so contactBuilder's brochure dialog stays
                        // suppressed from now on.
                        isResponseGenerated = true;
                        ContactBody contactBody = new ContactBody(
                                Preferences.GetUserId(this),
                                "mobile_response",
                                "pdp",
                                details,
                                null,
                                installReferrerUtmSource,
                                installReferrerUtmMedium,
                                installReferrerUtmCampaign);
                        ArrayList<ListingBuilder> listingBuilders = new ArrayList<ListingBuilder>();
                        listingBuilders.add(listingBuilder);
                        contactBody.callContactApi(this, trackingAttributes,
                                packageDisplayName,
                                listingBuilders,
                                false, null, mPropertyDetail.getmListingIdInt());

                    } else {
                        Intent loginIntent = new Intent(getApplicationContext(),
                                AuthenticationActivity.class);
                        loginIntent.putExtra("pageType", "PDP");
                        loginIntent.putExtra("contactType",
                                "mobile_response");
                        loginIntent.putExtra("listingInfo", getListingInfo());
                        loginIntent.putExtra("listingBuilder", listingBuilder);

                        if (mPropertyDetail != null) {
                            if (mPropertyDetail.getProjectName() != null) {
                                loginIntent.putExtra("listing_name",
                                        mPropertyDetail.getProjectName());
                            }
                        }
                        loginIntent.putExtra("after_login", 2);
                        startActivityForResult(loginIntent, 2);
                    }
                }

                // Tracked whether or not the user is logged in, and even when details are not
                // loaded.
                trackingAttributes.put("eventType",
                        "click_on_contact_builder");
                MixPanelUtil.trackEvent("Click on Contact Builder", trackingAttributes);
                break;

            case R.id.textview_search:
                intent = new Intent(this, (HomeSearchActivity.class));
                startActivity(intent);

                attributes.clear();
                attributes.put("eventType",
                        "SEARCH CLICK");
                attributes.put("pageType",
                        "PDP");
                MixPanelUtil.trackEvent("Search Bar Tabbed In", attributes);

                SnowPlowUtil.trackSearchClick_snowplow("PDP", this);

                break;

            case R.id.share_on_watsApp:
                // Tries one messaging app's package first. If starting it throws, a general share
                // chooser is used instead.
                if (!shareUsingWhatsApp()) {
                    shareUsingDefaultIntent();
                }
                break;
        }

    }

    /**
     * Shows the brochure-downloaded dialog. For a logged-in user, its Proceed button marks a
     * response as generated, changes the contact button label and sends a mobile_response contact;
     * every button closes the dialog.
     */
    private void showDownloadBroucherDialog() {
        // The layout is given by a raw resource id; getDialog reuses the single dialog instance.
        dialog = getDialog(2131492938);
        dialog.show();
        final String installReferrerUtmSource = Preferences.getInstallReferrerUtmSource(PropertyDetailActivity.this);
        final String installReferrerUtmMedium = Preferences.getInstallReferrerUtmMedium(PropertyDetailActivity.this);
        final String installReferrerUtmCampaign = Preferences.getInstallReferrerUtmCampaign(PropertyDetailActivity.this);
        final Map<String, String> trackingAttributes =
                getTrackingAttributes_ContactFlow("mobile_response");
        // Also looked up by a raw resource id.
        TextView descriptionTextview = (TextView) dialog.findViewById(2131296503);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.tv_title);

        titleTextView.setText(getResources().getString(
                R.string.title_alert_broucher_downloaded));

        // The project name is wrapped in bold tags, and the string is parsed as HTML.
        String description = "The Brochure for " +
                "<b>" + mPropertyDetail.getProjectName() + "</b>" +
                " should be downloading to your device.";
        descriptionTextview.setText(Html.fromHtml(description));

        //initialise the click listeners
        dialog.findViewById(R.id.btn_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Preferences.IsLoggedIn(getApplicationContext())) {
                    // Prevents contactBuilder from showing this dialog again.
                    isResponseGenerated = true;
                    mContactBuilderNow.setText(getResources()
                            .getString(R.string.title_cta_we_will_contact_you));
                    ListingDetails details = new ListingDetails(null, null,
                            null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));

                    MixPanelUtil.trackPreferenceSelected("HOME", "Default", null, null, null);

                    ContactBody contactBody = new ContactBody(
                            Preferences.GetUserId(PropertyDetailActivity.this),
                            "mobile_response",
                            "pdp",
                            details,
                            null,
                            installReferrerUtmSource,
                            installReferrerUtmMedium,
                            installReferrerUtmCampaign);
                    contactBody.callContactApi(PropertyDetailActivity.this, trackingAttributes,
                            packageDisplayName,
                            null, false);
                }

                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the comma-separated unit labels used by the contact form and the login screen, each
     * as "label#!#unitUid". BHK units read "N BHK <type>", plots read "<area> <unit> Plot", and
     * units with neither are skipped. Labels are de-duplicated and sorted, and when a budget and
     * cost map exist the best-fitting unit is moved to the front.
     */
    private String getListingInfo() {
        String temp = "";
        String listingInfo = "";
        List<Summary> summaryList = null;
        List<String> propertyList = new ArrayList<>();
        try {

            // A null summary list throws inside the try, and the catch keeps whatever was
            // collected, possibly nothing.
            summaryList = mPropertyDetail.getSummary();
            for (Summary s : summaryList) {
                if (s.getBedRoom() != null && !s.getBedRoom().isEmpty()) {
                    temp = s.getBedRoom().trim() + " BHK "
                            + AppMethods.getProperTypeName(s.getPropertyType());
                } else if (s.getLandArea() != null && !s.getLandArea().isEmpty()) {
                    temp = s.getLandArea() + " " + s.getMeasuringUnit() + " Plot";
                } else {
                    continue;
                }
                temp = temp + "#!#" + s.getUnitUid();
                if (!propertyList.contains(temp)) {
                    propertyList.add(temp);
                }
            }
        } catch (Exception e) {
        }
        // A plain string sort, so "10 BHK ..." comes before "2 BHK ...".
        Collections.sort(propertyList);

        String stringMaxBudget = Preferences.GetKeyValue(this, "maxPrice");
        // Reordering needs both a stored maximum budget and a cost map from truePriceFragment.
        if (!stringMaxBudget.isEmpty()
                && (truePriceFragment != null && truePriceFragment.unitCostMap != null)) {
            Double id = (Double) 0d;
            Double currentPrice = (Double) 0d;
            Double minPrice = Double.MAX_VALUE;
            Double minId = (Double) 0d;
            Double maxBudget = Double.parseDouble(stringMaxBudget);
            // Picks the key with the highest cost still below the budget, and separately the key
            // with the lowest cost overall. With {2.0: 80, 3.0: 120}, a budget of 100 picks 2.0;
            // with a budget of 50 nothing is below it, so the cheapest key, 2.0, is used.
            for (Map.Entry<Double, Double> entry : truePriceFragment.unitCostMap.entrySet()) {
                if (entry.getValue() < maxBudget) {
                    if (entry.getValue() > currentPrice) {
                        id = entry.getKey();
                        currentPrice = entry.getValue();
                    }
                }
                if (minPrice > entry.getValue()) {
                    minId = entry.getKey();
                    minPrice = entry.getValue();
                }
            }
            // A chosen key of 0 is read as nothing below budget, so the cheapest key is used.
            if (id == 0d) {
                id = minId;
            }
            String scrollToItem = String.valueOf(id);
            int index;
            for (index = 0; index < propertyList.size(); index++) {
                // The first word of a label is compared as a decimal: "2 BHK ..." becomes "2.0"
                // and matches key 2.0 as written by String.valueOf.
                String bhkId = propertyList.get(index).split(" ")[0].trim();
                if (!bhkId.contains(".")) {
                    bhkId = bhkId + ".0";
                }
                if (bhkId.equals(scrollToItem)) {
                    break;
                }
            }

            // When no label matches, index equals the list size and is clamped to the last label,
            // which then moves to the front. An empty list gives -1, and nothing moves.
            index = Math.min(index, propertyList.size() - 1);
            if (index >= 0 && index < propertyList.size()) {
                String scrollBHK = propertyList.get(index);
                propertyList.remove(index);
                propertyList.add(0, scrollBHK);
            }
        }
        listingInfo = TextUtils.join(",", propertyList);
        return listingInfo;
    }

    private void shareUsingDefaultIntent() {
        try {
            // Plain-text share of the listing URL through a chooser; a failure shows a snackbar.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Roof and Floor");
            i.putExtra(android.content.Intent.EXTRA_TEXT, getShareUrl());
            startActivity(Intent.createChooser(i, "Share Using.."));
        } catch (Exception e) {
            Snackbar.make(mDetailsNestedScrollView, getString(R.string.toast_share_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the share text from the numeric id written in base 32 (12345 becomes "c1p"), the
     * selected city, and the project name with spaces turned into hyphens.
     */
    private String getShareUrl() {
        // listing id is shared in base 32
        String ListingId = Integer.toString(Integer.parseInt(mPropertyDetail.getmListingIdInt(), 10), 32);
        String city = Preferences.GetSelectedCity(this);
        String projectName = mPropertyDetail.getProjectName().replace(" ", "-");
        String url = "Hey check out this property in Homefinder.\nhttps://homefinder.example/" + city + "/"
                + projectName + "/pdp-" + ListingId;
        return url;
    }

    /**
     * The click is tracked before the attempt, so it is counted even when the app is missing and
     * the fallback runs.
     */
    private boolean shareUsingWhatsApp() {
        trackWhatsAppClickOnMixPanel();
        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, getShareUrl());
            startActivity(whatsappIntent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private void trackWhatsAppClickOnMixPanel() {
        try {
            HashMap<String, String> attributes = new HashMap<>();
            attributes.put("pageType", "PDP");
            attributes.put("Project Name", mPropertyDetail.getProjectName());
            MixPanelUtil.trackEvent("Click on Whatsapp Icon", attributes);
        } catch (Exception e) {
            RafUtil.log(".", e.getMessage());
        }
    }

    /**
     * Sends the brochure-click event with listing, price, area and property-type attributes; any
     * exception drops the event.
     */
    private void trackDownloadBrochureClick() {
        try {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("pageType", "PDP");
            attributes.put("eventType", "download_brochure");
            attributes.put("listingId", mPropertyDetail.getmListingIdInt());
            attributes.put("localities", mPropertyDetail.getLocality());
            attributes.put("responseType", "download_brochure");
            attributes.put("possessionDate", SnowPlowUtil.getPossessionDate(mPropertyDetail.getPossessionDate()));
            attributes.put("propertyTypes", get_house_type());
            attributes.put("minPrice", String.valueOf(mPropertyDetail.getMinPrice()));
            attributes.put("maxPrice", String.valueOf(mPropertyDetail.getMaxPrice()));
            // Area values are sent unchanged when the unit contains "ft" and multiplied by 9
            // otherwise.
            if (mPropertyDetail.getMeasuringUnit().toLowerCase().contains("ft")) {
                attributes.put("minArea", String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit()));
                attributes.put("maxArea", String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit()));
            } else {
                attributes.put("minArea", String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit() * 9));
                attributes.put("maxArea", String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit() * 9));
            }
            MixPanelUtil.trackEvent("Click on Download Brochure", attributes);
        } catch (Exception e) {
            // tracking failures are ignored
        }
    }

    /**
     * Comma separated list of the available property type keys.
     */
    private String get_house_type() {
        // Returns the available property-type keys joined by commas in ascending order, so keys 1
        // and 3 give "1,3".
        ArrayList<String> _propertyList = new ArrayList<>();
        for (Map.Entry<Integer, PropertyTypeDetail> entry : mPropertyDetail.getAvailablePropertyTypes().entrySet()) {
            Integer key = entry.getKey();
            if (!_propertyList.contains("" + key)) {
                _propertyList.add("" + key);
            }
        }
        return TextUtils.join(",", _propertyList);
    }

    /**
     * Requests the builder's project count and writes "n Live Projects" into mBuilderLiveProjects.
     * A 404 writes "No Live Projects", other error codes write a single space, and parse or
     * network failures write an empty string, which lets the next scroll retry.
     */
    public void getBuilderDetails() {
        if(mBuilderLiveProjects !=null){
            // Two spaces make the text non-empty at once, so scroll events during the request do
            // not start another one.
            mBuilderLiveProjects.setText("  ");
        }
        AppController.RestClient().getBuilderDetails(Preferences.GetApiPublicKey(this), mPropertyDetail.getBuilderId(), "1", "0")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        BuilderDetailApi builderDetailApi = null;
                        if (response != null && response.isSuccessful() && response.code() == 200) {

                            try {
                                String response_json = response.body().string();
                                builderDetailApi = new Gson().fromJson(response_json, BuilderDetailApi.class);
                                mBuilderLiveProjects.setText(String.format("%s Live Projects",String.valueOf(builderDetailApi.getNumFound())));
                            } catch (Exception exp) {
                                exp.printStackTrace();
                                mBuilderLiveProjects.setText("");
                            }
                        } else if (response.code() == 404) {

                            mBuilderLiveProjects.setText("No Live Projects");

                        } else {
                            mBuilderLiveProjects.setText(" ");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mBuilderLiveProjects.setText("");
                    }
                });

    }

    public void contactBuilder(ContactBody contactBody, final Map<String, String> trackingAttributes, final String contactType) {
        // Posts a contact or brochure lead. On a 200 response with seller details, it records
        // first-response analytics, then opens the dialer for mobile_response or starts the
        // brochure download for brochure types. It shows the brochure dialog while
        // isResponseGenerated is false, and a 403 only thanks the user.
        AppController.RestClient().postContact(Preferences.GetApiPublicKey(this), contactBody).enqueue(new Callback<ApiResponse<ContactResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ContactResponse>> call, Response<ApiResponse<ContactResponse>> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {

                        final ContactResponse contactResponse = response.body().getResponse();
                        if (contactResponse != null && contactResponse.getSellerDetails() != null) {

                            // facebook app event logging for response generated and paid response generated
                            boolean flag = Preferences.isResponseGeneratedFlag(PropertyDetailActivity.this);
                            // The first response ever logs a response event, plus a paid-response
                            // event when the listing has a package. Later responses log the paid
                            // event only if no paid response has been logged yet.
                            if (!flag) {
                                if (packageDisplayName != null && !packageDisplayName.isEmpty()) {
                                    FaceBookAppEventLogger.paidResponseGenerateEvent(PropertyDetailActivity.this);
                                    Preferences.SaveFirstPaidResponseGenerated(PropertyDetailActivity.this, true);
                                }
                                FaceBookAppEventLogger.responseGenerateEvevnt(PropertyDetailActivity.this);
                                Preferences.SaveResponseGeneratedFlag(PropertyDetailActivity.this, true);
                            } else {
                                if (!Preferences.isFirstPaidResponseGenerated(PropertyDetailActivity.this)) {
                                    if (packageDisplayName != null && !packageDisplayName.isEmpty()) {
                                        FaceBookAppEventLogger.paidResponseGenerateEvent(PropertyDetailActivity.this);
                                        Preferences.SaveFirstPaidResponseGenerated(PropertyDetailActivity.this, true);
                                    }
                                }
                            }

                            if (contactType.equals("mobile_response")) {


                                try {
                                    // ACTION_DIAL only opens the dialer with the seller number
                                    // filled in; the user still places the call. The two
                                    // preference values are saved only if the dialer started.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + contactResponse.getSellerDetails().getSellerMobile()));
                                    startActivity(intent);
                                    Preferences.SaveKeyValue(PropertyDetailActivity.this, "refreshContacted", "1");
                                    Preferences.SaveKeyValue(PropertyDetailActivity.this, "rightMenuDot", "1");
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else if (contactType.equals("brochure-lead") || contactType.equals("brochure")) {
                                // Set before the download starts, so a later brochure request
                                // after login skips the lead.
                                PropertyDetailActivity.this.isDownloadBroucherLeadGenerated = true;
                                verifyStoragePermissions(PropertyDetailActivity.this);
                            }
                            // The dialog appears after a successful contact unless a
                            // mobile_response was already generated on this screen.
                            if (!isResponseGenerated) {
                                showDownloadBroucherDialog();
                            }
                                trackingAttributes.put("eventType","response_success");
                            if(contactType.equals("brochure")){
                                MixPanelUtil.trackEvent("Response Success - verified user", trackingAttributes);
                            }else if(contactType.equals("brochure-lead")){
                                MixPanelUtil.trackEvent("Lead Success - verified user", trackingAttributes);
                            }
                            // Brochure types keep "response_success" as the event type, and every
                            // other type reports "click_on_contact_builder". In both cases
                            // responseType carries the contact type.
                            if (!contactType.equals("brochure-lead") && !contactType.equals("brochure")) {
                                    trackingAttributes.put("eventType","click_on_contact_builder");
                            }
                            trackingAttributes.put("responseType",contactType);
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes,PropertyDetailActivity.this);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else if (response.code() == 403) {
                    System.out.println("Error 403");
                    // A 403 shows a thank-you toast and nothing else; 404 and other codes are only
                    // printed.
                    Toast.makeText(PropertyDetailActivity.this, "Thanks for showing interest !!!", Toast.LENGTH_LONG).show();

                } else if (response.code() == 404) {
                    System.out.println("Error 404");
                } else {
                    System.out.println("Other Error");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ContactResponse>> call, Throwable t) {
                System.out.println("On failure Download brochure");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // external storage permission request
            case 1: {
                // Request code 1 comes from verifyStoragePermissions. A granted permission starts
                // the download on a new thread; a denial or an empty result shows a toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            downloadFile();
                        }
                    }).start();

                } else {


                    Toast.makeText(this, "Please give external storage permission for downloading.", Toast.LENGTH_LONG).show();


                }
                return;
            }

        }
    }

    /**
     * Queues the first brochure URL with DownloadManager into the public Downloads folder, named
     * after the project. The id is remembered for onComplete only if the query finds the queued
     * row, and any exception shows "Download failed..".
     */
    void downloadFile() {

        try {
            String fileUrl = mPropertyDetail.getBrochure()[0].trim();
            Uri Download_Uri = Uri.parse(fileUrl);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
            //Restrict the types of networks over which this download may proceed.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            //Set whether this download may proceed over a roaming connection.
            request.setAllowedOverRoaming(false);
            //Show this download in the system's downloads UI.
            request.setVisibleInDownloadsUi(true);
            // When the project name is missing, string concatenation makes the title and file name
            // "null.pdf".
            String notificationTitle = null;
            if(mPropertyDetail != null && mPropertyDetail.getProjectName() != null) {
                notificationTitle = mPropertyDetail.getProjectName();
            }
            //Set the title of this download, to be displayed in notifications (if enabled).
            request.setTitle(notificationTitle + ".pdf");
            //Set a description of this download, to be displayed in notifications (if enabled)
            request.setDescription("Downloading " + notificationTitle + ".pdf");
            //Set the local destination for the downloaded file to the public Downloads directory
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, notificationTitle + ".pdf");
            long refid = downloadManager.enqueue(request);
            // The cursor is closed after the check, whether or not a row was found.
            Cursor myDownload = downloadManager.query(new DownloadManager.Query().setFilterById(refid));
            if (myDownload.moveToFirst()) {
                synchronized (list) {
                    list.add(refid);
                }
            } else {
                Log.v("DownloadManagerService", "download list is empty");
            }
            myDownload.close();
        } catch (Exception e) {
            if(mNoDataLayout != null)
                Snackbar.make(mDetailsNestedScrollView, "Download failed..", Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches recommended projects and sets them to the recommendation fragment.
     */
    @Override
    public void getRecommendedProjects(int offset, int limit) {
        // Requests recommended projects for this listing and hands them to the fragment in
        // recommendations_fragment_container. The section is hidden when there are none or the
        // request fails.
        Map<String, String> urlParams = new ArrayMap<>();
        String selected_city = Preferences.GetSelectedCity(this);
        urlParams.put("city", selected_city);
        urlParams.put("type", "project");
        // Uses the raw intent extra as id, not the static field; without the extra the value is
        // null.
        urlParams.put("id", getIntent().hasExtra("listing_id_int") ? String.valueOf(getIntent().getExtras().get("listing_id_int")) : null);
        urlParams.put("offset", String.valueOf(offset));
        // An empty stored queue id falls back to "8".
        String calling_queue_id = Preferences.GetCallingQueueId(getApplicationContext());
        if (calling_queue_id.isEmpty())
            calling_queue_id = "8";
        urlParams.put("calling_queue_id", calling_queue_id);
        urlParams.put("limit", String.valueOf(limit));
        urlParams.put("sortparam", "reco_algo");
        final String public_key = Preferences.GetApiPublicKey(this);
        final RecommendedProjectsFragment fragment =
                (RecommendedProjectsFragment) getSupportFragmentManager().findFragmentById(R.id.recommendations_fragment_container);
        AppController.RestClient().getRecommendedProjects(public_key, urlParams)
                .enqueue(new Callback<BannersApi>() {
                    @Override
                    public void onResponse(Call<BannersApi> call, Response<BannersApi> response) {
                        if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                            try {
                                BannersApi bannersApiResponse = response.body();
                                if (fragment != null) {
                                    // The fragment's paging state is updated before the result is
                                    // checked, so an empty page still clears the loading flag.
                                    fragment.mIsLoading = false;
                                    fragment.mNumFound = bannersApiResponse.getNumFound();
                                    if (bannersApiResponse.getMessage().getResult() != null && bannersApiResponse.getMessage().getResult().size() > 0) {
                                        findViewById(R.id.rv_recommendation_layout).setVisibility(View.VISIBLE);
                                        findViewById(R.id.recommendations_fragment_container).setVisibility(View.VISIBLE);
                                        fragment.setRecommendedProjectsList(bannersApiResponse.getMessage());
                                    } else {
                                        findViewById(R.id.rv_recommendation_layout).setVisibility(View.GONE);
                                        findViewById(R.id.recommendations_fragment_container).setVisibility(View.GONE);
                                    }

                                }
                            } catch (NumberFormatException exp) {
                                exp.printStackTrace();
                                findViewById(R.id.rv_recommendation_layout).setVisibility(View.GONE);
                                findViewById(R.id.recommendations_fragment_container).setVisibility(View.GONE);

                            } catch (Exception exp) {
                                exp.printStackTrace();
                                findViewById(R.id.rv_recommendation_layout).setVisibility(View.GONE);
                                findViewById(R.id.recommendations_fragment_container).setVisibility(View.GONE);
                            }
                        } else {

                            findViewById(R.id.rv_recommendation_layout).setVisibility(View.GONE);
                            findViewById(R.id.recommendations_fragment_container).setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onFailure(Call<BannersApi> call, Throwable t) {

                        if (fragment != null) {

                            if (findViewById(R.id.rv_recommendation_layout) != null) {
                                findViewById(R.id.rv_recommendation_layout).setVisibility(View.GONE);
                            }
                            if (findViewById(R.id.recommendations_fragment_container) != null) {
                                findViewById(R.id.recommendations_fragment_container).setVisibility(View.GONE);
                            }
                            // The error message comes from a raw string resource id.
                            fragment.setError(getString(2131755078));
                        }


                    }
                });

    }

    /**
     * Opens the login screen and keeps the intent to continue with after login.
     **/
    @Override
    public void getLogin(final int afterPopulateIntent, String contactType, String template,Intent intent) {
        // Starts login on behalf of a fragment's action and keeps the fragment's intent in
        // nextIntent. The request code is the caller's afterPopulateIntent, so onActivityResult
        // starts nextIntent only when that code is 17.
        Intent intentLogin = new Intent(getApplicationContext(), AuthenticationActivity.class);
        nextIntent = intent;
        intentLogin.putExtra("pageType", "PDP");
        if (template != null) {
            // Any template other than the literal "template" is added under an empty extra key.
            if(!template.equals("template")){
                intentLogin.putExtra("", template);
            }

        }
        intentLogin.putExtra("contactType",contactType);
        intentLogin.putExtra("after_login", afterPopulateIntent);

        if (mPropertyDetail != null && mPropertyDetail.getProjectName() != null) {
            intentLogin.putExtra("listing_name", mPropertyDetail.getProjectName());
        }
        startActivityForResult(intentLogin, afterPopulateIntent);
    }

    /**
     * Fetches the places around the property's latlong and loads them into the neighbourhood fragment.
     */
    @Override
    public void getNeighbourhoodPlaces() {
        // Sends the listing's numeric id, the city, and "lat,long" built from the two coordinates,
        // e.g. "12.9,77.6". The parsed place types go into mNeighbourhoodFragment.
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("listingId", mPropertyDetail.getmListingIdInt());
        String mLatLong = mPropertyDetail.getLat() + "," + mPropertyDetail.getLongitude();
        urlParams.put("latlong", mLatLong);
        urlParams.put("city", mPropertyDetail.getCity());
        // Posted with a fixed key string rather than the public key the other requests use.
        AppController.RestClient().postNeighbourhoodItems("YOUR_NEIGHBOURHOOD_API_KEY", urlParams).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Neighbourhood mNeighbourhoodPlaces = null;
                if (response != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        String response_json = response.body().string();
                        mNeighbourhoodPlaces = new Gson().fromJson(response_json, Neighbourhood.class);
                        mNeighbourhoodFragment.loadItemInRecycleView(mNeighbourhoodPlaces.getNeighbourHoodTypes());
                    }catch (Exception e) {
                        RafUtil.log("NeighBourHood Api Fail",e.getMessage());
                    }
                }else if (response.code() == 404) {
                    RafUtil.log("NeighBourHood Api Fail","Error Code : 404");
                } else {
                    RafUtil.log("NeighBourHood Api Fail","Api Response is null");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches properties similar to the current one and sets them to the similar properties fragment.
     **/
    @Override
    public void getSimilarProperties(int offset, int limit) {

        // Builds the similar-properties query from the city, locality, possession date, the
        // summary at index tabPosition and the stored price bounds, then hands the results to the
        // fragment in similarity_fragment_container.
        Map<String, String> urlParams = new ArrayMap<>();
        String selected_city = Preferences.GetSelectedCity(this);
        urlParams.put("city", selected_city);
        String calling_queue_id = Preferences.GetCallingQueueId(getApplicationContext());
        if (calling_queue_id.isEmpty())
            calling_queue_id = "8";
        urlParams.put("limit", String.valueOf(limit));
        urlParams.put("sortparam", "sort_algo_dynamic");
        if (mPropertyDetail != null) {

            if(mPropertyDetail.getLocality() != null)
                urlParams.put("localities", mPropertyDetail.getLocality());
            if(String.valueOf(mPropertyDetail.getPossessionDate()) != null)
                urlParams.put("possessionStart", String.valueOf(mPropertyDetail.getPossessionDate()));


            // tabPosition indexes getSummary directly here, so it must be smaller than the number
            // of summaries.
            if(mPropertyDetail.getSummary().get(tabPosition).getBedroom() != null)
                urlParams.put("bedrooms", mPropertyDetail.getSummary().get(tabPosition).getBedroom());
            urlParams.put("propertyTypes", String.valueOf(mPropertyDetail.getSummary().get(tabPosition).getPropertyType()));
        }
        // The price bounds are whatever values are stored, possibly empty.
        String stormMaxPrice = Preferences.GetKeyValue(this, "maxPrice");
        urlParams.put("priceMax", stormMaxPrice);
        String stormMinPrice = Preferences.GetKeyValue(this, "minPrice");
        urlParams.put("priceMin", stormMinPrice);
        urlParams.put("offset", String.valueOf(offset));

        final String public_key = Preferences.GetApiPublicKey(this);
        final SimilarPropertiesFragment fragment =
                (SimilarPropertiesFragment) getSupportFragmentManager().findFragmentById(R.id.similarity_fragment_container);
        AppController.RestClient().getSimilarProperties(public_key, urlParams)
                .enqueue(new Callback<BannersApi>() {
                    @Override
                    public void onResponse(Call<BannersApi> call, Response<BannersApi> response) {
                        if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                            try {
                                BannersApi bannersApiResponse = response.body();
                                if (fragment != null) {
                                    // Results fill the fragment. An empty first page hides the
                                    // section, while an empty later page keeps what is already
                                    // shown.
                                    if (bannersApiResponse.getMessage().getResult() != null && bannersApiResponse.getMessage().getResult().size() > 0) {
                                        findViewById(R.id.similar_properties_layout).setVisibility(View.VISIBLE);
                                        findViewById(R.id.similarity_fragment_container).setVisibility(View.VISIBLE);
                                        fragment.setSimilarProjectsList(bannersApiResponse.getMessage());
                                    } else if (offset == 0) {
                                        findViewById(R.id.similar_properties_layout).setVisibility(View.GONE);
                                        findViewById(R.id.similarity_fragment_container).setVisibility(View.GONE);
                                    }

                                }

                            } catch (NumberFormatException exp) {
                                exp.printStackTrace();
                                findViewById(R.id.similar_properties_layout).setVisibility(View.GONE);
                                findViewById(R.id.similarity_fragment_container).setVisibility(View.GONE);

                            } catch (Exception exp) {
                                exp.printStackTrace();
                                findViewById(R.id.similar_properties_layout).setVisibility(View.GONE);
                                findViewById(R.id.similarity_fragment_container).setVisibility(View.GONE);
                            }
                        } else {

                            findViewById(R.id.similar_properties_layout).setVisibility(View.GONE);
                            findViewById(R.id.similarity_fragment_container).setVisibility(View.GONE);

                        }
                    }
                    @Override
                    public void onFailure(Call<BannersApi> call, Throwable t) {

                        if (fragment != null) {

                            if (findViewById(R.id.similar_properties_layout) != null) {
                                findViewById(R.id.similar_properties_layout).setVisibility(View.GONE);
                            }
                            if (findViewById(R.id.similarity_fragment_container) != null) {
                                findViewById(R.id.similarity_fragment_container).setVisibility(View.GONE);
                            }
                        }


                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Clears shared state this screen left behind: the neighbourhood selection, the
        // callback-interest flag and the stored TruePriceUnit rows.
        super.onDestroy();
        NeighbourhoodAdapter.setselectedPosition(0);
        Preferences.SaveIsInterestedInCallback(getApplicationContext(), false);

        try {
            Realm realm = RealmUtills.getRealm();
            realm.beginTransaction();
            realm.where(TruePriceUnit.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
            // Unregistered inside the same try as the Realm cleanup, so a Realm error skips it.
            unregisterReceiver(onComplete);
        } catch (Exception e) {
        }
        // Drops the prefetch listener so a download that finishes afterwards does not continue the
        // chain.
        imageDownloadListener = null;
    }

    private Intent createGalleryIntentwithExtras(int index) {
        // Carries the listing's price, area, id, locality, possession, package and builder data,
        // plus the gallery array and the index to open.
        Intent galleryIntent = new Intent(getApplicationContext(), GalleryActivity.class);
        galleryIntent.putExtra("minPrice", mPropertyDetail.getMinPrice());
        galleryIntent.putExtra("maxPrice", mPropertyDetail.getMaxPrice());
        galleryIntent.putExtra("minAreaInMeasuringUnit", mPropertyDetail.getmMinAreaInMeasuringUnit());
        galleryIntent.putExtra("maxAreaInMeasuringUnit", mPropertyDetail.getmMaxAreaInMeasuringUnit());
        galleryIntent.putExtra("minPricePerUnit", mPropertyDetail.getmMinPricePerUnit());
        galleryIntent.putExtra("maxPricePerUnit", mPropertyDetail.getmMaxPricePerUnit());
        galleryIntent.putExtra("listingIntId", mPropertyDetail.getmListingIdInt());
        galleryIntent.putExtra("listingId", mPropertyDetail.getListingId());
        galleryIntent.putExtra("locality", mPropertyDetail.getLocality());
        galleryIntent.putExtra("possessionDate", mPropertyDetail.getPossessionDate());
        galleryIntent.putExtra("measuringUnit", mPropertyDetail.getMeasuringUnit());

        galleryIntent.putExtra("package_display_name", packageDisplayName);
        if(mPropertyDetail != null && mPropertyDetail.getProjectName() != null) {
            galleryIntent.putExtra("projectName", mPropertyDetail.getProjectName());
        }
        galleryIntent.putExtra("builderName", mPropertyDetail.getBuilderName());
        galleryIntent.putExtra("address_line", mPropertyDetail.getAddressLine1());

        galleryIntent.putExtra("galleryImages", galleryImages);
        galleryIntent.putExtra("selectedImageIndex", index);
        return galleryIntent;
    }

    public Map<String, String> getTrackingAttributes_ContactFlow(String contactType){
        // Starts from the shortlist attributes and adds the contact-type label from
        // AppConstant.getContactTypeMap, plus the stored dnd and whitelist statuses.
        Map<String, String> m_TrackingAttributeMap = getTrackingAttributes_Shortlist();
        m_TrackingAttributeMap.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        m_TrackingAttributeMap.put("dndStatus", Preferences.GetKeyValue(getApplicationContext(), "dndStatus"));
        m_TrackingAttributeMap.put("whiteListStatus", Preferences.GetKeyValue(getApplicationContext(), "whiteListStatus"));
        return m_TrackingAttributeMap;
    }


    public Map<String, String> getTrackingAttributes_Shortlist(){
        // Any exception stops filling but still returns the map, so with no details loaded only
        // pageType and widgetName are present. Area is sent raw for units containing "ft" and
        // multiplied by 9 otherwise.
        Map<String, String> m_TrackingAttributeMap = new HashMap<>();
        try {
            m_TrackingAttributeMap.put("pageType", "PDP");
            m_TrackingAttributeMap.put("widgetName", "");
            m_TrackingAttributeMap.put("listingId", mPropertyDetail.getmListingIdInt());
            m_TrackingAttributeMap.put("minPrice", String.valueOf( mPropertyDetail.getMinPrice() ) );
            m_TrackingAttributeMap.put("maxPrice", String.valueOf( mPropertyDetail.getMaxPrice()  ) );
            if (mPropertyDetail.getMeasuringUnit().toLowerCase().contains("ft")) {
                m_TrackingAttributeMap.put("minArea", String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit()));
                m_TrackingAttributeMap.put("maxArea", String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit()));
            }
            else {
                m_TrackingAttributeMap.put("minArea", String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit()*9));
                m_TrackingAttributeMap.put("maxArea", String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit()*9));
            }
            m_TrackingAttributeMap.put("localities", mPropertyDetail.getLocality());
            m_TrackingAttributeMap.put("rank", "");
            m_TrackingAttributeMap.put("possessionDate", SnowPlowUtil.getPossessionDate(mPropertyDetail.getPossessionDate()));
            m_TrackingAttributeMap.put("propertyTypes", get_house_type());
        } catch (Exception ex) { }
        return m_TrackingAttributeMap;
    }

    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url, final ImageView.ScaleType scaleType, final boolean isPng) {
        // Decodes the cached bytes on a new thread and sets the bitmap on the main thread. If
        // decoding yields nothing, the image is downloaded again by the PNG or the photo path,
        // according to isPng.
        Thread t = new Thread(new Runnable() {
            public void run() {
                final Bitmap bmp = RafUtil.getImage(imgByte);
                if (bmp != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                            ivImage.setScaleType(scaleType);
                            ivImage.setImageBitmap(bmp);
                            }
                            catch (Exception ex){

                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(isPng) {
                                    downloadAndSetPngImage(ivImage, url, scaleType);
                                }
                                else{
                                    downloadAndSetImage(ivImage, url, scaleType);
                                }
                            }
                            catch (Exception ex){

                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    private void downloadAndSetImage(final ImageView imageView, final String _url, final ImageView.ScaleType scaleType){
        // Shows a progress drawable spinning 45000 degrees over 180 seconds, i.e. 250 degrees per
        // second, until the download finishes. The bitmap is fetched on a background task with
        // spaces in the URL encoded as %20, then scaled to the screen width.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.progress_circle);

        imageView.animate().setDuration(180000);
        imageView.animate().rotationBy(45000).setInterpolator(new LinearInterpolator()).start();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    bmp = RafUtil.normalizeImageDimension(bmp, RafUtil.getScreenWidth(getWindowManager().getDefaultDisplay()));
                } catch (OutOfMemoryError | Exception e) {
                    bmp = null;
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                // On success the spinner stops, the bitmap is shown, and its bytes are stored in
                // SQLite on a new thread under the original, unencoded URL. On failure the spinner
                // keeps running.
                if (result != null) {
                    if(imageView != null) {
                        imageView.setScaleType(scaleType);
                        imageView.animate().cancel();
                        imageView.setRotation(0);
                        imageView.setImageBitmap(result);
                        imageView.setTag("");
                    }

                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            SQLiteHelper.insertImage(getApplicationContext(), RafUtil.getBytes(result), _url);
                        }
                    });
                    t.start();
                }
            }
        }.execute();
    }

    private void downloadAndSetPngImage(final ImageView imageView, final String _url, final ImageView.ScaleType scaleType){
        // Same flow as downloadAndSetImage, except the bitmap is normalised with
        // RafUtil.normalizePNG_ImageDimension and cached as PNG bytes. Errors are only logged, so
        // a decoded but unnormalised bitmap can still be returned.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.progress_circle);

        imageView.animate().setDuration(180000);
        imageView.animate().rotationBy(45000).setInterpolator(new LinearInterpolator()).start();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    bmp = RafUtil.normalizePNG_ImageDimension(bmp, 207);
                } catch (Exception | OutOfMemoryError e) {
                    RafUtil.log("xxx", e.getMessage());
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    imageView.setScaleType(scaleType);
                    imageView.animate().cancel();
                    imageView.setRotation(0);
                    imageView.setImageBitmap(result);

                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            SQLiteHelper.insertImage(getApplicationContext(), RafUtil.getBytesFromPng(result), _url);
                        }
                    });
                    t.start();
                }
            }
        }.execute();
    }

    /**
     * Pager adapter over galleryImages with one page per image. Each page loads from the SQLite
     * cache or downloads, and tapping a page opens the gallery at its index. Creating the adapter
     * starts a prefetch chain for later images.
     */
    public class ImageSliderAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;
        int currentCacheIndex;

        public ImageSliderAdapter() {
            initializeImageCaching();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.activity_gallery_slider_item, container, false);

            ImageView image = (ImageView) view.findViewById(R.id.image);
            // The URL is adjusted for screen density before both the cache lookup and the
            // download, so the cache key includes that choice.
            final String url = RafUtil.getAppropriateImageUrl(galleryImages[position].getReference().trim(), RafUtil.getDeviceDensity(getResources()));

            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            byte [] imgBytes = SQLiteHelper.getImageFromDB(getApplicationContext(), url);
            if(imgBytes == null)
            {
                downloadAndSetImage(image, url, ImageView.ScaleType.FIT_XY);
            }
            else {
                loadImageFromCache(image, imgBytes, url, ImageView.ScaleType.FIT_XY, false);
            }

            // position is captured per page, so the gallery opens at the image that was tapped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(createGalleryIntentwithExtras(position));
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // galleryImages must be set before the pager asks for the count.
            return galleryImages.length;
        }



        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page objects are the inflated views themselves.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);
            notifyDataSetChanged();
        }

        private void initializeImageCaching() {
            // Starts at 1; cacheNextImage moves it forward before each download.
            currentCacheIndex = 1;
            // Each finished download calls cacheNextImage again, so prefetching proceeds one image
            // at a time.
            imageDownloadListener = new ImageDownloadListener() {
                @Override
                public void onTaskFinished() {
                    cacheNextImage();
                }
            };
            cacheNextImage();
        }

        // Prefetches the next gallery images ahead of the current slide, one after another.
        public void cacheNextImage() {
            // Runs waitTime milliseconds later on the main thread.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The next index is at least two past the current page and at least one
                        // past the previous index. With page 0 the chain caches indices 2 to 8;
                        // index 9 fails the bound, so no download starts, no callback arrives and
                        // the chain stops.
                        currentCacheIndex = Math.max(mGallerySlider.getCurrentItem() + 2, currentCacheIndex + 1);
                        if (currentCacheIndex < galleryImages.length
                                && currentCacheIndex < mGallerySlider.getCurrentItem() + 9) {
                            String url = RafUtil.getAppropriateImageUrl(galleryImages[currentCacheIndex].getReference().trim(), RafUtil.getDeviceDensity(getResources()));
                            NetworkUtil.downloadAndCacheImage(url, getApplicationContext(), imageDownloadListener);
                        }
                    } catch (Exception e) {
                        RafUtil.log("Oops", "error while trying to cache image");
                    }
                }
            }, waitTime);
        }
    }

    /**
     * Creates and shows an empty AlertDialog only on the first call, then inflates the given
     * layout, sets it as the content and shows the dialog on every call. Callers look up their
     * views on the returned dialog.
     */
    public Dialog getDialog(int id) {
        if(dialog == null) {
            dialog = new AlertDialog.Builder(this).show();
            dialog.setCancelable(true);
        }

        View view = getLayoutInflater().inflate(id, null, true);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}
