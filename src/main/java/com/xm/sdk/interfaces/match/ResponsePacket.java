package com.xm.sdk.interfaces.match;

import com.p2p.pppp_api.PacketCodec;

/**
 * The 16-byte header of a packet on the LAN: magic 296362683, command, body length and 0, each a
 * little-endian int.
 */
final class ResponsePacket {
    static final int MAGIC = 296362683;
    private final int command;
    private final int length;

    private ResponsePacket(int command, int length) {
        this.command = command;
        this.length = length;
    }

    /** The header at the front of bytes; null when they do not start with one. */
    static ResponsePacket parse(byte[] bytes) {
        if (bytes == null || bytes.length < 16 || PacketCodec.bytesToInt(bytes) != MAGIC) {
            return null;
        }
        int length = PacketCodec.bytesToInt(new byte[]{bytes[8], bytes[9], bytes[10], bytes[11]});
        if (length < 0) {
            return null;
        }
        return new ResponsePacket(PacketCodec.bytesToInt(new byte[]{bytes[4], bytes[5], bytes[6], bytes[7]}), length);
    }

    /** A header for command and body, followed by the body. */
    static byte[] pack(int command, byte[] body) {
        byte[] packet = new byte[16 + body.length];
        System.arraycopy(PacketCodec.intToBytes(MAGIC), 0, packet, 0, 4);
        System.arraycopy(PacketCodec.intToBytes(command), 0, packet, 4, 4);
        System.arraycopy(PacketCodec.intToBytes(body.length), 0, packet, 8, 4);
        System.arraycopy(body, 0, packet, 16, body.length);
        return packet;
    }

    int getCommand() {
        return command;
    }

    int getLength() {
        return length;
    }
}
