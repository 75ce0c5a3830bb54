/*
 * Exercises the pickers on the login screen: the country-code search dialog and its guard against
 * a double tap, the Play services phone-number hint, and the listing-unit preference dialog. It
 * also checks the store that keeps a listing's units. Each test builds AuthenticationActivity
 * through Robolectric and drives it by clicks and text, using waitFor wherever the work finishes
 * later. listingInfo fetches a listing's comma-separated unit string and is shared by the last two
 * tests.
 */
package com.belrilio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.shared.models.TruePriceUnit;
import com.belrilio.interfaces.GetListingInfoListener;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RealmUtills;
import com.google.android.gms.auth.api.credentials.Credential;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickersTest extends StartTest {

    /** The country-code field opens the picker; searching "king" leaves United Kingdom, whose code fills the field. */
    @Test
    public void countryCodePickerFillsTheField() {
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        screen.findViewById(R.id.country_code).performClick();
        // The dialog is added by a fragment transaction that runs later on the main looper, so its
        // tag is waited for before the dialog's view tree is touched.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("Country Code Dialog") != null);
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Country Code Dialog")).getDialog().getWindow().getDecorView();
        RecyclerView list = dialog.findViewById(R.id.mRecyclerView);
        // Counted before any search, so that clearing the query can later be checked to bring back
        // the full list.
        int all = list.getAdapter().getItemCount();

        ((TextView) dialog.findViewById(R.id.edittext_search)).setText("king");
        // Filtering may apply after setText returns, so the shown rows are polled until exactly
        // one remains.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("United Kingdom", ((TextView) list.getChildAt(0).findViewById(R.id.tv_country_name)).getText().toString());
        ((TextView) dialog.findViewById(R.id.edittext_search)).setText("");
        // An empty query must restore every country counted before the search.
        assertEquals(all, list.getAdapter().getItemCount());
        ((TextView) dialog.findViewById(R.id.edittext_search)).setText("king");
        waitFor(() -> list.getChildCount() == 1);
        // Clicking the only row chooses United Kingdom, and the field then shows its dialling code
        // without a plus sign.
        list.getChildAt(0).performClick();
        assertEquals("44", ((TextView) screen.findViewById(R.id.country_code)).getText().toString());
    }

    /**
     * A double tap on the sign-up tab's country-code field opens one picker. The second tap comes once ButterKnife's
     * click guard is lifted (its post runs first) and before the picker's fragment transaction has run.
     */
    @Test
    public void doubleTapOnTheSignUpCountryCodeOpensOnePicker() {
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The pager creates the sign-up page, so the field is waited for until it both exists and
        // is shown.
        waitFor(() -> screen.findViewById(R.id.tv_country_code) != null && screen.findViewById(R.id.tv_country_code).isShown());
        View field = screen.findViewById(R.id.tv_country_code);
        field.performClick();
        // Exactly one main-looper task runs here, so the tap lands in the gap the test targets.
        // Calling idle() instead would commit the first picker before the second tap, and the test
        // would no longer cover that gap.
        shadowOf(Looper.getMainLooper()).runOneTask();
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments are counted by tag because two pickers would share the same tag, and
        // findFragmentByTag would still return just one of them.
        int pickers = 0;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            pickers += "Country Code Dialog".equals(fragment.getTag()) ? 1 : 0;
        }
        assertEquals(1, pickers);
    }

    /** The number chosen in Play services' hint picker is logged in at once; without a choice the form stays for typing. */
    @Test
    public void hintPickerNumberIsUsedAndItsAbsenceLeavesTheForm() {
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // The screen starts the hint picker as soon as it is created. That started intent is taken
        // here so results can be delivered to it as if the picker had replied.
        Intent picker = shadowOf(app()).getNextStartedActivity();
        // A cancel carries no data, and the typing form must stay on screen.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(screen.findViewById(R.id.phone_number).isShown());

        // The credential id holds a plus sign and country code. The expected message shows the
        // same digits without the plus, as 919876543210.
        Intent chosen = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+919876543210").build());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, chosen);
        waitFor(() -> screen.findViewById(R.id.otp) != null && screen.findViewById(R.id.otp).isShown());
        assertEquals("Otp has been sent to 919876543210", ((TextView) screen.findViewById(R.id.tv_otp)).getText().toString());
    }

    /** Opened for a listing, the login form offers the listing's units; the chosen unit goes back with the result. */
    @Test
    public void unitPickerOffersTheListingsUnits() {
        String info = listingInfo("1001");
        // listingId and listingInfo hand the listing and its unit string to the form.
        Intent intent = new Intent(app(), AuthenticationActivity.class).putExtra("after_login", 2).putExtra("listingId", "1001").putExtra("listingInfo", info);
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        TextView preference = screen.findViewById(R.id.tv_default_preference);
        // Before any choice, the label shows the first unit offered.
        assertEquals("2 BHK Apartment", preference.getText().toString());

        preference.performClick();
        // getLatestDialog returns the dialog the click just opened, and its list must hold the
        // listing's two units.
        ListView units = ShadowDialog.getLatestDialog().findViewById(R.id.lv_activity_preference);
        assertEquals(2, units.getAdapter().getCount());
        // Position 1 is the second unit, which the label must then name.
        units.performItemClick(null, 1, 1);
        assertEquals("3 BHK Apartment", preference.getText().toString());

        ((TextView) screen.findViewById(R.id.phone_number)).setText("9876543210");
        screen.findViewById(R.id.login).performClick();
        waitFor(() -> screen.findViewById(R.id.otp) != null && screen.findViewById(R.id.otp).isShown());
        ((TextView) screen.findViewById(R.id.otp)).setText(backend.otp("9876543210"));
        screen.findViewById(R.id.register_user).performClick();
        waitFor(() -> Preferences.IsLoggedIn(app()));
        // The clock is advanced three seconds before isFinishing is checked, so that work posted
        // with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the chosen unit as bhk 3 and propertyType 1, alongside the listing id
        // passed in.
        assertEquals("3", shadowOf(screen).getResultIntent().getStringExtra("bhk"));
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("propertyType"));
        assertEquals("1001", shadowOf(screen).getResultIntent().getStringExtra("listingId"));
    }

    /** Loading a second listing's units replaces the first one's in the store. */
    @Test
    public void unitStoreHoldsOnlyTheLastListing() {
        // Two listings are loaded in turn. Every unit left in the store must then appear in the
        // second listing's string, where each unit id follows a #!# marker.
        listingInfo("1001");
        String info = listingInfo("1002");
        for (TruePriceUnit unit : RealmUtills.getRealm().where(TruePriceUnit.class).findAll()) {
            // The info string serves as the assertion message, so a failure shows what the second
            // listing returned.
            assertTrue(info, info.contains("#!#" + unit.getUnitAreaUid()));
        }
    }

    /**
     * The listener may answer after getListingInfo_default returns, so a one-element array carries
     * the answer out of the anonymous class and waitFor polls it. The answer must split into more
     * than one comma-separated part, which both callers rely on, and the raw string is returned.
     */
    private static String listingInfo(String listingId) {
        String[] info = new String[1];
        AppMethods.getListingInfo_default(listingId, app(), new GetListingInfoListener() {
            @Override
            public void onTaskFinished(String listingInfo) {
                info[0] = listingInfo;
            }
        });
        waitFor(() -> info[0] != null);
        List<String> units = Arrays.asList(info[0].split(","));
        assertTrue(info[0], units.size() > 1);
        return info[0];
    }
}
