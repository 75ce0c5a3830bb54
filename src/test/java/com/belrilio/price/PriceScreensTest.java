/*
 * Robolectric tests of the true price and final price screens. tapCard fetches search results
 * through the app's REST client and binds the chosen listing into a results adapter hosted by a
 * bare AppCompatActivity. It clicks one of the card's buttons and returns the intent that click
 * starts. Tests build the target screen from that intent and wait for prices computed from the
 * backend's data. They then step floors, answer dialogs, and check the leads the backend received
 * and the downloads requested. Login is simulated through preferences as user 101, which also
 * appears in the asserted download URL.
 */
package com.belrilio.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrilio.AppController;
import com.belrilio.AppTest;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.initialscreen.SplashScreenActivity;
import com.belrilio.features.properties.Document;
import com.belrilio.features.properties.FinalPriceActivity;
import com.belrilio.features.properties.GalleryActivity;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.search.MapViewListAdapter;
import com.belrilio.features.search.SRPListViewAdapter;
import com.belrilio.features.search.TruePriceActivity;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.utils.Preferences;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The true price screen (opened by the map result card's "Get TruePrice") and the final price screen (opened by
 * the list result card's "See price breakup" and the detail screen's unit cards), against the backend's data:
 * Eastern Horizon (listing 1051, Kolkata) sells a 2 BHK of 1050 sq ft at 5800/sq ft on floors 1-14 with one car
 * park, whose final price changes with every floor; Sahyadri Heights (1001, Pune) a 2 BHK of 1080 sq ft (carpet 790).
 */
