/*
 * Stand-in for Google Play services' AdListener (the on-device service is not here): ads are not
 * served, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

/**
 * Ad callbacks; each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
