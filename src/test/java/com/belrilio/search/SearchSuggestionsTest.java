/*
 * Tests the home search screen's suggestion list in three cases: typed text, the top suggestions
 * shown when no text is typed, and the HBA project picker. Each test starts a HomeSearchActivity
 * and sets text on the toolbar SearchView through type. It reads group titles and rows from the
 * ExpandableListAdapter with groups and children, and taps a row with pick. It then checks the
 * started intent, the saved preferences or the leads on the backend. pick, groups and children are
 * static so that other tests can reuse them.
 */
package com.belrilio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belrilio.AppTest;
import com.belrilio.R;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.search.HomeSearchActivity;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.search.SearchFilterActivity;
import com.belrilio.utils.Preferences;

import java.io.IOException;
import java.time.Duration;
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

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Typing "Ban" in Pune lists the locality Baner; picking it opens the filter screen for it. */
    @Test
    public void typedPrefixListsLocalityAndPickingItOpensTheFilters() {
        Preferences.SaveSelectedCity(app, "Pune");
        HomeSearchActivity activity = type("Ban");
        ExpandableListView list = activity.findViewById(R.id.search_result_list);
        // Titles are read only once "Localities" is present; its index is then looked up, because
        // the group order depends on which kinds of suggestion matched.
        waitFor(() -> groups(list).contains("Localities"));

        int group = groups(list).indexOf("Localities");
        assertEquals(Arrays.asList("Baner"), children(list, group));
        pick(list, "Localities", 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchFilterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("Baner"), next.getStringArrayListExtra("localities"));
        assertEquals("Pune", next.getStringExtra("city"));
    }

    /** Top suggestions come first; a builder opens its results, a project its detail screen and a city is just saved. */
    @Test
    public void topSuggestionsAndBuilderProjectAndCityPicks() {
        Preferences.SaveSelectedCity(app, "Pune");
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.search_result_list);
        // With no text, the three popular groups appear in this order, which makes builders group
        // 2.
        waitFor(() -> groups(list).equals(Arrays.asList("Popular Localities", "Popular Projects", "Popular Builders")));
        String builder = children(list, 2).get(0);
        pick(list, "Popular Builders", 0);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(SRPActivity.class.getName(), results.getComponent().getClassName());
        // A builder row joins name and id with "#!#"; after the split, index 0 is the name and
        // index 1 the id, and the results intent carries each as its own extra.
        assertEquals(builder.split("#!#")[0], results.getStringExtra("builderName"));
        assertEquals(builder.split("#!#")[1], results.getStringExtra("builderId"));

        HomeSearchActivity projects = type("Sahyadri H");
        ExpandableListView projectList = projects.findViewById(R.id.search_result_list);
        waitFor(() -> groups(projectList).contains("Projects"));
        pick(projectList, "Projects", 0);
        Intent detail = shadowOf(projects).getNextStartedActivity();
        assertEquals(PropertyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("L1001", detail.getStringExtra("listingId"));

        HomeSearchActivity cities = type("Mum");
        ExpandableListView cityList = cities.findViewById(R.id.search_result_list);
        waitFor(() -> groups(cityList).contains("Cities"));
        pick(cityList, "Cities", 0);
        // A city pick only stores the city and finishes the screen; no started activity is
        // checked.
        assertEquals("Mumbai", Preferences.GetSelectedCity(app));
        assertTrue(cities.isFinishing());
    }

    /** The HBA picker lists the city's advisory projects, again after a typed letter is cleared; picking one sends the builder a lead. */
    @Test
    public void hbaPickerContactsTheBuilder() throws IOException {
        Preferences.SaveSelectedCity(app, "Pune");
        Intent intent = new Intent(app, HomeSearchActivity.class).putExtra("is_hba", true);
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.search_result_list);
        waitFor(() -> groups(list).contains("Select Your Projects"));
        Map<String, String> hba = new HashMap<>();
        hba.put("city", "Pune");
        // isHbaActive "1" and sortparam "none" make the backend list match the picker rows;
        // backendIds then adds limit and offset to this map.
        hba.put("isHbaActive", "1");
        hba.put("sortparam", "none");
        List<String> expected = SearchResultsTest.backendIds(hba);
        assertEquals(expected.size(), children(list, 0).size());

        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // One typed letter replaces the picker with ordinary suggestions; clearing it must bring
        // back the single picker group with the same number of rows.
        searchView.setQuery("b", false);
        waitFor(() -> groups(list).contains("Localities"));
        searchView.setQuery("", false);
        // Waiting for a non-empty list avoids reading the groups while they are being rebuilt.
        waitFor(() -> !groups(list).isEmpty());
        assertEquals(Arrays.asList("Select Your Projects"), groups(list));
        assertEquals(expected.size(), children(list, 0).size());

        int leads = backend.contacts().size();
        pick(list, "Select Your Projects", 0);
        waitFor(() -> backend.contacts().size() > leads);
        // The new lead sits at index leads, the first after those counted before the pick, and its
        // source must be home-contactbuilder.
        assertEquals("home-contactbuilder", backend.contacts().get(leads).get("userSource").getAsString());
        assertEquals(expected.get(0), backend.contacts().get(leads).get("listing").getAsString());
    }

    private HomeSearchActivity type(String text) {
        // Started without extras, the screen runs in its normal, non-HBA mode.
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Passing false sets the text without submitting it, so only the reaction to the text
        // change runs.
        searchView.setQuery(text, false);
        return activity;
    }

    /** Scrolls to the named group and taps one of its rows, as a user would, once the list has drawn it expanded. */
    static void pick(ExpandableListView list, String group, int row) {
        int index = groups(list).indexOf(group);
        // Selecting the group brings it into view; the loop then idles the main looper 20 ms at a
        // time until the group reports itself expanded, so that its child rows have flat
        // positions.
        list.setSelectedGroup(index);
        waitFor(() -> {
            shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.isGroupExpanded(index);
        });
        // The packed child position is turned into a flat position that counts group headers and
        // the rows of expanded groups; performItemClick with a null view then routes the tap to
        // the child-click handling.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(index, row)), 0);
    }

    static List<String> groups(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            titles.add(adapter.getGroup(i).toString());
        }
        return titles;
    }

    static List<String> children(ExpandableListView list, int group) {
        List<String> rows = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            rows.add(adapter.getChild(group, i).toString());
        }
        return rows;
    }
}
