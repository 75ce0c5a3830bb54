/*
 * Shows the price breakdown for one unit of a listing. Unit rows kept in a local Realm table
 * become property-type tabs, then bedroom radio buttons, then area rows, and opening an area row
 * asks the server for a final price and fills the charge views. For layout types 0 and 1 the
 * screen first downloads the unit rows and rebuilds that table; for other layout types it reads
 * rows already stored and shows the floor-plan link. Floor stepping, contact leads, tracking
 * events and the PDF download all read shared fields such as unitId, floorId, sp_bhk_type and the
 * two template strings, so earlier steps must set those fields before each of these actions runs.
 */
package com.belrilio.features.properties;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.models.PropertyType;
import com.belrilio.features.shared.models.TruePriceUnit;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.button.RobotoRadioButton;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoMediumTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.interfaces.GetListingInfoListener;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ContactResponse;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.contact.ResponseTypeParams;
import com.belrilio.network.pojo.ResponseBody.contact.SellerDetails;
import com.belrilio.network.pojo.ResponseBody.truePrice.Data;
import com.belrilio.network.pojo.ResponseBody.truePrice.PriceBreakup;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.FaceBookAppEventLogger;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.RealmUtills;
import com.belrilio.utils.SnowPlowUtil;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity keeps its whole selection state in fields rather than in a view model, so the order
 * in which the tab, bedroom, area and floor handlers run decides which unit and floor later
 * requests use.
 */
public class FinalPriceActivity extends AppCompatActivity {
    @BindView(R.id.rl_true_price)
    RelativeLayout truePriceRelativeLayout;
    @BindView(R.id.regionfloor_select)
    LinearLayout regionFloorSelect;
    @BindView(R.id.btn_plus)
    RobotoMediumTextView mTvPlus;
    @BindView(R.id.btn_minus)
    RobotoMediumTextView mTvMinus;
    @BindView(R.id.id_et_floors)
    RobotoMediumTextView mEtFloors;
    @BindView(R.id.activity_bhk)
    RelativeLayout bhkLayout;
    @BindView(R.id.rl_pricebreakup)
    RelativeLayout priceBreakUpLayout;
    @BindView(R.id.view_pricebuilder_charges)
    RelativeLayout mViewBuilderCharges;
    @BindView(R.id.view_regulatory_charges)
    RelativeLayout mViewRegulatoryCharges;
    @BindView(R.id.progress_true_price)
    public ProgressBar mCircularProgressBar;
    @BindView(R.id.rg_view_unit)
    RadioGroup mRGViewUnit;

    @BindView(R.id.buildup_area_summary)
    LinearLayout buildUpAreaLinearLayout;
    @BindView(R.id.view_floor_plan)
    RobotoRegularTextView viewFloorPlan;
    @BindView(R.id.view_floor_plan_layout)
    LinearLayout viewFloorPlanLayout;
    @BindView(R.id.final_price_contact_builder)
    RobotoButton finalPriceContactBuilder;

    @BindView(R.id.btn_unit_layout)
    RobotoRadioButton btnUnitLayout;
    @BindView(R.id.carpet_area)
    RobotoRegularTextView carpetAreaTextView;
    @BindView(R.id.info_description)
    RobotoRegularTextView infoDescriptionTextView;

    @BindView(R.id.true_price_count_card_view)
    CardView mLayoutTruePrice;


    /**
     * Filled by getAllfloorNums for the selected area uid. Both become -1 when that area has no
     * rows, and the plus and minus buttons keep current_floors between them.
     */
    private int minFloor = 0, maxFloor = 50, current_floors;
    /**
     * Set from listingHidePrice in the unit-details response, where 1 means true; when true,
     * loadTruePriceLayout hides the price card and requests no price.
     */
    boolean hidePrice = false;
    /**
     * template goes into the download URL and into the "exact" fallback in setTruePriceViews,
     * while priceBreakUpTemplate is sent as the "type" query value and picks the labels and info
     * text. The network path maps any template other than "exact" to "estimate"; the other path
     * takes both from extras.
     */
    private String template = "estimate",priceBreakUpTemplate = "estimate";
    /**
     * Formatted amount strings that setTruePriceViews writes before it copies them into the charge
     * text views.
     */
    private String mBuilderCharges = "", mRegulatoryCharges = "" , mCarParkCharges = "" , mBasePriceCharges = "" , mRegistrationCharges ="" ;
    private String GST  = "",  mAmenitiesandOthers = "" ;
    private String mFinalPrice = "";
    private String listingName = "";
    private String listingUidId = "";
    private String showAreaType = "";
    private String carpetArea = "";
    private String minArea;
    private String maxArea;
    /**
     * When this is 1, populatePropertyInfo shows the agreement text whatever the template is.
     */
    int showagreement = 0;
    /**
     * Area uid of the row opened most recently; areaClickListener matches it against the summary
     * uids to pick that unit's floor plans.
     */
    long unitAreaId = 0;
    private String packageDisplayName = "";
    /**
     * Compared with showAreaType so that area rows show the carpet area instead of the summary
     * area when the two strings are equal.
     */
    private String CARPET_AREA = "CARPET_AREA";
    @BindView(R.id.tv_carpark_charges)
    RobotoRegularTextView mTvCarParkCharges;
    @BindView(R.id.project_name)
    RobotoMediumTextView projectTitleName;
    @BindView(R.id.base_price)
    RobotoRegularTextView mTvBasePrice;
    @BindView(R.id.registration_charges)
    RobotoRegularTextView mTvRegistrationCharges;
    @BindView(R.id.vat)
    RobotoRegularTextView mTvVat;
    @BindView(R.id.other_charges)
    RobotoRegularTextView mTvOtherCharges;
    @BindView(R.id.divider_3)
    View divider3;
    @BindView(R.id.tv_final_price_value)
    RobotoRegularTextView mTvFinalPriceValue;
    @BindView(R.id.tv_final_price)
    RobotoRegularTextView mTvFinalPriceText;
    @BindView(R.id.layout_final_price)
    RelativeLayout mTvFinalPriceLayout;
    @BindView(R.id.divider_4)
    View mDivider4;
    @BindView(R.id.layout_whatsapp)
    LinearLayout watsAppLayout;
    /**
     * Floor id sent with price and lead requests. getFloorId returns 0 when no row matches, and 0
     * makes getFinalPrice leave out the floor parameter.
     */
    public int floorId = 0;
    private boolean isLoggedIn = false;
    public int listingId = 0;
    /**
     * Area uid that the floor buttons pass to getFloorId and getFinalPrice; loadTruePriceLayout
     * sets it on every price load.
     */
    private Long selectedUnitUid;
    /**
     * Set by getFinalPrice to the last requested unit, then reused by the download URL, by leads
     * and by the tracking attributes.
     */
    public String unitId;
    public String source;
    public int layout_type;
    public long listingMinPrice = 0;
    public long listingMaxPrice = 0;
    public long listingPossessionDate = 0;
    private String bhk_type = "";
    public String listingLocality = "";
    /**
     * Distinct property type ids read from Realm in ascending order; loadPropertyTypes turns each
     * one into a tab entry.
     */
    List<Integer> propertyTypeList = new ArrayList<>();


    private HashMap<String, String> propertyTypeMap = new HashMap<>();
    private List<PropertyType> property_types = new ArrayList<>();
    private String current_property_type = "";
    private List<Summary> property_summary = new ArrayList<>();
    /**
     * Keyed by bedroom count for flats and by land area for plots, holding the lowest
     * price-per-unit times area seen for that key.
     */
    public Map<Double, Double> unitCostMap = new HashMap<Double, Double>();
    /**
     * Number of area rows currently in buildUpAreaLinearLayout; areaClickListener loops over
     * exactly this many children, so it has to be reset and counted again whenever the rows are
     * rebuilt.
     */
    public int totalUnit = 0;
    private ArrayList<Summary> summaryList = new ArrayList<>();
    private ArrayList<String> floorPlanList = new ArrayList<>();
    private String mShareUrl = null;
    String[] floor_plan = null;
    private int tabPosition;
    private PropertyDetail mPropertyDetail;
    /**
     * Ids of downloads queued by this screen. downloadFile adds to it on a worker thread and the
     * completion receiver removes from it on the main thread, so both lock on the list itself.
     */
    ArrayList<Long> list = new ArrayList<>();
    /**
     * Becomes true once a mobile response has been posted. After that the contact button shows the
     * thank-you page instead of posting again, and lead successes stop opening the true-price
     * dialog.
     */
    private boolean isResponseGenerated = false;
    private String builderName = "";
    private String addressLine = "";
    private Dialog dialog;
    DownloadManager downloadManager;
    private TabLayout.OnTabSelectedListener truePriceTabSelectedListener;
    /**
     * Built by downloadPriceBreakUp before the permission check, so both the already-granted path
     * and the permission callback download the same URL.
     */
    private String price_breakup_url = null;

    /**
     * Static, so the value is shared by every instance of this screen; it holds the selected
     * property type id as a string for tracking and for the gallery.
     */
    public static String propertyTypes;

