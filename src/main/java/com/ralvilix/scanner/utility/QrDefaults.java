package com.ralvilix.scanner.utility;

import android.graphics.Color;

/**
 * Size and colours of generated codes. The pickers overwrite these fields.
 */
public class QrDefaults {
    public static String sizeLabel = "(400 x 400)";
    public static String frontColorName = "Black";
    public static String backColorName = "White";
    public static int width = 400;
    public static int height = 400;
    public static int frontColor = Color.BLACK;
    public static int backColor = Color.WHITE;
}
