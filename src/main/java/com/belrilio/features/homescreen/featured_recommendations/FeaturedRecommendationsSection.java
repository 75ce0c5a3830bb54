/*
 * Shows a horizontally scrolling, paged strip of featured projects inside the home screen's
 * buy_sections container. onCreateView inflates and binds the layout and gives
 * featuredProjectsList to the adapter. onViewCreated asks the listener for the first page, and the
 * scroll listener asks for further pages near the end of the strip. setFeaturedProjectsList
 * appends each returned page and then updates offset, the adapter count and the section's
 * visibility. setmListener has to run before onCreateView, because the adapter is built with
 * whatever listener is set at that moment.
 */
package com.belrilio.features.homescreen.featured_recommendations;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrilio.R;
import com.belrilio.features.homescreen.item_view_holders.FeaturedRecommendationsViewHolder;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.BannerApiResponse;
import com.belrilio.features.shared.models.BannersApiResult;

import java.util.ArrayList;
import java.util.List;

public class FeaturedRecommendationsSection {

    @BindView(R.id.rv_buy_home_section)
    RecyclerView mRecyclerView;
    @BindView(R.id.pb_updateFeaturedRecommendartions)
    ProgressBar progressBar;

    /**
     * Set to true before each page request, so the scroll check skips new requests while it is
     * true.
     */
    public boolean mIsLoading;
    private View mView;
    private FeaturedSectionListener mListener;

    private FeaturedRecommendationsRecyclerViewAdapter featuredRecommendationsRecyclerViewAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * The adapter is built with this same list object, so pages appended here reach it in arrival
     * order, and the adapter is then told the new count.
     */
    private List<BannersApiResult> featuredProjectsList = new ArrayList<>();
    /**
     * Start index of the next page request; after each non-null page it equals the number of items
     * received so far.
     */
    private int offset = 0;
    private int limit = 20;
    /**
     * Total result count, set from outside this class. Scroll paging stops once the list holds
     * this many items, so while it is 0 no scroll request is made.
     */
    public int mNumFound = 0;

    public void onCreateView(LayoutInflater inflater, View mLayout, Activity mActivity) {
        mView = mLayout;

        //set inflated layout to container
        ViewGroup container = (ViewGroup) mView.findViewById(R.id.buy_sections);
        // With attachToRoot true the section is added to container, and the returned view is
        // container itself, which ButterKnife then searches for the bound ids.
        View view = inflater.inflate(R.layout.buy_features_recommendation, container, true);

        ButterKnife.bind(this, view);

        mRecyclerView.setNestedScrollingEnabled(true);
        layoutManager = new CustomLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
        // The adapter captures the listener value current at this point, which is why setmListener
        // must be called earlier.
        featuredRecommendationsRecyclerViewAdapter = new FeaturedRecommendationsRecyclerViewAdapter(mActivity, featuredProjectsList, mListener);
        mRecyclerView.setAdapter(featuredRecommendationsRecyclerViewAdapter);
    }

    public void onViewCreated() {
        if (mListener != null) {
            progressBar.setVisibility(View.VISIBLE);
            mIsLoading = true;
            // First page: offset 0 with limit 20.
            mListener.getFeaturedRecommendations(offset, limit);
        }
    }

    /**
     * Runs on every scroll event and reads layoutManager, so it depends on onCreateView having
     * assigned that field.
     */
    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Requests the next page once the last item is visible. Example: 20 items loaded,
            // first visible position 16 and 4 children visible give 16 + 4 >= 20 and 20 >= limit;
            // with mNumFound 35, 20 < 35, so the next page is requested at offset 20. A first page
            // shorter than 20 items never triggers scroll paging.
            if (!mIsLoading && featuredProjectsList != null && visibleItemCount + firstVisibleItemPosition >= totalItemCount &&
                    firstVisibleItemPosition >= 0 && totalItemCount >= limit && featuredProjectsList.size() < mNumFound) {

                mIsLoading = true;
                mListener.getFeaturedRecommendations(offset, limit);
            }
        }
    };

    public void setSectionVisibility(int visibility) {
        // Always hides the inline progress bar, then applies the given visibility to the progress
        // layout and to the section container. Any exception, such as mView still being null
        // before onCreateView, is swallowed.
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (mView.findViewById(R.id.rl_progressLayout) != null)
                mView.findViewById(R.id.rl_progressLayout).setVisibility(visibility);
            if (mView.findViewById(R.id.buy_sections) != null)
                mView.findViewById(R.id.buy_sections).setVisibility(visibility);
        } catch (Exception e) {

        }
    }

    public void setError(String message) {
        // The message is not shown anywhere; the whole section is hidden instead.
        setSectionVisibility(View.GONE);
    }

    public void setFeaturedProjectsList(BannerApiResponse bannerApiResponse) {
        if (bannerApiResponse != null && bannerApiResponse.getFeaturedProjects() != null) {
            for(BannersApiResult item : bannerApiResponse.getFeaturedProjects()) {
                featuredProjectsList.add(item);
            }

            // Example: two pages of 20 items give offset 40, so the next request starts at item
            // 40.
            offset = featuredProjectsList.size();
            featuredRecommendationsRecyclerViewAdapter.setItemCount(offset);
            featuredRecommendationsRecyclerViewAdapter.notifyDataSetChanged();

            // The section stays visible if earlier pages loaded items, even when this page is
            // empty.
            if (offset > 0) {
                setSectionVisibility(View.VISIBLE);
            } else {
                setSectionVisibility(View.GONE);
            }
        } else {
            setError("Coming soon..");
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * FeaturedRecommendationsViewHolder implements this, since setmListener assigns one to this
     * type. It receives the offset and limit for each page request.
     */
    public interface FeaturedSectionListener {
        void getFeaturedRecommendations(int offset, int limit);
    }

    public void setmListener(FeaturedRecommendationsViewHolder featuredRecommendationsViewHolder) {
        this.mListener = featuredRecommendationsViewHolder;
    }
}
