package com.belrilio.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrilio.AppTest;
import com.belrilio.R;
import com.belrilio.features.initialscreen.SplashScreenActivity;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.utils.Preferences;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens listings the way the app's senders do, against the backend replacement. */
abstract class ListingTest extends AppTest {
    static final String KEY = "key-listing-test";
    Context app;

    /** The user starts the app from the launcher: the splash loads metadata and phone numbers, then moves on. */
    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        Preferences.SaveSelectedCity(app, "Pune");
        Preferences.SaveIsLoggedIn(app, false);
        next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    void logIn() {
        Preferences.SaveIsLoggedIn(app, true);
        Preferences.SaveUserId(app, "101");
        Preferences.SaveApiPublicKey(app, KEY);
    }

    /** The intent a card of another screen sends: the numeric id as a String, an Integer, or not at all. */
    Intent listing(String listingId, Object listingIdInt) {
        Intent intent = new Intent(app, PropertyDetailActivity.class).putExtra("listingId", listingId);
        if (listingIdInt instanceof Integer) intent.putExtra("listing_id_int", (Integer) listingIdInt);
        if (listingIdInt instanceof String) intent.putExtra("listing_id_int", (String) listingIdInt);
        return intent;
    }

    /** Opens the detail screen and waits for its details, unit cards and click wiring. */
    PropertyDetailActivity open(Intent intent) {
        PropertyDetailActivity pdp = Robolectric.buildActivity(PropertyDetailActivity.class, intent).setup().get();
        RecyclerView units = pdp.findViewById(R.id.true_price_recycler_view);
        waitFor(() -> units.getAdapter() != null && pdp.findViewById(R.id.textview_search).hasOnClickListeners());
        return pdp;
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app starts, letting the clock run (splash and form delays). */
    static Intent next(Activity from) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("no activity started");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until one more lead than before reached the backend, and returns it. */
    static JsonObject newContact(int before) {
        waitFor(() -> backend.contacts().size() > before);
        List<JsonObject> all = backend.contacts();
        return all.get(all.size() - 1);
    }

    /** A user's tap on the row of a list that reports taps through an item touch listener. */
    static void tapRow(RecyclerView list, String tag) {
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (tag.equals(row.getTag())) {
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        fail("no row " + tag);
    }
}
