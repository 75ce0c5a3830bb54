/*
 * Drives the featured builders strip on the home screen. onCreateView inflates the section, binds
 * its views with ButterKnife and attaches a horizontal list whose adapter shares
 * featuredBuilderList. onViewCreated requests the first page, and results are delivered by calling
 * setFeaturedBuilderList or setError. setmListener must come first, because the adapter gets
 * mListener when onCreateView runs and onViewCreated does nothing without a listener. mIsLoading
 * blocks overlapping requests, and offset tracks how many builders are held.
 */
package com.belrilio.features.homescreen.featured_builder;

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
import com.belrilio.features.homescreen.item_view_holders.FeaturedBuilderViewHolder;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.FeaturedBuilder;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoLightTextView;
import com.belrilio.network.pojo.ResponseBody.FeaturedBuilders;

import java.util.ArrayList;
import java.util.List;

public class FeaturedBuildersSection {

    private FeaturedBuildersListener mListener;
    public boolean mIsLoading;
    /**
     * Starting at 0 makes size() < mNumFound false, so scrolling requests no further pages until a
     * larger count is stored.
     */
    public int mNumFound = 0;

    @BindView(R.id.rv_featured_builders)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_retry)
    RobotoButton mBtnRetry; //Need to set listener and click action
    @BindView(R.id.tv_error_message)
    RobotoLightTextView tvErrorMessage;
    @BindView(R.id.pb_main)
    ProgressBar progressBar;

    private List<FeaturedBuilder> featuredBuilderList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private FeaturedBuildersRecyclerViewAdapter featuredBuildersRecyclerViewAdapter;
    /**
     * Kept so that setSectionVisibility can toggle the heading and the section container.
     */
    private View mView; //Place holder for other dependent views that has to be refreshed to 'VISIBLE' or 'GONE'
    /**
     * offset equals the held count after each page; limit is both the page size and the minimum
     * count before scroll paging starts.
     */
    private int offset = 0, limit = 8;


    public FeaturedBuildersSection() {
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            // Counts held builders, not the adapter's itemCount.
            int totalItemCount = featuredBuilderList.size();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            if (mIsLoading || featuredBuilderList == null) {
                return;
            }

            // With 8 held and 3 visible from position 5, 3 + 5 >= 8 holds, so offset 8 and limit 8
            // are requested if mNumFound is above 8.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= limit && featuredBuilderList.size() < mNumFound) {
                mIsLoading = true;
                mListener.getFeaturedBuilders(offset, limit);
            }
        }
    };


    public interface FeaturedBuildersListener {

        void getFeaturedBuilders(int offset, int limit);
    }

    /**
     * Inflates the section into the given root layout and sets up the list.
     *
     * @param inflater
     * @param rootViewLayout
     */

    public void onCreateView(LayoutInflater inflater, View rootViewLayout, Activity mActivity) {

        mView = rootViewLayout;

        ViewGroup featuredBuilderSection = (ViewGroup) rootViewLayout.findViewById(R.id.section_featured_builders);

        // With attachToRoot true, inflate returns the container itself, so ButterKnife looks up
        // the ids anywhere inside it.
        final View featuredBuilderView = inflater.inflate(R.layout.fragment_featured_builder_list, featuredBuilderSection, true);
        ButterKnife.bind(this, featuredBuilderView);

        mRecyclerView.setNestedScrollingEnabled(false);
        layoutManager = new CustomLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);

        // Set the adapter
        featuredBuildersRecyclerViewAdapter = new FeaturedBuildersRecyclerViewAdapter(mActivity, featuredBuilderList, mListener);
        mRecyclerView.setAdapter(featuredBuildersRecyclerViewAdapter);


    }

    public void onViewCreated() {

        if (mListener != null) {
            // mIsLoading is set before the request so that a scroll can't start a second one.
            progressBar.setVisibility(View.VISIBLE);
            mIsLoading = true;
            mListener.getFeaturedBuilders(offset, limit);
        }
    }

    public void setSectionVisibility(int visibility) {
        // The progress bar is hidden for any visibility; nothing else changes if onCreateView
        // hasn't run, and exceptions are swallowed.
        try {
            progressBar.setVisibility(View.GONE);
            if (mView == null) return;
            if (mView.findViewById(R.id.cl_section_heading) != null)
                mView.findViewById(R.id.cl_section_heading).setVisibility(visibility);
            if (mView.findViewById(R.id.section_featured_builders) != null)
                mView.findViewById(R.id.section_featured_builders).setVisibility(visibility);
        } catch (Exception ex) {

        }
    }

    /**
     * The message is not shown; the section is hidden when no builders are held.
     */
    public void setError(String message) {
        // With no builders held the whole section is hidden; otherwise the builders stay visible
        // and only the progress bar goes.
        mIsLoading = false;
        if (featuredBuilderList.isEmpty())
            setSectionVisibility(View.GONE);
        else
            progressBar.setVisibility(View.GONE);
    }

    private void setErrorVisibility(int visibility) {

        tvErrorMessage.setVisibility(visibility);
    }

    public void setFeaturedBuilderList(FeaturedBuilders featuredBuildersModel) {

        // A null model or null message counts as no data. Results are appended, so pages
        // accumulate.
        if (featuredBuildersModel != null && featuredBuildersModel.getMessage() != null) {
            setErrorVisibility(View.GONE);
            for (FeaturedBuilder featuredBuilder : featuredBuildersModel.getMessage())
                featuredBuilderList.add(featuredBuilder);
            // After a first page of 8 the offset becomes 8, which the next request sends.
            offset = featuredBuilderList.size();
            // Updated before notifying, because getItemCount returns itemCount rather than the
            // list size.
            featuredBuildersRecyclerViewAdapter.setItemCount(offset);
            featuredBuildersRecyclerViewAdapter.notifyDataSetChanged();
            setSectionVisibility(View.VISIBLE);
        } else if (featuredBuilderList.isEmpty()) {
            setError("Coming soon..");
        }
        progressBar.setVisibility(View.GONE);
        // Clearing the flag last lets the next scroll-triggered request go out.
        mIsLoading = false;
    }

    public void setmListener(FeaturedBuilderViewHolder _mListener) {
        // The assignment compiles only because FeaturedBuilderViewHolder implements
        // FeaturedBuildersListener.
        this.mListener = _mListener;
    }
}
