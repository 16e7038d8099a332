/*
 * Stand-in for Google Play services' BarcodeDetector (the on-device service is not here): decodes
 * with ZXing instead.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Finds at most one barcode per frame with ZXing's MultiFormatReader (TRY_HARDER), reading a
 * bitmap frame's pixels or a camera frame's NV21 luminance.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    /** The barcode found, keyed by rawValue.hashCode(); empty when ZXing finds none. */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        LuminanceSource source;
        Bitmap bitmap = frame.getBitmap();
        ByteBuffer data = frame.getGrayscaleImageData();
        if (bitmap != null) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            source = new RGBLuminanceSource(width, height, pixels);
        } else if (data != null) {
            byte[] yuv = new byte[data.remaining()];
            data.duplicate().get(yuv);
            source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        } else {
            return found;
        }
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            Barcode barcode = new Barcode(result.getText(), formatOf(result.getBarcodeFormat()),
                    result.getResultPoints());
            found.put(barcode.rawValue.hashCode(), barcode);
        } catch (ReaderException e) {
            // Nothing readable in this frame.
        }
        return found;
    }

    /** The real library's constant for a ZXing format; 0 for formats it has none for. */
    private static int formatOf(BarcodeFormat format) {
        switch (format) {
            case CODE_128: return Barcode.CODE_128;
            case CODE_39: return Barcode.CODE_39;
            case CODE_93: return Barcode.CODE_93;
            case CODABAR: return Barcode.CODABAR;
            case DATA_MATRIX: return Barcode.DATA_MATRIX;
            case EAN_13: return Barcode.EAN_13;
            case EAN_8: return Barcode.EAN_8;
            case ITF: return Barcode.ITF;
            case QR_CODE: return Barcode.QR_CODE;
            case UPC_A: return Barcode.UPC_A;
            case UPC_E: return Barcode.UPC_E;
            case PDF_417: return Barcode.PDF417;
            case AZTEC: return Barcode.AZTEC;
            default: return 0;
        }
    }

    /**
     * Builds a BarcodeDetector; the context is not needed by the stand-in.
     */
    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
