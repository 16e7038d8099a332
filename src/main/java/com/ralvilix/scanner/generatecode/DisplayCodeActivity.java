/*
 * Renders the content passed in the launching intent as a QR code or a one- or two-dimensional
 * barcode. It can then save that image to external storage or share it. The image's size label and
 * colors come from QrDefaults. Tapping the size or a color row opens a picker activity, and any OK
 * result runs generateCode again, so the new values are read. The last generated image is kept in
 * the bitmap field, which both the save and share paths use. Both paths first ask for storage
 * permission through PermissionRequester. Saving may show an interstitial ad first and then writes
 * the file once the ad closes.
 */
package com.ralvilix.scanner.generatecode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ralvilix.scanner.R;
import com.ralvilix.scanner.utility.PermissionRequester;
import com.ralvilix.scanner.utility.QrDefaults;
import com.ralvilix.scanner.utility.SaveResultTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

public class DisplayCodeActivity extends AppCompatActivity implements View.OnClickListener {


    private LinearLayout sizeLayout, frontColorLayout, backColorLayout;
    private TextView sizeView, frontColorView, backColorView;
    private View frontColorBar, backColorBar;
    private ImageView qrImageView, saveImageView;
    /**
     * The last image produced by generateCode. It is null until some encoding succeeds, and
     * onClick checks for that before a save or share.
     */
    Bitmap bitmap;
    Bundle extras;
    public Toolbar toolbar;
    ImageButton backButton;
    private TextView titleView;
    private ImageView saveButton, shareButton;
    /**
     * contentText is the text to encode, codeType is a BarcodeFormat name such as "QR_CODE", and
     * qrCodeType picks the kind of QR payload. All three are filled from the intent extras.
     */
    private String contentText, qrCodeType, codeType;
    /**
     * Added to each saved file name and increased after every save attempt, so two saves within
     * the same second still get different names.
     */
    Integer fileCounter = 1;
    private AdRequest adRequest;
    /**
     * Created, and its ad requested, in generateCode, so each regeneration after a picker result
     * makes a new ad object.
     */
    private InterstitialAd interstitialAd;
    private PermissionRequester permissionHelper;

    /**
     * Sets up the custom toolbar: back button, title text view, a hidden save icon and a visible
     * share icon. It must run before generateCode, which writes the code type into titleView.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        backButton = (ImageButton) toolbar.findViewById(R.id.ibBack);
        backButton.setImageResource(R.drawable.back);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) toolbar.findViewById(R.id.txtTitle);

        saveButton = (ImageView) toolbar.findViewById(R.id.ibLRight2);
        shareButton = (ImageView) toolbar.findViewById(R.id.ibLRight1);
        saveButton.setVisibility(View.GONE);
        saveButton.setImageResource(R.drawable.save);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.share_white);
        shareButton.setOnClickListener(this);
    }

    /**
     * Turns the codeType string into a BarcodeFormat by comparing it with each supported format's
     * enum name. Any other value, QR_CODE included, gives null. That does not matter for QR,
     * because generateCode sends QR codes down its own path and never uses this format.
     */
    private BarcodeFormat getBarcodeFormat() {
        if (BarcodeFormat.CODE_39.toString().equals(codeType))
            return BarcodeFormat.CODE_39;
        if (BarcodeFormat.PDF_417.toString().equals(codeType))
            return BarcodeFormat.PDF_417;
        if (BarcodeFormat.CODABAR.toString().equals(codeType))
            return BarcodeFormat.CODABAR;
        if (BarcodeFormat.DATA_MATRIX.toString().equals(codeType))
            return BarcodeFormat.DATA_MATRIX;
        if (BarcodeFormat.AZTEC.toString().equals(codeType))
            return BarcodeFormat.AZTEC;
        if (BarcodeFormat.CODE_128.toString().equals(codeType))
            return BarcodeFormat.CODE_128;
        if (BarcodeFormat.CODE_39.toString().equals(codeType))
            return BarcodeFormat.CODE_39;
        if (BarcodeFormat.ITF.toString().equals(codeType))
            return BarcodeFormat.ITF;
        if (BarcodeFormat.EAN_8.toString().equals(codeType))
            return BarcodeFormat.EAN_8;
        if (BarcodeFormat.EAN_13.toString().equals(codeType))
            return BarcodeFormat.EAN_13;
        if (BarcodeFormat.UPC_A.toString().equals(codeType))
            return BarcodeFormat.UPC_A;
        return null;
    }

