package com.ralvilix.scanner.generatecode;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

/**
 * Turns typed content into the text of a code (mailto:, tel:, sms:, a MECARD for contacts, the
 * data itself otherwise) and draws it as a square bitmap.
 */
public class QrCodeEncoder {

    private final String contents;
    private final String format;
    private final int size;

    public QrCodeEncoder(String data, Bundle bundle, String contentType, String format, int size) {
        this.format = format;
        this.size = size;
        if (ExtraKeys.QrContentType.email.equals(contentType)) {
            contents = "mailto:" + data;
        } else if (ExtraKeys.QrContentType.phone.equals(contentType)) {
            contents = "tel:" + data;
        } else if (ExtraKeys.QrContentType.sms.equals(contentType)) {
            contents = "sms:" + data;
        } else if (ExtraKeys.QrContentType.contact.equals(contentType)) {
            String[][] fields = {
                    {"N:", bundle.getString("name")},
                    {"ADR:", bundle.getString("postal")},
                    {"TEL:", bundle.getString("phone")},
                    {"EMAIL:", bundle.getString("email")},
                    {"URL:", bundle.getString(ExtraKeys.urlKey)}};
            StringBuilder mecard = new StringBuilder("MECARD:");
            for (String[] field : fields) {
                if (field[1] != null && !field[1].isEmpty()) {
                    // A backslash or semicolon inside a value is escaped so it does not end the field.
                    mecard.append(field[0]).append(field[1].replace("\\", "\\\\").replace(";", "\\;")).append(';');
                }
            }
            contents = mecard.append(';').toString();
        } else {
            contents = data;
        }
    }

    /**
     * Returns null when the format cannot hold the contents.
     */
    public Bitmap encodeAsBitmap() throws WriterException {
        return DisplayCodeActivity.encodeBarcode(contents, BarcodeFormat.valueOf(format), size, size);
    }
}
