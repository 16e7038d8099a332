/*
 * Stand-in for Google Play services' Barcode (the on-device service is not here): a decoded barcode
 * whose typed value (URL, phone, Wi-Fi, e-mail, contact) comes from ZXing's own result parser.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One decoded barcode: its text, format and corners, plus at most one typed value (url, phone,
 * wifi, email or contactInfo) parsed from the text; plain text fills none. It travels in a Parcel
 * as its text and format, and the typed value is parsed again on arrival.
 */
public class Barcode implements Parcelable {
    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int CODABAR = 8;
    public static final int DATA_MATRIX = 16;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int ITF = 128;
    public static final int QR_CODE = 256;
    public static final int UPC_A = 512;
    public static final int UPC_E = 1024;
    public static final int PDF417 = 2048;
    public static final int AZTEC = 4096;

    public int format;
    public String rawValue;
    public String displayValue;
    public Point[] cornerPoints;
    public UrlBookmark url;
    public Phone phone;
    public WiFi wifi;
    public Email email;
    public ContactInfo contactInfo;

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            String rawValue = in.readString();
            return new Barcode(rawValue, in.readInt(), null);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };

    /**
     * Makes a barcode from its text, format constant and ZXing result points (null for none), and
     * fills the typed value ZXing's ResultParser finds in the text.
     */
    Barcode(String rawValue, int format, ResultPoint[] points) {
        this.rawValue = rawValue;
        this.displayValue = rawValue;
        this.format = format;
        List<Point> corners = new ArrayList<>();
        if (points != null) {
            for (ResultPoint point : points) {
                if (point != null) {
                    corners.add(new Point(Math.round(point.getX()), Math.round(point.getY())));
                }
            }
        }
        this.cornerPoints = corners.toArray(new Point[0]);

        ParsedResult parsed = ResultParser.parseResult(new Result(rawValue, null, null, null));
        if (parsed instanceof URIParsedResult) {
            URIParsedResult uri = (URIParsedResult) parsed;
            url = new UrlBookmark();
            url.title = text(uri.getTitle());
            url.url = text(uri.getURI());
        } else if (parsed instanceof TelParsedResult) {
            phone = phone(((TelParsedResult) parsed).getNumber());
        } else if (parsed instanceof WifiParsedResult) {
            WifiParsedResult network = (WifiParsedResult) parsed;
            String encryption = text(network.getNetworkEncryption()).toUpperCase(Locale.ROOT);
            wifi = new WiFi();
            wifi.ssid = text(network.getSsid());
            wifi.password = text(network.getPassword());
            if (encryption.equals("WEP")) {
                wifi.encryptionType = WiFi.WEP;
            } else if (encryption.startsWith("WPA") || encryption.equals("SAE")) {
                wifi.encryptionType = WiFi.WPA;
            } else {
                wifi.encryptionType = WiFi.OPEN;
            }
        } else if (parsed instanceof EmailAddressParsedResult) {
            EmailAddressParsedResult mail = (EmailAddressParsedResult) parsed;
            String[] tos = list(mail.getTos());
            email = email(tos.length > 0 ? tos[0] : "");
            email.subject = text(mail.getSubject());
            email.body = text(mail.getBody());
        } else if (parsed instanceof AddressBookParsedResult) {
            AddressBookParsedResult card = (AddressBookParsedResult) parsed;
            contactInfo = new ContactInfo();
            String[] names = list(card.getNames());
            contactInfo.name.formattedName = names.length > 0 ? text(names[0]) : "";
            contactInfo.title = text(card.getTitle());
            contactInfo.organization = text(card.getOrg());
            String[] numbers = list(card.getPhoneNumbers());
            contactInfo.phones = new Phone[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                contactInfo.phones[i] = phone(numbers[i]);
            }
            String[] addresses = list(card.getEmails());
            contactInfo.emails = new Email[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                contactInfo.emails[i] = email(addresses[i]);
            }
            contactInfo.urls = list(card.getURLs());
            String[] places = list(card.getAddresses());
            contactInfo.addresses = new Address[places.length];
            for (int i = 0; i < places.length; i++) {
                contactInfo.addresses[i] = new Address();
                contactInfo.addresses[i].addressLines = new String[]{text(places[i])};
            }
        }
    }

    /** The smallest rectangle holding every corner point; empty when there are none. */
    public Rect getBoundingBox() {
        Rect box = new Rect();
        for (int i = 0; i < cornerPoints.length; i++) {
            Point corner = cornerPoints[i];
            if (i == 0) {
                box.set(corner.x, corner.y, corner.x, corner.y);
            } else {
                box.union(corner.x, corner.y);
            }
        }
        return box;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the text and the format only; the reader parses the typed value again. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(rawValue);
        out.writeInt(format);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String[] list(String[] values) {
        return values == null ? new String[0] : values;
    }

    private static Phone phone(String number) {
        Phone phone = new Phone();
        phone.number = text(number);
        return phone;
    }

    private static Email email(String address) {
        Email email = new Email();
        email.address = text(address);
        return email;
    }

    /** A link: its title ("" when the code names none) and its URL. */
    public static class UrlBookmark {
        public String title = "";
        public String url = "";
    }

    /** A telephone number; type stays 0 (unknown). */
    public static class Phone {
        public int type;
        public String number = "";
    }

    /** A Wi-Fi network: name, password and OPEN, WPA or WEP. */
    public static class WiFi {
        public static final int OPEN = 1;
        public static final int WPA = 2;
        public static final int WEP = 3;
        public String ssid = "";
        public String password = "";
        public int encryptionType = OPEN;
    }

    /** An e-mail: address, subject and body; type stays 0 (unknown). */
    public static class Email {
        public int type;
        public String address = "";
        public String subject = "";
        public String body = "";
    }

    /** A person's name as one line. */
    public static class PersonName {
        public String formattedName = "";
    }

    /** A postal address as its lines. */
    public static class Address {
        public String[] addressLines = new String[0];
    }

    /** A contact card. */
    public static class ContactInfo {
        public PersonName name = new PersonName();
        public String organization = "";
        public String title = "";
        public Phone[] phones = new Phone[0];
        public Email[] emails = new Email[0];
        public String[] urls = new String[0];
        public Address[] addresses = new Address[0];
    }
}
