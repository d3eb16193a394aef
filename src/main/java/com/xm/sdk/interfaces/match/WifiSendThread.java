/*
 * Parses the wifiListBuffer that WifiListThread fills. It waits for 16 bytes, parses them once as
 * the header, then calls reportBody with its list flag set to true until the body is complete. The
 * thread stops when isReadingWifiList is cleared: by itself on completion, by WifiListThread on a
 * failure, or on an interrupt during either wait.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

final class WifiSendThread extends Thread {
    private ConfigDeviceSSID config;

    WifiSendThread(ConfigDeviceSSID config) {

        this.config = config;
    }

    @Override
    public final void run() {
        super.run();
        // The parsed header is held in this local, so each new thread parses a fresh header;
        // ApSendThread uses a shared flag for this instead.
        ResponsePacket packet = null;
        while (true) {
            if (!this.config.isReadingWifiList) {
                XMLog.log(2, "wifi break");
                return;
            } else if (this.config.wifiListBuffer.size() < 16) {
                try {
                    sleep(50L);
                } catch (InterruptedException e) {
                    this.config.isReadingWifiList = false;
                    e.printStackTrace();
                }
            } else {
                if (packet == null && this.config.wifiListBuffer.size() >= 16) {
                    packet = ConfigDeviceSSID.parseHeader(this.config, this.config.wifiListBuffer.read(16));
                }
                // Polls every 50 ms until reportBody reports the body complete, then clears
                // isReadingWifiList, which also ends WifiListThread's loop; an interrupt during
                // this wait stops the read.
                if (!ConfigDeviceSSID.reportBody(this.config, this.config.wifiListBuffer, true, packet)) {
                    try {
                        XMLog.log("read size->" + packet.getLength() + ",current size ->" + this.config.wifiListBuffer.size());
                        sleep(50L);
                    } catch (InterruptedException e) {
                        this.config.isReadingWifiList = false;
                        e.printStackTrace();
                    }
                } else {
                    this.config.isReadingWifiList = false;
                    XMLog.log(2, "wifi break");
                    return;
                }
            }
        }
    }
}
