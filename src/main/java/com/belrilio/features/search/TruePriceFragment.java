/*
 * Shows a listing's units and their price breakdown, either in a search-results page (layout_type
 * 1) or a property-detail page, and lets the user pick property type, bedroom count, area and
 * floor. onViewCreated fetches the listing's unit details, replaces every TruePriceUnit row in
 * Realm with the new units, and then calls setValues and loadPropertyTypes to build the selectors.
 * The selectors chain loadBhk, loadSuperBuiltUpArea or loadPlotArea into an area click handler,
 * and unless prices are hidden that ends in getTruePrice, whose reply setTruePriceViews renders.
 * The 'template' field read from the unit response switches between estimate, exact-floor and
 * default behaviour. Charge-row taps and the price breakup link pass through login, a stored
 * yes/no consent per listing, a contact request and, for the breakup, a PDF download on a
 * background thread.
 */
package com.belrilio.features.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.properties.FragmentFloorPlan;
import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.properties.Summary;
import com.belrilio.features.shared.models.PropertyType;
import com.belrilio.features.shared.models.TruePriceUnit;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.button.RobotoRadioButton;
import com.belrilio.features.shared.views.text.RobotoMediumTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ContactResponse;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.contact.ResponseTypeParams;
import com.belrilio.network.pojo.ResponseBody.truePrice.Data;
import com.belrilio.network.pojo.ResponseBody.truePrice.PriceBreakup;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.RealmUtills;
import com.belrilio.utils.SnowPlowUtil;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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

/*
  This fragment shows the true price details of the units of a listing in SRP and PDP
 */

public class TruePriceFragment extends Fragment {

    // Values shared for tracking events
    public static String propertyTypes;
    /**
     * These are static, so every instance shares them and they outlive the fragment. loadBhk sets
     * sp_bhk_type, the area click handlers set sp_area_size and sp_base_price, loadTruePriceLayout
     * sets sp_true_price_type, and a final price sets sp_true_price_value. downloadFile also uses
     * the bhk and area values in the PDF file name.
     */
    public static String sp_area_size;
    public static String sp_base_price;
    public static String sp_bhk_type;
    public static String sp_true_price_type;
    public static String sp_true_price_value;

    /**
     * ButterKnife binds these in onCreateView, so every handler below needs the view to exist.
     */
    @BindView(R.id.tvPlus)
    RobotoMediumTextView mTvPlus;
    @BindView(R.id.etFloors)
    RobotoMediumTextView mEtFloors;
    @BindView(R.id.tv_true_price)
    RobotoRegularTextView mTvTruePrice;
    @BindView(R.id.tv_builder_charges)
    RobotoMediumTextView mTvBuilderCharges;
    @BindView(R.id.tvCarParkCharges)
    RobotoRegularTextView mTvCarParkCharges;
    @BindView(R.id.tv_regularity_charges)
    RobotoMediumTextView mTvRegularityCharges;
    @BindView(R.id.tvRegistrationCharges)
    RobotoRegularTextView mTvRegistrationCharges;
    @BindView(R.id.tv_price_breakup)
    RobotoRegularTextView mTvPriceBreakup;
    @BindView(R.id.tv_price_per_unit)
    RobotoRegularTextView mTvPricePerUnit;
    @BindView(R.id.tvVat)
    RobotoRegularTextView mTvVat;

    /**
     * These are the expandable detail rows of the two charge groups, toggled together with the
     * arrow icons bound below.
     */
    @BindView(R.id.viewRegulatoryCharges)
    RelativeLayout mViewRegulatoryCharges;
    @BindView(R.id.viewBuilderCharges)
    RelativeLayout mViewBuilderCharges;
    @BindView(R.id.tvMinus)
    RobotoMediumTextView mTvMinus;
    @BindView(R.id.tvBookingPrice)
    RobotoRegularTextView mTvBookingPrice;

    @BindView(R.id.tvBasePrice)
    RobotoRegularTextView mTvBasePrice;
    @BindView(R.id.tvOtherCharges)
    RobotoRegularTextView mTvOtherCharges;
    /**
     * This is a template button: its layout params are copied onto every radio button that
     * loadBhk, loadSuperBuiltUpArea and loadPlotArea inflate.
     */
    @BindView(R.id.btnUnitLayout)
    RobotoRadioButton btnUnitLayout;


    /**
     * Filled at runtime with one button per distinct bedroom count of the current property type.
     */
    @BindView(R.id.rgViewUnit)
    RadioGroup mRGViewUnit;
    /**
     * Filled at runtime with one button per unitAreaUid, showing either built-up area or plot land
     * area.
     */
    @BindView(R.id.rgViewArea)
    RadioGroup mRGViewArea;
    @BindView(R.id.title_choose_unit)
    RobotoRegularTextView mTitleChooseUnit;
    @BindView(R.id.title_choose_area)
    RobotoRegularTextView mTitleChooseArea;
    @BindView(R.id.title_true_price)
    RobotoRegularTextView mTitleTruePrice;
    @BindView(R.id.priceFullLayout)
    RelativeLayout mPriceFullLayout;
    @BindView(R.id.base_price_divider_line)
    View mBasePriceividerLine;
    @BindView(R.id.ivCollapseBuilderCharges)
    ImageView mIvCollapseBuilderCharges;
    @BindView(R.id.ivCollapseRegulatoryCharges)
    ImageView mIvCollapseRegulatoryCharges;

    /**
     * Only the detail page listens to these tabs: tab 0 shows the price card and download link,
     * any other tab shows the floor plan card.
     */
    @BindView(R.id.detailFloorPlanPriceTabs)
    TabLayout mDetailFloorPlanPriceTabs;
    @BindView(R.id.layoutDownloadPrice)
    View mLayoutDownloadPrice;
    @BindView(R.id.layoutFloorPlan)
    CardView mLayoutFloorPlan;

    @BindView(R.id.layoutTruePrice)
    CardView mLayoutTruePrice;

    @BindView(R.id.btnChoosePropertyType)
    RobotoButton mBtnChoosePropertyType;

    /**
     * Gets one tab per property type, but only when the listing has at least two.
     */
    @BindView(R.id.propertyTypeSlidingtabs)
    TabLayout propertyTypeSrpTabLayout;

    /**
     * showProgress creates these, and downloadFile updates them from its worker thread through
     * runOnUiThread.
     */
    private ProgressBar mDownloadProgressBar;
    private RobotoRegularTextView mProgessBarText;
    private AppCompatDialog mProgressDialog;


    /**
     * Read from the arguments and used only in the tracking attributes.
     */
    private String minArea, maxArea;
    /**
     * Byte counters for the running download. downloadedSize accumulates across reads and is reset
     * to 0 in the success path of downloadFile.
     */
    private int totalSize;
    private int downloadedSize;
    /**
     * Kept so onRequestPermissionsResult can start the download that downloadPriceBreakUp put off
     * until permission was granted.
     */
    private String priceBreakupUrl;
    /**
     * 1 picks the search-results layout and any other value the detail layout, while several
     * branches test for 2 explicitly.
     */
    public int layout_type;
    // Listener implemented by the host activity
    private TruePriceFragmentListener mListener;
    private boolean isTruePriceEnabled = false;
    private String mProjectName = "";
    /**
     * Refreshed in onCreate and onResume. onCreateView turns it into the 'View' or 'Login to view'
     * label, and the click handlers then read login state from that label text.
     */
    private boolean isLoggedIn = false;
    /**
     * Public and set from outside. While it is null the unit summaries stay empty, so no floor
     * plan tab is ever offered.
     */
    public PropertyDetail mPropertyDetail;
    public int listingId = 0;
    public String listingLocality = "";
    public long listingMinPrice = 0;
    public long listingMaxPrice = 0;

    public long listingPossessionDate = 0;
    /**
     * The numeric property type id kept as text. Realm queries parse it back with Integer.valueOf,
     * and '6' is handled as a plot throughout.
     */
    private String current_property_type = "";
    /**
     * Filled by createPropertyTypeMap before the unit request starts. loadPropertyTypes reads tab
     * labels from it, and any id not in it gets a null label.
     */
    private HashMap<String, String> propertyTypeMap = new HashMap<>();

    private List<PropertyType> property_types = new ArrayList<>();
    private List<Summary> property_summary = new ArrayList<>();

    /**
     * setValues fills this with distinct type ids in ascending order, appending without clearing.
     */
    List<Integer> propertyTypeList = new ArrayList<>();

    // Price breakup values shown in the views
    private String mBuilderCharges = "";
    /**
     * Formatted amounts. mBuilderCharges and mRegulatoryCharges survive recreation through
     * onSaveInstanceState.
     */
    private String mRegulatoryCharges = "";
    private String mCarParkCharges = "";
    private String mRegistrationCharges = "";
    private String mVat = "";
    private String mAmenitiesandOthers = "";
    private String mTruePrice = "";
    /**
     * Starts as 'estimate' and is replaced by the listing's template from the unit response.
     * 'exact' enables the floor picker and floor-specific prices, and 'default' hides the price
     * cards.
     */
    private String template = "estimate";
    private String listingName = "";

    public String source;

    /**
     * getAllfloorNums overwrites minFloor and maxFloor for the chosen unit, so the initial range
     * of 0 to 50 only holds until a unit is loaded.
     */
    private int current_floors;
    private int minFloor = 0;
    private int maxFloor = 50;

    TabLayout.OnTabSelectedListener truePriceTabSelectedListener;


    // Current selection
    private int selectedUnitUid = 0;

    /**
     * The last unit id sent to getTruePrice, reused by lead requests and the breakup download.
     */
    public String unitId;
    /**
     * Set when listingHidePrice is 1. While it is true no price is requested and the price views
     * are hidden.
     */
    private boolean hidePrice = false;
    /**
     * The floor row id, not the floor number, of the current floor. It is 0 when no row matched.
     */
    public int floorId = 0;
    /**
     * Keeps the lowest base price seen per key. Built units are keyed by bedroom count and plots
     * by land area, and both kinds share this one map.
     */
    public Map<Double, Double> unitCostMap = new HashMap<>();

