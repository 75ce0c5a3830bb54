/*
 * Shows one recommended similar property to a user who has expressed interest in a parent listing,
 * and lets them contact its seller or decline. onCreate copies the listing values from the
 * launching Intent into fields and builds the bedroom and property-type label. It then loads the
 * image from the SQLite cache or the network, logs a "Similar Property Shown" event and wires the
 * two buttons. The buttons read those Intent-derived fields. "Yes" logs an event and sends a
 * contact request through ContactBody, using attributes from getTrackingAttributes_ContactFlow.
 * "No" logs an event and opens the thank-you page for the parent listing with its builders and the
 * stored seller details.
 */
package com.belrilio.features.properties;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrilio.R;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoLightTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.contact.SellerDetails;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.DateUtils;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SQLiteHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListingRecoActivity extends AppCompatActivity {

    @BindView(R.id.propertyImage)
    public ImageView propertyImageView;

    @BindView(R.id.propertyNameTextview)
    public RobotoRegularTextView propertyNameTextview;

    @BindView(R.id.similar_property_possession_date)
    public RobotoLightTextView similarPropertyPossesionDate;

    @BindView(R.id.listing_reco_bhk_textview)
    public RobotoLightTextView listingRecoBhkTextview;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.parentPropertyTextview)
    RobotoRegularTextView parentPropertyTextview;

    @BindView(R.id.propertyPercentageTextview)
    RobotoRegularTextView propertyPercentageTextview;

    @BindView(R.id.contact_now_button)
    RobotoButton contactNowButton;

    @BindView(R.id.not_now_button)
    RobotoButton notNowButton;

    @BindView(R.id.address_line_textview)
    RobotoLightTextView addressLineTextView;

    /**
     * Listing values copied from the launching Intent in onCreate. The click handlers and the
     * tracking-map builders read them later, so each is filled only once onCreate has run past its
     * extra.
     */
    private String propertyImageReference;
    private String possessionDate;
    private String projectName;
    private String packageDisplayName;
    private String parentProjectName;
    private String parentListingId;
    private String source;
    /**
     * Starts empty because onCreate appends to it piece by piece. It ends as e.g. "Plot" or
     * "2.0-3.0 BHK Apartment", and is reused as the propertyTypes attribute and in the contact
     * request.
     */
    private String propertyTypeText="";
    private Integer propertyType;
    private Double maxScore;
    private Long minArea;
    private Long maxArea;
    private Long maxPrice;
    private Long minPrice;
    private String measuringUnit;
    private String minBhk;
    private String maxBhk;
    private String locality;
    private String address;
    private Integer listingIdint;

    /**
     * Replaced in onCreate by the Intent's parcelable list, then passed to both the contact call
     * and the thank-you page.
     */
    private ArrayList<ListingBuilder> listingBuilders = new ArrayList<>();
    private SellerDetails sellerDetails;

    /**
     * Bedroom counts from the Intent's serializable extra, joined into propertyTypeText.
     */
    ArrayList<Double> bedrooms=new ArrayList<>();
    private boolean flag=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every setup step sits in one try, so an exception is only printed and all steps after it
        // are skipped, leaving the later views and fields unset.
        try {
            setContentView(R.layout.activity_listing_reco);

            // Must follow setContentView, since the bindings look up views in the inflated layout.
            ButterKnife.bind(this);

            setSupportActionBar(toolbar);
            propertyImageReference = getIntent().getStringExtra("property_image_reference");
            // A missing possessionDate extra yields 0 millis, which is still passed through
            // DateUtils.
            possessionDate = DateUtils.getPossessionStringFromDate(DateUtils.getDateFromMillis(getIntent().getLongExtra("possessionDate", 0)));
            projectName = getIntent().getStringExtra("listingName");
            parentProjectName = getIntent().getStringExtra("parent_listing_name");
            source = getIntent().getStringExtra("source");
            propertyType = getIntent().getIntExtra("propertyType", 0);
            propertyImageReference = getIntent().getStringExtra("property_image_reference");
            similarPropertyPossesionDate.setText(possessionDate);
            maxScore = getIntent().getDoubleExtra("max_score", 0.0);
            listingBuilders = getIntent().getParcelableArrayListExtra("listingBuilder");
            bedrooms = (ArrayList<Double>) getIntent().getSerializableExtra("bedrooms");


            // Cached bytes are keyed by the image reference. With nothing cached the image is
            // fetched from the network; otherwise the bytes are decoded off the UI thread.
            byte[] imgBytes = SQLiteHelper.getImageFromDB(this, propertyImageReference);
            if (imgBytes == null) {
                downloadAndSetImage(propertyImageView, propertyImageReference);
            } else {
                loadImageFromCache(propertyImageView, imgBytes, propertyImageReference);
            }


            // Plot listings take a fixed label and ignore bedrooms. For other types the counts are
            // joined with "-" and the last one adds " BHK " and a type word, e.g. bedrooms [2.0,
            // 3.0] with type 2 gives "2.0-3.0 BHK Villas". Any type other than 2, 4 or 6 is
            // labelled "Apartment".
            if (propertyType== 6)//Plot
            {
                propertyTypeText="Plot";
            }

            else {
                for (int i = 0; i < bedrooms.size(); i++) {
                    if (i == bedrooms.size() - 1) {
                        String property;
                        if (propertyType == 2) //Villa
                            property = "Villas";
                        else if (propertyType == 4) //Row house
                            property = "Row House";
                        else
                            property = "Apartment";
                        // String.valueOf on a Double keeps the decimal part, so a count of 2
                        // prints as "2.0".
                        propertyTypeText += String.valueOf(bedrooms.get(i)) + " BHK " + property;
                    } else {
                        propertyTypeText += String.valueOf(bedrooms.get(i)) + "-";


                    }

                }

            }
            listingRecoBhkTextview.setText(propertyTypeText);
            parentPropertyTextview.setText("You have expressed interest in " + parentProjectName);
            // Math.round turns a score of 87.6 into 88, giving "The following property is 88 %
            // similar:".
            propertyPercentageTextview.setText("The following property is " + Math.round(maxScore) + " % similar:");

            propertyNameTextview.setText(projectName);
            minArea = getIntent().getLongExtra("minArea", 0);
            maxArea = getIntent().getLongExtra("maxArea", 0);
            minBhk = getIntent().getStringExtra("minBhk");
            maxBhk = getIntent().getStringExtra("maxBhk");
            measuringUnit = getIntent().getStringExtra("measuringUnit");
            listingIdint = getIntent().getIntExtra("listingIdint", 0);
            parentListingId = getIntent().getStringExtra("parent_listing_id");
            minPrice = getIntent().getLongExtra("minPrice", 0);
            maxPrice = getIntent().getLongExtra("maxPrice", 0);
            locality = getIntent().getStringExtra("locality");
            packageDisplayName = getIntent().getStringExtra("package_display_name");
            address = getIntent().getStringExtra("address_line");


            // Listeners are attached only after all the extras above are read, so a click can
            // happen only once those fields are filled.
            contactNowButton.setOnClickListener(contactNowClickListener);
            notNowButton.setOnClickListener(notNowClickListener);

            // Held for the contact call. The "No" path reads the same preference again instead of
            // using this field.
            sellerDetails = Preferences.getSellerInfoFromSharedPreference(this, "seller_detail_info");



            // Same attribute set that both click handlers build: the parent and recommended
            // listing ids when present, the selected city, app=true and the page source.
            Map<String, String> trackingAttribute = new HashMap<>();
            String city = Preferences.GetSelectedCity(ListingRecoActivity.this);

            if (parentListingId != null) {
                trackingAttribute.put("ListingID", parentListingId);
            }
            if (listingIdint != null) {
                trackingAttribute.put("RecommendedListingID", listingIdint.toString());
            }
            trackingAttribute.put("SimilarPropertyCity", city);
            trackingAttribute.put("app", "true");
            trackingAttribute.put("Pagetype", source);

            MixPanelUtil.trackEvent("Similar Property Shown", trackingAttribute);

            addressLineTextView.setText(address);
        }
        catch (Exception e)
        {
            System.out.println("Listing Reco Exception "+e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Decodes the cached bytes with RafUtil.getImage on a plain thread and posts the bitmap to the
     * UI thread. If decoding yields null it falls back to downloadAndSetImage, which starts an
     * animation on the view and an AsyncTask.
     */
    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = RafUtil.getImage(imgByte);
                if (bmp != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                ivImage.setImageBitmap(bmp);
                                ivImage.setTag("");
                            } catch (Exception ignored) {

                            }
                        }
                    });
                } else {
                    // Views may only be touched from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadAndSetImage(ivImage, url);
                        }
                    });
                }
            }
        });
        t.start();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Records "Clicked on Yes", then sends a mobile_response contact request from page pdp for the
     * recommended listing. The request carries the user id, minBhk, the type label, the listing id
     * and the install-referrer UTM source, medium and campaign. callContactApi also receives the
     * builders and the seller details read in onCreate.
     */
    View.OnClickListener contactNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            flag=true;
            Map<String, String> trackingAttribute = new HashMap<>();
            String city = Preferences.GetSelectedCity(ListingRecoActivity.this);
            if (parentListingId != null) {
                trackingAttribute.put("ListingID", parentListingId.toString());
            }
            if (listingIdint != null) {
                trackingAttribute.put("RecommendedListingID", listingIdint.toString());
            }
            trackingAttribute.put("SimilarPropertyCity", city);
            trackingAttribute.put("app", "true");
            trackingAttribute.put("Pagetype", source);
            MixPanelUtil.trackEvent("Clicked on Yes", trackingAttribute);

            System.out.println("Click on contact builder");
            String responseSource = Preferences.getInstallReferrerUtmSource(ListingRecoActivity.this);
            String responseMedium = Preferences.getInstallReferrerUtmMedium(ListingRecoActivity.this);
            String responseCampaign = Preferences.getInstallReferrerUtmCampaign(ListingRecoActivity.this);
            Map<String, String> attributes = getTrackingAttributes_ContactFlow("mobile_response");
            ListingDetails listingDetails = new ListingDetails(null, minBhk, null, propertyTypeText, listingIdint);
            ContactBody contactBody = new ContactBody(Preferences.GetUserId(getApplicationContext()), "mobile_response", "pdp", listingDetails, null, responseSource, responseMedium, responseCampaign);
            contactBody.callContactApi(ListingRecoActivity.this, attributes, packageDisplayName, listingBuilders, true, sellerDetails, null);
        }
    };
    /**
     * Records "Clicked on No" with the same attributes as the Yes path, then opens the thank-you
     * page for the parent listing without sending a contact request.
     */
    View.OnClickListener notNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            flag=true;
            Map<String, String> trackingAttribute = new HashMap<>();
            String city = Preferences.GetSelectedCity(ListingRecoActivity.this);
            if (parentListingId != null) {
                trackingAttribute.put("ListingID", parentListingId.toString());
            }
            if (listingIdint != null) {
                trackingAttribute.put("RecommendedListingID", listingIdint.toString());
            }
            trackingAttribute.put("SimilarPropertyCity", city);
            trackingAttribute.put("app", "true");
            trackingAttribute.put("Pagetype", source);

            MixPanelUtil.trackEvent("Clicked on No", trackingAttribute);

            showThankYouPageForParentListing();
        }
    };

    /**
     * Re-reads the stored seller details and wraps them in a one-element list, the form
     * RafUtil.showThankYouPage takes alongside the listing builders.
     */
    private void showThankYouPageForParentListing() {
        SellerDetails sellerDetails = Preferences.getSellerInfoFromSharedPreference(this, "seller_detail_info");
        ArrayList<SellerDetails> sellerDetailsArrayList = new ArrayList<>();
        sellerDetailsArrayList.add(sellerDetails);
        RafUtil.showThankYouPage(this, listingBuilders, sellerDetailsArrayList, false);
    }

    /**
     * Extends the shortlist attributes with the contact type looked up in AppConstant's map and
     * the stored dndStatus and whiteListStatus values.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(String contactType) {
        Map<String, String> attributes = getTrackingAttributes_Shortlist();
        attributes.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        attributes.put("dndStatus", Preferences.GetKeyValue(this.getApplicationContext(), "dndStatus"));
        attributes.put("whiteListStatus", Preferences.GetKeyValue(this.getApplicationContext(), "whiteListStatus"));
        return attributes;
    }

    /**
     * Fills the attributes in order inside one try, so a failure keeps only the entries already
     * added. For example, with measuringUnit null, contains throws and the map holds just
     * pageType, widgetName, listingId, minPrice and maxPrice.
     */
    public Map<String, String> getTrackingAttributes_Shortlist() {
        Map<String, String> attributes = new HashMap<>();
        try {

            attributes.put("pageType", "PDP");
            attributes.put("widgetName", "");
            attributes.put("listingId", listingIdint.toString());
            attributes.put("minPrice", minPrice.toString());
            attributes.put("maxPrice", maxPrice.toString());
            if (measuringUnit.contains("ft"))//sq ft
            {
                attributes.put("minArea", String.valueOf(minArea));
                attributes.put("maxArea", String.valueOf(maxArea));

            } else {
                attributes.put("minArea", String.valueOf(minArea));
                attributes.put("maxArea", String.valueOf(maxArea));

            }
            attributes.put("localities", locality);
            attributes.put("rank", "");

            attributes.put("possessionDate", possessionDate);
            attributes.put("propertyTypes", propertyTypeText);

        } catch (Exception ignored) {

        }
        return attributes;
    }

    /**
     * Shows a placeholder and spins it while loading. The view's single ViewPropertyAnimator gets
     * 3*60*1000 = 180000 ms to rotate 15*3*1000 = 45000 degrees linearly. The download and decode
     * run in doInBackground. onPostExecute stops the spin, resets the rotation to 0 and shows the
     * bitmap, but only when one came back.
     */
    private void downloadAndSetImage(final ImageView imageView, final String imageUrl) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.white);
        imageView.animate().setDuration(3 * 60 * 1000);
        imageView.animate().rotationBy(15 * 3 * 1000).setInterpolator(new LinearInterpolator()).start();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    // Spaces are escaped as %20 so the request path carries no raw spaces. Any
                    // exception or OutOfMemoryError is swallowed, and bmp keeps whatever was
                    // assigned before the failure, or null if the decode itself failed.
                    URL url = new URL(imageUrl.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream closes in finally even when decoding throws.
                        in.close();
                    }
                    bmp = RafUtil.normalizeImageDimension(bmp, 450);
                } catch (OutOfMemoryError | Exception ignored) {
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    imageView.animate().cancel();
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setRotation(0);
                    imageView.setImageBitmap(result);
                }
            }
        }.execute();
    }


}
