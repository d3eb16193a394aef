package com.xm.sdk.interfaces.match;

import java.util.Arrays;

/**
 * Bytes received and not yet parsed: one thread appends what it reads, another takes packets from
 * the front.
 */
final class PacketBuffer {
    private byte[] data = new byte[0];

    synchronized void append(byte[] bytes) {
        append(bytes, bytes.length);
    }

    synchronized void append(byte[] bytes, int len) {
        byte[] all = Arrays.copyOf(data, data.length + len);
        System.arraycopy(bytes, 0, all, data.length, len);
        data = all;
    }

    /** Takes the first len bytes, or all there are when fewer. */
    synchronized byte[] read(int len) {
        byte[] front = Arrays.copyOf(data, Math.min(len, data.length));
        data = Arrays.copyOfRange(data, front.length, data.length);
        return front;
    }

    synchronized int size() {
        return data.length;
    }
}
