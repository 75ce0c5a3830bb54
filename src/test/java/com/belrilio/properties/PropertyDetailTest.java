/*
 * Drives the listing detail screen under Robolectric and checks its text fields, section tabs,
 * expanding parts and recommended strip. Each test reaches a PropertyDetailActivity, either
 * through the splash and home screens from a web link or directly for a listing. The tabs are
 * checked together with the scroll position and the toolbar alpha because the selected tab follows
 * the scroll both ways: a tap scrolls the page, and scrolling moves the tab. Loads that finish
 * later are awaited with waitFor, and scrolls started by a tap get 600 ms of main-looper time, so
 * that no assertion reads a half-finished screen.
 */
package com.belrilio.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belrilio.R;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.initialscreen.SplashScreenActivity;
import com.belrilio.features.properties.PropertyDetailActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening a listing, its sections, tabs and expanding parts. */
@RunWith(RobolectricTestRunner.class)
public class PropertyDetailTest extends ListingTest {

    @Test
    public void deepLinkFromTheLauncherOpensTheListingWithItsDetails() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://homesite.example/Pune/Lakeview-Residency/pdp-vb"));
        // The web link goes through the splash screen into home, and the intent that home starts
        // next is opened as the detail screen, so each step is one started activity.
        HomeActivity home = start(next(Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get()), HomeActivity.class);
        PropertyDetailActivity pdp = open(next(home));

        assertEquals("Lakeview Residency", text(pdp, R.id.listing_name));
        assertEquals("Kharadi", text(pdp, R.id.listing_location));
        assertEquals("\u20B9 97.50 L - 1.85 Cr", text(pdp, R.id.property_price));
        assertEquals("UNDER CONSTRUCTION", text(pdp, R.id.construction_stage));
        assertEquals("RERA/PUN/1003", text(pdp, R.id.rera_text_view));
        assertEquals(4, ((GridView) pdp.findViewById(R.id.project_amenities)).getAdapter().getCount());

        pdp.findViewById(R.id.call_now).performClick();
        // The button dials a different number on Sundays than on other days, so the expected value
        // is chosen from the device calendar instead of being fixed.
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        assertEquals(sunday ? "tel:02040001002" : "tel:02040001001", next(pdp).getDataString());
    }

    @Test
    public void sectionTabsScrollToTheirSectionAndFollowTheScroll() {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        TabLayout tabs = pdp.findViewById(R.id.details_header_tabs);
        NestedScrollView scroll = pdp.findViewById(R.id.detail_nested_scroll_view);

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(5).performClick();
        // 600 ms of looper time lets the scroll to the tapped section finish before the selected
        // tabs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View builder = pdp.findViewById(R.id.builder_slice);
        assertEquals(5, tabs.getSelectedTabPosition());
        // The blue tab bar mirrors the first bar: both show position 5 after a single click.
        assertEquals(5, ((TabLayout) pdp.findViewById(R.id.details_header_tabs_blue)).getSelectedTabPosition());
        // The builder section fills in after a load, so its live-project count is awaited instead
        // of read at once.
        waitFor(() -> text(pdp, R.id.builder_live_projects).equals("2 Live Projects"));

        scroll.scrollTo(0, 0);
        assertEquals(0, tabs.getSelectedTabPosition());
        // Back at the top of the page, the toolbar's colour background is fully transparent (alpha
        // 0) and the first tab is selected again.
        assertEquals(0, ((ColorDrawable) pdp.findViewById(R.id.toolbar).getBackground()).getAlpha());

        // The page was scrolled to 0 first, so a scroll position past the builder section's top
        // proves that this help link moved the page.
        pdp.findViewById(R.id.file_format_help).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(scroll.getScrollY() > builder.getTop());
    }

    @Test
    public void sectionsExpandAndCollapse() {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        pdp.findViewById(R.id.description_show_more).performClick();
        assertEquals("Less", text(pdp, R.id.description_show_more));
        // Integer.MAX_VALUE as the line limit means the description is no longer cut short once
        // Show More has been tapped.
        assertEquals(Integer.MAX_VALUE, ((android.widget.TextView) pdp.findViewById(R.id.detail_description)).getMaxLines());

        // Tapping the title collapses the flat amenities and turns the expander into " + ";
        // tapping the expander then shows them again, so both views toggle the same section.
        pdp.findViewById(R.id.flat_amenities_title).performClick();
        assertEquals(View.GONE, pdp.findViewById(R.id.flat_amenities).getVisibility());
        assertEquals(" + ", text(pdp, R.id.expand_flat_amenities));
        pdp.findViewById(R.id.expand_flat_amenities).performClick();
        assertEquals(View.VISIBLE, pdp.findViewById(R.id.flat_amenities).getVisibility());
    }

    @Test
    public void theNumericIdWorksFromEverySenderAndIsNotKeptForTheNextListing() {
        // The numeric id is sent once as a String extra and once as an Integer extra, and both
        // must load the same listing.
        for (Object id : new Object[]{"1001", Integer.valueOf(1001)}) {
            PropertyDetailActivity pdp = open(listing("L1001", id));
            assertEquals("Sahyadri Heights", text(pdp, R.id.listing_name));
            RecyclerView recommended = pdp.findViewById(R.id.projectList);
            waitFor(() -> recommended.getChildCount() > 0);
            assertEquals(5, recommended.getAdapter().getItemCount());
            // The recommended strip must not offer the listing that is already open.
            assertFalse(text(pdp, R.id.tv_project_name).equals("Sahyadri Heights"));
        }
        // A null numeric id for a second listing must show that listing and must not reuse the
        // 1001 from the screens opened in the loop.
        assertEquals("Sahyadri Greens", text(open(listing("L1002", null)), R.id.listing_name));
    }
}
