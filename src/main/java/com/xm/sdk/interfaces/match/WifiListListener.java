package com.xm.sdk.interfaces.match;

/**
 * Receives the Wi-Fi list read from a camera's access point (ConfigDeviceSSID.startReadWifiList).
 */
public interface WifiListListener {
    /** The camera's list of Wi-Fi networks (its JSON text) with status 0, or null with -5. */
    void onWifiList(String list, int status);
}
