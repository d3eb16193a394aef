package com.xm.sdk.bean;

/**
 * What the login asks the camera to start: video and microphone (1 for on) and the resolution.
 */
public class ParamInitDev {
	private final int enableVideo;
	private final int enableMic;
	private final int res;

	public ParamInitDev(int enableVideo, int enableMic, int res) {
		this.enableVideo = enableVideo;
		this.enableMic = enableMic;
		this.res = res;
	}

	public int getEnableVideo() {
		return enableVideo;
	}

	public int getEnableMic() {
		return enableMic;
	}

	public int getRes() {
		return res;
	}
}
