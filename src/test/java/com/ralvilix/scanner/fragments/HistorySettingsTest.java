/*
 * Drives the scan history and settings screens under Robolectric. Each test starts MainActivity,
 * clicks a drawer row and idles the main looper, then inspects the views. The history tests first
 * record scans through the imported scan helper, then read RecyclerView rows to check order,
 * duplicate handling, reopening and deletion. The settings test flips every switch, reads the
 * values back through SessionPreferences and a fresh screen, then scans once to see the new values
 * take effect. The app field is set before every test and is reused by the settings test for
 * preferences and the clipboard.
 */
package com.ralvilix.scanner.fragments;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvilix.scanner.DisplayMessageActivity;
import com.ralvilix.scanner.MainActivity;
import com.ralvilix.scanner.R;
import com.ralvilix.scanner.utility.SessionPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.ralvilix.scanner.ResultScreenTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 and J10: the scan history screen and the settings screen, both opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HistorySettingsTest {

    /**
     * Index i here and index i of the defaults array in the settings test must name the same
     * switch, because the test pairs them by position.
     */
    private static final int[] SWITCHES = {R.id.swSound, R.id.swCopy, R.id.swHistory, R.id.swFocus, R.id.swUrl};

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // Camera and storage are granted before any activity is built, so each MainActivity in
        // these tests starts with both permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the main screen and opens a drawer row (4 History, 5 Settings). */
    private static MainActivity open(int row) {
        // setup() runs the activity through create, start and resume, and the idle that follows
        // runs work it posted before the drawer is touched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView drawer = main.findViewById(R.id.lvDrawerMenu);
        // The view argument is null, and the row number is passed as both position and id; the
        // idle that follows lets the screen change finish before callers look up its views.
        drawer.performItemClick(null, row, row);
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /**
     * getChildAt counts laid-out children, not adapter positions. The two match here only because
     * these lists hold a few rows and are never scrolled.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private static void longPress(View view) {
        // Both events carry the same down time so they form one gesture. idleFor advances the
        // paused looper clock by two seconds, past the long-press timeout, so the long-click fires
        // before ACTION_UP; without it the lift would count as a plain tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static void confirm() {
        // getLatestDialog returns the last dialog shown anywhere, so this must run right after the
        // action that opened the confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive click runs whatever the dialog's handler posted before the
        // test checks the list.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void scanIsSavedOnceNewestFirstAndItsRowReopensIt() {
        // Three scans but two distinct texts, so the history must keep the repeated mailto entry
        // once, and list it first as the newest.
        scan("tel:5551234");
        scan("mailto:ann@example.com?subject=Hi&body=Hello");
        scan("mailto:ann@example.com?subject=Hi&body=Hello");

        MainActivity main = open(4);
        RecyclerView list = main.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Email", rowText(list, 0, R.id.tvType));
        assertEquals("Email Id : ann@example.com\nSubject  : Hi\nBody     : Hello", rowText(list, 0, R.id.tvResult));
        // Only the shape is checked, four-digit year then month, day, hours and minutes, because
        // the stored time depends on when the test runs.
        assertTrue(rowText(list, 0, R.id.tvDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("Phone", rowText(list, 1, R.id.tvType));
        assertEquals("5551234", rowText(list, 1, R.id.tvResult));

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The row tap must start an activity with the Display extra set to true; that same intent
        // then builds the result screen.
        assertTrue(intent.getBooleanExtra("Display", false));
        DisplayMessageActivity shown = Robolectric.buildActivity(DisplayMessageActivity.class, intent).setup().get();
        assertEquals("Type: Email", ((TextView) shown.findViewById(R.id.tvType)).getText().toString());
        assertEquals(rowText(list, 0, R.id.tvResult), ((TextView) shown.findViewById(R.id.tvMessge)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.btnEmail).getVisibility());
        shown.findViewById(R.id.btnEmail).performClick();
        // The email button's started intent holds the actual mail intent inside EXTRA_INTENT, and
        // the subject from the scanned URI must survive into it.
        Intent mail = shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void deletingOneRowThenAllEmptiesTheList() {
        scan("tel:5551234");
        scan("hello world");
        // Newest first gives Url, the plain-text scan, then Phone, so child 1 below is the "hello
        // world" row.
        scan("http://example.com");

        MainActivity main = open(4);
        RecyclerView list = main.findViewById(R.id.recycler);
        longPress(list.getChildAt(1));
        // The long press must not also count as a tap, which would open the row.
        assertNull(shadowOf(main).getNextStartedActivity());
        confirm();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Url", rowText(list, 0, R.id.tvType));
        assertEquals("Phone", rowText(list, 1, R.id.tvType));
        // A fresh MainActivity reloads the history, which shows the deletion was stored and not
        // just removed from the adapter.
        list = open(4).findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Phone", rowText(list, 1, R.id.tvType));

        main = open(4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ibLRight1).getVisibility());
        main.findViewById(R.id.ibLRight1).performClick();
        confirm();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoData).getVisibility());
        // With every row gone the list is hidden and the empty notice takes its place.
        assertEquals(View.GONE, main.findViewById(R.id.recycler).getVisibility());
        main = open(4);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void settingsSwitchesStoreEachChangeAndTakeEffect() {
        MainActivity main = open(5);
        // Defaults in SWITCHES order are sound on, copy off, history on, focus on, url off. Each
        // switch is clicked exactly once, so every stored value should end up the opposite.
        boolean[] defaults = {true, false, true, true, false};
        for (int i = 0; i < SWITCHES.length; i++) {
            SwitchCompat toggle = main.findViewById(SWITCHES[i]);
            assertEquals(defaults[i], toggle.isChecked());
            toggle.performClick();
        }
        SessionPreferences stored = new SessionPreferences(app);
        assertFalse(stored.isSoundEnabled());
        // The bleep preference is expected off as well, so turning the sound switch off must turn
        // off both sound and bleep.
        assertFalse(stored.isBleepEnabled());
        assertTrue(stored.isCopyEnabled());
        assertFalse(stored.isHistoryEnabled());
        assertFalse(stored.isFocusEnabled());
        assertTrue(stored.isUrlEnabled());
        main = open(5);
        // A new settings screen has to show the flipped values, which it can only read from
        // storage.
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(!defaults[i], ((SwitchCompat) main.findViewById(SWITCHES[i])).isChecked());
        }

        // Copy and url are now on and history is off. The scanned URL must land on the clipboard
        // and open in an ACTION_VIEW intent, and history must still show its empty notice because
        // nothing was saved.
        DisplayMessageActivity shown = scan("http://example.com");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent opened = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com", opened.getDataString());
        assertEquals(View.VISIBLE, open(4).findViewById(R.id.tvNoData).getVisibility());
    }
}
