/*
 * Tests the camera scanner under Robolectric. Before each test a back camera is registered with
 * ShadowCamera. startScanner grants the camera, starts MainActivity and fires surfaceCreated on
 * the preview's fake holder, so the camera source opens. Private fields are read with
 * ReflectionHelpers to reach the camera, the beep player and its SoundPool. One test builds an
 * NV21 frame holding a QR code, feeds it through the preview callback, and polls the looper until
 * the result screen starts. Others cover the torch toggle, going back to the scanner from the
 * drawer, and the notice shown when the camera is denied.
 */
package com.ralvilix.scanner.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvilix.scanner.DisplayMessageActivity;
import com.ralvilix.scanner.MainActivity;
import com.ralvilix.scanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2/J3: the camera scanner (a QR frame opens the result with the bleep), the torch, the denied camera. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * Preview frame size used to build the NV21 buffer; it must be at least as large as the
     * 400-pixel code drawn into it.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    @Before
    public void registerBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing so the camera source has a back camera to open.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Starts MainActivity with the camera granted and brings the preview surface up. */
    private static MainActivity startScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        SurfaceView surface = (SurfaceView) ((CameraSourcePreview) activity.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are copied before iterating, so a callback that adds or removes holder
        // callbacks cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    private static Camera camera(MainActivity activity) {
        // The field names must match the private fields exactly; a rename breaks these lookups at
        // run time, not at compile time.
        ScannerBuilder config = ReflectionHelpers.getField(activity, "mCameraConfig");
        Camera camera = ReflectionHelpers.getField(config.getCameraSource(), "mCamera");
        assertNotNull("camera not open", camera);
        return camera;
    }

    /** A 640x480 NV21 frame: the QR code in black on white, chroma neutral. */
    private static byte[] qrFrame(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // size: 640 × 480 = 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 255);
        // Luma 255 is white, and chroma 128 is the neutral midpoint, so the frame has no colour.
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        // The code is centred: a 400-wide matrix gives left (640 − 400) / 2 = 120 and top (480 −
        // 400) / 2 = 40.
        int left = (WIDTH - matrix.getWidth()) / 2;
        int top = (HEIGHT - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Only luma bytes are written; a dark module becomes 0, which is black.
                    nv21[(top + y) * WIDTH + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void qrFrameOpensResultWithBleep() throws Exception {
        MainActivity activity = startScanner();
        // invokePreviewCallback hands the frame to the camera's registered preview callback as if
        // the camera had produced it.
        shadowOf(camera(activity)).invokePreviewCallback(qrFrame("hello scanner"));

        Intent next = null;
        // The result can arrive after real time passes, so each round sleeps 20 ms and then runs
        // 100 ms of looper time. The loop gives up after 200 rounds and stops as soon as an
        // activity is started.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no result screen started", next);
        assertEquals(DisplayMessageActivity.class.getName(), next.getComponent().getClassName());
        // After starting the result screen, the scanner must finish itself.
        assertTrue(activity.isFinishing());

        SoundPlayer player = ReflectionHelpers.getField(activity, "mBeepPlayer");
        SoundPool pool = ReflectionHelpers.getField(player, "mSoundPool");
        // The bleep must have been played through the SoundPool held by the activity's beep
        // player.
        assertTrue("bleep not played", shadowOf(pool).wasResourcePlayed(R.raw.bleep));

        Activity result = Robolectric.buildActivity(DisplayMessageActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        // The result screen built from the scanner's intent must show the decoded text.
        assertEquals("hello scanner", ((TextView) result.findViewById(R.id.tvMessge)).getText().toString());
    }

    @Test
    public void torchTapTurnsFlashOnThenOff() {
        MainActivity activity = startScanner();
        View torch = activity.findViewById(R.id.ibLRight2);
        // Flash mode is read from the camera's parameters each time, so each assert sees what the
        // last tap set.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());

        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());

        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
    }

    @Test
    public void drawerScanKeepsTheFlashButtonAndOneBleepPlayer() {
        MainActivity activity = startScanner();
        SoundPlayer player = ReflectionHelpers.getField(activity, "mBeepPlayer");
        ListView drawer = activity.findViewById(R.id.lvDrawerMenu);
        // Drawer row 1 is the scan screen; the torch button must stay visible there.
        drawer.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibLRight2).getVisibility());

        // Going to settings (row 5) and back to scan must keep the torch button and the very same
        // beep player instance.
        drawer.performItemClick(null, 5, 5);
        drawer.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibLRight2).getVisibility());
        assertSame(player, ReflectionHelpers.getField(activity, "mBeepPlayer"));
    }

    @Test
    public void deniedCameraShowsNoticeThatAsksAgain() {
        // No permission is granted in this test, so starting the activity asks for the camera with
        // request code 100.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // The denial is delivered by hand. The notice must appear and the scanner layout must
        // hide.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        View notice = activity.findViewById(R.id.tvPermission);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.topLayout).getVisibility());

        notice.performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // Tapping the notice must make a new request, for the camera only, with the same code 100.
        assertNotSame(asked, again);
        assertEquals(100, again.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, again.requestedPermissions);
    }
}
