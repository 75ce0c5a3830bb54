/*
 * Shows one of four lists of property projects, chosen by the "Item Type" argument:
 * recommendations, shortlisted (bookmarked), contacted or collections. onResume logs a page view
 * and then fills the list. The data comes either from values saved in Preferences or from an
 * asynchronous REST call whose callback stores the parsed result in a field and calls the matching
 * initialize method. Each initialize method sets a vertical layout manager and an adapter on the
 * single RecyclerView. For shortlisted and contacted, an empty list swaps the RecyclerView for the
 * no-data layout instead. Because loading starts in onResume, every return to the fragment loads
 * again.
 */
package com.belrilio.features.homescreen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.contacted.ContactedProjectsRecyclerViewAdapter;
import com.belrilio.features.homescreen.recommendations.RecommendedRecyclerViewAdapter;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.BannersApiResult;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.BannersApi;
import com.belrilio.network.pojo.ResponseBody.CollectionApiResult;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.network.pojo.ResponseBody.searchExact.SearchExactApi;
import com.belrilio.network.pojo.ResponseBody.shortlist.ShortlistApi;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SnowPlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeBottomBarFragment extends Fragment {


    private RecyclerView projectListRecyclerView;

    /**
     * Last contacted list parsed from a reply; null until one parses, and left as it was when a
     * later request throws before assigning it.
     */
    List<Result> contactedProjectResult;
    private RelativeLayout noDataFoundLayout;
    private ImageView noDataImageView;
    private RobotoBoldTextView noDataTextView;
    private RobotoRegularTextView noDataSubtitleTextView;
    /**
     * Recommended projects from the saved Preferences entry or from the recommendations reply;
     * initializeRecommendationAdapter reads it only when it first builds its adapter.
     */
    List<BannersApiResult> recommendedProjects;
    private RecommendedRecyclerViewAdapter recommendedRecyclerViewAdapter;
    /**
     * Paging values sent with each request: every load starts at offset 0 and asks for up to 200
     * shortlisted or contacted items and up to 8 recommendations.
     */
    private int offset = 0;
    private int limit = 200;
    private int recoLimit = 8;
    /**
     * Replaced with a new instance by every initialize method before it sets its adapter.
     */
    private CustomLinearLayoutManager layoutManager;
    private ContactedProjectsRecyclerViewAdapter contactedProjectsRecyclerViewAdapter;
    /**
     * Last shortlist parsed from a reply; a reply without a result list leaves it unchanged, and
     * the list is then drawn from whatever it already held.
     */
    List<Result> bookMarkedProjectResult;
    /**
     * Built on the first collection load and reused by later ones.
     */
    private CollectionRecyclerViewApdater collectionRecyclerViewApdater;


    public HomeBottomBarFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_bottom_bar_layout, container, false);

        noDataFoundLayout = view.findViewById(R.id.nodatafoundlayout);
        projectListRecyclerView = view.findViewById(R.id.project_list_recycler_view);

        noDataImageView = view.findViewById(R.id.nodatafoundimageview);
        noDataTextView = view.findViewById(R.id.nodatafoundtextview);
        // Placeholder text; the empty-state branches replace it with list-specific wording before
        // they show the no-data layout.
        noDataTextView.setText("No bookmarked");
        noDataSubtitleTextView = view.findViewById(R.id.nodatafoundsubtitletextview);

        ButterKnife.bind(this, view);


        return view;

    }

    @Override
    public void onResume() {

        //call  getProject api, depending on arguments you can check what type of data to show in the message
        String item_type = getArguments().getString("Item Type");

        // Matching is exact and case-sensitive; a type that matches none of the four branches
        // loads nothing and leaves the layout as inflated.
        if (item_type.equals("RECOMMENDATIONS")) {

            pageViewMixPanelEvents("recommendation");
            // A saved recommendations response skips the network call; only when none is stored
            // does getRecommendedProjects fetch the first recoLimit (8) items.
            BannersApi bannersApiResponse = Preferences.getRecommendedProjects(getActivity(), "recommended_projects");
            if (bannersApiResponse != null) {
                recommendedProjects = bannersApiResponse.getMessage().getResult();
                initializeRecommendationAdapter();

            } else {
                //hit backend api
                getRecommendedProjects(offset, recoLimit);
            }


        } else if (item_type.equals("SHORTLISTED")) {

            pageViewMixPanelEvents("shortlist");

            // Not cached: the first 200 bookmarks are requested again each time the fragment
            // resumes.
            getBookmarkedProjects(offset, limit);


        } else if (item_type.equals("CONTACTED")) {

            pageViewMixPanelEvents("contacted");

            // Also fetched on every resume; whatever the outcome, getContactedProjects ends in
            // initializeContactedAdapter.
            getContactedProjects(offset, limit);

        } else if (item_type.equals("collection_category")){
            pageViewMixPanelEvents("collection");

            // A JSONException is only printed; collections have no empty-state fallback.
            try {
                initializeCollectionAdapter();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        super.onResume();

    }

    /**
     * Sends a "Page View" analytics event whose event_value names the list shown, for example
     * "shortlist", together with the stored calling queue id.
     */
    private void pageViewMixPanelEvents(String pageName) {

        Map<String, String> eventAttributes = new HashMap<>();
        String callingQueueId = Preferences.GetCallingQueueId(getActivity());
        eventAttributes.put("user_cq_id", callingQueueId);
        eventAttributes.put("event_value", pageName);
        MixPanelUtil.trackEvent("Page View", eventAttributes);

    }

    /**
     * Shows collections from the "collection_category" entry in Preferences, with no network call
     * and no empty-state layout. Preferences is read on every call, but the adapter is built once
     * with the first list read and reused afterwards.
     */
    private void initializeCollectionAdapter() throws JSONException {
        projectListRecyclerView.setVisibility(View.VISIBLE);
        noDataFoundLayout.setVisibility(View.GONE);
        layoutManager = new CustomLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        projectListRecyclerView.setLayoutManager(layoutManager);

        ArrayList<CollectionApiResult> collectionApiResults = Preferences.getCollectionsFromSharedPreference(getActivity(),
                "collection_category");

        if (collectionRecyclerViewApdater == null) {

            collectionRecyclerViewApdater = new CollectionRecyclerViewApdater(getActivity(),
                    collectionApiResults);
        }

        projectListRecyclerView.setAdapter(collectionRecyclerViewApdater);

    }


    /**
     * When bookMarkedProjectResult has items, shows them in a ContactedProjectsRecyclerViewAdapter
     * with true as its third argument. Null or empty hides the list and fills the no-data layout
     * with a heart-outline icon and shortlist wording.
     */
    private void initializeBookMarkedApapter() {

        if (bookMarkedProjectResult != null && bookMarkedProjectResult.size() > 0) {
            layoutManager = new CustomLinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            projectListRecyclerView.setLayoutManager(layoutManager);

            projectListRecyclerView.setVisibility(View.VISIBLE);
            noDataFoundLayout.setVisibility(View.GONE);

            // This field is also used by the contacted list. It is built again for each load, so
            // the list fetched last is the one shown.
            contactedProjectsRecyclerViewAdapter = new ContactedProjectsRecyclerViewAdapter(
                    getActivity(), bookMarkedProjectResult, true);

            projectListRecyclerView.setAdapter(contactedProjectsRecyclerViewAdapter);

        } else {

            projectListRecyclerView.setVisibility(View.GONE);
            noDataFoundLayout.setVisibility(View.VISIBLE);
            noDataImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
            noDataTextView.setText("No shortlisted Properties");
            noDataSubtitleTextView.setText("You have not shortlisted any property");


        }

    }

    /**
     * Shows recommendedProjects with no empty check; the adapter is created on the first call with
     * the list held at that moment and reused on later calls.
     */
    private void initializeRecommendationAdapter() {

        //create recycler view adapter over here
        projectListRecyclerView.setVisibility(View.VISIBLE);
        noDataFoundLayout.setVisibility(View.GONE);
        layoutManager = new CustomLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        projectListRecyclerView.setLayoutManager(layoutManager);

        if (recommendedRecyclerViewAdapter == null) {

            recommendedRecyclerViewAdapter = new RecommendedRecyclerViewAdapter(getActivity(),
                    recommendedProjects, "HOME", true);
        }

        projectListRecyclerView.setAdapter(recommendedRecyclerViewAdapter);


    }

    /**
     * Same shape as initializeBookMarkedApapter but for contactedProjectResult, with a lock icon
     * and contacted wording in the empty state.
     */
    private void initializeContactedAdapter() {

        if (contactedProjectResult != null && contactedProjectResult.size() > 0) {
            projectListRecyclerView.setVisibility(View.VISIBLE);
            noDataFoundLayout.setVisibility(View.GONE);
            layoutManager = new CustomLinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            projectListRecyclerView.setLayoutManager(layoutManager);

            contactedProjectsRecyclerViewAdapter = new ContactedProjectsRecyclerViewAdapter(getActivity(),
                    contactedProjectResult, true);

            projectListRecyclerView.setAdapter(contactedProjectsRecyclerViewAdapter);


        } else {
            projectListRecyclerView.setVisibility(View.GONE);
            noDataFoundLayout.setVisibility(View.VISIBLE);

            // The callback can arrive after the fragment is detached, when getActivity() returns
            // null; only the icon needs the activity, so the texts are still set.
            if (getActivity() != null) {

                noDataImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_lock_24dp));
            }
            noDataTextView.setText("No contacted Properties");
            noDataSubtitleTextView.setText("You have not contacted any property");


        }
    }

    /**
     * Clears the stored "bookmarkedCount" and "refreshBookmark" values, then requests one page of
     * shortlisted items for the stored public API key, passing limit and then offset as strings.
     */
    public void getBookmarkedProjects(int offset, int limit) {

        Preferences.SaveKeyValue(getActivity(), "bookmarkedCount", "");
        Preferences.SaveKeyValue(getActivity(), "refreshBookmark", "");


        Call<ResponseBody> call = AppController.RestClient().getShortlistedItems(Preferences.GetApiPublicKey(getActivity()), String.valueOf(limit), String.valueOf(offset));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response) {


                // Only a 200 reply with a body updates the view; any other status does nothing,
                // and a transport failure is only logged in onFailure.
                if (null != response && null != response.body() && response.isSuccessful() && response.code() == 200) {

                    try {
                        // OkHttp's ResponseBody can be read only once; the raw JSON string is
                        // parsed here with Gson into ShortlistApi.
                        String response_json = response.body().string();
                        ShortlistApi shortlistApi = new Gson().fromJson(response_json, ShortlistApi.class);

                        // Each link of response, listings, message and result is null-checked, so
                        // a reply missing any part reaches the else branch instead of throwing.
                        if (shortlistApi != null && shortlistApi.getResponse() != null && shortlistApi.getResponse().getListings() != null
                                && shortlistApi.getResponse().getListings().getMessage() != null
                                && shortlistApi.getResponse().getListings().getMessage().getResult() != null) {

                            bookMarkedProjectResult = shortlistApi.getResponse().getListings().getMessage().getResult();

                            // The full result list is also stored through BookmarkedItem before
                            // the adapter is built.
                            BookmarkedItem.saveBookmarkedItems(getActivity(), shortlistApi.getResponse().getListings().getMessage().getResult());
                            initializeBookMarkedApapter();

                        } else {

                            // bookMarkedProjectResult is not cleared here, so the empty state
                            // appears only when no earlier load filled it.
                            initializeBookMarkedApapter();


                        }

                    } catch (Exception e) {

                        // A parse or read error is logged and leaves the views unchanged.
                        RafUtil.log("Shorlist Api Exception", e.getMessage());

                    }


                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                RafUtil.log("Shorlist Api Failure", t.getMessage());
            }
        });


    }


    /**
     * Clears the stored "contactedCount" and "refreshContacted" values, then requests contacted
     * items for the stored key and user id. Every outcome (success, parse error, non-200 reply or
     * failure) ends in initializeContactedAdapter, so each request finishes with either the list
     * or the no-data layout shown.
     */
    private void getContactedProjects(int offset, int limit) {


        Preferences.SaveKeyValue(getActivity(), "contactedCount", "");
        Preferences.SaveKeyValue(getActivity(), "refreshContacted", "");


        Call<ResponseBody> call = AppController.RestClient().getContactedItems(Preferences.GetApiPublicKey(getActivity()),
                String.valueOf(limit), String.valueOf(offset), Preferences.GetUserId(getActivity()));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   final Response<ResponseBody> response) {


                if (null != response && null != response.body() && response.isSuccessful() && response.code() == 200) {


                    try {
                        String response_json = response.body().string();
                        SearchExactApi contactListResponse = new Gson().fromJson(response_json, SearchExactApi.class);

                        // A null message makes this throw; the catch then redraws with the
                        // previous contactedProjectResult, which is null on a first load and so
                        // gives the empty state.
                        contactedProjectResult = contactListResponse.getMessage().getResult();

                        initializeContactedAdapter();


                    } catch (Exception e) {


                        initializeContactedAdapter();

                    }


                } else {

                    initializeContactedAdapter();
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {


                initializeContactedAdapter();

            }
        });
    }

    /**
     * Requests recommendations with query parameters built from Preferences. The userId parameter
     * is the stored user id, or SnowPlowUtil.getDomainUid() when that id is empty. Callers here
     * pass offset 0 and limit 8.
     */
    public void getRecommendedProjects(int offset, int limit) {


        final Map<String, String> params = new ArrayMap<>();

        // The selected city is trimmed so that surrounding whitespace is not sent.
        params.put("city", Preferences.GetSelectedCity(getActivity()).trim());

        params.put("sortparam", "reco_algo");
        String id = Preferences.GetUserId(getActivity());
        if (id.isEmpty()) {
            params.put("userId", SnowPlowUtil.getDomainUid());
        } else {
            params.put("userId", id);
        }

        String callingQueueId = Preferences.GetCallingQueueId(getActivity());

        // A null calling queue id leaves the key out of the map entirely.
        if (callingQueueId != null) {
            params.put("callingQueueId", callingQueueId);

        }
        params.put("priceType", "final");
        params.put("limit", String.valueOf(limit));

        String public_key = Preferences.GetApiPublicKey(getActivity());
        params.put("offset", String.valueOf(offset));

        // recoCount is reset to an empty string before the call and set to the result size only
        // when a reply parses, so it stays empty after a failed or non-200 request.
        Preferences.SaveKeyValue(getActivity(), "recoCount", "");


        Call<BannersApi> call = AppController.RestClient().getRecommendedProjects(public_key, params);

        call.enqueue(new Callback<BannersApi>() {
            @Override
            public void onResponse(Call<BannersApi> call,
                                   Response<BannersApi> response) {

                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {

                    try {

                        BannersApi bannersApiResponse = response.body();
                        // The adapter is set up only for a non-empty result. An empty list still
                        // records a count of 0, while a null result throws on size() and is
                        // caught, leaving recoCount empty.
                        if (bannersApiResponse.getMessage().getResult() != null && bannersApiResponse.getMessage().getResult().size() > 0) {

                            recommendedProjects = bannersApiResponse.getMessage().getResult();

                            //create recycler view adapter over here
                            initializeRecommendationAdapter();

                        }
                        //save the count
                        Preferences.SaveKeyValue(getActivity(), "recoCount", "" + bannersApiResponse.getMessage().getResult().size());

                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                } else if (response.code() == 404) {
                }

            }

            // A failed recommendations request changes nothing on screen.
            @Override
            public void onFailure(Call<BannersApi> call, Throwable t) {
            }
        });
    }



}
