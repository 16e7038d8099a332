/*
 * Stand-in for Google Play services' AdView (the on-device service is not here): ads are not
 * served, so the view never shows one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner slot that never loads: it keeps the visibility the layout gave it, and loading fails the
 * way the interstitial stand-in's does.
 */
public class AdView extends View {
    private final InterstitialAd ad;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ad = new InterstitialAd(context);
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }
}