    /**
     * Binds the option rows and loads an ad. It reads the text and types from the intent extras,
     * shows the QrDefaults labels and colors, then encodes the content. The result goes to both
     * the image view and the bitmap field.
     */
    private void generateCode() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_init_id));

        adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
        extras = getIntent().getExtras();
        qrImageView = (ImageView) findViewById(R.id.iv);
        frontColorBar = findViewById(R.id.VFront);
        backColorBar = findViewById(R.id.VBAck);

        sizeView = (TextView) findViewById(R.id.tvSize);
        frontColorView = (TextView) findViewById(R.id.tvFrontColor);
        backColorView = (TextView) findViewById(R.id.tvBackColor);

        saveImageView = (ImageView) findViewById(R.id.ivSave);
        sizeView.setText(QrDefaults.sizeLabel);
        backColorView.setText(QrDefaults.backColorName);
        frontColorView.setText(QrDefaults.frontColorName);
        frontColorBar.setBackgroundColor(QrDefaults.frontColor);
        backColorBar.setBackgroundColor(QrDefaults.backColor);
        sizeLayout = (LinearLayout) findViewById(R.id.llSize);
        frontColorLayout = (LinearLayout) findViewById(R.id.llFrontColor);
        backColorLayout = (LinearLayout) findViewById(R.id.llBackColor);

        sizeLayout.setOnClickListener(this);
        frontColorLayout.setOnClickListener(this);
        backColorLayout.setOnClickListener(this);
        saveImageView.setOnClickListener(this);
        // Without extras, contentText, qrCodeType and codeType keep their earlier values, which are
        // null on the first call.
        if (extras != null) {
            contentText = extras.getString("text");
            qrCodeType = extras.getString("QrCodeType");
            codeType = extras.getString("type");
        }
        // Shows the raw format name, for example "CODE_128", as the screen title.
        titleView.setText(codeType);

        Bitmap barcode = null;
        BarcodeFormat format = getBarcodeFormat();

        try {
            // QR codes take one of two encoder paths: the contact type builds its payload from
            // several contact extras, and every other type passes qrCodeType straight to the
            // encoder. All other formats go through encodeBarcode at the default width and height.
            if (BarcodeFormat.QR_CODE.toString().equals(codeType)) {
                if (qrCodeType.equals(ExtraKeys.QrContentType.contact)) {
                    barcode = generateQrCode(contentText, QrDefaults.width);
                } else {
                    barcode = generateQrCodeWithEncoding(contentText, QrDefaults.width, qrCodeType);
                }
            } else {
                barcode = encodeBarcode(contentText, format, QrDefaults.width, QrDefaults.height);
            }
            // Stored even when null, so onClick can tell that the writer rejected the content.
            bitmap = barcode;
            if (barcode != null) {
                qrImageView.setImageBitmap(barcode);
                return;
            }
        } catch (WriterException e) {
            e.printStackTrace();

        }
    }

    /**
     * Writes the current bitmap as a PNG to the root of external storage and registers it with the
     * media store. It also hands the bitmap to SaveResultTask and shows the file path in a toast.
     * I/O errors show "File not saved" instead.
     */
    private void saveImage() {
// here i'm going to take the current time for the image name
        java.text.DateFormat df = new SimpleDateFormat("ddMMyy_hhmmss");
        Date today = new Date();
        String outputDate = df.format(today);
        String root = android.os.Environment.getExternalStorageDirectory().toString();
        // The name is a timestamp, then the code type, then the counter. For example, a Code 128
        // saved while fileCounter is 2 ends in "CODE_128_2.png".
        File imageFile = new File(root, outputDate + codeType + "_" + fileCounter + ".png");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(imageFile);
            try {
                // Quality 100 is passed, but PNG is lossless, so the quality value has no effect
                // on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } finally {
                outStream.close();
            }

            MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
            // The task gets a message built from the code type, the saved file's path, and the
            // bitmap as its input.
            new SaveResultTask(this, codeType + " Generated Sucessfully", imageFile.getAbsolutePath()).execute(bitmap);
            Toast.makeText(this, "File saved at " + imageFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "File not saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "File not saved", Toast.LENGTH_SHORT).show();
        }
        // Runs after both success and failure, so a failed save still uses up a counter value.
        fileCounter++;
    }

    /**
     * Builds a contact QR code. The bundle maps the launching extras to the encoder's keys:
     * "address" becomes "postal" and "web" goes under ExtraKeys.urlKey. Needs extras to be
     * non-null.
     */
    public Bitmap generateQrCode(String stringInput, int qrCodeSize) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bundle bundle = new Bundle();
        bundle.putString("name", extras.getString("name"));
        bundle.putString("postal", extras.getString("address"));
        bundle.putString("email", extras.getString("email"));
        bundle.putString("phone", extras.getString("phone"));
        bundle.putString(ExtraKeys.urlKey, extras.getString("web"));

        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(stringInput, bundle, ExtraKeys.QrContentType.contact, BarcodeFormat.QR_CODE.toString(), qrCodeSize);
        try {
            return qrCodeEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // If encoding throws, a blank 1×1 bitmap is returned instead of null. In that case the
        // null check in onClick still lets save and share go ahead.
        return bitmap;
    }

    /**
     * Encodes a non-contact QR payload of the given type. It puts the activity's contentText under
     * "name" in the bundle and passes stringInput as the encoder's main input. Like
     * generateQrCode, it falls back to a 1×1 bitmap when encoding fails.
     */
    public Bitmap generateQrCodeWithEncoding(String stringInput, int qrCodeSize, String type) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bundle bundle = new Bundle();
        bundle.putString("name", contentText);
        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(stringInput, bundle, type, BarcodeFormat.QR_CODE.toString(), qrCodeSize);
        try {
            return qrCodeEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns "UTF-8" only if some character lies above 0xFF. Otherwise it returns null, which
     * leaves the writer on its default charset. For example, "café" stays within 0xFF and gives
     * null, while "€" (U+20AC) gives "UTF-8".
     */
    private static String encodingFor(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Encodes contents with ZXing's MultiFormatWriter and paints each module in the QrDefaults
     * front or back color. It returns null for null contents or for content the chosen format
     * rejects. WriterException is passed on to the caller.
     */
    static Bitmap encodeBarcode(String contents, BarcodeFormat format, int imageWidth, int imageHeight) throws WriterException {
        if (contents == null) {
            return null;
        }

        Map<EncodeHintType, Object> hints = null;

        String encoding = encodingFor(contents);
        if (encoding != null) {
            // The hint map exists only when a character set must be forced. Otherwise null hints
            // are passed to the writer.
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix inputMatrix;
        try {
            inputMatrix = writer.encode(contents, format, imageWidth, imageHeight, hints);
        } catch (IllegalArgumentException iae) {
            // MultiFormatWriter throws IllegalArgumentException for content a format cannot hold,
            // for example letters in EAN_13. It is turned into a null image here.
            return null;
        }

        int width = inputMatrix.getWidth();
        int height = inputMatrix.getHeight();
        // Pixels are stored row-major with a stride of width. With width 300, module (5, 2) lands
        // at index 2×300+5 = 605, which matches the stride given to setPixels below.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Colors come from QrDefaults, where the color pickers put them.
                pixels[offset + x] = inputMatrix.get(x, y) ? QrDefaults.frontColor : QrDefaults.backColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The null check comes first, so the later calls to isAvailable and isConnected never run
        // on a missing network.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three picker request codes (1000, 1001, 1002) are not told apart. Any OK result
        // rebuilds the whole code, and a cancelled picker leaves the image unchanged.
        if (resultCode == RESULT_OK) {
            generateCode();
        }
    }

    /**
     * Back and the three picker rows work whether or not an image exists. Save and share are
     * reached only when bitmap is non-null, because the null check sits before them in the chain.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == sizeLayout) {
            Intent selectSize = new Intent(this, SelectSizeActivity.class);
            startActivityForResult(selectSize, 1000);
        } else if (v == frontColorLayout) {
            Intent selectFrontColor = new Intent(this, SelectColorActivity.class);
            selectFrontColor.putExtra("isFrontColor", true);
            startActivityForResult(selectFrontColor, 1001);
        } else if (v == backColorLayout) {
            Intent selectBackColor = new Intent(this, SelectColorActivity.class);
            selectBackColor.putExtra("isFrontColor", false);
            startActivityForResult(selectBackColor, 1002);
        } else if (bitmap == null) {
            // The writer rejected the content, so there is no image to save or share.
            Toast.makeText(this, "Invalid " + codeType + " content", Toast.LENGTH_SHORT).show();
        } else if (v == saveImageView) {

            // After WRITE_EXTERNAL_STORAGE is granted, saving is tied to the ad. If the ad can be
            // shown, saveImage runs only when it is closed. Otherwise a new ad is requested and
            // the image is saved at once. A denial does nothing.
            permissionHelper.requestAll(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}

                    , 104, new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted(int requestCode) {
                            // The listener is set on every granted save, so each ad close requests
                            // the next ad and then saves once.
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    interstitialAd.loadAd(adRequest);
                                    saveImage();
                                }
                            });
                            if (isNetworkAvailable()) {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();

                                } else {
                                    interstitialAd.loadAd(adRequest);
                                    saveImage();
                                }
                            } else {
                                interstitialAd.loadAd(adRequest);
                                saveImage();
                            }
                        }

                        @Override
                        public void onDenied(int requestCode) {
                        }
                    });
        } else if (v == shareButton) {
            // Share writes the image to a fixed "Share.png" in the external storage root, which
            // each share overwrites. It adds that file to the media store and offers a chooser for
            // an image/png send of its file URI. Any I/O error returns early, so no chooser
            // appears.
            permissionHelper.requestAll(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}

                    , 104, new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted(int requestCode) {
                            String root = android.os.Environment.getExternalStorageDirectory().toString();
                            File imageFile = new File(root, "Share" + ".png");
                            FileOutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(imageFile);
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                    outStream.flush();
                                } finally {
                                    outStream.close();
                                }

                                MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/png");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                            startActivity(Intent.createChooser(share, "Share image using"));
                        }

                        @Override
                        public void onDenied(int requestCode) {
                        }
                    });
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the helper, which calls onGranted or onDenied for the request code used
        // above (104).
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispay_code);
        // Reset on each creation, so file numbering starts again at 1 every time the screen opens.
        fileCounter = 1;
        permissionHelper = new PermissionRequester(this);
        initToolbar();


        // Runs last: it needs the layout set, and it needs initToolbar to have set titleView,
        // which it writes into.
        generateCode();
    }
}
