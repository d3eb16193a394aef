package com.xm.sdk.interfaces.match;

import com.xm.sdk.bean.DevSearchInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * LAN search for cameras: SearchSendThread broadcasts the search on UDP 5001 and
 * SearchReceiveThread takes the answers, each camera reaching the listener once, until the
 * timeout. A camera answers with its device info (tag 1437226410, then its DID) or with a packet
 * (16-byte header, command 512, its DID as the body). One search runs at a time.
 */
public class SearchDID {
    static final int CMD_SEARCH = 512;
    static DatagramSocket socket;
    static DatagramPacket sendPacket;
    static DatagramPacket receivePacket;
    static volatile boolean isSearching;
    final SearchDIDListener listener;
    final PacketBuffer buffer = new PacketBuffer();
    private final Set<String> found = new HashSet<>();
    String broadcastHost = "255.255.255.255";
    String searchKey;
    int searchFlag;
    long timeout;

    public SearchDID(SearchDIDListener listener) {
        this.listener = listener;
    }

    /** Where the search is sent; 255.255.255.255 unless set. */
    public void setBroadcastHost(String host) {
        broadcastHost = host;
    }

    /**
     * Searches for timeout ms, sending searchKey (and searchFlag, when above 0) with the search;
     * a search still running is stopped first.
     */
    public synchronized void start(String searchKey, int searchFlag, long timeout) throws SocketException {
        stop();
        this.searchKey = searchKey;
        this.searchFlag = searchFlag;
        this.timeout = timeout;
        found.clear();
        buffer.read(buffer.size());
        socket = new DatagramSocket();
        socket.setBroadcast(true);
        sendPacket = new DatagramPacket(new byte[0], 0);
        isSearching = true;
        new SearchReceiveThread(this).start();
        new SearchSendThread(this).start();
    }

    /** Ends the search without onSearchTimeOut. */
    public synchronized void stop() {
        isSearching = false;
        if (socket != null) {
            socket.close();
        }
    }

    /** The camera in a device info answer: its DID follows the 4-byte tag, zero-padded. */
    static DevSearchInfo getInfo(byte[] data) {
        return new DevSearchInfo(data.length > 4 ? new String(data, 4, data.length - 4, StandardCharsets.US_ASCII).trim() : "");
    }

    /** True the first time this search sees the camera. */
    synchronized boolean isNewDevice(DevSearchInfo info) {
        return !info.getDid().isEmpty() && found.add(info.getDid());
    }

    /**
     * The header of a packet answer; the rest of the datagram (in buffer) is dropped unless it
     * holds the whole body, as one datagram never continues in the next.
     */
    static ResponsePacket parseHeader(SearchDID search, byte[] header) {
        ResponsePacket packet = ResponsePacket.parse(header);
        if (packet == null || packet.getLength() <= 0 || packet.getLength() > search.buffer.size()) {
            search.buffer.read(search.buffer.size());
        }
        return packet;
    }

    /** The body of a packet answer: the camera's DID. What follows it in the datagram is dropped. */
    void handleResponse(int command, byte[] body) {
        buffer.read(buffer.size());
        DevSearchInfo info = new DevSearchInfo(new String(body, StandardCharsets.US_ASCII).trim());
        if (command == CMD_SEARCH && isNewDevice(info)) {
            listener.onSearchNewDevice(info);
        }
    }
}
