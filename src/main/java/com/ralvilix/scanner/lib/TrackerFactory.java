/*
 * The MultiProcessor calls create for each barcode it starts tracking; every tracker gets its own
 * BarcodeGraphic while sharing the one overlay and listener.
 */
package com.ralvilix.scanner.lib;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes a BarcodeTracker, with a graphic in the tracker colour, for each new barcode.
 */
public class TrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> mOverlay;
    private final BarcodeTracker.Listener mListener;
    private final int mColor;

    public TrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, BarcodeTracker.Listener listener,
            int color) {
        mOverlay = overlay;
        mListener = listener;
        mColor = color;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // A fresh graphic per barcode lets two codes in one frame each keep their own box on the
        // overlay.
        return new BarcodeTracker(mOverlay, new BarcodeGraphic(mOverlay, mColor), mListener);
    }
}
