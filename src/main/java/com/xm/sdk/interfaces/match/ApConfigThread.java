/*
 * Opens a TCP connection to the device's AP host on port 22270 and sends one configuration packet
 * built by ConfigDeviceSSID. It then appends every reply chunk to the shared apBuffer until the
 * stream ends or isConfiguring is cleared. It only fills the buffer: ApSendThread drains and
 * parses it, and the two threads share isConfiguring as their stop flag. A connection or I/O
 * failure clears isConfiguring and reports status -5 with a null result to the listener.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 本地（AP）配置线程，用于接收信息
 */
final class ApConfigThread extends Thread {
    private ConfigDeviceSSID config;

    ApConfigThread(ConfigDeviceSSID config) {
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            Socket client = new Socket(this.config.apHost, 22270);
            OutputStream outputStream = client.getOutputStream();

            byte[] packet;
            // The short packet is built without extraInfo; the long packet includes it.
            if (this.config.useShortPacket) {
                packet = ConfigDeviceSSID.packApShortData(this.config, this.config.ssid, this.config.password, this.config.configParam);
            } else {
                packet = ConfigDeviceSSID.packApLongData(this.config, this.config.ssid, this.config.password, this.config.configParam, this.config.extraInfo);
            }
            outputStream.write(packet, 0, packet.length);

            XMLog.log(2, "Config AP Thread-->write");
            outputStream.flush();
            InputStream inputStream = client.getInputStream();
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {

                // The flag is checked only after a read returns, so a stop request takes effect
                // once more data or end of stream arrives.
                if (!this.config.isConfiguring) {
                    XMLog.log(2, "Config AP Thread-->isBreak");
                    break;
                }

                // Only the first len bytes are appended, because buffer is reused on every read
                // and may hold older bytes past len.
                this.config.apBuffer.append(buffer, len);

                sleep(100L);
            }
            XMLog.log(2, "ConfigThread-->close");
            inputStream.close();
            outputStream.close();
            client.close();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            this.config.isConfiguring = false;
            this.config.listener.ConfigWIFIStatus(null, -5);
            XMLog.log(2, "Config Network-->UnknownHost");
        } catch (IOException e) {
            this.config.isConfiguring = false;
            XMLog.log(e);
            this.config.listener.ConfigWIFIStatus(null, -5);
        } catch (Exception e) {
            XMLog.log(e);
            this.config.isConfiguring = false;
            this.config.listener.ConfigWIFIStatus(null, -5);
        }
    }
}
