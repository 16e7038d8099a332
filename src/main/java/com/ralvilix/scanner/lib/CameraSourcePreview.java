/*
 * Starting the camera needs two things, in either order: a start() request and a created surface.
 * start() records the camera and sets the request flag, and the surface callback sets the
 * availability flag. Whichever comes second triggers startIfReady, which starts the camera on the
 * SurfaceView's holder. Destroying the surface stops the camera, while stop() and release() undo
 * start() from the owner's side.
 */
package com.ralvilix.scanner.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * The camera preview: a SurfaceView filling this view. The camera handed to start() begins once
 * the surface exists, at once when it already does.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView mSurfaceView;
    private ScannerCamera mCamera;
    private GraphicOverlay<?> mOverlay;
    /**
     * Cleared as soon as the camera is started, so a surface recreated later does not restart it;
     * start() must be called again.
     */
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceAvailable = true;
                try {
                    // A start failure here is only logged, leaving the preview blank.
                    startIfReady();
                } catch (IOException e) {
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceAvailable = false;
                if (mCamera != null) {
                    mCamera.stop();
                }
            }
        });
        addView(mSurfaceView);
    }

    /** Starts the camera on this preview's surface; a camera shown before is released. */
    public void start(ScannerCamera camera, GraphicOverlay<?> overlay) throws IOException {
        // Passing the camera already held keeps it open instead of releasing it.
        if (mCamera != null && mCamera != camera) {
            mCamera.release();
        }
        mCamera = camera;
        mOverlay = overlay;
        mStartRequested = true;
        startIfReady();
    }

    /** Stops the camera and clears the overlay; start() starts it again. */
    public void stop() {
        mStartRequested = false;
        if (mCamera != null) {
            mCamera.stop();
        }
        if (mOverlay != null) {
            mOverlay.clear();
        }
    }

    /** Stops and frees the camera. */
    public void release() {
        stop();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            // The flag is cleared before starting, so if start throws, no later surface event
            // retries it.
            mStartRequested = false;
            mCamera.start(mSurfaceView.getHolder());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The surface takes the full bounds in local coordinates, e.g. a view at (0, 100)-(720,
        // 1380) lays it out as 720 by 1280 from its own top-left.
        mSurfaceView.layout(0, 0, right - left, bottom - top);
    }
}
