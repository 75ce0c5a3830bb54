/*
 * Builds the home screen's header row and keeps it in step with saved preferences and the server.
 * The constructor reads stored login, last-search and city values to pick which header panels to
 * show, then starts async Retrofit requests whose callbacks fill the recommended and shortlisted
 * count labels. Several click listeners each log an analytics event through mixPanelEvents and
 * then open search, project detail or search-result screens, or hand off to the hosting activity.
 * Picking a city in the dialog saves it, may register a calling queue, refreshes the activity's
 * fragments and re-fetches top search suggestions into preferences. The category field is read
 * once at construction and is used by both the last-search label and its click handler, so the two
 * agree until the holder is rebuilt.
 */
package com.belrilio.features.homescreen.item_view_holders;

import android.content.Intent;
import android.graphics.Point;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.CitySelectionDialog;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.SearchCriteria;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.search.HomeSearchActivity;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.BannersApi;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.SearchSuggestionApi;
import com.belrilio.network.pojo.ResponseBody.shortlist.ShortlistApi;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SnowPlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Serves as the click listener for the search icon and the city selector, which onClick tells
 * apart by view id; the other tappable areas get their own listener fields.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Root item view given to the constructor; every findViewById lookup in this holder goes
     * through it.
     */
    final View mView;
    private final HomeActivity mActivity;
    /**
     * Paging values used only by the constructor: recommended projects are fetched from offset 0
     * with recoLimit 8, and bookmarks from offset 0 with limit 18.
     */
    private int offset = 0, limit = 18, recoLimit = 8;
    private RelativeLayout citySelectLayout;
    private RobotoRegularTextView cityNameTextView;
    private RobotoBoldTextView profileName;
    private RobotoRegularTextView profileNameSubtitle;
    private RobotoRegularTextView lastSearchCategoryTextView;
    private RelativeLayout firstTimeUserRelativeLayout;
    private RelativeLayout secondTimeUserRelativeLayout;
    private RelativeLayout lastSearchRelativeLayout;
    private TextView searchTextview;
    private RobotoRegularTextView recommendedCountTextView;
    private RobotoRegularTextView shortListProjectCountTextView;
    private RelativeLayout homeRecommendedProjectsLayout;
    private RelativeLayout homeShortListedLayout;
    /**
     * Last search category from preferences; only "Localities", "Projects" and "Builders" are
     * acted on, and any other value, empty included, leaves the last-search label empty and makes
     * its click do nothing.
     */
    private String category = "";
    /**
     * Kept so that getTopSuggestions can cancel the earlier request before it starts a new one.
     */
    private Call<ResponseBody> newSuggestionsCall;

    /**
     * View lookups happen before the two requests start, because the request callbacks write into
     * recommendedCountTextView and shortListProjectCountTextView.
     */
    public HeaderViewHolder(View view, HomeActivity mActivity) {
        super(view);

        mView = view;
        this.mActivity = mActivity;
        ImageView mEditTextSearch = (ImageView) mView.findViewById(R.id.edit_text_search);

        mEditTextSearch.setOnClickListener(this);
        citySelectLayout = (RelativeLayout) mView.findViewById(R.id.city_select_layout);
        citySelectLayout.setOnClickListener(this);
        cityNameTextView = (RobotoRegularTextView) mView.findViewById(R.id.select_city);
        profileName = (RobotoBoldTextView) mView.findViewById(R.id.title_text_view);
        profileNameSubtitle = (RobotoRegularTextView) mView.findViewById(R.id.sub_title);
        lastSearchCategoryTextView = (RobotoRegularTextView) mView.findViewById(R.id.last_search_category);
        firstTimeUserRelativeLayout = (RelativeLayout) mView.findViewById(R.id.first_time_user_layout);
        secondTimeUserRelativeLayout = (RelativeLayout) mView.findViewById(R.id.second_time_user_layout);
        lastSearchRelativeLayout = (RelativeLayout) mView.findViewById(R.id.last_search_relative_layout);
        searchTextview = (TextView) mView.findViewById(R.id.tv_search_bar);
        // The search bar text uses its own listener, which logs "click on search", while the
        // search icon goes through onClick and logs different events.
        searchTextview.setOnClickListener(searchClickListner);


        // Greets only logged-in users, with the stored name put into the text: a name "X" gives
        // "Hello X !". Logged-out users get both lines hidden.
        if (Preferences.IsLoggedIn(mActivity)) {
            profileName.setVisibility(View.VISIBLE);
            profileNameSubtitle.setVisibility(View.VISIBLE);
            String userName = Preferences.GetUserName(mActivity);
            profileName.setText("Hello " + userName + " !");
        } else {
            profileNameSubtitle.setVisibility(View.GONE);
            profileName.setVisibility(View.GONE);
        }
        // getLastSearchCategory must not return null, because equals is then called on category.
        category = Preferences.getLastSearchCategory(mActivity);


        // The label is built per category: locality names are joined with no separator, so
        // ["A","B"] gives "AB", while projects and builders use their single saved name.
        String lastSearchCategoryName = "";
        if (category.equals("Localities")) {
            SearchCriteria searchCriteria = Preferences.getSearchCriteria(mActivity, "search_criteria");
            ArrayList<String> localities = new ArrayList<>();
            if (searchCriteria != null && searchCriteria.getLocalities() != null) {
                localities = searchCriteria.getLocalities();
            }
            for (int i = 0; i < localities.size(); i++) {
                lastSearchCategoryName += localities.get(i);
            }
        } else if (category.equals("Projects")) {
            lastSearchCategoryName = Preferences.getLastSearchListingName(mActivity);
        } else if (category.equals("Builders")) {
            lastSearchCategoryName = Preferences.getLastSearchBuilderName(mActivity);
        }
        // A null or empty name counts as having no last search and shows the first-time panel.
        // This includes a Localities search whose saved locality list is empty or missing.
        if (lastSearchCategoryName == null || lastSearchCategoryName.isEmpty()) {
            firstTimeUserRelativeLayout.setVisibility(View.VISIBLE);
            secondTimeUserRelativeLayout.setVisibility(View.GONE);
        } else {
            secondTimeUserRelativeLayout.setVisibility(View.VISIBLE);
            firstTimeUserRelativeLayout.setVisibility(View.GONE);
        }
        lastSearchCategoryTextView.setText(lastSearchCategoryName);

        String cityName = Preferences.GetSelectedCity(mActivity);
        recommendedCountTextView = (RobotoRegularTextView) mView.findViewById(R.id.homeRecommendedCount);
        shortListProjectCountTextView = (RobotoRegularTextView) mView.findViewById(R.id.homeShortListCount);
        homeRecommendedProjectsLayout = (RelativeLayout) mView.findViewById(R.id.home_recommended_projects_layout);
        homeRecommendedProjectsLayout.setOnClickListener(recommendedProjectsClickListener);
        homeShortListedLayout = (RelativeLayout) mView.findViewById(R.id.homeShortListedLayout);
        homeShortListedLayout.setOnClickListener(shortListedProjectsClickListener);
        lastSearchRelativeLayout.setOnClickListener(lastSearchRelativeLayoutClickListener);
        cityNameTextView.setText(cityName);
        // The recommended count is always fetched. The shortlist is fetched only for logged-in
        // users, and everyone else sees a fixed "0 Property" label.
        getRecommendedProjects(offset, recoLimit);
        if (Preferences.IsLoggedIn(mActivity)) {
            getBookmarkedProjects(offset, limit);
        } else {
            shortListProjectCountTextView.setText("0 Property");
        }

        RelativeLayout frameHeader = (RelativeLayout) mView.findViewById(R.id.frame_header);
        int headerHeight = frameHeader.getHeight();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point windowSize = RafUtil.getWindowSize(display);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(windowSize.x, headerHeight);


    }

    /**
     * Logs the tap, then leaves the navigation to the activity's selectRecommendedProject.
     */
    View.OnClickListener recommendedProjectsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map<String, String> attributes = new HashMap<String, String>();
            mixPanelEvents(attributes, "click on recommended");
            mActivity.selectRecommendedProject();

        }
    };
    /**
     * Logs the tap, then asks the activity to show its shortlisted fragment.
     */
    View.OnClickListener shortListedProjectsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map<String, String> attributes = new HashMap<String, String>();
            mixPanelEvents(attributes, "click on shortlisted");
            mActivity.openShorlistedFragment();
        }
    };

    View.OnClickListener searchClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> attributes;
            attributes = new HashMap<String, String>();
            mixPanelEvents(attributes, "click on search");
            Intent homeSearchActivityIntent = new Intent(mActivity, HomeSearchActivity.class);
            mActivity.startActivity(homeSearchActivityIntent);

        }
    };

    /**
     * Uses the category captured at construction but reads the IDs, names and criteria from
     * preferences again at click time. Projects open the detail screen by listingId, Builders open
     * search results by builder name and id, and Localities open search results with the saved
     * criteria.
     */
    View.OnClickListener lastSearchRelativeLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map<String, String> attributes = new HashMap<String, String>();
            if (category != null && (!category.isEmpty())) {
                if (category.equals("Projects")) {
                    Intent propertyDetailActivityIntent = new Intent(mActivity, PropertyDetailActivity.class);
                    attributes.clear();
                    attributes.put("listingId", Preferences.getLastSearchListingID(mActivity));
                    mixPanelEvents(attributes, "continue last search");
                    propertyDetailActivityIntent.putExtra("listingId", Preferences.getLastSearchListingID(mActivity));
                    mActivity.startActivity(propertyDetailActivityIntent);
                } else if (category.equals("Builders")) {
                    attributes.clear();
                    attributes.put("builderName", Preferences.getLastSearchBuilderName(mActivity));
                    attributes.put("builderId", Preferences.getLastSearchBuilderID(mActivity));
                    mixPanelEvents(attributes, "continue last search");
                    Intent srpActivityIntent = new Intent(mActivity, SRPActivity.class);
                    srpActivityIntent.putExtra("builderName", Preferences.getLastSearchBuilderName(mActivity));
                    srpActivityIntent.putExtra("builderId", Preferences.getLastSearchBuilderID(mActivity));
                    mActivity.startActivity(srpActivityIntent);
                } else if (category.equals("Localities")) {
                    attributes.clear();
                    SearchCriteria searchCriteria = Preferences.getSearchCriteria(mActivity, "search_criteria");
                    Intent srpActivity = new Intent(mActivity, SRPActivity.class);
                    // The "continue last search" event is logged only when a locality list exists.
                    // The other filters below are added independently, so the results screen may
                    // get builder, type or budget extras without any localities.
                    if (searchCriteria != null && searchCriteria.getLocalities() != null) {
                        ArrayList<String> localities = searchCriteria.getLocalities();
                        String localityString = "";
                        for (int i = 0; i < localities.size(); i++) {
                            localityString = localityString + localities.get(i);
                        }
                        attributes.put("localities", localityString);
                        mixPanelEvents(attributes, "continue last search");
                        srpActivity.putStringArrayListExtra("localities", searchCriteria.getLocalities());
                    }
                    if (searchCriteria != null && searchCriteria.getBuilders() != null) {
                        srpActivity.putStringArrayListExtra("builders", searchCriteria.getBuilders());
                    }
                    if (searchCriteria != null && searchCriteria.getNeightborLocalities() != null) {
                        srpActivity.putStringArrayListExtra("neighborLocalities", searchCriteria.getNeightborLocalities());
                    }
                    if (searchCriteria != null && searchCriteria.getPropertyTypes() != null) {
                        srpActivity.putStringArrayListExtra("propertyTypes", searchCriteria.getPropertyTypes());
                    }
                    if (searchCriteria != null && searchCriteria.getPossestionDates() != null) {
                        srpActivity.putStringArrayListExtra("possessionDates", searchCriteria.getPossestionDates());
                    }
                    if (searchCriteria != null && searchCriteria.getCurrentBhks() != null) {
                        srpActivity.putStringArrayListExtra("bedrooms", searchCriteria.getCurrentBhks());
                    }
                    if (searchCriteria != null && searchCriteria.getMinBudget() != null) {
                        srpActivity.putExtra("priceMin", searchCriteria.getMinBudget());
                    }
                    if (searchCriteria != null && searchCriteria.getMaxBudget() != null) {
                        srpActivity.putExtra("priceMax", searchCriteria.getMaxBudget());
                    }
                    // Passes the city the saved search was made in, which can differ from the city
                    // currently selected in the header.
                    if (searchCriteria != null && searchCriteria.getCity() != null) {
                        srpActivity.putExtra("last_searched_city_name", searchCriteria.getCity());
                    }
                    mActivity.startActivity(srpActivity);
                }
            }
        }
    };


    /**
     * Adds the shared keys to the caller's map in place, overwriting any same-named keys, then
     * tracks the event. The city is whatever is selected at the moment of the call.
     */
    private void mixPanelEvents(Map<String, String> attributes, String event) {

        attributes.put("code", "android");
        String userId = Preferences.GetCallingQueueId(mActivity);
        attributes.put("user_cq_id", userId);
        attributes.put("event_city", Preferences.GetSelectedCity(mActivity));
        attributes.put("event_page_type", "home");
        MixPanelUtil.trackEvent(event, attributes);

    }

    /**
     * Appends a space and a single quote to the default holder description.
     */
    @Override
    public String toString() {
        return super.toString() + " '";
    }

    /**
     * Handles only the two views this holder registered itself on; any other id falls through the
     * switch. The search icon opens search first, then records both an analytics event and a
     * SnowPlowUtil search click tagged "HOME".
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Map<String, String> attributes = new HashMap<>();
        switch (id) {
            case R.id.edit_text_search:
                attributes.clear();
                openSearch();
                attributes.put("eventType", "SEARCH CLICK");
                attributes.put("pageType", "Home page");
                MixPanelUtil.trackEvent("Search Bar Tabbed In", attributes);
                SnowPlowUtil.trackSearchClick_snowplow("HOME", mActivity);
                break;
            case R.id.city_select_layout:
                attributes.clear();
                mixPanelEvents(attributes, "Select City");
                showCitySelectDialog();
                break;
        }
    }

    private void openSearch() {
        Intent homeSearchIntent = new Intent(mActivity, HomeSearchActivity.class);
        mActivity.startActivity(homeSearchIntent);
    }

    /**
     * In the listener, the cached suggestion list is cleared and the new city saved before
     * getTopSuggestions runs, because that method reads the selected city from preferences and
     * stores its result under the same key.
     */
    public void showCitySelectDialog() {
        final CitySelectionDialog citySelectionDialog = new CitySelectionDialog();
        citySelectionDialog.setListener(new CitySelectionDialog.CitySelectionDialogListener() {
            @Override
            public void onCitySelected(CitySelectionDialog.CityItem cityItem) {
                Preferences.clearKey(mActivity, "TOP_SUGGESTION_LIST");
                Preferences.SaveSelectedCity(mActivity, cityItem.city_name.trim());
                HashMap<String, String> userSelectedCity = new HashMap<>();
                userSelectedCity.put("CityName", cityItem.city_name.trim());
                MixPanelUtil.trackEvent("Select City", userSelectedCity);
                String city = cityItem.city_name.trim();
                String userName = Preferences.GetUserName(mActivity);
                String email = Preferences.GetUserEmail(mActivity);
                String countryCode = Preferences.GetCountryCode(mActivity);
                // A calling queue is registered only while the success flag is unset. The number
                // used is the logged-in number, else a non-empty number saved before registration,
                // else an empty string.
                boolean isCallingQueueRegisterApiSuccess = Preferences.isResponseGeneratedFlag(mActivity);
                if (!isCallingQueueRegisterApiSuccess) {
                    String userMobileNumber = "";
                    String userMobileNumberBeforeRegistration = Preferences.GetMobileNumberBeforeRegistration(mActivity);
                    if (Preferences.IsLoggedIn(mActivity)) {
                        userMobileNumber = Preferences.GetMobileNumber(mActivity);
                    } else if (userMobileNumberBeforeRegistration != null && !userMobileNumberBeforeRegistration.isEmpty()) {
                        userMobileNumber = userMobileNumberBeforeRegistration;
                    }
                    generateCallingQueue(city, userName, userMobileNumber, email, countryCode);
                    // The launch count is saved right after the request is queued, without waiting
                    // for the response.
                    Preferences.SaveLaunchCount(mActivity);
                }
                cityNameTextView.setText(cityItem.city_name.trim());
                citySelectionDialog.dismiss();
                mActivity.refreshAllFragments();
                getTopSuggestions();
                MixPanelUtil.registerSuperProperties(new String[]{cityItem.city_name});

            }
        });
        // Any exception from show is logged and swallowed, so a failed dialog leaves the header as
        // it was.
        try {
            citySelectionDialog.show(mActivity.getSupportFragmentManager(), "city_selection_dialog");
        } catch (Exception e) {
            RafUtil.log("city_dialog ex", e.getMessage());
        }
    }

    /**
     * Sends the user's city, contact details and any non-empty install-referrer UTM values as a
     * JSON body. On HTTP 200 it stores the integer "response" field as the calling queue id, which
     * mixPanelEvents and getRecommendedProjects read later. Other outcomes leave the stored id
     * unchanged.
     */
    public void generateCallingQueue(String city, String userName, String userMobileNumber, String userEmailID, String userCountryCode) {
        Map<String, Object> jsonParams = new ArrayMap<>();
        jsonParams.put("city", city);
        jsonParams.put("countryCode", userCountryCode);
        jsonParams.put("unencryptedMobile", userMobileNumber);
        jsonParams.put("name", userName);
        jsonParams.put("unencryptedEmail", userEmailID);
        String utmSource = Preferences.getInstallReferrerUtmSource(mActivity);
        String utmMedium = Preferences.getInstallReferrerUtmMedium(mActivity);
        String utmCampaign = Preferences.getInstallReferrerUtmCampaign(mActivity);
        if (null != utmSource && !utmSource.isEmpty()) {
            jsonParams.put("externalSource", utmSource);
        }
        if (null != utmMedium && !utmMedium.isEmpty()) {
            jsonParams.put("externalMedium", utmMedium);
        }
        if (null != utmCampaign && !utmCampaign.isEmpty()) {
            jsonParams.put("externalCampaign", utmCampaign);
        }
        RequestBody sendToCallingQueueBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(jsonParams)).toString());
        Call<ResponseBody> sendToCallingQueueCall = AppController.RestClient().sendToCallingQueue(
                "CALLING_QUEUE_API_KEY", sendToCallingQueueBody);
        sendToCallingQueueCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // The integer is stored as text, so 42 is saved as "42". A missing or
                        // non-numeric field makes getInt throw, which the catch absorbs.
                        Preferences.SaveCallingQueueId(mActivity, "" + jsonObject.getInt("response"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the most-searched suggestions for the selected city and caches the response's
     * message under "TOP_SUGGESTION_LIST".
     */
    private void getTopSuggestions() {
        Map<String, String> getSearchSuggestionsParams = new ArrayMap<>();
        if (newSuggestionsCall != null) {
            newSuggestionsCall.cancel();
        }

        getSearchSuggestionsParams.put("city", Preferences.GetSelectedCity(mActivity));
        final String public_key = Preferences.GetApiPublicKey(mActivity);
        newSuggestionsCall = AppController.RestClient().getTopSuggestions(public_key, getSearchSuggestionsParams);
        newSuggestionsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                // The raw body is parsed with Gson. A parse failure or null body is caught, and
                // the cache stays cleared by the city change.
                if (response.isSuccessful() && (response.code() == 200)) {
                    try {
                        String response_json = response.body().string();
                        SearchSuggestionApi searchSuggestionApiResponse = new Gson().fromJson(response_json, SearchSuggestionApi.class);
                        Preferences.saveObjectToSharedPreference(mActivity, "TOP_SUGGESTION_LIST", searchSuggestionApiResponse.getMessage());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 404) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Requests recommended projects for the selected city, sorted by "reco_algo", using final
     * prices and the given paging. "recoCount" is set to an empty string first, so readers see no
     * count until a response arrives.
     */
    public void getRecommendedProjects(int offset, int limit) {

        Map<String, String> getRecommendedProjectsParams = new ArrayMap<>();
        // GetSelectedCity must return non-null here, since trim is called on it.
        getRecommendedProjectsParams.put("city", Preferences.GetSelectedCity(mActivity).trim());
        getRecommendedProjectsParams.put("sortparam", "reco_algo");
        String userId = Preferences.GetUserId(mActivity);
        // A logged-out user with an empty id is identified by SnowPlowUtil's domain uid instead.
        // GetUserId must not return null.
        if (userId.isEmpty()) {
            getRecommendedProjectsParams.put("userId", SnowPlowUtil.getDomainUid());
        } else {
            getRecommendedProjectsParams.put("userId", userId);
        }
        String callingQueueId = Preferences.GetCallingQueueId(mActivity);
        // The calling queue id is sent whenever it is non-null, including when it is an empty
        // string.
        if (callingQueueId != null) {
            getRecommendedProjectsParams.put("callingQueueId", callingQueueId);
        }
        getRecommendedProjectsParams.put("priceType", "final");
        getRecommendedProjectsParams.put("limit", String.valueOf(limit));
        final String public_key = Preferences.GetApiPublicKey(mActivity);
        getRecommendedProjectsParams.put("offset", String.valueOf(offset));
        Preferences.SaveKeyValue(mActivity, "recoCount", "");
        Call<BannersApi> getRecommendedProjectsCall = AppController.RestClient().getRecommendedProjects(public_key, getRecommendedProjectsParams);
        getRecommendedProjectsCall.enqueue(new Callback<BannersApi>() {
            @Override
            public void onResponse(Call<BannersApi> call, retrofit2.Response<BannersApi> response) {

                if (response != null && response.body() != null && response.isSuccessful() && (response.code() == 200)) {
                    try {
                        BannersApi bannersApiResponse = response.body();
                        // Saved projects are replaced only by a non-empty result, so an empty
                        // result keeps the earlier saved list while the count becomes "0".
                        if (bannersApiResponse.getMessage().getResult() != null && bannersApiResponse.getMessage().getResult().size() > 0) {
                            Preferences.saveRecommendedProjects(mActivity, "recommended_projects", bannersApiResponse);
                        }
                        // A result of 8 items stores "8" and shows "8 Properties". A null result
                        // list throws here and is caught, leaving "recoCount" empty and the label
                        // unchanged.
                        Preferences.SaveKeyValue(mActivity, "recoCount", bannersApiResponse.getMessage().getResult().size() + "");
                        recommendedCountTextView.setText(bannersApiResponse.getMessage().getResult().size()+" Properties");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 404) {

                }
            }

            @Override
            public void onFailure(Call<BannersApi> call, Throwable t) {

            }
        });

    }
    /**
     * Clears "bookmarkedCount" and "refreshBookmark" to empty strings up front; this method does
     * not set them again. It then fetches the user's shortlist and shows its size on the header.
     */
    public void getBookmarkedProjects(int offset, int limit) {

        Preferences.SaveKeyValue(mActivity, "bookmarkedCount", "");
        Preferences.SaveKeyValue(mActivity, "refreshBookmark", "");
        String public_key = Preferences.GetApiPublicKey(mActivity);
        // Limit is passed before offset, in the order getShortlistedItems takes them.
        Call<ResponseBody> searchSuggestionsCall = AppController.RestClient().getShortlistedItems(public_key, String.valueOf(limit), String.valueOf(offset));
        searchSuggestionsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                if (response != null && response.body() != null && response.isSuccessful() && (response.code() == 200)) {
                    try {
                        String response_json = response.body().string();
                        ShortlistApi shortlistApi = new Gson().fromJson(response_json, ShortlistApi.class);
                        // Every level of the parsed response is null-checked. Three results show
                        // "3 Properties", and a missing level at any depth shows "0 Property".
                        if (shortlistApi != null && shortlistApi.getResponse() != null && shortlistApi.getResponse().getListings() != null && shortlistApi.getResponse().getListings().getMessage() != null && shortlistApi.getResponse().getListings().getMessage().getResult() != null) {
                            shortListProjectCountTextView.setText(shortlistApi.getResponse().getListings().getMessage().getResult().size() + " Properties");
                        }else{
                            shortListProjectCountTextView.setText("0 Property");
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

}
