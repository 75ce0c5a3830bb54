package com.belrilio.features.properties;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.properties.recommendations.RecommendedProjectsFragment;
import com.belrilio.features.search.TruePriceAdapter;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.network.pojo.ResponseBody.BannersApi;
import com.belrilio.network.pojo.ResponseBody.BuilderDetailApi;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ContactResponse;
import com.belrilio.network.pojo.ResponseBody.neighbourhood.Neighbourhood;
import com.belrilio.utils.FaceBookAppEventLogger;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SnowPlowUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail screen for one listing. The recommendation, true-price, neighbourhood and
 * similar-properties fragments call back into this activity, which makes the network requests and
 * pushes the results into those fragments. Retrofit on Android delivers the enqueue callbacks on
 * the main thread, so they may touch views directly.
 */
public class PropertyDetailActivity extends AppCompatActivity implements View.OnClickListener, RecommendedProjectsFragment.RecommendedProjectsFragmentListener, TruePriceAdapter.TruePriceFragmentListener, NeighbourhoodFragment.NeighbourhoodFragmentListener, SimilarPropertiesFragment.SimilarPropertiesFragmentListener {



    public PropertyDetail mPropertyDetail;

    /**
     * No data available layout
     */
    @BindView(R.id.noDataLayout)
    public RelativeLayout mNoDataLayout;



    DownloadManager downloadManager;

    @BindView(R.id.tvBuilderLiveProjects)
    RobotoRegularTextView mBuilderLiveProjects;

    Intent nextIntent = null;

    /**
     * Scrollview for details
     */
    @BindView(R.id.nsvProperty)
    public NestedScrollView mDetailsNestedScrollView;



    /**
     * Index into mPropertyDetail.getSummary(). getSimilarProperties reads the bedroom count and
     * property type from that entry, so it must stay within the summary list's bounds.
     */
    int tabPosition = 0;
    String packageDisplayName = "";
    /**
     * While false, every successful contact response ends by showing the download-brochure dialog.
     */
    private boolean isResponseGenerated = false;
    private boolean isDownloadBroucherLeadGenerated = false;
    private NeighbourhoodFragment mNeighbourhoodFragment;

