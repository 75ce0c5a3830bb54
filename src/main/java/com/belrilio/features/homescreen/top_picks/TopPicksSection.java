/*
 * Builds and fills the "top picks" row on the home screen. onCreateView inflates the row into the
 * top_picks container and binds its views, then wires a horizontal layout manager, the scroll
 * listener and the adapter over the shared list. onViewCreated asks the listener for the first
 * page. setTopPicksProjectsList adds each response to the list, moves the offset to the list size
 * and shows or hides the section. The scroll listener uses that offset for later pages, so
 * setmListener has to run before onCreateView and onViewCreated, or no request is made.
 */
package com.belrilio.features.homescreen.top_picks;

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
import com.belrilio.features.homescreen.item_view_holders.TopPicksViewHolder;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.BannerApiResponse;
import com.belrilio.features.shared.models.BannersApiResult;

import java.util.ArrayList;
import java.util.List;

public class TopPicksSection {
    private LinearLayoutManager layoutManager;
    private TopPicksRecyclerViewAdapter topPicksRecyclerViewAdapter;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    private List<BannersApiResult> topPicksProjectsList = new ArrayList<>();
    private int offset = 0;
    private int limit = 20;
    public int mNumFound = 0;
    public boolean mIsLoading;
    private View mView;

    /**
     * Must run before any other method that touches views, since the bound fields and
     * layoutManager are null until then.
     */
    public void onCreateView(LayoutInflater inflater, View mLayout, Activity mActivity) {

        mView = mLayout;
        ViewGroup parentLayout = (ViewGroup) mView.findViewById(R.id.top_picks);
        // With attachToRoot true, inflate returns parentLayout itself, so ButterKnife binds
        // against the container that now holds the inflated row.
        View view = inflater.inflate(R.layout.item_homepage_projects, parentLayout,true);
        ButterKnife.bind(this,view);
        mRecyclerView.setNestedScrollingEnabled(true);
        layoutManager = new CustomLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL,false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
        // The adapter receives mListener as it is at this moment; a listener set afterwards is not
        // passed on to it.
        topPicksRecyclerViewAdapter =  new TopPicksRecyclerViewAdapter(mActivity,topPicksProjectsList,mListener);
        mRecyclerView.setAdapter(topPicksRecyclerViewAdapter);
    }



    /**
     * Does nothing when no listener is set, so the progress bar stays hidden and no request is
     * made.
     */
    public void onViewCreated () {
        if(mListener!=null){
        progressBar.setVisibility(View.VISIBLE);
            mIsLoading = true;
            mListener.getTopPicks(offset, limit);
        }
    }


    /**
     * Always hides the progress bar, then applies the given visibility to both the title and the
     * row container. Any exception, such as from views that are gone, is swallowed.
     */
    public void setSectionVisibility(int visibility) {

        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if(mView!=null) {
                if (mView.findViewById(R.id.top_picks_title) != null) {
                    mView.findViewById(R.id.top_picks_title).setVisibility(visibility);
                }
                if (mView.findViewById(R.id.top_picks) != null) {
                    mView.findViewById(R.id.top_picks).setVisibility(visibility);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The message is not shown; an error just hides the whole section.
     */
    public void setError(String message) {
        setSectionVisibility(View.GONE);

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
            int totalItemCount = layoutManager.getItemCount();
            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
            // offset is not advanced here. It was already set to the list size by the last
            // setTopPicksProjectsList call, so the request continues where the data ends.
            if (!mIsLoading && topPicksProjectsList != null && (visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0) && totalItemCount >= limit && topPicksProjectsList.size() < mNumFound) {
                mIsLoading = true;
                mListener.getTopPicks(offset, limit);
            }
        }
    };

    public interface TopPicksSectionListener {
        void getTopPicks(int offset, int limit);
    }

    private TopPicksSectionListener mListener;


    /**
     * For example, a first response of 20 items makes offset 20 and the adapter count 20 and shows
     * the section, so the next scroll request is getTopPicks(20, 20). An empty response leaves
     * offset 0 and hides the section.
     */
    public void setTopPicksProjectsList(BannerApiResponse message) {
        if (message == null || message.getTopPicksProjects() == null) {
            //Set Error
            setError("Coming soon..");
        } else {
            for (BannersApiResult featuredProjects : message.getTopPicksProjects()) {
                topPicksProjectsList.add(featuredProjects);
            }
            offset = topPicksProjectsList.size();
            topPicksRecyclerViewAdapter.setItemCount(offset);
            topPicksRecyclerViewAdapter.notifyDataSetChanged();
            if(offset > 0){setSectionVisibility(View.VISIBLE);}
            else{setSectionVisibility(View.GONE);}

        }
        // Runs on both the error path and the success path, so the spinner never stays up after a
        // response.
        progressBar.setVisibility(View.GONE);

    }

    /**
     * The parameter is a TopPicksViewHolder assigned to a TopPicksSectionListener field, so that
     * holder type has to implement the interface.
     */
    public void setmListener (TopPicksViewHolder mListener) {
        this.mListener = mListener;
    }



}
