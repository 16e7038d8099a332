/*
 * A plain holder filled through setters, one instance per gallery image; label, path, timestamp
 * and selected can be read back.
 */
package com.ralvilix.scanner.mygallary;

/**
 * One image of the device gallery, as listed by GalleryFragment.
 */
public class GalleryItem {

    private String label;
    /**
     * The media id is stored as an int and is only settable.
     */
    private int mediaId;
    private String path;
    private String mimeType;
    private String subtitle;
    /**
     * Holds whatever long the caller sets; nothing here converts its unit.
     */
    private long timestamp;
    /**
     * Coordinates are kept as strings, exactly as set.
     */
    private String latitude;
    private String longitude;
    private boolean selected;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isSelected() {
        return selected;
    }
}
