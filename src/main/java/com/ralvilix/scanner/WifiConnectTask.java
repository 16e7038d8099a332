/*
 * Runs on a background thread with a single scanned Wi-Fi result. It makes sure Wi-Fi is on,
 * builds a WifiConfiguration from the SSID, password and encryption type, adds and enables that
 * network, and asks the manager to reconnect. The Boolean from doInBackground reaches
 * onPostExecute on the UI thread, which shows one of two toasts through the static context set by
 * the constructor.
 */
package com.ralvilix.scanner;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.zxing.client.result.WifiParsedResult;

/**
 * Joins the Wi-Fi network of a scanned code, turning Wi-Fi on first when it is off, and tells the
 * user whether that worked.
 */
public class WifiConnectTask extends AsyncTask<WifiParsedResult, Void, Boolean> {

    /**
     * Static and overwritten by every constructor call, so showToast uses the context of the most
     * recently made task.
     */
    public static Context context;

    private final WifiManager wifiManager;

    public WifiConnectTask(WifiManager wifiManager, Context context) {
        this.wifiManager = wifiManager;
        WifiConnectTask.context = context;
    }

    static void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected Boolean doInBackground(WifiParsedResult... results) {
        // Only the first result is used; an empty argument array throws here.
        WifiParsedResult result = results[0];
        if (!wifiManager.isWifiEnabled()) {
            if (!wifiManager.setWifiEnabled(true)) {
                return false;
            }
            // Wi-Fi takes a moment to come on; networks cannot be added before it does.
            for (int i = 0; !wifiManager.isWifiEnabled(); i++) {
                // The check runs before each one-second sleep, so Wi-Fi gets about ten seconds
                // (sleeps at i = 0 through 9) before the task gives up with false.
                if (i == 10) {
                    return false;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }

        WifiEncryption encryption = WifiEncryption.parse(result.getNetworkEncryption());
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes plain-text SSIDs and keys wrapped in double quotes; without the
        // quotes they are read as hex.
        config.SSID = "\"" + result.getSsid() + "\"";
        switch (encryption) {
            case WEP:
                config.wepKeys[0] = "\"" + result.getPassword() + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case WPA:
                config.preSharedKey = "\"" + result.getPassword() + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }

        // addNetwork returns -1 when the configuration is refused; enableNetwork with true also
        // disables the other saved networks so this one is tried.
        int netId = wifiManager.addNetwork(config);
        if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
            return false;
        }
        return wifiManager.reconnect();
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        if (connected) {
            showToast("Connecting to the Wi-Fi network");
        } else {
            showToast("Could not connect to the Wi-Fi network");
        }
    }
}
