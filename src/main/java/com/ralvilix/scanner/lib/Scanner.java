package com.ralvilix.scanner.lib;

/**
 * A configured scanner: the ScannerBuilder that made it, with its detector and camera. MainActivity
 * receives it directly or as a sticky EventBus event.
 */
public class Scanner {
    private final ScannerBuilder mBuilder;

    public Scanner(ScannerBuilder builder) {
        mBuilder = builder;
    }

    public ScannerBuilder getBuilder() {
        return mBuilder;
    }

    /**
     * Marks whoever takes the scan results; it has no methods.
     */
    public interface OnResultListener {
    }
}
