/*
 * Checks how links are routed at launch. launch and nextActivity come from StartTest: launch takes
 * a link and returns the intent that was started for it, whose target class and extras the tests
 * then compare. Listing, filter, id and locality links lead to search results, or to home and then
 * the detail screen. Unknown cities, inverted prices and unrecognised paths end on the home
 * screen. Some tests save a launch count first, so the launch is not treated as a first one.
 */
package com.belrilio.start;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.utils.Preferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends StartTest {

    /** pdp-v9 is listing 1001 in base 32: the splash passes it to home, which opens that listing's detail screen. */
    @Test
    public void pdpLinkOpensTheListingDetail() {
        // A saved launch count makes this a later launch, so the link is handed to home instead of
        // the welcome screen.
        Preferences.SaveLaunchCount(app());
        Intent home = launch("https://homesite.example/pune/sahyadri-heights/pdp-v9");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // Home is set up with the intent produced by the launch, and the detail screen it starts
        // is then caught by nextActivity.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        Intent detail = nextActivity();
        assertEquals(PropertyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("listingId"));
        assertEquals(1001, detail.getIntExtra("listing_id_int", 0));
        PropertyDetailActivity screen = Robolectric.buildActivity(PropertyDetailActivity.class, detail).setup().get();
        // The detail screen is set up as well, and the wait ends once it shows the project name.
        waitFor(() -> shownText(screen.getWindow().getDecorView(), "Sahyadri Heights") != null);
    }

    @Test
    public void listingAndFilterLinksOpenTheSearchResults() {
        Intent ids = launch("homesiteapps://searchById?listingId=1001,1002");
        assertEquals(SRPActivity.class.getName(), ids.getComponent().getClassName());
        // The comma-separated ids pass through unchanged for the results screen to load.
        assertEquals("1001,1002", ids.getStringExtra("dl_srp_listing_ids"));

        Intent filter = launch("https://homesite.example/pune/srpWithFilter?city=Pune&localities=Baner/Wakad&propertyTypes=Apartment/Row+House"
                + "&bedrooms=2/4&priceMin=5000000&priceMax=9000000");
        assertEquals(SRPActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("Pune", filter.getStringExtra("city"));
        assertEquals(Arrays.asList("Baner", "Wakad"), filter.getStringArrayListExtra("localities"));
        // Slash-separated values become lists, property type names become the codes "1" and "4"
        // (with "+" in the query read as a space), and bedroom 4 becomes "4+".
        assertEquals(Arrays.asList("1", "4"), filter.getStringArrayListExtra("propertyTypes"));
        assertEquals(Arrays.asList("2", "4+"), filter.getStringArrayListExtra("bedrooms"));
        assertEquals(9000000, filter.getIntExtra("priceMax", 0));
        // Following a filter link also stores its city as the selected one.
        assertEquals("Pune", Preferences.GetSelectedCity(app()));
    }

    /** A budget with only its lower bound is kept: the link opens the results from that price up. */
    @Test
    public void filterLinkWithOnlyAMinimumPriceOpensTheSearchResults() {
        Intent filter = launch("https://homesite.example/pune/srpWithFilter?city=Pune&priceMin=5000000");
        assertEquals(SRPActivity.class.getName(), filter.getComponent().getClassName());
        // No priceMax is given in this link; only the lower bound is checked.
        assertEquals(5000000, filter.getIntExtra("priceMin", 0));
    }

    /** The locality id 3 (base 32) is looked up at the backend; the utm values are kept for later leads. */
    @Test
    public void forSaleLinkFindsTheLocalityAndKeepsTheUtmValues() {
        Intent srp = launch("https://homesite.example/pune/flats-for-sale-in-kharadi-3/?city=pune&utm_source=mail&utm_medium=sms&utm_campaign=launch");
        assertEquals(SRPActivity.class.getName(), srp.getComponent().getClassName());
        assertEquals("Kharadi", srp.getStringExtra("dl_locality_name"));
        // The utm values are stored as the install-referrer utm source, medium and campaign.
        assertEquals("mail", Preferences.getInstallReferrerUtmSource(app()));
        assertEquals("sms", Preferences.getInstallReferrerUtmMedium(app()));
        assertEquals("launch", Preferences.getInstallReferrerUtmCampaign(app()));

        // Without any "city" in the link the area is still read from the segment after the city.
        assertEquals("Kharadi", launch("https://homesite.example/pune/flats-for-sale-in-kharadi-3/").getStringExtra("dl_locality_name"));
    }

    @Test
    public void unknownCityBadPricesAndOtherLinksGoHome() {
        // A saved launch count ensures that failing links land on home rather than on the welcome
        // screen.
        Preferences.SaveLaunchCount(app());
        for (String link : new String[]{"https://homesite.example/x/srpWithFilter?city=Atlantis",
                "https://homesite.example/x/srpWithFilter?city=Pune&priceMin=900&priceMax=100", "https://homesite.example/about-us"}) {
            // The link is used as the assertion message, so a failure names the link that broke;
            // the second link has priceMin above priceMax.
            assertEquals(link, HomeActivity.class.getName(), launch(link).getComponent().getClassName());
        }
    }
}