    /**
     * The framework recreates fragments through this empty constructor, so callers should use
     * newInstance so that the arguments are set.
     */
    public TruePriceFragment() {
    }

    /**
     * @param layout_type    1-SRP 2-PDP
     * @param lisitng_id     unique id of the listing
     * @param listing_locality listing_locality name
     * @param listing_minPrice minimum price in the listing
     * @param listing_maxPrice maximum price in the listing
     * @param listing_possessionDate possession date of the listing
     * @param source source from which form is launched
     * @param minArea minimum area of the unit in the listing
     * @param maxArea maximum area of the unit in the listing
     */
    public static TruePriceFragment newInstance(int lisitng_id, String listing_locality,
                                                long listing_minPrice, long listing_maxPrice,
                                                long listing_possessionDate,
                                                int layout_type, String source, String minArea, String maxArea) {
        TruePriceFragment fragment = new TruePriceFragment();

        // Arguments survive recreation, unlike fields set directly, and onCreate reads them back
        // under these same keys.
        Bundle args = new Bundle();
        args.putInt("listingId", lisitng_id);
        args.putInt("layoutType", layout_type);
        args.putLong("minPrice", listing_minPrice);
        args.putLong("maxPrice", listing_maxPrice);
        args.putString("minArea", minArea);
        args.putString("maxArea", maxArea);
        args.putString("locality", listing_locality);
        args.putLong("possessionDate", listing_possessionDate);
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: listing 0 and layout 0, which inflates
        // the detail layout but matches none of the checks for 2.
        if (getArguments() != null) {
            layout_type   = getArguments().getInt("layoutType");
            listingId     = getArguments().getInt("listingId");
            listingLocality    = getArguments().getString("locality");
            listingMinPrice = getArguments().getLong("minPrice");
            listingMaxPrice = getArguments().getLong("maxPrice");
            minArea = getArguments().getString("minArea");
            maxArea = getArguments().getString("maxArea");
            listingPossessionDate = getArguments().getLong("possessionDate");
            source = getArguments().getString("source");

            // The locality goes into tracking maps, so a missing value becomes an empty string
            // rather than null.
            if (listingLocality == null) {
                listingLocality = "";
            }
        }

        isLoggedIn = Preferences.IsLoggedIn(getContext());
        // Restores the two combined charges, which populateTPValues shows before any new price
        // arrives.
        if (savedInstanceState != null) {
            mBuilderCharges = savedInstanceState.getString("mBuilderCharges");
            mRegulatoryCharges = savedInstanceState.getString("mRegulatoryCharges");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Layout 1 inflates the SRP layout, and every other value inflates the PDP layout.
        if (layout_type == 1) {
            view =  inflater.inflate(R.layout.fragment_true_price_srp, container, false);
        } else {
            view =  inflater.inflate(R.layout.fragment_true_price_pdp, container, false);
        }
        // Binding must come before the label writes below and before any @OnClick handler can
        // fire.
        ButterKnife.bind(this, view);

        // These literal label texts double as login state: onViewTPClicked, the toggles and
        // setTruePriceViews compare against exactly these strings.
        if (isLoggedIn) {
            mTvBuilderCharges.setText("View");
            mTvRegularityCharges.setText("View");

        } else {
            mTvBuilderCharges.setText("Login to view");
            mTvRegularityCharges.setText("Login to view");

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map has to be filled before the unit reply arrives, because loadPropertyTypes reads
        // tab names from it.
        createPropertyTypeMap();
        // This starts the asynchronous load that eventually builds every selector, so nothing is
        // selectable until it returns.
        getListingUnitDetails(listingId);

        // On the detail page the price and floor-plan tabs take the place of the section title.
        if (layout_type == 2) {
            mTitleTruePrice.setVisibility(View.GONE);
            mDetailFloorPlanPriceTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        mLayoutTruePrice.setVisibility(View.VISIBLE);
                        mLayoutDownloadPrice.setVisibility(View.VISIBLE);
                        mLayoutFloorPlan.setVisibility(View.GONE);
                    } else {
                        mLayoutFloorPlan.setVisibility(View.VISIBLE);
                        mLayoutTruePrice.setVisibility(View.GONE);
                        mLayoutDownloadPrice.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // TruePriceFragmentListener.
        mListener = (TruePriceFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later callbacks skip the listener; every use below checks it for null.
        mListener = null;
    }

    @OnClick(R.id.tvPlus)
    public void increaseFloors() {
        // The shown text is the source of truth for the current floor, and an empty field keeps
        // the previous current_floors.
        if (!mEtFloors.getText().toString().isEmpty()) {
            current_floors = Integer.valueOf(mEtFloors.getText().toString());
        }
        // Steps only while below maxFloor, then fetches the price for that floor's row id. For
        // example, with floors 2 to 5 and 4 shown, a tap shows 5, looks up floor 5's id and
        // requests its price.
        if (current_floors < maxFloor) {
            current_floors++;
            mEtFloors.setText(String.valueOf(current_floors));
            floorId = getFloorId(selectedUnitUid, current_floors);
            getTruePrice("" + selectedUnitUid, floorId);
        }
        // At the top the plus button is disabled, and leaving the bottom floor enables minus
        // again.
        if (current_floors == maxFloor) {
            mTvPlus.setEnabled(false);
        } else {
            mTvPlus.setEnabled(true);
        }
        if (current_floors > minFloor) {
            mTvMinus.setEnabled(true);
        }
    }

    @OnClick(R.id.tvMinus)
    public void decreaseFloors() {
        if (!mEtFloors.getText().toString().isEmpty()) {
            current_floors = Integer.valueOf(mEtFloors.getText().toString());
        }
        // Mirrors increaseFloors: with floors 2 to 5 and 3 shown, a tap shows 2, requests floor
        // 2's price and disables minus.
        if (current_floors > minFloor) {
            current_floors--;
            mEtFloors.setText(String.valueOf(current_floors));
            floorId = getFloorId(selectedUnitUid, current_floors);
            getTruePrice("" + selectedUnitUid, floorId);
        }
        if (current_floors == minFloor) {
            mTvMinus.setEnabled(false);
        } else {
            mTvMinus.setEnabled(true);
        }
        if (current_floors < maxFloor) {
            mTvPlus.setEnabled(true);
        }
    }

    /**
     * Builds the attribute map for lead success events: page and widget names from the layout,
     * then the current selection from the static sp_* fields and unitId. Any value not yet
     * selected is null.
     */
    private Map <String, String> getUnitLevelAttributes(String eventType) {
        Map<String, String> attributes = new HashMap<>();
        if (layout_type == 1) {
            attributes.put("pageType", "SRP");
            attributes.put("widgetName","TRUE_PRICE_PAGE");
        } else {
            attributes.put("pageType", "PDP");
            attributes.put("widgetName","TRUE_PRICE_WIDGET");
        }


        attributes.put("listingId", String.valueOf(listingId));
        attributes.put("bhk", sp_bhk_type);
        attributes.put("area", sp_area_size);
        attributes.put("propertyTypes", propertyTypes);
        attributes.put("eventType",eventType);
        attributes.put("listingId", String.valueOf(listingId));
        attributes.put("localities", listingLocality);
        attributes.put("unitId", unitId);
        attributes.put("basePrice", sp_base_price);
        attributes.put("possessionDate", SnowPlowUtil.getPossessionDate(listingPossessionDate));
        attributes.put("truePriceType", sp_true_price_type);

        return attributes;
    }


    /**
     * Both entry points share choosePropertyType, which builds the tabs only once.
     */
    @OnClick(R.id.editPropertyType)
    public void editPropertyType() {
        choosePropertyType();
    }

    @OnClick(R.id.btnChoosePropertyType)
    public void ChoosePropertyTypeClick() {
        choosePropertyType();
    }

    /*
        Shows a tab per property type when the listing has more than one
     */
    public void choosePropertyType() {
        // A single property type needs no tabs, and tabs already shown stay as they are. Each tab's
        // tag holds the numeric type id read back in onTabSelected.
        if (property_types.size() >= 2 && propertyTypeSrpTabLayout.getTabCount() == 0) {
            PropertyType item;
            TabLayout.Tab tab;
            for (int i = 0; i < property_types.size(); i++) {
                item = property_types.get(i);
                tab = propertyTypeSrpTabLayout.newTab();
                propertyTypeSrpTabLayout.addTab(tab.setText(item.getName()));
                tab.setTag(item.getId());
            }
            truePriceTabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tag is the Integer id set when the tab was created, so toString gives
                    // text such as '6'.
                    current_property_type = tab.getTag().toString();
                    // equals(6) autoboxes to Integer, so it matches the stored Integer tag.
                    // createPropertyTypeMap names id 6 Plot, a type with no bedroom selector.
                    if (tab.getTag().equals(6)) {
                        showPriceLayout(false);
                    } else {
                        showPriceLayout(true);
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
            // The listener is attached after the tabs exist, so the first tab's automatic
            // selection does not reach it; loadPropertyTypes has already loaded
            // property_types.get(0), which is tab 0.
            propertyTypeSrpTabLayout.addOnTabSelectedListener(truePriceTabSelectedListener);
        }
    }

    /**
     * true shows both selectors and leaves loading to the caller. false hides only the unit choice
     * and rebuilds the area group from plot rows.
     */
    private void showPriceLayout(boolean show) {

        if (show) {
            mRGViewUnit.setVisibility(View.VISIBLE);
            mRGViewArea.setVisibility(View.VISIBLE);
            mTitleChooseArea.setVisibility(View.VISIBLE);
            mTitleChooseUnit.setVisibility(View.VISIBLE);
        } else {
            // Plots have no unit type, so hide the unit choice and show plot areas
            mRGViewUnit.setVisibility(View.GONE);
            mTitleChooseUnit.setVisibility(View.GONE);
            loadPlotArea();
        }
    }

    private void loadPropertyTypes() {
        if (mPropertyDetail != null) {
            // Summaries are used later to match a floor plan to the chosen unit.
            property_summary = mPropertyDetail.getSummary();
        }

        // Ids come from setValues and names from propertyTypeMap.
        for (Integer pid : propertyTypeList) {
            PropertyType item = new PropertyType();
            item.setId(pid);
            item.setName(propertyTypeMap.get(""+pid));
            property_types.add(item);
        }

        // Needs at least one id, which setValues checks before calling; otherwise get(0) throws.
        // Because the ids are ascending, ids [1, 6] start on apartments.
        current_property_type = String.valueOf(property_types.get(0).getId());

        // Plots (6) load land areas through showPriceLayout(false), and every other type loads
        // bedroom counts.
        if (current_property_type.equals("6")) {
            showPriceLayout(false);
        } else {
            showPriceLayout(true);
        }


        if (!current_property_type.equals("6")) {
            loadBhk();
        }

        // Tabs come last, so the first type's selectors are already in place when the tabs show.
        choosePropertyType();

    }

    /*
        Loads radio button depending on the number of bhks existing
     */

    private void loadBhk() {
        // Any failure is logged and leaves the groups as far as they got.
        try {
            // Cleared first because this runs again on every property type tab change.
            mRGViewUnit.removeAllViews();
            // Sorting by bedroom count puts the buttons in ascending order and keeps rows with
            // equal counts together.
            RealmResults<TruePriceUnit> bedroomResults = RealmUtills.getRealm()
                    .where(TruePriceUnit.class)
                    .equalTo("propertyType", Integer.valueOf(current_property_type))
                    .findAllSorted("unitSummaryBedrooms");

            List<Double> bedroomList = new ArrayList<>();
            for (TruePriceUnit o : bedroomResults) {
                // Add one button per distinct bedroom count
                if (!bedroomList.contains(o.getUnitSummaryBedrooms())) {
                    bedroomList.add(o.getUnitSummaryBedrooms());
                    final RobotoRadioButton button = (RobotoRadioButton) getActivity().getLayoutInflater()
                            .inflate(R.layout.radiobutton_truepirce_unit, null);
                    double bedDoubleValue = o.getUnitSummaryBedrooms();
                    // For example, 2.0 shows '2 BHK' while 2.5 keeps '2.5 BHK'.
                    String bhkText = o.getUnitSummaryBedrooms() + " BHK";
                    // Show whole bedroom counts without decimals
                    if (bedDoubleValue == Math.floor(bedDoubleValue)) {
                        bhkText = new Double(bedDoubleValue).intValue() + " BHK";
                    }
                    button.setText(bhkText);
                    // The tag keeps the Double's text, such as '2.0', which loadSuperBuiltUpArea
                    // parses back for its query.
                    button.setTag("" + o.getUnitSummaryBedrooms());
                    button.setLayoutParams(btnUnitLayout.getLayoutParams());


                    mRGViewUnit.addView(button);
                }
                // Every row, not just the first of each count, goes into the cost map, so the
                // cheapest row per bedroom count wins.
                addItemToUnitCostMap(o, false);
            }
            // The first button is checked before the change listener below is attached, so this
            // default choice loads its areas directly and sends no tracking event.
            if (mRGViewUnit.getChildAt(0) != null) {
                // Select the first unit type by default
                ((RobotoRadioButton) mRGViewUnit.getChildAt(0)).setChecked(true);
                // For example, tag '3.0' gives '3' and '1.5' stays '1.5'.
                double bhkValue = Double.valueOf(String.valueOf(mRGViewUnit.getChildAt(0).getTag()));
                // Whole bedroom counts are tracked without decimals
                if ((bhkValue - (int)bhkValue) == 0) {
                    sp_bhk_type = String.valueOf((int) bhkValue);
                } else {
                    sp_bhk_type = String.valueOf(bhkValue);
                }


                loadSuperBuiltUpArea(String.valueOf(mRGViewUnit.getChildAt(0).getTag()));
            }
            // A RadioGroup holds one such listener, so each reload replaces the previous one.
            mRGViewUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    // getCheckedRadioButtonId gives -1 when no button is checked, and that finds
                    // no view.
                    RobotoRadioButton radioButton = (RobotoRadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                    if (radioButton != null && radioButton.isChecked()) {
                        double bhkValue = Double.valueOf(radioButton.getTag().toString());
                        if ((bhkValue - (int)bhkValue) == 0) {
                            sp_bhk_type = String.valueOf((int) bhkValue);
                        } else {
                            sp_bhk_type = String.valueOf(bhkValue);
                        }

                        loadSuperBuiltUpArea(radioButton.getTag().toString());
                        // Only user changes after the first load reach this tracking event.
                        Map<String, String> attributes = getTrackingAttributes(sp_bhk_type);
                        attributes.put("eventType", sp_bhk_type + " BHK click");
                        MixPanelUtil.trackEvent("Unit Type", attributes);
                    }
                }
            });
        } catch (Exception ex) {
            RafUtil.log("xxx", ex.getMessage());
        }
    }


    /*
        Loads radio button to show different super built up areas
     */
    private void loadSuperBuiltUpArea(String selectedBedroom) {
        try {

            // Cleared because this runs again for each bedroom choice.
            mRGViewArea.removeAllViews();
            // Matches the current property type and the chosen bedroom count, sorted by built-up
            // area, so the buttons come out ascending.
            RealmResults <TruePriceUnit> unitResults = RealmUtills.getRealm()
                    .where(TruePriceUnit.class)
                    .equalTo("propertyType", Integer.valueOf(current_property_type))
                    .equalTo("unitSummaryBedrooms", Double.valueOf(selectedBedroom))
                    .findAllSorted("unitSummaryArea");
            List<Integer> unitUids = new ArrayList<>();
            // first() throws on an empty result, which the catch below logs. The unit label is
            // taken from the first row only.
            String measuringUnit = unitResults.first().getAreaMeasuringUnit();
            // A label of 'None' or 'null' in any case, or an empty one, falls back to SqFt.
            if (measuringUnit == null || measuringUnit.toLowerCase().equals("none")
                    || measuringUnit.toLowerCase().equals("null") || measuringUnit.isEmpty()) {
                measuringUnit = "SqFt";
            }
            // The title is the string resource followed by the unit in brackets, for example
            // '(SqFt):'.
            mTitleChooseArea.setText(getResources().getString(R.string.choose_year)+"("+measuringUnit+"):");
            for (final TruePriceUnit o : unitResults) {
                // Add a button only once per unit area uid (super built up area)
                if (!unitUids.contains(o.getUnitAreaUid())) {
                    unitUids.add(o.getUnitAreaUid());
                    final RobotoRadioButton button = (RobotoRadioButton) getActivity().getLayoutInflater()
                            .inflate(R.layout.radiobutton_truepirce_unit, null);
                    button.setText(o.getUnitSummaryArea() + " ");
                    // The tag holds the unitAreaUid as text, which onSuperBuiltAreaClicked turns
                    // back into a query.
                    button.setTag("" + o.getUnitAreaUid());
                    button.setLayoutParams(btnUnitLayout.getLayoutParams());
                    // The button's own click listener, not a group listener, drives the price
                    // load.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onSuperBuiltAreaClicked(button);
                        }
                    });
                    mRGViewArea.addView(button);
                    // The first button added is loaded and checked at once, so a default choice
                    // exists whenever rows exist.
                    if (mRGViewArea.getChildCount() == 1) {
                        onSuperBuiltAreaClicked(button);
                        ((RobotoRadioButton) mRGViewArea.getChildAt(0)).setChecked(true);
                    }
                }
            }


        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }
    }

