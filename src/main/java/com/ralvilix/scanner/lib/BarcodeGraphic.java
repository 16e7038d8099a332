package com.ralvilix.scanner.lib;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Draws one barcode's bounding box (in camera frame coordinates) in the tracker colour.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint mPaint = new Paint();
    private volatile Barcode mBarcode;

    BarcodeGraphic(GraphicOverlay<?> overlay, int color) {
        super(overlay);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4f);
    }

    /** Shows the barcode as last seen. */
    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode barcode = mBarcode;
        if (barcode != null) {
            canvas.drawRect(barcode.getBoundingBox(), mPaint);
        }
    }
}
