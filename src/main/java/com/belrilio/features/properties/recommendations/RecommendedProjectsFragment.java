/*
 * Shows a horizontal, snapping row of recommended projects and loads more pages as the user
 * scrolls to the end. onAttach takes the host activity as the data source, onViewCreated asks it
 * for the first page, and the scroll listener asks for later ones. The host answers through
 * setRecommendedProjectsList or setError. recommendedProjectsList is shared with the adapter,
 * offset counts the items loaded so far, and mIsLoading gates new requests. The section's title
 * and container are looked up in the activity's layout, not the fragment's.
 */
package com.belrilio.features.properties.recommendations;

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
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.BannerApiMessage;
import com.belrilio.features.shared.models.BannersApiResult;
import com.belrilio.utils.RafUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendedProjectsFragment extends Fragment {

    @BindView(R.id.projectList) RecyclerView mRecyclerView;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    
    private RecommendedProjectsFragmentListener mListener;
    private RecommendedRecyclerViewAdapter recommendedProjectsRecyclerViewAdapter;
    private LinearLayoutManager layoutManager;
    private int mColumnCount = 1;
    /**
     * Tag passed to the adapter naming the hosting screen; it stays empty for an activity type not
     * matched in onCreateView.
     */
    private String source = "";
    private List<BannersApiResult> recommendedProjectsList = new ArrayList<>();
    private int offset = 0;
    /**
     * Page size for each request, and also the item count the row must reach before scrolling can
     * ask for another page.
     */
    public int limit = 18;
    /**
     * Total results available; the fragment itself never changes it, so paging past the first page
     * depends on it being set above the loaded count.
     */
    public int mNumFound = 0;
    /**
     * Set to true before each request, so further scroll events do not fire another one.
     */
    public boolean mIsLoading;

    public interface RecommendedProjectsFragmentListener {
        void getRecommendedProjects(int offset, int limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommended_projects, container, false);
        ButterKnife.bind(this, view);

        // Set the adapter
        Context context = view.getContext();
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setNestedScrollingEnabled(false);

        layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);

        Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof PropertyDetailActivity) {
                source = "pdp";
            } else if (activity instanceof SRPActivity) {
                source = "srp";
            } else if (activity instanceof HomeActivity) {
                source = "HOME";
            } else if (activity instanceof MyDashboardActivity) {
                source = "home_buyer_dashboard";
            }
        }

        // The adapter gets the same list instance, so items appended in setRecommendedProjectsList
        // appear after notifyDataSetChanged.
        recommendedProjectsRecyclerViewAdapter = new RecommendedRecyclerViewAdapter(getActivity(), recommendedProjectsList, mListener, source);
        mRecyclerView.setAdapter(recommendedProjectsRecyclerViewAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an attached listener nothing is requested; otherwise the spinner shows and the
        // first page is asked for with offset 0 and limit 18.
        if (null != mListener) {
            progressBar.setVisibility(View.VISIBLE);
            mIsLoading = true;
            mListener.getRecommendedProjects(offset,limit);
            RafUtil.log("getRecommendedProjects", "getRecommendedProjects_2");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RecommendedProjectsFragmentListener; any other context
        // fails this cast with a ClassCastException.
        mListener = (RecommendedProjectsFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        recommendedProjectsRecyclerViewAdapter.imageDownloadListener = null;
    }

    /**
     * Hides the spinner, then applies code (View.VISIBLE or View.GONE) to the activity's tv_title
     * and include_recommended_projects views, each only if found. Any exception is swallowed, so a
     * torn-down activity does not crash the caller.
     */
    public void setSectionVisibility(int code)
    {
        try {
            progressBar.setVisibility(View.GONE);

            if (getActivity() != null) {

                if (getActivity().findViewById(R.id.tv_title) != null) {
                    getActivity().findViewById(R.id.tv_title).setVisibility(code);
                }

                if (getActivity().findViewById(R.id.include_recommended_projects) != null) {
                    getActivity().findViewById(R.id.include_recommended_projects).setVisibility(code);
                }
            }
        } catch (Exception  e)
        {

        }
    }

    public void setError(String errorMessage) {
        setSectionVisibility(View.GONE);
    }

    /**
     * Appends the host's page to the shared list and moves offset to the new size; two pages of 18
     * give offset 36 for the next request. A null or result-less message hides the section only
     * when nothing was loaded before, so a failed later page keeps the rows already shown.
     */
    public void setRecommendedProjectsList(BannerApiMessage message) {
        if (message != null && message.getResult() != null) {
            if (message != null && message.getResult() != null) {
                for (BannersApiResult featuredProjects : message.getResult()) {
                    recommendedProjectsList.add(featuredProjects);
                }
            }

            offset = recommendedProjectsList.size();

            if (null != recommendedProjectsRecyclerViewAdapter) {
                recommendedProjectsRecyclerViewAdapter.setItemCount(offset);
                recommendedProjectsRecyclerViewAdapter.notifyDataSetChanged();
            }
            setSectionVisibility(View.VISIBLE);
        } else if (recommendedProjectsList.isEmpty()) {
            setError("Coming soon..");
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

                    // Asks for more once the last visible position reaches the end. With 4
                    // children visible from position 14 of 18 items, 4 + 14 >= 18 triggers it; a
                    // first position of -1 (nothing laid out) is skipped.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    if (!mIsLoading && null != recommendedProjectsList) {
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                            // Paging stops for good if the first page came back shorter than
                            // limit, and it also stops once mNumFound items are loaded.
                            if (totalItemCount >= limit && recommendedProjectsList.size() < mNumFound) {
                                mIsLoading = true;
                                mListener.getRecommendedProjects(offset, limit);
                            }
                        }
                    }
                }
            };
}
