package com.xm.sdk.callback;

import com.xm.sdk.interfaces.av.StreamListener;

import org.json.JSONObject;

/**
 * Hands the camera's command replies and notifies to the app's listener.
 */
public class CommandCallback {
	private final StreamListener listener;

	public CommandCallback(StreamListener listener) {
		this.listener = listener;
	}

	public void onCommandResponse(String did, int cmd, JSONObject result) {
		listener.onCommandResponse(did, cmd, result);
	}

	public void onCommandNotify(int cmd, JSONObject result) {
		listener.onCommandNotify(cmd, result);
	}
}
