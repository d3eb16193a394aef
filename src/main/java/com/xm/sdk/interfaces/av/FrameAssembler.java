package com.xm.sdk.interfaces.av;

import java.io.ByteArrayOutputStream;

/**
 * Joins the packets of one frame or reply. Packets come numbered from 0 to packetCnt - 1 and
 * share a time stamp; one out of order drops the frame gathered so far.
 */
public class FrameAssembler {
	private ByteArrayOutputStream frame;
	private long frameTime;
	private int nextPacket;

	/** Returns the whole frame with its last packet, null before. */
	public synchronized byte[] assemble(byte[] data, int offset, int packetCnt, int curPacket, long timeStamp, int dataSize) {
		if (curPacket == 0) {
			frame = new ByteArrayOutputStream();
			frameTime = timeStamp;
		} else if (frame == null || curPacket != nextPacket || timeStamp != frameTime) {
			frame = null;
			return null;
		}
		frame.write(data, offset, Math.min(dataSize, data.length - offset));
		nextPacket = curPacket + 1;
		if (nextPacket < packetCnt) {
			return null;
		}
		byte[] whole = frame.toByteArray();
		frame = null;
		return whole;
	}

	/** Drops the frame being gathered. */
	public synchronized void reset(int state) {
		frame = null;
	}
}
