/*
 * Runs the home screen: each resume reads the installed version code, asks the server for the
 * latest and minimum compatible versions, loads top search suggestions, user details, user
 * preferences and a calling queue id, then rebuilds the list. Server results come back through
 * Retrofit callbacks and are written to Preferences. Preferences is the shared state the other
 * methods read again: selected city, mobile number, callingQueueId and shouldRefresh.
 * refreshAllFragments is the central refresh path, reached from onResume, from a city choice and
 * from handleCustomIntent when a saved shouldRefresh flag is found. A scroll listener fades the
 * header from clear to opaque as the list scrolls toward the search box.
 */
package com.belrilio.features.homescreen;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.User;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.network.pojo.ResponseBody.preferences.PreferenceData;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.SearchSuggestionApi;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SQLiteHelper;
import com.belrilio.utils.SnowPlowUtil;

import io.fabric.sdk.android.Fabric;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Keeps the last top-suggestions call so getTopSuggestions can cancel a request still in
     * flight before it starts the next one.
     */
    private Call<ResponseBody> newSuggestionsCall;
    /**
     * These two version strings are set in the callback of getLatestCompatibleVersion and parsed
     * as ints again by showForceUpdateDialog and its buttons, so the dialog can only work after
     * both have been filled.
     */
    private String latestVersion;
    private String minCompatibleVersion;
    /**
     * Version code of the installed package, read in onResume before getLatestCompatibleVersion is
     * called; it stays 0 if the package lookup throws.
     */
    private int appCurrentVersion;
    /**
     * Action bar height in pixels, cached by getActionBarHeight; 0 means not yet read.
     */
    private float actionBarHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated without attaching it to the container, and only the share button
        // gets its listener here; the list and header are set up later, from onResume.
        View view = inflater.inflate(2131492968, container, false);
        view.findViewById(R.id.homepage_share_button).setOnClickListener(this);

        return view;
    }

    /**
     * Fetches the server's latest and minimum compatible version numbers and opens the update
     * dialog when either is above appCurrentVersion. For example, installed 40 with latest 42 and
     * minimum 38 opens the dialog on its latestVersion branch, while minimum 41 opens it on the
     * minCompatibleVersion branch, whose buttons close the activity. A network failure and any
     * parse error both end silently with no dialog.
     */
    private void getLatestCompatibleVersion() {
        AppController.RestClient().getMetaDataMobileCompatibility("YOUR_API_PUBLIC_KEY").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // The body is read once as a string and parsed by hand; both values sit under
                    // a "response" object, and a missing key or non-numeric value throws into the
                    // empty catch.
                    JSONObject object = new JSONObject(response.body().string());
                    latestVersion = object.getJSONObject("response").getString("latestVersion");
                    minCompatibleVersion = object.getJSONObject("response").getString("minCompatibleVersion");
                    // Integer comparison, so "9" against a code of 10 does not trigger; either
                    // condition alone is enough.
                    if (Integer.parseInt(latestVersion) > appCurrentVersion || (Integer.parseInt(minCompatibleVersion) > appCurrentVersion)) {

                        showForceUpdateDialog();
                    }

                } catch (Exception e) {

                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Builds the update dialog from the stored version strings. The minimum check comes first, so
     * a build below both numbers gets the mandatory wording and buttons. When the fragment is no
     * longer attached, getResources throws, the catch takes it and no dialog is shown.
     */
    private void showForceUpdateDialog() {

        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), 2131820771);
            adb.setTitle("AppUpdate");
            if (appCurrentVersion < Integer.parseInt(minCompatibleVersion)) {
                adb.setMessage(getResources().getString(2131755197));

            } else if (appCurrentVersion < Integer.parseInt(latestVersion)) {
                adb.setMessage(getResources().getString(2131755363));
            }

            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // Opens the store listing with ACTION_VIEW and finishes the activity right
                        // after. If no app handles the link, the exception is printed and the
                        // finish on this line is skipped.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrilio&hl=en"));
                        startActivity(browserIntent);
                        getActivity().finish();

                    } catch (ActivityNotFoundException exp) {

                        exp.printStackTrace();
                    }

                    // This runs even when the store could not be opened, so a build below the
                    // minimum still closes the activity.
                    if (appCurrentVersion < Integer.parseInt(minCompatibleVersion)) {

                        getActivity().finish();
                    }

                    dialog.dismiss();

                }
            });
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Cancel on a build below the minimum closes the activity, which makes the
                    // update mandatory; below only latestVersion it just dismisses the dialog.
                    if (appCurrentVersion < Integer.parseInt(minCompatibleVersion)) {

                        getActivity().finish();

                    } else if (appCurrentVersion < Integer.parseInt(latestVersion)) {

                        dialog.dismiss();
                    }
                }
            });
            adb.show();

        } catch (Exception e) {

        }
    }


    /**
     * Resets scroll tracking and installs a new layout manager, scroll listener and adapter on the
     * home list. It runs on each resume and on each refreshAllFragments call, so every call
     * replaces the adapter and the header fade starts again from zero.
     */
    private void initRecyclerView() {
        // Reset because the new adapter starts at the top; a leftover value would make the header
        // opaque at once.
        currentScrollY = 0;
        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Adds each dy to a running total and clamps the total at 0, so scrolling back
                // past the top cannot make it negative.
                currentScrollY = Math.max(currentScrollY + dy, 0);
                setToolbarAlpha();
                int itemPosition;
                // A downward scroll (dy > 0) looks at the last fully visible item and an upward
                // scroll at the first.
                if (dy > 0) {
                    itemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                } else {
                    itemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                }
                if (itemPosition == RecyclerView.NO_POSITION && (layoutManager.findLastVisibleItemPosition() == 10 - 1)) {
                }
            }

            // Scroll distance in pixels at which the header becomes fully opaque; 0 means not
            // measured yet.
            private float thresholdSearchY;

            // Takes the search box's relative Y from RafUtil, truncates it to an int, subtracts
            // the action bar height and clamps the result at 0. For example, 600 minus a 168 px
            // bar gives 432. A result of 0 is measured again on every call, because 0 is also the
            // unset marker.
            float getThresholdSearchY() {
                if (thresholdSearchY == 0) {
                    //cache thresholdSearchY on first use
                    thresholdSearchY = (int) RafUtil.getRelativeY(getView().findViewById(R.id.home_search));
                    thresholdSearchY -= getActionBarHeight();
                    if(thresholdSearchY<0){
                        thresholdSearchY = 0;
                    }
                }
                return thresholdSearchY;
            }

            // Maps scroll to header alpha: factor = currentScrollY / threshold, capped at 1, and
            // alpha = 255 * factor. With threshold 432 and scroll 216, factor 0.5 gives alpha 127.
            // With threshold 0, a positive scroll gives infinity, which the cap turns into alpha
            // 255. Scroll 0 gives NaN, which casts to alpha 0. Any exception, such as a missing
            // view, is ignored.
            void setToolbarAlpha() {
              try {  View toolbar = getView().findViewById(R.id.header);
                float factor = Math.min((currentScrollY / getThresholdSearchY()), 1f);
                int alpha = (int) (255 * factor);
                if (toolbar != null) {
                    // Only the alpha changes; the red, green and blue parts stay fixed at 0, 79
                    // and 148.
                    toolbar.setBackgroundColor(Color.argb(alpha, 0, 79, 148));
                }
              } catch (Exception ex){

              }


            }
        };

        // getView() must be non-null here, so this method works only after onCreateView.
        RecyclerView mRecyclerView = (RecyclerView) getView().findViewById(R.id.recyclerViewHomeFragment);
        mRecyclerView.setAdapter(null);
        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        // The listener of an earlier call is dropped, so only one follows currentScrollY.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
        HomePageRecyclerViewAdapter mAdapter;
        // The adapter takes the host cast to HomeActivity, so this fragment must sit in a
        // HomeActivity or the cast throws.
        mAdapter = new HomePageRecyclerViewAdapter((HomeActivity) getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Posts the stored mobile number and country code as JSON and saves the returned calling queue
     * id under "callingQueueId". An empty country code is sent as 91. Each caller runs it only
     * when a mobile number exists and no id is stored yet.
     */
    private void fetchCallingQueueId() {
        String public_key = "YOUR_API_PUBLIC_KEY";
        Map<String, String> map = new ArrayMap<>();
        map.put("unencryptedMobile", Preferences.GetMobileNumber(getActivity()));
        String countryCode = Preferences.GetCountryCode(getActivity());
        if (countryCode.isEmpty()) {
            countryCode = "91";
        }
        map.put("countryCode", countryCode);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());

        AppController.RestClient().fetchCallingQueueId(public_key, body).enqueue(new Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                try {
                    if (response != null && response.code() == 200 && response.body() != null) {
                        if (response.body().getResponse() != null) {
                            String calling_queue_id = response.body().getResponse();
                            // An empty id is not saved, so the callers' empty check will ask for
                            // one again next time. Snowplow tracking still starts, because any
                            // non-null value reaches the init call.
                            if (!calling_queue_id.isEmpty()) {
                                Preferences.SaveKeyValue(getActivity(), "callingQueueId", calling_queue_id);
                            }

                            //Initialize snowplow tracker here
                            SnowPlowUtil.initAndroidTracker(getActivity());
                        }
                    }
                } catch (Exception ex) {
                    RafUtil.log("xxx", ex.getMessage());
                }
            }


            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {

            }
        });
    }

    /**
     * Starts Crashlytics through Fabric; onResume calls it on each resume.
     */
    private void initFabric() {
        Fabric.with(getActivity(), new Crashlytics());
    }

    /**
     * Sends city, contact details and install-referrer UTM values to the calling queue endpoint
     * and saves the integer found in "response" with SaveCallingQueueId. UTM values that are null
     * or empty are left out of the JSON, not sent as blanks. Success needs both isSuccessful and
     * code 200; any other outcome, a 401 included, leaves stored values as they were.
     */
    public void generateCallingQueue(final String city, String name, String mobileNumber, String emailID, String countryCode) {
        Map<String, Object> map = new ArrayMap<>();
        map.put("city", city);
        map.put("countryCode", countryCode);
        map.put("unencryptedMobile", mobileNumber);
        map.put("name", name);
        map.put("unencryptedEmail", emailID);
        //utm_params
        String utmSource = Preferences.getInstallReferrerUtmSource(getActivity());
        String utmMedium = Preferences.getInstallReferrerUtmMedium(getActivity());
        String utmCampaign = Preferences.getInstallReferrerUtmCampaign(getActivity());

        if (utmSource != null && !utmSource.isEmpty()) {
            map.put("externalSource", utmSource);
        }

        if (utmMedium != null && !utmMedium.isEmpty()) {
            map.put("externalMedium", utmMedium);
        }

        if (utmCampaign != null && !utmCampaign.isEmpty()) {
            map.put("externalCampaign", utmCampaign);
        }

        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());

        AppController.RestClient().sendToCallingQueue("YOUR_API_PUBLIC_KEY", body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        // getInt accepts a number or a numeric string; anything else throws, and
                        // the exception is only printed.
                        int response1 = object.getInt("response");
                        Preferences.SaveCallingQueueId(getActivity(), String.valueOf(response1));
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
     * Opens the city picker. On a choice it clears cached suggestions, saves and tracks the
     * trimmed city, and calls generateCallingQueue once no calling queue response has been
     * generated yet. It then dismisses the dialog, runs refreshAllFragments and fetches
     * suggestions for the new city.
     */
    public void showCitySelectDialog() {

        final CitySelectionDialog citySelectionDialog = new CitySelectionDialog();
        citySelectionDialog.setListener(new CitySelectionDialog.CitySelectionDialogListener() {
            @Override
            public void onCitySelected(CitySelectionDialog.CityItem item) {
                // Cached suggestions belong to the old city, so they are removed before
                // getTopSuggestions fetches new ones; if that fetch fails, the key stays empty.
                Preferences.clearKey(getActivity(), "TOP_SUGGESTION_LIST");

                Preferences.SaveSelectedCity(getActivity(), item.city_name.trim());
                //Hide HBA
                ((HomeActivity) getActivity()).hideHbaFromBottomBar();

                // city selection mixpanel track
                HashMap<String, String> map11 = new HashMap<>();
                map11.put("CityName", item.city_name.trim());
                MixPanelUtil.trackEvent("Select City", map11);

                String city = item.city_name.trim();
                String name = Preferences.GetUserName(getActivity());
                String emailID = Preferences.GetUserEmail(getActivity());
                String countryCode = Preferences.GetCountryCode(getActivity());

                if (!Preferences.isResponseGeneratedFlag(getActivity())) {

                    String mobileNumber = "";

                    // Logged-in users send their saved mobile number; others send the number saved
                    // before registration, or an empty string when there is none.
                    String numberForFailedUser = Preferences.GetMobileNumberBeforeRegistration(getActivity());

                    if (Preferences.IsLoggedIn(getActivity())) {
                        mobileNumber = Preferences.GetMobileNumber(getActivity());
                    } else {
                        if (numberForFailedUser != null && !numberForFailedUser.isEmpty()) {
                            mobileNumber = numberForFailedUser;
                        }
                    }

                    generateCallingQueue(city, name, mobileNumber, emailID, countryCode);

                    Preferences.SaveLaunchCount(getActivity());
                }

                citySelectionDialog.dismiss();
                refreshAllFragments();

                //also fetch new set of suggestions
                getTopSuggestions();

                //Register city as universal super property. So that it goes with each and every event
                MixPanelUtil.registerSuperProperties(new String[]{item.city_name});
            }
        });
        try {
            // show can throw, for example after the activity has saved its state; the exception is
            // logged and no dialog appears.
            citySelectionDialog.show(getActivity().getSupportFragmentManager(), "city_selection_dialog");
        } catch (Exception ex) {
            RafUtil.log("city_dialog ex", ex.getMessage());
        }
    }

    /**
     * Rebuilds the home screen: it calls hideHbaFromBottomBar, fetches user details again,
     * refreshes the nav drawer, rebuilds the list, fetches a missing calling queue id and
     * schedules a delayed handleCustomIntent. It returns at once while the activity is finishing.
     * Because handleCustomIntent can call back into this method, the chain ends only when the flag
     * is found empty.
     */
    public void refreshAllFragments() {

        if (getActivity().isFinishing()) {
            return;
        }

        //Hide HBA
        ((HomeActivity) getActivity()).hideHbaFromBottomBar();

        //refresh user email/name etc
        getUserDetails();


        //Refresh nav drawer again
        if (RafUtil.mNavDrawer != null) {
            String city = Preferences.GetSelectedCity(getActivity());
            boolean homeBuyingFlag = false;
            // Only these three cities, matched ignoring case, set the home-buying flag passed to
            // the nav drawer; any other city, or an empty one, passes false.
            if (city.equalsIgnoreCase("bangalore") || city.equalsIgnoreCase("chennai") || city.equalsIgnoreCase("pune")) {
                homeBuyingFlag = true;
            }
            RafUtil.mNavDrawer.refresh(homeBuyingFlag);
        }

        initRecyclerView();


        if (!Preferences.GetMobileNumber(getActivity()).isEmpty() && Preferences.GetKeyValue(getActivity(), "callingQueueId").isEmpty()) {
            fetchCallingQueueId();

        }

        initHeader();

        Handler h = new Handler();
        // The delayed call picks up a "shouldRefresh" flag saved while the refresh was in
        // progress. handleCustomIntent clears the flag before acting, so this does not repeat by
        // itself. It is skipped once the fragment has left its activity in the meantime.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    handleCustomIntent();
                }
            }
        }, 940);

    }

    /**
     * Fetches the user's saved search preferences at most once an hour and stores each field under
     * its own key. "uPrefLastUp" holds the epoch milliseconds of the last full save. For example,
     * last 1,000,000 and now 3,000,000 is 2,000,000 ms apart, under 3,600,000, so the method
     * returns without a request.
     */
    private void fetchUserPreferences() {

        long now = (new Date()).getTime();
        long ONE_MINUTE = 60 * 1000;
        long ONE_HOUR = 60 * ONE_MINUTE;


        if (!Preferences.GetKeyValue(getActivity(), "uPrefLastUp").isEmpty()) {
            // Only the success path below writes this key, as String.valueOf(now), so the value
            // parses as a long.
            long lastUpdate = Long.parseLong(Preferences.GetKeyValue(getActivity(), "uPrefLastUp"));
            if (now - lastUpdate < ONE_HOUR) {
                //updated less than an hour ago
                return;
            }
        }




        HashMap<String,String> queryMap = new HashMap <String,String>();

        queryMap.put("data","synthesised");
        queryMap.put("domainUserId",SnowPlowUtil.getDomainUid());
        queryMap.put("city", Preferences.GetSelectedCity(getActivity()));
        // The request is sent even when no calling queue id has been stored yet, with an empty
        // value for this field.
        queryMap.put("callingQueueUid", Preferences.GetKeyValue(getActivity(),"callingQueueId"));

        AppController.RestClient().getUserPreference(queryMap).enqueue(new Callback<PreferenceData>() {
            @Override
            public void onResponse(Call<PreferenceData> call, Response<PreferenceData> response) {
                if(response!=null && response.body()!=null && response.isSuccessful())
                {
                    try{
                        RafUtil.log("qqq",response.body().toString());

                        PreferenceData user = response.body();


                        // A null anywhere in getData().getResult() throws into the catch. Keys
                        // written before the throw stay, while later keys and the timestamp are
                        // not saved, so the next resume tries again.
                        Preferences.SaveKeyValue(getActivity(), "pBHK",user.getData().getResult().getBhk());
                        Preferences.SaveKeyValue(getActivity(), "pCity",user.getData().getResult().getCity());
                        Preferences.SaveKeyValue(getActivity(), "maxPrice",user.getData().getResult().getMaxPrice());
                        Preferences.SaveKeyValue(getActivity(), "minPrice",user.getData().getResult().getMinPrice());
                        Preferences.SaveKeyValue(getActivity(), "pPropertyType",user.getData().getResult().getPropertyTypes());
                        Preferences.SaveKeyValue(getActivity(), "pLocality",user.getData().getResult().getLocality().toString());



                        long now = (new Date()).getTime();
                        // The timestamp is written last, so the one-hour wait starts only after
                        // every field was saved.
                        Preferences.SaveKeyValue(getActivity(), "uPrefLastUp",String.valueOf(now));

                    }catch (Exception ex){

                    }
                }
            }

            @Override
            public void onFailure(Call<PreferenceData> call, Throwable t) {

            }
        });
    }

    private void initHeader() {
    }



    /**
     * Shuts down Mixpanel and clears old image cache entries using the activity; onDestroy runs
     * before onDetach, so getActivity() still returns it here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MixPanelUtil.destroy();
        SQLiteHelper.clearOldImageCache(getActivity());
    }

    /**
     * Order matters: appCurrentVersion is read before getLatestCompatibleVersion so its callback
     * compares against the real code, and handleDeepLinkingIntent runs before refreshAllFragments,
     * which rebuilds the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        final RecyclerView mRecyclerView = (RecyclerView) getView().findViewById(R.id.recyclerViewHomeFragment);

        mRecyclerView.smoothScrollToPosition(0);
        // An empty selected city opens the picker, but the rest of this method still runs with the
        // empty city.
        if(Preferences.GetSelectedCity(getActivity()).isEmpty()){
            showCitySelectDialog();
        }
        getTopSuggestions();

        //refresh page here
        initRecyclerView();
        MixPanelUtil.init(getActivity());
        initHeader();

        if (!Preferences.GetMobileNumber(getActivity()).isEmpty() && Preferences.GetKeyValue(getActivity(), "callingQueueId").isEmpty()) {
            fetchCallingQueueId();

        }

        fetchUserPreferences();

        initFabric();

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appCurrentVersion = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getLatestCompatibleVersion();

        //Custom intents are handled at update all item
        handleDeepLinkingIntent();

        getUserDetails();
        updateAllItem();
        refreshAllFragments();

        // Repeated after refreshAllFragments has swapped the adapter, so the rebuilt list also
        // starts at the top.
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Uses handleCustomIntent to pick up a pending shouldRefresh flag, then records the home page
     * view in both analytics helpers. Exceptions from the flag handling are caught, so the page
     * view is still tracked.
     */
    public void updateAllItem() {
        try{
            boolean checkForRefreshRequired = handleCustomIntent();

            if (checkForRefreshRequired) {
                RecyclerView mRecyclerView = (RecyclerView) getView().findViewById(R.id.recyclerViewHomeFragment);
                HomePageRecyclerViewAdapter adapter = (HomePageRecyclerViewAdapter) mRecyclerView.getAdapter();
            }
        } catch (Exception ex){

        }

        MixPanelUtil.trackPageView("Home Page");

        AnalyticsApplication.TrackScreenView("Home Page");
    }

    /**
     * Reads the "shouldRefresh" flag and empties it. Any non-empty value, such as "1", triggers
     * refreshAllFragments and makes the method return false; otherwise it returns true and nothing
     * is refreshed.
     */
    private boolean handleCustomIntent() {
        boolean checkForRefreshRequired = true;

        //If we get a flag
        String shouldRefresh = Preferences.GetKeyValue(getActivity(), "shouldRefresh");
        Preferences.SaveKeyValue(getActivity(), "shouldRefresh", "");
        if (!shouldRefresh.isEmpty()) {
            refreshAllFragments();
            checkForRefreshRequired = false;
        }

        return checkForRefreshRequired;
    }

    /**
     * Skips the request when the stored key equals the literal key string the other requests here
     * send. On a response, non-empty number, email and name replace the stored ones and the nav
     * drawer is refreshed by the same three-city rule.
     */
    public void getUserDetails() {
        String public_key = Preferences.GetApiPublicKey(getActivity());
        //Fetch user details
        if (!public_key.equals("YOUR_API_PUBLIC_KEY")) {
            AppController.RestClient().getUserDetails(public_key).enqueue(new Callback<ApiResponse<User>>() {
                @Override
                public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                    if (response != null && response.body() != null && response.body().getResponse() != null) {
                        try {
                            User user = response.body().getResponse();
                            // A null field makes isEmpty throw; the catch then skips every save
                            // and refresh after it.
                            if (!user.getNumber().isEmpty()) {
                                Preferences.SaveMobileNumber(getActivity(), user.getNumber());
                            }

                            if (!user.getEmail().isEmpty()) {
                                Preferences.SaveUserEmail(getActivity(), user.getEmail());
                            }

                            if (!user.getName().isEmpty()) {
                                Preferences.SaveUserName(getActivity(), user.getName());
                            }



                            //Refresh nav drawer again
                            if (RafUtil.mNavDrawer != null) {
                                String city = Preferences.GetSelectedCity(getActivity());
                                boolean homeBuyingFlag = false;
                                if (city.equalsIgnoreCase("bangalore") || city.equalsIgnoreCase("chennai") || city.equalsIgnoreCase("pune")) {
                                    homeBuyingFlag = true;
                                }
                                RafUtil.mNavDrawer.refresh(homeBuyingFlag);
                            }

                            // On the fetch branch, tracking starts from fetchCallingQueueId's own
                            // callback, not here.
                            if (!Preferences.GetMobileNumber(getActivity()).isEmpty() && Preferences.GetKeyValue(getActivity(), "callingQueueId").isEmpty()) {
                                fetchCallingQueueId();
                            } else{
                                SnowPlowUtil.initAndroidTracker(getActivity());
                            }
                        } catch (Exception ex) {

                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
                    //silent
                }
            });
        }


    }

    /**
     * Requests top suggestions for the selected city and caches the message part of the reply as
     * "TOP_SUGGESTION_LIST". The earlier call is cancelled first, so when a city choice and
     * onResume both ask, the older request ends in onFailure and saves nothing.
     */
    private void getTopSuggestions() {
        final Map<String, String> map = new ArrayMap<>();
        if (newSuggestionsCall != null) {
            newSuggestionsCall.cancel();
        }
        map.put("city", Preferences.GetSelectedCity(getActivity()));

        String public_key = Preferences.GetApiPublicKey(getActivity());
        newSuggestionsCall = AppController.RestClient().getTopSuggestions(public_key, map);
        newSuggestionsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is read once with string(); a 404 or other error code caches nothing
                // and keeps whatever is stored.
                if (response.isSuccessful() && response.code() == 200) {
                    try {
                        String response_json = response.body().string();
                        SearchSuggestionApi searchSuggestionApiResponse = new Gson().fromJson(response_json, SearchSuggestionApi.class);
                        Preferences.saveObjectToSharedPreference(getActivity(), "TOP_SUGGESTION_LIST", searchSuggestionApiResponse.getMessage());
                    } catch (Exception ex) {
                        //silent
                    }
                } else if (response.code() == 404) {
                    //nothing to show
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    /**
     * Total vertical scroll of the list in pixels; the scroll listener updates it and
     * initRecyclerView resets it.
     */
    private float currentScrollY;

    /**
     * Both share ids fall through to one ACTION_SEND chooser with a subject and a store link;
     * select_city opens the city picker, and any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        Map<String, String> map = new HashMap<>();
        switch (view.getId()) {
            case R.id.share_app:
            case R.id.homepage_share_button:
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Nestview Homes");
                    i.putExtra(
                            android.content.Intent.EXTRA_TEXT,
                            "Hey check out this app.\n" +
                                    "https://play.google.com/store/apps/details?id=com.belrilio&hl=en");
                    // The chooser asks each time which app to share with and throws
                    // ActivityNotFoundException only when no app can take plain text.
                    startActivity(Intent.createChooser(i, "choose one"));
                }
                catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.select_city:
                showCitySelectDialog();
                break;
        }
    }


    /**
     * Resolves the theme's actionBarSize to pixels once and caches it; the TypedArray is recycled
     * because these arrays are pooled. When the attribute is missing, the default 0 is returned
     * and read again on later calls.
     */
    private float getActionBarHeight() {
        if (actionBarHeight == 0) {
            TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            actionBarHeight = styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
        }
        return actionBarHeight;
    }

    //Handle deep link
    private void handleDeepLinkingIntent() {
        // Reads deep-link arguments: a listing id opens the property detail screen, while a
        // locality name opens search results for the given city and finishes this activity. The
        // listing id wins when both keys are present. A non-integer listing id makes parseInt
        // throw after the key was removed, so the link is dropped.
        try {
            if (getArguments() != null) {
                if (getArguments().containsKey("dl_listing_id")) {

                    String listingId = getArguments().getString("dl_listing_id");
                    // Opened once: back from the listing returns to the home screen.
                    getArguments().remove("dl_listing_id");

                    Intent nextIntent = new Intent(getActivity(), PropertyDetailActivity.class);
                    // The splash already turned the link's base-32 id into decimal.
                    nextIntent.putExtra("listingId", String.valueOf(Integer.parseInt(listingId)));
                    nextIntent.putExtra("is_from_deep_linking", true);
                    nextIntent.putExtra("listing_id_int", Integer.parseInt(listingId));
                    startActivity(nextIntent);
                } else if (getArguments().containsKey("dl_locality_name")) {
                    Intent srpIntent = new Intent(getActivity(), SRPActivity.class);
                    srpIntent.putExtra("city", getArguments().getString("city"));
                    srpIntent.putExtra("is_from_deep_linking", true);
                    srpIntent.putExtra("dl_locality_name", getArguments().getString("dl_locality_name"));
                    startActivity(srpIntent);

                    // Called right after startActivity so the switch fades; the finish removes the
                    // home screen from the back stack, so the locality key is not read again.
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    getActivity().finish();
                }
            }
        }catch(Exception ex){

        }
    }

}