    /**
     * The listing id must be a plain decimal integer, or parseInt throws NumberFormatException. It
     * is re-encoded in base 32, so 1000 becomes "v8" (31 * 32 + 8). Spaces in the project name
     * become hyphens so the name fits in one path segment.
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
     * Returns false when the share cannot be started. For example, startActivity throws
     * ActivityNotFoundException when no activity in the pinned package handles ACTION_SEND. The
     * click is tracked before the attempt, so it is counted even when sharing fails.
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
     * Any exception drops the whole event silently. A null measuring unit or a null locality value
     * is enough to lose it.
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
            // Areas whose unit contains "ft" are sent unchanged. Any other unit is multiplied by
            // 9, so 120 is sent as "1080".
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
     * The label gets a placeholder before the request is sent, so it never shows the previous
     * listing's count while waiting. Only an exact 200 counts as success; 404 shows "No Live
     * Projects", and every other outcome leaves a blank label.
     */
    public void getBuilderDetails() {
        if(mBuilderLiveProjects !=null){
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
                                // A count of 12 renders as "12 Live Projects". A parse failure
                                // falls into the catch and clears the label.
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

    /**
     * Posts the contact lead and then acts according to contactType: "mobile_response" opens the
     * dialer, while "brochure" and "brochure-lead" start the brochure download flow.
     * trackingAttributes is modified in place, so the caller's map ends up carrying eventType and
     * responseType.
     */
    public void contactBuilder(ContactBody contactBody, final Map<String, String> trackingAttributes, final String contactType) {
        AppController.RestClient().postContact(Preferences.GetApiPublicKey(this), contactBody).enqueue(new Callback<ApiResponse<ContactResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ContactResponse>> call, Response<ApiResponse<ContactResponse>> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {

                        final ContactResponse contactResponse = response.body().getResponse();
                        // Analytics and follow-up actions run only when the response includes
                        // seller details. Otherwise the request has no visible effect.
                        if (contactResponse != null && contactResponse.getSellerDetails() != null) {

                            // facebook app event logging for response generated and paid response generated
                            boolean flag = Preferences.isResponseGeneratedFlag(PropertyDetailActivity.this);
                            // Each Facebook event is sent at most once per install, because a
                            // stored flag guards it. The generic response event fires on the first
                            // response ever. The paid event fires on the first response made while
                            // packageDisplayName is non-empty, even if generic responses came
                            // earlier.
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
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + contactResponse.getSellerDetails().getSellerMobile()));
                                    startActivity(intent);
                                    // These flags are saved only after the dialer started;
                                    // ActivityNotFoundException skips them.
                                    Preferences.SaveKeyValue(PropertyDetailActivity.this, "refreshContacted", "1");
                                    Preferences.SaveKeyValue(PropertyDetailActivity.this, "rightMenuDot", "1");
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else if (contactType.equals("brochure-lead") || contactType.equals("brochure")) {
                                // The brochure download itself starts in
                                // onRequestPermissionsResult once storage permission is granted.
                                PropertyDetailActivity.this.isDownloadBroucherLeadGenerated = true;
                                verifyStoragePermissions(PropertyDetailActivity.this);
                            }
                            if (!isResponseGenerated) {
                                showDownloadBroucherDialog();
                            }
                                // Brochure types keep "response_success" for both Mixpanel and
                                // Snowplow. Other types are overwritten to
                                // "click_on_contact_builder" before the Snowplow event.
                                trackingAttributes.put("eventType","response_success");
                            if(contactType.equals("brochure")){
                                MixPanelUtil.trackEvent("Response Success - verified user", trackingAttributes);
                            }else if(contactType.equals("brochure-lead")){
                                MixPanelUtil.trackEvent("Lead Success - verified user", trackingAttributes);
                            }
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
                    // A 403 still thanks the user and performs none of the success steps.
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


    ArrayList<Long> list = new ArrayList<>();

    /**
     * Uses the first brochure URL with its surrounding whitespace trimmed. A missing or empty
     * brochure array throws, which ends in the "Download failed.." snackbar.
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
            // The id is recorded in list only if the download manager can immediately find the
            // enqueued row.
            long refid = downloadManager.enqueue(request);
            Cursor myDownload = downloadManager.query(new DownloadManager.Query().setFilterById(refid));
            if (myDownload.moveToFirst()) {
                list.add(refid);
            } else {
                Log.v("DownloadManagerService", "download list is empty");
            }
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
        Map<String, String> urlParams = new ArrayMap<>();
        String selected_city = Preferences.GetSelectedCity(this);
        urlParams.put("city", selected_city);
        urlParams.put("type", "project");
        urlParams.put("id", getIntent().getStringExtra("listing_id_int"));
        String calling_queue_id = Preferences.GetCallingQueueId(getApplicationContext());
        // An empty stored calling queue id is replaced with "8".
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
                                    // Both the header layout and the container are shown only for
                                    // a non-empty result list. Every other outcome hides both.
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

                        // A network failure hides the section and shows the error only when the
                        // fragment exists.
                        if (fragment != null) {

                            if (findViewById(R.id.rv_recommendation_layout) != null) {
                                findViewById(R.id.rv_recommendation_layout).setVisibility(View.GONE);
                            }
                            if (findViewById(R.id.recommendations_fragment_container) != null) {
                                findViewById(R.id.recommendations_fragment_container).setVisibility(View.GONE);
                            }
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
        // nextIntent is kept so the pending action can resume after login. The request code equals
        // afterPopulateIntent, so the result can be matched to the action that asked for login.
        Intent intentLogin = new Intent(getApplicationContext(), AuthenticationActivity.class);
        nextIntent = intent;
        intentLogin.putExtra("pageType", "PDP");
        if (template != null) {
            // A template value of "template" is not forwarded.
            if(!template.equals("template")){
                intentLogin.putExtra("", template);
            }

        }
        intentLogin.putExtra("contactType",contactType);
        intentLogin.putExtra("after_login", afterPopulateIntent);

        // The project name is passed only when it is known.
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
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("listingId", mPropertyDetail.getmListingIdInt());
        // Sent as "lat,long", e.g. "12.97,77.59".
        String mLatLong = mPropertyDetail.getLat() + "," + mPropertyDetail.getLongitude();
        urlParams.put("latlong", mLatLong);
        urlParams.put("city", mPropertyDetail.getCity());
        AppController.RestClient().postNeighbourhoodItems("YOUR_NEIGHBOURHOOD_API_KEY", urlParams).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Neighbourhood mNeighbourhoodPlaces = null;
                if (response != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        String response_json = response.body().string();
                        mNeighbourhoodPlaces = new Gson().fromJson(response_json, Neighbourhood.class);
                        // mNeighbourhoodFragment must be assigned before the response arrives.
                        // Otherwise the call throws and the failure is only logged. Network
                        // failures are ignored.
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


            // Bedrooms and property type come from the summary entry of the selected tab.
            if(((Summary)mPropertyDetail.getSummary().get(tabPosition)).getBedroom() != null)
                urlParams.put("bedrooms", ((Summary)mPropertyDetail.getSummary().get(tabPosition)).getBedroom());
            urlParams.put("propertyTypes", String.valueOf(((Summary)mPropertyDetail.getSummary().get(tabPosition)).getPropertyType()));
        }
        // The price bounds are read from stored preferences rather than from the listing.
        String stormMaxPrice = Preferences.GetKeyValue(this, "maxPrice");
        urlParams.put("priceMax", stormMaxPrice);
        String stormMinPrice = Preferences.GetKeyValue(this, "minPrice");
        urlParams.put("priceMin", stormMinPrice);
        urlParams.put("offset", "0");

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
                                    // The same visibility rule as the recommendations applies
                                    // here: both views are shown only for a non-empty result list.
                                    if (bannersApiResponse.getMessage().getResult() != null && bannersApiResponse.getMessage().getResult().size() > 0) {
                                        findViewById(R.id.similar_properties_layout).setVisibility(View.VISIBLE);
                                        findViewById(R.id.similarity_fragment_container).setVisibility(View.VISIBLE);
                                        fragment.setSimilarProjectsList(bannersApiResponse.getMessage());
                                    } else {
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
}
