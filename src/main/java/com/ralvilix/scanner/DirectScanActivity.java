/*
 * Decodes a barcode from an image shared to the app with a send intent. onCreate first asks for
 * permission to read storage through PermissionRequester. Once that is granted, loadSharedImage
 * reads the shared stream URI, turns it into a file path or content URI with getImagePath, and
 * starts BarcodeDecodeTask. The task loads the bitmap and runs the vision detector in the
 * background. Back on the main thread, it opens DisplayMessageActivity with the first barcode it
 * found, or shows a toast and returns to MainActivity.
 */
package com.ralvilix.scanner;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ralvilix.scanner.utility.PermissionRequester;

import java.io.File;
import java.io.IOException;

/**
 * A scanner activity that scans an image shared to the app and shows the first barcode found
 */
public class DirectScanActivity extends AppCompatActivity {

    /**
     * Created in onCreate and also given the permission results, so the request started there can
     * reach its callback.
     */
    private PermissionRequester permissionHelper;

    /**
     * This is a raw AsyncTask: doInBackground gets an Object[] that must really be a String[] with
     * the path in slot 0, and onPostExecute receives the SparseArray that decodeBarcode returns.
     */
    public class BarcodeDecodeTask extends AsyncTask {

        protected SparseArray<Barcode> decodeBarcode(String... filePath) {
            File photo = new File(filePath[0]);
            // A content URI that has no file path (see getImagePath) is read through its provider.
            Uri source = filePath[0].startsWith("content:") ? Uri.parse(filePath[0]) : Uri.fromFile(photo);
            try {
                // The image is decoded at full size; an IOException here returns null, which
                // showDecodeResult handles the same way as finding no barcode.
                Bitmap analyzeBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), source);
                Frame frame = new Frame.Builder().setBitmap(analyzeBitmap).build();
                // A new detector is built for each decode and released as soon as detect has
                // returned its results.
                BarcodeDetector detector = new BarcodeDetector.Builder(DirectScanActivity.this).build();
                SparseArray<Barcode> barcodes = detector.detect(frame);
                detector.release();
                return barcodes;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void showDecodeResult(SparseArray<Barcode> result) {
            if (result != null && result.size() > 0) {
                // Only index 0 is used, so when one or more barcodes are found, the first in
                // SparseArray order is sent on and this activity finishes.
                for (int i = 0; i < 1; i++) {
                    Log.d("Log_tag", "Barcode found");
                    startActivity(new Intent(DirectScanActivity.this, DisplayMessageActivity.class)
                    .putExtra("result", result.valueAt(i)));
                    finish();
                }
            } else {
                showToast("  No Barcode Found  ");
                returnToMain();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because loadSharedImage passes a String[] to execute.
            return decodeBarcode((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDecodeResult((SparseArray<Barcode>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private void showToast(String toastText) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflates a custom toast layout, writes the text into its tvTitle view, and shows it at
        // the bottom centre for the long duration.
        View view = inflater.inflate(R.layout.toast, null);
        TextView text = (TextView) view.findViewById(R.id.tvTitle);
        text.setText(toastText);
        Toast toast = new Toast(this);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private void loadSharedImage() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    File myFile = new File(imageUri.getPath());
                    String imagePath = getImagePath(imageUri);
                    // Returns right after starting the task so the fallback below does not run as
                    // well.
                    new BarcodeDecodeTask().execute(new String[]{imagePath});
                    return;
                }
            }
        }
        showToast("  File Not Found  ");
        returnToMain();
    }

    private void returnToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Left empty so the back key does nothing here; the screen is left only through the decode
     * result, returnToMain or a permission denial.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Resolves the shared URI to a file path through the MediaStore DATA column. If the query
     * returns no cursor, it falls back to the URI's own path. When the provider has no such
     * column, no row, or a null or empty value, the content URI itself is returned.
     */
    public String getImagePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return new File(uri.getPath()).getAbsolutePath();
        }
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // getColumnIndex gives -1 when the provider has no DATA column, so the check avoids
        // reading a missing column, and moveToFirst is false when there are no rows.
        String path = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        cursor.close();
        if (path == null || path.equals("")) {
            // A content URI with no usable DATA value is returned as its string form, which
            // decodeBarcode then recognises by its "content:" prefix.
            return uri.toString();
        }
        return path;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gallary);
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        permissionHelper = new PermissionRequester(this);
        // Decoding waits for the grant; a denial closes the activity without any toast.
        permissionHelper.requestAll(permissions, 123, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                loadSharedImage();
            }

            @Override
            public void onDenied(int requestCode) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
