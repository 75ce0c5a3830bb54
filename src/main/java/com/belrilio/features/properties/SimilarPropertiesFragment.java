/*
 * Shows a horizontally snapping list of similar property cards and pages through them with the
 * host activity. The host must implement SimilarPropertiesFragmentListener; onAttach casts it, and
 * onViewCreated asks it for the first page with getSimilarProperties(offset, limit). The host
 * hands each page back through setSimilarProjectsList, which appends it to the list shared with
 * the adapter, moves the offset forward and shows the new items. A scroll listener asks for the
 * next page once the last item is visible. A source label derived from the host activity's class
 * goes to the adapter for its tracking and login extras.
 */
package com.belrilio.features.properties;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrilio.R;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.profile.MyDashboardActivity;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.BannerApiMessage;
import com.belrilio.features.shared.models.BannersApiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Similar Projects.
 * Activities containing this fragment MUST implement the {@link SimilarPropertiesFragmentListener}
 * interface.
 *
 * @see SimilarPropertiesFragmentListener
 */
public class SimilarPropertiesFragment extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView, so this and progressBar are usable only after the view
     * is inflated.
     */
    @BindView(R.id.listViewSimilarProjects)
    RecyclerView mRecyclerView;
    @BindView(R.id.pbProjectCard)
    ProgressBar progressBar;

    private int mColumnCount = 1;
    private SimilarPropertiesFragmentListener mListener;
    /**
     * The adapter holds this same list object, so items appended here reach it once its item count
     * is raised.
     */
    private List<BannersApiResult> similarProjectList = new ArrayList<>();
    private SimilarPropertiesListAdapter similarPropertiesListAdapter;

    /**
     * Equals the number of items received so far and is the offset for the next request. It is 0
     * until the first page arrives.
     */
    private int offset = 0;
    private int limit = 20;
    private LinearLayoutManager layoutManager;
    /**
     * True while a scroll-triggered page request is outstanding. It stops onScrolled from sending
     * the same request again.
     */
    private boolean mIsLoading;
    /**
     * Stays "" when the host is none of the four activities checked in onCreateView.
     */
    private String source = "";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SimilarPropertiesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read only when arguments exist; otherwise the default of 1 is kept.
            mColumnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_similar_projects_list, container, false);
        ButterKnife.bind(this, view);

        //Snap helper for snapping to item when scrolling ends horizontally
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setNestedScrollingEnabled(false);

        // The horizontal orientation matches the LinearSnapHelper attached above, which snaps the
        // nearest card into place when a fling ends.
        layoutManager = new CustomLinearLayoutManager(getContext()
                , LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);

        Activity mActivity = getActivity();
        // The host's class becomes the source label that the adapter puts in its authentication
        // intents.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mActivity instanceof PropertyDetailActivity) {
                source = "pdp";
            } else if (mActivity instanceof SRPActivity) {
                source = "srp";
            } else if (mActivity instanceof HomeActivity) {
                source = "HOME";
            } else if (mActivity instanceof MyDashboardActivity) {
                source = "home_buyer_dashboard";
            }
        }

        // onAttach runs before onCreateView, so mListener already holds the host here and the
        // adapter receives it.
        similarPropertiesListAdapter = new SimilarPropertiesListAdapter(getActivity(), similarProjectList
                , mListener, source);
        mRecyclerView.setAdapter(similarPropertiesListAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested once the view exists. The progress bar stays visible until
        // setSimilarProjectsList hides it.
        if (mListener != null) {
            progressBar.setVisibility(View.VISIBLE);
            mListener.getSimilarProperties(offset, limit);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // SimilarPropertiesFragmentListener.
        mListener = (SimilarPropertiesFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface SimilarPropertiesFragmentListener {
        void getSimilarProperties(int offset, int limit);
    }

    /**
     * Appends a page of results from the host. A null message or null result adds nothing, and in
     * both cases the progress bar is hidden.
     */
    public void setSimilarProjectsList(BannerApiMessage similarProjects) {

        if ((similarProjects != null) && (similarProjects.getResult()!=null)) {
            for (BannersApiResult featuredProjects : similarProjects.getResult()) {
                similarProjectList.add(featuredProjects);
            }
            // For example, after two full pages of 20 items the offset is 40, and the next request
            // starts there.
            offset = similarProjectList.size();
            similarPropertiesListAdapter.setItemCount(offset);
            similarPropertiesListAdapter.notifyDataSetChanged();
            // mIsLoading is cleared only here, so it resets only when a non-null result arrives.
            mIsLoading = false;
        } else if (similarProjectList.isEmpty()) {
        }
        progressBar.setVisibility(View.GONE);
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener =
            new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: with limit 20 and 20 items loaded, 2 visible children starting at
                    // position 18 give 18 + 2 >= 20, so the next page is requested. If fewer than
                    // limit items are loaded in total, no further page is requested.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // Fetch the next page once the end of the list is reached
                    if (!mIsLoading && visibleItemCount + firstVisibleItemPosition >= totalItemCount
                            && firstVisibleItemPosition >= 0 && totalItemCount >= limit) {
                        // Set before the request so that the scroll events that keep arriving do
                        // not repeat it.
                        mIsLoading = true;
                        mListener.getSimilarProperties(offset, limit);
                    }
                }
            };

}
