package com.xm.sdk.bean;

/**
 * How the P2P session is made: connect mode, local UDP port and, if not empty, the server string
 * to use in place of the one given to initAPI.
 */
public class ParamConnectP2P {
	private final byte connectMode;
	private final int udpPort;
	private final String serviceString;

	public ParamConnectP2P(byte connectMode, int udpPort, String serviceString) {
		this.connectMode = connectMode;
		this.udpPort = udpPort;
		this.serviceString = serviceString;
	}

	public byte getConnectMode() {
		return connectMode;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public String getServiceString() {
		return serviceString;
	}
}
