package com.belrilio.start;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeadCaptureTest extends StartTest {

    /**
     * The install referrer is kept; a number typed on the login form goes to the calling queue at once, with those
     * values, and again with the user's name once signed in (task 15: a posted requirement).
     */
    @Test
    public void referrerAndTypedNumberReachTheCallingQueue() {
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=spring"));
        waitFor(() -> "google".equals(Preferences.getInstallReferrerUtmSource(app())));
        assertEquals("cpc", Preferences.getInstallReferrerUtmMedium(app()));
        assertEquals("spring", Preferences.getInstallReferrerUtmCampaign(app()));

        Preferences.SaveSelectedCity(app(), "Pune");
        int before = backend.callingQueue().size();
        Intent intent = new Intent(app(), AuthenticationActivity.class).putExtra("after_login", 15);
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.phone_number)).setText("9876543210");
        screen.findViewById(R.id.login).performClick();
        waitFor(() -> backend.callingQueue().size() == before + 2 && screen.findViewById(R.id.otp) != null);

        List<JsonObject> queue = backend.callingQueue();
        JsonObject typed = queue.get(before), known = queue.get(before + 1);
        assertEquals("9876543210", typed.get("unencryptedMobile").getAsString());
        assertEquals("Pune", typed.get("city").getAsString());
        assertEquals("google", typed.get("externalSource").getAsString());
        assertEquals("9876543210", Preferences.GetMobileNumberBeforeRegistration(app()));
        assertEquals("Asha Rao", known.get("name").getAsString());
        assertEquals("post_your_requirement", known.get("source").getAsString());
        waitFor(() -> known.get("id").getAsString().equals(Preferences.GetCallingQueueId(app())));
    }
}
