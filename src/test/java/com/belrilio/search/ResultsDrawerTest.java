/*
 * Drives the search results screen's left drawer and its clear-filters button through Robolectric.
 * Results are started with SearchResultsTest.open, and rows in dialogs are tapped with
 * FiltersTest.click. Each test takes the drawer's first adapter row as the drawer view, clicks
 * views inside it, and then checks whether the activity is finishing, which values were saved in
 * Preferences, or which intent was started next. The selected city is written to Preferences
 * before launch, so the screen and the "city" extra agree.
 */
package com.belrilio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrilio.AppTest;
import com.belrilio.R;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Locality;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Message;
import com.belrilio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultsDrawerTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The drawer names the city; picking another city there saves it, closes the results and caches its top suggestions. */
    @Test
    public void drawerChangesTheCity() {
        SRPActivity activity = SearchResultsTest.open("Pune");
        // The drawer is itself a RecyclerView whose whole content sits in the holder at position
        // 0, so every view is looked up inside that one itemView.
        View drawer = ((RecyclerView) activity.findViewById(R.id.left_drawer)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Search in Pune", ((TextView) drawer.findViewById(R.id.city_nav_textview)).getText().toString());

        drawer.findViewById(R.id.cityselector_layout).performClick();
        // The city dialog is added by a fragment transaction; running pending transactions here
        // lets findFragmentByTag return it rather than null.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("city_selection_dialog");
        FiltersTest.click(dialog.getDialog().findViewById(R.id.tv_mumbai));

        assertTrue(activity.isFinishing());
        assertEquals("Mumbai", Preferences.GetSelectedCity(app));
        assertEquals("1", Preferences.GetKeyValue(app, "shouldRefresh"));
        // The top-suggestion list is saved only after the city change, so the test waits for the
        // stored object before reading it, while shouldRefresh is checked at once.
        waitFor(() -> Preferences.getSavedObjectFromPreference(app, "TOP_SUGGESTION_LIST") != null);
        Message top = Preferences.getSavedObjectFromPreference(app, "TOP_SUGGESTION_LIST");
        assertTrue(top.getLocalities().size() > 0);
    }

    /** "More options" folds the drawer's sub-menus away and back; "Privacy policy" opens that page; "Home" closes the results. */
    @Test
    public void drawerMoreOptionsAndHome() {
        SRPActivity activity = SearchResultsTest.open("Pune");
        View drawer = ((RecyclerView) activity.findViewById(R.id.left_drawer)).findViewHolderForAdapterPosition(0).itemView;
        drawer.findViewById(R.id.more_options_layout).performClick();
        // The first click folds the sub-container away to GONE and the second brings it back, so
        // the sections start out open.
        assertEquals(View.GONE, drawer.findViewById(R.id.knowmore_subcontainer).getVisibility());
        drawer.findViewById(R.id.more_options_layout).performClick();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.knowmore_subcontainer).getVisibility());

        drawer.findViewById(R.id.privacy_policy_text_view).performClick();
        assertEquals("https://homes-portal.example/privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        drawer.findViewById(R.id.home_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    /** "Clear filters" drops the bedroom filter and shows the whole city again. */
    @Test
    public void cancelAllFiltersShowsTheWholeCity() throws Exception {
        ArrayList<String> bedrooms = new ArrayList<>();
        bedrooms.add("3");
        Preferences.SaveSelectedCity(app, "Pune");
        Intent intent = new Intent(app, SRPActivity.class).putExtra("city", "Pune").putStringArrayListExtra("bedrooms", bedrooms);
        SRPActivity activity = Robolectric.buildActivity(SRPActivity.class, intent).setup().get();
        // The unfiltered backend ids are the yardstick: with the "3" bedroom filter fewer listings
        // must show, and after clearing exactly this many.
        List<String> all = SearchResultsTest.backendIds("Pune");
        waitFor(() -> !SearchResultsTest.listingIds(activity).isEmpty());
        assertTrue(SearchResultsTest.listingIds(activity).size() < all.size());

        activity.findViewById(R.id.cancel_all_filters).performClick();
        waitFor(() -> SearchResultsTest.listingIds(activity).size() == all.size());
        // With no filter left, the clear button is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cancel_all_filters).getVisibility());
    }
}
