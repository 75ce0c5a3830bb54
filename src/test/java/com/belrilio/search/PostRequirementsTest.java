/*
 * Tests the post-your-requirement form. An empty submit is refused without sending anything, a
 * logged-in submit is posted at once, and a logged-out submit waits for login, even when the
 * screen is recreated in between. To see what the form sent, each test compares the size of the
 * backend's calling queue before and after, or reads its last entry. Property types are stored
 * before each test because the form's type choices come from them.
 */
package com.belrilio.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belrilio.AppTest;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.search.PostRequirements;
import com.belrilio.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PostRequirementsTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void storePropertyTypes() throws Exception {
        FiltersTest.storeMetadata();
    }

    /** An empty form is refused: nothing is sent, the name hint turns red and the form stays. */
    @Test
    public void emptyFormIsRefused() {
        PostRequirements activity = Robolectric.buildActivity(PostRequirements.class).setup().get();
        // The queue size from before the tap, compared after it to show that nothing was sent.
        int queued = backend.callingQueue().size();

        FiltersTest.click(activity.findViewById(R.id.btn_notify_me));

        assertEquals(queued, backend.callingQueue().size());
        assertEquals(app.getResources().getColor(R.color.red), ((EditText) activity.findViewById(R.id.contact_name)).getCurrentHintTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_form).getVisibility());
    }

    /** A logged-in user's filled form is posted with the chosen type, locality and open budget, and thanked. */
    @Test
    public void filledFormIsPosted() {
        Preferences.SaveIsLoggedIn(app, true);
        Preferences.SaveUserId(app, "101");
        Preferences.SaveUserName(app, "Asha Rao");
        Preferences.SaveMobileNumber(app, "9876543210");
        Preferences.SaveUserEmail(app, "asha.rao@example.com");
        PostRequirements activity = Robolectric.buildActivity(PostRequirements.class).setup().get();
        activity.findViewById(R.id.property_types).findViewWithTag("1").performClick();
        FiltersTest.click(activity.findViewById(R.id.add_locality));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The locality picker's result is faked with only a locality_name extra.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("locality_name", "Baner"));

        FiltersTest.click(activity.findViewById(R.id.btn_notify_me));
        waitFor(() -> activity.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);

        JsonObject posted = last(backend.callingQueue());
        assertEquals("post_your_requirement", posted.get("source").getAsString());
        assertEquals("9876543210", posted.get("unencryptedMobile").getAsString());
        assertEquals("1", posted.get("propertyTypes").getAsString());
        assertEquals("Baner", posted.get("locality").getAsString());
        // No budget was chosen, so the open budget is sent as 999999999.
        assertEquals("999999999", posted.get("budget").getAsString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_notify_me).getVisibility());
    }

    /** Logged out, the form goes through login and is posted with the new user id. */
    @Test
    public void loggedOutFormIsPostedAfterLogin() {
        Preferences.SaveIsLoggedIn(app, false);
        PostRequirements activity = Robolectric.buildActivity(PostRequirements.class).setup().get();
        Intent login = fillAndNotify(activity);
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
        logInAndCheckThePost(activity, login);
    }

    /** The form waiting for login survives the screen being recreated meanwhile (a rotation, say). */
    @Test
    public void loggedOutFormIsPostedAfterLoginWhenTheScreenWasRecreated() {
        Preferences.SaveIsLoggedIn(app, false);
        ActivityController<PostRequirements> controller = Robolectric.buildActivity(PostRequirements.class).setup();
        Intent login = fillAndNotify(controller.get());
        // The screen is recreated between the start of login and its result, and the new instance
        // must still hold the form it is to post.
        controller.recreate();
        // After recreate(), controller.get() returns the new instance.
        logInAndCheckThePost(controller.get(), login);
    }

    /** Fills the form for Ravi and taps notify, which asks a logged-out user to log in first. */
    private static Intent fillAndNotify(PostRequirements activity) {
        ((EditText) activity.findViewById(R.id.contact_name)).setText("Ravi");
        ((EditText) activity.findViewById(R.id.contact_number)).setText("9000000001");
        ((EditText) activity.findViewById(R.id.email)).setText("ravi@example.com");
        // Tag 6 is Plot in the stored property types.
        activity.findViewById(R.id.property_types).findViewWithTag("6").performClick();

        FiltersTest.click(activity.findViewById(R.id.btn_notify_me));
        return shadowOf(activity).getNextStartedActivity();
    }

    private void logInAndCheckThePost(PostRequirements activity, Intent login) {
        Preferences.SaveIsLoggedIn(app, true);
        Preferences.SaveUserId(app, "101");
        // The login result carries no extras, so the posted userId can only come from the saved
        // preference.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        waitFor(() -> activity.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);

        JsonObject posted = last(backend.callingQueue());
        assertEquals("Ravi", posted.get("name").getAsString());
        assertEquals("101", posted.get("userId").getAsString());
    }

    private static JsonObject last(List<JsonObject> entries) {
        // Throws on an empty queue, because index -1 is out of range.
        return entries.get(entries.size() - 1);
    }
}
