package com.xm.sdk.bean;

/**
 * A camera found by the LAN search.
 */
public class DevSearchInfo {
	private final String did;

	public DevSearchInfo(String did) {
		this.did = did;
	}

	public String getDid() {
		return did;
	}
}
