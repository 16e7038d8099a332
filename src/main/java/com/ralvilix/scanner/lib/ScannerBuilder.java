/*
 * Fluent setters store options in fields and return the same builder so calls chain. build() then
 * uses the activity, facing and flash setting to make a BarcodeDetector and a ScannerCamera, and
 * wraps this builder in a Scanner. The getters let the screen that runs the scanner read the
 * options and the built parts back. build() must come after withActivity, and getBarcodeDetector
 * and getCameraSource return null until it has run.
 */
package com.ralvilix.scanner.lib;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;

import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ralvilix.scanner.R;

/**
 * Collects the scanner settings; build() makes the barcode detector and the camera that feeds it.
 */
@SuppressWarnings("deprecation")
public class ScannerBuilder {
    private Activity mActivity;
    private boolean mBleepEnabled;
    private boolean mFlashEnabled;
    /**
     * Stays 0 unless withCenterTracker sets it to 2; the tracker image ids are 0 until then too.
     */
    private int mScannerMode;
    private int mTrackerResourceId;
    private int mTrackerDetectedResourceId;
    /**
     * Back-facing by default, so withBackCamera only restores the default.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String mText = "";
    private Scanner.OnResultListener mResultListener;
    private final int mTrackerColor = Color.GREEN;
    private BarcodeDetector mBarcodeDetector;
    private ScannerCamera mCameraSource;

    public ScannerBuilder withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public ScannerBuilder withBleepEnabled(boolean enabled) {
        mBleepEnabled = enabled;
        return this;
    }

    public ScannerBuilder withFlashEnabled(boolean enabled) {
        mFlashEnabled = enabled;
        return this;
    }

    /** Scanner mode 2: a tracker image in the centre that changes when a barcode is found. */
    public ScannerBuilder withCenterTracker() {
        mScannerMode = 2;
        mTrackerResourceId = R.drawable.tracker;
        mTrackerDetectedResourceId = R.drawable.tracker_detected;
        return this;
    }

    public ScannerBuilder withBackCamera() {
        mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        return this;
    }

    /** The text above the preview; empty keeps the layout's own. */
    public ScannerBuilder withText(String text) {
        mText = text;
        return this;
    }

    public ScannerBuilder withResultListener(Scanner.OnResultListener listener) {
        mResultListener = listener;
        return this;
    }

    /** Makes the detector and the camera (torch on when flash is enabled); starts nothing. */
    public Scanner build() {
        mBarcodeDetector = new BarcodeDetector.Builder(mActivity).build();
        // Each build() call makes a new detector and camera; the flash choice becomes torch or
        // off, applied when the camera opens.
        mCameraSource = new ScannerCamera(mActivity, mBarcodeDetector, mFacing, mFlashEnabled
                ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        // The Scanner holds only this builder, so the detector and camera are reached through
        // getBuilder().
        return new Scanner(this);
    }

    public BarcodeDetector getBarcodeDetector() {
        return mBarcodeDetector;
    }

    public ScannerCamera getCameraSource() {
        return mCameraSource;
    }

    public String getText() {
        return mText;
    }

    public int getScannerMode() {
        return mScannerMode;
    }

    public int getTrackerResourceId() {
        return mTrackerResourceId;
    }

    public int getTrackerDetectedResourceId() {
        return mTrackerDetectedResourceId;
    }

    public boolean isFlashEnabled() {
        return mFlashEnabled;
    }

    public boolean isBleepEnabled() {
        return mBleepEnabled;
    }

    public int getTrackerColor() {
        return mTrackerColor;
    }
}
