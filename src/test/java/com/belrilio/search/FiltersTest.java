/*
 * Tests the search filter screen and its locality and builder pickers against the backend that
 * SearchResultsTest queries. Before each test, property types are put into Realm and possession
 * ranges into preferences, because the filter screen builds its type and possession sections from
 * them. Each test builds SearchFilterActivity from an intent, taps tagged views and presses the
 * filter button through click(). It then reads what the screen sends, which is either the result
 * intent for the results screen or the search intent it starts next. pick() runs the picker screen
 * on its own and returns its result intent, which is then given to the filter screen.
 */
package com.belrilio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrilio.AppTest;
import com.belrilio.R;
import com.belrilio.features.search.AddFromSearchActivity;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.search.SearchFilterActivity;
import com.belrilio.features.shared.models.PropertyType;
import com.belrilio.network.pojo.ResponseBody.searchExact.Listing;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RealmUtills;

import io.realm.Realm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest extends AppTest {

    /**
     * The application context, used for preferences and for building intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void storePropertyTypes() throws Exception {
        // Runs before every test, so each one starts from the same four property types and four
        // possession ranges.
        storeMetadata();
    }

    /** What the splash screen stores from the backend's metadata: property types and possession ranges. */
    static void storeMetadata() throws Exception {
        Realm realm = RealmUtills.getRealm();
        realm.beginTransaction();
        // Deleting all PropertyType rows first leaves exactly these four whenever the method runs
        // again, including the calls from PostRequirementsTest.
        realm.delete(PropertyType.class);
        realm.createAllFromJson(PropertyType.class, new JSONArray("[{id:1,name:'Apartment'},{id:2,name:'Villa'},{id:4,name:'Row House'},{id:6,name:'Plot'}]"));
        realm.commitTransaction();
        // The ranges are saved as one comma-separated string; "Within a year" is the tag the
        // budget test looks for.
        Preferences.SavePossessionDateRanges(RuntimeEnvironment.getApplication(), "Ready to Occupy,Within a year,In 1 to 2 Years,In 2+ years");
    }

    /** Choosing 3 BHK on the filter screen reruns the search with only listings that have a 3-bedroom unit. */
    @Test
    public void bhkFilterLeavesOnlyThoseListings() throws Exception {
        SRPActivity srp = SearchResultsTest.open("Pune");
        srp.findViewById(R.id.btn_filter).performClick();
        // The filter intent is kept so that the filter's result can be delivered back to the
        // results screen against it.
        Intent filterIntent = shadowOf(srp).getNextStartedActivity();
        SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, filterIntent).setup().get();

        // Each bedroom option is tagged with its count.
        filter.findViewById(R.id.view_bedrooms).findViewWithTag("3").performClick();
        click(filter.findViewById(R.id.btn_filter));
        // The filter screen's result intent is handed to the results screen as if the filter had
        // just returned.
        shadowOf(srp).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        Map<String, String> query = new HashMap<>();
        query.put("city", "Pune");
        query.put("bedrooms", "3");
        int expected = SearchResultsTest.backendIds(query).size();
        // The expected count comes from the backend queried with the same filter, and it must be
        // below the unfiltered count, which proves the filter actually removes listings.
        assertTrue(expected < SearchResultsTest.backendIds("Pune").size());
        waitFor(() -> SearchResultsTest.listingIds(srp).size() == expected);
        // Results without a listing id are skipped; every other result must have at least one unit
        // with three bedrooms.
        for (Result result : srp.srpResults) {
            if (result.getListingId() != null) {
                boolean three = false;
                for (Listing listing : result.getListings()) {
                    three |= "3".equals(listing.getNoOfBedrooms());
                }
                assertTrue(result.getListingName(), three);
            }
        }
        // The header on the first row starts with the count followed by " 3BHK".
        assertTrue(SearchResultsTest.text(SearchResultsTest.list(srp), 0, R.id.tv_num_projects).startsWith(expected + " 3BHK"));
    }

    /** The pickers add a locality with its neighbours and a builder; the search then carries both, with the builder id. */
    @Test
    public void localityAndBuilderPickersFeedTheSearch() {
        // With from_activity "1", the filter button starts SRPActivity, as checked at the end; the
        // budget test uses "0" and reads a result intent instead.
        Preferences.SaveSelectedCity(app, "Pune");
        Intent intent = new Intent(app, SearchFilterActivity.class).putExtra("from_activity", "1").putExtra("city", "Pune");
        SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, intent).setup().get();

        click(filter.findViewById(R.id.txtaddlocality));
        Intent picker = shadowOf(filter).getNextStartedActivity();
        shadowOf(filter).receiveResult(picker, Activity.RESULT_OK, pick(picker, "Kha", "Localities"));
        // Picking Kharadi also brings in neighbouring localities such as Baner, and the
        // add-locality row is hidden once a locality is chosen.
        assertNotNull(filter.findViewById(R.id.locality_names).findViewWithTag("Kharadi"));
        assertNotNull(filter.findViewById(R.id.neighbor_localities).findViewWithTag("Baner"));
        assertEquals(View.GONE, filter.findViewById(R.id.addLocality).getVisibility());

        click(filter.findViewById(R.id.txtAddBuilder));
        picker = shadowOf(filter).getNextStartedActivity();
        shadowOf(filter).receiveResult(picker, Activity.RESULT_OK, pick(picker, "Sah", "Builders"));

        click(filter.findViewById(R.id.btn_filter));
        Intent search = shadowOf(filter).getNextStartedActivity();
        assertEquals(SRPActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Arrays.asList("Kharadi"), search.getStringArrayListExtra("localities"));
        assertEquals(Arrays.asList("Sahyadri Developers"), search.getStringArrayListExtra("builders"));
        // The builder's id is sent in a separate list next to the builder's name.
        assertEquals(Arrays.asList("11"), search.getStringArrayListExtra("builderIds"));
    }

    /** The budget comes back as it was given; only plots hides the bedroom and possession sections, another type brings them back. */
    @Test
    public void budgetIsKeptAndPlotsOnlyHidesBedroomsAndPossession() {
        Intent intent = new Intent(app, SearchFilterActivity.class).putExtra("from_activity", "0")
                .putExtra("priceMin", 2500000).putExtra("priceMax", 10000000);
        SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, intent).setup().get();
        // The minimum is shown in the app's amount format, so the expected text is built with the
        // same formatter.
        assertEquals(AppMethods.GetAmountStringWithDecimal(2500000), ((TextView) filter.findViewById(R.id.budget_min)).getText().toString());
        View types = filter.findViewById(R.id.property_types);
        assertNotNull(filter.findViewById(R.id.possession_date).findViewWithTag("Within a year"));

        // Tag 6 is Plot in storeMetadata, and choosing only plots hides the bedroom and possession
        // sections.
        types.findViewWithTag("6").performClick();
        assertEquals(View.GONE, filter.findViewById(R.id.view_bedrooms).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.possession_date).getVisibility());
        // Adding Apartment (tag 1) to the selection brings the bedrooms section back.
        types.findViewWithTag("1").performClick();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.view_bedrooms).getVisibility());

        click(filter.findViewById(R.id.btn_filter));
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(2500000, result.getIntExtra("priceMin", 0));
        assertEquals(10000000, result.getIntExtra("priceMax", 0));
        // The types come back as strings in the order they were tapped.
        assertEquals(Arrays.asList("6", "1"), result.getStringArrayListExtra("propertyTypes"));
    }

    /** Clicks a ButterKnife-bound view and lets the main looper re-enable its shared debouncing. */
    static void click(View view) {
        view.performClick();
        // Without this idle, a second click() in the same test could be ignored.
        shadowOf(view.getContext().getMainLooper()).idle();
    }

    /** Types the prefix in the picker and taps the first row of the group; returns what the picker sends back. */
    private static Intent pick(Intent picker, String prefix, String group) {
        AddFromSearchActivity activity = Robolectric.buildActivity(AddFromSearchActivity.class, picker).setup().get();
        // The search box is the action view of a menu item in the toolbar.
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_view).getActionView();
        // false sets the query without submitting it, so the suggestions come from typing alone.
        searchView.setQuery(prefix, false);
        ExpandableListView list = activity.findViewById(R.id.app_drawer_recycler);
        // The wait checks the children of group 0, the first group, which is not necessarily the
        // group asked for.
        waitFor(() -> SearchSuggestionsTest.groups(list).contains(group) && list.getExpandableListAdapter().getChildrenCount(0) > 0);
        SearchSuggestionsTest.pick(list, group, 0);
        // Picking a row finishes the picker, so its result intent is ready to return.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }
}
