package com.belrilio.features.properties;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;
import com.belrilio.R;
import com.belrilio.features.homescreen.NewProfileActivity;
import com.belrilio.features.properties.recommendations.RecommendedProjectsFragment;
import com.belrilio.features.search.TruePriceAdapter;
import com.belrilio.features.shared.models.Amenity;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.ExpandableHeightGridView;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.DynamicPhoneNumber;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.RealmUtills;
import com.belrilio.utils.SnowPlowUtil;
import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;

public class PropertyDetailActivity  extends AppCompatActivity implements View.OnClickListener,
        RecommendedProjectsFragment.RecommendedProjectsFragmentListener,
        TruePriceAdapter.TruePriceFragmentListener,
        NeighbourhoodFragment.NeighbourhoodFragmentListener,
        SimilarPropertiesFragment.SimilarPropertiesFragmentListener {




    Intent nextIntent = null;
    String packageDisplayName = "";

    public PropertyDetail mPropertyDetail;

    private boolean isDownloadBroucherLeadGenerated = false;



    @BindView(R.id.project_Amenities_ExpApt)
    ExpandableHeightGridView mProjectAmenities;

    @BindView(R.id.convenience_Amenities_ExpApt)
    ExpandableHeightGridView mConvenienceAmenities;


    @BindView(R.id.flat_amenities_ExpApt)
    ExpandableHeightGridView mFlatAmenities;

    @BindView(R.id.health_Amenities_ExpApt)
    ExpandableHeightGridView mHealthAmenities;

    @BindView(R.id.other_Amenities_ExpApt)
    ExpandableHeightGridView mOtherAmenities;

    @BindView(R.id.EA_tv_convenience_amenities_title)
    RobotoRegularTextView mConvenienceAmenitiesTitle;


    @BindView(R.id.EA_tv_flat_amenities_title)
    RobotoRegularTextView mFlatAmenitiesTitle;


    @BindView(R.id.EA_tv_other_amenities_title)
    RobotoRegularTextView mOtherAmenitiesTitle;


    @BindView(R.id.EA_tv_health_amenities_title)
    RobotoRegularTextView mHealthSportsAmenitiesTitle;


    @BindView(R.id.EA_tv_project_amenities_title)
    RobotoRegularTextView mProjectAmenitiesTitle;


    @BindView(R.id.iv_tv_project_amenities)
    RobotoRegularTextView mExpandProjectAmenities;

    @BindView(R.id.iv_tv_flat_amenities)
    RobotoRegularTextView mExpandFlatAmenities;

    @BindView(R.id.iv_tv_convenience_amenities)
    RobotoRegularTextView mExpandConvenienceAmenities;

    @BindView(R.id.iv_tv_health_amenities)
    RobotoRegularTextView mExpandHealthAmenities;

    @BindView(R.id.iv_tv_other_amenities)
    RobotoRegularTextView mExpandOtherAmenities;

    @OnClick(R.id.iv_tv_property_user_imp_button)
    public void openRightMenu() {

        Intent ProfileActivity = new Intent(this, NewProfileActivity.class);
        startActivity(ProfileActivity);
    }



    public void loadAmenities() {

        try {
            RealmResults<Amenity> amenities = RealmUtills.getRealm().where(Amenity.class).findAll();
            ArrayList<Amenity> sportsAmenties = new ArrayList<Amenity>();
            ArrayList<Amenity> convenienceAmneties = new ArrayList<Amenity>();
            ArrayList<Amenity> projectAmneties = new ArrayList<Amenity>();
            ArrayList<Amenity> FlatAmenities = new ArrayList<Amenity>();
            ArrayList<Amenity> otherAmneties = new ArrayList<Amenity>();

            for (int i = 0; i < amenities.size(); i++) {
                // Only amenities whose id appears in this property's amenity id list are shown.
                // Every other stored Amenity is ignored.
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

            if(mPropertyDetail.getOtherAmenities()!=null  ){
                // Free-text amenities are comma separated, and empty pieces are dropped, so
                // "Gym,,Pool" adds two entries. They all get the same id and an empty image URL.
                String[] otherAmnts = mPropertyDetail.getOtherAmenities().split(",");
                for (String  amnts : otherAmnts) {
                    if(!amnts.isEmpty())
                    {
                        Amenity amnty = new Amenity();
                        amnty.setAmenityGroup("Other");
                        amnty.setAmenityId(1);
                        amnty.setAmenityName(amnts);
                        amnty.setAmenityImageUrl("");
                        otherAmneties.add(amnty);
                    }

                }

            }

            // Every grid is switched to expanded mode before any adapter is set, including grids
            // that are hidden below.
            mProjectAmenities.setExpanded(true);
            mFlatAmenities.setExpanded(true);
            mConvenienceAmenities.setExpanded(true);
            mHealthAmenities.setExpanded(true);
            mOtherAmenities.setExpanded(true);
            PropertyAmenitiesAdapter propertyAmenitiesAdapter;
            if(projectAmneties.size()> 0){
                propertyAmenitiesAdapter = new PropertyAmenitiesAdapter(this, projectAmneties);
                mProjectAmenities.setAdapter(propertyAmenitiesAdapter);
            }
            else {
                // An empty group hides its grid, its expand toggle and its title together, so no
                // header is left without items.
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


    @BindView(R.id.contact_builder_now)
    RobotoButton mContactBuilderNow;

    private boolean contactFormVisible;


    @BindView(R.id.fpdd_details_nested_scrollview)
    public NestedScrollView mDetailsNestedScrollView;



    @BindView(R.id.pdh_details_headertabs)
    TabLayout mDetailsHeaderTabs;




    @BindView(R.id.pdh_details_headertabs_blue)
    TabLayout mDetailsHeaderTabs_Blue;

    @BindView(R.id.call_now_btn)
    RobotoRegularTextView callNowButton;

    /**
     * This is static, so it is shared by every instance of this activity. The shortlist check
     * below reads it.
     */
    public static String mListingId = "";

    private NeighbourhoodFragment mNeighbourhoodFragment;

    /**
     * Both tab layouts get identical tabs in the same order, with each tag equal to its text.
     * Index i therefore refers to the same section in either layout.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {



        // UTM referrer values are read once up front and sent with each contact request built in
        // this method.
        String responseSource = Preferences.getInstallReferrerUtmSource(this);
        String responseMedium = Preferences.getInstallReferrerUtmMedium(this);
        String responseCampaign = Preferences.getInstallReferrerUtmCampaign(this);

        try {
            switch (requestCode) {

                case 5:
                    if (resultCode == RESULT_OK) {
                        Map<String, String> trackingAttributes = this
                                .getTrackingAttributes_Shortlist();
                        // If the listing is already bookmarked, only the shortlisted icon is
                        // shown, and no shortlist call or tracking event is sent.
                        if (!BookmarkedItem.isPropertyBookmarked(mListingId, getApplicationContext())) {
                            addToShortList();
                            trackingAttributes.put("eventType", "click_on_shortlist");
                            MixPanelUtil.trackEvent("Shortlist", trackingAttributes);
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes, this);
                        } else {
                            findViewById(R.id.ivf_icon_shortlistproperty_imageview).setBackgroundResource(R.drawable.shortlisted);

                        }
                    }
                    break;

                case 17:
                    // This branch ignores resultCode and starts nextIntent whenever the user is
                    // logged in, so nextIntent has to be set before this request is launched.
                    boolean isLogin = Preferences.IsLoggedIn(this);
                    if (isLogin) {
                        startActivity(nextIntent);
                    }
                    break;
                case 2:

                    if (resultCode == RESULT_OK) {
                        Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow("mobile_response");
                        trackingAttributes.put("pageType", "PDP");

                        // The bhk and property type come from the returned Intent, and the listing
                        // id comes from mPropertyDetail.
                        ListingDetails listingDetails =  new ListingDetails(null,data.getStringExtra("bhk"),null, data.getStringExtra("propertyType") ,Integer.valueOf(mPropertyDetail.getmListingIdInt()));
                        ListingBuilder listingBuilder = new ListingBuilder();
                        listingBuilder.setListingAddress(mPropertyDetail.getAddressLine1());
                        listingBuilder.setListingName(mPropertyDetail.getProjectName());
                        listingBuilder.setBuilderName(mPropertyDetail.getBuilderName());

                        ContactBody contactBody = new ContactBody(Preferences.GetUserId(getApplicationContext()),"mobile_response","pdp",listingDetails,null, responseSource, responseMedium, responseCampaign);
                        ArrayList<ListingBuilder> listingBuilders = new ArrayList<>();
                        listingBuilders.add(listingBuilder);
                        contactBody.callContactApi(this, trackingAttributes, packageDisplayName, listingBuilders, false, null,mPropertyDetail.getmListingIdInt());
                    }
                    break;
                case 160:

                    if(resultCode == RESULT_OK){
                        // The returned tag is passed straight to the neighbourhood fragment, which
                        // must already be set.
                        mNeighbourhoodFragment.notifyClicked(data.getStringExtra("tag"));
                    }

                    break;
                case 180:
                // Both request codes share one path. A cancelled result leaves the page untouched.
                case 190:
                    if (resultCode != RESULT_OK) {
                        break;
                    }

                    //Smoothscroll to top and then complete contact form
                    mDetailsNestedScrollView.smoothScrollTo(0, 0);

                    View contact_acton_panel =findViewById(R.id.contact_action_panel);
                    contact_acton_panel.setVisibility(View.GONE);
                    //Report contact event
                    completeContactFlowAfterSmoothScroll(data);
                    break;

                case 1:
                    if (Preferences.IsLoggedIn(this)) {
                        Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow("brochure-lead");

                        ListingDetails listingDetails = new ListingDetails( null,null, null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));
                        // The numeric listing id is preferred, and the string listing id is used
                        // only when the numeric one is null.
                        if (mPropertyDetail != null && mPropertyDetail.getmListingIdInt() != null)
                            listingDetails = new ListingDetails( null,null, null, Integer.valueOf(mPropertyDetail.getmListingIdInt()));
                        else if (mPropertyDetail != null && mPropertyDetail.getListingId() != null)
                            listingDetails = new ListingDetails(mPropertyDetail.getListingId(), null, null,null,null);
                        String contactType = "brochure-lead";

                        // A brochure lead is sent only while no lead has been recorded for this
                        // page. Otherwise it goes straight to the storage permission request.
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

        try{
             // The form is marked closed and the contact button is shown again before the delayed
             // work starts.
             contactFormVisible =false;

        mContactBuilderNow.setVisibility(View.VISIBLE);
        Handler h = new Handler();
        // The 360 ms delay gives the smooth scroll started by the caller time to run before the
        // contact request and tracking happen.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow("mobile_response");
                // The contact request is sent only when the property detail is present and the
                // user is logged in. The tracking event below is sent in either case.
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
                    // Here the package display name comes from the result Intent, not from
                    // packageDisplayName.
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
     * Call Now dials whatever value this field holds when tapped.
     */
    private String dynamicPhoneNumber = "";

    ArrayList<DynamicPhoneNumber> dynamicPhoneNumbers = new ArrayList<>();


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

            HashMap<String, ArrayList<DynamicPhoneNumber>> map = Preferences.getDynamicPhoneNumber(this,"save_dynamic_number");


            // If the selected city has no stored numbers, the call button is hidden and no number
            // is picked.
            if (map.get(cityName) != null) {
                dynamicPhoneNumbers = map.get(cityName);

                for (int i = 0; i < dynamicPhoneNumbers.size(); i++) {

                    // Times like "09:30" are rewritten as "09.30" so they parse into the same
                    // hours.minutes form as CurrentTime.
                    String startHourString = dynamicPhoneNumbers.get(i).getTimeFrom().replace(":", ".");
                    String endHourString = dynamicPhoneNumbers.get(i).getTimeTo();
                    endHourString = endHourString.replace(":", ".");
                    Double startHour = Double.parseDouble(startHourString);
                    Double endHour = Double.parseDouble(endHourString);
                    // Both bounds are exclusive. With a window of "09:30" to "18:00", 14:05
                    // (14.05) is inside, but 18:00 exactly (18.0) is outside.
                    if (CurrentTime > startHour && CurrentTime < endHour) {
                        // The button's visibility is rewritten for every entry checked. The last
                        // entry examined decides it: a matching entry stops the loop and leaves
                        // the button visible, while a later entry that is out of its window hides
                        // it again.
                        callNowButton.setVisibility(View.VISIBLE);
                        // On Sundays the entry's Sunday number is used; on every other day its
                        // weekday number is used.
                        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            // HBA-active listings only match entries of type "HBA", and all other
                            // listings only match "Default". An entry in its window but of the
                            // other type is skipped without a break.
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
                callNowButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is null when the city has no entries, when no entry matches both time and listing
        // type, or when reading the stored map throws JSONException.
        return phoneN;
    }

    @OnClick(R.id.call_now_btn)
    public void clickOnCallNow() {

        Map<String, String> attributes = new HashMap<>();
        attributes.put("android_app", "true");
        MixPanelUtil.trackEvent("Call Now", attributes);
        AppMethods.openDialerIntentWithPhoneNumber(this,dynamicPhoneNumber);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            finish();
            // Disabling the item makes further taps do nothing while the activity finishes.
            item.setEnabled(false);
        }
        return super.onOptionsItemSelected(item);
    }
}
