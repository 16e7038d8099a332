/*
 * Shared string constants: three key strings and, in QrContentType, the QR content codes that the
 * code generator compares with the chosen QR type to decide which inputs appear.
 */
package com.ralvilix.scanner.generatecode;

public class ExtraKeys {
    public static String noteKey = "NOTE_KEY";
    public static String urlKey = "URL_KEY";
    public static String emailKeys = "EMAIL_KEYS";

    public static class QrContentType {
        public static String text = "TEXT";
        public static String email = "EMAIL";
        public static String phone = "PHONE";
        public static String sms = "SMS";
        public static String contact = "CONTACT";
        public static String location = "LOCATION";
        public static String url = "URL";

    }
}
