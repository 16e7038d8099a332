/*
 * Robolectric tests for picking images. A fake media provider registered under MediaStore's
 * authority feeds GalleryFragment rows that point at PNG files made in a temporary folder, some
 * holding a QR code drawn with ZXing and some blank. Tests open the gallery from the drawer, sort
 * through the toolbar popup, tap tiles, and read which DisplayMessageActivity was started and what
 * it shows. Other tests send ACTION_SEND intents to DirectScanActivity, one through a second
 * provider whose cursor lacks a usable file path. Background work is awaited by polling with the
 * main looper drained each round, and a static latch can hold the gallery's load at its last row.
 */
package com.ralvilix.scanner.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvilix.scanner.DirectScanActivity;
import com.ralvilix.scanner.DisplayMessageActivity;
import com.ralvilix.scanner.MainActivity;
import com.ralvilix.scanner.R;
import com.ralvilix.scanner.mygallary.GalleryItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 and J6: scanning a gallery tile, the gallery's load and sort menu, and scanning an image shared to DirectScanActivity. */
@RunWith(RobolectricTestRunner.class)
public class GalleryScanTest {

    /** Stands in for the media provider: one row per image, in title order. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so it outlives each test and is shared with the provider instance; every test
         * that uses it clears it first. A row's index plus one becomes its _ID.
         */
        static final List<Object[]> ROWS = new ArrayList<>(); // title, path, date taken
        static CountDownLatch gate; // when set, reading the last row waits for it to open
        static volatile boolean atLastRow;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // onMove runs on every cursor move, so blocking on the move to the last row freezes a
            // load after every earlier row has been read.
            MatrixCursor cursor = new MatrixCursor(projection) {
                @Override
                public boolean onMove(int oldPosition, int newPosition) {
                    // The latch is read once into a local, so a concurrent change can't swap it
                    // between the null check and the wait.
                    CountDownLatch wait = gate;
                    if (wait != null && newPosition == getCount() - 1) {
                        atLastRow = true;
                        try {
                            wait.await();
                        } catch (InterruptedException e) {
                            // onMove can't throw InterruptedException, so it is rethrown
                            // unchecked.
                            throw new IllegalStateException(e);
                        }
                    }
                    return true;
                }
            };
            // Rows come back in list order; selection and sortOrder are ignored, so any sorting
            // seen in the gallery is the app's own.
            for (int id = 0; id < ROWS.size(); id++) {
                Object[] row = ROWS.get(id);
                MatrixCursor.RowBuilder out = cursor.newRow();
                // Columns are filled in the order of the requested projection, so the app may ask
                // for any subset.
                for (String column : projection) {
                    switch (column) {
                        case MediaStore.Images.Media._ID: out.add(id + 1); break;
                        case MediaStore.Images.Media.TITLE: out.add(row[0]); break;
                        case MediaStore.Images.Media.DATA: out.add(row[1]); break;
                        case MediaStore.Images.Media.DATE_TAKEN: out.add(row[2]); break;
                        case MediaStore.Images.Media.MIME_TYPE: out.add("image/png"); break;
                        // With every location the same, a Location sort can only differ from list
                        // order in how it breaks ties.
                        default: out.add("0.0"); // LATITUDE, LONGITUDE
                    }
                }
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A sharing app's provider: answers with the cursor a test sets and serves one image. */
    public static class SharedProvider extends MediaProvider {
        /**
         * One cursor is returned to every query, so a test can check afterwards that the activity
         * closed it.
         */
        static Cursor answer;
        static File image;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return answer;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri gets the same file, opened read-only.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // The latch is static and never cleared; once it has been counted down, later loads pass
        // the last row at once.
        if (MediaProvider.gate != null) {
            MediaProvider.gate.countDown(); // frees a load that a failed test left waiting
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A PNG of a QR code of text, or of a blank white square when text is null. */
    private String png(String name, String text) throws Exception {
        // The QR code is encoded at exactly the bitmap's size, so each matrix cell maps to one
        // pixel, read with x as the column.
        int size = 240;
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
        }
        File file = new File(folder.getRoot(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Tries up to 200 times at 20 ms, about four seconds, draining the main looper each round so
     * results posted by background work are handled; the final assert fails without a message if
     * the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * File names of the gallery's items in their current order, read from the fragment's
     * mediaItems list.
     */
    private static List<String> order(GalleryFragment gallery) {
        List<String> paths = new ArrayList<>();
        for (GalleryItem item : gallery.mediaItems) {
            paths.add(new File(item.getPath()).getName());
        }
        return paths;
    }

    /** Opens the filter popup from the toolbar and taps the row titled title. */
    private static void filter(MainActivity main, String title) {
        // The latest popup's content must be a ListView, and its items are matched by their string
        // form.
        main.findViewById(R.id.ibLRight1).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /**
     * Drawer position 3 is the gallery screen; the fragment returned is whatever then fills
     * flContent.
     */
    private static GalleryFragment openGallery(MainActivity main) {
        ((ListView) main.findViewById(R.id.lvDrawerMenu)).performItemClick(null, 3, 3);
        shadowOf(getMainLooper()).idle();
        return (GalleryFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static void tapTile(RecyclerView grid, int position) {
        // findViewByPosition gives null for a tile that isn't laid out, so tests wait for the
        // grid's children before tapping.
        grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.photo).performClick();
    }

    /** The DisplayMessageActivity started by from, shown, and its message text. */
    private static String shownMessage(Activity from) {
        // The DisplayMessageActivity is built from the recorded intent, because Robolectric only
        // records it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DisplayMessageActivity.class.getName(), next.getComponent().getClassName());
        Activity display = Robolectric.buildActivity(DisplayMessageActivity.class, next).setup().get();
        return ((TextView) display.findViewById(R.id.tvMessge)).getText().toString();
    }

    @Test
    public void galleryListsNewestFirstSortsAndScansTappedTile() throws Exception {
        MediaProvider.ROWS.clear();
        // Dates taken are blank 2000, old 1000 and new 3000, plus 4000 for a path whose file is
        // never written.
        MediaProvider.ROWS.add(new Object[] {"a", png("blank", null), 2000L});
        MediaProvider.ROWS.add(new Object[] {"b", png("old", "older code"), 1000L});
        MediaProvider.ROWS.add(new Object[] {"c", png("new", "newer code"), 3000L});
        MediaProvider.ROWS.add(new Object[] {"d", new File(folder.getRoot(), "gone.png").getPath(), 4000L});
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryFragment gallery = openGallery(main);
        RecyclerView grid = main.findViewById(R.id.recycler);
        // Only three items are expected, so the row whose file doesn't exist must be left out.
        await(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        // Newest first by date taken: 3000, 2000, 1000.
        assertEquals(Arrays.asList("new.png", "blank.png", "old.png"), order(gallery));

        // Each Time tap flips the order: oldest first, then newest first again.
        filter(main, "Time");
        assertEquals(Arrays.asList("old.png", "blank.png", "new.png"), order(gallery));
        filter(main, "Time");
        assertEquals(Arrays.asList("new.png", "blank.png", "old.png"), order(gallery));
        // Location gives the a, b, c title order (blank, old, new), and a second tap reverses it.
        filter(main, "Location");
        assertEquals(Arrays.asList("blank.png", "old.png", "new.png"), order(gallery));
        filter(main, "Location");
        assertEquals(Arrays.asList("new.png", "old.png", "blank.png"), order(gallery));

        // After the last sort, tile 2 is blank.png; it holds no code, so a custom toast shows and
        // nothing starts.
        tapTile(grid, 2);
        await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getLatestToast().getView().findViewById(R.id.tvTitle) instanceof TextView);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Tile 1 is old.png, whose code opens DisplayMessageActivity and finishes the main screen.
        tapTile(grid, 1);
        await(main::isFinishing);
        assertEquals("older code", shownMessage(main));
    }

    @Test
    public void gridFillsOnlyOnceLoadedAndLocationSortKeepsTitleOrderPastTen() throws Exception {
        String blank = png("blank", null);
        MediaProvider.ROWS.clear();
        List<String> titleOrder = new ArrayList<>();
        // Twelve rows give labels 10 and 11. Sorting labels as text would put them between 1 and
        // 2, which the expected list of 0 to 11 rules out.
        for (int i = 0; i < 12; i++) {
            MediaProvider.ROWS.add(new Object[] {"t" + i, blank, 1000L + i});
            titleOrder.add("" + i);
        }
        // Set before the provider is registered, so the very first load stops at its last row.
        MediaProvider.gate = new CountDownLatch(1);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryFragment gallery = openGallery(main);
        // While the load is held at the twelfth row, the gallery must still have no items, because
        // the list is filled only after the whole cursor is read.
        await(() -> MediaProvider.atLastRow);
        assertEquals(0, gallery.mediaItems.size());
        MediaProvider.gate.countDown();
        await(() -> gallery.mediaItems.size() == 12);

        filter(main, "Location");
        List<String> labels = new ArrayList<>();
        for (GalleryItem item : gallery.mediaItems) {
            labels.add(item.getLabel());
        }
        assertEquals(titleOrder, labels);
    }

    @Test
    public void leavingTheGalleryDuringATileScanOpensNothing() throws Exception {
        MediaProvider.ROWS.clear();
        MediaProvider.ROWS.add(new Object[] {"a", png("qr", "gallery code"), 1000L});
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openGallery(main);
        RecyclerView grid = main.findViewById(R.id.recycler);
        await(() -> grid.getChildCount() == 1);

        // A blocking job occupies AsyncTask's serial executor, so a scan queued behind it cannot
        // run until the screen has been left.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The tap queues the scan, then drawer position 4 switches to History while the scan still
        // waits.
        tapTile(grid, 0);
        ((ListView) main.findViewById(R.id.lvDrawerMenu)).performItemClick(null, 4, 4);
        busy.countDown();
        // The serial executor runs jobs one at a time in order, so this job counts down only after
        // the scan's background part has finished.
        CountDownLatch scanned = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(scanned::countDown);
        assertTrue(scanned.await(5, TimeUnit.SECONDS));
        // Drains whatever the scan posted to the main thread before checking that nothing was
        // opened.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HistoryFragment);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void sharedWifiImageOpensItsNetwork() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(png("wifi", "WIFI:S:HomeNet;T:WPA;P:secret123;;"))));
        // Exactly one activity, DirectScanActivity, must accept an image/png share.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(share, 0);
        assertEquals(1, handlers.size());
        assertEquals(DirectScanActivity.class.getName(), handlers.get(0).activityInfo.name);

        DirectScanActivity scan = Robolectric.buildActivity(DirectScanActivity.class, share).setup().get();
        await(scan::isFinishing);
        assertTrue(shownMessage(scan).contains("HomeNet"));
    }

    @Test
    public void sharedContentWithoutFilePathIsReadThroughItsProvider() throws Exception {
        SharedProvider.image = new File(png("shared", "shared code"));
        Robolectric.setupContentProvider(SharedProvider.class, "com.ralvilix.scanner.test.share");
        // Three cursors that give no file path: no DATA column, a DATA column with no rows, and a
        // null DATA value. Each time the image must be read through openFile.
        MatrixCursor noColumn = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
        noColumn.addRow(new Object[] {"shared.png"});
        MatrixCursor noRow = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        MatrixCursor nullPath = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        nullPath.addRow(new Object[] {null});
        for (MatrixCursor answer : new MatrixCursor[] {noColumn, noRow, nullPath}) {
            SharedProvider.answer = answer;
            Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ralvilix.scanner.test.share/image/1"));
            DirectScanActivity scan = Robolectric.buildActivity(DirectScanActivity.class, share).setup().get();
            await(scan::isFinishing);
            assertEquals("shared code", shownMessage(scan));
            // The activity must close each cursor once it has been read.
            assertTrue(answer.isClosed());
        }
    }

    @Test
    public void sharedImageWithoutCodeOrWithoutStreamReturnsToMain() throws Exception {
        Intent blank = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(png("blank", null))));
        Intent empty = new Intent(Intent.ACTION_SEND).setType("image/png");
        // A blank image reports that no barcode was found, and a share without EXTRA_STREAM
        // reports that no file was found; both return to MainActivity.
        String[] toasts = {"No Barcode Found", "File Not Found"};
        Intent[] shares = {blank, empty};
        for (int i = 0; i < 2; i++) {
            DirectScanActivity scan = Robolectric.buildActivity(DirectScanActivity.class, shares[i]).setup().get();
            await(scan::isFinishing);
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvTitle);
            // The toast text is trimmed, so padding around it is allowed.
            assertEquals(toasts[i], toast.getText().toString().trim());
            assertEquals(MainActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
