/*
 * Stand-in for Google Play services' Detector (the on-device service is not here): runs detect on
 * each frame and hands what it found to a processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Finds items of type T in frames; receiveFrame passes each frame's items to the processor.
 */
public abstract class Detector<T> {
    private volatile Processor<T> processor;

    /** Finds the items in one frame, keyed by item id; empty when there are none. */
    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Detects the items in the frame and hands them to the processor, if one is set. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> current = processor;
        if (current != null) {
            current.receiveDetections(new Detections<T>(items));
        }
    }

    /** Shuts the detector down: frames received later reach no processor. */
    public void release() {
        processor = null;
    }

    /**
     * Receives the items found in each frame.
     */
    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);
    }

    /**
     * The items found in one frame.
     */
    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
