/*
 * Stand-in for Google Play services' AdRequest (the on-device service is not here): ads are not
 * served, so a request carries nothing.
 */
package com.google.android.gms.ads;

/**
 * An empty ad request.
 */
public class AdRequest {

    /**
     * Builds an AdRequest.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
