/*
 * Tests the search results screen opened in map view ("cView" set to SRP_MAP): where the markers
 * go, the card a marker opens, the login step before the price breakup, sorting on the map, and
 * the toggle back to the list. field() reaches the map fragment's private renderer and cluster
 * manager, so each result's marker can be looked up and clicked without drawing anything. The
 * results are compared with the backend's ids for the bounding box the screen sent. The looper is
 * idled after each load so that the toggle finds the list ready.
 */
package com.belrilio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrilio.AppTest;
import com.belrilio.R;
import com.belrilio.features.search.MapViewFragment;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.search.TruePriceActivity;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.utils.Preferences;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.time.Duration;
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
public class MapSearchTest extends AppTest {

    /**
     * Opened in map view, Pune's results get one marker each; a marker shows its card, whose price breakup goes on
     * after login; the list view then has the count header.
     */
    @Test
    public void mapShowsOneMarkerPerResultAndItsCard() throws Exception {
        Preferences.SaveSelectedCity(RuntimeEnvironment.getApplication(), "Pune");
        Preferences.SaveIsLoggedIn(RuntimeEnvironment.getApplication(), false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SRPActivity.class).putExtra("city", "Pune").putExtra("cView", "SRP_MAP");
        SRPActivity activity = Robolectric.buildActivity(SRPActivity.class, intent).setup().get();
        MapViewFragment map = (MapViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.project_fragment);
        TextView resultText = activity.findViewById(R.id.map_view_animated_result_text);
        // The text starts with "Showing" only once the map's search has been answered.
        waitFor(() -> resultText.getText().toString().startsWith("Showing"));

        Map<String, String> inView = new HashMap<>();
        inView.put("city", "Pune");
        // The backend is asked with the same bounding box the screen sent, because the map only
        // loads results inside its view.
        inView.put("bBoxCordinates", activity.map.get("bBoxCordinates"));
        List<String> expected = SearchResultsTest.backendIds(inView);
        assertEquals("Showing " + expected.size() + " properties", resultText.getText().toString());
        assertEquals(expected, SearchResultsTest.ids(map.srpResults));
        DefaultClusterRenderer<Result> renderer = field(map, "mPropertyRenderer");
        for (Result result : map.srpResults) {
            // Positions are compared as strings, so each marker must sit exactly on its result's
            // position.
            assertEquals(result.getPosition().toString(), renderer.getMarker(result).getPosition().toString());
        }

        Result first = map.srpResults.get(0);
        Marker marker = renderer.getMarker(first);
        ClusterManager<Result> clusters = field(map, "mClusterManager");
        // The click goes straight to the cluster manager with the first result's marker.
        clusters.onMarkerClick(marker);
        RecyclerView cards = activity.findViewById(R.id.map_view_recycler_view);
        // The tapped result's card is expected at adapter position 1, so the wait is for that view
        // holder to be bound.
        waitFor(() -> cards.getVisibility() == View.VISIBLE && cards.findViewHolderForAdapterPosition(1) != null);
        View card = cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(first.getListingName(), ((TextView) card.findViewById(R.id.tvProjectName)).getText().toString());

        card.findViewById(R.id.btnGetTruePrice).performClick();
        // While logged out, the price button starts login first; after a RESULT_OK with the
        // preference set to logged in, the screen goes on to TruePriceActivity.
        Intent login = shadowOf(activity).getNextStartedActivity();
        Preferences.SaveIsLoggedIn(activity, true);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(TruePriceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // One second of looper time lets pending map work settle before the toggle is pressed.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.toggle_btn).performClick();
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView list = SearchResultsTest.list(activity);
        assertNotNull(list.findViewHolderForAdapterPosition(0));
        // The list header counts all results for Pune, not only those inside the map's bounds.
        assertTrue(SearchResultsTest.text(list, 0, R.id.tv_num_projects).startsWith(SearchResultsTest.backendIds("Pune").size() + " "));
    }

    /** Without a city extra and with the filter's default budget, the map searches the selected city with no price limits. */
    @Test
    public void mapFallsBackToTheSelectedCityAndTheListsBudgetRules() {
        Preferences.SaveSelectedCity(RuntimeEnvironment.getApplication(), "Bangalore");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SRPActivity.class)
                .putExtra("priceMin", 500000).putExtra("priceMax", 50000000).putExtra("cView", "SRP_MAP");
        SRPActivity activity = Robolectric.buildActivity(SRPActivity.class, intent).setup().get();
        TextView resultText = activity.findViewById(R.id.map_view_animated_result_text);
        waitFor(() -> resultText.getText().toString().startsWith("Showing"));

        // With no city extra, the city comes from the saved selection.
        assertEquals("Bangalore", activity.map.get("city"));
        assertFalse(activity.map.containsKey("priceMin") || activity.map.containsKey("priceMax"));
        // The progress bar is hidden once the search has been answered.
        assertEquals(View.GONE, activity.findViewById(R.id.circularProgressbar).getVisibility());
    }

    /** A sort while the map shows reloads the results; the List/Map toggle then still switches to the list. */
    @Test
    public void toggleSwitchesToTheListAfterASortOnTheMap() {
        Preferences.SaveSelectedCity(RuntimeEnvironment.getApplication(), "Pune");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SRPActivity.class).putExtra("city", "Pune").putExtra("cView", "SRP_MAP");
        SRPActivity activity = Robolectric.buildActivity(SRPActivity.class, intent).setup().get();
        TextView resultText = activity.findViewById(R.id.map_view_animated_result_text);
        waitFor(() -> resultText.getText().toString().startsWith("Showing"));

        activity.findViewById(R.id.btn_sort).performClick();
        // Picks the price low-to-high option in the sort dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_price_lh).performClick();
        // Both the list's request (its spinner) and the map's own, in the new bounds, have been answered.
        waitFor(() -> activity.findViewById(R.id.circular_progress_bar).getVisibility() == View.GONE
                && "price_low_to_high".equals(activity.map.get("sortparam")) && activity.map.containsKey("bBoxCordinates")
                && resultText.getText().toString().startsWith("Showing"));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.findViewById(R.id.toggle_btn).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The fragment's tag tells which view is showing.
        assertEquals("List View", activity.getSupportFragmentManager().findFragmentById(R.id.project_fragment).getTag());
        assertNotNull(SearchResultsTest.list(activity).findViewHolderForAdapterPosition(0));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // The field is always looked up on MapViewFragment, so owner must be that fragment;
        // because of the unchecked cast, a wrong T only fails where the caller uses the value.
        java.lang.reflect.Field field = MapViewFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
