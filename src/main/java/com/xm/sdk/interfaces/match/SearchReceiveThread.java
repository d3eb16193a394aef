/*
 * Listens on the shared SearchDID UDP socket while isSearching is true and turns datagrams into
 * device finds or command responses. Each pass sleeps 200 ms, receives with a 1 s timeout, copies
 * the datagram and branches on its first four bytes. One tag yields a DevSearchInfo, which goes to
 * the listener if isNewDevice accepts it. ResponsePacket.MAGIC is read as a 16-byte header plus
 * body through search.buffer. After timeout milliseconds, the thread clears isSearching, which
 * also ends SearchSendThread's loop, closes the socket and reports the timeout.
 */
package com.xm.sdk.interfaces.match;

import com.p2p.pppp_api.PacketCodec;
import com.xm.sdk.bean.DevSearchInfo;
import com.xm.sdk.log.XMLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.Arrays;

final class SearchReceiveThread extends Thread {
    private SearchDID search;

    SearchReceiveThread(SearchDID search) {
        this.search = search;
    }

    @Override
    public final void run() {
        byte[] buffer = new byte[500];
        // The packet object is static and reused for every receive, and it always points at this
        // thread's buffer.
        SearchDID.receivePacket = new DatagramPacket(buffer, buffer.length);
        long startTime = System.currentTimeMillis();
        while (SearchDID.isSearching) {
            // Cleared each pass, so a receive that times out leaves no old datagram to handle.
            Arrays.fill(buffer, (byte) 0);
            try {
                sleep(200L);
                try {
                    SearchDID.socket.setSoTimeout(1000);
                } catch (SocketException e) {
                    // ignored, the receive below still runs
                }
                try {
                    SearchDID.socket.receive(SearchDID.receivePacket);
                } catch (IOException e) {
                    // receive timeouts are expected, the loop retries
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The copy is sized from the last received length, but the bytes come from buffer;
            // after a timed-out receive the buffer is all zeros, so the tag below is 0.
            byte[] data = new byte[SearchDID.receivePacket.getLength()];
            System.arraycopy(buffer, 0, data, 0, data.length);
            byte[] tagBytes = new byte[4];
            System.arraycopy(buffer, 0, tagBytes, 0, tagBytes.length);
            int tag = PacketCodec.bytesToInt(tagBytes);
            if (tag == 1437226410) {
                DevSearchInfo info = SearchDID.getInfo(data);
                if (search.isNewDevice(info)) {
                    search.listener.onSearchNewDevice(info);
                }
            } else if (tag == ResponsePacket.MAGIC) {
                search.buffer.append(data);
                ResponsePacket responsePacket = SearchDID.parseHeader(search, search.buffer.read(16));
                // The body is passed on only when the header length is positive and fits after the
                // header; for example, a 40-byte datagram allows lengths from 1 to 24.
                if (responsePacket != null && responsePacket.getLength() > 0
                        && responsePacket.getLength() <= data.length - 16) {
                    search.handleResponse(responsePacket.getCommand(), search.buffer.read(responsePacket.getLength()));
                }
            }
            long endTime = System.currentTimeMillis();
            // The timeout is checked once per pass, after up to 200 ms of sleep plus 1 s of
            // receive, so the stop can come that much later than timeout.
            if (endTime - startTime > search.timeout) {
                SearchDID.isSearching = false;
                SearchDID.socket.close();
                search.listener.onSearchTimeOut();
                XMLog.log(2, "udpPacket Thread-->over");
            }
        }
    }
}
