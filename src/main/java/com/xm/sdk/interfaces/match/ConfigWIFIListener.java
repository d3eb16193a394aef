package com.xm.sdk.interfaces.match;

/**
 * What Wi-Fi provisioning (ConfigDeviceSSID) reports to the app.
 */
public interface ConfigWIFIListener {
    /**
     * The camera's answer (its JSON text) with status 0, or null with -5 when the camera could not
     * be reached or did not answer with a packet.
     */
    void ConfigWIFIStatus(String answer, int status);
}
