/*
 * Connects to wifiListHost on port 22270 and, without sending anything, appends each chunk it
 * reads to wifiListBuffer, which WifiSendThread parses. It loops while isReadingWifiList is set.
 * Any failure clears that flag and reports status -5 with a null list through reportWifiList.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

final class WifiListThread extends Thread {
    private Socket socket;
    private ConfigDeviceSSID config;

    WifiListThread(ConfigDeviceSSID config) {
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            Socket client = new Socket(this.config.wifiListHost, 22270);
            this.socket = client;

            XMLog.log(2, "ConfigThread-->write  getWiFiListData");

            InputStream input = client.getInputStream();
            byte[] buffer = new byte[4096];
            int len = 0;
            // Reading continues only while a read returns more than one byte, so a single-byte
            // read ends the loop just as end of stream (-1) does.
            while ((len = input.read(buffer)) > 1) {
                if (!this.config.isReadingWifiList) {
                    XMLog.log(2, "Config WiFi-->isBreak");
                    break;
                }

                // Only len bytes are appended, because the 4096-byte buffer is reused on every
                // read.
                this.config.wifiListBuffer.append(buffer, len);

                sleep(100L);
            }
            XMLog.log(2, "Config WiFi-->close");
            input.close();
            client.close();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            this.config.isReadingWifiList = false;
            ConfigDeviceSSID.reportWifiList(this.config, null, -5);
            XMLog.log(2, "Config Network-->UnknownHost");
        } catch (IOException e) {
            this.config.isReadingWifiList = false;
            ConfigDeviceSSID.reportWifiList(this.config, null, -5);
            XMLog.log(e);
        } catch (Exception e) {
            this.config.isReadingWifiList = false;
            ConfigDeviceSSID.reportWifiList(this.config, null, -5);
            XMLog.log(e);
        }
    }
}
