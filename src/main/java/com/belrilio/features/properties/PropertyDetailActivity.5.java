package com.belrilio.features.properties;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.belrilio.features.shared.models.Bank;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.TruePriceUnit;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.RealmUtills;
import com.belrilio.utils.SQLiteHelper;

import io.realm.Realm;
import io.realm.RealmResults;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is the detail screen for one property. It acts as the listener for its recommendation,
 * true-price, neighbourhood and similar-property parts.
 */
public class PropertyDetailActivity extends AppCompatActivity implements View.OnClickListener, RecommendedProjectsFragment.RecommendedProjectsFragmentListener,
        TruePriceAdapter.TruePriceFragmentListener, NeighbourhoodFragment.NeighbourhoodFragmentListener, SimilarPropertiesFragment.SimilarPropertiesFragmentListener {


    @BindView(R.id.details_bank_offers)
    LinearLayout mDetailsBankOffers;

    @BindView(R.id.detail_nested_scroll_view)
    public NestedScrollView mDetailsNestedScrollView;

    @BindView(R.id.no_data_layout)
    public RelativeLayout mNoDataLayout;

    /**
     * Static, so every instance of this screen shares one value. Opening another listing
     * overwrites it for all of them.
     */
    public static String mListingId = ""; // Listing id of property
    public PropertyDetail mPropertyDetail;

    @BindView(R.id.detail_circular_bar)
    ProgressBar truePriceCircularBar;

    @BindView(R.id.tvMore)
    RobotoRegularTextView truePriceMore;

    @BindView(R.id.rvTruePrice)
    RecyclerView truePriceRecyclerView;

    private TruePriceAdapter truePriceAdapter;
    private ArrayList<Summary> summaryList = new ArrayList<>();

    private String template = "estimate";
    private String priceBreakupTemplate = "estimate";
    /**
     * This is separate from mListingId. It stays 0 until assigned and is passed to the adapter as
     * is.
     */
    private int listingId = 0;
    private boolean hidePrice = false;
    private boolean showPriceBreakUp = true;
    /**
     * This stays "BOTH" until a unit-details response supplies showAreaType.
     */
    private String areaType = "BOTH";
    private String listingName = "";
    boolean moreflag = false;
    int tabPosition = 0;
    int showagreement = 0;
    String packageDisplayName = "";


    /**
     * This rebuilds the adapter from the current fields. When moreflag is set and there are more
     * than four summaries, the full list is shown; otherwise at most four.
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
                // This is a copy, so later changes to summaryList do not reach this adapter.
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
     * The parameters shadow the fields of the same name, so the adapter gets the passed values.
     * showagreement, moreflag, tabPosition and packageDisplayName still come from the fields.
     */
    public void populateAdapter(String template, boolean showPriceBreakUp, String listingName, String areaType, String priceBreakupTemplate,
              boolean hidePrice) {
        // summaryList must hold at least one entry, since get(0) throws on an empty list. Plot
        // listings keep their incoming order; all other types are sorted by bedroom.
        if (!AppMethods.getProperTypeName(summaryList.get(0).getPropertyType()).equals("Plot")) {

            // The sort compares bedroom strings case-insensitively and alphabetically, not by
            // number, so "10" sorts before "2". A null bedroom value throws here.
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
            // This builds a separate copy of the first four summaries. With 5 summaries, 4 are
            // shown and More is visible; with exactly 4, More is hidden.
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
        // Retrofit delivers these callbacks on the main thread on Android, which is why views are
        // changed directly inside them.
        AppController.RestClient().getListingUnitDetails(listingId).enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                // Only code 200 counts as success. Other 2xx codes fall through to the 404 check
                // and then do nothing.
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        // The progress bar is hidden and More shown before parsing.
                        // populateAdapter hides More again when there are four or fewer summaries.
                        truePriceCircularBar.setVisibility(View.GONE);
                        truePriceMore.setVisibility(View.VISIBLE);
                        //refreshing db
                        Realm realm = RealmUtills.getRealm();
                        // This deletes every TruePriceUnit row, not only this listing's, and
                        // commits before parsing starts. If parsing fails later, the table stays
                        // empty or partly filled.
                        realm.beginTransaction();
                        realm.where(TruePriceUnit.class).findAll().deleteAllFromRealm();
                        realm.commitTransaction();
                        //get data from response
                        JSONObject object = new JSONObject(response.body().string());
                        // getString throws when the key is missing. The outer catch then skips
                        // everything after it, so no adapter is built.
                        template = object.getJSONObject("data").getJSONObject("listingInfo").getString("template");

                        // isNull is true both for a missing key and for JSON null, so this field
                        // is optional and showagreement keeps its last value.
                        if (!object.getJSONObject("data").getJSONObject("listingInfo").isNull("showAgreementValue")) {
                            showagreement = object.getJSONObject("data").getJSONObject("listingInfo").getInt("showAgreementValue");
                        }

                        if (!object.getJSONObject("data").getJSONObject("listingInfo").isNull("listingStatusFinalPrice")) {
                            object.getJSONObject("data").getJSONObject("listingInfo").getInt("listingStatusFinalPrice");
                        }

                        if (!object.getJSONObject("data").getJSONObject("listingInfo").isNull("finalPriceStatus")) {
                            object.getJSONObject("data").getJSONObject("listingInfo").getInt("finalPriceStatus");
                        }

                        // Only the exact string "exact" selects the exact breakup; null or any
                        // other value falls back to "estimate".
                        if (template != null && template.equals("exact"))
                            priceBreakupTemplate = "exact";
                        else
                            priceBreakupTemplate = "estimate";

                        listingName = object.getJSONObject("data").getJSONObject("listingInfo").getString("listingName");

                        // This key is required: a missing or non-integer value aborts the rest of
                        // the response. Only 1 hides the price.
                        int hidePriceInt = object.getJSONObject("data").getJSONObject("listingInfo").getInt("listingHidePrice");
                        hidePrice = hidePriceInt == 1;

                        // Defaults to 0, so a missing or null showPriceBreakUp hides the breakup.
                        int showPriceBreakupInt = 0;
                        if (!object.getJSONObject("data").getJSONObject("listingInfo").isNull("showPriceBreakUp")) {
                            showPriceBreakupInt = object.getJSONObject("data").getJSONObject("listingInfo").getInt("showPriceBreakUp");
                        }
                        showPriceBreakUp = showPriceBreakupInt == 1;
                        areaType = object.getJSONObject("data").getJSONObject("listingInfo").getString("showAreaType");

                        TruePriceUnit unitDetails;
                        //popullating data into the db
                        realm.beginTransaction();
                        try {
                            JSONArray detailArray = object.getJSONObject("data").getJSONArray("data");
                            for (int i = 0; i < detailArray.length(); i++) {
                                JSONObject detailObject = detailArray.getJSONObject(i);
                                JSONArray floorArray = detailObject.getJSONArray("floor");
                                // A unit with no floors becomes one row with floor id, floor
                                // number and parking set to -1. Otherwise each floor gets its own
                                // row repeating the unit's summary fields, so 3 floors give 3
                                // rows.
                                if (floorArray.length() == 0) {
                                    unitDetails = new TruePriceUnit();
                                    String summaryAreaString = detailObject.getString("listingUnitSummaryArea");
                                    // The server sends "None" for an absent value, stored as -1.
                                    // Any other non-integer text, such as "12.5", throws
                                    // NumberFormatException and is caught below.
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
                            Log.v("TPFragment", "Json exception is" + e.getLocalizedMessage());
                            RafUtil.closeLoadingDialog(PropertyDetailActivity.this);
                        } catch (Exception e) {
                            Log.v("TPFragment", "exception is " + e.getLocalizedMessage());
                            RafUtil.closeLoadingDialog(PropertyDetailActivity.this);
                        } finally {
                            realm.commitTransaction();
                        }
                        // This runs even when the unit loop threw, because that exception is
                        // caught inside.
                        populateAdapter(template, showPriceBreakUp, listingName, areaType, priceBreakupTemplate,  hidePrice);

                        initContactForm();
                    } catch (Exception e) {
                        // Failures in populateAdapter or initContactForm also end up here and are
                        // only printed.
                        e.printStackTrace();
                    }
                } else if (response.code() == 404) {
                    System.out.println("404 error");
                }
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                System.out.println("Ünit Detail API is failed");
            }
        });
    }

    public void setPropertyShortListStatus() {
        // This only sets the filled icon. A listing that is not bookmarked keeps whatever
        // background the view already had.
        boolean isBookmarked = BookmarkedItem.isPropertyBookmarked(mListingId, getApplicationContext());
        if (isBookmarked) {
            findViewById(R.id.property_short_list_icon).setBackgroundResource(R.drawable.black_fav_icon);
        }
    }

    public void addToShortList() {
        String public_key = Preferences.GetApiPublicKey(this);
        AppController.RestClient().addToShortlist(public_key, mListingId).enqueue(new Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                if (response != null && response.body() != null && response.code() == HttpURLConnection.HTTP_OK) {
                    String shortlistStatus = response.body().getResponse();
                    // The local bookmark and icon change only when the server returns the string
                    // "true"; any other value shows the error toast.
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

    public void removeFromShortList() {
        String public_key = Preferences.GetApiPublicKey(this);
        AppController.RestClient().removeFromShortlist(public_key, mListingId).enqueue(new Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                // Any 200 response with a body is treated as a removal, whatever status string it
                // carries. The local bookmark is deleted and the icon cleared.
                if (response != null && response.body() != null && response.code() == HttpURLConnection.HTTP_OK) {
                    String shortlistStatus = response.body().getResponse();
                    if (shortlistStatus != null && shortlistStatus.equals("true")) {
                    }

                    AppMethods.toastMessage(getApplicationContext(), getString(R.string.property_unshortlisted_success_msg));
                    BookmarkedItem.deleteBookmarkedProperty(mListingId, getApplicationContext());//delete from db
                    findViewById(R.id.property_short_list_icon).setBackgroundResource(R.drawable.black_fav_blank_icon);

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
     * This is a linear scan: it returns false for an empty array and throws for a null one.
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
        // INVISIBLE keeps the scroll view's space in the layout. Retry hides only the error layout
        // and leaves the scroll view as it is.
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
        // Views are appended to mDetailsBankOffers and never cleared, so each call adds another
        // set. Only cached banks whose id is in the listing's approval list are shown.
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

                // A bank with a null or blank logo gets no view at all.
                if (!url.isEmpty()) {
                    // Cached bytes are looked up by the trimmed URL. On a cache miss, the logo is
                    // downloaded instead.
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
}
