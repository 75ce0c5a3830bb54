/*
 * Tests the parts of the listing detail screen that open other screens or load lists of their own:
 * the gallery, the full map, the neighbourhood section, and the similar and recommended strips.
 * Map contents are read by reflection: markers() takes a screen's mGoogleMap field and reads that
 * map's private mMarkers list to get the marker titles. A login is simulated in steps: the test
 * captures the login intent the screen starts, changes the logged-in preference, and returns a
 * result with receiveResult. The test then checks the contact or shortlist entries the backend
 * recorded.
 */
package com.belrilio.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrilio.R;
import com.belrilio.features.properties.GalleryActivity;
import com.belrilio.features.properties.MapActivity;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.utils.Preferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gallery, map, neighbourhood and the similar and recommended strips. */
@RunWith(RobolectricTestRunner.class)
public class PropertyStripsAndMapsTest extends ListingTest {

    /** Titles of the markers on the map a screen shows (the maps stand-in draws nothing to look at). */
    static List<String> markers(Object screen) throws Exception {
        // getDeclaredField only looks at the screen's own class, so the field must be declared
        // there and not inherited; this holds for both the MapActivity and the neighbourhood
        // fragment passed in.
        Field map = screen.getClass().getDeclaredField("mGoogleMap");
        map.setAccessible(true);
        Field markers = GoogleMap.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        List<String> titles = new ArrayList<>();
        // Each element is cast to Marker and only its title is kept; a map without markers gives
        // an empty list.
        for (Object marker : (List<?>) markers.get(map.get(screen))) titles.add(((Marker) marker).getTitle());
        return titles;
    }

    @Test
    public void thumbnailOpensTheGalleryWhoseContactButtonContactsTheBuilder() {
        logIn();
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        // "1/5" on the thumbnail agrees with the five gallery pages checked below.
        assertEquals("1/5", text(pdp, R.id.detail_image_thumbnail));
        pdp.findViewById(R.id.detail_image_thumbnail).performClick();
        GalleryActivity gallery = start(next(pdp), GalleryActivity.class);
        assertEquals(5, ((ViewPager) gallery.findViewById(R.id.gallery_slider)).getAdapter().getCount());
        assertEquals("Elevation (1/5)", text(gallery, R.id.image_tag));

        // The contact count is taken before the tap and passed to newContact, so only the contact
        // this tap adds is examined.
        int before = backend.contacts().size();
        gallery.findViewById(R.id.button_contact_builder_now).performClick();
        assertEquals("L1001", newContact(before).get("listing").getAsString());
    }

    @Test
    public void mapShowsTheListingsSchoolsWhenThatTabIsPicked() throws Exception {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        pdp.findViewById(R.id.detail_show_map).performClick();
        MapActivity map = start(next(pdp), MapActivity.class);
        RecyclerView options = map.findViewById(R.id.list_neighbourhood_options);
        // The four neighbourhood options load later, and the taps below need all four rows to be
        // bound.
        waitFor(() -> options.getChildCount() == 4);

        tapRow(options, "Hospitals");
        assertTrue(markers(map).contains("Sahyadri Care Hospital"));
        tapRow(options, "Schools");
        assertTrue(markers(map).containsAll(Arrays.asList("Orchid Public School", "Baner Vidya Mandir")));
        // Picking Schools replaces the hospital marker instead of adding schools beside it.
        assertFalse(markers(map).contains("Sahyadri Care Hospital"));
    }

    /** Near 18.559, 73.8388 only a hospital lies within 5 km: the map opens on it, the first and only option. */
    @Test
    public void mapWithoutSchoolsNearShowsTheFirstOptionsPlaces() throws Exception {
        // The option row picked on an earlier map is kept in a static; a new screen starts from the first row.
        setStatic(Class.forName("com.belrilio.features.properties.NeighbourhoodAdapter"), "mSelectedPosition", 0);
        // The map is started directly with coordinates, id and city as extras, without going
        // through the detail screen.
        Intent intent = new Intent(app, MapActivity.class).putExtra("listing_latitude", 18.559).putExtra("listing_longitude", 73.8388)
                .putExtra("listingId", "1001").putExtra("city", "Pune");
        MapActivity map = start(intent, MapActivity.class);
        RecyclerView options = map.findViewById(R.id.list_neighbourhood_options);
        waitFor(() -> options.getChildCount() == 1);
        // Each row is tagged with its option name, and the only row is Hospitals, the one option
        // with places in range.
        assertEquals("Hospitals", options.getChildAt(0).getTag());
        assertTrue(markers(map).contains("Sahyadri Care Hospital"));
    }

