/*
 * Covers what the splash screen does at start, in three cases. On a first launch it stores the
 * backend's metadata in the Realm store and in preferences, then opens the welcome screen. A later
 * launch, set up by seeding a launch count with SaveLaunchCount, opens home. When the backend
 * can't be reached, it shows a no-network dialog and stays where it is.
 */
package com.belrilio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.initialscreen.SplashScreenActivity;
import com.belrilio.features.initialscreen.WelcomeActivity;
import com.belrilio.features.shared.models.City;
import com.belrilio.features.shared.models.Country;
import com.belrilio.features.shared.models.PropertyType;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RealmUtills;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends StartTest {

    /** A first launch stores the backend's metadata and opens the welcome screen. */
    @Test
    public void firstLaunchFillsTheStoreAndOpensWelcome() {
        // launch(null) is a start without any link.
        assertEquals(WelcomeActivity.class.getName(), launch(null).getComponent().getClassName());

        List<String> cities = new ArrayList<>();
        for (City city : RealmUtills.getRealm().where(City.class).findAll()) {
            cities.add(city.getName());
        }
        // Cities are compared in the order the unsorted Realm query returns them.
        assertEquals(Arrays.asList("Pune", "Bangalore", "Chennai", "Mumbai", "Hyderabad", "Kolkata"), cities);
        assertEquals(4, RealmUtills.getRealm().where(PropertyType.class).findAll().size());
        // Countries are looked up by their "code" field.
        assertEquals("United Kingdom", RealmUtills.getRealm().where(Country.class).equalTo("code", "44").findFirst().getName());
        assertEquals("08040000001", Preferences.GetMissedCallVerification(app()));
        // After the first launch the count is 1, so the next start takes the later-launch path.
        assertEquals(1, Preferences.GetLaunchCount(app()));
    }

    @Test
    public void laterLaunchOpensHome() {
        Preferences.SaveLaunchCount(app());
        assertEquals(HomeActivity.class.getName(), launch(null).getComponent().getClassName());
    }

    /** Without a reply the splash stays and shows the no-network dialog. */
    @Test
    public void failedMetadataShowsTheNoNetworkDialog() {
        // As in SearchResultsTest, the URL is swapped and then restored in finally, so other tests
        // still reach the backend.
        String url = System.getProperty("backend.url");
        System.setProperty("backend.url", "http://127.0.0.1:9");
        try {
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            System.setProperty("backend.url", url);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shownText(dialog.getWindow().getDecorView(), "No network!") != null);
        // Three seconds of main-looper time show that the splash does not move on by itself after
        // the failure: no activity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
