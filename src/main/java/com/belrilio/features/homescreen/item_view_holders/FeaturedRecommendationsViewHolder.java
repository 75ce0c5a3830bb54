/*
 * Shows the featured-recommendations row by hosting a FeaturedRecommendationsSection and loading
 * banner data for it. The constructor wires the section into the row and registers this holder as
 * its listener. The section's calls to getFeaturedRecommendations send one asynchronous banner
 * request. The reply's featured projects fill the section, set its mNumFound and are counted into
 * preferences. The offset and limit arguments are not used: the query always asks for offset 0 and
 * limit 50.
 */
package com.belrilio.features.homescreen.item_view_holders;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.featured_recommendations.FeaturedRecommendationsSection;
import com.belrilio.network.pojo.ResponseBody.NewBannerApi;
import com.belrilio.utils.Preferences;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeaturedRecommendationsViewHolder extends RecyclerView.ViewHolder implements
        FeaturedRecommendationsSection
                .FeaturedSectionListener {
    private final HomeActivity mActivity;
    final View mView;
    private FeaturedRecommendationsSection featuredRecommendationsSection;


    public FeaturedRecommendationsViewHolder(View itemView, HomeActivity mActivity) {
        super(itemView);

        mView = itemView;
        this.mActivity = mActivity;
        // The field starts null, so a new section is created for each holder.
        if (featuredRecommendationsSection == null) {
            featuredRecommendationsSection = new FeaturedRecommendationsSection();
        }
        featuredRecommendationsSection.onCreateView(mActivity.getLayoutInflater(), mView, mActivity);
        // The listener is registered before onViewCreated, so requests the section makes during
        // setup call back here.
        featuredRecommendationsSection.setmListener(this);
        featuredRecommendationsSection.onViewCreated();
    }

    @Override
    public void getFeaturedRecommendations(int offset, int limit) {
        Map<String, String> map = new ArrayMap<>();
        map.put("city", Preferences.GetSelectedCity(mActivity));
        map.put("offset", "0");
        map.put("limit", "50");
        final String public_key = "YOUR_PUBLIC_API_KEY";

        Call<ResponseBody> call = AppController.RestClient().getBanners(public_key, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 200 reply with a body is parsed. Other codes take the else branch, which
                // shows no_data_error.
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        String response_json = response.body().string();
                        NewBannerApi bannersApiResponse = new Gson().fromJson(response_json, NewBannerApi
                                .class);
                        if (featuredRecommendationsSection != null) {
                            featuredRecommendationsSection.mIsLoading = false;
                            featuredRecommendationsSection.setFeaturedProjectsList(bannersApiResponse.getMessage());
                            // mNumFound is the size of the featured-projects list inside the
                            // message, for example 12 when the reply holds 12 projects.
                            featuredRecommendationsSection.mNumFound = bannersApiResponse.getMessage()
                                    .getFeaturedProjects().size();
                        }
                        // The count is saved as text under "fRecoCount", for example "12", even
                        // when the section field is null.
                        Preferences.SaveKeyValue(mActivity,"fRecoCount",""+bannersApiResponse.getMessage()
                                .getFeaturedProjects().size());
                    } catch (Exception e) {
                        e.printStackTrace();
                        featuredRecommendationsSection.mIsLoading = false;
                    }
                } else {
                    if (featuredRecommendationsSection != null) {
                        featuredRecommendationsSection.mIsLoading = false;
                        featuredRecommendationsSection.setError(mActivity.getString(R.string.no_data_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (featuredRecommendationsSection != null) {
                    featuredRecommendationsSection.mIsLoading = false;
                    // A transport failure shows the fixed "Coming soon.." text, while a non-200
                    // reply shows the no_data_error resource.
                    featuredRecommendationsSection.setError("Coming soon..");
                }
            }
        });
    }
}
