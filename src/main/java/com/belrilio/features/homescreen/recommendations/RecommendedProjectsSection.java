/*
 * Keeps the list of recommended projects and pages through it as the user scrolls horizontally or
 * vertically. A scroll listener checks the layout manager's positions. When the end is reached and
 * more results exist than are held, it sets mIsLoading and asks the listener for the next slice.
 */
package com.belrilio.features.homescreen.recommendations;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.belrilio.R;
import com.belrilio.features.shared.models.BannersApiResult;

import java.util.ArrayList;
import java.util.List;

public class RecommendedProjectsSection {
    private LinearLayoutManager layoutManager;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    private String source = "";
    private List<BannersApiResult> recommendedProjectsList = new ArrayList<>();
    private int offset = 0;
    /**
     * Public page size; lists shorter than this never start paging.
     */
    public int limit = 18;
    public int mNumFound = 0;
    public boolean mIsLoading;

    public interface RecommendedProjectsSectionListener {
        void getRecommendedProjects(int offset, int limit);
    }

    private RecommendedProjectsSectionListener mListener;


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
            // Same end-of-list test as the other sections: visible + first visible >= total, a
            // valid first position, at least one full page shown, and fewer items held than
            // mNumFound.
            if (!mIsLoading && recommendedProjectsList != null && (visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0) && totalItemCount >= limit && recommendedProjectsList.size() < mNumFound) {
                mIsLoading = true;
                // Offset comes from the items actually held, so 18 loaded items give offset 18
                // even if earlier pages came back short.
                offset = recommendedProjectsList.size();
                mListener.getRecommendedProjects(offset, limit);
            }
        }
    };

}
