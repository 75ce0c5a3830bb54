/*
 * Shows a list of recommended items for whichever activity hosts it, with a spinner while loading
 * and a placeholder when nothing can be shown. The host must implement
 * RecommendedFragmentListener. The fragment calls getRecommendedProjects when its view is created
 * and again on every resume, and the results come back through setRecommendedListedItems. That
 * method either attaches a fresh adapter built from the result list or falls back to loadNoDataUI,
 * whose logged-out variant offers a login button handled in onClick.
 */
package com.belrilio.features.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.recommendations.RecommendedRecyclerViewAdapter;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.BannersApiResult;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.BannersApi;
import com.belrilio.utils.Preferences;

import java.util.ArrayList;

public class RecommendedFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.contactRecycleView)
    RecyclerView mContactRecycleView;

    @BindView(R.id.no_content_action)
    RobotoButton mNoContentAction;

    @BindView(R.id.no_content_text)
    RobotoRegularTextView mNoContentText;

    @BindView(R.id.no_content_icon)
    ImageView mNocontentIcon;

    @BindView(R.id.no_data_layout)
    RelativeLayout mNoDataLayout;


    @BindView(R.id.pb_loading)
    ProgressBar mProgressBar;


    /**
     * Set only in onAttach when the host implements the interface, and cleared in onDetach. While
     * it is null no data is requested, and the spinner shown by onViewCreated or refresh stays
     * visible.
     */
    private RecommendedFragmentListener mListener;

    /**
     * Starts as an empty adapter that is never attached to the RecyclerView;
     * setRecommendedListedItems replaces it with the adapter actually shown.
     */
    private RecommendedRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Tag for the initial adapter, chosen in onCreateView from the host activity's type; it stays
     * empty for any other host.
     */
    private String source = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_recyclerview, container, false);
        ButterKnife.bind(this, view);
        mContactRecycleView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        Activity activity = getActivity();
        // A missing or finishing activity leaves source empty.
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof PropertyDetailActivity) {
                source = "pdp";
            } else if (activity instanceof SRPActivity) {
                source = "srp";
            }else if (activity instanceof HomeActivity) {
                source = "HOME";
            }else if (activity instanceof MyDashboardActivity) {
                source = "home_buyer_dashboard";
            }
        }

        recyclerViewAdapter = new RecommendedRecyclerViewAdapter(getActivity(), new ArrayList<BannersApiResult>(), source, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, so the first display asks the listener twice: once from
        // onViewCreated and once here.
        refresh();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.getRecommendedProjects();
        }
    }

    public void refresh() {
        // Notifies whichever adapter is currently held before the new request; the response
        // arrives later through setRecommendedListedItems.
        recyclerViewAdapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.getRecommendedProjects();
        }
    }


    public void loadNoDataUI() {
        // Any exception, for example from views still null when this is called before
        // onCreateView, is caught and ignored, leaving the views as they were.
        try {
            mNoDataLayout.setVisibility(View.VISIBLE);
            mContactRecycleView.setVisibility(View.GONE);

            // Logged-in users get the placeholder with the action button hidden; INVISIBLE keeps
            // the button's space in the layout.
            if (Preferences.IsLoggedIn(getContext())) {
                mNoContentAction.setVisibility(View.INVISIBLE);
                mNoContentText.setText(getString(R.string.loans_placeholder_text));
                mNocontentIcon.setImageResource(R.drawable.loans);

            }else{

                // Logged-out users get a login prompt with the icon hidden; taps on the button
                // reach onClick, which opens the login screen.
                mNoDataLayout.setVisibility(View.VISIBLE);
                mNocontentIcon.setVisibility(View.INVISIBLE);
                mNoContentText.setVisibility(View.VISIBLE);
                mNoContentText.setText(getString(R.string.recommended_login_txt_logout));
                mNoContentAction.setText(R.string.login_text);
                mNoContentAction.setOnClickListener(this);
            }
            mNoContentAction.setOnClickListener(this);
        }catch (Exception e){

        }
    }

    public void setRecommendedListedItems(BannersApi recommenedResponse) {
        // The spinner is hidden first, so every outcome below ends without it.
        mProgressBar.setVisibility(View.GONE);
        if (recommenedResponse != null) {
            // A null message from getMessage() throws inside this block and, like any other
            // exception, leads to the no-data screen after its stack trace is printed.
            try {
                if (recommenedResponse.getMessage().getResult() != null && recommenedResponse.getMessage().getResult().size() > 0) { // are any recommended items available?
                    mNoDataLayout.setVisibility(View.GONE);
                    mContactRecycleView.setVisibility(View.VISIBLE);
                    // Each non-empty response builds a new adapter over the result list instead of
                    // updating the old one.
                    recyclerViewAdapter = new RecommendedRecyclerViewAdapter(getActivity(), recommenedResponse.getMessage().getResult(), "home_buyer_dashboard", false);
                    mContactRecycleView.setAdapter(recyclerViewAdapter);
                } else {
                    loadNoDataUI();
                }
            } catch (NullPointerException exp) {
                exp.printStackTrace();
                loadNoDataUI();
            } catch (Exception exp) {
                exp.printStackTrace();
                loadNoDataUI();
            }
        }  else {
            loadNoDataUI();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted silently, and mListener stays
        // null.
        if (context instanceof RecommendedFragmentListener) {
            mListener = (RecommendedFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Also clears the imageDownloadListener field of the adapter currently held.
        recyclerViewAdapter.imageDownloadListener = null;
    }

    @Override
    public void onClick(View view) {
        // Only the no-content button is handled. It opens AuthenticationActivity with request code
        // 5, the same value in the after_login extra, and a pageType naming this screen.
        if (view.getId() == R.id.no_content_action) {
            Intent loginIntent= new Intent(getContext(), AuthenticationActivity.class);
            loginIntent.putExtra("pageType", "Dashboard: Recommended fragment");

            loginIntent.putExtra("after_login", 5);
            startActivityForResult(loginIntent, 5);
        }

    }

    /**
     * Callback the fragment uses to ask its host for data; it returns nothing, so results must
     * come back through setRecommendedListedItems.
     */
    public interface RecommendedFragmentListener {
        void getRecommendedProjects();
    }
}
