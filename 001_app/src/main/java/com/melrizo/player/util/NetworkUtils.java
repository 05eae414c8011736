package com.melrizo.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melrizo.player.App;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state and addresses of this device.
 */
public final class NetworkUtils {

    /** The MAC address Android reports to apps that may not read the real one (API 23+). */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    private NetworkUtils() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager counts as not connected.
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A host address for display: an IPv6 scope suffix ("fe80::1%wlan0") is dropped; null gives "".
     */
    public static String formatAddress(String address) {
        if (address == null) return "";
        int scope = address.indexOf('%');
        // Example: "fe80::1%wlan0" gives "fe80::1". An address without '%' is returned unchanged.
        return scope >= 0 ? address.substring(0, scope) : address;
    }

    /**
     * The Wi-Fi MAC address, or, where Android hides it, the hardware address of the first
     * network interface that has one ("aa:bb:cc:dd:ee:ff"); "" when none can be read.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info != null ? info.getMacAddress() : null;
            // The hidden value is the same on every device, so it is skipped like an empty one.
            if (mac != null && !mac.isEmpty() && !HIDDEN_MAC.equals(mac)) return mac;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hw = nif.getHardwareAddress();
                // Only 6-byte (48-bit) hardware addresses count; loopback is skipped. The first
                // interface that matches wins.
                if (nif.isLoopback() || hw == null || hw.length != 6) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) sb.append(':');
                    // & 0xff gives 0 to 255, written as two lowercase hex digits.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            AppLog.debug("NetworkUtils::getMacAddress " + e);
        }
        return "";
    }
}
