/*
 * Stand-in for a network camera (a device, kept plain), reached through the P2P library's
 * stand-in: it listens on 127.0.0.1 with its DID and password. It answers each command with a
 * reply of the same code built from the request (login and password change 301 check the auth
 * hash; 301 then sets the new password), sends video on
 * channel 1 between commands 2 and 3 and on playback (200, ending with an end-of-stream frame),
 * audio on channel 2 between 8 and 9 (legacy DIDs: 4 and 5, 12-byte packets), counts talkback
 * bytes and reports them on stop, sends a thumbnail on 118, and uses legacy headers for legacy
 * DIDs (ZTZF, DDMPP, DMS).
 */
package standin;

import com.xm.sdk.conversion.MD5Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CameraStandIn implements Closeable {
	private static final int REPLY = 0x55AA55AA;
	private static final int NOTIFY = 0x55BB55BB;
	private static final int LEGACY_STREAM = 0x5AA5;
	/** Video frames are this long, so that each goes in three packets. */
	public static final int FRAME_SIZE = 2500;
	public static final int PACKET_SIZE = 1024;
	public static final int AUDIO_SIZE = 400;

	private final String did;
	private volatile String password;
	private final boolean legacy;
	private final ServerSocket server;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
	/** The codes of the commands received, in order. */
	public final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());
	private volatile DataOutputStream out;
	private volatile boolean video;
	private volatile boolean audio;
	private volatile int resolution = 2;
	private int talkbackBytes;

	public CameraStandIn(String did, String password) throws IOException {
		this.did = did;
		this.password = password;
		legacy = did.startsWith("ZTZF") || did.startsWith("DDMPP") || did.startsWith("DMS");
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "camera " + did);
		accept.setDaemon(true);
		accept.start();
	}

	/** The "host:port" for XMStreamComCtrl.initAPI. */
	public String address() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		video = false;
		audio = false;
		server.close();
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
		}
	}

	/** Sends a message that no command asked for. */
	public void sendNotify(int cmd, String json) throws IOException {
		sendPacket(0, header(NOTIFY, cmd, 0, 0, 1, 0, json.length()), json.getBytes());
	}

	private void accept() {
		try {
			while (true) {
				Socket client = server.accept();
				clients.add(client);
				Thread session = new Thread(() -> serve(client), "camera session");
				session.setDaemon(true);
				session.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			DataOutputStream clientOut = new DataOutputStream(client.getOutputStream());
			boolean accepted = did.equals(in.readUTF());
			clientOut.write(accepted ? 1 : 0);
			clientOut.flush();
			if (!accepted) {
				client.close();
				return;
			}
			out = clientOut;
			while (true) {
				int channel = in.readByte();
				byte[] packet = new byte[in.readInt()];
				in.readFully(packet);
				int headerSize = channel == 2 ? (legacy ? 12 : 24) : (legacy ? 16 : 24);
				if (channel == 0) {
					onCommand(le(packet).getShort(4), Arrays.copyOfRange(packet, headerSize, packet.length));
				} else if (channel == 2) {
					synchronized (this) {
						talkbackBytes += packet.length - headerSize;
					}
				}
			}
		} catch (IOException | JSONException e) {
			video = false;
			audio = false;
		}
	}

	private void onCommand(int cmd, byte[] body) throws IOException, JSONException {
		commands.add(cmd);
		JSONObject request;
		try {
			request = new JSONObject(new String(body));
		} catch (JSONException e) {
			request = new JSONObject();
		}
		JSONObject reply = new JSONObject(request.toString()).put("result", 0);
		String auth = MD5Utils.getMD5Value(request.optString("username") + ":" + request.optString("random") + ":" + password);
		boolean ok = auth.equals(request.optString("auth"));
		if (cmd == 1) {
			reply.put("result", ok ? 0 : -1);
			resolution = request.optInt("res", resolution);
			if (ok && request.optInt("video") == 1) startVideo(0);
			if (ok && request.optInt("mic") == 1) startAudio();
		} else if (cmd == 301) {
			reply.put("result", ok ? 0 : -1);
			if (ok) password = request.optString("new_password");
		} else if (cmd == 305) {
			resolution = request.optInt("res", resolution);
		} else if (cmd == 2) {
			startVideo(0);
		} else if (cmd == 3) {
			video = false;
		} else if (cmd == (legacy ? 4 : 8)) {
			startAudio();
		} else if (cmd == (legacy ? 5 : 9)) {
			audio = false;
		} else if (cmd == (legacy ? 6 : 10) || cmd == (legacy ? 7 : 11)) {
			synchronized (this) {
				reply.put("talkback_bytes", talkbackBytes);
				talkbackBytes = 0;
			}
		} else if (cmd == 117) {
			JSONArray files = new JSONArray();
			for (int i = 0; i < 100; i++) {
				files.put(request.optString("date") + String.format("_%03d.mp4", i));
			}
			reply.put("files", files);
		} else if (cmd == 200) {
			startVideo(3);
		} else if (cmd == 118) {
			sendThumbnail(request.optString("file_name"), request.optString("record_path"));
		}
		sendReply(cmd, reply.toString().getBytes());
	}

	private void sendReply(int cmd, byte[] body) throws IOException {
		if (legacy) {
			ByteBuffer header = le(new byte[16]).putInt(REPLY).putShort((short) cmd);
			header.putInt(12, body.length);
			sendPacket(0, header.array(), body);
			return;
		}
		int count = Math.max(1, (body.length + PACKET_SIZE - 1) / PACKET_SIZE);
		for (int i = 0; i < count; i++) {
			byte[] part = Arrays.copyOfRange(body, i * PACKET_SIZE, Math.min(body.length, (i + 1) * PACKET_SIZE));
			sendPacket(0, header(REPLY, cmd, 0, 0, count, i, part.length), part);
		}
	}

	/** Live video until command 3, or a recording of the given number of frames and its end. */
	private void startVideo(int recordedFrames) {
		video = true;
		stream(() -> {
			for (int n = 0; recordedFrames == 0 ? video : n <= recordedFrames; n++) {
				byte[] frame = new byte[FRAME_SIZE];
				Arrays.fill(frame, (byte) n);
				if (n == recordedFrames && recordedFrames > 0) {
					sendPacket(1, header(REPLY, 200, 4, 1, 1, 0, 0), new byte[0]);
				} else if (legacy) {
					ByteBuffer header = le(new byte[16]).putShort((short) LEGACY_STREAM).put((byte) 1).put((byte) resolution);
					header.putInt(FRAME_SIZE).putInt(n * 40).put((byte) 25);
					sendPacket(1, header.array(), frame);
				} else {
					int count = (FRAME_SIZE + PACKET_SIZE - 1) / PACKET_SIZE;
					for (int i = 0; i < count; i++) {
						byte[] part = Arrays.copyOfRange(frame, i * PACKET_SIZE, Math.min(FRAME_SIZE, (i + 1) * PACKET_SIZE));
						byte[] header = header(REPLY, 2, 1, 1, count, i, part.length);
						le(header).putInt(16, n * 40).put(20, (byte) resolution).put(21, (byte) 25);
						sendPacket(1, header, part);
					}
				}
				Thread.sleep(40);
			}
		});
	}

	private void startAudio() {
		audio = true;
		stream(() -> {
			for (int n = 0; audio; n++) {
				byte[] data = new byte[AUDIO_SIZE];
				Arrays.fill(data, (byte) n);
				if (legacy) {
					sendPacket(2, le(new byte[12]).putShort((short) LEGACY_STREAM).putShort((short) AUDIO_SIZE).putInt(n * 40).array(), data);
				} else {
					byte[] header = header(REPLY, 8, 0, 0, 1, 0, AUDIO_SIZE);
					le(header).putInt(16, n * 40);
					sendPacket(2, header, data);
				}
				Thread.sleep(40);
			}
		});
	}

	/** A picture in two packets, each with the 40-byte photo header before its part. */
	private void sendThumbnail(String fileName, String info) throws IOException {
		byte[] picture = new byte[1500];
		for (int i = 0; i < picture.length; i++) picture[i] = (byte) i;
		for (int i = 0; i < 2; i++) {
			byte[] part = Arrays.copyOfRange(picture, i * 750, (i + 1) * 750);
			ByteBuffer photo = le(new byte[40 + part.length]).putInt(REPLY).putInt(7).putInt(part.length).putInt(1).putInt(1);
			photo.put(Arrays.copyOf(fileName.getBytes(), 9)).put(Arrays.copyOf(info.getBytes(), 11)).put(part);
			sendPacket(1, header(REPLY, 118, 0, 7, 2, i, photo.capacity()), photo.array());
		}
	}

	private static byte[] header(int sign, int cmd, int frameType, int model, int count, int index, int size) {
		return le(new byte[24]).putInt(sign).putShort((short) cmd).put((byte) frameType).put((byte) model)
				.putShort((short) count).putShort((short) index).putInt(size).array();
	}

	private void sendPacket(int channel, byte[] header, byte[] body) throws IOException {
		DataOutputStream target = out;
		synchronized (target) {
			target.writeByte(channel);
			target.writeInt(header.length + body.length);
			target.write(header);
			target.write(body);
			target.flush();
		}
	}

	private static ByteBuffer le(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	private interface Stream {
		void run() throws IOException, InterruptedException;
	}

	private static void stream(Stream stream) {
		Thread thread = new Thread(() -> {
			try {
				stream.run();
			} catch (IOException | InterruptedException e) {
				// session gone
			}
		}, "camera stream");
		thread.setDaemon(true);
		thread.start();
	}
}
