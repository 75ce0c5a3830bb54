/*
 * Puts a top-picks section into a home-screen row and serves its data requests. The section asks
 * for pages through getTopPicks. Each call sends one request to the banners endpoint for the
 * selected city. When the response arrives it clears the section's loading flag and either hands
 * the section the parsed result and its item count, or sets an error text.
 */
package com.belrilio.features.homescreen.item_view_holders;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.top_picks.TopPicksSection;
import com.belrilio.network.pojo.ResponseBody.NewBannerApi;
import com.belrilio.utils.Preferences;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the top-picks section in a home-screen list row. Its data is the top-picks list of the
 * banners endpoint.
 */
public class TopPicksViewHolder extends RecyclerView.ViewHolder implements TopPicksSection.TopPicksSectionListener {
    private final HomeActivity mActivity;
    final View mView;
    private TopPicksSection topPicksSection;

    public TopPicksViewHolder(View itemView, HomeActivity mActivity) {
        super(itemView);

        mView = itemView;
        this.mActivity = mActivity;
        // Order matters: the section builds its views into this row first, the listener is
        // attached next, and only then does onViewCreated run with both in place.
        topPicksSection = new TopPicksSection();
        topPicksSection.onCreateView(mActivity.getLayoutInflater(), mView, mActivity);
        topPicksSection.setmListener(this);
        topPicksSection.onViewCreated();
    }

    @Override
    public void getTopPicks(int offset, int limit) {
        // Query parameters: the selected city plus the paging window, e.g. offset 0 and limit 10
        // become "0" and "10".
        Map<String, String> map = new ArrayMap<>();
        map.put("city", Preferences.GetSelectedCity(mActivity));
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(limit));

        Call<ResponseBody> call = AppController.RestClient().getBanners(Preferences.GetApiPublicKey(mActivity), map);
        // The request runs asynchronously, so this method returns before any data arrives.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Cleared before any other handling so the section can request again whatever the
                // outcome; onFailure does the same.
                topPicksSection.mIsLoading = false;
                // Only a 200 response with a body is parsed; any other status shows the no-data
                // text.
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        // The body stream is read once here; reading it again would yield nothing.
                        NewBannerApi bannersApiResponse = new Gson().fromJson(response.body().string(), NewBannerApi.class);
                        topPicksSection.setTopPicksProjectsList(bannersApiResponse.getMessage());
                        // Set to the size of the list returned in this response, not a server-side
                        // total: a page of 10 picks gives 10.
                        topPicksSection.mNumFound = bannersApiResponse.getMessage().getTopPicksProjects().size();
                    } catch (Exception e) {
                        topPicksSection.setError("Coming soon..");
                    }
                } else {
                    topPicksSection.setError(mActivity.getString(R.string.no_data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures show the same fallback text as a parse error.
                topPicksSection.mIsLoading = false;
                topPicksSection.setError("Coming soon..");
            }
        });
    }
}
