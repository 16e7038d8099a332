/*
 * Maps the encryption name from a Wi-Fi code to a value: null or "nopass" mean no password, "WPA"
 * or "WPA2" mean WPA, others throw.
 */
package com.ralvilix.scanner;

enum WifiEncryption {
  WEP, WPA, NO_PASSWORD;

  static WifiEncryption parse(String encryption) {
    if (encryption == null) {
      return NO_PASSWORD;
    } else if ("WPA".equals(encryption) || "WPA2".equals(encryption)) {
      return WPA;
    } else if ("WEP".equals(encryption)) {
      return WEP;
    } else if ("nopass".equals(encryption)) {
      return NO_PASSWORD;
    } else {
      throw new IllegalArgumentException(encryption);
    }
  }
}
