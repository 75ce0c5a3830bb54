/*
 * Checks the city choice the welcome screen demands once the splash has opened it: either a city
 * button or a row of the searched list. cityDialog builds WelcomeActivity from the intent that
 * launch returned. It checks that the city dialog cannot be dismissed and hands back the dialog's
 * view tree.
 */
package com.belrilio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.initialscreen.WelcomeActivity;
import com.belrilio.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends StartTest {

    /** The welcome screen asks for a city at once; picking Pune saves it and opens the login screen. */
    @Test
    public void firstCityChoiceLeadsToLogin() {
        // launch(null) starts the splash without a link.
        View dialog = cityDialog(launch(null));
        dialog.findViewById(R.id.tv_pune).performClick();
        assertEquals("Pune", Preferences.GetSelectedCity(app()));

        Intent login = nextActivity();
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("from_splash", login.getStringExtra("SOURCE"));
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class, login).setup().get();
        // On the login opened from the splash, the close button is invisible but still takes its
        // space.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.close_button).getVisibility());
        assertNotNull(shownText(screen.getWindow().getDecorView(), "Login with your mobile number"));
    }

    /** "Search other cities" lists the stored cities that have no button (here Kolkata), and a tap picks one. */
    @Test
    public void otherCitiesComeFromTheStore() {
        View dialog = cityDialog(launch(null));
        dialog.findViewById(R.id.et_search).performClick();
        RecyclerView list = dialog.findViewById(R.id.city_recyclerview);
        // The RecyclerView creates no child rows until it is measured and laid out, so
        // getChildAt(0) would return null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 800, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertEquals("Kolkata", Preferences.GetSelectedCity(app()));
    }

    private static View cityDialog(Intent welcome) {
        WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("city_selection_dialog");
        // A dialog that cannot be cancelled forces a choice before the app goes on.
        assertFalse(dialog.isCancelable());
        return dialog.getDialog().getWindow().getDecorView();
    }
}
