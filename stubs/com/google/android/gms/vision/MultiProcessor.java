/*
 * Stand-in for Google Play services' MultiProcessor (the on-device service is not here): gives each
 * detected item its own Tracker, made by a factory.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Keeps one Tracker per item key: a new key gets a tracker from the factory, a tracked key is
 * updated, and a tracked key absent from a frame is reported missing, done and forgotten.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {
    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public synchronized void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = trackers.size() - 1; i >= 0; i--) {
            if (items.indexOfKey(trackers.keyAt(i)) < 0) {
                Tracker<T> tracker = trackers.valueAt(i);
                trackers.removeAt(i);
                tracker.onMissing(detections);
                tracker.onDone();
            }
        }
        for (int i = 0; i < items.size(); i++) {
            int key = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(key);
            if (tracker == null) {
                tracker = factory.create(item);
                trackers.put(key, tracker);
                tracker.onNewItem(key, item);
            }
            tracker.onUpdate(detections, item);
        }
    }

    /**
     * Makes the tracker for a newly seen item.
     */
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    /**
     * Builds a MultiProcessor around a tracker factory.
     */
    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
