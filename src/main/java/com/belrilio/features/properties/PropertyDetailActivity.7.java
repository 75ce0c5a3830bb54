package com.belrilio.features.properties;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.properties.recommendations.RecommendedProjectsFragment;
import com.belrilio.features.search.HomeSearchActivity;
import com.belrilio.features.search.TruePriceAdapter;
import com.belrilio.features.search.TruePriceFragment;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.ExpandableHeightGridView;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SnowPlowUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one listing. It handles clicks for shortlist, map, gallery, expandable
 * sections, brochure, contact, search and share, and is the listener for the recommendation, true
 * price, neighbourhood and similar property fragments.
 */
public class PropertyDetailActivity extends AppCompatActivity implements View.OnClickListener,
        RecommendedProjectsFragment.RecommendedProjectsFragmentListener, TruePriceAdapter.TruePriceFragmentListener,
        NeighbourhoodFragment.NeighbourhoodFragmentListener,
        SimilarPropertiesFragment.SimilarPropertiesFragmentListener {

    /**
     * Static, so one value is shared by every instance of this screen. The shortlist toggle reads
     * this field rather than mPropertyDetail.
     */
    public static String mListingId = "";

    @BindView(R.id.nsv_details)
    public NestedScrollView mDetailsNestedScrollView;
    @BindView(R.id.tv_true_price_more)
    RobotoRegularTextView truePriceMore;
    @BindView(R.id.cv_disclaimer)
    CardView disclaimerCardView;
    @BindView(R.id.tv_disclaimer_more)
    RobotoRegularTextView mDisclaimerMore;
    @BindView(R.id.tv_description)
    RobotoRegularTextView mDetailDescription;
    @BindView(R.id.tv_description_show_more)
    RobotoRegularTextView mDescriptionShowMore;
    @BindView(R.id.tv_descriptions)
    public RobotoRegularTextView disclaimerDescription;
    @BindView(R.id.gv_project_amenities)
    ExpandableHeightGridView mProjectAmenities;
    @BindView(R.id.gv_flat_amenities)
    ExpandableHeightGridView mFlatAmenities;
    @BindView(R.id.gv_health_amenities)
    ExpandableHeightGridView mHealthAmenities;
    @BindView(R.id.gv_convenience_amenities)
    ExpandableHeightGridView mConvenienceAmenities;
    @BindView(R.id.gv_other_amenities)
    ExpandableHeightGridView mOtherAmenities;
    @BindView(R.id.tv_expand_project_amenities)
    RobotoRegularTextView mExpandProjectAmenities;
    @BindView(R.id.tv_expand_flat_amenities)
    RobotoRegularTextView mExpandFlatAmenities;
    @BindView(R.id.tv_expand_health_amenities)
    RobotoRegularTextView mExpandHealthAmenities;
    @BindView(R.id.tv_expand_convenience_amenities)
    RobotoRegularTextView mExpandConvenienceAmenities;
    @BindView(R.id.tv_expand_other_amenities)
    RobotoRegularTextView mExpandOtherAmenities;
    @BindView(R.id.tv_builder_description)
    RobotoRegularTextView mBuilderDescription;
    @BindView(R.id.tv_builder_more)
    RobotoRegularTextView mBuilderShowMore;
    @BindView(R.id.tv_promotor_description)
    RobotoRegularTextView mPromotorDescription;
    @BindView(R.id.tv_promotor_more)
    RobotoRegularTextView mPromotorShowMore;
    @BindView(R.id.tv_specifications)
    RobotoRegularTextView mSpecifications;
    @BindView(R.id.tv_specifications_more)
    RobotoRegularTextView mSpecificationsShowMore;
    @BindView(R.id.btn_contact_builder)
    RobotoButton mContactBuilderNow;

    /**
     * True while the true price section is expanded. It is set before updateAdapter runs.
     */
    boolean moreflag = false;
    public PropertyDetail mPropertyDetail;
    String packageDisplayName = "";
    private TruePriceFragment truePriceFragment;
    /**
     * Set to true once a contact request is submitted, whether or not that request succeeds.
     */
    private boolean isResponseGenerated = false;
    private Dialog dialog;

    /**
     * Listing values and install referrer values are gathered on every click, even for cases that
     * do not use them.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        Map<String, String> attributes = new HashMap<>();

        String installReferrerUtmSource = Preferences.getInstallReferrerUtmSource(PropertyDetailActivity.this);
        String installReferrerUtmMedium = Preferences.getInstallReferrerUtmMedium(PropertyDetailActivity.this);
        String installReferrerUtmCampaign = Preferences.getInstallReferrerUtmCampaign(PropertyDetailActivity.this);

        ListingBuilder listingBuilder = new ListingBuilder();
        // mPropertyDetail is null until details are loaded. The builder then keeps its unset
        // fields.
        if (mPropertyDetail != null) {
            listingBuilder.setBuilderName(mPropertyDetail.getBuilderName());
            listingBuilder.setListingName(mPropertyDetail.getProjectName());
            listingBuilder.setListingAddress(mPropertyDetail.getAddressLine1());
        }

        switch (view.getId()) {
            case R.id.iv_shortlist_detailview:
                // Toggles the bookmark based on its current state. Both directions report to
                // MixPanelUtil and SnowPlowUtil under the same event name, differing only in
                // eventType.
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
                    // Without a login, the tap goes to the login screen. The after_login extra and
                    // the request code carry the same value, 5 here, 1 for brochure and 2 for
                    // contact.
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
            case R.id.tv_map_address:
            case R.id.iv_location_button:
                // mPropertyDetail must be non-null for this case, because getLat and getLongitude
                // are read before the null check below.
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
                Preferences.SaveTemp1(this, mPropertyDetail.getmListingIdInt());
                startActivity(mapIntent);
                break;
            case R.id.iv_image_holder:
                // The gallery opens at the first image.
                intent = createGalleryIntentwithExtras(0);
                startActivity(intent);
                break;
            case R.id.tv_expand_project_amenities:
            case R.id.tv_project_amenities_title:
                // Each amenity grid switches between GONE and VISIBLE. Its indicator shows " - "
                // when expanded and " + " when collapsed.
                if (mProjectAmenities.getVisibility() == View.GONE) {
                    mProjectAmenities.setVisibility(View.VISIBLE);
                    mExpandProjectAmenities.setText(" - ");
                } else {
                    mProjectAmenities.setVisibility(View.GONE);
                    mExpandProjectAmenities.setText(" + ");
                }
                break;
            case R.id.tv_expand_flat_amenities:
            case R.id.tv_convenience_amenities_title:
                if (mFlatAmenities.getVisibility() == View.GONE) {
                    mFlatAmenities.setVisibility(View.VISIBLE);
                    mExpandFlatAmenities.setText(" - ");

                } else {
                    mFlatAmenities.setVisibility(View.GONE);
                    mExpandFlatAmenities.setText(" + ");
                }
                break;
            case R.id.tv_expand_health_amenities:
            case R.id.tv_health_amenities_title:
                if (mHealthAmenities.getVisibility() == View.GONE) {
                    mHealthAmenities.setVisibility(View.VISIBLE);
                    mExpandHealthAmenities.setText(" - ");
                } else {
                    mHealthAmenities.setVisibility(View.GONE);
                    mExpandHealthAmenities.setText(" + ");
                }
                break;
            case R.id.tv_expand_convenience_amenities:
            case R.id.tv_low_risk_amenities_title:
                if (mConvenienceAmenities.getVisibility() == View.GONE) {
                    mConvenienceAmenities.setVisibility(View.VISIBLE);
                    mExpandConvenienceAmenities.setText(" - ");
                } else {
                    mConvenienceAmenities.setVisibility(View.GONE);
                    mExpandConvenienceAmenities.setText(" + ");
                }
                break;
            case R.id.tv_expand_other_amenities:
            case R.id.tv_other_amenities_title:
                if (mOtherAmenities.getVisibility() == View.GONE) {
                    mOtherAmenities.setVisibility(View.VISIBLE);
                    mExpandOtherAmenities.setText(" - ");
                } else {
                    mOtherAmenities.setVisibility(View.GONE);
                    mExpandOtherAmenities.setText(" + ");
                }
                break;
            case R.id.tv_true_price_more:
                // The label text is the only state for these More/Less toggles, so labels must
                // stay exactly "More" and "Less". Analytics fire only on expand.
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
            case R.id.tv_description_show_more:
                attributes.clear();
                if (mDescriptionShowMore.getText().equals("Less")) {
                    mDescriptionShowMore.setText("More");
                    // Collapsed sections show 4 lines with an end ellipsis. Expanded sections
                    // remove the line limit and the ellipsis.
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
            case R.id.tv_builder_more:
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

            case R.id.tv_download_brochure:
                if (Preferences.IsLoggedIn(getApplicationContext())) {
                    Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow("brochure-lead");

                    ListingDetails details;
                    // Default details carry no id. A numeric listing id is preferred, and the
                    // string listing id is used only when the numeric one is null.
                    details = new ListingDetails(null, null,
                            null, null);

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

                    // Reached only when logged in. The brochure click itself is tracked after the
                    // switch in both branches.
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

            case R.id.tv_promotor_more:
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

            case R.id.tv_specifications_more:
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

            case R.id.tv_disclaimer_more:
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

            case R.id.btn_contact_builder:
                Map<String, String> trackingAttributes
                        = getTrackingAttributes_ContactFlow("mobile_response");
                // With no loaded details, neither the contact call nor the login redirect happens,
                // but the click is still tracked below.
                if (mPropertyDetail != null) {
                    if (Preferences.IsLoggedIn(getApplicationContext())) {
                        ListingDetails details;
                        details = new ListingDetails(null, null,
                                null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));

                        MixPanelUtil.trackPreferenceSelected("PDP", "Default", null, null, null);

                        // The flag is set before the contact call is made.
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
                        // The contact call takes a list, here holding the single builder built at
                        // the top of onClick.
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
                        // The login screen also receives the listing summary and builder so the
                        // contact can follow login.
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

                // Runs for every tap, whether logged in or not and whether details are loaded or
                // not.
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

            case R.id.iv_share_button:
                // WhatsApp is tried first. A false return falls back to the system chooser.
                if (!shareUsingWhatsApp()) {
                    shareUsingDefaultIntent();
                }
                break;
        }

    }

    /**
     * Requires mPropertyDetail to be non-null, because the description uses its project name.
     * Referrer values and tracking attributes are captured when the dialog opens, not when Proceed
     * is tapped.
     */
    private void showDownloadBroucherDialog() {
        dialog = getDialog(2131492938);
        dialog.show();
        final String installReferrerUtmSource = Preferences.getInstallReferrerUtmSource(PropertyDetailActivity.this);
        final String installReferrerUtmMedium = Preferences.getInstallReferrerUtmMedium(PropertyDetailActivity.this);
        final String installReferrerUtmCampaign = Preferences.getInstallReferrerUtmCampaign(PropertyDetailActivity.this);
        final Map<String, String> trackingAttributes =
                getTrackingAttributes_ContactFlow("mobile_response");
        // The dialog is already shown before its views are looked up and filled.
        TextView descriptionTextview = (TextView) dialog.findViewById(2131296503);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.tv_title);

        titleTextView.setText(getResources().getString(
                R.string.title_alert_broucher_downloaded));

        String description = "The Brochure for " +
                "<b>" + mPropertyDetail.getProjectName() + "</b>" +
                " should be downloading to your device.";
        // The project name is set in bold through HTML markup.
        descriptionTextview.setText(Html.fromHtml(description));

        //initialise the click listeners
        dialog.findViewById(R.id.btn_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A contact request is sent only when logged in. Every button closes the dialog
                // either way.
                if (Preferences.IsLoggedIn(getApplicationContext())) {
                    isResponseGenerated = true;
                    // The button text changes before the contact call is made.
                    mContactBuilderNow.setText(getResources()
                            .getString(R.string.title_cta_we_will_contact_you));
                    ListingDetails details = new ListingDetails(null, null,
                            null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));

                    // This path reports "HOME", while the contact button in onClick reports "PDP".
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
     * Builds a comma-joined list of units, each as "<label>#!#<unitUid>". The list is sorted, then
     * the unit best matching the saved budget is moved to the front.
     */
    private String getListingInfo() {
        String temp = "";
        String listingInfo = "";
        List<Summary> summaryList = null;
        List<String> propertyList = new ArrayList<>();
        // Any exception, such as a null detail or summary list, is swallowed. Entries collected
        // before the failure are kept.
        try {

            summaryList = mPropertyDetail.getSummary();
            for (Summary s : summaryList) {
                // Bedroom units read like "3 BHK <type>". Otherwise a plot reads like "1200 sqft
                // Plot", using land area and unit.
                if (s.getBedRoom() != null && !s.getBedRoom().isEmpty()) {
                    temp = s.getBedRoom().trim() + " BHK "
                            + AppMethods.getProperTypeName(s.getPropertyType());
                } else if (s.getLandArea() != null && !s.getLandArea().isEmpty()) {
                    temp = s.getLandArea() + " " + s.getMeasuringUnit() + " Plot";
                }
                temp = temp + "#!#" + s.getUnitUid();
                // An identical label plus uid is added only once.
                if (!propertyList.contains(temp)) {
                    propertyList.add(temp);
                }
            }
        } catch (Exception e) {
        }
        // This is a plain string sort on the whole entry, so "10 BHK ..." comes before "2 BHK
        // ...".
        Collections.sort(propertyList);

        // An empty budget skips the reordering. A non-empty value must parse as a double, or
        // parseDouble throws.
        String stringMaxBudget = Preferences.GetKeyValue(this, "maxPrice");
        if (!stringMaxBudget.isEmpty()
                && (truePriceFragment != null && truePriceFragment.unitCostMap != null)) {
            Double id = (Double) 0d;
            Double currentPrice = (Double) 0d;
            Double minPrice = Double.MAX_VALUE;
            Double minId = (Double) 0d;
            Double maxBudget = Double.parseDouble(stringMaxBudget);
            // Picks the unit with the highest price strictly below the budget, and also tracks the
            // cheapest unit. Example: budget 50 with {2.0→40, 3.0→60, 1.0→30} picks 2.0. With
            // budget 25, nothing qualifies, so 1.0 is used.
            for (Map.Entry<Double, Double> entry : truePriceFragment.unitCostMap.entrySet()) {
                if (entry.getValue() < maxBudget) {
                    // currentPrice starts at 0, so a price of 0 or less is never picked here.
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
            // An id of 0 means no unit fell under the budget. A key that is genuinely 0.0 is
            // treated the same way.
            if (id == 0d) {
                id = minId;
            }
            // String.valueOf on a Double yields text like "2.0", which is why list tokens get ".0"
            // appended before comparing.
            String scrollToItem = String.valueOf(id);
            int index;
            for (index = 0; index < propertyList.size(); index++) {
                // This takes the first word of the entry, e.g. "2" from "2 BHK Apartment#!#u1",
                // which becomes "2.0". For plots the token is the land area.
                String bhkId = propertyList.get(index).split(" ")[0].trim();
                if (!bhkId.contains(".")) {
                    bhkId = bhkId + ".0";
                }
                if (bhkId.equals(scrollToItem)) {
                    break;
                }
            }

            // With no match, the loop ends at size, so the last entry is used. An empty list gives
            // -1, and the check below skips the move.
            index = Math.min(index, propertyList.size() - 1);
            if (index >= 0 && index < propertyList.size()) {
                // The chosen entry moves to the front. The others keep their sorted order.
                String scrollBHK = propertyList.get(index);
                propertyList.remove(index);
                propertyList.add(0, scrollBHK);
            }
        }
        listingInfo = TextUtils.join(",", propertyList);
        return listingInfo;
    }

    /**
     * Falls back to the system share chooser with the share URL as plain text. Any exception shows
     * a short snackbar instead.
     */
    private void shareUsingDefaultIntent() {
        try {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Roof and Floor");
            i.putExtra(android.content.Intent.EXTRA_TEXT, getShareUrl());
            startActivity(Intent.createChooser(i, "Share Using.."));
        } catch (Exception e) {
            Snackbar.make(mDetailsNestedScrollView, getString(R.string.toast_share_message), Snackbar.LENGTH_SHORT).show();
        }
    }

}