    private void loadPlotArea() {
        // This loader has no catch of its own, so an empty result lets first()'s exception reach
        // the caller.
        mRGViewArea.removeAllViews();
        // Sorted by land area, so plot buttons appear smallest first.
        RealmResults<TruePriceUnit> plotUnits = RealmUtills.getRealm()
                .where(TruePriceUnit.class)
                .equalTo("propertyType", Integer.valueOf(Integer.valueOf(current_property_type)))
                .findAllSorted("unitLandArea");

        String measuringUnit = plotUnits.first().getAreaMeasuringUnit();
        if (measuringUnit == null || measuringUnit.toLowerCase().equals("none")
                || measuringUnit.toLowerCase().equals("null") || measuringUnit.isEmpty()) {
            measuringUnit = "SqFt";
        }

        mTitleChooseArea.setText(getResources().getString(R.string.choose_plot)+"("+measuringUnit+"):");

        List<Integer> plotUnitList = new ArrayList<>();
        for (final TruePriceUnit o : plotUnits) {

            // One button per unitAreaUid; later rows with the same uid only feed the cost map.
            if (!plotUnitList.contains(o.getUnitAreaUid())) {
                plotUnitList.add(o.getUnitAreaUid());
                final RobotoRadioButton button = (RobotoRadioButton) getActivity().getLayoutInflater()
                        .inflate(R.layout.radiobutton_truepirce_unit, null);
                button.setText("" + o.getUnitLandArea());
                // The tag holds the whole Realm row rather than an id, so onLandAreaClicked reads
                // price and area straight from it.
                button.setTag(o);
                button.setLayoutParams(btnUnitLayout.getLayoutParams());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLandAreaClicked(button);
                    }
                });
                mRGViewArea.addView(button);
                // Click the first option
                if (mRGViewArea.getChildCount() == 1) {
                    onLandAreaClicked(button);
                    ((RobotoRadioButton) mRGViewArea.getChildAt(0)).setChecked(true);
                }
            }
            // Plot rows are keyed by land area in the cost map.
            addItemToUnitCostMap(o, true);
        }
    }


    private void addItemToUnitCostMap(TruePriceUnit unitObject, boolean isPlot) {
        // Any exception is swallowed, so a failing row leaves the map unchanged.
        try {

            Double id, area;

            // Plots use land area for both key and price. Built units use bedroom count as key and
            // built-up area for price, so a 2-bedroom key and a plot of area 2 share the key 2.0.
            if(isPlot) {
                id = (double) unitObject.getUnitLandArea();
                area = (double) unitObject.getUnitLandArea();
            } else {
                id = unitObject.getUnitSummaryBedrooms();
                area = (double) unitObject.getUnitSummaryArea();
            }


            Double price_per_unit = (double) unitObject.getPricePerSqft();
            // For example, a price of 5000 per unit on 1000 gives 5,000,000.
            Double base_price = price_per_unit * area;

            // Store minimum Price for different bedrooms and areas
            if(!unitCostMap.containsKey(id)) {
                unitCostMap.put(id, base_price);
            } else if (unitCostMap.get(id) > base_price) {
                // If unitCostMap contains id of the unit and contains price greater than
                // current base price replace it with lesser price
                unitCostMap.put(id, base_price);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Reads the Realm row from the button's tag, shows the price per unit and the base price
     * unless prices are hidden, remembers the unit uid and loads the price card.
     */
    private void onLandAreaClicked(final RobotoRadioButton button) {

        try {
            TruePriceUnit plotUnit = (TruePriceUnit) button.getTag();
            double price_per_unit = plotUnit.getPricePerSqft();
            double area = (double) plotUnit.getUnitLandArea();
            String show_price_per_unit;
            String show_price;
            // For example, 2400 per unit on 1200 gives 2,880,000 before formatting.
            double base_price = price_per_unit * area;


            show_price = getString(R.string.base_price)+" ₹" + AppMethods.GetAmountStringWithDecimal(base_price);
            String measuringUnit = plotUnit.getAreaMeasuringUnit();


            if (measuringUnit == null || measuringUnit.toLowerCase().equals("none") || measuringUnit.toLowerCase().equals("null") || measuringUnit.isEmpty()) {
                measuringUnit = "SqFt";
            }
            // While prices are hidden these views are only hidden, never filled.
            if (!hidePrice) {
                show_price_per_unit = " ₹" + price_per_unit + "/" + measuringUnit;
                mTvPricePerUnit.setText(show_price_per_unit);
                mTvBasePrice.setText(show_price);

            } else {
                mTvPricePerUnit.setVisibility(View.GONE);
                mTvBasePrice.setVisibility(View.GONE);
                mBasePriceividerLine.setVisibility(View.GONE);
            }

            selectedUnitUid = plotUnit.getUnitAreaUid();
            // Plots pass no floor rows and no summary, so no floor plan tab appears for them.
            loadTruePriceLayout(selectedUnitUid, null, null);
            // Keeps the raw double text, for example '2880000.0'.
            sp_base_price = String.valueOf(base_price);

            // Whole areas are tracked without decimals
            if ((area - (int)area) == 0) {
                sp_area_size = String.valueOf((int) area);
            } else {
                sp_area_size = String.valueOf(area);
            }

        } catch (Exception ex) {
            // Failures, such as a tag that is not a TruePriceUnit, are only logged.
            RafUtil.log("realm", ex.getMessage());
        }
    }

    /**
     * Finds every row for the clicked unitAreaUid (one per floor), shows prices from the first,
     * matches a summary for the floor plan on the detail page, then loads the price card.
     */
    private void onSuperBuiltAreaClicked(final RobotoRadioButton button) {
        String unitUidString = button.getTag().toString();

        // The tag text is parsed back into the integer uid set by loadSuperBuiltUpArea.
        RealmResults<TruePriceUnit> floorObjects = RealmUtills.getRealm().where(TruePriceUnit.class)
                .equalTo("unitAreaUid", Integer.valueOf(Integer.valueOf(unitUidString))).findAll();
        // With no matching rows nothing on screen changes.
        if (floorObjects != null && floorObjects.size() != 0) {
            TruePriceUnit floorUnit = floorObjects.get(0);
            double price_per_unit = floorUnit.getPricePerSqft();
            double area = floorUnit.getUnitSummaryArea();
            String show_price_per_unit;
            String show_price;
            double base_price = price_per_unit * area;
            String measuringUnit = floorUnit.getAreaMeasuringUnit();
            if (measuringUnit == null || measuringUnit.toLowerCase().equals("none") || measuringUnit.toLowerCase().equals("null") || measuringUnit.isEmpty()) {
                measuringUnit = "SqFt";
            }
            if (!hidePrice) {
                show_price = getString(R.string.base_price)+" ₹" + AppMethods.GetAmountStringWithDecimal(base_price);
                show_price_per_unit = " ₹" + price_per_unit + "/" + measuringUnit;
                mTvPricePerUnit.setText(show_price_per_unit);
                mTvBasePrice.setText(show_price);
            } else {
                mTvBasePrice.setVisibility(View.GONE);
                mTvPricePerUnit.setVisibility(View.GONE);
                mBasePriceividerLine.setVisibility(View.GONE);
            }
            selectedUnitUid = floorUnit.getUnitAreaUid();


            Summary unitSummary = null;
            // Summaries only matter on the detail page, the only one with a floor plan tab.
            if (property_summary != null && layout_type == 2) {
                double bedrooms = floorUnit.getUnitSummaryBedrooms();
                int unitArea = floorUnit.getUnitSummaryArea();
                // A match needs the same bedroom count and the summary area truncated to int.
                // Summary '2' with area 1150.7 matches a 2.0-bedroom unit of 1150, and the first
                // match wins.
                for (Summary s : property_summary) {
                    if (s.getBedRoom() != null) {
                        double summaryBedroom = Double.parseDouble(s.getBedRoom());
                        double summaryArea = s.getArea();
                        int areaInt = new Double(summaryArea).intValue();
                        if (summaryBedroom == bedrooms && areaInt == unitArea) {
                            unitSummary = s;
                            break;
                        }
                    }
                }
            }
            // Both branches end the same way, since loadTruePriceLayout does not read the rows
            // argument.
            if (floorObjects.size() == 1) {
                loadTruePriceLayout(selectedUnitUid, null, unitSummary);
            } else {
                loadTruePriceLayout(selectedUnitUid, floorObjects, unitSummary);
            }
            sp_base_price = String.valueOf(base_price);

            // Whole areas are tracked without decimals
            if ((area - (int)area) == 0) {
                sp_area_size = String.valueOf((int) area);
            } else {
                sp_area_size = String.valueOf(area);
            }
        }
    }

    /*
        Load the true price layout information
     */
    private void loadTruePriceLayout(int unitUId, RealmResults<TruePriceUnit> objects, Summary unitSummary) {

        // While prices are hidden the price card and tabs stay hidden and no request is made.
        if (!hidePrice) {
            // Everything is hidden first and shown again per layout and template, so the default
            // template leaves all three hidden.
            mDetailFloorPlanPriceTabs.setVisibility(View.GONE);
            mLayoutTruePrice.setVisibility(View.GONE);
            mLayoutFloorPlan.setVisibility(View.GONE);
            if (layout_type == 2 && !template.equals("default")) {

                mDetailFloorPlanPriceTabs.setVisibility(View.VISIBLE);
                mLayoutTruePrice.setVisibility(View.VISIBLE);
                // The Floor Plan tab is added only when the matched summary has at least one plan.
                // Tabs are rebuilt on each call so they never pile up.
                if (unitSummary != null && unitSummary.getFloorPlans().length > 0) {
                    mDetailFloorPlanPriceTabs.removeAllTabs();
                    mDetailFloorPlanPriceTabs.addTab(mDetailFloorPlanPriceTabs.newTab().setText("True Price"));
                    mDetailFloorPlanPriceTabs.addTab(mDetailFloorPlanPriceTabs.newTab().setText("Floor Plan"));
                    String noOfUnits = "0";
                    if (unitSummary.getNoOfUnits() != null) {
                        noOfUnits = unitSummary.getNoOfUnits();
                    }
                    // Only the first plan is shown, and replace keeps a single child fragment in
                    // the container.
                    Fragment fragment = FragmentFloorPlan.newInstance(unitSummary.getFloorPlans()[0], noOfUnits, "NA");
                    getChildFragmentManager().beginTransaction().replace(R.id.fl_floor_plan_detail, fragment, "Floor Plan").commit();
                } else {
                    mDetailFloorPlanPriceTabs.removeAllTabs();
                    mDetailFloorPlanPriceTabs.addTab(mDetailFloorPlanPriceTabs.newTab().setText("True Price"));
                    mLayoutFloorPlan.setVisibility(View.GONE);
                }
            } else if (layout_type == 1 && !template.equals("default")) {
                mLayoutTruePrice.setVisibility(View.VISIBLE);
            }

            // The exact template picks a floor. Units stored without floors have one row with
            // floorNum -1, giving -1/-1, and a maxFloor of 0 also counts as having no floor
            // choice.
            if (template.equals("exact")) {
                getAllfloorNums(unitUId);
                if (((minFloor == -1) && (maxFloor == -1)) || maxFloor == 0) {
                    // cl_floor is looked up in the host activity, not in this fragment's view.
                    getActivity().findViewById(R.id.cl_floor).setVisibility(View.GONE);
                    getTruePrice(String.valueOf(unitUId), null);
                } else {
                    mTvMinus.setEnabled(true);
                    mTvPlus.setEnabled(true);
                    // The picker starts at the lowest floor and requests that floor's price.
                    mEtFloors.setText("" + minFloor);
                    floorId = getFloorId(unitUId, minFloor);
                    getTruePrice(String.valueOf(unitUId), floorId);
                }
            } else {
                getTruePrice(String.valueOf(unitUId), null);
            }
        } else {
            mDetailFloorPlanPriceTabs.setVisibility(View.GONE);
            mLayoutTruePrice.setVisibility(View.GONE);
            mLayoutDownloadPrice.setVisibility(View.GONE);
        }
        // Recorded even while prices are hidden.
        sp_true_price_type = template;
    }

    /**
     * Reads login state from the labels: 'View' on both means logged in, 'Login to view' on both
     * means not. Logged-in users with a stored answer for this listing get values and a lead,
     * others see the consent dialog. Logged-out users go to host login with code 3, and labels
     * already showing amounts only produce tracking.
     */
    public void onViewTPClicked() {
        String logged_in;
        if (mTvBuilderCharges.getText().toString().equals("View") && mTvRegularityCharges.getText().toString().equals("View")) {
            logged_in = "yes";
            Set<String> notInterestedSet = Preferences.GetNotIntrestedInCallbackProjects(getActivity(), Preferences.NOT_INTERESTED_IN_CALLBACK_LIST);
            Set<String> interestedSet = Preferences.GetIntrestedInCallbackProjects(getActivity(), Preferences.INTERESTED_IN_CALLBACK_LIST);
            // If the listing is in both sets, the interested branch wins.
            if (interestedSet != null && interestedSet.contains("" + listingId)) {
                populateTPValues();
                // A yes keeps the unit and floor in the lead, while a no sends a plain lead
                // without them.
                createTP_Lead("request-quote", template, unitId, floorId);
            } else if (notInterestedSet != null && notInterestedSet.contains("" + listingId)) {
                populateTPValues();
                createTP_Lead("request-quote-lead", null, null, null);
            } else {
                showTpDbAlertDialog(false);
            }
        } else if (mTvBuilderCharges.getText().equals("Login to view") && mTvRegularityCharges.getText().toString().equals("Login to view")) {
            logged_in = "no";
            if (mListener != null) {
                mListener.getLogin(3, "request-quote", template);
            }
        } else {
            logged_in = "no";
        }
        // Tracked on every path, including 'no' for labels that already show amounts.
        createMixPanelEventForTruePriceView(logged_in);
    }

    /**
     * Adds the current selection and price to the common tracking attributes.
     */
    private void createMixPanelEventForTruePriceView(String userLoggedIn) {
        try {
            Map<String, String> attributes = getTrackingAttributes("view_true_price_click");
            attributes.put("user_logged_in?", userLoggedIn);
            attributes.put("bhk", sp_bhk_type);
            attributes.put("area_size", sp_area_size);
            attributes.put("propertyTypes", propertyTypes);
            attributes.put("basePrice", sp_base_price);
            attributes.put("true_price_type", sp_true_price_type);
            attributes.put("true_price_value", sp_true_price_value);
            MixPanelUtil.trackEvent("Click on Get True Price CTA", attributes);
        } catch (Exception ex)

        {
            RafUtil.log("xxx", ex.getMessage());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two combined charges are saved; the unit request that onViewCreated runs again
        // refills the rest.
        outState.putString("mBuilderCharges", mBuilderCharges);
        outState.putString("mRegulatoryCharges", mRegulatoryCharges);
    }


    @OnClick(R.id.tv_builder_charges)
    public void onBuilderChargesClicked() {
        // Once amounts show, a tap toggles the detail row. onViewTPClicked runs in every case, and
        // for shown amounts it only tracks.
        if (!mTvBuilderCharges.getText().equals("Login to view") && !mTvBuilderCharges.getText().equals("View")) {
            expandOrCollapseBuilderCharges();
        }
        onViewTPClicked();
    }

    @OnClick(R.id.ivBuilderCharges)
    public void onBuilderTitleClicked() {
        onViewTPClicked();
    }

    @OnClick(R.id.ivRegularityCharges)
    public void onRegulatoryTitleClicked() {
        onViewTPClicked();
    }

    @OnClick(R.id.tv_regularity_charges)
    public void onRegulatoryChargesClicked() {
        // Follows the same pattern as onBuilderChargesClicked for the regulatory row.
        if (!mTvRegularityCharges.getText().equals("Login to view") && !mTvBuilderCharges.getText().equals("View")) {
            expandOrCollapseRegulatoryCharges();
        }
        onViewTPClicked();
    }

    @OnClick(R.id.ivCollapseBuilderCharges)
    public void collapseBuilderCharges() {
        // While the labels still say 'View' the arrow only asks to reveal values. Once amounts
        // show it toggles the row, and opening it also runs onViewTPClicked. With both labels
        // reading 'Login to view' the tap does nothing.
        if (mTvRegularityCharges.getText().toString().equals("View")) {
            onViewTPClicked();
        } else if (!mTvBuilderCharges.getText().toString().equals("Login to view")) {
            if (mViewBuilderCharges.getVisibility() == View.VISIBLE) {
                mViewBuilderCharges.setVisibility(View.GONE);
                mIvCollapseBuilderCharges.setImageResource(R.drawable.promotion_down);
            } else {
                onViewTPClicked();
                mViewBuilderCharges.setVisibility(View.VISIBLE);
                mIvCollapseBuilderCharges.setImageResource(R.drawable.promotion_up);

            }
        }
    }

    @OnClick(R.id.ivCollapseRegulatoryCharges)
    public void collapseRegulatoryCharges() {
        // Same rules as collapseBuilderCharges, applied to the regulatory row.
        if (mTvRegularityCharges.getText().toString().equals("View")) {
            onViewTPClicked();
        } else if (!mTvRegularityCharges.getText().toString().equals("Login to view")) {
            if (mViewRegulatoryCharges.getVisibility() == View.VISIBLE) {
                mViewRegulatoryCharges.setVisibility(View.GONE);
                mIvCollapseRegulatoryCharges.setImageResource(R.drawable.promotion_down);
            } else {
                onViewTPClicked();
                mViewRegulatoryCharges.setVisibility(View.VISIBLE);
                mIvCollapseRegulatoryCharges.setImageResource(R.drawable.promotion_up);
            }
        }
    }

    private void expandOrCollapseRegulatoryCharges() {
        // The arrow follows the row: down when collapsed, up when open.
        if (mViewRegulatoryCharges.getVisibility() == View.VISIBLE) {
            mViewRegulatoryCharges.setVisibility(View.GONE);
            mIvCollapseRegulatoryCharges.setImageResource(R.drawable.promotion_down);
        } else {
            mViewRegulatoryCharges.setVisibility(View.VISIBLE);
            mIvCollapseRegulatoryCharges.setImageResource(R.drawable.promotion_up);
        }
    }

    private void expandOrCollapseBuilderCharges() {
        if (mViewBuilderCharges.getVisibility() == View.VISIBLE) {
            mViewBuilderCharges.setVisibility(View.GONE);
            mIvCollapseBuilderCharges.setImageResource(R.drawable.promotion_down);
        } else {
            mViewBuilderCharges.setVisibility(View.VISIBLE);
            mIvCollapseBuilderCharges.setImageResource(R.drawable.promotion_up);
        }
    }

    /**
     * Sends unit, template and price type to the final price endpoint and renders the reply
     * through setTruePriceViews. Logged-out users only ever request the base price.
     */
    public void getTruePrice(final String unit_id, Integer floor_id) {
        // Stored before the request so that leads and the download use this same unit.
        unitId = unit_id;
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("unit", unit_id);
        valueMap.put("type", template);
        if(Preferences.IsLoggedIn(getContext())) {
            valueMap.put("price_type", "finalprice");
        } else {
            valueMap.put("price_type", "baseprice");
        }

        // A floor id is sent only when it is non-zero. The exact template without a floor falls
        // back to the base price even for a logged-in user.
        if(floor_id != null && floor_id != 0) {
            valueMap.put("floor", ""+floor_id);
        } else {
            if (template.equals("exact")) {
                valueMap.put("price_type", "baseprice");
            }
        }

        AppController.RestClient().getFinalPrice(valueMap).enqueue(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    try {
                        Data finalPriceResponse = response.body();
                        // isDetached is true only for a fragment detached from the UI, whose views
                        // are not rendered into.
                        if (!isDetached()) {
                            // The price label prefix depends on the template: 'TruePrice' for
                            // exact, 'TruePrice Estimate' otherwise.
                            if(template.equals("exact")) {
                                setTruePriceViews("TruePrice", finalPriceResponse);
                            } else {
                               setTruePriceViews("TruePrice Estimate", finalPriceResponse);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 404) {
                }
            }

            // A failed call changes nothing on screen.
            @Override
            public void onFailure(Call<Data> call, Throwable t) {
            }
        });

    }


    /**
     * Formats each charge from the breakup, with missing parts as 0. Builder charges are parking
     * plus other charges and regulatory charges are registration plus GST, and the results are
     * then written into the views.
     */
    private void setTruePriceViews(String type, Data finalPriceResponse) {
        if (finalPriceResponse != null && finalPriceResponse.getPriceBreakup() != null) {
            PriceBreakup priceBreakup = finalPriceResponse.getPriceBreakup();

            if (priceBreakup.getParking() != null) {
                mCarParkCharges = AppMethods.GetAmountStringWithDecimal(priceBreakup.getParking());
            } else {
                mCarParkCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            }

            if (priceBreakup.getOtherCharges() != null) {
                mAmenitiesandOthers = AppMethods.GetAmountStringWithDecimal(priceBreakup.getOtherCharges());
            } else {
                mAmenitiesandOthers = AppMethods.GetAmountStringWithDecimal(0.0);
            }

            // The builder total changes only when both parts are present; otherwise it keeps its
            // earlier value. Parking 300000 and other 150000 give 450000 before formatting.
            if (priceBreakup.getParking() != null && priceBreakup.getOtherCharges() != null) {
                mBuilderCharges = AppMethods.GetAmountStringWithDecimal(priceBreakup.getParking() + priceBreakup.getOtherCharges());
            }

            if (priceBreakup.getRegistration() != null) {
                mRegistrationCharges = AppMethods.GetAmountStringWithDecimal(priceBreakup.getRegistration());
            } else {
                mRegistrationCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            }

            if (priceBreakup.getGst() != null) {
                mVat = AppMethods.GetAmountStringWithDecimal(priceBreakup.getGst());
            } else {
                mVat = AppMethods.GetAmountStringWithDecimal(0.0);
            }

            // The regulatory total likewise needs both registration and GST, otherwise it keeps
            // its earlier value.
            if (priceBreakup.getGst() != null && priceBreakup.getRegistration() != null) {
                mRegulatoryCharges = AppMethods.GetAmountStringWithDecimal(priceBreakup.getRegistration() + priceBreakup.getGst());
            }

        }
        // The exact template with no breakup sets every charge to 0 and shows the base price.
        if(finalPriceResponse != null && finalPriceResponse.getPriceBreakup() == null && template.equals("exact")) {
            mCarParkCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            mRegulatoryCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            mAmenitiesandOthers = AppMethods.GetAmountStringWithDecimal(0.0);
            mRegistrationCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            mBuilderCharges = AppMethods.GetAmountStringWithDecimal(0.0);
            mVat = AppMethods.GetAmountStringWithDecimal(0.0);
            mTruePrice = AppMethods.GetAmountStringWithDecimal(finalPriceResponse.getBasePrice());
            mTvTruePrice.setText(type + " ₹" + mTruePrice);
        }

        // A final price, when present, replaces the base price set just above and is what tracking
        // records.
        if (finalPriceResponse != null && finalPriceResponse.getFinalPrice() != null) {
            mTruePrice  = AppMethods.GetAmountStringWithDecimal(finalPriceResponse.getFinalPrice());
            mTvTruePrice.setText(type + " ₹" + mTruePrice);
            sp_true_price_value = "₹"+mTruePrice;
        }


        // The breakup rows are filled every time, even while the summary labels still hide
        // amounts.
        mTvCarParkCharges.setText(" ₹" + mCarParkCharges);
        mTvOtherCharges.setText(" ₹" + mAmenitiesandOthers);
        mTvRegistrationCharges.setText(" ₹" + mRegistrationCharges);
        mTvVat.setText(" ₹" + mVat);

        // The summary labels switch to amounts only once they already show amounts (after
        // populateTPValues), so the 'View' and 'Login to view' prompts stay in place.
        if (!mTvRegularityCharges.getText().toString().equals("View") && !mTvRegularityCharges.getText().toString().equals("Login to view")) {
            mTvRegularityCharges.setTextColor(getResources().getColor(R.color.secondary_blue));
            mTvRegularityCharges.setText(" ₹" + mRegulatoryCharges);
        }
        if (!mTvBuilderCharges.getText().toString().equals("View") && !mTvBuilderCharges.getText().toString().equals("Login to view")) {
            mTvBuilderCharges.setTextColor(getResources().getColor(R.color.secondary_blue));
            mTvBuilderCharges.setText(" ₹" + mBuilderCharges);

        }
        // Closes the shared loading dialog through RafUtil.
        RafUtil.closeLoadingDialog(getActivity());
    }

    /**
     * Fetches the raw unit JSON, stores it as TruePriceUnit rows, applies template-specific
     * visibility and then calls setValues to build the selectors.
     */
    private void getListingUnitDetails(final int listingId) {
        AppController.RestClient().getListingUnitDetails(listingId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    PropertyDetailActivity activity = null;
                    try {

                        // On the detail page the host is cast to PropertyDetailActivity; its
                        // spinner is hidden, the content shown and scrolled to the top before
                        // parsing starts.
                        if (layout_type == 2 && getActivity() != null) {
                            activity = (PropertyDetailActivity) getActivity();
                            activity.mCircularProgressBar.setVisibility(View.GONE);
                            activity.mDetailsNestedScrollView.setVisibility(View.VISIBLE);
                            activity.mNoDataLayout.setVisibility(View.INVISIBLE);
                            activity.mDetailsNestedScrollView.smoothScrollTo(0, 0);
                            // An alpha of 0 makes the header background fully transparent.
                            activity.findViewById(R.id.header_container).setBackgroundColor(Color.argb(0, 0, 79, 148));
                            activity.findViewById(R.id.iv_back).setBackgroundResource(R.drawable.transparent_round_back);
                        }
                        JSONObject unitResponseObject = new JSONObject(response.body().string());
                        // The three listingInfo keys are required. A missing one throws
                        // JSONException into the outer catch before the transaction starts, so no
                        // rows are written.
                        template = unitResponseObject.getJSONObject("data").getJSONObject("listingInfo").getString("template");
                        listingName = unitResponseObject.getJSONObject("data").getJSONObject("listingInfo").getString("listingName");
                        int listing_type_hide_price = unitResponseObject.getJSONObject("data").getJSONObject("listingInfo").getInt("listingHidePrice");
                        hidePrice = (listing_type_hide_price == 1);
                        Realm realm = RealmUtills.getRealm();
                        // All rows go in one transaction. commitTransaction runs in finally, so
                        // rows parsed before an error are still committed.
                        realm.beginTransaction();

                        try {
                            // Rows of a listing opened before are cleared first.
                            realm.where(TruePriceUnit.class).findAll().deleteAllFromRealm();
                            // Parse unit details
                            JSONArray mainArray = unitResponseObject.getJSONObject("data").getJSONArray("data");
                            // Each unit object becomes one row per floor, with the unit fields
                            // copied onto each, so a unit with floors 1 to 3 gives three rows
                            // sharing one unitAreaUid. An empty floor array gives one row with
                            // floor fields set to -1.
                            for (int i = 0; i < mainArray.length(); i++) {
                                JSONObject objLevelObject = mainArray.getJSONObject(i);
                                JSONArray floorArray = objLevelObject.getJSONArray("floor");
                                if (floorArray.length() != 0) {
                                    for (int j = 0; j < floorArray.length(); j++) {
                                        JSONObject floorLevelObject = floorArray.getJSONObject(j);
                                        // Store one row per floor of the unit
                                        TruePriceUnit truePriceObject = new TruePriceUnit();
                                        String areaString = objLevelObject.getString("listingUnitSummaryArea");
                                        // 'None' marks a missing value and is stored as -1. Other
                                        // non-numeric or decimal text makes Integer.valueOf throw
                                        // NumberFormatException, which ends parsing in the catch
                                        // below.
                                        if (areaString.equals("None")) {
                                            truePriceObject.setUnitSummaryArea(-1);
                                        } else {
                                            truePriceObject.setUnitSummaryArea(Integer.valueOf(areaString));
                                        }
                                        String landAreaString = objLevelObject.getString("listingUnitSummaryLandArea");
                                        if (landAreaString.equals("None")) {
                                            truePriceObject.setUnitLandArea(-1);
                                        } else {
                                            truePriceObject.setUnitLandArea(Integer.valueOf(landAreaString));
                                        }

                                        String bedroomsString = objLevelObject.getString("listingUnitSummaryBedrooms");
                                        if (bedroomsString.equals("None")) {
                                            truePriceObject.setUnitSummaryBedrooms(-1);
                                        } else {
                                            truePriceObject.setUnitSummaryBedrooms(Double.valueOf(bedroomsString));
                                        }

                                        truePriceObject.setUnitAreaUid(objLevelObject.getInt("listingUnitSummaryAreaUid"));
                                        // Floor rows keep both the row id, which price requests
                                        // use, and the floor number, which the picker shows.
                                        truePriceObject.setFloorId(floorLevelObject.getInt("id"));
                                        truePriceObject.setFloorNum(floorLevelObject.getInt("floor"));
                                        truePriceObject.setMaxParkingAvailable(floorLevelObject.getInt("maxCarPark"));
                                        truePriceObject.setPropertyType(Integer.valueOf(objLevelObject.getString("listingUnitSummaryPropertyTypeId")));
                                        // Every row takes the land-area unit as its area unit
                                        // label, including built units.
                                        truePriceObject.setAreaMeasuringUnit(objLevelObject.getString("listingUnitSummaryLandAreaUnit"));
                                        // getInt truncates a decimal price and throws for text it
                                        // cannot convert.
                                        truePriceObject.setPricePerSqft(objLevelObject.getInt("listingUnitSummaryPricePerSqft"));
                                        // copyToRealm stores a managed copy, and the local object
                                        // is not used afterwards.
                                        realm.copyToRealm(truePriceObject);
                                    }
                                } else {
                                    TruePriceUnit truePriceObject = new TruePriceUnit();
                                    String areaString = objLevelObject.getString("listingUnitSummaryArea");
                                    if (areaString.equals("None")) {
                                        truePriceObject.setUnitSummaryArea(-1);
                                    } else {
                                        truePriceObject.setUnitSummaryArea(Integer.valueOf(areaString));
                                    }

                                    String landAreaString = objLevelObject.getString("listingUnitSummaryLandArea");
                                    if (landAreaString.equals("None")) {
                                        truePriceObject.setUnitLandArea(-1);
                                    } else {
                                        truePriceObject.setUnitLandArea(Integer.valueOf(landAreaString));
                                    }
                                    truePriceObject.setUnitAreaUid(objLevelObject.getInt("listingUnitSummaryAreaUid"));

                                    String bedroomsString = objLevelObject.getString("listingUnitSummaryBedrooms");
                                    if (bedroomsString.equals("None")) {
                                        truePriceObject.setUnitSummaryBedrooms(-1);
                                    } else {
                                        truePriceObject.setUnitSummaryBedrooms(Double.valueOf(bedroomsString));
                                    }

                                    truePriceObject.setFloorId(-1);
                                    truePriceObject.setFloorNum(-1);
                                    truePriceObject.setMaxParkingAvailable(-1);
                                    truePriceObject.setPropertyType(Integer.valueOf(objLevelObject.getString("listingUnitSummaryPropertyTypeId")));
                                    truePriceObject.setAreaMeasuringUnit(objLevelObject.getString("listingUnitSummaryLandAreaUnit"));
                                    truePriceObject.setPricePerSqft(objLevelObject.getInt("listingUnitSummaryPricePerSqft"));
                                    realm.copyToRealm(truePriceObject);
                                }
                            }
                        } catch (JSONException je) {
                            // A parse error closes the loading dialog, and the steps after finally
                            // still run on whatever rows were committed.
                            Log.v("TPFragment", "Json exception is" + je.getLocalizedMessage());
                            RafUtil.closeLoadingDialog(getActivity());
                        }catch (Exception je) {
                            Log.v("TPFragment", "exception is " + je.getLocalizedMessage());
                            RafUtil.closeLoadingDialog(getActivity());
                        }


                        finally {
                            realm.commitTransaction();
                        }
                        // The default template shows no price at all, so the price cards, tabs and
                        // contact title are hidden.
                        if (template.equals("default")) {
                            mLayoutDownloadPrice.setVisibility(View.GONE);
                            mDetailFloorPlanPriceTabs.setVisibility(View.GONE);
                            mLayoutTruePrice.setVisibility(View.GONE);
                            mLayoutFloorPlan.setVisibility(View.GONE);
                            // Views looked up through getActivity() belong to the host layout.
                            View view = getActivity().findViewById(R.id.tv_contact_title);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                            RafUtil.closeLoadingDialog(getActivity());
                        } else {
                            // Other templates set the contact title from HTML text.
                            String temptitle = getString(R.string.contact_title_detail);
                            View view = getActivity().findViewById(R.id.tv_contact_title);
                            if (view != null) {
                                ((TextView) view).setText(Html.fromHtml(temptitle));
                            }
                        }
                        // Only the exact template keeps the floor picker.
                        if(!template.equals("exact")) {
                            getActivity().findViewById(R.id.cl_floor).setVisibility(View.GONE);
                        }
                        // The SRP title is 'TruePrice' for exact, empty for default and 'TruePrice
                        // Estimate' otherwise.
                        if (layout_type == 1) {
                            mTitleTruePrice.setText("TruePrice Estimate");
                            if (template.equals("exact")) {
                                mTitleTruePrice.setText("TruePrice");
                            } else if (template.equals("default")) {
                                mTitleTruePrice.setText("");
                                mLayoutDownloadPrice.setVisibility(View.GONE);
                            }
                        }
                        // Selectors are built only after the commit, so the Realm queries see the
                        // new rows.
                        setValues();
                        if (activity != null) {
                            // The detail host's contact form is set up last.
                            activity.initContactForm();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 reply or an empty body is handled as a failure, with null passed
                    // as the throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // No units can be shown, so the loading dialog goes and the user is told.
                RafUtil.closeLoadingDialog(getActivity());
                // The snackbar needs the fragment's view; once that is gone only the dialog
                // closes.
                if (getView() != null) {
                    Snackbar.make(getView(), getString(R.string.error_toast_msg), Snackbar.LENGTH_LONG).show();
                }
            }

        });
    }


    /**
     * Collects the distinct property types now stored in Realm, in ascending order, and builds the
     * selectors when there are any; with no units nothing is built.
     */
    private void setValues() {
        if (layout_type == 2 && mPropertyDetail != null) {
            property_summary = mPropertyDetail.getSummary();
        }
        if (mListener != null) {
            // The host shows the listing name from the unit response as its title.
            mListener.setActivityTitle(listingName);
        }
        RealmResults<TruePriceUnit> unitResults =
                RealmUtills.getRealm().where(TruePriceUnit.class)
                        .findAllSorted("propertyType", Sort.ASCENDING).distinct("propertyType");
        for (TruePriceUnit o : unitResults) {
            propertyTypeList.add(o.getPropertyType());
        }

        // Load property types only if units were found
        if (propertyTypeList != null && propertyTypeList.size() > 0) {
            loadPropertyTypes();

        }
    }

    /**
     * Maps a floor number to that row's id for the unit, returning 0 when no row matches, which
     * getTruePrice treats as no floor. Rows (uid 77, floor 3, id 912) give getFloorId(77, 3) =
     * 912.
     */
    public int getFloorId(long unitUid, int floor) {
        TruePriceUnit unit = RealmUtills.getRealm().where(TruePriceUnit.class)
                .equalTo("unitAreaUid", unitUid).equalTo("floorNum", floor).findFirst();
        return (unit != null) ? unit.getFloorId() : 0;
    }

    /**
     * Takes the range from the floor numbers of the first and last matching rows in result order,
     * or -1/-1 when the unit has no rows.
     */
    public void getAllfloorNums(long unitUid) {
        RealmResults<TruePriceUnit> units = RealmUtills.getRealm().where(TruePriceUnit.class)
                .equalTo("unitAreaUid", unitUid).findAll();
        if(units.size() == 0) {
            minFloor = -1;
            maxFloor = -1;
        } else {
            minFloor = units.first().getFloorNum();
            maxFloor = units.last().getFloorNum();
        }
    }

    /**
     * After login the prompts change to 'View', while labels already showing amounts are left
     * alone.
     */
    public void showTruePrice() {
        if (mTvBuilderCharges.getText().equals("Login to view")) {
            mTvBuilderCharges.setText("View");
        }
        if (mTvRegularityCharges.getText().equals("Login to view")) {
            mTvRegularityCharges.setText("View");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login finished through the host while this was paused is picked up here and flips the
        // labels.
        isLoggedIn = Preferences.IsLoggedIn(getContext());
        if (isLoggedIn) {
            showTruePrice();
        }

        if (layout_type == 1) {
            // The screen view name follows the layout: SRP for 1, PDP otherwise.
            AnalyticsApplication.TrackScreenView("SRP - True Price");
        } else {
            AnalyticsApplication.TrackScreenView("PDP - True Price");
        }
    }

    /**
     * Any other id maps to null, which then becomes a null tab label.
     */
    void createPropertyTypeMap() {
        propertyTypeMap.put("6", "Plot");
        propertyTypeMap.put("1", "Apartment");
        propertyTypeMap.put("2", "Villa");
        propertyTypeMap.put("4", "RowHouse");
    }

    /**
     * Creates a new dialog on each call. downloadFile updates the bar and text created here, so
     * this must run before the download thread starts.
     */
    void showProgress() {
        mProgressDialog = new AppCompatDialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.modal_progress);
        mProgressDialog.setTitle("Download Progress");

        mProgessBarText = (RobotoRegularTextView) mProgressDialog.findViewById(R.id.tv_progress);
        mProgessBarText.setText("Downloading file ... ");
        mProgressDialog.show();

        mDownloadProgressBar = (ProgressBar) mProgressDialog.findViewById(R.id.progress_bar);
        mDownloadProgressBar.setProgress(0);
        mDownloadProgressBar.setProgressDrawable(
                getResources().getDrawable(R.drawable.green_progress));


    }


    /**
     * Host callbacks. getLogin receives a code (3 from the charge rows, 7 from the price breakup
     * link), the response type and the template; setActivityTitle receives the listing name.
     */
    public interface TruePriceFragmentListener {
        void getLogin(int i, String responseType, String template);

        void setActivityTitle(String projectName);
    }


    /**
     * Asks once per listing and stores the answer in the interested or not-interested set, which
     * later taps check to skip the dialog. isPriceBreakUp chooses between downloading the breakup
     * and showing the values.
     */
    public void showTpDbAlertDialog(final boolean isPriceBreakUp) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder
                .setMessage(R.string.prompt_certify_confirmation)
                .setCancelable(true)
                .setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // A missing set is started empty and saved again with this
                                // listing's id added.
                                Set<String> interestedSet = Preferences.GetIntrestedInCallbackProjects(getActivity(), Preferences.INTERESTED_IN_CALLBACK_LIST);
                                if (interestedSet == null) {
                                    interestedSet = new HashSet<String>();
                                }
                                interestedSet.add(listingId + "");
                                Preferences.SaveInterestedInCallbackProjects(getActivity(), interestedSet);
                                if (isPriceBreakUp) {
                                    downloadPriceBreakUp("request-quote");
                                } else {
                                    populateTPValues();
                                    createTP_Lead("request-quote", template, unitId, floorId);
                                }
                            }
                        }).setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A no is stored the same way in the not-interested set, and later leads
                        // for this listing carry no unit details.
                        Set<String> notInterestedSet = Preferences.GetNotIntrestedInCallbackProjects(getActivity(), Preferences.NOT_INTERESTED_IN_CALLBACK_LIST);
                        if(notInterestedSet == null) {
                            notInterestedSet = new HashSet<String>();
                        }
                        notInterestedSet.add(listingId+"");
                        Preferences.SaveNotInterestedInCallbackProjects(getActivity(), notInterestedSet);
                        dialog.cancel();

                        if (isPriceBreakUp) {
                            downloadPriceBreakUp("request-quote-lead");
                        } else {
                            populateTPValues();
                            createTP_Lead("request-quote-lead", null, null, null);
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();


    }

    /**
     * Shows the true price and the charges panel and writes the combined amounts into the summary
     * labels. After that the labels no longer read 'View', which sends the click handlers into
     * their toggle branches.
     */
    public void populateTPValues() {
        mTvTruePrice.setVisibility(View.VISIBLE);
        // view_true_price_charges belongs to the host layout.
        getActivity().findViewById(R.id.view_true_price_charges).setVisibility(View.VISIBLE);
        mTvBuilderCharges.setTextColor(getResources().getColor(R.color.secondary_blue));
        mTvBuilderCharges.setText("₹" + mBuilderCharges);
        mTvRegularityCharges.setTextColor(getResources().getColor(R.color.secondary_blue));
        mTvRegularityCharges.setText("₹" + mRegulatoryCharges);
    }

    // Checks if the user has granted permission to WRITE_EXTERNAL_STORAGE for the application
    public boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        final String[] PERMISSIONS_WRITE_EXTERNAL_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Request code 1 must match the check in onRequestPermissionsResult.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Permission is asked only when not yet granted. The answer comes back to this fragment's
        // onRequestPermissionsResult.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            requestPermissions(
                    PERMISSIONS_WRITE_EXTERNAL_STORAGE,
                    1
            );
        }
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The download asked for in downloadPriceBreakUp starts once the permission is granted.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Starts the same progress dialog and background download as the direct path, using
            // the URL stored before asking. A denial starts nothing.
            showProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadFile(priceBreakupUrl);
                }
            }).start();
        }
    }

    /**
     * Posts a contact request for the listing with the user id, the source passed in the arguments
     * and the stored install-referrer source, medium and campaign, then tracks success. Only
     * 'request-quote' carries unit parameters: the exact template sends unit and floor, any other
     * template sends the unit with '0' in the last slot.
     */
    public void createTP_Lead(final String contactType, String template, String unitId, Integer floorId) {

        ListingDetails listing = new ListingDetails(null, null, null, null, listingId);
        ResponseTypeParams responseTypeParams = null;
        if (contactType.equals("request-quote")) {
            if (template != null && template.equals("exact")) {
                responseTypeParams = new ResponseTypeParams(unitId, "" + floorId, "1", null);
            } else {
                responseTypeParams = new ResponseTypeParams(unitId, null, "1", "0");
            }
        }

        String responseSource = Preferences.getInstallReferrerUtmSource(getContext());
        String responseMedium = Preferences.getInstallReferrerUtmMedium(getContext());
        String responseCampaign = Preferences.getInstallReferrerUtmCampaign(getContext());

        // The request carries the stored API public key along with the contact body.
        ContactBody body = new ContactBody(Preferences.GetUserId(getContext()), contactType, source, listing, responseTypeParams, responseSource, responseMedium, responseCampaign);
        AppController.RestClient().postContact(Preferences.GetApiPublicKey(getContext()), body).enqueue(new Callback<ApiResponse<ContactResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ContactResponse>> call, Response<ApiResponse<ContactResponse>> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        ContactResponse contactResponse = response.body().getResponse();
                        if (contactResponse != null) {
                            // Success events are tracked only when the reply includes seller
                            // details.
                            if (contactResponse.getSellerDetails() != null) {
                                Map<String, String> attributes = getUnitLevelAttributes("response_success");
                                // The label comes from the constant map, then gets ENABLED or
                                // ESTIMATE appended for the template. Other templates use the raw
                                // contact type, so 'request-quote-lead' with no template stays
                                // 'request-quote-lead'.
                                String contact_type = AppConstant.getContactTypeMap().get(contactType);
                                if (contactType.equals("request-quote") || contactType.equals("request-quote-lead")) {
                                    if (template != null && template.equals("exact")) {
                                        contact_type += "ENABLED";
                                    } else if (template != null && template.equals("estimate")) {
                                        contact_type += "ESTIMATE";
                                    } else {
                                        contact_type = contactType;
                                    }
                                }
                                attributes.put("contactType", contact_type);
                                // The event name depends on whether the label contains 'lead', and
                                // the check is case-sensitive.
                                if (contact_type.contains("lead")) {
                                    MixPanelUtil.trackEvent("Lead Success - verified user", attributes);
                                } else {
                                    MixPanelUtil.trackEvent("Response Success - verified user", attributes);

                                }
                                // SnowPlow gets the same map with the label moved from contactType
                                // to eventType.
                                attributes.remove("contactType");
                                attributes.put("eventType", contact_type);
                                SnowPlowUtil.trackUnstructuredEvent("listing_unit_generic_event", attributes
                                        , getActivity());

                            }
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
     * Base attributes for MixPanel events: page and widget names, DND and whitelist status from
     * preferences, the listing's price and area range, and its identity. rank is sent as an empty
     * string.
     */
    private Map <String, String> getTrackingAttributes(String eventType) {
        Map<String, String> attributes = new HashMap<>();
        if (layout_type == 1) {
            attributes.put("pageType", "SRP");
            attributes.put("widgetName","TRUE_PRICE_PAGE");
        } else {
            attributes.put("pageType", "PDP");
            attributes.put("widgetName","TRUE_PRICE_WIDGET");
        }
        attributes.put("eventType",eventType);

        attributes.put("dndStatus", Preferences.GetKeyValue(getContext(), "dndStatus"));
        attributes.put("whiteListStatus", Preferences.GetKeyValue(getContext(), "whiteListStatus"));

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


    @OnClick(R.id.tv_price_breakup)
    public void priceBreakupClick() {
        // A logged-in user downloads at once when this listing's consent answer is stored, and
        // otherwise is asked with isPriceBreakUp set to true. A logged-out user goes to host login
        // with code 7.
        if (Preferences.IsLoggedIn(getContext())) {
            Set<String> notInterestedSet = Preferences.GetNotIntrestedInCallbackProjects(getActivity(), Preferences.NOT_INTERESTED_IN_CALLBACK_LIST);
            Set<String> interestedSet = Preferences.GetIntrestedInCallbackProjects(getActivity(), Preferences.INTERESTED_IN_CALLBACK_LIST);
            if (interestedSet != null && interestedSet.contains("" + listingId)) {
                downloadPriceBreakUp("request-quote");
            } else if (notInterestedSet != null && notInterestedSet.contains("" + listingId)) {
                downloadPriceBreakUp("request-quote-lead");
            } else {
                showTpDbAlertDialog(true);
            }
        } else {
            if (mListener != null) {
                mListener.getLogin(7, "", template);
            }
        }

    }

    public void downloadPriceBreakUp(final String responseType) {
        String userId = Preferences.GetUserId(getContext());
        // The URL carries the template, user id, unit id and floor id as they are at this moment.
        // Its base comes from the backend.url system property, with a fallback.
        final String _url = System.getProperty("backend.url", "https://listings.example") + "/finalprice/download?price_type=finalprice&template=" +
                template + "&userId=" + userId + "&unit=" + unitId + "&floor=" + floorId;

        // A not-interested answer sends a lead without unit details. Either way the lead is sent
        // before the permission check, so it goes out even if the download waits.
        if (responseType.equals("request-quote-lead")) {
            createTP_Lead(responseType, null, null, null);
        } else {
            createTP_Lead(responseType, template, unitId, floorId);
        }

        // Without write permission the download waits for the prompt's answer.
        priceBreakupUrl = _url;
        if (!verifyStoragePermissions(getActivity())) {
            return;
        }
        showProgress();
        // Network I/O runs off the main thread, and downloadFile posts its UI updates back.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(_url);
            }
        });
        thread.start();

    }

    public String getTemplate() {
        return template;
    }

    /**
     * Streams the response into Download/<listing>-<bhk>-<area>.pdf on external storage, updates
     * the dialog on the UI thread after each read of up to 1024 bytes, and ends with a snackbar.
     * Listing 'Green Park' with 2 BHK and area 1200 gives 'Green Park-2-1200.pdf'.
     */
    public void downloadFile(String _url) {
        try {
            URL url = new URL(_url);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.connect();

            File SDCardRoot = Environment.getExternalStorageDirectory();
            Preferences.GetUserName(getActivity());

            File downloadDir = new File(SDCardRoot, "Download");
            File file = new File(SDCardRoot, "/Download/" + listingName + "-" + sp_bhk_type + "-" + sp_area_size + ".pdf");
            // The canonical path must stay inside Download; a listing name with '../' or
            // separators that resolve elsewhere throws before any file is opened.
            if (!file.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name");
            }

            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = c.getInputStream();
            // getContentLength gives -1 when the server sends no length, and the floor of 999
            // keeps the total positive.
            totalSize = Math.max(c.getContentLength(), 999);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDownloadProgressBar.setMax(totalSize);
                    mDownloadProgressBar.setProgress(603);
                }
            });
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            // The loop stops when read returns -1 at the end of the stream.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                // Written on this thread and read inside the posted runnable, so each update shows
                // the count current when it runs.
                downloadedSize += bufferLength;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The maximum stays 999 ahead of the bytes read, so the bar never shows
                        // full during the download.
                        mDownloadProgressBar.setMax(downloadedSize + 999);
                        mDownloadProgressBar.setProgress(downloadedSize);
                        // For example, 51200 of 102400 bytes shows 'Downloaded 50KB / 100KB
                        // (50%)'. The text stops updating once the count passes the total, as
                        // happens with the 999 floor when no length was sent.
                        float per = ((float) downloadedSize / totalSize) * 100;
                        if (per <= 100 && downloadedSize <= totalSize) {
                            mProgessBarText.setText("Downloaded " + downloadedSize / 1024 + "KB" + " / " + totalSize / 1024 + "KB (" + (int) per + "%)");
                        }

                    }
                });
            }
            fileOutput.close();
            inputStream.close();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDownloadProgressBar.setProgress(downloadedSize + 999);
                    mProgressDialog.dismiss();
                    // The counters are reset so the next download starts from zero.
                    downloadedSize = 0;
                    totalSize = 0;

                    // coordinator_srp is looked up in this fragment's view; when it is missing no
                    // message appears.
                    if(getView()!= null && getView().findViewById(R.id.coordinator_srp) != null) {
                        Snackbar snack = Snackbar.make(getView().findViewById(R.id.coordinator_srp), getString(R.string.brochure_full_message), Snackbar.LENGTH_SHORT);
                        snack.show();
                    }
                }
            });

        } catch (final Exception e) {
            // Any failure, including the path check, shows 'Download failed..' and closes the
            // dialog.
            RafUtil.log("", e.getMessage());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getView()!= null && getView().findViewById(R.id.coordinator_srp) != null) {
                        Snackbar snack = Snackbar.make(getView().findViewById(R.id.coordinator_srp), "Download failed..", Snackbar.LENGTH_SHORT);
                        snack.show();
                    }
                    mProgressDialog.dismiss();
                }
            });
        }
    }


}
