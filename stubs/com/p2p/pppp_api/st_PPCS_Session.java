/*
 * Stand-in for the P2P vendor's session record (the native library's st_PPCS_Session): what
 * PPCS_APIs.PPCS_Check fills in about an open session.
 */
package com.p2p.pppp_api;

public class st_PPCS_Session {
	public String DID;
	public byte Mode;
	public String RemoteIP;
	public int RemotePort;
}
