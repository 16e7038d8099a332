/*
 * Shows one decoded barcode and offers actions that suit its kind. The content comes either from a
 * Barcode parcel in the "result" extra or, when a "Display" extra is present, from the history
 * database row named by "barcodeId". displayBarcode or loadFromDatabase fills the shared string
 * fields and makes the matching buttons visible. onClick and connectToWifi then build their
 * intents from those same fields, so what each field holds depends on the type. Depending on
 * SessionPreferences, a fresh scan may also be copied to the clipboard, saved to history and
 * opened in a browser.
 */
package com.ralvilix.scanner;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.barcode.Barcode;
import com.ralvilix.scanner.utility.BarcodeDatabase;
import com.ralvilix.scanner.utility.PermissionRequester;
import com.ralvilix.scanner.utility.SessionPreferences;
import com.ralvilix.scanner.utility.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This Class is used to display the actions on basis of the data type such as Map icon for addresses
 * and gives options like Open in map and add in contact
 */
public class DisplayMessageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only on the fresh-scan path; it stays null when the activity is opened from history.
     */
    public Barcode barcode;
    /**
     * Takes one of "Url", "Phone", "Wi-Fi", "Email", "Text" or "Contact Info"; it is saved with
     * history rows and compared in loadFromDatabase and onClick.
     */
    public String type = "Text";
    public Toolbar toolbar;
    /**
     * These fields are reused by type: address holds joined contact address lines or a Wi-Fi
     * password, phoneNo a number or Wi-Fi encryption code, name a contact name, SSID or email
     * subject, and urls a URL, search text, contact URLs or an email body.
     */
    String address = "";
    String phoneNo = "";
    String emailSingle = "";
    String urls = "";
    String result = "";
    String barcodeId = "";
    private TextView typeView, messageView;
    private Button mapButton, phoneButton, addContactButton, webButton, emailButton,
            shareButton, wifiButton;
    private TextView titleView;
    private ImageButton backButton;
    /**
     * True only when the "Display" extra says so; it selects loadFromDatabase over displayBarcode
     * and keeps onBackPressed from opening MainActivity.
     */
    private boolean isFromHistory;
    private BarcodeDatabase historyDb;
    String emails = "";
    private SessionPreferences settings;
    private AdView adView;
    private UiHelper uiHelper;
    String name = "";
    private PermissionRequester permissionHelper;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        backButton = (ImageButton) toolbar.findViewById(R.id.ibBack);
        backButton.setImageResource(R.drawable.back);
        titleView = (TextView) toolbar.findViewById(R.id.txtTitle);
        titleView.setText("Result");
        // The toolbar back icon goes through onBackPressed, so it follows the same history rule as
        // the back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Maps the stored encryption code "1", "2" or "3" to nopass, WPA or WEP. Any other value leaves
     * the mode empty.
     */
    private void connectToWifi() {
        // For Wi-Fi codes the encryption type is kept in phoneNo, the SSID in name and the password in address
        String mode = "";
        if (phoneNo.equals("1")) {
            mode = "nopass";
        } else if (phoneNo.equals("2")) {
            mode = "WPA";
        } else if (phoneNo.equals("3")) {
            mode = "WEP";
        }
        // Passes mode, SSID (name) and password (address) in the constructor's order to
        // WifiConnectTask.
        com.google.zxing.client.result.WifiParsedResult config = new com.google.zxing.client.result.WifiParsedResult(mode, name, address);
        WifiManager wifi = (WifiManager) getSystemService(android.content.Context.WIFI_SERVICE);
        if (wifi == null) {
            WifiConnectTask.context = DisplayMessageActivity.this;
            WifiConnectTask.showToast("No WifiManager available from device");
            return;
        }
        // Runs on the thread pool executor rather than the default serial one, so it is not queued
        // behind other AsyncTasks.
        new WifiConnectTask(wifi, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
    }

    private void bindViews() {
        // The database and preferences must exist before the views are filled, because both load
        // paths read settings and the history path reads historyDb.
        historyDb = new BarcodeDatabase(this);
        settings = new SessionPreferences(this);
        addContactButton = (Button) findViewById(R.id.btnAddContact);
        mapButton = (Button) findViewById(R.id.btnMap);
        phoneButton = (Button) findViewById(R.id.btnPhone);
        webButton = (Button) findViewById(R.id.btnWeb);
        emailButton = (Button) findViewById(R.id.btnEmail);
        shareButton = (Button) findViewById(R.id.btnShare);
        messageView = (TextView) findViewById(R.id.tvMessge);
        typeView = (TextView) findViewById(R.id.tvType);
        wifiButton = (Button) findViewById(R.id.btnWiFi);
        //Add click listener to buttons
        addContactButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        webButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);

        // Whichever path runs makes visible the buttons that fit the type.
        if (isFromHistory) {
            loadFromDatabase();
        } else {
            displayBarcode();
        }
    }

    private void loadFromDatabase() {
        //Extract all details
        historyDb.openDatabase();
        // Fetches the row for barcodeId; if more than one row comes back, the loop leaves the
        // fields holding the values of the last one.
        Cursor cursor = historyDb.getDetail(barcodeId);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    type = cursor.getString(cursor.getColumnIndex("type"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    address = cursor.getString(cursor.getColumnIndex("address"));
                    phoneNo = cursor.getString(cursor.getColumnIndex("phoneNo"));
                    emails = cursor.getString(cursor.getColumnIndex("emails"));
                    urls = cursor.getString(cursor.getColumnIndex("urls"));
                    emailSingle = cursor.getString(cursor.getColumnIndex("emailsSingle"));
                    result = cursor.getString(cursor.getColumnIndex("result"));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        historyDb.close();
        // Repeats displayBarcode's choice of buttons from the stored fields, except that the
        // Contact Info phone button depends on phoneNo, the first number, rather than the full
        // list.
        if (type.equals("Contact Info")) {
            if (!address.equals("")) {
                mapButton.setVisibility(View.VISIBLE);
            }
            if (!phoneNo.equals("")) {
                addContactButton.setVisibility(View.VISIBLE);
            }
            if (!emails.equals("")) {
                emailButton.setVisibility(View.VISIBLE);
            }
            if (!phoneNo.equals("")) {
                phoneButton.setVisibility(View.VISIBLE);
            }
            if (!urls.equals("")) {
                webButton.setVisibility(View.VISIBLE);
            }
        } else if (type.equals("Url")) {
            webButton.setVisibility(View.VISIBLE);
            // With auto-open turned on, reopening a Url or Text entry from history opens it again
            // straight away.
            if (settings.isUrlEnabled()) {
                openUrl();
            }
        } else if (type.equals("Phone")) {
            phoneButton.setVisibility(View.VISIBLE);
            addContactButton.setVisibility(View.VISIBLE);
        } else if (type.equals("Wi-Fi")) {
            webButton.setVisibility(View.GONE);
            wifiButton.setVisibility(View.VISIBLE);
        } else if (type.equals("Email")) {
            emailButton.setVisibility(View.VISIBLE);
        } else {
            // Any type not matched above, such as "Text", is offered as a web search.
            webButton.setText("Web Search");
            webButton.setVisibility(View.VISIBLE);
            if (settings.isUrlEnabled()) {
                openUrl();
            }
        }
        typeView.setText("Type: " + type);
        messageView.setText(result.trim());
    }

    private void displayBarcode() {
        // A contact card comes first; otherwise the first non-null of url, phone, wifi and email
        // sets the type, and anything else is plain text.
        if (barcode.contactInfo == null) {
            if (barcode.url != null) {
                type = "Url";
                webButton.setVisibility(View.VISIBLE);
                // Keeps rawValue rather than the parsed URL, so openUrl works on exactly what was
                // scanned.
                urls = barcode.rawValue;
                result = barcode.rawValue;
                if (settings.isUrlEnabled()) {
                    openUrl();
                }
            } else if (barcode.phone != null) {
                type = "Phone";
                phoneNo = barcode.phone.number;
                result = phoneNo;
                phoneButton.setVisibility(View.VISIBLE);
                addContactButton.setVisibility(View.VISIBLE);
            } else if (barcode.wifi != null) {
                type = "Wi-Fi";
                wifiButton.setVisibility(View.VISIBLE);
                // The int encryption type becomes a string code, so 2 becomes "2", which
                // connectToWifi maps back to a mode.
                phoneNo = barcode.wifi.encryptionType + "";
                name = barcode.wifi.ssid;
                address = barcode.wifi.password;
                result = "Network Name (SSID) : " + barcode.wifi.ssid + "\nPassword : " + barcode.wifi.password;
            } else if (barcode.email != null) {
                emailButton.setVisibility(View.VISIBLE);
                type = "Email";
                // Email reuses name for the subject and urls for the body, and onClick reads them
                // back only when the type is Email.
                emails = barcode.email.address;
                name = barcode.email.subject;
                urls = barcode.email.body;
                result = "Email Id : " + barcode.email.address;
                if (!name.equals("")) {
                    result = result + "\nSubject  : " + barcode.email.subject;
                }
                if (!urls.equals("")) {
                    result = result + "\nBody     : " + barcode.email.body;
                }
            } else {
                type = "Text";
                webButton.setText("Web Search");
                webButton.setVisibility(View.VISIBLE);
                urls = barcode.rawValue;
                result = barcode.rawValue;
                if (settings.isUrlEnabled()) {
                    openUrl();
                }
            }
        } else {
            type = "Contact Info";
            // Each address line is appended after a space, so the lines "Line A" and "Line B" give
            // " Line A Line B", which the map button then searches for.
            for (int i = 0; i < barcode.contactInfo.addresses.length; i++) {
                for (int j = 0; j < barcode.contactInfo.addresses[i].addressLines.length; j++) {
                    address += " " + barcode.contactInfo.addresses[i].addressLines[j];
                }
            }
            String phones = "";
            // phoneNo keeps only the first number, for dialling and the contact insert, while
            // phones joins all of them with newlines for display.
            for (int i = 0; i < barcode.contactInfo.phones.length; i++) {
                if (i == 0) {
                    phoneNo = barcode.contactInfo.phones[i].number;
                }
                phones += barcode.contactInfo.phones[i].number + "\n";
            }
            // Emails are split the same way: emailSingle holds the first address for the contact
            // insert, and emails holds the newline-joined list that onClick splits back into
            // recipients.
            for (int i = 0; i < barcode.contactInfo.emails.length; i++) {
                if (i == 0) {
                    emailSingle = barcode.contactInfo.emails[i].address;
                }
                emails += barcode.contactInfo.emails[i].address + "\n";
            }
            for (String url : barcode.contactInfo.urls) {
                urls += url + "\n";
            }
            if (!address.equals("")) {
                mapButton.setVisibility(View.VISIBLE);
            }
            if (!phoneNo.equals("")) {
                addContactButton.setVisibility(View.VISIBLE);
            }
            if (!emails.equals("")) {
                emailButton.setVisibility(View.VISIBLE);
            }
            if (!phones.equals("")) {
                phoneButton.setVisibility(View.VISIBLE);
            }
            if (!urls.equals("")) {
                webButton.setVisibility(View.VISIBLE);
            }
            name = barcode.contactInfo.name.formattedName;
            String organisation = barcode.contactInfo.organization;
            String title = barcode.contactInfo.title;
            // The parts are joined with single spaces; the trim when displayed removes the outer
            // whitespace left by the leading space of address and the trailing newlines.
            result = name + " " + organisation + " " + title + " " + address + " " + phones + " " + emails + " " + urls;
        }
        typeView.setText("Type: " + type);
        messageView.setText(result.trim());
        // Minute precision, using the device's default time zone and locale.
        String dateTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        if (settings.isCopyEnabled()) {
            // The clipboard gets barcode.rawValue itself, not the formatted result shown on screen.
            uiHelper.copyToClipboard(barcode.rawValue);
        }
        // Only fresh scans reach this point, so opening a history entry never writes a new row;
        // organization and title are stored empty.
        if (settings.isHistoryEnabled()) {
            historyDb.openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("type", type);
            cv.put("date", dateTimeStamp);
            cv.put("name", name);
            cv.put("organization", "");
            cv.put("address", address);
            cv.put("phoneNo", phoneNo);
            cv.put("emails", emails);
            cv.put("urls", urls);
            cv.put("emailsSingle", emailSingle);
            cv.put("result", result);
            cv.put("title", "");
            historyDb.insertIfAbsent(cv, type, result);
            historyDb.close();
        }
    }

    public void openUrl() {
        Intent in = new Intent(Intent.ACTION_VIEW);
        String url = "";
        // Text without an http or https scheme, including a bare domain such as example.com, is
        // URL-encoded into a search query instead of being opened directly.
        if (urls.startsWith("http://") || urls.startsWith("https://")) {
            url = urls;
        } else {
            url = "https://www.google.co.in/search?" +
                    "ei=q3TpV9asdjaslkd" +
                    "&q=" + Uri.encode(urls) + "&gws_rd=cr";
        }
        in.setData(Uri.parse(url));
        startActivity(in);
    }

    @Override
    public void onBackPressed() {
        // A fresh scan opens MainActivity before finishing; a history view only finishes.
        if (!isFromHistory) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each branch builds one intent, which is started at the end; the web and Wi-Fi branches
        // return early because they act on their own.
        Intent intent = null;
        if (view == addContactButton) {
            intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNo);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailSingle);
        } else if (view == mapButton) {
            String map = "http://maps.google.com/maps?q=" + Uri.encode(address);
            intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
            // The intent is tied to the maps app's own activity by class name, so it skips the app
            // chooser.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        } else if (view == phoneButton) {
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNo));
        } else if (view == emailButton) {
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("message/rfc822");
            // Splitting on newlines gives one recipient per line, and String.split drops the empty
            // entry that a trailing newline would leave.
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, emails.split("\n"));
            if (type.equals("Email")) {
                if (!name.equals("")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, name);
                }
                if (!urls.equals("")) {
                    intent.putExtra(Intent.EXTRA_TEXT, urls);
                }
            }
            intent = Intent.createChooser(intent, "Send mail using...");
        } else if (view == webButton) {
            openUrl();
            return;
        } else if (view == wifiButton) {
            String[] permissions = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE};
            // Connecting waits until both Wi-Fi permissions are granted; a denial does nothing.
            permissionHelper.requestAll(permissions, 105, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted(int requestCode) {
                    connectToWifi();
                }

                @Override
                public void onDenied(int requestCode) {
                }
            });
            return;
        } else if (view == shareButton) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Shares the formatted result text as stored, before the trim applied for display.
            intent.putExtra(android.content.Intent.EXTRA_TEXT, result);
            intent = Intent.createChooser(intent, "Share using");
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actions_dispay);
        uiHelper = new UiHelper(this);
        //Get data from extras
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A "Display" key marks a request from history; otherwise the scan parcel is read from
            // "result".
            if (b.containsKey("Display")) {
                isFromHistory = b.getBoolean("Display");
                barcodeId = b.getString("barcodeId");
            } else {
                barcode = (Barcode) b.get("result");
            }
        }
        // Created before any click can reach the Wi-Fi branch in onClick, which uses it.
        permissionHelper = new PermissionRequester(this);
        setupToolbar();
        bindViews();
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view becomes visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results on so the Wi-Fi permission callback set up in onClick can run.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
