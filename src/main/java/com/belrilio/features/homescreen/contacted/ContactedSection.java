/*
 * Keeps paging state for a list of contacted projects and asks the listener for the next page when
 * the list is scrolled to its end. The scroll listener reads positions from layoutManager. It
 * fires only when no load is in progress and fewer items are held than mNumFound, and then it sets
 * mIsLoading before calling getContactedProjects.
 */
package com.belrilio.features.homescreen.contacted;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.belrilio.R;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;

import java.util.ArrayList;
import java.util.List;

public class ContactedSection {

    public boolean mIsLoading;
    /**
     * Starting at -1 makes size() < mNumFound false for every list size, so no page is requested
     * until a real count is stored.
     */
    public int mNumFound = -1;

    private ContactedSectionListener mListener;
    @BindView(R.id.rv_featured_builders)
    RecyclerView mRecyclerView;
    @BindView(R.id.pb_main)
    ProgressBar progressBar;

    private List<Result> contactedProjectsList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private int offset = 0, limit = 20;

    public ContactedSection() {

    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mIsLoading || contactedProjectsList == null) return;
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // With limit 20, 20 items and 5 visible from position 15, 5 + 15 >= 20 holds, and a
            // page is requested if mNumFound is above 20.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= limit && contactedProjectsList.size() < mNumFound) {
                mIsLoading = true;
                mListener.getContactedProjects(offset, limit);
            }
        }
    };


    public interface ContactedSectionListener {
        void getContactedProjects(int offset, int limit);
    }
}