    /**
     * These static values hold the latest bedroom count, area, base price and price type and value
     * so that tracking and lead calls can read them without passing them around.
     */
    public static String sp_bhk_type;
    public static String sp_area_size;
    public static String sp_base_price;
    public static String sp_true_price_type;
    public static String sp_true_price_value;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_true_price_calculator);
        ButterKnife.bind(this);
        // The DownloadManager is looked up once and reused by downloadFile for every enqueue and
        // query.
        downloadManager = (DownloadManager) getSystemService(FinalPriceActivity.DOWNLOAD_SERVICE);
        registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        setupToolbar();
        // Extras that are absent fall back to their defaults: 0 for the numbers and null for the
        // strings and arrays.
        layout_type = getIntent().getIntExtra("layoutType", 0);
        selectedUnitUid = getIntent().getLongExtra("unitId", 0);
        listingId = getIntent().getIntExtra("listingId", 0);
        bhk_type = getIntent().getStringExtra("bhk_type");
        floorPlanList = getIntent().getStringArrayListExtra("floorPlansList");
        listingName = getIntent().getStringExtra("listingName");
        packageDisplayName = getIntent().getStringExtra("package_display_name");
        // The result cards send these under the "project_" keys, with the areas as numbers.
        listingLocality = getIntent().hasExtra("locality") ? getIntent().getStringExtra("locality") : getIntent().getStringExtra("project_locality");
        // Each price and date looks up its plain key first and uses the "project_" key as the
        // default, so the plain key wins when both are present.
        listingMinPrice = getIntent().getLongExtra("minPrice", getIntent().getLongExtra("project_min_price", 0));
        listingMaxPrice = getIntent().getLongExtra("maxPrice", getIntent().getLongExtra("project_max_price", 0));
        // When "minArea" is absent the numeric area is turned into a string; a missing numeric
        // area becomes "0".
        minArea = getIntent().hasExtra("minArea") ? getIntent().getStringExtra("minArea") : String.valueOf(getIntent().getLongExtra("project_min_area", 0));
        maxArea = getIntent().hasExtra("maxArea") ? getIntent().getStringExtra("maxArea") : String.valueOf(getIntent().getLongExtra("project_max_area", 0));
        listingPossessionDate = getIntent().getLongExtra("possessionDate", getIntent().getLongExtra("project_possession_date", 0));
        carpetArea = getIntent().getStringExtra("carpetArea");
        source = getIntent().getStringExtra("source");

        // The static tracking values start from the extras and are overwritten later by bedroom
        // selection and by price responses.
        sp_bhk_type = getIntent().getStringExtra("bhk_type");
        sp_area_size = getIntent().getStringExtra("landArea");
        sp_base_price = getIntent().getStringExtra("basePrice");
        mPropertyDetail = getIntent().getParcelableExtra("propertyDetail");
        tabPosition = getIntent().getIntExtra("propertyTabPosition", 0);
        // In this path both template strings come straight from the extras; the network path
        // overwrites them once the listing info arrives.
        template = getIntent().getStringExtra("template");
        priceBreakUpTemplate = getIntent().getStringExtra("price_break_up_template");
        showagreement = getIntent().getIntExtra("show_agreement_value", 0);
        floor_plan = getIntent().getStringArrayExtra("floor_plan");
        property_summary = getIntent().getParcelableArrayListExtra("propertysummary");
        showAreaType = getIntent().getStringExtra("showAreaType");

        // Layout types 0 and 1 have no property detail parcel to read, so they fetch unit rows
        // from the server and hide the floor-plan link; any other type reads existing Realm rows
        // at once.
        if (layout_type == 1 || layout_type == 0) {
            viewFloorPlanLayout.setVisibility(View.GONE);

            mShareUrl = getIntent().getStringExtra("watsAppShareUrl");
            // A weight of 1 with full width lets the share block fill the row left free by the
            // hidden floor-plan link.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight=1;
            watsAppLayout.setGravity(Gravity.CENTER);
            watsAppLayout.setLayoutParams(params);

            // The request is asynchronous: setValues runs from its callback, so the tabs appear
            // only after the response has been stored.
            getListingUnitDetails(listingId);
            builderName = getIntent().getStringExtra("builderName");
            addressLine = getIntent().getStringExtra("address_line");
        } else {
            viewFloorPlanLayout.setVisibility(View.VISIBLE);
            // Runs synchronously, which means it reads propertyTypeMap before
            // createPropertyTypeMap below fills it; tab names in this path therefore come from
            // AppMethods.getProperTypeName.
            setValues();
        }
        finalPriceContactBuilder.setOnClickListener(call_builder);
        priceBreakUpLayout.setVisibility(View.GONE);
        mCircularProgressBar.setVisibility(View.GONE);

        // Keys are strings because loadPropertyTypes looks them up by concatenating "" with the
        // integer id.
        createPropertyTypeMap();
        projectTitleName.setText(listingName);
    }
    /**
     * Chooses the info text: the agreement flag wins first, then the "exact" and "estimate"
     * templates each split plot (type "6") from other types, and any other template gets the
     * generic text.
     */
    private void populatePropertyInfo() {

        if(showagreement == 1){
            infoDescriptionTextView.setText(getResources().getString(R.string.final_price_info_desc_agreement));
        }
        else if(priceBreakUpTemplate.equals("exact")) {
            if(current_property_type.equals("6")) {
                infoDescriptionTextView.setText(getResources().getString(R.string.final_price_info_desc_exact_plot));
            }
            else{
                infoDescriptionTextView.setText(getResources().getString(R.string.final_price_info_desc_exact_other));
            }
        }
        else if(priceBreakUpTemplate.equals("estimate")){
            if(current_property_type.equals("6")) {
                infoDescriptionTextView.setText(getResources().getString(R.string.final_price_info_desc_estimate_plot));
            }
            else{
                infoDescriptionTextView.setText(getResources().getString(R.string.final_price_info_desc_estimate_other));
            }
        }
        else{
            infoDescriptionTextView.setText(getResources().getString(R.string.final_price_info_desc_another));
        }
    }

    /**
     * Fallback share through the system chooser. Any exception here, including one thrown while
     * building the URL, only shows a snackbar.
     */
    private void shareUsingDefaultIntent() {
        try {
            final String text = getShareUrl();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Home Finder");
            i.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(i, "Share Using.."));
        } catch(Exception e) {
            Snackbar.make(truePriceRelativeLayout, getString(R.string.no_apps_can_perform_this_action),
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the share text from the selected city, the listing name with spaces turned into
     * hyphens, and the listing id written in base 32.
     */
    private String getShareUrl() {
        // The listing id is shared in base 32
        String listingId;
        // In property-detail mode the id comes from the parcel; in the network modes it is the
        // listingUid read from the unit-details response. Example: id 1000 becomes "v8", since
        // 1000 = 31 × 32 + 8 and digit 31 is written as "v".
        if(layout_type != 1 && layout_type != 0) {
            listingId = Integer.toString(Integer.parseInt(mPropertyDetail.getmListingIdInt(), 10), 32);
        } else {
            listingId = Integer.toString(Integer.parseInt(listingUidId, 10), 32);
        }
        String city = Preferences.GetSelectedCity(this);
        String projectName = this.listingName.replace(" ", "-");
        String text = "Hey check out this property in home finder.\nhttps://homefinder.example/"
                + city + "/" + projectName + "/pdp-" + listingId;
        return text;
    }

    @OnClick(R.id.share_whatsapp)
    public void shareViaWatsApp() {
        boolean whatsAppInstalled;
        whatsAppInstalled = shareUsingWhatsApp();
        if(!whatsAppInstalled) {
            shareUsingDefaultIntent();
        }
    }

    @OnClick(R.id.view_floor_plan)
    public void clickOnFloorPlan() {
        Intent gallery = new Intent(FinalPriceActivity.this, GalleryActivity.class);
        Document[] galleryImages = mPropertyDetail.getmGalleryImages();
        // The loop leaves i at the index of the gallery image whose reference equals the first
        // floor plan. With no floor plans i stays 0; with no match it ends at the gallery length.
        int i = 0;
        if (floor_plan != null) {
            if (floor_plan.length > 0) {
                for (i = 0; i < galleryImages.length; i++) {
                    if (floor_plan[0].equals(galleryImages[i].getReference())) {
                        break;
                    }
                }
            }
        }
        // When the property has no gallery images the documents are sent instead, while the index
        // computed above is kept.
        if (galleryImages == null || galleryImages.length == 0) {
            galleryImages = mPropertyDetail.getDocuments();
        }
        // A launch listing id of 0 means none was given, so the id stored in the property detail
        // is used.
        if (listingId != 0) {
            gallery.putExtra("listingIntId", String.valueOf(listingId));
        } else {
            gallery.putExtra("listingIntId", mPropertyDetail.getmListingIdInt());
        }
        gallery.putExtra("builderName", mPropertyDetail.getBuilderName());
        gallery.putExtra("address_line", mPropertyDetail.getAddressLine1());
        gallery.putExtra("projectName", mPropertyDetail.getProjectName());
        gallery.putExtra("propertyType", propertyTypes);
        gallery.putExtra("galleryImages", galleryImages);
        gallery.putExtra("floorPlanReference", i);
        startActivity(gallery);
    }

    /**
     * Tracks the click first, then limits the send intent to one package. startActivity throws
     * when that package cannot handle it, and the catch turns this into a false result so the
     * caller falls back to the chooser.
     */
    private boolean shareUsingWhatsApp() {
        boolean isAppInstalled = false;
        trackWhatsAppClickOnMixPanel();
        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, getShareUrl());
            startActivity(whatsappIntent);
            isAppInstalled = true;
        } catch (Exception ex) {
        }
        return isAppInstalled;
    }

    @Override
    protected void onDestroy() {
        // In the network modes this screen filled the TruePriceUnit table itself, so it clears the
        // table on exit; errors are ignored so that unregistering the receiver and super.onDestroy
        // still run.
        if (layout_type == 1 || layout_type == 0) {
            try {
                Realm realm = RealmUtills.getRealm();
                realm.beginTransaction();
                realm.where(TruePriceUnit.class).findAll().deleteAllFromRealm();
                realm.commitTransaction();
            } catch (Exception e) {

            }
        }
        unregisterReceiver(onDownloadComplete);
        super.onDestroy();

    }

    /**
     * Reads the project name from mPropertyDetail; if that call throws, the exception is caught
     * and only logged, so the share goes ahead without the event.
     */
    private void trackWhatsAppClickOnMixPanel(){
        try {
            HashMap<String, String> attributes = new HashMap<>();

            attributes.put("pageType",   "PDP");
            attributes.put("Project Name", mPropertyDetail.getProjectName());
            MixPanelUtil.trackEvent("Click on Whatsapp Icon", attributes);
        }catch(Exception e){
            RafUtil.log(".", e.getMessage());
        }
    }
    /**
     * Shows the up arrow without a title; the arrow press is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Rebuilds the property-type tabs from property_types, tagging each tab with its Integer id
     * and falling back to AppMethods.getProperTypeName when the item has no name.
     */
    public void choosePropertyType() {
        TabLayout truePriceTabLayout = (TabLayout) findViewById(R.id.tab_layout_true_price);
        truePriceTabLayout.removeAllTabs();

        for (int i = 0; i < property_types.size(); i++) {
            PropertyType item = property_types.get(i);
            TabLayout.Tab tab = truePriceTabLayout.newTab();
            if(item.getName() == null) {
                truePriceTabLayout.addTab(tab.setText(AppMethods.getProperTypeName(item.getId())));
            } else {
                truePriceTabLayout.addTab(tab.setText(item.getName()));
            }
            tab.setTag(item.getId());
        }
        // Changing tab switches current_property_type, refreshes the info text, hides any open
        // breakup and reloads either plot areas or bedroom buttons.
        truePriceTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                current_property_type = tab.getTag().toString();
                populatePropertyInfo();
                priceBreakUpLayout.setVisibility(View.GONE);
                // The tag is an Integer, so comparing it with the autoboxed 6 works, while
                // current_property_type holds the same id as a string.
                if (tab.getTag().equals(6)) {
                    bhkLayout.setVisibility(View.GONE);
                    loadPlotArea();
                } else {
                    bhkLayout.setVisibility(View.VISIBLE);
                    loadBhk();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        truePriceTabLayout.addOnTabSelectedListener(truePriceTabSelectedListener);
        // TabLayout selects the first tab as it is added, so selecting position 0 here only
        // reaches onTabReselected and loadPropertyTypes has already loaded that type; any other
        // position fires onTabSelected and reloads for that type.
        truePriceTabLayout.getTabAt(tabPosition).select();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Id-to-name table for the tabs: 6 is a plot, and loadPropertyTypes and the tab listener treat
     * only that id differently.
     */
    void createPropertyTypeMap() {
        propertyTypeMap.put("6", "Plot");
        propertyTypeMap.put("1", "Apartment");
        propertyTypeMap.put("2", "Villa");
        propertyTypeMap.put("4", "RowHouse");
    }

    /**
     * Sets minFloor and maxFloor for one area uid. The rows are copied out of Realm into a plain
     * list so they can be sorted in memory.
     */
    public void getAllfloorNums(long areaUid) {
        Realm realm = RealmUtills.getRealm();
        RealmResults<TruePriceUnit> results = realm.where(TruePriceUnit.class).equalTo("unitAreaUid", areaUid).findAll();
        List<TruePriceUnit> unitList = realm.copyFromRealm(results);

        // No rows for the uid gives -1 for both. Rows stored without floors also carry floor
        // number -1, so they lead to the same -1 range.
        if(results.size() == 0) {
            minFloor = -1;
            maxFloor = -1;
        } else {
            // Sorts by ascending floor number, leaving the lowest first and the highest last.
            // Example: floors 3, 0 and 7 give minFloor 0 and maxFloor 7.
            Collections.sort(unitList, new Comparator<TruePriceUnit>() {
                @Override
                public int compare(TruePriceUnit s1, TruePriceUnit s2) {
                    return (s1.getFloorNum() > s2.getFloorNum()) ? 1 : -1;
                }
            });

            minFloor = unitList.get(0).getFloorNum();
            maxFloor = unitList.get(unitList.size() - 1).getFloorNum();
        }
    }

    /**
     * Collects the distinct property types from the whole table in ascending order and, when there
     * is at least one, builds the tabs. Any exception stops the setup without a message.
     */
    private void setValues() {
        try {
            Realm realm = RealmUtills.getRealm();
            RealmResults<TruePriceUnit> results = realm.where(TruePriceUnit.class).findAllSorted("propertyType", Sort.ASCENDING).
                    distinct("propertyType");

            for (TruePriceUnit result : results) {
                propertyTypeList.add(result.getPropertyType());
            }

            if (propertyTypeList != null && propertyTypeList.size() > 0) {
                loadPropertyTypes();
            }
            populatePropertyInfo();
        } catch (Exception e) {
        }
    }

    /**
     * The first type in ascending order becomes the current one before the tabs exist, so its
     * bedroom or plot rows are loaded here and not by the tab listener.
     */
    private void loadPropertyTypes() {
        for (Integer pid : propertyTypeList) {
            PropertyType item = new PropertyType();
            item.setId(pid);
            item.setName(propertyTypeMap.get("" + pid));
            property_types.add(item);
        }
        current_property_type = String.valueOf(property_types.get(0).getId());
        propertyTypes = String.valueOf(property_types.get(0).getId());
        if (!current_property_type.equals("6")) {
            bhkLayout.setVisibility(View.VISIBLE);
            loadBhk();
        } else {
            // Plots show land area rather than carpet area, so the carpet label is hidden.
            carpetAreaTextView.setVisibility(View.GONE);
            loadPlotArea();
        }

        // Tabs are built only after the first type has been loaded, so selecting the first tab
        // needs no second load.
        choosePropertyType();

    }

    /**
     * Fills the radio group with one button per distinct bedroom count of the current type, then
     * loads area rows for the preselected count.
     */
    private void loadBhk() {
        int bhkTag = 0;
        try {
            mRGViewUnit.removeAllViews();
            Realm realm = RealmUtills.getRealm();
            // The rows come sorted by bedroom count, so the buttons appear in ascending order and
            // distinct values can be found with a simple contains check.
            RealmResults<TruePriceUnit> bedroomResults = realm.where(TruePriceUnit.class).
                    equalTo("propertyType", Integer.valueOf(current_property_type)).
                    findAllSorted("unitSummaryBedrooms");
            List<Double> bedroomList = new ArrayList<>();
            int i = 0;
            for (TruePriceUnit unit : bedroomResults) {
                // Only the first row of each bedroom count adds a button, but every row goes into
                // addItemToUnitCostMap below, so the map keeps the cheapest row for each count.
                if (!bedroomList.contains(unit.getUnitSummaryBedrooms())) {
                    bedroomList.add(unit.getUnitSummaryBedrooms());
                    RobotoRadioButton button = (RobotoRadioButton) getLayoutInflater().inflate(R.layout.layout_radio_button, null);
                    double   bedDoubleValue  = unit.getUnitSummaryBedrooms();
                    String bedValue;
                    String bhkText = unit.getUnitSummaryBedrooms() + " BHK";
                    // Whole counts drop the decimal: 2.0 becomes "2 BHK" while 2.5 stays "2.5
                    // BHK". bedValue follows the same rule so it can be compared with the bhk_type
                    // extra, which is written without ".0".
                    if(bedDoubleValue == Math.floor(bedDoubleValue)){
                        bhkText = new Double(bedDoubleValue).intValue() + " BHK";
                    }
                    if((bedDoubleValue-(int)bedDoubleValue)==0){
                         bedValue = String.valueOf((int)bedDoubleValue);
                    }else{
                        bedValue = String.valueOf(bedDoubleValue);
                    }
                    if (bhk_type != null && bhk_type.equals(bedValue)) {
                        bhkTag = i;
                    }
                    i++;
                    button.setText(bhkText);
                    // The tag keeps the raw double text, such as "2.0", which Double.valueOf
                    // parses again in the listener and in loadSuperBuiltUpArea.
                    button.setTag("" + unit.getUnitSummaryBedrooms());
                    button.setLayoutParams(btnUnitLayout.getLayoutParams());
                    mRGViewUnit.addView(button);
                }

                addItemToUnitCostMap(unit, false);
            }
            // The first button is checked before the listener is attached, so this check triggers
            // no reload or tracking event.
            if (mRGViewUnit.getChildAt(0) != null) {
                ((RobotoRadioButton) mRGViewUnit.getChildAt(0)).setChecked(true);
                double  bhkValue  = Double.valueOf(String.valueOf(mRGViewUnit.getChildAt(0).getTag()));
                if((bhkValue-(int)bhkValue)==0){
                    sp_bhk_type  = String.valueOf((int)bhkValue);
                }else{
                    sp_bhk_type  = String.valueOf(bhkValue);
                }

                // An incoming bhk_type extra picks the areas to show; without it the first
                // button's count is used. Double.valueOf accepts both "2" and "2.0".
                if (bhk_type != null && !bhk_type.isEmpty()) {
                    loadSuperBuiltUpArea(bhk_type);
                } else {
                    loadSuperBuiltUpArea(String.valueOf(mRGViewUnit.getChildAt(0).getTag()));
                }
            }
            // Area rows are reloaded only when bhk_type is null, which holds once the initial load
            // below has cleared it; the click made during setup therefore does not load the areas
            // a second time.
            mRGViewUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    priceBreakUpLayout.setVisibility(View.GONE);
                    RobotoRadioButton radioButton = (RobotoRadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                    if (radioButton != null && radioButton.isChecked()) {
                        double  bhkValue  = Double.valueOf(radioButton.getTag().toString());
                        if((bhkValue-(int)bhkValue)==0){
                            sp_bhk_type  = String.valueOf((int)bhkValue);
                        }else{
                            sp_bhk_type  = String.valueOf(bhkValue);
                        }

                        if (bhk_type == null) {
                            loadSuperBuiltUpArea(radioButton.getTag().toString());
                        }
                        Map<String, String> attributes = getTrackingAttributes(sp_bhk_type);
                        attributes.put("eventType", sp_bhk_type + " BHK click");
                        MixPanelUtil.trackEvent("Unit Type", attributes);
                    }
                }
            });
        } catch (Exception exception) {
            RafUtil.log("xxx", exception.getMessage());
        }
        // Clicks the button matching the bhk_type extra, or the first one. Clicking an already
        // checked radio button does not uncheck it, so no change is reported in that case.
        mRGViewUnit.getChildAt(bhkTag).performClick();
        // Cleared so that later button changes reload their own area rows through the listener.
        bhk_type = null;
    }

    /**
     * Builds one area row for each distinct area uid that has the current type and the given
     * bedroom count, sorted by summary area. Several floor rows share one uid, so the uid list
     * removes the repeats.
     */
    private void loadSuperBuiltUpArea(String tag) {
        try {
            buildUpAreaLinearLayout.removeAllViews();
            Realm realm = RealmUtills.getRealm();
            RealmResults<TruePriceUnit> unitResults = realm.where(TruePriceUnit.class).equalTo("propertyType", Integer.valueOf(current_property_type)).equalTo("unitSummaryBedrooms", Double.valueOf(tag)).findAllSorted("unitSummaryArea");
            List<Integer> unitUids = new ArrayList<>();

            // The unit is read from the first row and used for every row. A missing, empty, "none"
            // or "null" unit becomes "SqFt", which is lowercased below. An empty result makes
            // first() throw, and the catch below logs it.
            String measuringUnit = unitResults.first().getAreaMeasuringUnit();
            if(measuringUnit == null || measuringUnit.toLowerCase().equals("none") || measuringUnit.toLowerCase().equals("null") || measuringUnit.isEmpty()) {
                measuringUnit = "SqFt";
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            // Reset before the loop so that the count matches the rows rebuilt here, which
            // areaClickListener relies on.
            totalUnit = 0;
            View expandLayout = null;
            boolean isExpand = false;
            for (TruePriceUnit truePriceUnit : unitResults) {
                if (!unitUids.contains(truePriceUnit.getUnitAreaUid())) {
                    unitUids.add(truePriceUnit.getUnitAreaUid());
                    View inflatedLayout = inflater.inflate(R.layout.layout_build_up_area_summary, null, false);
                    RobotoMediumTextView viewPriceBreakUp = (RobotoMediumTextView) inflatedLayout.findViewById(R.id.view_pricebuilder);
                    viewPriceBreakUp.setText(getResources().getString(R.string.view_price_breakup));
                    inflatedLayout.setOnClickListener(areaClickListener);
                    RobotoBoldTextView sqftTextView = (RobotoBoldTextView) inflatedLayout.findViewById(R.id.sqftTextView);
                    inflatedLayout.setTag(truePriceUnit.getUnitAreaUid());

                    measuringUnit = measuringUnit.toLowerCase();
                    int areaSize;
                    int summaryArea = truePriceUnit.getUnitSummaryCarpetArea();
                    // Rows show the carpet area when showAreaType is CARPET_AREA and the summary
                    // area otherwise. The match against the carpetArea extra always uses the
                    // carpet value.
                    if(showAreaType.equals(CARPET_AREA)){
                         areaSize = truePriceUnit.getUnitSummaryCarpetArea();
                    } else {
                         areaSize = truePriceUnit.getUnitSummaryArea();
                    }
                    summaryArea = truePriceUnit.getUnitSummaryCarpetArea();
                    String sumCarpetArea = String.valueOf(summaryArea);
                    // A row opens on its own when its positive carpet area equals the carpetArea
                    // extra as text. Example: extra "850" matches a row with carpet area 850; a
                    // value of -1 never matches.
                    if(sumCarpetArea != null && !sumCarpetArea.isEmpty()) {
                        if(summaryArea >0 ) {
                            if(sumCarpetArea.equals(carpetArea)) {
                                expandLayout  = inflatedLayout;
                                isExpand = true;
                            }
                        }
                    }
                    sqftTextView.setText(String.valueOf(areaSize) + " " + measuringUnit);
                    buildUpAreaLinearLayout.addView(inflatedLayout);
                    totalUnit ++;
                }
            }
            // The click happens after every row has been added and counted, so the click handler's
            // loop over totalUnit can reach all rows and hide the others.
            if(isExpand){
                expandLayout.callOnClick();
            }
        } catch (Exception exception) {
            RafUtil.log("xxx", exception.getMessage());
        }
    }

    /**
     * Plot version of the area list: one row per distinct area uid, sorted by land area and
     * labelled with land area. Unlike the bedroom version it has no catch around the Realm reads.
     */
    private void loadPlotArea() {
        buildUpAreaLinearLayout.removeAllViews();
        Realm realm = RealmUtills.getRealm();
        RealmResults<TruePriceUnit> plotUnits = realm.where(TruePriceUnit.class).equalTo("propertyType", Integer.valueOf(Integer.valueOf(current_property_type))).findAllSorted("unitLandArea");
        String measuringUnit = plotUnits.first().getAreaMeasuringUnit();
        if(measuringUnit == null || measuringUnit.toLowerCase().equals("none") || measuringUnit.toLowerCase().equals("null") || measuringUnit.isEmpty()) {
            measuringUnit = "SqFt";
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        List<Integer> plotUnitList = new ArrayList<>();
        totalUnit = 0;
        boolean isExpand = false;
        View expandLayout = null;
        for (TruePriceUnit plotUnit : plotUnits) {
            if (!plotUnitList.contains(plotUnit.getUnitAreaUid())) {
                plotUnitList.add(plotUnit.getUnitAreaUid());
                View inflatedLayout = inflater.inflate(R.layout.layout_build_up_area_summary, null, false);
                inflatedLayout.setOnClickListener(areaClickListener);
                RobotoBoldTextView sqftTextView = (RobotoBoldTextView) inflatedLayout.findViewById(R.id.sqftTextView);
                inflatedLayout.setTag(plotUnit.getUnitAreaUid());
                RobotoMediumTextView viewPriceBreakUp = (RobotoMediumTextView) inflatedLayout.findViewById(R.id.view_pricebuilder);
                viewPriceBreakUp.setText(getResources().getString(R.string.view_price_breakup));
                measuringUnit = measuringUnit.toLowerCase();
                int summaryArea = plotUnit.getUnitLandArea();
                String sumCarpetArea = String.valueOf(summaryArea);
                if(sumCarpetArea != null && !sumCarpetArea.isEmpty()){
                    if(summaryArea > 0){
                        if(sumCarpetArea.equals(carpetArea)){
                            expandLayout = inflatedLayout;
                            isExpand = true;
                        }
                    }
                }
                sqftTextView.setText(String.valueOf(plotUnit.getUnitLandArea()) + " " + measuringUnit);
                buildUpAreaLinearLayout.addView(inflatedLayout);
                totalUnit ++;
            }
            // Called for every plot row, including repeats of a uid, so that the cost map keeps
            // the lowest base price for each land area.
            addItemToUnitCostMap(plotUnit, true);

        }
        if(isExpand){
            expandLayout.callOnClick();
        }
    }

    /**
     * Computes base price as price per square foot times area and keeps the lower value when the
     * key already exists. Example: two 2-bedroom rows, 1000 × 5000 = 5,000,000 and 1100 × 4800 =
     * 5,280,000, leave 5,000,000 under key 2.0.
     */
    private void addItemToUnitCostMap(TruePriceUnit unit, boolean isPlot) {
        try {
            Double id, area, price_per_unit, base_price;
            // For plots the key and the area are both the land area, so each plot size keeps its
            // own minimum.
            if (isPlot) {
                id = (double) unit.getUnitLandArea();
                area = (double) unit.getUnitLandArea();
            } else {
                id = unit.getUnitSummaryBedrooms();
                area = (double) unit.getUnitSummaryArea();
            }
            price_per_unit = (double) unit.getPricePerSqft();
            base_price = price_per_unit * area;
            if (!unitCostMap.containsKey(id)) {
                unitCostMap.put(id, base_price);
            } else {
                if ((double) unitCostMap.get(id) > base_price) {
                    unitCostMap.put(id, base_price);
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Opens or closes one area row. The state is read from the row's own label text: "view" or
     * "get" price text means the row is closed.
     */
    View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String textViewText = ((RobotoMediumTextView) view.findViewById(R.id.view_pricebuilder)).getText().toString();
            View graphLayout = view.findViewById(R.id.graphLayout);
            boolean showPrice = true;
            if (textViewText.equals(getResources().getString(R.string.view_price_breakup)) ||  textViewText.equals(getResources().getString(R.string.get_true_price))) {
                // The lead and its tracking event are sent before the new price is requested, so
                // the tracked price values still belong to the previous selection.
                onViewTPClicked();
                graphLayout.setVisibility(View.GONE);
                mViewBuilderCharges.setVisibility(View.VISIBLE);
                mViewRegulatoryCharges.setVisibility(View.VISIBLE);
                ((RobotoMediumTextView) view.findViewById(R.id.view_pricebuilder)).setText(getResources().getString(R.string.hide_price_breakup));
                ((ImageView) view.findViewById(R.id.area_image_arrow)).setImageResource(R.drawable.arrow_up_grey);
                // The tag was set from the row's Integer area uid, so the cast unboxes it.
                int unitId = (int) view.getTag();
                unitAreaId  = new Long(unitId);
                loadTruePriceLayout(unitAreaId);

            } else {
                // Closing hides the spinner, the breakup and the charge groups, and restores the
                // graph and the closed label and arrow.
                showPrice = false;
                mCircularProgressBar.setVisibility(View.GONE);
                priceBreakUpLayout.setVisibility(View.GONE);
                mViewBuilderCharges.setVisibility(View.GONE);
                mViewRegulatoryCharges.setVisibility(View.GONE);
                graphLayout.setVisibility(View.VISIBLE);
                ((RobotoMediumTextView) view.findViewById(R.id.view_pricebuilder)).setText(getResources().getString(R.string.view_price_breakup));
                ((ImageView) view.findViewById(R.id.area_image_arrow)).setImageResource(R.drawable.arrow_down_grey);
            }
            // While a breakup is shown only the selected area stays visible
            for (int i = 0; i < totalUnit; i++) {
                // When a row opens, every other child is hidden; when it closes, every child is
                // shown again.
                if (view.getTag() == null || view.getTag().equals(buildUpAreaLinearLayout.getChildAt(i).getTag()) || !showPrice) {

                } else {
                    if(showPrice){
                        buildUpAreaLinearLayout.getChildAt(i).setVisibility(View.GONE);
                    }

                }
                if (!showPrice) {
                    buildUpAreaLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
            // Looks up the floor plans for unitAreaId in the property summaries. On close
            // unitAreaId is unchanged, so the same plans are found again.
            if(mPropertyDetail != null) {
                ArrayList<Summary> mSummary = mPropertyDetail.getSummary();
                for (int i = 0; i < mSummary.size(); i++) {
                    if (unitAreaId ==  mSummary.get(i).getUnitUid()) {
                        floor_plan = mSummary.get(i).getFloorPlans();
                        break;
                    }
                }
            }
        }
    };


    /**
     * Works only for logged-in users. The user's earlier answer for this listing picks the request
     * type: "interested" means request-quote and "not interested" means request-quote-lead; with
     * no stored answer the question dialog asks and records it.
     */
    @OnClick(R.id.btn_pricebreakup)
    public void priceBreakupClick() {
        if (Preferences.IsLoggedIn(FinalPriceActivity.this)) {
            Set<String> notInterestedSet = Preferences.GetNotIntrestedInCallbackProjects(this, Preferences.NOT_INTERESTED_IN_CALLBACK_LIST);
            Set<String> interestedSet = Preferences.GetIntrestedInCallbackProjects(this, Preferences.INTERESTED_IN_CALLBACK_LIST);
            if (interestedSet != null && interestedSet.contains("" + listingId)) {
                downloadPriceBreakUp("request-quote");
            } else if (notInterestedSet != null && notInterestedSet.contains("" + listingId)) {
                downloadPriceBreakUp("request-quote-lead");
            } else {
                showTpDbAlertDialog(true);
            }
        }
    }


    /**
     * Loads listing info first; the callback then either posts a mobile response or, when one has
     * already been posted, opens the thank-you page using the seller saved in preferences.
     */
    View.OnClickListener call_builder = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GetListingInfoListener getListingInfoListener = new GetListingInfoListener() {
                @Override
                public void onTaskFinished(String listings) {
                    RafUtil.closeLoadingDialog(FinalPriceActivity.this);
                    Map<String, String> attributes = getTrackingAttributes_ContactFlow("mobile_response");

                    ListingDetails listingDetails;
                    ListingBuilder listingBuilderDetails = new ListingBuilder();
                    String responseSource = Preferences.getInstallReferrerUtmSource(FinalPriceActivity.this);
                    String responseMedium = Preferences.getInstallReferrerUtmMedium(FinalPriceActivity.this);
                    String responseCampaign = Preferences.getInstallReferrerUtmCampaign(FinalPriceActivity.this);

                    String sourceContact = null;
                    // Source and listing data depend on the layout: any type other than 0 and 1
                    // uses the property detail with source "pdp", type 0 uses
                    // "home-contactbuilder" and type 1 uses "srp".
                    if (layout_type != 1 && layout_type != 0) {
                        listingBuilderDetails.setListingAddress(mPropertyDetail.getAddressLine1());
                        listingBuilderDetails.setListingName(mPropertyDetail.getProjectName());
                        listingBuilderDetails.setBuilderName(mPropertyDetail.getBuilderName());
                        listingDetails = new ListingDetails(null, sp_bhk_type, null, null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));
                        sourceContact = "pdp";
                    } else {
                        listingBuilderDetails.setBuilderName(builderName);
                        listingBuilderDetails.setListingName(listingName);
                        listingBuilderDetails.setListingAddress(addressLine);
                        listingDetails = new ListingDetails(null, sp_bhk_type, null, null, Integer.valueOf(listingId));
                        if (layout_type == 0) {
                            sourceContact = "home-contactbuilder";
                        } else {
                            sourceContact = "srp";
                        }
                    }
                    // The flag is set before the request is sent, so a second tap goes to the
                    // thank-you branch even if the first request has not finished.
                    if (!isResponseGenerated) {
                        isResponseGenerated = true;
                        ContactBody contactBody = new ContactBody(Preferences.GetUserId(FinalPriceActivity.this), "mobile_response", sourceContact, listingDetails,  null, responseSource, responseMedium, responseCampaign);
                        contactBody.callContactApi(FinalPriceActivity.this, attributes, packageDisplayName,listingBuilderDetails, false);
                    } else {
                        SellerDetails sellerDetails = Preferences.getSellerInfoFromSharedPreference(FinalPriceActivity.this, "seller_detail_info");
                        ArrayList<SellerDetails> sellerDetailsArrayList = new ArrayList<SellerDetails>();
                        sellerDetailsArrayList.add(sellerDetails);
                        ArrayList<ListingBuilder> listingBuilders = new ArrayList<>();
                        listingBuilders.add(listingBuilderDetails);
                        RafUtil.showThankYouPage(FinalPriceActivity.this, listingBuilders , sellerDetailsArrayList , false );
                    }
                    attributes.put("eventType", "click_on_contact_builder");

                    MixPanelUtil.trackEvent("Click on Contact Builder", attributes);
                }
            };
            // The request is started before the loading dialog is shown, and the listener above
            // closes that dialog when it finishes.
            AppMethods.getListingInfo_default(String.valueOf(listingId), FinalPriceActivity.this, getListingInfoListener);
            RafUtil.showLoadingDialog("Loading..", FinalPriceActivity.this);
        }
    };

    /**
     * Reuses one dialog field: the first call creates and shows an empty alert dialog, and every
     * call inflates the given layout again and swaps it in as the content.
     */
    public Dialog getDialog(int layout) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).show();
            dialog.setCancelable(true);
        }
        View view = getLayoutInflater().inflate(layout, null, true);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * Starts from the shortlist attributes, replaces widgetName and adds the mapped contact type
     * and the stored dnd and whitelist status.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(String contactType) {
        Map<String, String> attributes = getTrackingAttributes_Shortlist();
        attributes.put("widgetName", "click_on_view_true_price");
        attributes.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        attributes.put("dndStatus", Preferences.GetKeyValue(getApplicationContext(), "dndStatus"));
        attributes.put("whiteListStatus", Preferences.GetKeyValue(getApplicationContext(), "whiteListStatus"));
        return attributes;
    }

    /**
     * Uses layout_type to set the page type: 0 is HOME, 1 is SRP and anything else is PDP. The
     * property fields are added only when a property detail exists.
     */
    public Map<String, String> getTrackingAttributes_Shortlist() {
        Map<String, String> attributes = new HashMap<>();
        try {
            if (layout_type == 0) {
                attributes.put("pageType", "HOME");
            } else if (layout_type == 1) {
                attributes.put("pageType", "SRP");
            } else {
                attributes.put("pageType", "PDP");
            }
            attributes.put("widgetName", "");
            if (mPropertyDetail != null ) {
                attributes.put("listingId", mPropertyDetail.getmListingIdInt());
                attributes.put("minPrice", String.valueOf(mPropertyDetail.getMinPrice()));
                attributes.put("maxPrice", String.valueOf(mPropertyDetail.getMaxPrice()));
                // Units whose name contains "ft" are copied as they are; other units are
                // multiplied by 9, so 120 becomes 1080.
                if((mPropertyDetail.getMeasuringUnit()).toLowerCase().contains("ft")) {
                    attributes.put("minArea", String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit()));
                    attributes.put("maxArea", String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit()));
                } else {
                    attributes.put("minArea", String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit() * 9));
                    attributes.put("maxArea", String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit() * 9));
                }
                attributes.put("localities", mPropertyDetail.getLocality());
                attributes.put("rank", "");
                attributes.put("possessionDate", SnowPlowUtil.getPossessionDate(mPropertyDetail.getPossessionDate()));
            }
            // Reads mPropertyDetail without a null check; any exception in this block stops the
            // filling and the map is returned with the entries added so far.
            attributes.put("propertyTypes", get_house_type());

        } catch (Exception e) {
        }
        return attributes;
    }

    /**
     * Joins the keys of the available property types, without repeats, into a comma list. Example:
     * keys 1 and 6 give "1,6".
     */
    private String get_house_type() {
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
     * Posts a request-quote-lead with no template, unit or floor, then tracks the view with the
     * logged-in flag fixed to "yes".
     */
    public void onViewTPClicked() {
        createTP_Lead("request-quote-lead", null, null, null);
        String user_logged_in = "yes";
        createMixPanelEventForTruePriceView(user_logged_in);
    }

    /**
     * Builds the true-price widget attributes from the launch extras and fields, not from the
     * property detail, so they are filled in every layout mode.
     */
    private Map<String, String> getTrackingAttributes(String eventType) {
        Map<String, String> attributes = new HashMap<>();
        if (layout_type == 0) {
            attributes.put("pageType", "HOME");
        } else if (layout_type == 1) {
            attributes.put("pageType", "SRP");
        } else {
            attributes.put("pageType", "PDP");
        }
        attributes.put("widgetName", "TRUE_PRICE_WIDGET");
        attributes.put("eventType", eventType);
        attributes.put("dndStatus", Preferences.GetKeyValue(this, "dndStatus"));
        attributes.put("whiteListStatus", Preferences.GetKeyValue(this, "whiteListStatus"));
        attributes.put("minPrice", String.valueOf(listingMinPrice));
        attributes.put("maxPrice", String.valueOf(listingMaxPrice));
        attributes.put("minArea", minArea);
        attributes.put("maxArea", maxArea);
        attributes.put("rank", "");
        attributes.put("propertyTypes", propertyTypes);
        attributes.put("listingId", String.valueOf(listingId));
        attributes.put("localities", listingLocality);
        attributes.put("possessionDate", SnowPlowUtil.getPossessionDate(listingPossessionDate));

        return attributes;
    }

    /**
     * Adds the static selection values; a failure is only logged, so tracking never stops the
     * price flow.
     */
    private void createMixPanelEventForTruePriceView(String user_logged_in) {
        try {
            Map<String, String> attributes = getTrackingAttributes("view_true_price_click");
            attributes.put("user_logged_in?", user_logged_in);
            attributes.put("bhk", sp_bhk_type);
            attributes.put("area_size",sp_area_size);
            attributes.put("propertyTypes",propertyTypes);
            attributes.put("basePrice", sp_base_price);
            attributes.put("true_price_type", sp_true_price_type);
            attributes.put("true_price_value", sp_true_price_value);
            MixPanelUtil.trackEvent("Click on Get True Price CTA", attributes);
        } catch (Exception exception) {
            RafUtil.log("xxx", exception.getMessage());
        }
    }

    /**
     * Shown after a successful lead when no response has been posted yet. It tells the user the
     * price is loading and offers to post a mobile response.
     */
    public void showTruePriceDialog() {
        dialog = getDialog(R.layout.layout_generate_response_dialog);
        dialog.show();
        TextView descriptionTextview = dialog.findViewById(R.id.listing_description);
        String projectName;
        // Layout types 0 and 1 have no property detail, so the listing name from the extras or the
        // response is used instead.
        if(layout_type == 0 || layout_type == 1) {
            projectName = listingName;
        } else {
            projectName = mPropertyDetail.getProjectName();
        }
        String description = "You have expressed an interest in <b>" + projectName +"</b>" +
                " and the true price for this property is being loaded.";
        descriptionTextview.setText(Html.fromHtml(description));
        TextView titleTextView = dialog.findViewById(R.id.tv_heading);
        titleTextView.setText(getResources().getString(R.string.quote_alert_headline));
        dialog.findViewById(R.id.btn_generate_response).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String responseSource = Preferences.getInstallReferrerUtmSource(FinalPriceActivity.this);
                String responseMedium = Preferences.getInstallReferrerUtmMedium(FinalPriceActivity.this);
                String responseCampaign = Preferences.getInstallReferrerUtmCampaign(FinalPriceActivity.this);

                ListingDetails listingDetails ;
                if(layout_type == 0 || layout_type == 1) {
                    listingDetails = new ListingDetails(null, sp_bhk_type, null, null, Integer.valueOf(listingId));
                } else {
                    listingDetails = new ListingDetails(null, sp_bhk_type, null, null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));
                }
                // Setting the flag here makes later contact-button taps show the thank-you page
                // and stops later lead successes from opening this dialog again.
                isResponseGenerated = true;

                finalPriceContactBuilder.setText(getResources().getString(R.string.get_response_in_mail));

                // Uses the launch source extra, unlike the contact button, which picks its source
                // from the layout type.
                ContactBody contactBody = new ContactBody(Preferences.GetUserId(getApplicationContext()), "mobile_response", source, listingDetails, null, responseSource, responseMedium, responseCampaign);
                Map<String, String> attributes = getTrackingAttributes_ContactFlow("request-quote-lead");
                contactBody.callContactApi(FinalPriceActivity.this, attributes, packageDisplayName, null , false);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel_generate_response).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.id_cross_icon_Logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Asks whether the user wants a callback and stores the answer per listing in the matching
     * preference set, so priceBreakupClick can skip the question next time.
     */
    public void showTpDbAlertDialog(final boolean isPriceBreakUp){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FinalPriceActivity.this,R.style.MyDialogTheme);
        alertDialogBuilder.setMessage(R.string.are_you_intrested)
                .setCancelable(true)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        Set<String> interestedSet = Preferences.GetIntrestedInCallbackProjects(FinalPriceActivity.this, Preferences.INTERESTED_IN_CALLBACK_LIST);
                        if(interestedSet == null){
                            interestedSet = new HashSet<>();
                        }
                        interestedSet.add(""+listingId);
                        Preferences.SaveInterestedInCallbackProjects(FinalPriceActivity.this, interestedSet);
                        // A "yes" downloads the breakup, or shows the final price and posts a
                        // request-quote with the current template, unit and floor.
                        if(isPriceBreakUp){
                            downloadPriceBreakUp("request-quote");
                        }else{
                            populateTPValues();
                            createTP_Lead("request-quote",template, unitId,floorId);
                        }
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Set<String> notInterestedSet = Preferences.GetNotIntrestedInCallbackProjects(FinalPriceActivity.this, Preferences.NOT_INTERESTED_IN_CALLBACK_LIST);
                        if(notInterestedSet == null){
                            notInterestedSet = new HashSet<>();
                        }
                        notInterestedSet.add(""+listingId);
                        Preferences.SaveNotInterestedInCallbackProjects(FinalPriceActivity.this, notInterestedSet);
                        dialog.cancel();
                        // A "no" downloads the breakup, or shows the final price and posts a lead
                        // with no unit details.
                        if(isPriceBreakUp){
                            downloadPriceBreakUp("request-quote-lead");
                        }else{
                            populateTPValues();
                            createTP_Lead("request-quote-lead", null,  null, null);
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Builds the PDF URL from the template, user id and current unitId and floorId, then goes
     * through the permission check, which starts the download.
     */
    public void downloadPriceBreakUp(String responseType){
        String userId = Preferences.GetUserId(FinalPriceActivity.this);
        // The base address can be replaced through the "backend.url" system property; without it
        // the built-in default is used.
        price_breakup_url = System.getProperty("backend.url", "https://app.homefinder.example") + "/finalprice/download?price_type=finalprice&template="+template+"&userId="+userId+"&unit="+unitId+"&floor="+floorId;
        verifyStoragePermissions(FinalPriceActivity.this);
    }

    /**
     * Runs on a worker thread. It queues the PDF with the system download manager under a name
     * built from listing, bedrooms and area, for example "Green Park-2-1200.pdf". Any failure is
     * swallowed.
     */
    public void downloadFile(String _url){
        try {
            Uri Download_Uri = Uri.parse(_url);


            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setVisibleInDownloadsUi(true);
            String fileName = listingName+"-"+sp_bhk_type+"-"+sp_area_size;
            request.setTitle(fileName +".pdf");
            request.setDescription("Downloading "+fileName+".pdf");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName +".pdf");

            // The new id is added to the pending list only when a query for that id returns a row,
            // so the completion receiver has an entry to remove.
            long refid = downloadManager.enqueue(request);
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(refid);

            Cursor cursor = downloadManager.query(q);
            if (cursor.moveToFirst()) {
                synchronized (list) {
                    list.add(refid);
                }
            } else {
                Log.v("DownloadManagerService", "download list is empty");
            }
            cursor.close();
        } catch (Exception e) {

        }
    }
    /**
     * With write permission already granted the download starts on a new thread; otherwise request
     * code 1 asks for it, and onRequestPermissionsResult continues the flow.
     */
    public void verifyStoragePermissions(Activity activity) {
        String[] PERMISSIONS_WRITE_EXTERNAL_STORAGE = {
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
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadFile(price_breakup_url);
                }
            }).start();
        }
    }

    /**
     * On every download-complete broadcast, removes that id under the list lock and shows the
     * completion snackbar once no pending ids remain.
     */
    BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            boolean allDone;
            synchronized (list) {
                // referenceId is boxed to Long, so this removes the matching element, not an
                // element at an index.
                list.remove(referenceId);
                allDone = list.isEmpty();
            }
            if (allDone) {
                Snackbar.make(truePriceRelativeLayout, getString(R.string.download_complete), Snackbar.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Request code 1 comes from verifyStoragePermissions; a grant downloads the URL built earlier,
     * and a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadFile(price_breakup_url);
                        }
                    }).start();
                } else {
                    Toast.makeText(FinalPriceActivity.this, "Please give external storage permission for downloading.", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Posts a contact lead for the current selection. Only request-quote carries response
     * parameters: "exact" sends the unit with the floor id, any other template sends the unit with
     * "0" in the last field.
     */
    public void createTP_Lead(String contactType, String template, String unitId, Integer floorId) {
        ListingDetails listingDetails = new ListingDetails(sp_bhk_type, unitId, propertyTypes, Integer.valueOf(listingId));
        ResponseTypeParams responseTypeParams = null;
        if (contactType.equals("request-quote")) {
            if (template != null && template.equals("exact")) {
                responseTypeParams = new ResponseTypeParams(unitId, floorId + "", "1", null);
            } else {
                responseTypeParams = new ResponseTypeParams(unitId, null, "1", "0");
            }
        }
        String responseSource = Preferences.getInstallReferrerUtmSource(FinalPriceActivity.this);
        String responseMedium = Preferences.getInstallReferrerUtmMedium(FinalPriceActivity.this);
        String responseCampaign = Preferences.getInstallReferrerUtmCampaign(FinalPriceActivity.this);

        ContactBody contactBody = new ContactBody(Preferences.GetUserId(this), contactType, source, listingDetails, responseTypeParams, responseSource, responseMedium, responseCampaign);
        // Nothing is done for 404, 403 or failed calls, so a failed lead leaves the screen
        // unchanged.
        AppController.RestClient().postContact(Preferences.GetApiPublicKey(FinalPriceActivity.this),contactBody).enqueue(new Callback<ApiResponse<ContactResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ContactResponse>> call, Response<ApiResponse<ContactResponse>> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        ContactResponse contactResponse = response.body().getResponse();
                        if (contactResponse != null && contactResponse.getSellerDetails() != null) {
                            // The first successful response of the install logs a response event
                            // and sets the flag. A paid package logs the paid event once, guarded
                            // by its own flag.
                            boolean flag = Preferences.isResponseGeneratedFlag(FinalPriceActivity.this);
                            if(flag == false) {
                                if(packageDisplayName != null && !packageDisplayName.isEmpty()) {
                                    FaceBookAppEventLogger.paidResponseGenerateEvent(FinalPriceActivity.this);
                                    Preferences.SaveFirstPaidResponseGenerated(FinalPriceActivity.this, true);
                                }
                                FaceBookAppEventLogger.responseGenerateEvevnt(FinalPriceActivity.this);
                                Preferences.SaveResponseGeneratedFlag(FinalPriceActivity.this, true);
                            } else if(Preferences.isFirstPaidResponseGenerated(FinalPriceActivity.this) == false) {
                                if(packageDisplayName != null && !packageDisplayName.isEmpty()) {
                                    FaceBookAppEventLogger.paidResponseGenerateEvent(FinalPriceActivity.this);
                                    Preferences.SaveFirstPaidResponseGenerated(FinalPriceActivity.this, true);
                                }
                            }
                            Map<String, String> attributes = getUnitLevelAttributes("response_success");
                            String contact_type = AppConstant.getContactTypeMap().get(contactType);
                            // A lead opens the true-price dialog only while no mobile response has
                            // been posted.
                            if (contactType.equals("request-quote-lead")) {
                                if (isResponseGenerated) {

                                } else {
                                    showTruePriceDialog();
                                }
                            }
                            // The template here is the parameter, not the field. onViewTPClicked
                            // passes null, so its label stays "request-quote-lead" and is tracked
                            // as a lead; "exact" and "estimate" add a suffix to the mapped contact
                            // type.
                            if (contactType.equals("request-quote") || contactType.equals("request-quote-lead")) {
                                if (template != null && template.equals("exact")) {
                                    contact_type = contact_type + "ENABLED";
                                } else if (template != null && template.equals("estimate")) {
                                    contact_type = contact_type + "ESTIMATE";
                                } else {
                                    contact_type = contactType;
                                }
                            }
                            attributes.put("contactType", contact_type);
                            // The event name depends only on whether the final label contains
                            // "lead".
                            if (contact_type.contains("lead")) {
                                MixPanelUtil.trackEvent("Lead Success - verified user", attributes);
                            } else {
                                MixPanelUtil.trackEvent("Response Success - verified user", attributes);
                            }
                            // The tracker gets the same map, with the label moved from contactType
                            // to eventType.
                            attributes.remove("contactType");
                            attributes.put("eventType", contact_type);
                            SnowPlowUtil.trackUnstructuredEvent("listing_unit_generic_event", attributes, FinalPriceActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (response.code() == 404) {

                } else if (response.code() == 403) {
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ContactResponse>> call, Throwable t) {
            }
        });
    }

    /**
     * Unit-level attributes for lead tracking, built from the current unitId and the static
     * selection values.
     */
    private Map<String, String> getUnitLevelAttributes(String eventType) {
        Map<String, String> attributes = new HashMap<>();
        if (layout_type == 0) {
            attributes.put("pageType", "HOME");
        } else if (layout_type == 1) {
            attributes.put("pageType", "SRP");
        } else {
            attributes.put("pageType", "PDP");
        }

        attributes.put("widgetName", "TRUE_PRICE_WIDGET");
        attributes.put("listingId", String.valueOf(listingId));
        attributes.put("bhk", sp_bhk_type);
        attributes.put("area",sp_area_size);
        attributes.put("propertyTypes",propertyTypes);
        attributes.put("eventType", eventType);
        attributes.put("listingId", String.valueOf(listingId));
        attributes.put("localities", listingLocality);
        attributes.put("unitId", unitId);
        attributes.put("basePrice", sp_base_price);
        attributes.put("possessionDate", SnowPlowUtil.getPossessionDate(listingPossessionDate));
        attributes.put("truePriceType", sp_true_price_type);
        return attributes;
    }

    /**
     * Shows the final price row and its divider; the values come from the latest price response.
     */
    public void populateTPValues() {

    mTvFinalPriceLayout.setVisibility(View.VISIBLE);
   divider3.setVisibility(View.VISIBLE);

    }

    /**
     * Stores the uid for the floor buttons, then requests a price, with a floor when the area has
     * floors. When the price is hidden, only the card is hidden and no request is made.
     */
    private void loadTruePriceLayout(Long unitUId) {
        this.selectedUnitUid = unitUId;
        if(!hidePrice) {
            mLayoutTruePrice.setVisibility(View.GONE);
            // With the "default" template the floors are skipped and the price is requested
            // without a floor.
            if(!priceBreakUpTemplate.equals("default")) {
                mLayoutTruePrice.setVisibility(View.VISIBLE);
                getAllfloorNums(unitUId);
                // The stepper is hidden when the area has no floors (-1 and -1) or its top floor
                // is 0. Only the 0 to 0 case looks up a floor id, so a single ground floor still
                // sends its floor.
                if((minFloor == -1 && maxFloor == -1) || (maxFloor == 0)) {
                    regionFloorSelect.setVisibility(View.GONE);
                    if(minFloor == 0 && maxFloor == 0) {
                        floorId = getFloorId(unitUId, minFloor);
                        if(floorId != 0) {
                            getFinalPrice(String.valueOf(unitUId), floorId);
                        } else {
                            getFinalPrice(String.valueOf(unitUId), null);
                        }
                    } else {
                        getFinalPrice(String.valueOf(unitUId), null);
                    }
                } else {
                    // Floors 2 to 10, for example, show the stepper starting at 2 and request the
                    // price for floor 2's id.
                    regionFloorSelect.setVisibility(View.VISIBLE);
                    mTvMinus.setEnabled(true);
                    mTvPlus.setEnabled(true);
                    mEtFloors.setText("" + minFloor);
                    floorId = getFloorId(unitUId, minFloor);
                    getFinalPrice(String.valueOf(unitUId), floorId);
                }
            } else {
                getFinalPrice(String.valueOf(unitUId), null);
            }
        } else {
            mLayoutTruePrice.setVisibility(View.GONE);
        }
        // Set after the request is started, so it records the template used for this request.
        sp_true_price_type = priceBreakUpTemplate;
    }

    /**
     * Finds the floor id of the row with this area uid and floor number, or 0 when no row exists.
     */
    public int getFloorId(long areaUid, int floorNum) {
        Realm realm = RealmUtills.getRealm();
        TruePriceUnit unit = realm.where(TruePriceUnit.class).equalTo("unitAreaUid", areaUid).
                equalTo("floorNum", floorNum).findFirst();
        return (unit != null) ? unit.getFloorId() : 0;
    }

    @OnClick(R.id.btn_plus)
    public void increaseFloors() {
        if(!mEtFloors.getText().toString().isEmpty()) {
            current_floors = Integer.valueOf(mEtFloors.getText().toString());
        }
        // Skip floor numbers that have no unit
        if (current_floors < maxFloor) {
            // Example: floors 2, 3 and 6 with a maximum of 6; from 3 it tries 4 and 5, finds no
            // rows, and stops at 6. If no row is found before the maximum, floorId stays 0 and the
            // price is requested without a floor.
            current_floors ++;
            floorId = getFloorId(selectedUnitUid, current_floors);
            while (floorId == 0 && current_floors < maxFloor) {
                current_floors ++;
                floorId = getFloorId(selectedUnitUid, current_floors);
            }
            mEtFloors.setText(String.valueOf(current_floors));
            getFinalPrice("" + selectedUnitUid, floorId);
        }
        // Plus is disabled at the top floor; minus is enabled again once the floor is above the
        // lowest.
        if(current_floors >= maxFloor){
            mTvPlus.setEnabled(false);
        } else {
            mTvPlus.setEnabled(true);
        }
        if(current_floors > minFloor) {
            mTvMinus.setEnabled(true);
        }
    }

    @OnClick(R.id.btn_minus)
    public void decreaseFloors() {
        if(!mEtFloors.getText().toString().isEmpty()) {
            current_floors = Integer.valueOf(mEtFloors.getText().toString());
        }
        // Skip floor numbers that have no unit
        if (current_floors > minFloor) {
            // Example: floors 2, 3 and 6; from 6 it tries 5 and 4 and stops at 3.
            current_floors --;
            floorId = getFloorId(selectedUnitUid, current_floors);
            while (floorId == 0 && current_floors > minFloor) {
                current_floors --;
                floorId = getFloorId(selectedUnitUid, current_floors);
            }
            mEtFloors.setText(String.valueOf(current_floors));
            getFinalPrice("" + selectedUnitUid, floorId);
        }
        if(current_floors == minFloor) {
            mTvMinus.setEnabled(false);
        } else {
            mTvMinus.setEnabled(true);
        }
        if(current_floors < maxFloor){
            mTvPlus.setEnabled(true);
        }

    }

    /**
     * Records the unit, shows the spinner and requests the price. Only setTruePriceViews hides the
     * spinner, so a failed or non-200 response leaves it shown.
     */
    public void getFinalPrice(String unit_id, Integer floorId) {
        unitId = unit_id;
        Map<String, String> map = new HashMap<>();
        map.put("unit", unit_id);
        map.put("type", priceBreakUpTemplate);
        mCircularProgressBar.setVisibility(View.VISIBLE);
        // Logged-in users ask for the final price and others for the base price. A non-zero floor
        // is added, so the -1 used for rows without floors is also sent. An "exact" template
        // without a floor always asks for the final price.
        if (Preferences.IsLoggedIn(FinalPriceActivity.this)) {
            map.put("price_type", "finalprice");
        } else {
            map.put("price_type", "baseprice");
        }
        if (floorId != null && floorId != 0) {
            map.put("floor", floorId + "");
        } else if (priceBreakUpTemplate.equals("exact")) {
            map.put("price_type", "finalprice");
        }

        AppController.RestClient().getFinalPrice(map).enqueue(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    try {
                        Data data = response.body();
                        // The label and the tracked price type follow priceBreakUpTemplate, not
                        // the response.
                        if (priceBreakUpTemplate.equals("exact")) {
                            sp_true_price_type = "exact";
                            setTruePriceViews("True Price", data);

                        } else {
                            sp_true_price_type = "estimate";
                            setTruePriceViews("True Price Estimate", data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 404) {}
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {}
        });
    }

    /**
     * Writes the formatted charges and the final price into the views and closes any loading
     * dialog.
     */
    private void setTruePriceViews(String type, Data data) {
        mCircularProgressBar.setVisibility(View.GONE);
        if (data!=null && data.getPriceBreakup() != null) {
            priceBreakUpLayout.setVisibility(View.VISIBLE);
            sp_true_price_value = String.valueOf(data.getFinalPrice());
            PriceBreakup priceBreakup = data.getPriceBreakup();
            // A missing part is shown as 0.0. Builder and regulatory totals are set only when both
            // of their parts exist; for example parking 200000 and other charges 50000 give
            // 250000.
            if (priceBreakup.getParking() != null) {
                mCarParkCharges = AppMethods.GetAmountStringWithDecimal( priceBreakup.getParking());
            } else {
                mCarParkCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            }
            if (priceBreakup.getOtherCharges() != null) {
                mAmenitiesandOthers = AppMethods.GetAmountStringWithDecimal(priceBreakup.getOtherCharges());
            } else {
                mAmenitiesandOthers = AppMethods.GetAmountStringWithDecimal(0.0);
            }
            if (priceBreakup.getParking() != null && priceBreakup.getOtherCharges() != null) {
                mBuilderCharges = AppMethods.GetAmountStringWithDecimal(priceBreakup.getParking() + priceBreakup.getOtherCharges());
            }
            if (priceBreakup.getRegistration() != null) {
                mRegistrationCharges = AppMethods.GetAmountStringWithDecimal(priceBreakup.getRegistration());
            } else {
                mRegistrationCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            }
            if (priceBreakup.getGst() != null) {
                GST = AppMethods.GetAmountStringWithDecimal(priceBreakup.getGst());
            } else {
                GST = AppMethods.GetAmountStringWithDecimal(0.0);
            }
            if (data.getBasePrice() != null) {
                mBasePriceCharges = AppMethods.GetAmountStringWithDecimal(data.getBasePrice());
            } else {
                mBasePriceCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            }
            if (priceBreakup.getGst() != null && priceBreakup.getRegistration() != null) {
                mRegulatoryCharges = AppMethods.GetAmountStringWithDecimal(priceBreakup.getRegistration() + priceBreakup.getGst());
            }
        }
        // With no breakup and an "exact" template every charge is zero and the base price is shown
        // as the final price.
        if (data!=null && data.getPriceBreakup() == null && template.equals("exact")) {
            mCarParkCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            mRegulatoryCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            mAmenitiesandOthers = AppMethods.GetAmountStringWithDecimal(0.0);
            mRegistrationCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            mBuilderCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            GST = AppMethods.GetAmountStringWithDecimal(0.0);
            mFinalPrice = AppMethods.GetAmountStringWithDecimal(data.getBasePrice());
            mTvFinalPriceText.setText(type);
            mTvFinalPriceValue.setText("₹" + mFinalPrice);
        }
        // A final price in the response overrides the value above, and the tracked value gets the
        // rupee sign.
        if (data!=null && data.getFinalPrice() != null) {
            mFinalPrice = AppMethods.GetAmountStringWithDecimal(data.getFinalPrice());
            mTvFinalPriceText.setText(type);
            mTvFinalPriceValue.setText("₹" + mFinalPrice);
            sp_true_price_value = "₹" + mFinalPrice;
        }
        mTvCarParkCharges.setText(" ₹ " + mCarParkCharges);
        mTvBasePrice.setText(" ₹ " + mBasePriceCharges);
        mTvOtherCharges.setText(" ₹ " + mAmenitiesandOthers);
        mTvRegistrationCharges.setText(" ₹ " +  mRegistrationCharges);
        mTvVat.setText(" ₹ " + GST);
        RafUtil.closeLoadingDialog(FinalPriceActivity.this);
    }

    /**
     * Downloads the listing's unit rows, replaces the Realm table with them and then runs
     * setValues to build the tabs.
     */
    private void getListingUnitDetails(int listingId){
        AppController.RestClient().getListingUnitDetails(listingId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        Realm realm = RealmUtills.getRealm();
                        // The old rows are deleted in their own committed transaction before
                        // parsing, so a parse failure later still leaves an empty table rather
                        // than old rows.
                        realm.beginTransaction();
                        realm.where(TruePriceUnit.class).findAll().deleteAllFromRealm();
                        realm.commitTransaction();
                        JSONObject exceptions = new JSONObject(response.body().string());
                        template = exceptions.getJSONObject("data").getJSONObject("listingInfo").getString("template");
                        if(!exceptions.getJSONObject("data").getJSONObject("listingInfo").isNull("showAgreementValue")) {
                            showagreement = exceptions.getJSONObject("data").getJSONObject("listingInfo").getInt("showAgreementValue");
                        }
                        listingUidId  = exceptions.getJSONObject("data").getJSONObject("listingInfo").getString("listingUid");
                        if(!exceptions.getJSONObject("data").getJSONObject("listingInfo").isNull("listingStatusFinalPrice") ) {
                             exceptions.getJSONObject("data").getJSONObject("listingInfo").getInt("listingStatusFinalPrice");
                        }
                        if(!exceptions.getJSONObject("data").getJSONObject("listingInfo").isNull("finalPriceStatus") ) {
                                exceptions.getJSONObject("data").getJSONObject("listingInfo").getInt("finalPriceStatus");
                        }
                        // Any template other than "exact", including null, becomes "estimate" for
                        // the breakup.
                        if(template != null && template.equals("exact")) {
                            priceBreakUpTemplate = "exact";
                        } else {
                            priceBreakUpTemplate = "estimate";
                        }
                        listingName = exceptions.getJSONObject("data").getJSONObject("listingInfo").getString("listingName");
                        showAreaType = exceptions.getJSONObject("data").getJSONObject("listingInfo").getString("showAreaType");
                        projectTitleName.setText(listingName);
                        int hidePriceInt = exceptions.getJSONObject("data").getJSONObject("listingInfo").getInt("listingHidePrice");
                        // Only the value 1 hides the price.
                        hidePrice = (hidePriceInt == 1) ? true : false;
                        realm.beginTransaction();
                        try {
                            JSONArray jsonArray = exceptions.getJSONObject("data").getJSONArray("data");

                            // One record per floor, or a single record with floor -1 when no floors are listed
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                JSONArray floorJsonArray = jsonObject.getJSONArray("floor");
                                if (floorJsonArray.length() == 0) {
                                    TruePriceUnit unitDetails = new TruePriceUnit();
                                    String value = jsonObject.getString("listingUnitSummaryArea");
                                    // "None" in a numeric field is stored as -1 so that the
                                    // Integer and Double parses are skipped.
                                    if (value.equals("None")) {
                                        unitDetails.setUnitSummaryArea(-1);
                                    } else {
                                        unitDetails.setUnitSummaryArea(Integer.valueOf(value));
                                    }
                                    value = jsonObject.getString("listingUnitSummaryLandArea");
                                    if (value.equals("None")) {
                                        unitDetails.setUnitLandArea(-1);
                                    } else {
                                        unitDetails.setUnitLandArea(Integer.valueOf(value));
                                    }
                                    unitDetails.setUnitAreaUid(jsonObject.getInt("listingUnitSummaryAreaUid"));
                                    value = jsonObject.getString("listingUnitSummaryAreaCarpetArea");
                                    if(value.equals("None")) {
                                        unitDetails.setUnitSummaryCarpetArea(-1);
                                    } else {
                                        unitDetails.setUnitSummaryCarpetArea(Integer.valueOf(value));
                                    }
                                    value = jsonObject.getString("listingUnitSummaryBedrooms");
                                    if (value.equals("None")) {
                                        unitDetails.setUnitSummaryBedrooms(-1E0);
                                    } else {
                                        unitDetails.setUnitSummaryBedrooms(Double.valueOf(value));
                                    }
                                    unitDetails.setFloorId(-1);
                                    unitDetails.setFloorNum(-1);
                                    unitDetails.setMaxParkingAvailable(-1);
                                    unitDetails.setPropertyType(Integer.valueOf(jsonObject.getString("listingUnitSummaryPropertyTypeId")));
                                    unitDetails.setAreaMeasuringUnit(jsonObject.getString("listingUnitSummaryLandAreaUnit"));
                                    unitDetails.setPricePerSqft(jsonObject.getInt("listingUnitSummaryPricePerSqft"));
                                    realm.copyToRealm(unitDetails);
                                } else {
                                    for (int j = 0; j < floorJsonArray.length(); j++) {
                                        JSONObject floorJsonObject = floorJsonArray.getJSONObject(j);
                                        TruePriceUnit unitDetails = new TruePriceUnit();
                                        String value = jsonObject.getString("listingUnitSummaryArea");
                                        if (value.equals("None")) {
                                            unitDetails.setUnitSummaryArea(-1);
                                        } else {
                                            unitDetails.setUnitSummaryArea(Integer.valueOf(value));
                                        }
                                        value = jsonObject.getString("listingUnitSummaryLandArea");
                                        if (value.equals("None")) {
                                            unitDetails.setUnitLandArea(-1);
                                        } else {
                                            unitDetails.setUnitLandArea(Integer.valueOf(value));
                                        }
                                        value = jsonObject.getString("listingUnitSummaryAreaCarpetArea");
                                        if(value.equals("None")) {
                                            unitDetails.setUnitSummaryCarpetArea(-1);
                                        } else {
                                            unitDetails.setUnitSummaryCarpetArea(Integer.valueOf(value));
                                        }
                                        value = jsonObject.getString("listingUnitSummaryBedrooms");
                                        if (value.equals("None")) {
                                            unitDetails.setUnitSummaryBedrooms(-1E0);
                                        } else {
                                            unitDetails.setUnitSummaryBedrooms(Double.valueOf(value));
                                        }
                                        unitDetails.setUnitAreaUid(jsonObject.getInt("listingUnitSummaryAreaUid"));
                                        unitDetails.setFloorId(floorJsonObject.getInt("id"));
                                        unitDetails.setFloorNum(floorJsonObject.getInt("floor"));
                                        unitDetails.setMaxParkingAvailable(floorJsonObject.getInt("maxCarPark"));
                                        unitDetails.setPropertyType(Integer.valueOf(jsonObject.getString("listingUnitSummaryPropertyTypeId")));
                                        unitDetails.setAreaMeasuringUnit(jsonObject.getString("listingUnitSummaryLandAreaUnit"));
                                        unitDetails.setPricePerSqft(jsonObject.getInt("listingUnitSummaryPricePerSqft"));
                                        realm.copyToRealm(unitDetails);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.v("TPFragment", "Json exception is" + e.getLocalizedMessage());
                            RafUtil.closeLoadingDialog(FinalPriceActivity.this);
                        } catch (Exception e) {
                            Log.v("TPFragment", "exception is " + e.getLocalizedMessage());
                            RafUtil.closeLoadingDialog(FinalPriceActivity.this);
                        } finally {
                            // The commit runs in finally, so rows parsed before an error are kept,
                            // and setValues still builds the screen from them.
                            realm.commitTransaction();
                        }
                        setValues();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 404) {
                    RafUtil.log("Unit Detail Api Failed", response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

}
