package com.ralvilix.scanner.lib;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives android.hardware.Camera for the scanner: opens the camera with the chosen facing, shows
 * its preview on a surface and hands each preview frame (NV21) to the detector on a background
 * thread, dropping frames that arrive while the previous one is still being decoded.
 */
@SuppressWarnings("deprecation")
public class ScannerCamera {
    private static final String TAG = "ScannerCamera";

    private final Context mContext;
    private final Detector<?> mDetector;
    private final int mFacing;
    private final AtomicBoolean mDecoding = new AtomicBoolean();
    private String mFlashMode;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private ExecutorService mExecutor;
    private int mWidth;
    private int mHeight;

    public ScannerCamera(Context context, Detector<?> detector, int facing, String flashMode) {
        mContext = context;
        mDetector = detector;
        mFacing = facing;
        mFlashMode = flashMode;
    }

    /** Opens the camera and starts its preview on the surface; does nothing when already open. */
    void start(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return;
        }
        mHolder = holder;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; id < 0 && i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                id = i;
            }
        }
        if (id < 0) {
            throw new IOException("No camera with facing " + mFacing);
        }
        Camera camera;
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + id, e);
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            mWidth = parameters.getPreviewSize().width;
            mHeight = parameters.getPreviewSize().height;
            applyFlashMode(camera);
            int degrees = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation() * 90;
            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (720 - info.orientation - degrees) % 360
                    : (360 + info.orientation - degrees) % 360);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    decode(data);
                }
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            camera.release();
            throw e;
        }
        mCamera = camera;
    }

    /** Stops the preview and frees the camera; start() opens it again. */
    void stop() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Sets the flash mode (a Camera.Parameters FLASH_MODE_*), on the open camera at once. */
    public void setFlashMode(String mode) {
        mFlashMode = mode;
        if (mCamera != null) {
            applyFlashMode(mCamera);
        }
    }

    /** Stops the camera and starts it again on the same surface, when it is running. */
    public void restart() throws IOException {
        if (mCamera != null) {
            stop();
            start(mHolder);
        }
    }

    /** Frees the camera and the decoding thread. */
    public void release() {
        stop();
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    private void applyFlashMode(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mFlashMode);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // The camera has no such flash mode (or no flash); it keeps the one it had.
            Log.w(TAG, "Flash mode " + mFlashMode + " not taken", e);
        }
    }

    /** Hands a copy of one NV21 frame to the detector thread, unless it is still busy. */
    private void decode(byte[] data) {
        if (data == null || !mDecoding.compareAndSet(false, true)) {
            return;
        }
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        final Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data.clone()), mWidth, mHeight, ImageFormat.NV21)
                .build();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mDetector.receiveFrame(frame);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Frame not decoded", e);
                } finally {
                    mDecoding.set(false);
                }
            }
        });
    }
}
