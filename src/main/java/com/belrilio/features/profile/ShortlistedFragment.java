/*
 * Shows the user's shortlisted properties in a list, with a spinner while loading and a
 * placeholder when the list is empty or unreadable. The host must implement
 * ShortlistedFragmentListener. On view creation and on every resume the fragment calls
 * getShortListedProperties with a limit taken from the stored favourites count and an offset of
 * "0", and the response comes back through setShortListedItems. That method attaches a new adapter
 * over the listing results or falls back to loadNoDataUI, whose button opens search or the login
 * screen depending on login state.
 */
package com.belrilio.features.profile;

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
import com.belrilio.features.search.HomeSearchActivity;
import com.belrilio.features.search.SRPListViewAdapter;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.shortlist.ShortlistApi;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.SnowPlowUtil;

import java.util.HashMap;
import java.util.Map;

public class ShortlistedFragment extends Fragment implements View.OnClickListener {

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
     * Both are sent as strings. limit follows the stored favourites count, keeping "100" when that count is zero.
     */
    private String limit = "100";
    /**
     * Only ever "0" in this class; refresh resets it before each request.
     */
    private String offset = "0";

    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach. While
     * it is null no request is made and the spinner stays up.
     */
    private ShortlistedFragmentListener mListener;

    /**
     * Starts over a null list with the dashboard tag and is not attached. setShortListedItems
     * replaces it with the shown adapter, and refresh and onActivityResult act on whichever
     * adapter is held.
     */
    private SRPListViewAdapter recyclerViewAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_recyclerview, container, false);
        ButterKnife.bind(this, view);
        mContactRecycleView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        recyclerViewAdapter = new SRPListViewAdapter(getActivity(), null, "home_buyer_dashboard");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar.setVisibility(View.VISIBLE);
        // Computes the limit before the first request so it matches the favourites count at that
        // moment.
        updateLimit();
        if (mListener != null) {
            mListener.getShortListedProperties(limit, offset);
        }
    }

    private void updateLimit() {
        // Example: a stored count of 12 becomes "12"; the fallback is chosen by string comparison
        // with "0".
        String count = String.valueOf(BookmarkedItem.getFavPropertiesCount(getContext()));
        limit = "0".equals(count) ? "100" : count;
    }

    public void refresh() {
        // Always restarts from the first page and takes the current favourites count as the limit.
        offset = "0";
        updateLimit();
        // Setting the count to zero and notifying clears the shown rows while the new request is
        // pending.
        recyclerViewAdapter.setItemCount(0);
        recyclerViewAdapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.getShortListedProperties(limit, offset);
        }
    }


    public void loadNoDataUI() {
        // Any exception, for example from views still null when this is called before
        // onCreateView, is caught and ignored.
        try {
            // INVISIBLE keeps the spinner's space, while setShortListedItems uses GONE before it
            // calls this method.
            mProgressBar.setVisibility(View.INVISIBLE);
            mNoDataLayout.setVisibility(View.VISIBLE);
            mContactRecycleView.setVisibility(View.GONE);
            // The action button is shown in both states; only its label and what onClick does with
            // it differ.
            mNoContentAction.setVisibility(View.VISIBLE);
            if (Preferences.IsLoggedIn(getContext())) {
                mNoContentAction.setText(getString(R.string.empty_shortlisted_text));
                mNoContentText.setText(getString(R.string.empty_shortlisted_desc));
                mNocontentIcon.setImageResource(R.drawable.empty_short);

            }  else {

                        // Logged-out users see the login prompt and the login label, with the icon
                        // made visible but its image unchanged.
                        mNoDataLayout.setVisibility(View.VISIBLE);
                        mNocontentIcon.setVisibility(View.VISIBLE);
                        mNoContentText.setVisibility(View.VISIBLE);
                        mNoContentText.setText(getString(R.string.recommended_login_txt_logout));
                        mNoContentAction.setText(R.string.login_text);
                        mNoContentAction.setOnClickListener(this);
                    }

            mNoContentAction.setOnClickListener(this);
        }catch (Exception e){

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the adapter currently held: the one
        // most recently attached, or the initial unattached one.
        recyclerViewAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.no_content_action) {
            // Login state is read again on each tap, so the button acts on the current state even
            // if its label was set before a login or logout.
            if (Preferences.IsLoggedIn(getContext())) {
                startActivity(new Intent(getContext(), HomeSearchActivity.class));
                // Opens search first, then logs the same page type through both MixPanelUtil and
                // SnowPlowUtil.
                Map<String, String> properties = new HashMap<>();
                properties.put("eventType", "SEARCH CLICK");
                properties.put("pageType", "Shortlisted fragment: no data - Search Now");
                MixPanelUtil.trackEvent("Search Bar Tabbed In", properties);
                SnowPlowUtil.trackSearchClick_snowplow("Shortlisted fragment: no data - Search Now", getActivity());
            }else{
                // Logged-out path: opens the login screen with request code 5, which is repeated
                // in the after_login extra.
                Intent loginIntent= new Intent(getContext(), AuthenticationActivity.class);

                loginIntent.putExtra("pageType", "Dashboard: Shortlist fragment");
                loginIntent.putExtra("after_login", 5);
                startActivityForResult(loginIntent, 5);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume calls refresh, so the first display requests data twice: once from
        // onViewCreated and once here.
        refresh();

    }

    public void setShortListedItems(ShortlistApi shortlistApi) {
        // Guards against a call made while mProgressBar is unbound, for example before
        // onCreateView.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (shortlistApi != null) {
            // A null at any step of the getResponse().getListings().getMessage() chain throws and
            // ends in the no-data screen, as does any other exception.
            try {
                if (shortlistApi.getResponse().getListings().getMessage().getResult() != null && shortlistApi.getResponse().getListings().getMessage().getResult().size() > 0) { // is any shortlisted items are available?
                    mNoDataLayout.setVisibility(View.GONE);
                    mContactRecycleView.setVisibility(View.VISIBLE);
                    // Each non-empty result gets a new adapter instead of updating the current
                    // one.
                    recyclerViewAdapter = new SRPListViewAdapter(getActivity(), shortlistApi.getResponse().getListings().getMessage().getResult(), "home_buyer_dashboard");
                    mContactRecycleView.setAdapter(recyclerViewAdapter);
                } else {
                    loadNoDataUI();
                }
            } catch (Exception e){
                loadNoDataUI();
            }
        } else {
            loadNoDataUI();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Other hosts are accepted silently and leave mListener null.
        if (context instanceof ShortlistedFragmentListener) {
            mListener = (ShortlistedFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Also clears imageDownloadListener on the adapter currently held.
        recyclerViewAdapter.imageDownloadListener = null;
    }

    /**
     * Callback to the host. Limit and offset are passed as strings, and because it returns
     * nothing, the data must come back through setShortListedItems.
     */
    public interface ShortlistedFragmentListener {
        void getShortListedProperties(String limit,String offset);

    }

}
