package com.xm.sdk.struct;

/**
 * Settings shared by every connection.
 */
public class SdkConfig {
	/** The audio codec in use; 8 limits audio packets to 320 bytes and numbers talkback packets. */
	public static int audioType;
}
