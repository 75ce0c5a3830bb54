/*
 * One test that calls the app's REST client directly, with no screen, for an exact search of Pune
 * listings with 3 bedrooms on the first page of 20. It checks that four results come back and that
 * every result is in Pune with a 3-bedroom unit.
 */
package com.belrilio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrilio.AppController;
import com.belrilio.AppTest;
import com.belrilio.network.pojo.ResponseBody.searchExact.Listing;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.network.pojo.ResponseBody.searchExact.SearchExactApi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackendSettingTest extends AppTest {

    /** The app's REST client, pointed at the backend by backend.url, gets only Pune listings with a 3-bedroom unit. */
    @Test
    public void searchExactByCityAndBedroomsReachesTheBackend() throws IOException {
        Map<String, String> query = new HashMap<>();
        query.put("city", "Pune");
        query.put("bedrooms", "3");
        query.put("limit", "20");
        query.put("offset", "0");

        // execute() waits for the reply on this thread. body() is null on a non-2xx reply, which
        // would fail the test with a NullPointerException.
        SearchExactApi reply = AppController.RestClient().getSearchExact("YOUR_API_PUBLIC_KEY", query).execute().body();

        assertEquals(Integer.valueOf(4), reply.getNumFound());
        assertEquals(4, reply.getMessage().getResult().size());
        for (Result result : reply.getMessage().getResult()) {
            assertEquals("Pune", result.getCity());
            boolean threeBedrooms = false;
            for (Listing listing : result.getListings()) {
                // A result passes if any one of its listings has "3" bedrooms; its other listings
                // may differ.
                threeBedrooms |= "3".equals(listing.getNoOfBedrooms());
            }
            // The listing name is the failure message, so a failure names the result that lacked a
            // 3-bedroom unit.
            assertTrue(result.getListingName(), threeBedrooms);
        }
    }
}
