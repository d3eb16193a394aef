package com.xm.sdk.log;

import android.util.Log;

/**
 * The SDK's log: levels are Android's log priorities (2 verbose to 6 error).
 */
public class XMLog {
	private static final String TAG = "XMLog";
	/** When the current connect attempt started, for the timing lines. */
	public static long loginStartTime;

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(int level, String msg) {
		Log.println(level, TAG, msg);
	}

	public static void log(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	/** A numbered step of the connect sequence. */
	public static void customLog(int step, String msg) {
		Log.i(TAG, "[" + step + "] " + msg);
	}
}
