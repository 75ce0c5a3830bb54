/*
 * Drives the app from its splash screen through each activity of its own package that it starts by
 * itself. It prints every screen and saves the last one as a PNG. start first seeds the launch
 * count from a system property and can turn the launch intent into a view of a link. It then
 * loops: nextStarted advances the main looper until the app starts an activity, show draws and
 * prints the current screen, and the started class is built from its intent. When nextStarted
 * returns null, the bitmap of the last screen drawn is compressed into a file named after its
 * activity class.
 */
package com.belrilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilio.features.initialscreen.SplashScreenActivity;
import com.belrilio.utils.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (mvn -B test -Pstart): launches the app against the backend replacement, follows every activity
 * the app starts by itself, prints each screen's class and visible texts and saves the last screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch count is saved once per requested launch, so with start.launches unset or 0
        // the loop does not run. For example, -Dstart.launches=3 calls SaveLaunchCount three times
        // before the splash is built.
        for (int i = Integer.getInteger("start.launches", 0); i > 0; i--) {
            Preferences.SaveLaunchCount(app);
        }
        Intent intent = new Intent(app, SplashScreenActivity.class);
        String link = System.getProperty("start.link", "");
        // An empty start.link (the default) leaves a plain launch intent. Otherwise the intent
        // becomes an ACTION_VIEW of the parsed URI, the shape in which a link reaches an app.
        if (!link.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        Intent next;
        // Each round prints the screen being left before building the next one, so every screen
        // except the last is shown inside the loop. The last is shown after the loop so that its
        // bitmap can be kept and saved.
        while ((next = nextStarted(app)) != null) {
            show(activity);
            // The started intent only names the class, so the class is loaded by name. asSubclass
            // throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
        }
        Bitmap last = show(activity);
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // below throws instead.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            last.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    /** Runs the app for up to 10 s of its time (the splash waits 2 s after its reply) until it starts an activity. */
    private static Intent nextStarted(Application app) throws InterruptedException {
        // 100 rounds of 100 ms of looper time make the 10 s budget. The 20 ms of real sleep
        // between rounds gives work on other threads, such as network replies, time to post back
        // to the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity consumes each intent. Starts without a component, or for
            // another package (a share or browser intent, for example), are therefore dropped and
            // the wait goes on.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                return next;
            }
            Thread.sleep(20);
        }
        // null means nothing of the app's own was started within the budget, which ends the loop
        // in start.
        return null;
    }

    /** Draws the screen (which also lets scrolling views settle), then prints its class and visible texts. */
    private static Bitmap show(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() has already measured.
        // Drawing it also runs pending scroll work before the texts are read.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        System.out.println("== " + activity.getClass().getName());
        printTexts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog.getLatestDialog returns the latest dialog of the whole run. A dialog left
        // from an earlier screen is therefore skipped unless its context unwraps to this activity.
        if (dialog != null && dialog.isShowing() && ownedBy(dialog.getContext(), activity)) {
            printTexts(dialog.getWindow().getDecorView());
        }
        return bitmap;
    }

    private static boolean ownedBy(Context context, Activity activity) {
        // Peels ContextWrapper layers, such as a theme wrapper around the activity, until it
        // reaches the activity or a context that is not a wrapper. Activity is itself a
        // ContextWrapper, so the identity test must come first or the loop would unwrap past it.
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no part on screen (scrolled away, for example), is skipped
        // together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their texts print; empty texts print
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
