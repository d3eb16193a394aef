/*
 * Joins video packets as the audio dispatcher does, with its own FrameAssembler. A finished frame
 * reaches onVideoDataAVStreamHeader along with the header of the packet that completed it. A
 * packet out of order or with a new time stamp drops the partial frame, and reset drops it too.
 */
package com.xm.sdk.interfaces.av;

import com.xm.sdk.struct.stream.AVStreamHeader;

/**
 * Joins video packets into frames and hands each whole frame to the listener.
 */
public class VideoDispatcher {
	private final StreamListener listener;
	private final FrameAssembler assembler = new FrameAssembler();

	public VideoDispatcher(StreamListener listener) {
		this.listener = listener;
	}

	public void dispatch(byte[] data, int offset, int frameType, int frameRate, int width, int height, int packetCnt,
			int curPacket, long timeStamp, int dataSize, AVStreamHeader header) {
		byte[] frame = assembler.assemble(data, offset, packetCnt, curPacket, timeStamp, dataSize);
		if (frame != null) {
			listener.onVideoDataAVStreamHeader(frame, frame.length, header);
		}
	}

	public void reset(int state) {
		assembler.reset(state);
	}
}
