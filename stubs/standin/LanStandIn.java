// A stand-in for a camera's LAN/access-point side, a device kept plain, on 127.0.0.1: it answers
// the LAN search on UDP 5001 (its device info, then a packet with its DID), the provisioning
// packets on TCP 22270 (the request's JSON with its DID added, under the request's command), and
// sends its Wi-Fi list to a client that connects and sends nothing.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class LanStandIn {
    private static final int MAGIC = 296362683;
    private static final int DEVICE_INFO = 1437226410;
    private static final int WIFI_LIST = 771;
    private final String did;
    private final String wifiList;
    private volatile int wifiChunks = 1;
    private DatagramSocket udp;
    private ServerSocket tcp;

    /** A camera with this DID whose Wi-Fi list is wifiList (JSON text). */
    public LanStandIn(String did, String wifiList) {
        this.did = did;
        this.wifiList = wifiList;
    }

    /** Sends the Wi-Fi list's packet in this many writes, 150 ms apart (each over one byte). */
    public void setWifiChunks(int chunks) {
        wifiChunks = chunks;
    }

    public void start() throws IOException {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(host, 5001));
        tcp = new ServerSocket(22270, 8, host);
        run(this::answerSearch);
        run(this::accept);
    }

    public void close() throws IOException {
        udp.close();
        tcp.close();
    }

    private void answerSearch() {
        byte[] buf = new byte[512];
        byte[] id = did.getBytes(StandardCharsets.US_ASCII);
        try {
            while (true) {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                udp.receive(request);
                ByteBuffer head = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
                if (request.getLength() < 16 || head.getInt(0) != MAGIC) {
                    continue;
                }
                byte[] info = ByteBuffer.allocate(4 + id.length).order(ByteOrder.LITTLE_ENDIAN).putInt(DEVICE_INFO).put(id).array();
                udp.send(new DatagramPacket(info, info.length, request.getSocketAddress()));
                byte[] reply = packet(head.getInt(4), id);
                udp.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket client = tcp.accept();
                run(() -> serve(client));
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket client) {
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            byte[] head = new byte[16];
            client.setSoTimeout(300);
            try {
                in.readFully(head);
            } catch (SocketTimeoutException e) {
                sendWifiList(out);
                return;
            }
            client.setSoTimeout(5000);
            ByteBuffer header = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            byte[] body = new byte[header.getInt(8)];
            in.readFully(body);
            JSONObject reply = new JSONObject(new String(body, StandardCharsets.UTF_8)).put("did", did);
            out.write(packet(header.getInt(4), reply.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (IOException | JSONException | InterruptedException e) {
            // the client left, or sent what a camera does not take
        }
    }

    private void sendWifiList(OutputStream out) throws IOException, InterruptedException {
        byte[] all = packet(WIFI_LIST, wifiList.getBytes(StandardCharsets.UTF_8));
        int step = (all.length + wifiChunks - 1) / wifiChunks;
        for (int at = 0; at < all.length; at += step) {
            Thread.sleep(at > 0 ? 150 : 0);
            out.write(all, at, Math.min(step, all.length - at));
            out.flush();
        }
    }

    private static byte[] packet(int command, byte[] body) {
        return ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(MAGIC).putInt(command).putInt(body.length).putInt(0).put(body).array();
    }

    private static void run(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
