/*
 * Builds a tabbed dashboard whose tab labels come from a constant array, with one tab per entry.
 * Each tab selection creates a new fragment and swaps it into the container. Two of those
 * fragments call back here through listener interfaces to fetch their data. The activity makes the
 * network call and passes the parsed result, or null on any failure, to the fragment reference it
 * last created. The shortlist tab's label carries a local count that updateTabItemCount refreshes.
 */
package com.belrilio.features.profile;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.HomeBottomBarFragment;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.network.pojo.ResponseBody.BannersApi;
import com.belrilio.network.pojo.ResponseBody.shortlist.ShortlistApi;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.SnowPlowUtil;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home buyer's dashboard: one tab per AppConstant.MYDASHBOARD_TABS entry. The shortlist and the
 * recommendations are loaded here for their fragments; the contacted tab loads its own list.
 */
public class MyDashboardActivity extends AppCompatActivity implements ShortlistedFragment.ShortlistedFragmentListener, RecommendedFragment.RecommendedFragmentListener {

    /**
     * Tab labels are the array entries themselves, so a tab's position indexes the same array in
     * showTab.
     */
    private TabLayout mTabLayout;
    /**
     * Points at the most recently created shortlist fragment; each selection of that tab replaces
     * it with a new one.
     */
    private ShortlistedFragment mShortlistedFragment;
    private RecommendedFragment mRecommendedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.dashboard_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTabLayout = (TabLayout) findViewById(R.id.dashboard_tabs);
        for (String tab : AppConstant.MYDASHBOARD_TABS) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tab));
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab is shown directly because adding the listener does not fire for the
        // already-selected tab; the label count is set after the tabs exist, as getTabAt(0) needs
        // them.
        showTab(0);
        updateTabItemCount();
    }

    /**
     * A new fragment is made on every selection, so returning to a tab reloads it from scratch.
     */
    private void showTab(int position) {
        Fragment fragment;
        // Chooses by label, not by position: an entry other than the two named labels falls to the
        // default branch.
        switch (AppConstant.MYDASHBOARD_TABS[position]) {
            case "SHORTLISTED":
                fragment = mShortlistedFragment = new ShortlistedFragment();
                break;
            case "RECOMMENDED":
                fragment = mRecommendedFragment = new RecommendedFragment();
                break;
            default:
                // Any other tab shows the shared fragment configured for contacted items through
                // its "Item Type" argument.
                fragment = new HomeBottomBarFragment();
                Bundle args = new Bundle();
                args.putString("Item Type", "CONTACTED");
                fragment.setArguments(args);
                break;
        }
        // Replace removes whatever fragment was there; commit is asynchronous, so the new fragment
        // is not attached when this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_container, fragment).commit();
    }

    /**
     * Shows the number of locally shortlisted properties on the shortlist tab.
     */
    public void updateTabItemCount() {
        // Rebuilds the label from the array entry each time, so repeat calls replace the count
        // rather than append: an entry L with 3 local shortlisted properties reads "L (3)".
        mTabLayout.getTabAt(0).setText(AppConstant.MYDASHBOARD_TABS[0] + " (" + BookmarkedItem.getFavPropertiesCount(this) + ")");
    }

    @Override
    public void getShortListedProperties(String limit, String offset) {
        // Runs asynchronously; the fragment receives the result through setShortListedItems.
        AppController.RestClient().getShortlistedItems(Preferences.GetApiPublicKey(this), limit, offset).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ShortlistApi shortlistApi = null;
                try {
                    // A non-2xx status or empty body leaves shortlistApi null, so the fragment
                    // gets null just as it does on a parse error or network failure.
                    if (response.isSuccessful() && response.body() != null) {
                        // The body can be read only once; it is consumed here.
                        shortlistApi = new Gson().fromJson(response.body().string(), ShortlistApi.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mShortlistedFragment.setShortListedItems(shortlistApi);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mShortlistedFragment.setShortListedItems(null);
            }
        });
    }

    @Override
    public void getRecommendedProjects() {
        Map<String, String> params = new ArrayMap<>();
        // The stored city is trimmed before sending, so stray spaces around it do not reach the
        // query.
        params.put("city", Preferences.GetSelectedCity(this).trim());
        params.put("sortparam", "reco_algo");
        String userId = Preferences.GetUserId(this);
        // GetUserId must not return null here, since isEmpty is called on it; an empty id falls
        // back to the analytics domain id so the request always carries some user.
        params.put("userId", userId.isEmpty() ? SnowPlowUtil.getDomainUid() : userId);
        params.put("callingQueueId", Preferences.GetCallingQueueId(this));
        params.put("priceType", "final");
        // Asks for the first 8 recommendations only.
        params.put("limit", "8");
        params.put("offset", "0");
        AppController.RestClient().getRecommendedProjects(Preferences.GetApiPublicKey(this), params).enqueue(new Callback<BannersApi>() {
            @Override
            public void onResponse(Call<BannersApi> call, Response<BannersApi> response) {
                // Retrofit's body() is null for non-2xx responses, so HTTP errors also reach the
                // fragment as null.
                mRecommendedFragment.setRecommendedListedItems(response.body());
            }

            @Override
            public void onFailure(Call<BannersApi> call, Throwable t) {
                mRecommendedFragment.setRecommendedListedItems(null);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this activity instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
