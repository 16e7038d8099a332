/*
 * Robolectric tests for DisplayMessageActivity. scan builds the activity from a Barcode holding a
 * raw string, and the tests read the type line, the message text and which action buttons are
 * visible. click performs a button and returns the intent it started, unwrapped from a chooser
 * when needed, so assertions see the real action and extras. A second test taps the Wi-Fi button,
 * waits for the background task's toast and then reads the configured network from the
 * WifiManager.
 */
package com.ralvilix.scanner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 and J8: the result screen of a scanned code, its buttons, and joining a scanned Wi-Fi network. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /**
     * Every action button whose visibility is checked; both button lists below are built in this
     * order.
     */
    private static final int[] BUTTONS = {R.id.btnWeb, R.id.btnPhone, R.id.btnAddContact, R.id.btnMap,
            R.id.btnEmail, R.id.btnWiFi};

    /** Shows a scan the way the scanner hands it over: a Barcode parcel under "result". */
    public static DisplayMessageActivity scan(String raw) {
        // Only the raw value and then the format are written, in the order Barcode's CREATOR is
        // expected to read them; the data position is rewound so reading starts at the raw value.
        Parcel p = Parcel.obtain();
        p.writeString(raw);
        p.writeInt(Barcode.QR_CODE);
        p.setDataPosition(0);
        Barcode barcode = Barcode.CREATOR.createFromParcel(p);
        p.recycle();
        DisplayMessageActivity activity = Robolectric.buildActivity(DisplayMessageActivity.class,
                new Intent().putExtra("result", barcode)).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String text(DisplayMessageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a button and returns the intent it started (the chooser's inner intent for choosers). */
    private static Intent click(DisplayMessageActivity activity, int id) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        // Share and some action buttons start a chooser; returning its EXTRA_INTENT lets callers
        // assert on the wrapped intent.
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void eachCodeTypeShowsItsTypeTextAndButtons() {
        // Each entry is the raw scan, the expected type, the expected message or null, and the
        // buttons that must be visible; the contact row's message is checked piece by piece after
        // the loop instead.
        Object[][] codes = {
                {"http://example.com", "Url", "http://example.com", new int[]{R.id.btnWeb}},
                {"tel:5551234", "Phone", "5551234", new int[]{R.id.btnPhone, R.id.btnAddContact}},
                {"WIFI:S:HomeNet;T:WPA;P:secret123;;", "Wi-Fi",
                        "Network Name (SSID) : HomeNet\nPassword : secret123", new int[]{R.id.btnWiFi}},
                {"mailto:ann@example.com?subject=Hi&body=Hello", "Email",
                        "Email Id : ann@example.com\nSubject  : Hi\nBody     : Hello", new int[]{R.id.btnEmail}},
                {"MECARD:N:Ann Lee;TEL:5551234;EMAIL:ann@example.com;ADR:1 Main St;URL:http://ann.example;;",
                        "Contact Info", null, new int[]{R.id.btnWeb, R.id.btnPhone, R.id.btnAddContact,
                        R.id.btnMap, R.id.btnEmail}},
                {"hello world", "Text", "hello world", new int[]{R.id.btnWeb}},
        };
        for (Object[] code : codes) {
            DisplayMessageActivity activity = scan((String) code[0]);
            assertEquals("Type: " + code[1], text(activity, R.id.tvType));
            if (code[2] != null) {
                assertEquals(code[2], text(activity, R.id.tvMessge));
            }
            List<Integer> shown = new ArrayList<>();
            for (int id : BUTTONS) {
                if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                    shown.add(id);
                }
            }
            // Expected ids are gathered in BUTTONS order, as are the shown ids, so the order of
            // buttons in a table row doesn't matter. For the phone row the list is btnPhone, then
            // btnAddContact.
            List<Integer> expected = new ArrayList<>();
            for (int id : BUTTONS) {
                for (int want : (int[]) code[3]) {
                    if (want == id) {
                        expected.add(id);
                    }
                }
            }
            assertEquals(code[1] + " buttons", expected, shown);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShare).getVisibility());
            // The ad view is expected hidden for every code type.
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
            Intent share = click(activity, R.id.btnShare);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The shared text is trimmed before comparison, so whitespace around it is allowed,
            // but its content must equal the shown message.
            assertEquals(text(activity, R.id.tvMessge), share.getStringExtra(Intent.EXTRA_TEXT).trim());
        }

        // codes[4] is the contact card: each MECARD field must appear in the message, and each
        // button must turn the card into the matching intent.
        DisplayMessageActivity contact = scan((String) codes[4][0]);
        String message = text(contact, R.id.tvMessge);
        for (String part : new String[]{"Ann Lee", "1 Main St", "5551234", "ann@example.com", "http://ann.example"}) {
            assertTrue(message, message.contains(part));
        }
        Intent insert = click(contact, R.id.btnAddContact);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Ann Lee", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5551234", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("ann@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        Intent map = click(contact, R.id.btnMap);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("1 Main St", map.getData().getQueryParameter("q").trim());
        // The map intent targets the Google Maps app by package, with the address in the q
        // parameter.
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        assertEquals("tel:5551234", click(contact, R.id.btnPhone).getDataString());
        assertArrayEquals(new String[]{"ann@example.com"},
                click(contact, R.id.btnEmail).getStringArrayExtra(Intent.EXTRA_EMAIL));

        // codes[3] is the mailto link; its address, subject and body query values become the email
        // extras.
        Intent mail = click(scan((String) codes[3][0]), R.id.btnEmail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));

        Intent dial = click(scan((String) codes[1][0]), R.id.btnPhone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        Intent web = click(scan((String) codes[0][0]), R.id.btnWeb);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com", web.getDataString());
        DisplayMessageActivity plain = scan((String) codes[5][0]);
        // For plain text the web button is relabelled and runs a search, passing the whole text as
        // q.
        assertEquals("Web Search", text(plain, R.id.btnWeb));
        Intent search = click(plain, R.id.btnWeb);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("hello world", search.getData().getQueryParameter("q"));
    }

    /**
     * Taps the Wi-Fi button, waits for the task (a real background thread) to show its outcome and
     * returns the configured network of that SSID.
     */
    private static WifiConfiguration join(DisplayMessageActivity activity, WifiManager wifi, String ssid)
            throws InterruptedException {
        // Cleared first, so the wait below ends only on a toast this click produced.
        ShadowToast.reset();
        activity.findViewById(R.id.btnWiFi).performClick();
        // Polls up to 200 times at 20 ms, about four seconds, idling the main looper each round so
        // the result the task posts from its thread is handled.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // If no toast came in time, this fails because the latest toast text is then missing.
        assertEquals("Connecting to the Wi-Fi network", ShadowToast.getTextOfLatestToast());
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            // Configured SSIDs are stored in double quotes, hence the comparison with a quoted
            // name.
            if (network.SSID.equals("\"" + ssid + "\"")) {
                return network;
            }
        }
        throw new AssertionError("no network " + ssid);
    }

    @Test
    public void wifiButtonAddsTheScannedNetwork() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);

        DisplayMessageActivity wpa = scan("WIFI:S:HomeNet;T:WPA;P:secret123;;");
        WifiManager wifi = (WifiManager) wpa.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = join(wpa, wifi, "HomeNet");
        // WPA keys are stored quoted and mark the network as WPA_PSK.
        assertEquals("\"secret123\"", home.preSharedKey);
        assertTrue(home.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

        // An open network, with Wi-Fi off: the task turns it on first.
        DisplayMessageActivity open = scan("WIFI:S:Cafe;T:nopass;;");
        wifi = (WifiManager) open.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        WifiConfiguration cafe = join(open, wifi, "Cafe");
        assertTrue(wifi.isWifiEnabled());
        // nopass gives a network with key management NONE and without WPA_PSK.
        assertTrue(cafe.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertFalse(cafe.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

        DisplayMessageActivity wep = scan("WIFI:S:Old;T:WEP;P:abcde;;");
        wifi = (WifiManager) wep.getSystemService(Context.WIFI_SERVICE);
        // A WEP password is stored quoted in the first WEP key slot.
        assertEquals("\"abcde\"", join(wep, wifi, "Old").wepKeys[0]);
    }
}
