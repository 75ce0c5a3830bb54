/*
 * Drives the detail screen of listing L1001 through its unit cards, shortlist, contact, inline
 * form, brochure, share, search, profile and up actions, checking what each sends to the backend
 * replacement and which activity it starts. Actions taken while logged out are followed through
 * login: the test reads the after_login code from the started intent, saves login preferences with
 * logIn, then hands RESULT_OK back to the screen as if authentication returned. Each next call
 * takes the next intent the screen started, so each assertion sees the intent from the tap just
 * before it.
 */
package com.belrilio.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.NewProfileActivity;
import com.belrilio.features.properties.FinalPriceActivity;
import com.belrilio.features.properties.ListingRecoActivity;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.search.HomeSearchActivity;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The unit cards and the actions of the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PropertyActionsTest extends ListingTest {

    static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Reads which drawable resource the view's background was created from, letting the shortlist
     * test tell the filled icon from the blank one.
     */
    static int drawable(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void unitCardsShowTheUnitsAndOpenTheFinalPriceAfterLogin() {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        assertEquals("Unit & Pricing", text(pdp, R.id.pricing_title));
        assertEquals("(2) Units", text(pdp, R.id.unit_number_text));
        RecyclerView units = pdp.findViewById(R.id.true_price_recycler_view);
        waitFor(() -> units.getChildCount() == 2);
        assertEquals("3 BHK", ((TextView) units.getChildAt(1).findViewById(R.id.true_price_bhk_textview)).getText().toString());

        // Launch left the user logged out, so this tap opens login first; logIn must run before
        // receiveResult so the screen finds the saved login when the result arrives.
        units.getChildAt(0).findViewById(R.id.textView_true_price_getTruePrice).performClick();
        Intent login = next(pdp);
        assertEquals(17, login.getIntExtra("after_login", 0));
        logIn();
        shadowOf(pdp).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(FinalPriceActivity.class.getName(), name(next(pdp)));
    }

    @Test
    public void shortlistAsksForLoginThenAddsAndRemovesTheListingOnTheBackend() {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        View icon = pdp.findViewById(R.id.property_short_list_icon);
        icon.performClick();
        Intent login = next(pdp);
        assertEquals(AuthenticationActivity.class.getName(), name(login));
        logIn();
        shadowOf(pdp).receiveResult(login, Activity.RESULT_OK, new Intent());
        // The backend shortlist is read with KEY, the API key logIn saved; the wait covers both
        // the request reaching the backend and the icon swap.
        waitFor(() -> backend.shortlist(KEY).contains("L1001") && drawable(icon) == R.drawable.black_fav_icon);
        assertEquals("Property added to your shortlist", ShadowToast.getTextOfLatestToast());

        icon.performClick();
        // A second tap, now logged in, toggles back without login: the listing leaves the backend
        // shortlist and the icon returns to blank.
        waitFor(() -> !backend.shortlist(KEY).contains("L1001") && drawable(icon) == R.drawable.black_fav_blank_icon);
        assertEquals("Property removed from your shortlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactWhileLoggedOutLogsInThenPostsTheContactForThisListing() {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        pdp.findViewById(R.id.contact_builder_now).performClick();
        Intent login = next(pdp);
        assertEquals(2, login.getIntExtra("after_login", 0));
        // Counted before logging in, so the lead posted in response to the login result is the one
        // newContact returns.
        int before = backend.contacts().size();
        logIn();
        // The result carries bhk "2" and a property type; the lead's listingDetails.bhk is
        // expected to be "2".
        shadowOf(pdp).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("bhk", "2").putExtra("propertyType", "Apartment"));

        JsonObject lead = newContact(before);
        assertEquals("L1001", lead.get("listing").getAsString());
        assertEquals("mobile_response", lead.get("contactType").getAsString());
        assertEquals("2", lead.getAsJsonObject("listingDetails").get("bhk").getAsString());
        assertEquals(ListingRecoActivity.class.getName(), name(next(pdp)));
    }

    @Test
    public void inlineContactFormChecksItsFieldsAndContactsAfterLogin() {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        View form = pdp.findViewById(R.id.pdp_contact_form_rl);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("Sahyadri Developers", text(pdp, R.id.pdp_contact_form_title_tv));

        pdp.findViewById(R.id.btn_get_details).performClick();
        // With empty fields the form reports the invalid name through the name field's hint.
        assertEquals(pdp.getString(R.string.invalid_name), ((EditText) pdp.findViewById(R.id.contact_form_fragment_name)).getHint().toString());
        ((EditText) pdp.findViewById(R.id.contact_form_fragment_name)).setText("Asha Rao");
        ((EditText) pdp.findViewById(R.id.contact_form_fragment_email)).setText("asha.rao@example.com");
        ((EditText) pdp.findViewById(R.id.contact_form_fragment_mobile_no)).setText("9876543210");
        pdp.findViewById(R.id.btn_get_details).performClick();
        // The typed mobile number travels to login inside the userDetails bundle, with after_login
        // 190 for this form.
        Intent login = next(pdp);
        assertEquals(190, login.getIntExtra("after_login", 0));
        assertEquals("9876543210", login.getBundleExtra("userDetails").getString("contactNumber"));

        int before = backend.contacts().size();
        logIn();
        shadowOf(pdp).receiveResult(login, Activity.RESULT_OK, new Intent());
        // Lets the main looper run 400 ms so the form's delayed contact step can fire before the
        // lead is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("L1001", newContact(before).get("listing").getAsString());
        // After the lead is posted, the contact action panel is expected to be hidden.
        assertEquals(View.GONE, pdp.findViewById(R.id.contact_action_panel).getVisibility());
    }

    @Test
    public void brochurePostsALeadAndDownloadsTheBrochure() {
        logIn();
        // Logged in and with storage permission granted beforehand, so the tap needs neither login
        // nor a permission grant to proceed.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        int before = backend.contacts().size();
        pdp.findViewById(R.id.download_brochure_slice).performClick();

        assertEquals("brochure-lead", newContact(before).get("contactType").getAsString());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        // The single download request's URI is expected to end with brochure-1001.pdf, matching
        // this listing's numeric id.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("/pdf/brochure-1001.pdf"));
        TextView description = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_description);
        assertEquals("The Brochure for Sahyadri Heights should be downloading to your device.", description.getText().toString());
    }

    @Test
    public void shareSearchProfileAndUpLeaveTheScreenTheirWay() {
        PropertyDetailActivity pdp = open(listing("L1001", 1001));
        pdp.findViewById(R.id.share_on_watsApp).performClick();
        Intent share = next(pdp);
        // Sharing targets the WhatsApp package directly, with the listing's page link at the end
        // of the shared text.
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://homefinder.example/Pune/Sahyadri-Heights/pdp-v9"));

        pdp.findViewById(R.id.textview_search).performClick();
        assertEquals(HomeSearchActivity.class.getName(), name(next(pdp)));
        pdp.findViewById(R.id.property_actions).performClick();
        assertEquals(NewProfileActivity.class.getName(), name(next(pdp)));
        // Search and profile start other screens but leave the detail screen running; the home
        // (up) menu item then finishes it.
        assertFalse(pdp.isFinishing());
        shadowOf(pdp).clickMenuItem(android.R.id.home);
        assertTrue(pdp.isFinishing());
    }
}
