/*
 * Shows the home screen's featured-builders row by hosting a FeaturedBuildersSection and fetching
 * its data. The constructor builds the section into the row view and registers this holder as its
 * listener. The section then asks for pages through getFeaturedBuilders. That method sends an
 * asynchronous request for the selected city and writes the outcome straight into the section's
 * shared fields (mIsLoading, mNumFound) or its list and error setters.
 */
package com.belrilio.features.homescreen.item_view_holders;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.featured_builder.FeaturedBuildersSection;
import com.belrilio.network.pojo.ResponseBody.FeaturedBuilders;
import com.belrilio.utils.Preferences;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeaturedBuilderViewHolder extends RecyclerView.ViewHolder implements FeaturedBuildersSection
        .FeaturedBuildersListener {
    private final HomeActivity mActivity;
    final View mView;
    private FeaturedBuildersSection featuredBuildersSection;


    public FeaturedBuilderViewHolder(View itemView, HomeActivity mActivity) {
        super(itemView);

        mView = itemView;
        this.mActivity = mActivity;
        // The field has no initializer, so this check always passes here and each holder gets its
        // own section.
        if (featuredBuildersSection == null) {
            featuredBuildersSection = new FeaturedBuildersSection();
        }
        featuredBuildersSection.onCreateView(mActivity.getLayoutInflater(), mView, mActivity);
        // The listener is set before onViewCreated, so any page request the section makes from
        // there reaches this holder.
        featuredBuildersSection.setmListener(this);
        featuredBuildersSection.onViewCreated();

    }

    @Override
    public void getFeaturedBuilders(int offset, int limit) {
        // The query has three entries, all sent as strings: for example, offset 20 and limit 10
        // become "offset"="20" and "limit"="10", next to the stored city.
        Map<String, String> map = new ArrayMap<>();
        map.put("city", Preferences.GetSelectedCity(mActivity));
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(limit));
        System.out.println("Feature builder limit " + limit);
        final String public_key = Preferences.GetApiPublicKey(mActivity);
        Call<ResponseBody> call = AppController.RestClient().getFeaturedBuilders(public_key, map);
        // enqueue returns at once, and the callback runs later, after the reply or the failure.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 200 reply with a body is parsed; every other code falls through to the
                // branches below.
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        // string() reads the whole body; if it throws IOException, the catch below
                        // still clears the loading flag.
                        String response_json = response.body().string();
                        FeaturedBuilders featuredBuildersResponse = new Gson().fromJson(response_json,
                                FeaturedBuilders.class);
                        if (featuredBuildersSection != null) {
                            featuredBuildersSection.mIsLoading = false;
                            featuredBuildersSection.setFeaturedBuilderList(featuredBuildersResponse);
                            // mNumFound changes only for a non-empty message list, so an empty
                            // page keeps the previous count.
                            if (featuredBuildersResponse != null && featuredBuildersResponse.getMessage() !=
                                    null && featuredBuildersResponse.getMessage().size() > 0)
                                featuredBuildersSection.mNumFound = featuredBuildersResponse.getMessage().size();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        featuredBuildersSection.mIsLoading = false;
                    }
                } else if (response.code() == 404) {
                    // A 404 passes a null list instead of an error text and leaves mIsLoading as
                    // it was.
                    featuredBuildersSection.setFeaturedBuilderList(null);
                } else {
                    if (featuredBuildersSection != null) {
                        featuredBuildersSection.mIsLoading = false;
                        featuredBuildersSection.setError("Coming soon..");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (featuredBuildersSection != null) {
                    featuredBuildersSection.mIsLoading = false;
                    // Transport failures show the network_error resource text, unlike the fixed
                    // text used for other HTTP codes.
                    featuredBuildersSection.setError(mActivity.getString(R.string.network_error));
                }
            }
        });

    }
}
