/*
 * Holds a stream frame header as public mutable fields, covering the frame's type, number and
 * timestamp and how it is split into packets. setResolution turns an encoder resolution index into
 * a width and height stored in one shared array.
 */
package com.xm.sdk.struct.stream;

public class AVStreamHeader {
	public int m_Sign;
	public int m_Ver;
	public int m_EnType;
	public int m_FrameType;
	public int m_FrameNum;
	public int m_PacketCnt;
	public int m_CurPacketNum;
	public int m_PacketDataSize;
	public int m_VideoFrameModel;
	/**
	 * Slot 0 holds the width and slot 1 the height; both stay 0 until setResolution matches a
	 * known index.
	 */
	public int[] m_VideoResolution = new int[2];
	public int m_AVFrameRate;
	public long m_TimeStamp;
	public int m_VideoType;
	public int m_Cmd;

	@Override
	public String toString() {
		return "";
	}

	/**
	 * Sets width and height from an encoder resolution index; unknown
	 * indexes leave the resolution unchanged.
	 */
	public void setResolution(int videoResolution) {
		// For example, index 2 writes 1280 into slot 0 and 720 into slot 1, while index 6 gives
		// 352 by 288.
		switch (videoResolution) {
		case 0:
			m_VideoResolution[0] = 1920;
			m_VideoResolution[1] = 1080;
			break;
		case 1:
			m_VideoResolution[0] = 1280;
			m_VideoResolution[1] = 960;
			break;
		case 2:
			m_VideoResolution[0] = 1280;
			m_VideoResolution[1] = 720;
			break;
		case 3:
			m_VideoResolution[0] = 720;
			m_VideoResolution[1] = 576;
			break;
		case 4:
			m_VideoResolution[0] = 720;
			m_VideoResolution[1] = 480;
			break;
		case 5:
			m_VideoResolution[0] = 640;
			m_VideoResolution[1] = 360;
			break;
		case 6:
			m_VideoResolution[0] = 352;
			m_VideoResolution[1] = 288;
			break;
		case 7:
			m_VideoResolution[0] = 360;
			m_VideoResolution[1] = 240;
			break;
		}
	}

}
