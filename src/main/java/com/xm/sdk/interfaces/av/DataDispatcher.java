/*
 * Turns audio packets into frames. dispatch feeds each packet to this instance's own
 * FrameAssembler, and only when a frame's last packet arrives does the listener get onAudioData,
 * with the joined bytes and that packet's time stamp. reset drops a half-gathered frame.
 */
package com.xm.sdk.interfaces.av;

import com.xm.sdk.struct.stream.AVStreamHeader;

/**
 * Joins audio packets into frames and hands each whole frame to the listener.
 */
public class DataDispatcher {
	private final StreamListener listener;
	private final FrameAssembler assembler = new FrameAssembler();

	public DataDispatcher(StreamListener listener) {
		this.listener = listener;
	}

	public void dispatch(byte[] data, int offset, int packetCnt, int curPacket, long timeStamp, int dataSize,
			AVStreamHeader header) {
		byte[] frame = assembler.assemble(data, offset, packetCnt, curPacket, timeStamp, dataSize);
		if (frame != null) {
			listener.onAudioData(frame, frame.length, timeStamp);
		}
	}

	public void reset(int state) {
		assembler.reset(state);
	}
}
