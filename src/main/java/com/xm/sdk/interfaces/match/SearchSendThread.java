/*
 * Builds one search request and sends it as a UDP datagram to broadcastHost port 5001 every 200 ms
 * on the shared SearchDID socket. The request is a 16-byte header of four ints:
 * ResponsePacket.MAGIC, SearchDID.CMD_SEARCH, a length field and zero. The search key follows the
 * header, with a 4-byte flag added when searchFlag is positive. Sending stops when isSearching is
 * cleared or the send count runs out. Any exception, including a send on the socket
 * SearchReceiveThread closed, is printed and ends the thread.
 */
package com.xm.sdk.interfaces.match;

import com.p2p.pppp_api.PacketCodec;

import java.net.InetAddress;

final class SearchSendThread extends Thread {
    private SearchDID search;

    SearchSendThread(SearchDID search) {
        this.search = search;
    }

    @Override
    public final void run() {
        try {
            byte[] magic;
            byte[] command;
            byte[] length;
            byte[] packet;
            // 16-byte header followed by the search key (and the flag, if set)
            if (search.searchFlag > 0) {
                String key = search.searchKey;
                int flag = search.searchFlag;
                if (key == null) {
                    key = "";
                }
                // getBytes uses the platform default charset, so the key bytes depend on the
                // device's encoding.
                byte[] bytes = key.getBytes();
                byte[] flagBytes = PacketCodec.intToBytes(flag);
                // Fixed layout: header at bytes 0 to 15, key from byte 16, and flag at bytes 32 to
                // 35. The length field 20 counts the 16-byte key slot plus the 4-byte flag.
                packet = new byte[36];
                magic = PacketCodec.intToBytes(ResponsePacket.MAGIC);
                command = PacketCodec.intToBytes(SearchDID.CMD_SEARCH);
                length = PacketCodec.intToBytes(20);
                byte[] zero = PacketCodec.intToBytes(0);
                System.arraycopy(magic, 0, packet, 0, magic.length);
                System.arraycopy(command, 0, packet, 4, command.length);
                System.arraycopy(length, 0, packet, 8, length.length);
                System.arraycopy(zero, 0, packet, 12, zero.length);
                System.arraycopy(bytes, 0, packet, 16, bytes.length);
                System.arraycopy(flagBytes, 0, packet, 32, flagBytes.length);
            } else {
                String key = search.searchKey;
                if (key == null) {
                    key = "";
                }
                byte[] bytes = key.getBytes();
                // The packet grows with the key, but the length field written below stays 16; for
                // example, key "abc" gives a 19-byte packet.
                packet = new byte[(bytes.length + 16)];
                magic = PacketCodec.intToBytes(ResponsePacket.MAGIC);
                command = PacketCodec.intToBytes(SearchDID.CMD_SEARCH);
                length = PacketCodec.intToBytes(16);
                byte[] zero = PacketCodec.intToBytes(0);
                System.arraycopy(magic, 0, packet, 0, magic.length);
                System.arraycopy(command, 0, packet, 4, command.length);
                System.arraycopy(length, 0, packet, 8, length.length);
                System.arraycopy(zero, 0, packet, 12, zero.length);
                System.arraycopy(bytes, 0, packet, 16, bytes.length);
            }
            SearchDID.sendPacket.setData(packet);
            SearchDID.sendPacket.setLength(packet.length);
            SearchDID.sendPacket.setPort(5001);
            InetAddress address = InetAddress.getByName(search.broadcastHost);
            SearchDID.sendPacket.setAddress(address);
            // One send per 200 ms spreads the sends over the timeout; for example, a timeout of
            // 5000 gives 25 sends. A timeout under 200 gives 0, which falls back to 20 sends,
            // about 4 s.
            int count = (int) (search.timeout / 200);
            if (count <= 0) {
                count = 20;
            }
            while (SearchDID.isSearching) {
                SearchDID.socket.send(SearchDID.sendPacket);
                sleep(200);
                count--;
                if (count <= 0) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
