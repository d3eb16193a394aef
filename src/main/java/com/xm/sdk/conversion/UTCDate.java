package com.xm.sdk.conversion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The phone's time for the camera: UTC time, the zone's offset and whether daylight saving is on.
 */
public class UTCDate {
	public static String getUTCTimeStr() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/** The local zone's standard offset from UTC, as "+08:00". */
	public static String getZone() {
		int minutes = TimeZone.getDefault().getRawOffset() / 60000;
		return String.format(Locale.US, "%c%02d:%02d", minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	/** 1 while the local zone is on daylight saving time, else 0. */
	public static int getDst() {
		TimeZone zone = TimeZone.getDefault();
		return zone.inDaylightTime(new Date()) ? 1 : 0;
	}
}
