/*
 * Launches the app through the launcher intent that the package manager finds in the manifest,
 * lets the splash delay pass, then builds the activity the splash started and collects every
 * visible text on its screen. It prints both steps and asserts that the splash finished, that
 * MainActivity was reached, and that the app name and the barcode hint are on screen.
 */
package com.ralvilix.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does (the README's start command): the launcher activity
 * from the manifest, the splash time, then prints the screen reached and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesScannerScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName());

        // Advancing the main looper clock by 1.5 s runs the splash's delayed start; a longer delay
        // would leave next null and make the test fail.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records started intents, so the reached activity is built here from the
        // recorded one.
        Activity reached = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(getMainLooper()).idle();

        StringBuilder texts = new StringBuilder();
        collectTexts(reached.getWindow().getDecorView(), texts);
        System.out.println("Reached " + reached.getClass().getSimpleName() + ", showing:" + texts);

        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class, reached.getClass());
        assertTrue(texts.toString().contains(context.getString(R.string.app_name)));
        assertTrue(texts.toString().contains("Place a barcode"));
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Depth-first walk: a visible TextView with text is recorded and its children are not
        // visited; buttons count because they are TextViews.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
