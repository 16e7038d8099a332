/*
 * Stand-in for Google Play services' Tracker (the on-device service is not here): the callbacks a
 * MultiProcessor makes for one item over the frames it is seen in.
 */
package com.google.android.gms.vision;

/**
 * Follows one detected item; every callback does nothing unless overridden.
 */
public class Tracker<T> {
    /** The item was first seen, under this id. */
    public void onNewItem(int id, T item) {
    }

    /** The item was seen in a frame (also called for the frame it was first seen in). */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item is absent from a frame. */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /** The item is gone; this tracker gets no more calls. */
    public void onDone() {
    }
}
