package com.belrilio.features.homescreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.search.HomeSearchActivity;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.network.pojo.ResponseBody.searchExact.SearchExactApi;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HbaNativeFragment extends Fragment {

    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and stay null until then,
     * so onResume and the listeners depend on the view having been created first.
     */
    @BindView(R.id.hba_toolbar)
    Toolbar toolbar;

    @BindView(R.id.hba_i_am_interested_button)
    RobotoButton interestedButton;

    @BindView(R.id.rv_hba_rooms)
    RecyclerView mFeaturedPropertyRecyclerView;

    @BindView(R.id.hba_region_city_container)
    LinearLayout regionCity;
    @BindView(R.id.hba_description)
    RobotoRegularTextView hbaDescription;

    /**
     * Replaced by a new CustomLinearLayoutManager on every onResume.
     */
    private LinearLayoutManager layoutManager;
    private HbaFeaturedRecommendationAdapter hbaFeaturedRecommendationAdapter;
    /**
     * Gets a new list reference on each good response rather than being filled in place, and that
     * list is handed to the adapter built alongside it.
     */
    public List<Result> srpResults = new ArrayList<>();

    /**
     * Attached to the region/city container in onCreateView, so tapping it opens the city dialog.
     */
    View.OnClickListener cityClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCitySelectDialog();

        }
    };
    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }
            };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 21 matches the code used when launching login from the interested button;
        // whatever resultCode comes back, the search screen opens in HBA mode, just as in the
        // logged-in branch of the button.
        switch (requestCode) {
            case 21: {
                Intent homeSearchIntent = new Intent(getActivity(), HomeSearchActivity.class);
                homeSearchIntent.putExtra("is_hba", true);
                startActivity(homeSearchIntent);
                break;
            }
            case 22:
                // The contact call is made only for a successful result that carries both
                // listingId and sp_attributes; sp_attributes is checked only for presence.
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("listingId") && data.hasExtra("sp_attributes")) {
                        String listingId = data.getStringExtra("listingId");
                        String packageName = data.getStringExtra("package_display_name");
                        ListingBuilder listingDetails = data.getParcelableExtra("listingBuilder");
                        // listingId arrives as a string and is parsed to an Integer for
                        // ListingDetails; the bhk and propertyType extras fill two of the
                        // remaining slots and the other two are null.
                        ListingDetails listing = new ListingDetails(null, data.getStringExtra("bhk"), null, data.getStringExtra("propertyType"), Integer.valueOf(listingId));
                        String source = Preferences.getInstallReferrerUtmSource(getActivity());
                        String medium = Preferences.getInstallReferrerUtmMedium(getActivity());
                        String campaign = Preferences.getInstallReferrerUtmCampaign(getActivity());
                        // The stored user id, the install-referrer UTM source, medium and
                        // campaign, and the fixed values "mobile_response" and "HOME" all go into
                        // the contact body.
                        ContactBody contactRequest = new ContactBody(Preferences.GetUserId(getActivity()), "mobile_response", "HOME", listing, null, source, medium, campaign);
                        contactRequest.callContactApi(getActivity(), packageName, listingDetails, true);
                    }
                }
                break;
        }
    }

    View.OnClickListener interestedButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The Mixpanel event is sent before the login check, so every tap is tracked whether
            // or not the user is logged in.
            HashMap<String, String> props = new HashMap<>();
            props.put("app", "true");
            props.put("pageType", "HBA");
            MixPanelUtil.trackEvent("Click on HBA Form - I am Interested", props);
            if (Preferences.IsLoggedIn(getActivity())) {
                Intent homeSearchIntent = new Intent(getActivity(), HomeSearchActivity.class);
                homeSearchIntent.putExtra("is_hba", true);
                startActivity(homeSearchIntent);
            } else {
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                intent.putExtra("response_type", "hba_response");
                intent.putExtra("after_login", 21);
                getActivity().startActivityForResult(intent, 21);
            }
        }
    };

    @Override
    public void onResume() {
        // All of this reruns on each resume: the click listener is reattached, listings are
        // fetched again and a new layout manager is set on the list.
        interestedButton.setOnClickListener(interestedButtonClickListener);
        Map<String, String> options = new HashMap<>();
        String city = Preferences.GetSelectedCity(getActivity());
        options.put("city", city);
        options.put("isHbaActive", "1");
        options.put("sortparam", "none");
        getHbaListings(options);
        // With nested scrolling off, the horizontal list does not take part in its parent's
        // scrolling.
        mFeaturedPropertyRecyclerView.setNestedScrollingEnabled(false);
        layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mFeaturedPropertyRecyclerView.setLayoutManager(layoutManager);
        mFeaturedPropertyRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
        super.onResume();
    }

    public HbaNativeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hba_native, container, false);
        ButterKnife.bind(this, view);
        regionCity.setOnClickListener(cityClickListner);
        return view;
    }

    /**
     * Adds keys to the caller's map in place, then sends the request; city is always overwritten
     * from Preferences. Example from onResume with an empty userId and callingQueueId "q1": the
     * map sent is city, isHbaActive=1, sortparam=none, callingQueueId=q1, finalPrice=true and
     * limit=8, with no userId key.
     */
    public void getHbaListings(Map<String, String> options) {
        // The stored public API key is passed as the token argument of the search call.
        String token = Preferences.GetApiPublicKey(getActivity());

        String userId = Preferences.GetUserId(getActivity());
        String callingQueueId = Preferences.GetCallingQueueId(getActivity());
        if (!userId.isEmpty()) options.put("userId", userId);
        if (!callingQueueId.isEmpty()) options.put("callingQueueId", callingQueueId);
        options.put("finalPrice", "true");
        String city = Preferences.GetSelectedCity(getActivity());
        options.put("city", city);
        options.put("limit", "8");
        Call<SearchExactApi> call = AppController.RestClient().getSearchExact(token, options);
        // enqueue returns at once and Retrofit on Android delivers onResponse and onFailure on the
        // main thread, which lets onResponse set the adapter directly.
        call.enqueue(new Callback<SearchExactApi>() {
            @Override
            public void onResponse(Call<SearchExactApi> call, Response<SearchExactApi> response) {
                try {
                    // Any other status, an empty body, or a missing message or result leaves the
                    // current list and adapter unchanged.
                    if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                        try {
                            SearchExactApi searchExactApiResponse = response.body();

                            if (searchExactApiResponse != null && searchExactApiResponse.getMessage() != null && searchExactApiResponse.getMessage().getResult() != null) {
                                srpResults = searchExactApiResponse.getMessage().getResult();
                                // A new adapter is built for each response rather than updating
                                // the old one; exceptions here are caught and printed, so a bad
                                // response leaves the previous list on screen.
                                hbaFeaturedRecommendationAdapter = new HbaFeaturedRecommendationAdapter(getActivity(), srpResults);
                                mFeaturedPropertyRecyclerView.setAdapter(hbaFeaturedRecommendationAdapter);
                                hbaFeaturedRecommendationAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            System.out.println("hba listing " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Hba Listing exception " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<SearchExactApi> call, Throwable t) {
            }
        });
    }

    /**
     * Opens CitySelectionDialog flagged with is_hba; a chosen city is saved and the listings are
     * refetched with the same three base filters that onResume uses.
     */
    public void showCitySelectDialog() {
        CitySelectionDialog citySelectionDialog = new CitySelectionDialog();
        Bundle args = new Bundle();
        args.putBoolean("is_hba", true);
        citySelectionDialog.setArguments(args);
        citySelectionDialog.setListener(new CitySelectionDialog.CitySelectionDialogListener() {

            @Override
            public void onCitySelected(CitySelectionDialog.CityItem city) {
                // The cached TOP_SUGGESTION_LIST is cleared before the new city is saved; the name
                // is trimmed for saving and for the Select City event.
                Preferences.clearKey(getActivity(), "TOP_SUGGESTION_LIST");
                Preferences.SaveSelectedCity(getActivity(), city.city_name.trim());
                HashMap<String, String> props = new HashMap<>();
                props.put("CityName", city.city_name.trim());
                MixPanelUtil.trackEvent("Select City", props);
                citySelectionDialog.dismiss();

                MixPanelUtil.registerSuperProperties(new String[]{city.city_name});
                HashMap<String, String> options = new HashMap<>();
                // The city is read back from Preferences, so it equals the trimmed name just
                // saved; getHbaListings overwrites city with the same value anyway.
                String selectedCity = Preferences.GetSelectedCity(getActivity());
                options.put("city", selectedCity);
                options.put("isHbaActive", "1");
                options.put("sortparam", "none");
                getHbaListings(options);
            }
        });
        // Any exception from showing the dialog is logged through RafUtil instead of being
        // propagated.
        try {
            citySelectionDialog.show(getActivity().getSupportFragmentManager(), "city_selection_dialog");
        } catch (Exception e) {
            RafUtil.log("city_dialog ex", e.getMessage());
        }
    }
}
