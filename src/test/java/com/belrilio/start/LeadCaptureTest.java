/*
 * Checks that install-referrer UTM values and a number typed on the login form both end up in the
 * calling queue, together with the saved city, before any code is entered.
 */
package com.belrilio.start;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.utils.Preferences;
import com.google.gson.JsonObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeadCaptureTest extends StartTest {

    /**
     * The install referrer is kept; a number typed on the login form goes to the calling queue at once, with those
     * values.
     */
    @Test
    public void referrerAndTypedNumberReachTheCallingQueue() {
        // The UTM values arrive in one query string. The saved source is waited for before medium
        // and campaign are read, because the receiver may finish only after sendBroadcast returns.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=spring"));
        waitFor(() -> "google".equals(Preferences.getInstallReferrerUtmSource(app())));
        assertEquals("cpc", Preferences.getInstallReferrerUtmMedium(app()));
        assertEquals("spring", Preferences.getInstallReferrerUtmCampaign(app()));

        Preferences.SaveSelectedCity(app(), "Pune");
        Intent intent = new Intent(app(), AuthenticationActivity.class).putExtra("after_login", 15);
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.phone_number)).setText("9876543210");
        screen.findViewById(R.id.login).performClick();
        // No name has been typed yet, so the entry this form posts has an empty name, and that is
        // what entry("") looks for.
        waitFor(() -> entry("") != null);

        JsonObject typed = entry("");
        assertEquals("9876543210", typed.get("unencryptedMobile").getAsString());
        assertEquals("Pune", typed.get("city").getAsString());
        assertEquals("google", typed.get("externalSource").getAsString());
        assertEquals("9876543210", Preferences.GetMobileNumberBeforeRegistration(app()));
    }

    /** The calling-queue entry of 9876543210 posted under this name. */
    private static JsonObject entry(String name) {
        for (JsonObject entry : backend.callingQueue()) {
            if ("9876543210".equals(entry.get("unencryptedMobile").getAsString()) && name.equals(entry.get("name").getAsString())) {
                return entry;
            }
        }
        return null;
    }
}
