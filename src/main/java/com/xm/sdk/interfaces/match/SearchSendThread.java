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
            byte[] byArr3;
            byte[] byArr4;
            byte[] byArr5;
            byte[] byArr2;
            // 16-byte header followed by the search key (and the flag, if set)
            if (search.searchFlag > 0) {
                String str = search.searchKey;
                int i = search.searchFlag;
                // A null key is sent as an empty string; in the unflagged branch that leaves a
                // 16-byte header-only packet.
                if (str == null) {
                    str = "";
                }
                // getBytes uses the platform default charset, which sets the key's byte length.
                byte[] bytes = str.getBytes();
                byArr2 = PacketCodec.intToBytes(i);
                byte[] byArr = new byte[36];
                byArr3 = PacketCodec.intToBytes(296362683);
                byArr4 = PacketCodec.intToBytes(512);
                byArr5 = PacketCodec.intToBytes(20);
                byte[] byArr6 = PacketCodec.intToBytes(0);
                System.arraycopy(byArr3, 0, byArr, 0, byArr3.length);
                System.arraycopy(byArr4, 0, byArr, 4, byArr4.length);
                System.arraycopy(byArr5, 0, byArr, 8, byArr5.length);
                System.arraycopy(byArr6, 0, byArr, 12, byArr6.length);
                System.arraycopy(bytes, 0, byArr, 16, bytes.length);
                System.arraycopy(byArr2, 0, byArr, 32, byArr2.length);
                byArr2 = byArr;
            } else {
                String str = search.searchKey;
                if (str == null) {
                    str = "";
                }
                byte[] bytes = str.getBytes();
                byte[] byArr = new byte[(bytes.length + 16)];
                byArr3 = PacketCodec.intToBytes(296362683);
                byArr4 = PacketCodec.intToBytes(512);
                byArr5 = PacketCodec.intToBytes(16);
                byte[] byArr6 = PacketCodec.intToBytes(0);
                System.arraycopy(byArr3, 0, byArr, 0, byArr3.length);
                System.arraycopy(byArr4, 0, byArr, 4, byArr4.length);
                System.arraycopy(byArr5, 0, byArr, 8, byArr5.length);
                System.arraycopy(byArr6, 0, byArr, 12, byArr6.length);
                System.arraycopy(bytes, 0, byArr, 16, bytes.length);
                byArr2 = byArr;
            }
            SearchDID.sendPacket.setData(byArr2);
            SearchDID.sendPacket.setLength(byArr2.length);
            SearchDID.sendPacket.setPort(5001);
            InetAddress byName = InetAddress.getByName(search.broadcastHost);
            SearchDID.sendPacket.setAddress(byName);
            // Send count: a timeout of 5000 ms gives 25 broadcasts 200 ms apart; below 200 ms it
            // falls back to 20, about 4 s. Sending also stops once isSearching turns false.
            int i = (int) (search.timeout / 200);
            if (i <= 0) {
                i = 20;
            }
            while (SearchDID.isSearching) {
                SearchDID.socket.send(SearchDID.sendPacket);
                sleep(200);
                i--;
                if (i <= 0) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
