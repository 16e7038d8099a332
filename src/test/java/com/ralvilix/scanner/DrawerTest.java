/*
 * Robolectric tests that drive MainActivity's navigation drawer by item position. Rows 2 to 5 swap
 * a fragment into flContent and set the title, row 1 returns to the scanner layout, row 6 shares
 * and row 7 quits. Each test starts the activity through start, which sets it up and drains the
 * main looper, and every tap drains it again so fragment transactions and view updates land before
 * the assertions. A further test checks that launches are counted in preferences and that Back
 * then asks for a rating before finishing.
 */
package com.ralvilix.scanner;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.ralvilix.scanner.fragments.GalleryFragment;
import com.ralvilix.scanner.fragments.HistoryFragment;
import com.ralvilix.scanner.fragments.SettingsFragment;
import com.ralvilix.scanner.generatecode.GenerateCodeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: the drawer's rows, Back, Share, Quit and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Application app;

    /**
     * Runs before each test so the activity's camera and storage permission checks pass without a
     * prompt.
     */
    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private MainActivity start() {
        // setup takes the activity through create, start and resume; the idle afterwards runs the
        // work it posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void tap(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lvDrawerMenu);
        // No row view is passed, so the click listener receives only the position, with the id set
        // equal to it.
        list.performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    private static boolean rowMarked(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lvDrawerMenu);
        // A fresh row is built from the adapter, so the mark reflects the adapter's current
        // selection even before the list redraws.
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.selecter_view).getVisibility() == View.VISIBLE;
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void eachRowShowsItsScreenTitleAndMark() {
        MainActivity activity = start();
        assertTrue(rowMarked(activity, 1));
        // Each entry is drawer position, expected title and expected fragment class; the loop also
        // checks that the scanner row loses its mark and that the scanner layout is hidden.
        Object[][] rows = {
                {2, "Generate Code", GenerateCodeFragment.class},
                {3, "Select Image", GalleryFragment.class},
                {4, "History", HistoryFragment.class},
                {5, "App Settings", SettingsFragment.class},
        };
        for (Object[] row : rows) {
            int position = (Integer) row[0];
            tap(activity, position);
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
            assertEquals(row[2], shown.getClass());
            assertEquals(row[1], title(activity));
            assertTrue(rowMarked(activity, position));
            assertFalse(rowMarked(activity, 1));
            assertEquals(View.GONE, activity.findViewById(R.id.topLayout).getVisibility());
        }

        // Going back to row 1 must undo each change: scanner layout shown, fragment container
        // hidden, app name as title.
        tap(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flContent).getVisibility());
        assertEquals(activity.getString(R.string.app_name), title(activity));
        assertTrue(rowMarked(activity, 1));
    }

    @Test
    public void backFromHistoryReturnsToScannerThenLeaves() {
        MainActivity activity = start();
        tap(activity, 4);
        // From a fragment screen, Back returns to the scanner instead of finishing; only a second
        // Back finishes.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topLayout).getVisibility());
        assertEquals(activity.getString(R.string.app_name), title(activity));
        assertTrue(rowMarked(activity, 1));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareStartsChooserAndQuitFinishes() {
        MainActivity activity = start();
        // Position 6 starts a chooser wrapping the share intent, whose text must carry the package
        // name.
        tap(activity, 6);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        tap(activity, 7);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thirdStartAsksForRatingAndNeverStopsAsking() {
        // Preferences persist across activities built within one test, so these three setups share
        // one start counter, which is expected at 4 afterwards.
        start();
        start();
        MainActivity third = start();
        SharedPreferences prefs = app.getSharedPreferences("EMO_KEY", 0);
        assertEquals(4, prefs.getInt("START_COUNT", 0));

        // With that count, Back shows the rate dialog instead of finishing.
        third.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(third.isFinishing());
        // The negative button stores IS_RATE_IGNORED and then finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(prefs.getBoolean("IS_RATE_IGNORED", false));
        assertTrue(third.isFinishing());
    }
}
