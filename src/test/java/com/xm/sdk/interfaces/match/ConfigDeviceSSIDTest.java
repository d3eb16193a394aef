/*
 * Exercises ConfigDeviceSSID against a LanStandIn on loopback: AP, cat and gateway configuration,
 * reading the Wi-Fi list, and the header and body parsing steps. Each listener call becomes
 * "status:answer" text in a queue, so a test can wait for a result with a timeout. answer also
 * requires status 0 and the camera's did. The last test calls parseHeader and reportBody directly
 * with a PacketBuffer, to show a body that arrives across two reads.
 */
package com.xm.sdk.interfaces.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.LanStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConfigDeviceSSIDTest {
    private static final String HOST = "127.0.0.1";
    /**
     * The list text the camera returns; wifiListArrivesWholeAlsoInChunks compares it exactly with
     * what the listener gets.
     */
    private static final String WIFI = "[{\"ssid\":\"home\",\"rssi\":-40},{\"ssid\":\"office\",\"rssi\":-71},{\"ssid\":\"cafe\",\"rssi\":-80}]";
    private final LanStandIn camera = new LanStandIn("XMCAM-000001", WIFI);
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        camera.start();
    }

    @After
    public void tearDown() throws Exception {
        camera.close();
    }

    /** One object per run: a run ends after its listener call returns. */
    private ConfigDeviceSSID config() {
        return new ConfigDeviceSSID((answer, status) -> answers.add(status + ":" + answer));
    }

    private JSONObject answer() throws Exception {
        String answer = answers.poll(10, TimeUnit.SECONDS);
        // Using the answer as the failure message shows the status and text whenever the status is
        // not 0.
        assertTrue(answer, answer.startsWith("0:"));
        JSONObject json = new JSONObject(answer.substring(2));
        assertEquals("XMCAM-000001", json.getString("did"));
        return json;
    }

    @Test
    public void apConfigReportsTheAnswerToLongAndShortPacket() throws Exception {
        // With extra JSON, the camera's answer carries the ssid and the extra text. With null
        // extra, the answer carries the param and has no extra field.
        config().startApConfig(HOST, "home", "secret", "bind-1", "{\"zone\":8}");
        JSONObject answer = answer();
        assertEquals("home", answer.getString("ssid"));
        assertEquals("{\"zone\":8}", answer.getString("extra"));
        config().startApConfig(HOST, "home", "secret", "bind-1", null);
        answer = answer();
        assertEquals("bind-1", answer.getString("param"));
        assertFalse(answer.has("extra"));
    }

    @Test
    public void apConfigReportsMinus5WhenRefused() throws Exception {
        // With the camera closed first, the connection fails and the run reports status -5 with a
        // null answer.
        camera.close();
        config().startApConfig(HOST, "home", "secret", "bind-1", null);
        assertEquals("-5:null", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void catConfigReportsTheAnswer() throws Exception {
        config().startCatConfig(HOST, "home", "secret", "bind-2");
        assertEquals("bind-2", answer().getString("param"));
    }

    @Test
    public void gatewayConfigSendsItsDataAndEndsOnTheAnswer() throws Exception {
        ConfigDeviceSSID config = config();
        // The gateway run takes its host from this setter, while the other runs take the host as
        // an argument.
        config.setGatewayHost(HOST);
        config.startGatewayConfig("{\"gateway\":\"GW-7\"}");
        assertEquals("GW-7", answer().getString("gateway"));
    }

    @Test
    public void wifiListArrivesWholeAlsoInChunks() throws Exception {
        for (int chunks : new int[]{1, 4}) {
            // The same list must come back whole whether the camera sends it in one chunk or in
            // four.
            camera.setWifiChunks(chunks);
            BlockingQueue<String> lists = new LinkedBlockingQueue<>();
            config().startReadWifiList(HOST, (list, status) -> lists.add(status + ":" + list));
            assertEquals("0:" + WIFI, lists.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void packetFromItsHeaderWaitsForTheRestOfItsBody() {
        // The 16-byte little-endian header holds a fixed first int, command 768, body length 11
        // and a zero int. The 11-byte JSON body follows, 27 bytes in all.
        byte[] packet = ByteBuffer.allocate(27).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(296362683).putInt(768).putInt(11).putInt(0).put("{\"did\":\"X\"}".getBytes()).array();
        PacketBuffer buffer = new PacketBuffer();
        // Only the first 20 bytes go in: the full header plus 4 of the 11 body bytes.
        buffer.append(packet, 20);
        ResponsePacket header = ConfigDeviceSSID.parseHeader(null, buffer.read(16));
        assertEquals(768, header.getCommand());
        assertEquals(11, header.getLength());
        // A header of sixteen zero bytes is rejected with null.
        assertNull(ConfigDeviceSSID.parseHeader(null, new byte[16]));
        ConfigDeviceSSID config = config();
        // With only 4 of the 11 body bytes buffered, reportBody returns false and reports nothing.
        assertFalse(ConfigDeviceSSID.reportBody(config, buffer, false, header));
        // Appending bytes 20 to 26 completes the body, so the next reportBody call reports it with
        // status 0.
        buffer.append(new byte[]{packet[20], packet[21], packet[22], packet[23], packet[24], packet[25], packet[26]});
        assertTrue(ConfigDeviceSSID.reportBody(config, buffer, false, header));
        assertEquals("0:{\"did\":\"X\"}", answers.poll());
    }
}
