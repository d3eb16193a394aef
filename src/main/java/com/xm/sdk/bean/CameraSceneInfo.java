/*
 * Immutable value for one camera within a scene mode: its serial number and four on/off states
 * (recording, push, camera alarm, base alarm), all fixed by the constructor and only read
 * afterwards through the getters.
 */
package com.xm.sdk.bean;

/**
 * One camera's part of a scene mode.
 */
public class CameraSceneInfo {
	private final String cameraSn;
	private final boolean recordState;
	private final boolean pushState;
	private final boolean cameraAlarmState;
	private final boolean baseAlarmState;

	public CameraSceneInfo(String cameraSn, boolean recordState, boolean pushState, boolean cameraAlarmState,
			boolean baseAlarmState) {
		this.cameraSn = cameraSn;
		this.recordState = recordState;
		this.pushState = pushState;
		this.cameraAlarmState = cameraAlarmState;
		this.baseAlarmState = baseAlarmState;
	}

	public String getCameraSn() {
		return cameraSn;
	}

	public boolean isRecordState() {
		return recordState;
	}

	public boolean isPushState() {
		return pushState;
	}

	public boolean isCameraAlarmState() {
		return cameraAlarmState;
	}

	public boolean isBaseAlarmState() {
		return baseAlarmState;
	}
}
