/*
 * Walks the login screen through each way in: OTP sign-in for a known number, a wrong code then
 * the right one, sign-up with name and email, a too-short number, missed-call verification,
 * skipping, and the sign-up tab's four-digit code. Each test calls open first, which saves a city,
 * builds the activity into the screen field the helpers read, and consumes the hint-picker request
 * fired on start. submitNumber and enterOtp drive the form using the code held by the backend.
 * Most tests then use nextActivity to check that home is started, and check what Preferences now
 * holds.
 */
package com.belrilio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.utils.Preferences;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends StartTest {
    /**
     * Set by open and read by every helper, so open must run first in each test.
     */
    private AuthenticationActivity screen;

    /** A known number gets an OTP; the issued code signs the user in with a new key and opens home. */
    @Test
    public void knownNumberSignsInWithTheIssuedOtp() {
        open();
        submitNumber("9876543210");
        enterOtp(backend.otp("9876543210"));

        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        // A real sign-in replaces the placeholder key with one the backend issued, which begins
        // with key-.
        assertTrue(Preferences.GetApiPublicKey(app()).startsWith("key-"));
        // 101 and Asha Rao are the stored user behind 9876543210.
        assertEquals("101", Preferences.GetUserId(app()));
        assertEquals("Asha Rao", Preferences.GetUserName(app()));
        assertTrue(Preferences.IsLoggedIn(app()));
    }

    /** A resent code replaces the form; a wrong code there shows the error, and the right one then typed in the same field signs in. */
    @Test
    public void wrongOtpKeepsTheFormAndTheRightCodeThenSignsIn() {
        open();
        submitNumber("9876543210");
        // Resend asks for a fresh code. The wait requires both an issued code and the OTP field,
        // which the resend builds anew.
        screen.findViewById(R.id.tv_resend).performClick();
        waitFor(() -> backend.otp("9876543210") != null && screen.findViewById(R.id.otp) != null);
        // The backend draws its codes from 1000 to 9999, so 0000 never matches.
        enterOtp("0000");
        waitFor(() -> shown("Please enter correct OTP"));
        // The verifying overlay must be hidden again after the refusal, so the field is free for
        // another try.
        assertEquals(View.GONE, screen.findViewById(R.id.frameVerifying).getVisibility());
        assertTrue(screen.findViewById(R.id.otp).isShown());
        assertFalse(Preferences.IsLoggedIn(app()));

        // The issued code still works, because the backend drops a code only once it has been
        // accepted.
        enterOtp(backend.otp("9876543210"));
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(Preferences.GetApiPublicKey(app()).startsWith("key-"));
        assertEquals("101", Preferences.GetUserId(app()));
    }

    /** An unknown number is asked for name and email; an empty name is refused, a full form registers. */
    @Test
    public void unknownNumberSignsUpWithNameAndEmail() {
        open();
        submitNumber("9000000001");
        assertTrue(screen.findViewById(R.id.user_info).isShown());
        // Users are kept in insertion order, so the one at this old count is the user registered
        // below.
        int users = backend.users().size();
        // Sent with the name still empty: the name hint must show the error and the register
        // button must stay.
        enterOtp(backend.otp("9000000001"));
        TextView name = screen.findViewById(R.id.name);
        assertEquals("Name is required", name.getHint().toString());
        assertTrue(screen.findViewById(R.id.register_user).isShown());

        name.setText("Ravi Kumar");
        ((TextView) screen.findViewById(R.id.email_edit_text)).setText("ravi@example.org");
        enterOtp(backend.otp("9000000001"));
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The new user sits right after the users counted earlier.
        JsonObject user = backend.users().get(users);
        assertEquals("Ravi Kumar", user.get("name").getAsString());
        assertEquals(user.get("userId").getAsString(), Preferences.GetUserId(app()));
    }

    @Test
    public void shortNumberIsRefused() {
        open();
        TextView number = screen.findViewById(R.id.phone_number);
        number.setText("98765");
        screen.findViewById(R.id.login).performClick();
        waitFor(() -> true);
        assertEquals("", number.getText().toString());
        assertEquals("Please enter a valid mobile number", number.getHint().toString());
        assertNull(screen.findViewById(R.id.otp));
    }

    /** Sign-up by missed call: the number from the metadata is dialled, and the next resume finds the call. */
    @Test
    public void missedCallVerifiesOnReturnFromTheDialer() {
        // Saving a missed-call number makes the form offer a call to it. This is the number the
        // test expects to see shown and dialled.
        Preferences.SaveMissedCallVerification(app(), "08040000001");
        ActivityController<AuthenticationActivity> controller = open();
        submitNumber("9000000002");
        ((TextView) screen.findViewById(R.id.name)).setText("Meena Das");
        ((TextView) screen.findViewById(R.id.email_edit_text)).setText("meena@example.com");
        TextView callNumber = screen.findViewById(R.id.call_number);
        assertTrue(callNumber.isShown());
        assertEquals("08040000001", callNumber.getText().toString());
        callNumber.performClick();
        Intent dial = nextActivity();
        // The dial action only opens the dialler with the number filled in and places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08040000001", dial.getDataString());

        // Marks the call as received before the screen looks for it.
        backend.missedCall("9000000002");
        // Pausing and resuming stands for the return from the dialler, which is when the screen
        // checks for the call.
        controller.pause().resume();
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(Preferences.IsLoggedIn(app()));
    }

    @Test
    public void skipKeepsThePlaceholderKeyAndOpensHome() {
        open();
        screen.findViewById(R.id.skip).performClick();
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Skipping leaves the placeholder key in place and logs no one in.
        assertEquals("YOUR_API_PUBLIC_KEY", Preferences.GetApiPublicKey(app()));
        assertFalse(Preferences.IsLoggedIn(app()));
    }

    /** The sign-up tab sends the details first, then verifies the number with the four-digit code. */
    @Test
    public void signUpTabVerifiesTheNumberWithTheCode() {
        open();
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> screen.findViewById(R.id.tv_full_name) != null && screen.findViewById(R.id.tv_full_name).isShown());
        ((TextView) screen.findViewById(R.id.tv_full_name)).setText("Kiran Shah");
        ((TextView) screen.findViewById(R.id.tv_mobile_number)).setText("9000000003");
        ((TextView) screen.findViewById(R.id.tv_email)).setText("kiran@example.org");
        // The details go first; the four digit fields appear only after this step.
        screen.findViewById(R.id.bt_show_caller_id).performClick();
        waitFor(() -> screen.findViewById(R.id.otp_1) != null && screen.findViewById(R.id.otp_1).isShown());

        String otp = backend.otp("9000000003");
        // Each digit of the issued code goes into its own field, so 4821 fills them with 4, 8, 2
        // and 1.
        int[] digits = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};
        for (int i = 0; i < 4; i++) {
            ((TextView) screen.findViewById(digits[i])).setText(otp.substring(i, i + 1));
        }
        screen.findViewById(R.id.btn_verify_number).performClick();
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("Kiran Shah", Preferences.GetUserName(app()));
    }

    /**
     * Returns the controller for tests that drive the lifecycle themselves. Reading the started
     * intent also takes it off Robolectric's queue, so later nextActivity calls see only what
     * follows.
     */
    private ActivityController<AuthenticationActivity> open() {
        Preferences.SaveSelectedCity(app(), "Pune");
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        screen = controller.get();
        assertFalse(screen.isFinishing());
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", shadowOf(app()).getNextStartedActivity().getAction());
        return controller;
    }

    /** Types the number on the login form and sends it; returns when the OTP screen shows. */
    private void submitNumber(String number) {
        ((TextView) screen.findViewById(R.id.phone_number)).setText(number);
        screen.findViewById(R.id.login).performClick();
        waitFor(() -> screen.findViewById(R.id.otp) != null && screen.findViewById(R.id.otp).isShown());
        // Fails if no code was issued for the number.
        assertNotNull(backend.otp(number));
    }

    /**
     * Fills the OTP field and taps register without waiting for any outcome, so callers follow it
     * with nextActivity or a wait of their own.
     */
    private void enterOtp(String otp) {
        ((TextView) screen.findViewById(R.id.otp)).setText(otp);
        screen.findViewById(R.id.register_user).performClick();
        waitFor(() -> true);
    }

    private boolean shown(String text) {
        // Searches the whole window's view tree through shownText, so a matching text in a hidden
        // view does not count.
        return shownText(screen.getWindow().getDecorView(), text) != null;
    }
}
