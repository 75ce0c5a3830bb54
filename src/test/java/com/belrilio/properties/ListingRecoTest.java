/*
 * Checks the recommendation screen reached by contacting listing L1001 while logged in, and the
 * thank-you dialog that follows either of its two buttons. Both tests enter through
 * contactSahyadriHeights and read the dialog's row count through thankYouRows.
 */
package com.belrilio.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.ViewGroup;

import com.belrilio.R;
import com.belrilio.features.properties.ListingRecoActivity;
import com.belrilio.features.properties.PropertyDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The most similar listing offered after a contact, and its thank-you pages. */
@RunWith(RobolectricTestRunner.class)
public class ListingRecoTest extends ListingTest {

    /**
     * Logs in first so the contact tap posts right away instead of opening login; start fails
     * unless the next started activity is ListingRecoActivity.
     */
    ListingRecoActivity contactSahyadriHeights() {
        logIn();
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        pdp.findViewById(R.id.contact_builder_now).performClick();
        return start(next(pdp), ListingRecoActivity.class);
    }

    static int thankYouRows() {
        Dialog thanks = ShadowDialog.getLatestDialog();
        // The count is read only once the container view can be found in the latest dialog.
        waitFor(() -> thanks.findViewById(R.id.rl_earlier_properties_container) != null);
        return ((ViewGroup) thanks.findViewById(R.id.rl_earlier_properties_container)).getChildCount();
    }

    @Test
    public void contactOffersTheMostSimilarListingWhichCanBeContactedToo() {
        ListingRecoActivity reco = contactSahyadriHeights();
        assertEquals("You have expressed interest in Sahyadri Heights", text(reco, R.id.parentPropertyTextview));
        assertEquals("The following property is 80 % similar:", text(reco, R.id.propertyPercentageTextview));
        assertEquals("Lakeview Residency", text(reco, R.id.propertyNameTextview));
        assertFalse(text(reco, R.id.similar_property_possession_date).isEmpty());

        // Counted after the L1001 contact, so newContact returns the lead from this button, which
        // is expected for L1003, the recommended listing.
        int before = backend.contacts().size();
        reco.findViewById(R.id.contact_now_button).performClick();
        assertEquals("L1003", newContact(before).get("listing").getAsString());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, thankYouRows());
    }

    @Test
    public void notNowThanksForTheListingAlreadyContacted() {
        ListingRecoActivity reco = contactSahyadriHeights();
        int before = backend.contacts().size();
        reco.findViewById(R.id.not_now_button).performClick();
        // Declining posts no lead and leaves one row, against two after contacting the
        // recommendation as well.
        assertEquals(1, thankYouRows());
        assertEquals(before, backend.contacts().size());
    }
}
