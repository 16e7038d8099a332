/*
 * Exercises the code generator and the screen that shows its result. Before each test, the static
 * QrDefaults are reset and MainActivity is opened on the generate drawer row. A test then chooses
 * the code and content type through picker activities, fills fields and taps generate, which
 * builds DisplayCodeActivity from the started intent. The generated bitmap is decoded with ZXing's
 * MultiFormatReader, so each test checks the encoded text and not just that an image appeared.
 * Further tests cover resizing, recolouring, saving and sharing, and inputs that must be refused
 * with a toast or field error.
 */
package com.ralvilix.scanner.generatecode;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;


import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ralvilix.scanner.MainActivity;
import com.ralvilix.scanner.R;
import com.ralvilix.scanner.utility.QrDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 and J12: generating a code from the drawer, and the code screen's size, colour, save and share. */
@RunWith(RobolectricTestRunner.class)
public class GenerateCodeTest {

    /**
     * Opened fresh before each test; generate, type and the first pick call all act on this
     * instance.
     */
    private MainActivity main;

    @Before
    public void openGenerateScreen() {
        // QrDefaults fields are static, so values left by one test would otherwise carry into the
        // next; 400 by 400 matches the first image width checked below.
        QrDefaults.sizeLabel = "(400 x 400)";
        QrDefaults.width = QrDefaults.height = 400;
        QrDefaults.frontColor = Color.BLACK;
        QrDefaults.backColor = Color.WHITE;
        Application app = RuntimeEnvironment.getApplication();
        // Write access to external storage is granted as well, for the save step in the size and
        // colour test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.lvDrawerMenu);
        // Drawer row 2 opens the generate screen, and the idle lets it settle before the pickers
        // are used.
        drawer.performItemClick(null, 2, 2);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the view that opens a picker, taps the picker's row and hands its result back. */
    private static void pick(Activity caller, int openerId, int row) throws Exception {
        caller.findViewById(openerId).performClick();
        // The picker class is taken from the started intent's component, so one helper works for
        // every picker without naming its class.
        Intent request = shadowOf(caller).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(
                Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.recycler);
        // Tapping a row must finish the picker, as the next assert requires, and that leaves its
        // result code and data ready to read.
        list.getChildAt(row).performClick();
        assertTrue(picker.isFinishing());
        // receiveResult delivers the picker's result to the caller as the answer to the original
        // request, which is how the chosen type reaches the screen.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private DisplayCodeActivity generate() {
        main.findViewById(R.id.btnGenerate).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The display screen is built from the intent generate started, so it receives exactly the
        // extras the generator sent.
        DisplayCodeActivity display = Robolectric.buildActivity(DisplayCodeActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return display;
    }

    private static Bitmap image(Activity display) {
        // Assumes the iv view holds a BitmapDrawable; any other drawable would fail this cast.
        return ((BitmapDrawable) ((ImageView) display.findViewById(R.id.iv)).getDrawable()).getBitmap();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Row stride equals the width, so the pixels are copied row after row into one packed
        // array the luminance source can read.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white, and MultiFormatReader tries the
        // known formats. If no code is found, decode throws and the test fails.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * setText fills the field directly, unlike the key events used in the Code 39 test.
     */
    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    @Test
    public void qrEmailDecodesToMailto() throws Exception {
        // Row 0 of the code-type picker is QR, and row 1 of the content-type picker is email. A
        // plain address has to come out as a mailto URI.
        pick(main, R.id.llCodeType, 0);
        pick(main, R.id.llQRCodeType, 1);
        type(R.id.etOther, "ann@example.com");
        assertEquals("mailto:ann@example.com", decode(image(generate())));
    }

    @Test
    public void code128DecodesToItsText() throws Exception {
        // Row 3 of the code-type picker is CODE_128, as the toast in the rejection test also
        // shows, and the text must be encoded unchanged.
        pick(main, R.id.llCodeType, 3);
        type(R.id.etOther, "ABC-123");
        assertEquals("ABC-123", decode(image(generate())));
    }

    @Test
    public void contactDecodesToMecard() throws Exception {
        pick(main, R.id.llCodeType, 0);
        pick(main, R.id.llQRCodeType, 5);
        type(R.id.etName, "Ann Lee");
        type(R.id.etPhone, "5551234");
        String text = decode(image(generate()));
        // The decoded text is the assert message, so a failure shows what was actually encoded.
        assertTrue(text, text.startsWith("MECARD:") && text.contains("N:Ann Lee;") && text.contains("TEL:5551234;"));
    }

    @Test
    public void sizeAndFrontColourRegenerateSaveAndShare() throws Exception {
        pick(main, R.id.llCodeType, 0);
        pick(main, R.id.llQRCodeType, 0);
        type(R.id.etOther, "hello");
        DisplayCodeActivity display = generate();
        // The first image uses the 400-pixel width reset in the setup method.
        assertEquals(400, image(display).getWidth());

        // Size row 3 and front-colour row 4 must give a 500-pixel red code, as the following
        // asserts require; each pick regenerates the image on the display screen.
        pick(display, R.id.llSize, 3);
        pick(display, R.id.llFrontColor, 4);
        Bitmap bitmap = image(display);
        assertEquals(500, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
        assertEquals("(500 x 500)", ((android.widget.TextView) display.findViewById(R.id.tvSize)).getText().toString());
        int[] pixels = new int[500 * 500];
        bitmap.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        boolean red = false;
        for (int pixel : pixels) {
            // Every pixel must be exactly red or white, with no blended edge pixels, and at least
            // one must be red.
            assertTrue(pixel == Color.RED || pixel == Color.WHITE);
            red |= pixel == Color.RED;
        }
        assertTrue(red);
        // Red on white still decodes, because red's luminance is well below white's.
        assertEquals("hello", decode(bitmap));

        display.findViewById(R.id.ivSave).performClick();
        shadowOf(getMainLooper()).idle();
        // Exactly one file in the external storage root may end in QR_CODE_1.png after a single
        // save.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith("QR_CODE_1.png"));
        assertEquals(1, saved.length);
        NotificationManager notifications = (NotificationManager) display.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may arrive after real time passes, so the loop sleeps 20 ms and idles
        // up to 50 times, about one second, and stops as soon as any notification exists.
        for (int i = 0; i < 50 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        display.findViewById(R.id.ibLRight1).performClick();
        Intent chooser = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose EXTRA_STREAM Uri must point to a non-empty
        // file named Share.png.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Share.png", new File(stream.getPath()).getName());
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void code39TakesZeroAndLocationShowsItsField() throws Exception {
        pick(main, R.id.llCodeType, 1);
        EditText field = main.findViewById(R.id.etOther);
        field.requestFocus();
        // Real key events go through the field's own key and input handling, which setText would
        // skip; the digit 0 must be accepted for Code 39 (row 1).
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
        assertEquals("0", field.getText().toString());

        pick(main, R.id.llCodeType, 0);
        GenerateCodeFragment fragment = (GenerateCodeFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // Request code 102 with a location type and label is handed to the fragment directly, as
        // the content-type picker would return it, without going through a picker row.
        fragment.onActivityResult(102, Activity.RESULT_OK, new Intent()
                .putExtra("type", ExtraKeys.QrContentType.location).putExtra("text", "Location"));
        assertEquals(View.VISIBLE, field.getVisibility());
        type(R.id.etOther, "geo:40.7,-74.0");
        // The geo URI must be encoded as typed.
        assertEquals("geo:40.7,-74.0", decode(image(generate())));
    }

    @Test
    public void contentTheFormatRejectsIsNeitherSavedNorShared() throws Exception {
        pick(main, R.id.llCodeType, 3);
        // The test expects CODE_128 to refuse this text, even though the display screen still
        // opens.
        type(R.id.etOther, "café");
        DisplayCodeActivity display = generate();
        display.findViewById(R.id.ivSave).performClick();
        display.findViewById(R.id.ibLRight1).performClick();
        // Save and share both run, but the latest toast must report the invalid content, and no
        // share activity may start.
        assertEquals("Invalid CODE_128 content", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(display).getNextStartedActivity());
    }

    @Test
    public void missingTypeAndBadEmailOpenNothing() throws Exception {
        main.findViewById(R.id.btnGenerate).performClick();
        // Generating with no code type chosen must only show a toast and start nothing.
        assertEquals("Select code type", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        pick(main, R.id.llCodeType, 0);
        pick(main, R.id.llQRCodeType, 1);
        type(R.id.etOther, "not-an-address");
        main.findViewById(R.id.btnGenerate).performClick();
        // An address that fails validation sets an error on the field, and the generator must not
        // open.
        assertEquals("Enter valid email", ((EditText) main.findViewById(R.id.etOther)).getError().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
