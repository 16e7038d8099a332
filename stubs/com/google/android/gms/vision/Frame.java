/*
 * Stand-in for Google Play services' Frame (the on-device service is not here): holds the image a
 * detector is asked to read, either a Bitmap or NV21 camera bytes.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * One image for a detector: a Bitmap, or NV21 camera data with its size.
 */
public class Frame {
    private final Bitmap bitmap;
    private final ByteBuffer imageData;
    private final Metadata metadata;

    private Frame(Bitmap bitmap, ByteBuffer imageData, Metadata metadata) {
        this.bitmap = bitmap;
        this.imageData = imageData;
        this.metadata = metadata;
    }

    /** The bitmap of a bitmap frame; null for a camera frame. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The NV21 data of a camera frame (its first width * height bytes are the luminance); null for
     * a bitmap frame.
     */
    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Builds a frame from a bitmap or from NV21 camera data.
     */
    public static class Builder {
        private Bitmap bitmap;
        private ByteBuffer imageData;
        private int width;
        private int height;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.imageData = null;
            return this;
        }

        /** Sets camera data; format must be ImageFormat.NV21, the only one the stand-in reads. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            this.imageData = data;
            this.bitmap = null;
            this.width = width;
            this.height = height;
            return this;
        }

        public Frame build() {
            if (bitmap != null) {
                return new Frame(bitmap, null, new Metadata(bitmap.getWidth(), bitmap.getHeight()));
            }
            return new Frame(null, imageData, new Metadata(width, height));
        }
    }

    /**
     * The frame's size in pixels.
     */
    public static class Metadata {
        private final int width;
        private final int height;

        Metadata(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
