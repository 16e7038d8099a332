/*
 * Runs the barcode scanner screen and a navigation drawer that swaps the camera view for fragment
 * screens. onCreate prepares the database and toolbar, registers with EventBus and asks for the
 * camera permission. When the permission is granted, a Scanner configuration is built and passed
 * to onCameraEvent, which stores it and starts the camera through startCamera and setTopMessage.
 * The first detected barcode is posted as a sticky event and opened in DisplayMessageActivity, and
 * this activity finishes. The visibility of mContentLayout (camera shown or GONE) is the shared
 * state that onItemClick and onBackPressed read to decide whether a fragment screen is on top.
 */
package com.ralvilix.scanner;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.ralvilix.scanner.generatecode.GenerateCodeFragment;
import com.ralvilix.scanner.fragments.GalleryFragment;
import com.ralvilix.scanner.fragments.HistoryFragment;
import com.ralvilix.scanner.fragments.SettingsFragment;
import com.ralvilix.scanner.lib.BarcodeGraphic;
import com.ralvilix.scanner.lib.BarcodeTracker;
import com.ralvilix.scanner.lib.CameraSourcePreview;
import com.ralvilix.scanner.lib.GraphicOverlay;
import com.ralvilix.scanner.lib.Scanner;
import com.ralvilix.scanner.lib.ScannerBuilder;
import com.ralvilix.scanner.lib.ScannerCamera;
import com.ralvilix.scanner.lib.SoundPlayer;
import com.ralvilix.scanner.lib.TrackerFactory;
import com.ralvilix.scanner.utility.BarcodeDatabase;
import com.ralvilix.scanner.utility.ItemState;
import com.ralvilix.scanner.utility.PermissionRequester;
import com.ralvilix.scanner.utility.SessionPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import junit.framework.Assert;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the camera preview in the topLayout frame and the drawer screens in the flContent frame;
 * at most one of the two is visible after any drawer action or back press.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener {
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private CameraSourcePreview mPreview;
    private com.google.android.gms.vision.barcode.BarcodeDetector mBarcodeDetector;
    private SoundPlayer mBeepPlayer;
    /**
     * Set to true by the first detection so that later detections in the same camera session are
     * ignored while the result screen is being opened.
     */
    private boolean mScanFlag = false;
    /**
     * Tracks whether the torch is lit; the flash icon always shows the opposite state, the "off"
     * image while the torch is on.
     */
    private boolean isFlashOn = false;
    private Scanner mCameraEvent;
    private ScannerBuilder mCameraConfig;
    private DrawerLayout mDrawerLayout;
    private ListView mNavigationView;
    private android.support.v7.app.ActionBarDrawerToggle mDrawerToggle;
    public Toolbar mToolbar;
    private DrawerAdapter adapter;
    private ImageView mFlash;
    private ImageButton mBackButton;
    private TextView mTitleView;
    private FrameLayout mContentLayout;
    private TextView mDeniedView;
    /**
     * True once the camera permission was granted and the scanner was built, so returning to the
     * scanner only restarts the camera instead of asking again.
     */
    private boolean mIsRunning = false;
    /**
     * Preferences file holding START_COUNT (launch counter) and IS_RATE_IGNORED (rating prompt
     * turned off).
     */
    SharedPreferences prefs;
    private PermissionRequester mPermissionRequester;
    private SessionPreferences mSessionPreferences;
    /**
     * Drawer entries in display order; list position = index + 1, because the header view added in
     * setupDrawer takes position 0.
     */
    private ArrayList<ItemState> items = new ArrayList<>();

    /**
     * Used for every drawer screen; replace drops whatever fragment flContent held, so onItemClick
     * can tell the current screen with findFragmentById.
     */
    private void showFragment(Fragment fragment) {
        // Insert the fragment into the content frame
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flContent, fragment);
        transaction.commit();
         // Close the navigation drawer
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawers();
    }

    /**
     * Requests the camera permission and starts the scanner when it is granted.
     */
    private void requestCameraPermission(){
        // The callback writes to mFlash, mContentLayout and mDeniedView, so setupToolbar and the
        // lookups in onCreate have to run before the first call.
        mPermissionRequester.requestAll(new String[]{ Manifest.permission.CAMERA }, 100,
                new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {
                        // The request code is checked because the same requester also serves the
                        // storage request (104) issued from onItemClick.
                        if (requestCode == 100) {
                            findViewById(R.id.flContent).setVisibility(View.GONE);
                            mContentLayout.setTag(1);
                            mFlash.setVisibility(View.VISIBLE);
                            mContentLayout.setVisibility(View.VISIBLE);
                            mDeniedView.setVisibility(View.GONE);

                            // A hidden folder named "." plus the app name in external storage
                            // root; the mkdir result is not checked.
                            File appDirectory = new File( Environment.getExternalStorageDirectory(), "." + getString(R.string.app_name) );

				            /* Create the app folder */
                            if (! appDirectory.exists())
                            {
                                appDirectory.mkdir();
                            }

                            // Back camera with the center tracker; bleep and flash follow the
                            // saved session settings, and the empty text keeps the layout's own
                            // top message (see setTopMessage).
                            Scanner cameraEvent = new ScannerBuilder()
                                    .withActivity(MainActivity.this)
                                    .withBleepEnabled(mSessionPreferences.isBleepEnabled())
                                    .withFlashEnabled(mSessionPreferences.isFlashEnabled())
                                    .withCenterTracker()
                                    .withBackCamera()
                                    .withText("")
                                    .withResultListener(new Scanner.OnResultListener() {})
                                    .build();

                            // Called directly rather than through EventBus, so the scanner starts
                            // even when no sticky Scanner event is pending.
                            onCameraEvent(cameraEvent);
                            mIsRunning = true;
                        }
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        if (requestCode == 100) {
                            // Cleared so that a later return to the scanner asks for the
                            // permission again instead of restarting a camera that never started.
                            mIsRunning = false;
                            mContentLayout.setVisibility(View.GONE);
                            mDeniedView.setVisibility(View.VISIBLE);
                            mFlash.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Looks up all toolbar and drawer views used later; must run before setupDrawer, which reads
     * mDrawerLayout, mNavigationView and mBackButton.
     */
    private void setupToolbar()
    {
        /* Setup the toolbar */
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        // The built-in title and home icon are turned off because the toolbar layout supplies its
        // own title view and back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setTitle("");
        mBackButton = (ImageButton) mToolbar.findViewById(R.id.ibBack);
        mTitleView = (TextView) mToolbar.findViewById(R.id.txtTitle);
        mNavigationView = (ListView) findViewById(R.id.lvDrawerMenu);
        mFlash = (ImageView) mToolbar.findViewById(R.id.ibLRight2);
        mFlash.setImageResource(R.drawable.ic_flash_on_white_24dp);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
    }

    private void setupDrawer()
    {
        prefs = this.getSharedPreferences("EMO_KEY", Context.MODE_PRIVATE);
        try {
            /* Increment launch counter */
            int startCount = prefs.getInt("START_COUNT", 1);
            // The counter defaults to 1 and is raised before use, so the first launch stores 2 and
            // the third stores 4, the first value that triggers the rating prompt (4 % 4 == 0).
            startCount += 1;
            prefs.edit().putInt("START_COUNT", startCount).commit();
        } catch (Exception err) {
            err.printStackTrace();
        }
        // The drawer opens by swipe and by the toolbar back button wired below.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                mToolbar,
                0,  /* "open drawer" description for accessibility */
                0  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // The toggle listens to drawer open and close; its overrides only call the parent
        // behavior.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mNavigationView.setOnItemClickListener(this);
        // Inflate the header view at runtime
        View headerLayout = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_header, null, false);
        // add header view to the ListView
        mNavigationView.addHeaderView(headerLayout);

        // Cleared so that running setup again does not duplicate the seven entries.
        items.clear();

        items.add(new ItemState(false, "Scan", R.drawable.home, R.drawable.home_sel));
        items.add(new ItemState(false, "Generate Code", R.drawable.code, R.drawable.code_sel));
        items.add(new ItemState(false, "Scan from Gallery", R.drawable.gallery, R.drawable.gallery_sel));
        items.add(new ItemState(false, "History", R.drawable.favorite, R.drawable.favorite_sel));
        items.add(new ItemState(false, "Setting", R.drawable.setting, R.drawable.setting_sel));
        items.add(new ItemState(false, "Share", R.drawable.share, R.drawable.share_sel));
        items.add(new ItemState(false, "Quit", R.drawable.exit, R.drawable.exit_sel));

        // The Scan entry starts highlighted because the camera screen is what shows at launch.
        items.get(0).setSelected(true);
        adapter = new DrawerAdapter();
        mNavigationView.setAdapter(adapter);
        // The toolbar's back button acts as the drawer opener, not as navigation back.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Clears and reselects Scan, so exactly one entry is highlighted when the list first
        // draws.
        resetNavigationItem();
        items.get(0).setSelected(true);
        mTitleView.setText(getString(R.string.app_name));
        mContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the dialog only when the same condition as onBackPressed holds (not ignored,
     * START_COUNT a multiple of 4); otherwise the builder is discarded without showing anything.
     */
    private void showRateApp()
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.app_name);

        /**
         * Ask for a rating on every fourth start unless the user ignored it
         */
        if ((!prefs.getBoolean("IS_RATE_IGNORED",false)) && (prefs.getInt("START_COUNT", 1) % 4) == 0) {

            // The dialog is cancellable, so dismissing it by touching outside neither finishes the
            // activity nor marks the prompt ignored.
            builder.setMessage(  "You really seem to like this app, since you have already used it many times! " +
                    "It would be great if you took a moment to rate it.");

            builder.setPositiveButton("Rate 5★", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Marked ignored before leaving, so the prompt is never shown again after the
                    // user goes to rate.
                    prefs.edit().putBoolean("IS_RATE_IGNORED", true).commit();
                    dialog.dismiss();
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            builder.setNeutralButton("Not now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // "Not now" only leaves; the prompt returns the next time START_COUNT is a
                    // multiple of 4.
                    finish();
                }
            });

            builder.setNegativeButton("Never", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean("IS_RATE_IGNORED", true).commit();
                    // Both "Rate" and "Never" set the same flag, so either one ends all future
                    // prompts.
                    finish();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Renders items into the drawer list; the header view is added separately and is not counted
     * by getCount.
     */
    public class DrawerAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ItemState; callers get the entry through items.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not reused, so each redraw
            // rebuilds every row from items.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View nv = inflater.inflate(R.layout.row_drawer_item, parent, false);

            final ViewHolder holder = new ViewHolder();

            holder.label = (TextView) nv.findViewById(R.id.tvMenuName);

            holder.selectorView = nv.findViewById(R.id.selecter_view);

            holder.iconView = (ImageView) nv.findViewById(R.id.ivMenuIcon);

            holder.itemLayout = (LinearLayout) nv.findViewById(R.id.llMainItem);

            holder.countView = (TextView) nv.findViewById(R.id.tvCount);

            // The highlight comes only from the ItemState flag; a change to selection shows up
            // after notifyDataSetChanged.
            holder.label.setText(items.get(position).getLabel());

            // Selected rows take their selected icon with app_gray text and a visible selector;
            // other rows take their icon with colorPrimary text.
            if (items.get(position).isSelected()) {

                holder.label.setTextColor(android.support.v4.content.ContextCompat.getColor(MainActivity.this, R.color.app_gray));
                holder.iconView.setImageResource(items.get(position).getSelectedIcon());
                holder.selectorView.setVisibility(View.VISIBLE);

            } else {

                holder.selectorView.setVisibility(View.INVISIBLE);
                holder.label.setTextColor(android.support.v4.content.ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                holder.iconView.setImageResource(items.get(position).getIcon());

            }

            return nv;
        }

        class ViewHolder {
            TextView label;
            ImageView iconView;
            View selectorView;
            LinearLayout itemLayout;
            TextView countView;
        }
    }

    /**
     * Callers always select one entry right after this, keeping a single highlight.
     */
    private void resetNavigationItem() {
        // Reset all menu items
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
    }

    /**
     * Runs after startCamera from onCameraEvent and needs mCameraConfig set; a non-empty
     * configured text replaces the layout's message, an empty one leaves it.
     */
    private void setTopMessage() {
        TextView scanMessage = (TextView) findViewById(R.id.topText);

        Assert.assertNotNull(scanMessage);

        String topTextValue = mCameraConfig.getText();

        if (!mCameraConfig.getText().equals("")) {
            scanMessage.setText(topTextValue);
        }

        // Rebinds the flash click listener on each new configuration, so its state follows the
        // latest config's flash setting.
        initFlashButton();

        resetBarcodeSquare();
    }

    /**
     * Restores the idle tracker image and hides the drawn overlay, so in mode 2 only the square
     * image marks the scan area.
     */
    private void resetBarcodeSquare() {

        // Mode 2 draws the tracker square as an image
        if (mCameraConfig.getScannerMode() == 2) {
            ImageView i = (ImageView) findViewById(R.id.barcode_square);
            i.setImageResource(mCameraConfig.getTrackerResourceId());
            mGraphicOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The detection callback can arrive off the UI thread, so the image change is posted with
     * runOnUiThread.
     */
    private void showDetectedSquare() {
        if (mCameraConfig.getScannerMode() == 2) {

            final ImageView i = (ImageView) findViewById(R.id.barcode_square);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    i.setImageResource(mCameraConfig.getTrackerDetectedResourceId());
                }
            });
        }

    }

    /**
     * Requires setupToolbar to have found mFlash and onCameraEvent to have set mCameraConfig.
     */
    private void initFlashButton()
    {
        Assert.assertNotNull(mFlash);
        // The click swaps icon and torch first and flips isFlashOn last, so the branch tests the
        // state before the click.
        mFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isFlashOn) {
                    mFlash.setImageResource(R.drawable.ic_flash_on_white_24dp);
                    turnTorchOff();
                } else {
                    mFlash.setImageResource(R.drawable.ic_flash_off_white_24dp);
                    turnTorchOn();
                }
                isFlashOn = !isFlashOn;
            }
        });

        // With flash enabled in the config the torch starts on: the icon is the "off" image and
        // isFlashOn is true.
        if (mCameraConfig.isFlashEnabled() == true) {
            mFlash.setImageResource(R.drawable.ic_flash_off_white_24dp);
            isFlashOn = true;
        }
    }


    /**
     * Called on every return to the scanner and from onResume; each call creates a new detector
     * processor, and the SoundPlayer is created once, until releaseCamera frees it.
     */
    private void startCamera()
    {
        // Created lazily so repeated starts share one player; releaseCamera nulls it, making the
        // next start create a new one.
        if (mBeepPlayer == null) {
            mBeepPlayer = new SoundPlayer(this);
        }
	    /* Check if Google Play is available. */
        int googleAPIAvailable = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // A non-zero status means the services are unusable; an error dialog is shown, but camera
        // setup still continues below.
        if (googleAPIAvailable != 0)
        {
            com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(this, googleAPIAvailable, 9001).show();
        }

	    /* Instantiate the barcode detector and set the listener. */
        mGraphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);
        // A new listener is made on every start; it reads the shared mScanFlag, so one flag guards
        // all of them.
        BarcodeTracker.Listener barcodeListener = new BarcodeTracker.Listener()
        {
            @Override
            public void onBarcodeDetected(final Barcode barcode)
            {
	            /* Only allow one barcode to be detected per time */
                if (MainActivity.this.mScanFlag == false)
                {
                    // Set before any other work, so a second barcode reported while this one is
                    // handled is dropped by the check above.
                    MainActivity.this.mScanFlag = true;
                    Log.d("BarcodeScanner", "Barcode detected! - " + barcode.rawValue);
                    // Post the barcode as a sticky event.
                    EventBus.getDefault().postSticky(barcode);
                    // Swaps the square to its detected image in tracker mode 2; does nothing in
                    // other modes.
                    MainActivity.this.showDetectedSquare();

                    // The bleep setting is read from the configuration captured at build time, not
                    // from the preferences again.
                    if (MainActivity.this.mCameraConfig.isBleepEnabled())
                    {
                        MainActivity.this.mBeepPlayer.playSound(R.raw.bleep);
                    }

                    // Show the result and exit this activity.
                    mGraphicOverlay.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs 50 ms later on the overlay's thread; the Barcode travels as an
                            // extra, and finish means returning needs a new MainActivity.
                            startActivity(new Intent(MainActivity.this, DisplayMessageActivity.class)
                                    .putExtra("result", barcode));

                            finish();
                        }
                    } , 50);

                }
            }
        };

        // Detections reach barcodeListener through trackers made by TrackerFactory, drawn in the
        // configured tracker color.
        TrackerFactory trackerFactory = new TrackerFactory(mGraphicOverlay, barcodeListener, mCameraConfig.getTrackerColor());
        // MultiProcessor asks the factory for a separate tracker for each barcode the detector
        // follows, each forwarding to barcodeListener.
        mBarcodeDetector.setProcessor(new com.google.android.gms.vision.MultiProcessor.Builder<>(trackerFactory).build());

        // With no camera source nothing is started and the preview stays as it was.
        ScannerCamera cameraSource =  mCameraConfig.getCameraSource();

        if (cameraSource != null)
        {
            try
            {
                mPreview = (CameraSourcePreview) findViewById(R.id.preview);
                mPreview.start(cameraSource, mGraphicOverlay);
            }
            catch (IOException e)
            {
                Log.e("BarcodeScanner", "Unable to start camera source.", e);
                // On a start failure the camera source is released, so the next start has to work
                // with what the configuration returns.
                cameraSource.release();
            }
        }
    }

    /**
     * The flash mode is applied by restarting the camera source; a failed restart is only printed
     * and isFlashOn still flips in the caller.
     */
    private void turnTorchOn()
    {
        mCameraConfig.getCameraSource().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        try {
            mCameraConfig.getCameraSource().restart();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void turnTorchOff()
    {
        mCameraConfig.getCameraSource().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        try {
            mCameraConfig.getCameraSource().restart();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the pending Scanner event and frees preview and sound; nulling them makes onPause and
     * onResume skip the camera afterwards.
     */
    private void releaseCamera()
    {
        // Removes the sticky Scanner event only; the sticky Barcode posted on detection stays for
        // the result screen.
        EventBus.getDefault().removeStickyEvent(Scanner.class);

        if (mPreview != null)
        {
            mPreview.release();
            mPreview = null;
        }

        if (mBeepPlayer != null) {
            mBeepPlayer.release();
            mBeepPlayer = null;
        }
    }

    /**
     * Delivered on the main thread, for a sticky Scanner posted before or after registration, and
     * also called directly when the camera permission is granted.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraEvent(Scanner cameraEvent)
    {
        // Config and detector must be stored before startCamera, which reads both; setTopMessage
        // comes after because it reads the same config.
        mCameraEvent = cameraEvent;
        mCameraConfig = mCameraEvent.getBuilder();
        mBarcodeDetector = mCameraEvent.getBuilder().getBarcodeDetector();
        startCamera();
        setTopMessage();
    }

    /**
     * Custom's event back key for App
     */
    @Override
    public void onBackPressed() {

        // Back press order: close an open drawer, else return from a fragment screen to the
        // scanner, else consider the rating prompt, else leave normally.
        if (mDrawerLayout.isDrawerOpen(Gravity.START|Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
            return;
        }

        // When another screen is shown, go back to the scanner
        if (mContentLayout.getVisibility() == View.GONE)
        {
            // Same steps as choosing Scan in the drawer, plus notifyDataSetChanged to redraw the
            // highlight.
            resetNavigationItem();
            //Select the first item: Scan
            items.get(0).setSelected(true);
            adapter.notifyDataSetChanged();
            mTitleView.setText(getString(R.string.app_name));
            /* Setup the toolbar */
            ImageButton mRightButton = (ImageButton) mToolbar.findViewById(R.id.ibLRight1);
            mRightButton.setVisibility(View.GONE);
            findViewById(R.id.flContent).setVisibility(View.GONE);
            // With the permission already granted the camera is just restarted; otherwise the
            // permission flow runs again and may show the denied view.
            if (mIsRunning == true)
            {
                mFlash.setVisibility(View.VISIBLE);
                mContentLayout.setVisibility(View.VISIBLE);
                startCamera();
                return;
            }
            requestCameraPermission();
            return;
        }

        // Show rate dialog when exit
        if (!prefs.getBoolean("IS_RATE_IGNORED",false)
                && ((prefs.getInt("START_COUNT", 1) % 4) == 0)) {

            // showRateApp checks the same condition again, so the dialog is shown and back does
            // not leave; the dialog buttons decide whether to finish.
            showRateApp();

        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main);
        // Runs first; a failure to create the database ends the app through initDatabase's Error
        // before any view is set up.
        initDatabase();
        setupToolbar();
        mPermissionRequester = new PermissionRequester(this);
        mSessionPreferences = new SessionPreferences(this);
        // These lookups must precede requestCameraPermission, whose callback changes their
        // visibility.
        mContentLayout = (FrameLayout) findViewById(R.id.topLayout);
        mDeniedView = (TextView)findViewById(R.id.tvPermission);
        // Tapping the denied message asks for the camera permission again.
        mDeniedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
            }
        });

	    /*
         * Register for EventBus events.
	     */
        EventBus.getDefault().register(this);
        // Posts this activity as a sticky event so subscribers that register later still receive
        // it; onDestroy removes it.
        EventBus.getDefault().postSticky(this);

        //Set permission and show the camera preview
        requestCameraPermission();

        //Add menu
        setupDrawer();
    }

    /**
     * Undoes onCreate's sticky post and camera setup; the preview and player are freed here.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Released on every destroy, a rotation included, so the next instance can open the camera.
        releaseCamera();
        // Removes only this instance's sticky post, so a newer instance's post is not affected.
        EventBus.getDefault().removeStickyEvent(this);
    }

    /**
     * Positions count the header as 0: 1 Scan, 2 Generate Code, 3 Gallery, 4 History, 5 Settings,
     * 6 Share, 7 Quit; entry index is position - 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        // The fragment currently in flContent, used below to skip re-opening the screen already
        // shown.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.flContent);

        /* Setup the toolbar */
        final ImageButton mRightButton = (ImageButton) mToolbar.findViewById(R.id.ibLRight1);
        mRightButton.setVisibility(View.GONE);
        // Only the rows that open another screen hide the flash; Scan, Share and the header keep
        // the scanner shown.
        if (position >= 2 && position <= 5) {
            mFlash.setVisibility(View.GONE);
        }

        // Only acts when a fragment screen is on top; with the scanner already showing, it falls
        // through to the final else, which just closes the drawer.
        if (position == 1){
            if (mContentLayout.getVisibility() == View.GONE)
            {
                resetNavigationItem();
                //Select the first item: Scan
                items.get(0).setSelected(true);
                mTitleView.setText(getString(R.string.app_name));
                findViewById(R.id.flContent).setVisibility(View.GONE);
                mDrawerLayout.closeDrawers();
                // Same restart-or-request choice as onBackPressed.
                if (mIsRunning == true)
                {
                    mFlash.setVisibility(View.VISIBLE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    startCamera();
                } else {
                    requestCameraPermission();
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }

        if (position == 2) {
            // Opens the screen when coming from the scanner or from another fragment; otherwise
            // the drawer just closes.
            if (mContentLayout.getVisibility() == View.VISIBLE || !(f instanceof GenerateCodeFragment)) {
                resetNavigationItem();

                items.get(1).setSelected(true);
                mTitleView.setText("Generate Code");
                mDeniedView.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.GONE);
                mRightButton.setImageResource(R.drawable.dot);
                mRightButton.setVisibility(View.GONE);
                findViewById(R.id.flContent).setVisibility(View.VISIBLE);
                showFragment(new GenerateCodeFragment());
            } else {
                // Already showing this item
                mDrawerLayout.closeDrawers();
            }
        } else if (position == 3) {
            // The gallery screen needs the storage permission, so the screen change happens inside
            // the grant callback.
            if (mContentLayout.getVisibility() == View.VISIBLE || !(f instanceof GalleryFragment))
            {
                // Request code 104 is checked in onGranted to tell this result apart from the
                // camera request.
                mPermissionRequester.requestAll(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 104,
                        new PermissionRequester.PermissionCallback() {

                            @Override
                            public void onGranted(int requestCode) {
                                if (requestCode == 104)
                                {
                                    resetNavigationItem();

                                    // The torch is turned off and the icon reset before the
                                    // preview stops, so isFlashOn matches the camera when the
                                    // scanner returns.
                                    if (isFlashOn)
                                    {
                                        isFlashOn = !isFlashOn;
                                        mFlash.setImageResource(R.drawable.ic_flash_on_white_24dp);
                                        turnTorchOff();
                                    }

                                    // The preview is only stopped, not released, so returning
                                    // through startCamera can reuse it.
                                    if (mPreview != null)
                                    {
                                        mPreview.stop();
                                    }

                                    // Gallery is entry index 2 at list position 3.
                                    items.get(2).setSelected(true);
                                    mTitleView.setText("Select Image");
                                    mDeniedView.setVisibility(View.GONE);
                                    mContentLayout.setVisibility(View.GONE);
                                    mRightButton.setImageResource(R.drawable.dot);
                                    mRightButton.setVisibility(View.VISIBLE);
                                    findViewById(R.id.flContent).setVisibility(View.VISIBLE);
                                    showFragment(new GalleryFragment());
                                }

                            }

                            @Override
                            public void onDenied(int requestCode)
                            {

                            }
                        });
            } else {
                // Already showing this item
                mDrawerLayout.closeDrawers();
            }

        } else if (position == 4) {

            // Same open-or-close test as the other screens, here against HistoryFragment.
            if (mContentLayout.getVisibility() == View.VISIBLE || !(f instanceof HistoryFragment)) {

                resetNavigationItem();

                if (isFlashOn) {
                    isFlashOn = !isFlashOn;
                    mFlash.setImageResource(R.drawable.ic_flash_on_white_24dp);
                    turnTorchOff();
                }

                if (mPreview != null) {
                    mPreview.stop();
                }

                // History shows the right toolbar button with a delete image; the fragment itself
                // handles what it does.
                mRightButton.setImageResource(R.drawable.delete);
                mRightButton.setVisibility(View.VISIBLE);

                items.get(3).setSelected(true);
                mTitleView.setText("History");
                mDeniedView.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.GONE);
                findViewById(R.id.flContent).setVisibility(View.VISIBLE);
                showFragment(new HistoryFragment());
            }
            else {
                // Already showing this item
                mDrawerLayout.closeDrawers();
            }

        } else if (position == 5) {

            // Same open-or-close test, against SettingsFragment; torch and preview are handled
            // like the gallery and history cases.
            if (mContentLayout.getVisibility() == View.VISIBLE || !(f instanceof SettingsFragment)) {

                resetNavigationItem();
                if (isFlashOn) {
                    isFlashOn = !isFlashOn;
                    mFlash.setImageResource(R.drawable.ic_flash_on_white_24dp);
                    turnTorchOff();
                }

                if (mPreview != null) {
                    mPreview.stop();
                }

                items.get(4).setSelected(true);
                mTitleView.setText("App Settings");
                mDeniedView.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.GONE);
                findViewById(R.id.flContent).setVisibility(View.VISIBLE);
                showFragment(new SettingsFragment());
            } else {
                // Already showing this item
                mDrawerLayout.closeDrawers();
            }

        } else if (position == 6) {
            // Share highlights its entry but keeps the scanner shown, since it only opens a system
            // share chooser.
            resetNavigationItem();
            items.get(5).setSelected(true);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The shared text uses the running app's package name, so it follows any package
            // rename.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + getString(R.string.app_name) + "-https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share " + getString(R.string.app_name) + " application via"));
            mDrawerLayout.closeDrawers();
        } else if (position == 7) {
            resetNavigationItem();
            items.get(6).setSelected(true);
            // Quit finishes without the rating prompt that the back key can show.
            finish();
        } else {
            // Reached for the header (position 0) and for Scan when the scanner is already
            // showing.
            mDrawerLayout.closeDrawers();
        }
        // Redraws the drawer so the new highlight shows; it also runs after the branches that only
        // close the drawer.
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops the preview without releasing it, so onResume can start it again.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // mPreview is null before the first camera start and after releaseCamera.
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Forwards results to the requester, which is what runs the onGranted and onDenied callbacks
     * passed to requestAll.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionRequester != null)
            mPermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restarts the camera only when a preview exists, so the first resume after onCreate leaves
     * starting to the permission flow.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // A new detector processor is set on each resume, replacing the one set before.
        if (mPreview != null) {
            startCamera();
        }
    }

    /**
     * After this no EventBus events reach this activity; registration happens only in onCreate.
     */
    @Override
    public void onStop() {
        // Unregistered before the parent call, while the subscriber is still fully alive.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Creates the app database if needed, then closes the helper; later users open their own.
     */
    private void initDatabase() {
        BarcodeDatabase barcodeDatabase = new BarcodeDatabase(this);
        try {
            barcodeDatabase.createDatabase();
        } catch (IOException e) {
            // IOException is turned into an unchecked Error, which onCreate does not catch.
            throw new Error("Unable to create database");
        }
        barcodeDatabase.close();
    }
}