    @Test
    public void neighbourhoodSectionShowsPlacesAndThePickMadeOnTheFullMap() throws Exception {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        // The neighbourhood section is found by its fragment tag and passed to markers() as the
        // object that holds the map.
        Object section = pdp.getSupportFragmentManager().findFragmentByTag("Neighbourhood");
        RecyclerView chips = pdp.findViewById(R.id.rvNearBy);
        waitFor(() -> chips.getChildCount() == 4);
        assertTrue(markers(section).contains("Orchid Public School"));
        tapRow(chips, "Hospitals");
        assertTrue(markers(section).contains("Sahyadri Care Hospital"));

        pdp.findViewById(R.id.ivNeighbourhoodMapExpand).performClick();
        Intent full = next(pdp);
        assertEquals("Pune", full.getStringExtra("city"));
        // The full map returns its pick as a "tag" extra, and returning Bus Stops must switch the
        // section's markers to bus stops.
        shadowOf(pdp).receiveResult(full, Activity.RESULT_OK, new Intent().putExtra("tag", "Bus Stops"));
        assertTrue(markers(section).contains("Baner Gaon Bus Stop"));
    }

    @Test
    public void similarStripListsListingsWithoutDuplicatesAfterScrolling() {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        RecyclerView similar = pdp.findViewById(R.id.listViewSimilarProjects);
        waitFor(() -> similar.getChildCount() > 0);
        int count = similar.getAdapter().getItemCount();
        // There are six similar listings before scrolling; scrolling past the end three times
        // gives any paged load a chance to run, and the count must stay at six, so nothing is
        // added twice.
        assertEquals(6, count);
        for (int i = 0; i < 3; i++) {
            similar.scrollToPosition(count - 1);
            similar.scrollBy(300, 0);
            // The condition is always true, so this wait only serves to let pending work run
            // between scrolls.
            waitFor(() -> true);
        }
        assertEquals(count, similar.getAdapter().getItemCount());
    }

    @Test
    public void recommendedCardOpensItsListingInPlaceOfThisOne() {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        RecyclerView recommended = pdp.findViewById(R.id.projectList);
        waitFor(() -> recommended.getChildCount() > 0);
        recommended.getChildAt(0).performClick();
        Intent card = next(pdp);
        // The detail screen finishes itself and the card's listing opens in a new screen; the id
        // is carried as a string under listing_id_int.
        assertTrue(pdp.isFinishing());
        assertEquals("1003", card.getStringExtra("listing_id_int"));
        assertEquals("Lakeview Residency", text(open(card), R.id.listing_name));
    }

    @Test
    public void loginsAskedByStripCardsActOnTheTappedCard() {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        RecyclerView similar = pdp.findViewById(R.id.listViewSimilarProjects);
        waitFor(() -> similar.getChildCount() > 1);
        View card = similar.getChildAt(1);
        assertEquals("Lakeview Residency", ((android.widget.TextView) card.findViewById(R.id.tvProjectTitle)).getText().toString());

        // When the user is not logged in, a card's call button starts login with the card's
        // listingId and builder. The result echoes both back, so the contact must be made for
        // L1003, the tapped card, and not for L1001, the open listing.
        card.findViewById(R.id.ib_call_property).performClick();
        Intent login = next(pdp);
        int before = backend.contacts().size();
        logIn();
        shadowOf(pdp).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("listingId", login.getStringExtra("listingId"))
                .putExtra("listingBuilder", (android.os.Parcelable) login.getParcelableExtra("listingBuilder")));
        assertEquals("L1003", newContact(before).get("listing").getAsString());

        // The user is logged out again and a known API key is saved, so the shortlist tap also
        // goes through login and its result can be looked up under that key.
        Preferences.SaveIsLoggedIn(app, false);
        Preferences.SaveApiPublicKey(app, "key-card-test");
        card.findViewById(R.id.ivShortlisted).performClick();
        login = next(pdp);
        assertEquals(5, login.getIntExtra("after_login", 0));
        Preferences.SaveIsLoggedIn(app, true);
        shadowOf(pdp).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("listingId", login.getStringExtra("listingId")));
        waitFor(() -> backend.shortlist("key-card-test").contains("L1003"));
        // The shortlist must gain the tapped card's listing and not the open one.
        assertFalse(backend.shortlist("key-card-test").contains("L1001"));
    }
}
