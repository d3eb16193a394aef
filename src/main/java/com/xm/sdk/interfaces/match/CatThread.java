/*
 * Marks the configuration as running, connects to the AP host on port 22270 and sends a single
 * packet from packCatData. It then passes each reply to isCatAnswer until that returns true, the
 * stream ends or isConfiguring is cleared. Unlike ApConfigThread, it keeps no reply buffer for
 * another thread. Failures clear isConfiguring and report status -5 with a null result to the
 * listener.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 本地（AP）配置线程，用于发送信息
 */
final class CatThread extends Thread {
    private ConfigDeviceSSID config;

    CatThread(ConfigDeviceSSID config) {
        this.config = config;
    }

    @Override
    public void run() {
        // Set before connecting, so a failed connect is always followed by a catch block that
        // clears it again.
        config.isConfiguring = true;
        try {
            XMLog.log("cat---->");
            Socket client = new Socket(config.apHost, 22270);

            OutputStream outputStream = client.getOutputStream();
            // The packet carries ssid, password and configParam, with no extraInfo.
            byte[] data = ConfigDeviceSSID.packCatData(config, config.ssid, config.password, config.configParam);
            outputStream.write(data, 0, data.length);

            outputStream.flush();
            XMLog.log("发送---->Cat");
            InputStream inputStream = client.getInputStream();
            // The sent packet is no longer needed, so the variable is reused as a 1024-byte
            // receive array.
            data = new byte[1024];
            // Replies are handed to isCatAnswer as the whole 1024-byte array; the loop ends at end
            // of stream, when isConfiguring is cleared, or when isCatAnswer returns true.
            while (inputStream.read(data) != -1) {
                if (!config.isConfiguring) {
                    break;
                }
                if (ConfigDeviceSSID.isCatAnswer(config, data)) break;
            }
            XMLog.log("break---->Cat");

            inputStream.close();
            outputStream.close();
            client.close();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            config.isConfiguring = false;
            config.listener.ConfigWIFIStatus(null, -5);
            XMLog.log(e);
        } catch (IOException e) {
            config.isConfiguring = false;
            config.listener.ConfigWIFIStatus(null, -5);
            XMLog.log(e);
        } catch (Exception e) {
            config.isConfiguring = false;
            config.listener.ConfigWIFIStatus(null, -5);
            XMLog.log(e);
        }
    }
}
