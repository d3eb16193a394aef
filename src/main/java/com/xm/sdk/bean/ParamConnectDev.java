package com.xm.sdk.bean;

/**
 * The device to connect to and the account to log in with.
 */
public class ParamConnectDev {
	private final String did;
	private final int channel;
	private final String userName;
	private final String password;
	private final String userId;
	private final String sn;

	public ParamConnectDev(String did, int channel, String userName, String password, String userId, String sn) {
		this.did = did;
		this.channel = channel;
		this.userName = userName;
		this.password = password;
		this.userId = userId;
		this.sn = sn;
	}

	public String getDid() {
		return did;
	}

	public int getChannel() {
		return channel;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getUserId() {
		return userId;
	}

	/** The camera's serial number, sent as camera_sn with the commands. */
	public String getSn() {
		return sn;
	}
}
