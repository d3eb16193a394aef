/*
 * Tests SearchDID's LAN search with its broadcast aimed at loopback. The first test lets
 * LanStandIn answer and expects the camera's DID to be reported exactly once before
 * onSearchTimeOut. The second binds port 5001 itself, answers one request by hand, and counts
 * handleResponse calls through a subclass. This shows the answer is handled once, and not again
 * when later receives time out.
 */
package com.xm.sdk.interfaces.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xm.sdk.bean.DevSearchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.LanStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchDIDTest {
    @Test
    public void findsTheCameraOnceThenTimesOut() throws Exception {
        // An empty Wi-Fi list is enough here, because only search is used.
        LanStandIn camera = new LanStandIn("XMCAM-000001", "[]");
        camera.start();
        List<String> found = new CopyOnWriteArrayList<>();
        CountDownLatch timedOut = new CountDownLatch(1);
        SearchDID search = new SearchDID(new SearchDIDListener() {
            @Override
            public void onSearchNewDevice(DevSearchInfo info) {
                found.add(info.getDid());
            }

            @Override
            public void onSearchTimeOut() {
                timedOut.countDown();
            }
        });
        search.setBroadcastHost("127.0.0.1");
        try {
            // The search looks for DIDs starting with XMCAM. The latch waits up to 10 seconds for
            // onSearchTimeOut, so the test ends once the search has run its course.
            search.start("XMCAM", 0, 1500);
            assertTrue(timedOut.await(10, TimeUnit.SECONDS));
        } finally {
            camera.close();
        }
        // found must hold the DID exactly once, with no repeats.
        assertEquals(Collections.singletonList("XMCAM-000001"), found);
    }

    @Test
    public void aReceiveThatTimesOutHandlesNoOldAnswer() throws Exception {
        AtomicInteger handled = new AtomicInteger();
        CountDownLatch timedOut = new CountDownLatch(1);
        SearchDID search = new SearchDID(new SearchDIDListener() {
            @Override
            public void onSearchNewDevice(DevSearchInfo info) {
            }

            @Override
            public void onSearchTimeOut() {
                timedOut.countDown();
            }
        }) {
            @Override
            void handleResponse(int command, byte[] body) {
                handled.incrementAndGet();
                super.handleResponse(command, body);
            }
        };
        search.setBroadcastHost("127.0.0.1");
        // The test's own socket receives the search request on port 5001 and answers from it, so
        // exactly one answer is ever sent.
        try (DatagramSocket once = new DatagramSocket(new InetSocketAddress("127.0.0.1", 5001))) {
            search.start("XMCAM", 0, 3000);
            DatagramPacket request = new DatagramPacket(new byte[64], 64);
            once.receive(request);
            // The answer is 28 bytes: four little-endian ints (the same fixed first int,
            // CMD_SEARCH, body length 12 and zero), then the 12-byte DID.
            byte[] answer = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(296362683).putInt(SearchDID.CMD_SEARCH).putInt(12).putInt(0).put("XMCAM-000002".getBytes()).array();
            once.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            assertTrue(timedOut.await(10, TimeUnit.SECONDS));
        }
        // One answer sent and one handleResponse call: the receives that time out afterwards must
        // not handle that answer again.
        assertEquals(1, handled.get());
    }
}