@RunWith(RobolectricTestRunner.class)
public class PriceScreensTest extends AppTest {
    /**
     * Set per test instance, after Robolectric has created that test's application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private void logIn() {
        Preferences.SaveIsLoggedIn(app, true);
        // The user id 101 appears in the final price download URL checked below.
        Preferences.SaveUserId(app, "101");
    }

    /** Taps the result card of the listing on a results screen and returns the screen it opens. */
    private static Intent tapCard(boolean map, String city, int listingIdInt, int button) throws IOException {
        // Searches by city only, first page of 20, and then keeps the results whose integer id
        // matches.
        Map<String, String> query = new HashMap<>();
        query.put("city", city);
        query.put("limit", "20");
        query.put("offset", "0");
        ArrayList<Result> cards = new ArrayList<>();
        for (Result result : AppController.RestClient().getSearchExact("YOUR_API_PUBLIC_KEY", query).execute().body().getMessage().getResult()) {
            if (result.getListingIdInt() == listingIdInt) {
                cards.add(result);
            }
        }
        Activity results = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The adapter is driven by hand with no RecyclerView: a holder is created for the
        // position's view type and then bound. The card is at position 1 for the map adapter and 0
        // for the list adapter.
        RecyclerView.Adapter adapter = map ? new MapViewListAdapter(results, cards, "srp_map") : new SRPListViewAdapter(results, cards, "srp");
        int position = map ? 1 : 0;
        // A plain FrameLayout serves as the parent for inflation.
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(results), adapter.getItemViewType(position));
        adapter.onBindViewHolder(card, position);
        card.itemView.findViewById(button).performClick();
        // Returns null if the click started nothing.
        return shadowOf(results).getNextStartedActivity();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // idle runs posted work, such as a dialog being shown, before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Steps the floor up, waiting for each floor's own price before the next step. */
    private static void floorsUp(Activity screen, int floors, int price) {
        for (int i = 0; i < floors; i++) {
            // The current price is read before each tap so the wait can tell when this floor's own
            // price has replaced it; a next step taken on a stale price would race the reply. Four
            // steps from floor 1 end on floor 5.
            String shown = text(screen, price);
            tap(screen, R.id.tvPlus);
            waitFor(() -> !text(screen, price).equals(shown));
        }
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next lead the backend receives after the given count, and returns it. */
    private static JsonObject newContact(int before) {
        // before is the lead count taken before the action, so index before is the first new lead.
        // For example, with 3 leads recorded, the new lead is at index 3.
        waitFor(() -> backend.contacts().size() > before);
        return backend.contacts().get(before);
    }

    /** Opens the final price screen from the listing's list card, and the breakup of its 2 BHK on floor 1. */
    private FinalPriceActivity finalPriceOf2Bhk(String city, int listingIdInt, String carpet, String price) throws IOException {
        logIn();
        // The list card's true price button opens the final price screen, not the true price
        // screen.
        Intent opened = tapCard(false, city, listingIdInt, R.id.btn_get_true_price);
        assertEquals(FinalPriceActivity.class.getName(), opened.getComponent().getClassName());
        FinalPriceActivity screen = Robolectric.buildActivity(FinalPriceActivity.class, opened).setup().get();
        ViewGroup areas = screen.findViewById(R.id.buildUpAreaLayout);
        // The area row is added after the screen's reply arrives, hence the wait for one row.
        waitFor(() -> areas.getChildCount() == 1);
        assertEquals(carpet, ((TextView) areas.getChildAt(0).findViewById(R.id.sqftTextView)).getText().toString());
        // The count is taken before the click, so newContact finds the lead this click sends.
        int contacts = backend.contacts().size();
        areas.getChildAt(0).performClick();
        waitFor(() -> text(screen, R.id.tvFinalPriceValue).equals(price));
        // Opening a breakup sends a lead; its success offers to send the user's details to the builder.
        assertEquals("request-quote-lead", newContact(contacts).get("contactType").getAsString());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_generate_response) != null);
        // Declining the offer closes the dialog and leaves the screen ready for the caller's taps.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_generate_response).performClick();
        return screen;
    }

    // ---- true price

    @Test
    public void mapCardGivesTheTruePriceOfA2BhkOnFloor5WithOneCarPark() throws IOException {
        logIn();
        // tapCard does not log in itself, so logIn runs first and the intent is made as a
        // logged-in user.
        Intent opened = tapCard(true, "Kolkata", 1051, R.id.btnGetTruePrice);
        assertEquals(TruePriceActivity.class.getName(), opened.getComponent().getClassName());
        TruePriceActivity screen = Robolectric.buildActivity(TruePriceActivity.class, opened).setup().get();

        // The first type, BHK and area are chosen for the user, on the lowest floor.
        waitFor(() -> text(screen, R.id.tv_true_price).equals("TruePrice ₹71.48 L"));
        assertEquals("Eastern Horizon", screen.getSupportActionBar().getTitle());
        RadioGroup units = screen.findViewById(R.id.rgViewUnit);
        // The checked radio button is looked up by id inside the unit group.
        assertEquals("2 BHK", ((RadioButton) units.findViewById(units.getCheckedRadioButtonId())).getText().toString());
        assertEquals("Base price ₹60.90 L", text(screen, R.id.tvBasePrice));
        // Each floor adds a floor rise of 15 × 1050 = 15,750 before taxes. Four floors add 63,000,
        // about ₹0.70 L once 5% GST and 6% registration are applied, which moves ₹71.48 L to
        // ₹72.18 L.
        floorsUp(screen, 4, R.id.tv_true_price);
        assertEquals("5", text(screen, R.id.etFloors));
        // 6,090,000 + car park 250,000 + other 100,000 + floor rise 15 × 1050 × 4, then 5% GST and 6% registration
        assertEquals("TruePrice ₹72.18 L", text(screen, R.id.tv_true_price));

        int contacts = backend.contacts().size();
        // Tapping the charges and confirming sends a request-quote lead, and the charge amounts
        // replace their placeholders.
        tap(screen, R.id.tv_builder_charges);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("₹4.13 L", text(screen, R.id.tv_builder_charges));
        assertEquals("₹7.15 L", text(screen, R.id.tv_regularity_charges));
        JsonObject lead = newContact(contacts);
        assertEquals("request-quote", lead.get("contactType").getAsString());
        JsonObject unit = lead.getAsJsonObject("responseTypeParams");
        assertEquals("10511", unit.get("unitSummaryId").getAsString());
        assertEquals("1051105", unit.get("floor").getAsString());
        // The lead describes the unit, the floor and the single car park chosen on the screen.
        assertEquals("1", unit.get("carPark").getAsString());
    }

    // ---- final price

    @Test
    public void listCardGivesTheFinalPriceAndBreakupOfA2BhkOnFloor5() throws IOException {
        // The Kolkata 2 BHK shows 780 sq ft of carpet, and its floor 1 final price equals the true
        // price screen's ₹71.48 L.
        FinalPriceActivity screen = finalPriceOf2Bhk("Kolkata", 1051, "780 sq ft", "₹71.48 L");
        assertEquals("Eastern Horizon", text(screen, R.id.project_title_name));
        // The same four steps give the same ₹72.18 L as the true price screen, and the breakup
        // lines are then checked one by one.
        floorsUp(screen, 4, R.id.tvFinalPriceValue);
        assertEquals("5", text(screen, R.id.etFloors));
        assertEquals("₹72.18 L", text(screen, R.id.tvFinalPriceValue));
        assertEquals("True Price", text(screen, R.id.tvFinalPriceText));
        assertEquals(" ₹ 60.90 L", text(screen, R.id.measuringUnitValue));
        assertEquals(" ₹ 2.50 L", text(screen, R.id.tvCarParkCharges));
        assertEquals(" ₹ 1.63 L", text(screen, R.id.otherChargesValue));
        assertEquals(" ₹ 3.25 L", text(screen, R.id.taxChargesTV));
        assertEquals(" ₹ 3.90 L", text(screen, R.id.registrationChargesTV));
    }

    @Test
    public void detailUnitCardOpensTheFinalPriceOfItsUnitAndItsFloorPlan() throws IOException, InterruptedException {
        // The detail screen needs what the splash loads at launch.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Drives the splash for up to 100 rounds of 100 ms of looper time, with short real sleeps
        // between them, until it starts its next activity. This is the same loop as StartRunner's
        // nextStarted.
        for (int i = 0; i < 100 && shadowOf(splash).getNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        logIn();
        // This time tapCard clicks the project name on the Pune list card, which opens the detail
        // screen.
        PropertyDetailActivity detail = Robolectric.buildActivity(PropertyDetailActivity.class, tapCard(false, "Pune", 1001, R.id.tv_project_name)).setup().get();
        RecyclerView units = detail.findViewById(R.id.true_price_recycler_view);
        // Sahyadri Heights has two unit cards, and the first one opens the final price screen.
        waitFor(() -> units.getChildCount() == 2);
        units.getChildAt(0).findViewById(R.id.textView_true_price_getTruePrice).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        FinalPriceActivity screen = Robolectric.buildActivity(FinalPriceActivity.class, opened).setup().get();

        // The card's 2 BHK (carpet 790 sq ft) is opened on its lowest floor without a tap.
        waitFor(() -> text(screen, R.id.tvFinalPriceValue).equals("₹1.13 Cr"));
        assertEquals("1", text(screen, R.id.etFloors));
        tap(screen, R.id.viewFloorPlan);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        Parcelable[] images = gallery.getParcelableArrayExtra("galleryImages");
        // floorPlanReference indexes into galleryImages. The -1 default would throw
        // ArrayIndexOutOfBoundsException if the extra were missing.
        String shown = ((Document) images[gallery.getIntExtra("floorPlanReference", -1)]).getReference();
        assertTrue(shown, shown.endsWith("/img/plan-10011.png"));
    }

    // ---- rules the price screens rest on

    @Test
    public void signedOutTruePriceShowsTheBasePriceAndAsksToLogInForChargesAndDownload() throws IOException {
        logIn();
        Intent opened = tapCard(true, "Pune", 1001, R.id.btnGetTruePrice);
        // The intent is made while logged in, and login is cleared before the screen is built, so
        // the screen opens signed out.
        Preferences.SaveIsLoggedIn(app, false);
        TruePriceActivity screen = Robolectric.buildActivity(TruePriceActivity.class, opened).setup().get();
        // Signed out, the screen shows ₹97.20 L and a login prompt in place of the charges. After
        // login it shows ₹1.13 Cr.
        waitFor(() -> text(screen, R.id.tv_true_price).equals("TruePrice ₹97.20 L"));
        assertEquals("Login to view", text(screen, R.id.tv_builder_charges));

        tap(screen, R.id.tv_price_breakup);
        // Signed out, the breakup asks for login with request code 7 and the builder charges with
        // code 3.
        assertEquals(7, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        tap(screen, R.id.tv_builder_charges);
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AuthenticationActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(3, login.requestCode);

        logIn();
        int contacts = backend.contacts().size();
        // The result carries no data, so the screen acts on the request code and on the login now
        // stored in preferences.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitFor(() -> text(screen, R.id.tv_builder_charges).equals(" ₹5.00 L"));
        assertEquals("TruePrice ₹1.13 Cr", text(screen, R.id.tv_true_price));
        assertEquals("request-quote-lead", newContact(contacts).get("contactType").getAsString());
    }

    /** The breakup download waits for the storage permission; a failed one is reported, a later one saves the PDF. */
    @Test
    public void truePriceBreakupDownloadWaitsForThePermission() throws IOException {
        logIn();
        TruePriceActivity screen = Robolectric.buildActivity(TruePriceActivity.class, tapCard(true, "Pune", 1001, R.id.btnGetTruePrice)).setup().get();
        waitFor(() -> text(screen, R.id.tv_true_price).equals("TruePrice ₹1.13 Cr"));
        tap(screen, R.id.tv_price_breakup);
        // Confirming asks for the storage permission. No progress dialog appears yet, so the
        // download waits for the answer.
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress));

        // Granted: the download runs, and fails while the device has no Download folder.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant goes both to the shadow application and through the callback, so the screen's
        // permission check and its callback agree.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.tv_progress));
        waitFor(() -> !progress.isShowing() && screen.findViewById(R.id.snackbar_text) != null);
        assertEquals("Download failed..", text(screen, R.id.snackbar_text));

        // With the Download folder created on external storage and the permission already held,
        // the next tap saves the PDF without asking again.
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        tap(screen, R.id.tv_price_breakup);
        waitFor(() -> downloads.list().length == 1 && text(screen, R.id.snackbar_text).equals(app.getString(R.string.brochure_full_message)));
        // The saved file is named after the project and ends in .pdf.
        assertTrue(downloads.list()[0], downloads.list()[0].startsWith("Sahyadri Heights-") && downloads.list()[0].endsWith(".pdf"));
    }

    /** Without a server the price screen's loading dialog goes, and the user is told. */
    @Test
    public void truePriceWithoutAServerSaysSo() throws IOException {
        logIn();
        Intent opened = tapCard(true, "Pune", 1001, R.id.btnGetTruePrice);
        // The property changes after tapCard, so the search still reaches the backend; only the
        // price screen's own request goes to a URL with no server.
        System.setProperty("backend.url", "http://127.0.0.1:9");
        TruePriceActivity screen = Robolectric.buildActivity(TruePriceActivity.class, opened).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is a ProgressDialog; the test waits for it to close and then for the
        // error snackbar.
        assertTrue(loading instanceof ProgressDialog);
        waitFor(() -> !loading.isShowing());
        assertEquals(app.getString(R.string.error_toast_msg), text(screen, R.id.snackbar_text));
    }

    @Test
    public void plotsOfAVillaListingArePricedByLandAreaAndTheTypeTabsAreAddedOnce() throws IOException {
        logIn();
        // Listing 1004 is a villa listing whose types give exactly two tabs, the second of which
        // is Plot.
        TruePriceActivity screen = Robolectric.buildActivity(TruePriceActivity.class, tapCard(true, "Pune", 1004, R.id.btnGetTruePrice)).setup().get();
        TabLayout types = screen.findViewById(R.id.propertyTypeSlidingtabs);
        waitFor(() -> text(screen, R.id.tv_true_price).equals("TruePrice ₹1.94 Cr"));
        assertEquals(2, types.getTabCount());
        assertEquals("Plot", types.getTabAt(1).getText().toString());
        types.getTabAt(1).select();
        RadioGroup areas = screen.findViewById(R.id.rgViewArea);
        // Plots list their areas in sq yd, the first being 200. At that area the true price equals
        // the ₹52.00 L base price.
        assertEquals("200", ((TextView) areas.getChildAt(0)).getText().toString());
        assertEquals("Choose plot area (sq yd):", text(screen, R.id.title_choose_area));
        assertEquals("Base price ₹52.00 L", text(screen, R.id.tvBasePrice));
        waitFor(() -> text(screen, R.id.tv_true_price).equals("TruePrice ₹52.00 L"));

        // Choosing the property type again adds no tabs and keeps Plot selected.
        tap(screen, R.id.btnChoosePropertyType);
        assertEquals(2, types.getTabCount());
        assertEquals(1, types.getSelectedTabPosition());
    }

    @Test
    public void unitsOfAListingOpenedBeforeAreNotOffered() throws IOException {
        logIn();
        // Listing 1002's screen is opened first and waited on until it shows its two units. The
        // 1001 screen that follows must then show only its own 2 BHK and 3 BHK.
        TruePriceActivity before = Robolectric.buildActivity(TruePriceActivity.class, tapCard(true, "Pune", 1002, R.id.btnGetTruePrice)).setup().get();
        RadioGroup beforeUnits = before.findViewById(R.id.rgViewUnit);
        waitFor(() -> beforeUnits.getChildCount() == 2);
        TruePriceActivity screen = Robolectric.buildActivity(TruePriceActivity.class, tapCard(true, "Pune", 1001, R.id.btnGetTruePrice)).setup().get();
        RadioGroup units = screen.findViewById(R.id.rgViewUnit);
        waitFor(() -> units.getChildCount() > 0);
        // Exactly two units, so none of the first listing's units were carried over.
        assertEquals(2, units.getChildCount());
        assertEquals("2 BHK", ((TextView) units.getChildAt(0)).getText().toString());
        assertEquals("3 BHK", ((TextView) units.getChildAt(1)).getText().toString());
    }

    @Test
    public void priceBreakupDownloadAsksOnceThenSavesOnePdfFromTheBackend() throws IOException {
        FinalPriceActivity screen = finalPriceOf2Bhk("Pune", 1001, "790 sq ft", "₹1.13 Cr");
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

        tap(screen, R.id.priceBreakupTextview);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The download URL carries the price type, the template, user 101, and the unit and floor
        // of the opened 2 BHK on floor 1.
        assertEquals(backend.url() + "/finalprice/download?price_type=finalprice&template=exact&userId=101&unit=10011&floor=1001101", request.getUri().toString());
        String title = request.getTitle().toString();
        // The title must not repeat the .pdf extension, and the destination file name equals the
        // title.
        assertTrue(title, title.startsWith("Sahyadri Heights-2-") && title.endsWith(".pdf") && !title.endsWith(".pdf.pdf"));
        assertEquals(title, request.getDestination().getLastPathSegment());

        // The dialog from the first tap is kept so the second tap can be shown to add none.
        Dialog asked = ShadowDialog.getLatestDialog();
        tap(screen, R.id.priceBreakupTextview);
        // The second tap queues a second download without a new confirmation dialog, so the latest
        // dialog is still the first one.
        waitFor(() -> downloads.getRequestCount() == 2);
        assertEquals(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void finalPriceIsSharedContactedAndLeftWithBack() throws IOException {
        FinalPriceActivity screen = finalPriceOf2Bhk("Pune", 1001, "790 sq ft", "₹1.13 Cr");
        tap(screen, R.id.shareViaWatsApp);
        Intent share = shadowOf(screen).getNextStartedActivity();
        // The share intent is limited to a single app package and carries the project's link as
        // text.
        assertEquals("com.whatsapp", share.getPackage());
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link ends in a path built from the project name with its spaces turned into hyphens.
        assertTrue(link, link.endsWith("/Sahyadri-Heights/pdp-v9"));

        int contacts = backend.contacts().size();
        tap(screen, R.id.finalPriceContactBuilder);
        JsonObject lead = newContact(contacts);
        // Contacting the builder from this screen sends a mobile_response lead for L1001.
        assertEquals("mobile_response", lead.get("contactType").getAsString());
        assertEquals("L1001", lead.get("listing").getAsString());

        // The toolbar's home item finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
