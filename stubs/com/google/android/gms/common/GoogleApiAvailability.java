/*
 * Stand-in for Google Play services' GoogleApiAvailability (the on-device service is not here): the
 * stand-in itself serves the barcode detector, so it always answers "available".
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Reports Play services as available and offers a plain error dialog.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Always 0 (success). */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** A plain dialog saying Play services are unavailable; requestCode is not used. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are unavailable (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
