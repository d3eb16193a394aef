/*
 * Sends gateway data to gatewayHost on port 22270 and waits for a reply that isGatewayAnswer
 * accepts. isConfiguring is set at the start. Reads go into a 1024-byte buffer and stop on end of
 * stream, on a cleared isConfiguring or on an accepted answer. Failures clear isConfiguring and
 * are only logged; this thread calls no listener itself.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 网关配置线程
 */
final class GatewayConfigThread extends Thread {
    private ConfigDeviceSSID config;

    GatewayConfigThread(ConfigDeviceSSID config) {
        this.config = config;
    }

    @Override
    public final void run() {
        // Set before the connection attempt; every catch block below clears it again, so a failed
        // run never leaves it true.
        this.config.isConfiguring = true;
        try {
            Socket client = new Socket(this.config.gatewayHost, 22270);
            OutputStream outputStream = client.getOutputStream();

            // Only gatewayData goes into this packet; the ssid and password fields are not used
            // here.
            byte[] packet = ConfigDeviceSSID.packGatewayData(this.config, this.config.gatewayData);
            outputStream.write(packet, 0, packet.length);

            XMLog.log(2, "ConfigThread-->write");
            outputStream.flush();
            InputStream inputStream = client.getInputStream();
            byte[] buffer = new byte[1024];
            // Each read overwrites buffer from index 0, and the byte count is not kept;
            // isGatewayAnswer always receives the whole 1024-byte array.
            while (inputStream.read(buffer) != -1) {
                if (!this.config.isConfiguring) {
                    XMLog.log(2, "ConfigThread-->isBreak");
                    break;
                }
                // A true result from isGatewayAnswer ends the exchange; isConfiguring is left as it is.
                if (ConfigDeviceSSID.isGatewayAnswer(this.config, buffer)) {
                    XMLog.log(2, "ConfigThread-->break");
                    break;
                }
            }
            XMLog.log(2, "ConfigThread-->close");
            inputStream.close();
            outputStream.close();
            client.close();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            this.config.isConfiguring = false;
            XMLog.log(2, "Config Network-->UnknownHost");
        } catch (IOException e) {
            this.config.isConfiguring = false;
            XMLog.log(e);
        } catch (Exception e) {
            this.config.isConfiguring = false;
            XMLog.log(e);
        }
    }
}
