package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Wi-Fi provisioning of a camera over TCP 22270: through its access point (long or short packet),
 * in "cat" mode, through a gateway; and the reading of the camera's Wi-Fi list. A packet is a
 * 16-byte header (ResponsePacket) and a JSON body; the camera answers with the same command.
 */
public class ConfigDeviceSSID {
    static final int CMD_AP = 768;
    static final int CMD_CAT = 769;
    static final int CMD_GATEWAY = 770;
    final ConfigWIFIListener listener;
    WifiListListener wifiListener;
    volatile boolean isConfiguring;
    volatile boolean isReadingWifiList;
    boolean isHeaderRead;
    boolean useShortPacket;
    String apHost;
    String wifiListHost;
    String gatewayHost = "192.168.99.1";
    String ssid;
    String password;
    String configParam;
    String extraInfo;
    String gatewayData;
    final PacketBuffer apBuffer = new PacketBuffer();
    final PacketBuffer wifiListBuffer = new PacketBuffer();

    public ConfigDeviceSSID(ConfigWIFIListener listener) {
        this.listener = listener;
    }

    /** The gateway's address for startGatewayConfig; 192.168.99.1 unless set. */
    public void setGatewayHost(String host) {
        gatewayHost = host;
    }

    /**
     * Gives the camera at host (the phone on its access point) the Wi-Fi ssid and password, and
     * configParam; extraInfo goes in the long packet, null sends the short one.
     */
    public void startApConfig(String host, String ssid, String password, String configParam, String extraInfo) {
        apHost = host;
        this.ssid = ssid;
        this.password = password;
        this.configParam = configParam;
        this.extraInfo = extraInfo;
        useShortPacket = extraInfo == null;
        apBuffer.read(apBuffer.size());
        isConfiguring = true;
        new ApConfigThread(this).start();
        new ApSendThread(this).start();
    }

    /** As startApConfig's short packet, in "cat" mode. */
    public void startCatConfig(String host, String ssid, String password, String configParam) {
        apHost = host;
        this.ssid = ssid;
        this.password = password;
        this.configParam = configParam;
        new CatThread(this).start();
    }

    /** Sends gatewayData (JSON text) to the gateway (setGatewayHost). */
    public void startGatewayConfig(String gatewayData) {
        this.gatewayData = gatewayData;
        new GatewayConfigThread(this).start();
    }

    /** Reads the Wi-Fi networks the camera at host sees. */
    public void startReadWifiList(String host, WifiListListener listener) {
        wifiListHost = host;
        wifiListener = listener;
        wifiListBuffer.read(wifiListBuffer.size());
        isReadingWifiList = true;
        new WifiListThread(this).start();
        new WifiSendThread(this).start();
    }

    /** Ends provisioning and the list's read; a thread waiting on the camera ends at its next read. */
    public void stop() {
        isConfiguring = false;
        isReadingWifiList = false;
    }

    static void reportWifiList(ConfigDeviceSSID config, String list, int status) {
        config.wifiListener.onWifiList(list, status);
    }

    static ResponsePacket parseHeader(ConfigDeviceSSID config, byte[] header) {
        return ResponsePacket.parse(header);
    }

    /**
     * False while buffer holds less than packet's body; then takes the body and reports it, the
     * Wi-Fi list or the answer to provisioning. No packet (the reply had no header) reports -5.
     */
    static boolean reportBody(ConfigDeviceSSID config, PacketBuffer buffer, boolean isWifiList, ResponsePacket packet) {
        if (packet != null && buffer.size() < packet.getLength()) {
            return false;
        }
        String body = packet == null ? null : new String(buffer.read(packet.getLength()), StandardCharsets.UTF_8);
        int status = packet == null ? -5 : 0;
        if (isWifiList) {
            reportWifiList(config, body, status);
        } else {
            config.listener.ConfigWIFIStatus(body, status);
        }
        return true;
    }

    static byte[] packGatewayData(ConfigDeviceSSID config, String gatewayData) {
        return ResponsePacket.pack(CMD_GATEWAY, gatewayData.getBytes(StandardCharsets.UTF_8));
    }

    static boolean isGatewayAnswer(ConfigDeviceSSID config, byte[] reply) {
        return config.answer(CMD_GATEWAY, reply);
    }

    static byte[] packCatData(ConfigDeviceSSID config, String ssid, String password, String configParam) {
        return ResponsePacket.pack(CMD_CAT, body(ssid, password, configParam, null));
    }

    static boolean isCatAnswer(ConfigDeviceSSID config, byte[] reply) {
        return config.answer(CMD_CAT, reply);
    }

    static byte[] packApShortData(ConfigDeviceSSID config, String ssid, String password, String configParam) {
        return ResponsePacket.pack(CMD_AP, body(ssid, password, configParam, null));
    }

    static byte[] packApLongData(ConfigDeviceSSID config, String ssid, String password, String configParam, String extraInfo) {
        return ResponsePacket.pack(CMD_AP, body(ssid, password, configParam, extraInfo));
    }

    private static byte[] body(String ssid, String password, String configParam, String extraInfo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ssid", ssid).put("password", password).put("param", configParam).put("extra", extraInfo);
        } catch (JSONException e) {
            XMLog.log(e);
        }
        return obj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** True, with the answer reported, when reply starts with the whole answer to command. */
    private boolean answer(int command, byte[] reply) {
        ResponsePacket packet = ResponsePacket.parse(reply);
        if (packet == null || packet.getCommand() != command || packet.getLength() > reply.length - 16) {
            return false;
        }
        listener.ConfigWIFIStatus(new String(reply, 16, packet.getLength(), StandardCharsets.UTF_8), 0);
        return true;
    }
}
