package com.xmitech.sdk;

/**
 * One frame of talkback audio for the camera.
 */
public class AudioFrame {
	private final byte[] audioBuff;
	private final int frameType;

	public AudioFrame(byte[] audioBuff, int frameType) {
		this.audioBuff = audioBuff;
		this.frameType = frameType;
	}

	public byte[] getAudioBuff() {
		return audioBuff;
	}

	public int getFrameType() {
		return frameType;
	}
}
