package com.p2p.pppp_api;

import com.xm.sdk.interfaces.av.FrameAssembler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's byte helper: little-endian ints and shorts, the legacy devices' binary payloads, and
 * the joining of a photo's packets.
 */
public class PacketCodec {
	private final FrameAssembler photo = new FrameAssembler();

	public static byte[] intToBytes(int value) {
		return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
	}

	public static int bytesToInt(byte[] bytes) {
		return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
	}

	public static short bytesToShort(byte[] bytes) {
		return (short) ((bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8);
	}

	public static byte[] shortToBytes(int value) {
		return new byte[]{(byte) value, (byte) (value >> 8)};
	}

	/** Legacy resolution payload: type, then channel. */
	public static byte[] legacyResolution(int resType, int channel) {
		return join(intToBytes(resType), intToBytes(channel));
	}

	/** Legacy bit rate payload: rate, then channel, as shorts. */
	public static byte[] legacyBitRate(int bitRate, int channel) {
		return join(shortToBytes(bitRate), shortToBytes(channel));
	}

	/** Legacy background mode payload: channel, enable and flag. */
	public static byte[] legacyBackgroundMode(int channel, int enable, int bgFlag) {
		return join(join(intToBytes(channel), intToBytes(enable)), intToBytes(bgFlag));
	}

	/** Login that also asks for video, microphone and a resolution. */
	public static byte[] loginWithOptions(String userName, String random, String auth, int video, int mic, int res) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", userName);
			obj.put("timestamp", System.currentTimeMillis());
			obj.put("random", random);
			obj.put("auth", auth);
			obj.put("video", video);
			obj.put("mic", mic);
			obj.put("res", res);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString().getBytes();
	}

	/**
	 * Adds one packet of a photo; returns the whole photo with its last packet, null before. The
	 * command stands for the time stamp that a frame's packets share.
	 */
	public byte[] joinPhoto(byte[] data, int cmd, int packetCnt, int curPacket) {
		return photo.assemble(data, 0, packetCnt, curPacket, cmd, data.length);
	}

	private static byte[] join(byte[] first, byte[] second) {
		byte[] all = new byte[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}
}
