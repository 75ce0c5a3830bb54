package com.belrilio.features.properties;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.properties.recommendations.RecommendedProjectsFragment;
import com.belrilio.features.search.TruePriceAdapter;
import com.belrilio.features.shared.views.text.RobotoMediumTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.DateUtils;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SQLiteHelper;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the detail page for one listing. The listing to load comes from the static mListingId and
 * mListingIdInt fields, so they must be set before getPropertyDetails runs.
 */
public class PropertyDetailActivity extends AppCompatActivity implements View.OnClickListener,
        RecommendedProjectsFragment.RecommendedProjectsFragmentListener, TruePriceAdapter.TruePriceFragmentListener,
        NeighbourhoodFragment.NeighbourhoodFragmentListener,
        SimilarPropertiesFragment.SimilarPropertiesFragmentListener {

    // Holds the selected ListingCode by the user
    public static String mListingId = "";
    /**
     * Zero means no numeric id is known, and the string mListingId is sent instead. Being static,
     * both ids outlive this activity and are shared by every instance.
     */
    public static int mListingIdInt = 0;
    public PropertyDetail mPropertyDetail;
    // Progress Bar
    @BindView(R.id.progress)
    public ProgressBar mCircularProgressBar;
    // Slice Card
    @BindView(R.id.dealsSlice)
    public CardView dealsSliceCard;
    @BindView(R.id.dealsDetailTextView)
    RobotoRegularTextView dealsDetailTextView;
    /**
     * Filled from the response: the gallery images, or the documents when the gallery is null or
     * empty. Its length drives the "n/total" image counter.
     */
    Document[] galleryImages = null;
    // Listing Details
    @BindView(R.id.detail_image_thumbnail)
    RobotoRegularTextView mDetailImageThumbnail;
    @BindView(R.id.listing_name)
    RobotoMediumTextView mListingName;
    @BindView(R.id.listing_location)
    RobotoRegularTextView mListingLocation;
    @BindView(R.id.detailShowOnMap)
    ImageView mDetailShowMap;
    @BindView(R.id.pricing_offer_textview)
    RobotoRegularTextView mPricingOffer;
    @BindView(R.id.listing_promotor_textview)
    RobotoRegularTextView mPromotorDescription;
    @BindView(R.id.detail_promotor_image)
    ImageView mPromotorImage;
    // Property Features
    @BindView(R.id.property_features)
    RobotoRegularTextView mPropertyFeatures;
    @BindView(R.id.launchPossession)
    RobotoRegularTextView mLaunchPossesion;
    @BindView(R.id.constructionStage)
    RobotoRegularTextView mConstructionStage;
    // Listings Description Details
    @BindView(R.id.detailDescriptionLabel)
    RobotoRegularTextView mDetailDescription;
    @BindView(R.id.propertyBuilder)
    RobotoRegularTextView mPropertyBuilder;
    @BindView(R.id.projectAmenities)
    RobotoRegularTextView mPropertyAllFeatures;
    @BindView(R.id.mSpecifications)
    RobotoRegularTextView mSpecifications;
    // Builder Details
    @BindView(R.id.builderName)
    RobotoRegularTextView mBuilderName;
    @BindView(R.id.builderDescription)
    RobotoRegularTextView mBuilderDescription;
    @BindView(R.id.builderImg)
    ImageView mBuilderImage;
    @BindView(R.id.PropertyPrice)
    RobotoMediumTextView mPropertyPrice;
    @BindView(R.id.download_brochure)
    LinearLayout mDownloadBrochureSlice;
    @BindView(R.id.detail_image_slider)
    public ViewPager mGallerySlider;
    /**
     * Set to null when the package id is made only of zeros, otherwise to the package id itself.
     */
    String packageDisplayName = "";
    @BindView(R.id.create_listing_nested_view)
    public NestedScrollView mDetailsNestedScrollView;
    @BindView(R.id.property_bank_offers)
    CardView mBankOfferCard;
    @BindView(R.id.listing_no_results)
    public RelativeLayout mNoDataLayout;
    @BindView(R.id.mCommencementCertificateTextView)
    RobotoRegularTextView commencementCertificateTextview;
    @BindView(R.id.mCommencementCertificateImgVIew)
    ImageView commencementImageView;
    @BindView(R.id.commenceMentDevider)
    View commenceMentDevider;
    @BindView(R.id.mCommencementCertificateLayout)
    RelativeLayout commencementCertificateLayout;
    @BindView(R.id.occuoationDevider)
    View occupationDevider;
    @BindView(R.id.mOccupationCertificateTextView)
    RobotoRegularTextView occupationCertificateTextview;
    @BindView(R.id.mOccupationCertificateImgVIew)
    ImageView occupationImageView;
    @BindView(R.id.mOccupationCertificateLayout)
    RelativeLayout occupationCertificateLayout;
    @BindView(R.id.mApprovedByLayout)
    RelativeLayout approvedByLayout;
    @BindView(R.id.approvedByTextView)
    RobotoRegularTextView approvedByText;
    @BindView(R.id.completionImgVIew)
    ImageView completionImageView;
    @BindView(R.id.mCompletionCertificateLayout)
    RelativeLayout completionCertificateLayout;
    @BindView(R.id.completionCertificateTextView)
    RobotoRegularTextView completionCertificateTextview;
    @BindView(R.id.completionDevider)
    View completionDevider;
    @BindView(R.id.approveByDevider)
    View approvebyDevider;
    @BindView(R.id.reraNumberMainLayout)
    RelativeLayout reraIdLayout;
    @BindView(R.id.reraIdTextView)
    RobotoRegularTextView reraTextView;
    @BindView(R.id.landMarkDevider)
    View landMarkDevider;
    @BindView(R.id.landMarkLayout)
    RelativeLayout landMarkLayout;
    @BindView(R.id.landMarkName)
    RobotoRegularTextView landMarkName;
    private NeighbourhoodFragment mNeighbourhoodFragment;
    private boolean isFromDeepLink = false;
    private Dialog dialog;
    private String dynamicPhoneNumber = "";

    /* Service Hit to fetch property details.
     * And we take the response received and assign it to local Property Details Variable.*/

    public void getPropertyDetails() {
        // The bar is hidden again only on a successful parse or in onFailure. After a null body or
        // an exception it stays visible.
        mCircularProgressBar.setVisibility(View.VISIBLE);
        String public_key = Preferences.GetApiPublicKey(this);
        String listingIdText;
        // The numeric id wins whenever it is non-zero, even if mListingId also holds a value.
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
                    // A missing body or a null getResponse() shows the server-error snackbar and
                    // binds nothing.
                    if (response != null && response.body() != null && response.body().getResponse() != null) {
                        mPropertyDetail = response.body().getResponse();
                        dynamicPhoneNumber = getDynamicPhoneNumber();
                        String packageID = mPropertyDetail.getPackageId();
                        if (packageID == null) {
                            if (isFromDeepLink)
                                finish();
                        }
                        // Ids made only of zeros, such as "0" or "000", mean there is no package,
                        // so the package view is hidden. Any other id shows the package view.
                        if (packageID.matches("^[0]+$")) {
                            packageDisplayName = null;
                            findViewById(R.id.package_view).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.package_view).setVisibility(View.VISIBLE);
                            packageDisplayName = mPropertyDetail.getPackageId();
                        }
                        // Replaces the static numeric id with the one returned by the server, so a
                        // later call sends that number rather than mListingId.
                        mListingIdInt = RafUtil.getInteger(mPropertyDetail.getmListingIdInt());
                        // Uses the documents array as slider content when the gallery array is
                        // null or has length 0.
                        galleryImages = mPropertyDetail.getmGalleryImages() == null ||
                                mPropertyDetail.getmGalleryImages().length == 0 ? mPropertyDetail.getDocuments() : mPropertyDetail.getmGalleryImages();
                        mCircularProgressBar.setVisibility(View.GONE);
                        mDetailsNestedScrollView.setVisibility(View.VISIBLE);
                        mNoDataLayout.setVisibility(View.INVISIBLE);

                        // Only the statuses "active_many_left" and "active_few_left" bind the
                        // page. Any other status shows a dialog that cannot be dismissed, and its
                        // OK button closes the activity. loadPropertyDetails is then never called.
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
                        // This runs in both branches above, so the offer slice is updated even
                        // while the no-units dialog is showing.
                        if (mPropertyDetail != null && mPropertyDetail.getOffer() != null) {
                            dealsSliceCard.setVisibility(View.VISIBLE);
                            dealsDetailTextView.setText(mPropertyDetail.getOffer());
                        } else
                            dealsSliceCard.setVisibility(View.GONE);

                    } else {
                        Snackbar.make(mDetailsNestedScrollView, getString(R.string.server_error_text), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling the response is logged by its message,
                    // and the rest of the binding is skipped.
                    RafUtil.log("error", e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<PropertyDetail>> call, Throwable t) {
                // Called for network or conversion failures: the progress bar is hidden and the
                // error page replaces the content.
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

        // A location of exactly (0, 0) counts as missing and hides the map button. If either
        // coordinate is non-zero, the button stays.
        if (lat == 0 && lon == 0) {
            mDetailShowMap.setVisibility(View.GONE);
        }

        // check if it is saved as shortlist item
        storePropertySummary();
        setPropertyShortListStatus();
        // Setup Image Slider
        mGallerySlider.setAdapter(new ImageSliderAdapter());
        mGallerySlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter is 1-based. With 5 images, position 0 shows "1/5". It updates on
                // every scroll callback, not only when a page is selected.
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
                // Certificate flags are strings. Only the exact value "true" shows Yes, and any
                // other non-null value shows No. A null flag hides the row and its divider.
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
            // Unlike the other certificate rows, this layout is never set VISIBLE here. It keeps
            // the visibility the layout file gives it unless the flag is null.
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
            // The RERA row needs an id that is both non-null and non-empty.
            if (mPropertyDetail.getReraId() != null && !mPropertyDetail.getReraId().isEmpty()) {
                reraIdLayout.setVisibility(View.VISIBLE);
                reraTextView.setText(mPropertyDetail.getReraId());
            } else {
                reraIdLayout.setVisibility(View.GONE);
            }
        }
        // Builder Image
        mBuilderImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The trimmed logo URL is the key for the local SQLite image cache and also the download
        // address. On a cache miss the logo is downloaded, and on a hit it is drawn from the
        // stored bytes.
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
        // The bank offers card is shown only when there is at least one bank approval entry.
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
            mPropertyPrice.setText("Price on Request");
            mPropertyFeatures.setVisibility(View.GONE);
        } else {
            String minPrice, maxPrice;
            // The "estimate" template shows the min and max prices, and every other template shows
            // the final prices. When both values format to the same text, a single amount is shown
            // instead of a range.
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

        // The similar-projects header may be absent from the current layout, hence the null check
        // before hiding it.
        if (mPropertyDetail.getBrochure() == null || mPropertyDetail.getBrochure().length == 0) {
            mDownloadBrochureSlice.setVisibility(View.GONE);
            if(findViewById(R.id.ll_brochure_similar_header )!=null)
            findViewById(R.id.ll_brochure_similar_header).setVisibility(View.GONE);

        }
        String possessionString = "YET TO DECIDE";

        // A possession date of 0 shows "YET TO DECIDE". A non-zero date that formats to null or
        // empty leaves the view's existing text as it is.
        if (mPropertyDetail.getPossessionDate() != 0) {
            possessionString = DateUtils.getPossessionStringFromDate(DateUtils.getDateFromMillis(mPropertyDetail.getPossessionDate()));
            if (possessionString != null && !(possessionString.isEmpty())) {
                mLaunchPossesion.setText(possessionString);
            }
        } else {
            mLaunchPossesion.setText(possessionString);
        }

        // Unrecognised status codes show "YET TO DECIDE". A null status leaves the view untouched.
        if (mPropertyDetail.getProjectConstructionStatus() != null) {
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
            // Raw newlines are stripped before HTML parsing, so line breaks must come from tags.
            // Concatenating with a String converts the result to plain text, which drops any HTML
            // styling.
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
        // Each later item appends to the view's current text with a bullet separator, so the order
        // of these checks is the display order.
        if (mPropertyDetail.getTotalPhases() != null && !mPropertyDetail.getTotalPhases().isEmpty()) {
            mPropertyAllFeatures.setText("No. Phases  " + mPropertyDetail.getTotalPhases());
        }
        if (mPropertyDetail.getTotalTowers() != null && !mPropertyDetail.getTotalTowers().isEmpty()) {
            mPropertyAllFeatures.setText(mPropertyAllFeatures.getText() + "    •    " + "No. Towers : " +
                    mPropertyDetail.getTotalTowers());
        }
        // The item is gated on the floors classification, but the number shown comes from
        // getMaxFloors.
        if (mPropertyDetail.getMaxFloorsClassification() != null && !mPropertyDetail.getMaxFloorsClassification().isEmpty()) {
            mPropertyAllFeatures.setText(mPropertyAllFeatures.getText() + "    •    " +
                    mPropertyDetail.getMaxFloors() + " Floors");
        }
        // A count of zero available units omits this item.
        if (mPropertyDetail.getNoOfAvailableUnits() != 0) {
            mPropertyAllFeatures.setText(mPropertyAllFeatures.getText() + "    •    " + "Available Units " +
                    mPropertyDetail.getNoOfAvailableUnits());
        }
        // This item is appended only when the model-flat flag is true.
        if (mPropertyDetail.getIsModelFlatReady()) {
            mPropertyAllFeatures.setText(mPropertyAllFeatures.getText() + "    •    " + "Model flat available");

        }

        // Promotor Logo
        if (mPropertyDetail.getPromotorName() != null) {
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

        mDetailImageThumbnail.setText("1/" + galleryImages.length);

        if (mPropertyDetail.getSummary() != null) {
            // A single summary entry shows, for example, "3 BHK". Two or more entries show the
            // first and last bedroom values, for example "2-4 BHK", and only when both are
            // non-null.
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

            // The price per unit is appended to the BHK text. Carpet-area listings use the
            // carpet-area price, and all others use getmMinPricePerUnit. The result looks like
            // "2-3 BHK • ₹ <price> /<unit>".
            if (mPropertyDetail.isShowPriceSqft()) {
                if (mPropertyDetail.getAreaType().equals(getResources().getString(R.string.carpet_area))) {
                    mPropertyFeatures.setText(mPropertyFeatures.getText() + "    •    " + "₹ " + mPropertyDetail.getMinPricePerSqftCarpetArea() + " /" + mPropertyDetail.getMeasuringUnit());
                } else {
                    mPropertyFeatures.setText(mPropertyFeatures.getText() + "    •    " + "₹ " + mPropertyDetail.getmMinPricePerUnit() + " /" + mPropertyDetail.getMeasuringUnit());
                }
            }
        }

        // The fragment receives the detail object through a field before the commit. Using replace
        // with the tag "Neighbourhood" swaps out any earlier instance in the container. If the
        // transaction throws, the page renders without this section.
        try {
            mNeighbourhoodFragment = new NeighbourhoodFragment();
            mNeighbourhoodFragment.mPropertyDetails = mPropertyDetail;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ll_neighbourhood_container, mNeighbourhoodFragment, "Neighbourhood")
                    .commit();
        } catch (Exception e) {
        }
    }

}
