/*
 * Exercises the search results screen against the test backend: opening a city, paging, sorting,
 * retrying after a server error, and the actions on a listing card. The static helpers open, list,
 * text, listingIds, ids and backendIds are shared with the other search tests. open stores the
 * city, starts the activity and waits for the first page. backendIds asks the REST client
 * directly, so the expected ids come from the same server the screen uses. A server failure is
 * simulated by swapping the backend.url system property while the activity starts.
 */
package com.belrilio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrilio.AppController;
import com.belrilio.AppTest;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.properties.FinalPriceActivity;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.search.PostRequirements;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.utils.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Pune shows the backend's count in the header; an all-city search pages to the end without skipping a listing. */
    @Test
    public void resultsShowTheBackendCountAndPageTwoContinuesWithoutGaps() throws IOException {
        SRPActivity pune = open("Pune");
        // The header puts two spaces between the count and "projects", and the count must equal
        // what the backend returns for Pune with the default sort.
        assertEquals(backendIds("Pune").size() + "  projects in Pune", text(list(pune), 0, R.id.tv_num_projects));

        // An empty city applies no city filter, which yields more than 20 results and so more than
        // one page.
        SRPActivity all = open("");
        List<String> expected = backendIds("");
        assertTrue(expected.size() > 20);
        // View type 1 is the post-requirement card; it sits at position 10 because a card follows
        // each ten listings, which is why listingIds drops entries without an id.
        assertEquals(1, all.srpListViewAdapter.getItemViewType(10));
        // A scroll far past the end makes the screen load further pages; once every backend id is
        // shown, comparing the lists checks both order and that no page was skipped or repeated.
        list(all).scrollBy(0, 100000);
        waitFor(() -> listingIds(all).size() == expected.size());
        assertEquals(expected, listingIds(all));
        // The adapter count includes the cards, so it matches srpResults rather than the id list.
        assertEquals(all.srpResults.size(), all.srpListViewAdapter.getItemCount());
    }

    /** Sorting by price reloads from the first page in rising price order. */
    @Test
    public void sortByPriceReloadsInPriceOrder() throws IOException {
        SRPActivity activity = open("Bangalore");
        activity.findViewById(R.id.btn_sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_price_lh).performClick();
        List<String> expected = backendIds("Bangalore", "price_low_to_high");
        waitFor(() -> listingIds(activity).size() == expected.size());
        assertEquals(expected, listingIds(activity));
        // The chosen sort is kept in the activity's request map under sortparam.
        assertEquals("price_low_to_high", activity.map.get("sortparam"));
    }

    /** Without a server the error page offers Retry, which loads the results once the server is back. */
    @Test
    public void serverErrorShowsRetryThatReloads() {
        SRPActivity activity = openWithoutServer(new Intent(app, SRPActivity.class).putExtra("city", "Chennai"));
        assertEquals(app.getString(R.string.no_server_response), ((TextView) activity.findViewById(R.id.nocontent_text)).getText().toString());
        activity.findViewById(R.id.retry_btn).performClick();
        waitFor(() -> activity.findViewById(R.id.no_data_layout).getVisibility() == View.GONE && !listingIds(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_properties).getVisibility());
    }

    /** A listing-id link opened without a server: Retry, once the server is back, loads just those listings. */
    @Test
    public void serverErrorRetryOfAListingIdLinkLoadsThoseListings() {
        SRPActivity activity = openWithoutServer(new Intent(app, SRPActivity.class).putExtra("dl_srp_listing_ids", "1001,1002"));
        activity.findViewById(R.id.retry_btn).performClick();
        waitFor(() -> activity.findViewById(R.id.no_data_layout).getVisibility() == View.GONE && !listingIds(activity).isEmpty());
        // Retry of an id link reloads by listing ids, not by city, so exactly L1001 and L1002
        // appear in that order.
        assertEquals(Arrays.asList("L1001", "L1002"), listingIds(activity));
    }

    /** Opens the results while the server can't be reached, and waits for the error page. */
    private static SRPActivity openWithoutServer(Intent intent) {
        // The configured URL is saved so the finally block can restore it even if the start or the
        // wait throws; otherwise later tests would keep failing to reach the backend.
        String url = System.getProperty("backend.url");
        // The client is pointed at a local port where the request fails; because the property is
        // restored before any Retry click, Retry reaches the real backend.
        System.setProperty("backend.url", "http://127.0.0.1:9");
        try {
            SRPActivity activity = Robolectric.buildActivity(SRPActivity.class, intent).setup().get();
            // The error layout turning visible shows the failed request was handled before the URL
            // is put back.
            waitFor(() -> activity.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
            return activity;
        } finally {
            System.setProperty("backend.url", url);
        }
    }

    /** Logged in, a card opens the detail screen, shortlists on the server, contacts the builder and opens the price breakup. */
    @Test
    public void cardActionsWhenLoggedIn() throws IOException {
        // Login flag, user id and public key are stored before opening, so the card takes the
        // logged-in path; the key also selects the backend shortlist checked below.
        Preferences.SaveIsLoggedIn(app, true);
        Preferences.SaveUserId(app, "101");
        Preferences.SaveApiPublicKey(app, "key-cards");
        SRPActivity activity = open("Pune");
        Result first = activity.srpResults.get(0);
        View card = list(activity).findViewHolderForAdapterPosition(0).itemView;

        card.findViewById(R.id.tv_project_name).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only what
        // its own click started.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PropertyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getListingId(), detail.getStringExtra("listingId"));

        card.findViewById(R.id.ib_shortlist).performClick();
        waitFor(() -> backend.shortlist("key-cards").contains(first.getListingId()));

        // The lead count is taken before the click so that contacted can tell a new lead from
        // earlier ones.
        int leads = backend.contacts().size();
        card.findViewById(R.id.btn_call_builder).performClick();
        waitFor(() -> contacted(leads, first.getListingId()));

        card.findViewById(R.id.btn_get_true_price).performClick();
        Intent price = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalPriceActivity.class.getName(), price.getComponent().getClassName());
        // The price screen gets the listing id as an int extra, while the detail screen got it as
        // a string.
        assertEquals(first.getListingIdInt().intValue(), price.getIntExtra("listingId", 0));
    }

    /** Logged out, the price breakup and the builder contact go through login and then go on. */
    @Test
    public void cardActionsGoOnAfterLogin() {
        Preferences.SaveIsLoggedIn(app, false);
        SRPActivity activity = open("Pune");
        Result first = activity.srpResults.get(0);
        View card = list(activity).findViewHolderForAdapterPosition(0).itemView;

        card.findViewById(R.id.btn_get_true_price).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
        logIn();
        // Delivering RESULT_OK for the login intent makes the screen carry on with the pending
        // price action.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(FinalPriceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The user is logged out again so that the contact button also takes the login path.
        Preferences.SaveIsLoggedIn(app, false);
        card.findViewById(R.id.btn_call_builder).performClick();
        // Unlike the price login, the contact login is started only after a wait, so the test
        // waits for it before taking the intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent contactLogin = shadowOf(activity).getNextStartedActivity();
        int leads = backend.contacts().size();
        assertEquals(String.valueOf(first.getListingIdInt()), contactLogin.getStringExtra("listingId"));
        logIn();
        // The returned data repeats the listing id, attributes and builder that the login intent
        // carried, and the lead is then sent for that listing.
        shadowOf(activity).receiveResult(contactLogin, Activity.RESULT_OK, new Intent()
                .putExtra("listingId", contactLogin.getStringExtra("listingId"))
                .putExtra("sp_attributes", contactLogin.getStringExtra("sp_attributes"))
                .putExtra("listingBuilder", (ListingBuilder) contactLogin.getParcelableExtra("listingBuilder")));
        waitFor(() -> contacted(leads, first.getListingId()));
    }

    /** The card after every ten listings opens the post-your-requirement form. */
    @Test
    public void postRequirementCardOpensTheForm() {
        SRPActivity activity = open("Pune");
        // The last Pune result is a post-requirement card, as its view type 1 confirms.
        int card = activity.srpResults.size() - 1;
        assertEquals(1, activity.srpListViewAdapter.getItemViewType(card));
        list(activity).scrollToPosition(card);
        // Idling the main looper lets the list lay out the scrolled-to position, so
        // findViewHolderForAdapterPosition does not return null.
        shadowOf(activity.getMainLooper()).idle();
        list(activity).findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.btn_post_requirement).performClick();
        assertEquals(PostRequirements.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void logIn() {
        Preferences.SaveIsLoggedIn(app, true);
        Preferences.SaveUserId(app, "101");
    }

    /** Whether the last lead the backend received, after the first ones, is for this listing from user 101. */
    private static boolean contacted(int before, String listingId) {
        List<com.google.gson.JsonObject> leads = backend.contacts();
        return leads.size() > before && "101".equals(leads.get(leads.size() - 1).get("user").getAsString())
                && listingId.equals(leads.get(leads.size() - 1).get("listing").getAsString());
    }

    static SRPActivity open(String city) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SRPActivity.class);
        intent.putExtra("priceMin", 500000);
        intent.putExtra("priceMax", 50000000);
        intent.putExtra("city", city);
        Preferences.SaveSelectedCity(RuntimeEnvironment.getApplication(), city);
        SRPActivity activity = Robolectric.buildActivity(SRPActivity.class, intent).setup().get();
        // The first page counts as bound once mNumProjectsCount is set and the list has child
        // views.
        waitFor(() -> activity.srpListViewAdapter.mNumProjectsCount != null && list(activity).getChildCount() > 0);
        return activity;
    }

    static RecyclerView list(SRPActivity activity) {
        // The results list is the fragment's root view, cast to RecyclerView.
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.project_fragment).getView();
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    static List<String> listingIds(SRPActivity activity) {
        return ids(activity.srpResults);
    }

    /** The listing ids of the results, leaving out the post-requirement cards. */
    static List<String> ids(List<Result> results) {
        List<String> ids = new ArrayList<>();
        for (Result result : results) {
            // Post-requirement cards carry a null listing id and are skipped; the remaining ids
            // keep result order.
            if (result.getListingId() != null) {
                ids.add(result.getListingId());
            }
        }
        return ids;
    }

    static List<String> backendIds(String city) throws IOException {
        // sort_algo_dynamic is used as the sort when the caller gives none.
        return backendIds(city, "sort_algo_dynamic");
    }

    /** The listing ids the backend finds for the city, in the given order. */
    static List<String> backendIds(String city, String sort) throws IOException {
        Map<String, String> query = new HashMap<>();
        query.put("city", city);
        query.put("sortparam", sort);
        return backendIds(query);
    }

    static List<String> backendIds(Map<String, String> query) throws IOException {
        // This is one request with limit 100 from offset 0, so an expected list never holds more
        // than 100 ids; the caller's map is changed in place and gains these two keys.
        query.put("limit", "100");
        query.put("offset", "0");
        List<String> ids = new ArrayList<>();
        for (Result result : AppController.RestClient().getSearchExact("any", query).execute().body().getMessage().getResult()) {
            ids.add(result.getListingId());
        }
        return ids;
    }
}
