package com.xm.sdk.interfaces.av;

import com.xm.sdk.struct.stream.AVStreamHeader;

import org.json.JSONObject;

/**
 * What an app implements to receive a session's replies, frames and errors.
 */
public interface StreamListener {
	/** A reply to a command sent to the camera did. */
	void onCommandResponse(String did, int cmd, JSONObject result);

	/** A message the camera (or the SDK, as 101 at the end of a recording) sends unasked. */
	void onCommandNotify(int cmd, JSONObject result);

	/** A whole video frame; frame type 10 with no data marks the end of a recording. */
	void onVideoDataAVStreamHeader(byte[] data, int length, AVStreamHeader header);

	void onAudioData(byte[] data, int length, long timeStamp);

	void onPhotoDataRet(int page, int serial, int size, byte[] data, int type, String info, String fileName);

	/** The connect failed or the session was lost, with the P2P library's error code. */
	void onConnectfailed(int errorCode);
}
