package com.belrilio.features.properties;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.belrilio.R;
import com.belrilio.features.properties.recommendations.RecommendedProjectsFragment;
import com.belrilio.features.search.TruePriceAdapter;
import com.belrilio.features.search.TruePriceFragment;
import com.belrilio.features.shared.views.ExpandableHeightGridView;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoMediumTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.interfaces.ImageDownloadListener;
import com.belrilio.network.pojo.ResponseBody.DynamicPhoneNumber;
import com.belrilio.network.pojo.ResponseBody.contact.SellerDetails;
import java.util.ArrayList;

/**
 * Detail screen for one property listing. It implements the listener interfaces of the
 * recommended-projects, true-price, neighbourhood and similar-properties fragments so they can
 * call back into this activity.
 */
public class PropertyDetailActivity extends AppCompatActivity implements View.OnClickListener,
        RecommendedProjectsFragment.RecommendedProjectsFragmentListener,
        TruePriceAdapter.TruePriceFragmentListener,
        NeighbourhoodFragment.NeighbourhoodFragmentListener,
        SimilarPropertiesFragment.SimilarPropertiesFragmentListener {

    @BindView(R.id.approvedby_layout)
    RelativeLayout approvedByLayout;

    @BindView(R.id.approvedby_name)
    RobotoRegularTextView approvedByText;

    @BindView(R.id.approvedby_devider)
    View approvebyDevider;

    @BindView(R.id.landmark_layout)
    RelativeLayout landMarkLayout;

    @BindView(R.id.landmark_name)
    RobotoRegularTextView landMarkName;

    @BindView(R.id.landmark_devider)
    View landMarkDevider;

    @BindView(R.id.commencement_certificate_layout)
    RelativeLayout commencementCertificateLayout;

    @BindView(R.id.commencement_certificate_textview)
    RobotoRegularTextView commencementCertificateTextview;

    @BindView(R.id.commencement_image_view)
    ImageView commencementImageView;

    @BindView(R.id.commencement_devider)
    View commenceMentDevider;

    @BindView(R.id.completion_certificate_layout)
    RelativeLayout completionCertificateLayout;

    @BindView(R.id.completion_certificate_textview)
    RobotoRegularTextView completionCertificateTextview;

    @BindView(R.id.completion_image_view)
    ImageView completionImageView;

    @BindView(R.id.completion_devider)
    View completionDevider;

    @BindView(R.id.occupation_certificate_layout)
    RelativeLayout occupationCertificateLayout;

    @BindView(R.id.occupation_certificate_textview)
    RobotoRegularTextView occupationCertificateTextview;

    @BindView(R.id.occupation_image_view)
    ImageView occupationImageView;

    @BindView(R.id.occupation_devider)
    View occupationDevider;
    /**
     * Static, so every instance of this activity shares one value, and the last screen to set it
     * wins. It starts as an empty string.
     */
    public static String mListingId = "";

    /**
     * Static numeric id shared by every instance of this activity, like mListingId. It is 0 until
     * something assigns it.
     */
    public static int mListingIdInt = 0;

    String areaMax;
    String areaMin;

    @BindView(R.id.generalinfo_layout)
    LinearLayout generalInfoLayout;

    @BindView(R.id.local_info_layout)
    LinearLayout localityOverViewLayout;

    @BindView(R.id.localtiy)
    RobotoRegularTextView localityTextView;

    @BindView(R.id.dealslice)
    public CardView dealsSliceCard;

    @BindView(R.id.deals_description)
    RobotoRegularTextView dealsDetailTextView;

    @BindView(R.id.detail_gallery_slider)
    public ViewPager mGallerySlider;

    public PropertyDetail mPropertyDetail;

    @BindView(R.id.nestedscrollview)
    public NestedScrollView mDetailsNestedScrollView;

    @BindView(R.id.ll_download_brochure)
    LinearLayout mDownloadBrochureSlice;

    @BindView(R.id.rl_first_slice)
    public RelativeLayout mDetailFirstSlice;

    @BindView(R.id.detail_images_thumbnail)
    RobotoRegularTextView mDetailImageThumbnail;

    @BindView(R.id.property_list_name)
    RobotoMediumTextView mListingName;

    @BindView(R.id.property_list_location)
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
     * This binding uses a literal id instead of an R.id constant. It only reaches the intended
     * view while the resource id of that view keeps this exact value.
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

    @BindView(2131296514)
    RobotoRegularTextView mBuilderName;

    @BindView(R.id.similar_project_title)
    RobotoMediumTextView mSimilarProjectTitle;

    @BindView(R.id.builder_description)
    RobotoRegularTextView mBuilderDescription;

    @BindView(R.id.builder_show_more)
    RobotoRegularTextView mBuilderShowMore;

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

    @BindView(R.id.property_overview_features)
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

    @BindView(R.id.detail_description)
    RobotoRegularTextView mDetailDescription;

    @BindView(R.id.description_show_more)
    RobotoRegularTextView mDescriptionShowMore;

    @BindView(R.id.detail_tabs)
    TabLayout mDetailsHeaderTabs;

    @BindView(R.id.detail_tabs_blue)
    TabLayout mDetailsHeaderTabs_Blue;

    @BindView(R.id.call_now)
    RobotoRegularTextView callNowButton;

    @BindView(R.id.share_project_whatsApp)
    LinearLayout mShareOnWatsApp;

    @BindView(R.id.icon_circular_progress)
    public ProgressBar mCircularProgressBar;

    @BindView(R.id.tv_convenience_amenities_title)
    RobotoRegularTextView mConvenienceAmenitiesTitle;

    @BindView(R.id.tv_flats_amenities_title)
    RobotoRegularTextView mFlatAmenitiesTitle;

    @BindView(R.id.tv_health_sports_amenities_title)
    RobotoRegularTextView mHealthSportsAmenitiesTitle;

    @BindView(R.id.tv_project_amenities_title)
    RobotoRegularTextView mProjectAmenitiesTitle;

    @BindView(R.id.tv_other_amenities)
    RobotoRegularTextView mOtherAmenitiesTitle;

    @BindView(R.id.cv_disclaimer)
    CardView disclaimerCardView;

    @BindView(R.id.disclaimer_description)
    public RobotoRegularTextView disclaimerDescription;

    @BindView(R.id.disclaimer_show_more)
    RobotoRegularTextView mDisclaimerMore;

    @BindView(2131296572)
    ExpandableHeightGridView mConvenienceAmenities;

    @BindView(R.id.flat_amenities_gridview)
    ExpandableHeightGridView mFlatAmenities;

    @BindView(R.id.expand_convenience_amenities_btn)
    RobotoRegularTextView mExpandConvenienceAmenities;

    @BindView(R.id.expand_flat_amenities_btn)
    RobotoRegularTextView mExpandFlatAmenities;

    @BindView(R.id.health_sports_amenities_gridview)
    ExpandableHeightGridView mHealthAmenities;

    @BindView(R.id.expand_health_sports_amenities_btn)
    RobotoRegularTextView mExpandHealthAmenities;

    @BindView(R.id.project_amenities_gridview)
    ExpandableHeightGridView mProjectAmenities;

    @BindView(R.id.expand_project_amenities_btn)
    RobotoRegularTextView mExpandProjectAmenities;

    @BindView(R.id.other_amenities_gridview)
    ExpandableHeightGridView mOtherAmenities;

    @BindView(R.id.expand_other_amenities_btn)
    RobotoRegularTextView mExpandOtherAmenities;

    @BindView(R.id.ll_bank_offers)
    LinearLayout mDetailsBankOffers;

    @BindView(R.id.contact_builder_now_button)
    RobotoButton mContactBuilderNow;

    @BindView(R.id.no_data_layout)
    public RelativeLayout mNoDataLayout;

    @BindView(2131297042)
    RelativeLayout reraIdLayout;

    @BindView(2131297043)
    RobotoRegularTextView reraTextView;

    @BindView(2131297288)
    RobotoRegularTextView unitNumberText;

    @BindView(R.id.true_price_layout)
    public TabLayout truePriceTablayout;

    @BindView(R.id.true_price_recyclerview)
    RecyclerView truePriceRecyclerView;

    @BindView(R.id.true_price_more)
    RobotoRegularTextView truePriceMore;

    @BindView(R.id.current_true_price_bar)
    ProgressBar truePriceCircularBar;
    /**
     * Starts empty rather than null, so code can iterate or add to it before any data arrives.
     */
    private ArrayList<Summary> summaryList = new ArrayList<>();


    /**
     * Null until something assigns it, so readers must allow for no pending intent.
     */
    Intent nextIntent = null;
    private String template = "estimate";
    private String priceBreakupTemplate = "estimate";
    private int listingId = 0;
    private boolean hidePrice = false;
    private boolean showPriceBreakUp = true;
    private String areaType = "BOTH";
    private String listingName = "";
    long waitTime = 1433;
    boolean moreflag = false;
    boolean setTabFlag;
    Document[] galleryImages = null;
    int tabPosition = 0;
    int showagreement = 0;
    String packageDisplayName = "";
    Bundle bundle = null;
    String selectedTab = "";
    DownloadManager downloadManager;
    /**
     * Download ids that onComplete takes out as each download finishes. When the list is empty,
     * onComplete treats every download as done.
     */
    ArrayList<Long> list = new ArrayList<>();

    private boolean isFromDeepLink = false;

    private boolean isResponseGenerated = false;

    private boolean isDownloadBroucherLeadGenerated = false;

    private Dialog dialog;

    private String dynamicPhoneNumber = "";

    private boolean contactFormVisible;
    ArrayList<DynamicPhoneNumber> dynamicPhoneNumbers = new ArrayList<>();

    private ArrayList<SellerDetails> sellerDetailsArrayList = new ArrayList<>();

    private TabLayout.OnTabSelectedListener truePriceTabSelectedListener;

    private TabLayout.OnTabSelectedListener tabSelectedListener;

    private TruePriceAdapter truePriceAdapter;

    private TruePriceFragment truePriceFragment;

    private NeighbourhoodFragment mNeighbourhoodFragment;

    ImageDownloadListener imageDownloadListener;

    // Shows a message once every queued download has finished
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // If the broadcast carries no download id, -1 is used. No id in the list equals -1, so
            // nothing is removed.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // referenceId is a primitive long, so Java boxes it and calls remove(Object). That
            // removes the matching id rather than an index. An id that is not in the list leaves
            // it unchanged.
            list.remove(referenceId);
            // This also fires when the list was already empty before the removal, for example for
            // a download this screen never added.
            if (list.isEmpty()) {
                Snackbar.make(mDetailsNestedScrollView, getString(R.string.msg_download_complete), Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Starts downloadFile only when write access to external storage is already granted. Otherwise
     * it asks for the permission and returns without downloading. The user's answer comes back
     * through the activity's permission-result callback with request code 1, so any retry after a
     * grant has to be driven from there.
     */
    public void verifyStoragePermissions(final Activity activity) {
        // requestPermissions takes an array, even though only one permission is asked for here.
        final String[] PERMISSIONS_WRITE_EXTERNAL_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // On devices that grant permissions at install time, this check already passes, and the
        // download starts straight away.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_WRITE_EXTERNAL_STORAGE,
                    1
            );
        } else {
            // downloadFile runs on a new background thread so it does not block the main thread.
            // Any view updates it makes must be posted back to the main thread. Each call to this
            // method starts another thread, and nothing here stops two downloads from running at
            // once.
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

}
