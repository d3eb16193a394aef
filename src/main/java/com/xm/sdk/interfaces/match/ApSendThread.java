/*
 * Consumes the apBuffer that ApConfigThread fills. It waits until at least 16 bytes are present,
 * parses them as the reply header, then repeatedly asks ConfigDeviceSSID.reportBody whether the
 * body is complete. The thread ends when isConfiguring is cleared, either by itself on completion
 * or by another thread.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

final class ApSendThread extends Thread {
    private ConfigDeviceSSID config;

    ApSendThread(ConfigDeviceSSID config) {
        this.config = config;
    }

    @Override
    public final void run() {
        super.run();
        ResponsePacket packet = null;
        // Reset at start because the flag lives on the shared config; if it stayed true from an
        // earlier run, no header would be parsed and packet would stay null.
        this.config.isHeaderRead = false;

        while (true) {
            if (!this.config.isConfiguring) {
                XMLog.log("->break ap");
                return;
            }

            // Fewer than 16 bytes cannot hold a header yet, so the thread polls every 100 ms.
            if (this.config.apBuffer.size() < 16) {
                try {
                    sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // The 16-byte header is parsed only once per configuration run
                if (!this.config.isHeaderRead) {
                    packet = ConfigDeviceSSID.parseHeader(this.config, this.config.apBuffer.read(16));
                    this.config.isHeaderRead = true;
                }

                // reportBody returns false while the body is still incomplete; on true, clearing
                // isConfiguring also stops ApConfigThread at its next read.
                if (!ConfigDeviceSSID.reportBody(this.config, this.config.apBuffer, false, packet)) {
                    try {
                        XMLog.log("read size->" + packet.getLength() + ",current size ->" + this.config.apBuffer.size());
                        sleep(20L);
                    } catch (InterruptedException e) {
                        this.config.isConfiguring = false;
                        e.printStackTrace();
                    }
                } else {
                    this.config.isConfiguring = false;
                    XMLog.log("->break ap");
                    return;
                }
            }
        }
    }
}
