package com.belrilio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilio.AppTest;
import com.belrilio.features.initialscreen.SplashScreenActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the start screens' tests: they run the app's clock and look for shown texts. */
abstract class StartTest extends AppTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the app (its clock 100 ms a step, while replies arrive; at most 30 s) until it starts an activity. */
    static Intent nextActivity() {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("no activity started");
    }

    /** Launches the splash, with the link as its data when there is one, and returns the screen it opens. */
    static Intent launch(String link) {
        Intent intent = new Intent(app(), SplashScreenActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        return nextActivity();
    }

    /** The shown TextView under root whose text is the given one, or null. */
    static TextView shownText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
