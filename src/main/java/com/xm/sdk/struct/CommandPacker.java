/*
 * Builds outgoing packets and reads incoming headers for the camera protocol. A command is a
 * 24-byte header from header() followed by a JSON body from json(), which adds the camera_sn held
 * in static state; legacy devices get their 16- and 12-byte headers from the packLegacy methods
 * instead. initDid must run when switching devices so a previous serial number is not sent, and
 * setCameraSn fills it in again. Because did and cameraSn are static, every caller shares them, so
 * they describe one device at a time.
 */
package com.xm.sdk.struct;

import com.p2p.pppp_api.PacketCodec;
import com.xm.sdk.struct.stream.AVStreamHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the commands' JSON and the packet headers, and reads headers back.
 *
 * A packet header is 24 bytes, little-endian: sign (int), command (short), frame type (byte),
 * frame model (byte), packet count (short), packet number from 0 (short), data size (int), time
 * stamp (int), resolution index (byte), frame rate (byte), frame number (short). Legacy devices
 * use a 16-byte command header (sign, command, six zero bytes, data size), a 12-byte audio header
 * (23205 as a short, data size as a short, time stamp, four zero bytes) and a 16-byte video frame
 * header (23205, frame type, resolution index, data size, time stamp, frame rate, three zeros).
 */
public class CommandPacker {
	/** Sign of a command and of its reply. */
	public static final int SIGN_REPLY = 1437226410;
	/** Sign of a message the camera sends unasked. */
	public static final int SIGN_NOTIFY = 1438340539;
	/** Sign of the legacy devices' stream headers. */
	public static final int SIGN_LEGACY_STREAM = 23205;

	/**
	 * Read only by buildGatewayRegisterCmd; while it is null, JSONObject.put leaves the did key
	 * out.
	 */
	private static String did;
	/**
	 * Added to every json() body as camera_sn; while it is null, JSONObject.put leaves the key
	 * out, so commands built right after initDid carry no serial number.
	 */
	private static String cameraSn;

	/** Starts on a new device: its serial number is unknown until setCameraSn. */
	public static void initDid(String deviceId) {
		did = deviceId;
		cameraSn = null;
	}

	public static void setDid(String deviceId) {
		did = deviceId;
	}

	public static void setCameraSn(String sn) {
		cameraSn = sn;
	}

	public static byte[] packCommand(short cmd, byte[] json) {
		// The header's data size is the JSON length, and the frame number is 0, so a 30-byte body
		// gives a 54-byte packet.
		return join(header(SIGN_REPLY, cmd, json.length, 0), json, 0);
	}

	public static byte[] packSimpleCommand(short cmd) {
		// Header only, with data size 0, for commands that have no body.
		return header(SIGN_REPLY, cmd, 0, 0);
	}

	/** A talkback packet; with audioType 8 it keeps four more bytes for the sequence number. */
	public static byte[] packStreamData(byte[] payload, int cmd, int frameNum) {
		// With audioType 8 the size field also counts four trailing bytes, which join leaves zero.
		// For example, a 160-byte payload gives size 164 and a 188-byte packet (24 + 160 + 4).
		int extra = SdkConfig.audioType == 8 ? 4 : 0;
		return join(header(SIGN_REPLY, cmd, payload.length + extra, frameNum), payload, extra);
	}

	public static byte[] packLegacyCommand(short cmd, byte[] data) {
		// Bytes 6 to 11 stay zero, as the legacy command layout requires; the command is written
		// as a short at offset 4.
		byte[] header = new byte[16];
		put(header, 0, PacketCodec.intToBytes(SIGN_REPLY));
		put(header, 4, PacketCodec.shortToBytes(cmd));
		put(header, 12, PacketCodec.intToBytes(data.length));
		return join(header, data, 0);
	}

	public static byte[] packLegacySimpleCommand(short cmd) {
		return packLegacyCommand(cmd, new byte[0]);
	}

	public static byte[] packLegacyStreamData(byte[] payload) {
		byte[] header = new byte[12];
		put(header, 0, PacketCodec.shortToBytes(SIGN_LEGACY_STREAM));
		// The size field is a short, so it holds only the low 16 bits of payload.length.
		put(header, 2, PacketCodec.shortToBytes(payload.length));
		// The time stamp is the low 32 bits of the current milliseconds; bytes 8 to 11 stay zero.
		put(header, 4, PacketCodec.intToBytes((int) System.currentTimeMillis()));
		return join(header, payload, 0);
	}

	/** Reads a 24-byte header; null if it is shorter or its sign is neither reply nor notify. */
	public static AVStreamHeader parseStreamHeader(byte[] buff) {
		// The length check comes first, because slice would throw on a buffer shorter than 24
		// bytes.
		if (buff == null || buff.length < 24) {
			return null;
		}
		// bytesToInt reads only bytes 0 to 3, so any tail after the header is ignored.
		int sign = PacketCodec.bytesToInt(buff);
		if (sign != SIGN_REPLY && sign != SIGN_NOTIFY) {
			return null;
		}
		AVStreamHeader header = new AVStreamHeader();
		header.m_Sign = sign;
		// bytesToShort returns a signed short, and the 0xFFFF mask turns it back into an unsigned
		// value. For example, bytes FF FF read as -1 and become 65535, so command codes and packet
		// counts above 32767 stay positive.
		header.m_Cmd = PacketCodec.bytesToShort(slice(buff, 4, 2)) & 0xFFFF;
		header.m_FrameType = buff[6] & 0xFF;
		header.m_VideoFrameModel = buff[7] & 0xFF;
		header.m_PacketCnt = PacketCodec.bytesToShort(slice(buff, 8, 2)) & 0xFFFF;
		header.m_CurPacketNum = PacketCodec.bytesToShort(slice(buff, 10, 2)) & 0xFFFF;
		// Data size and time stamp are kept as signed ints with no mask.
		header.m_PacketDataSize = PacketCodec.bytesToInt(slice(buff, 12, 4));
		header.m_TimeStamp = PacketCodec.bytesToInt(slice(buff, 16, 4));
		// The resolution index byte is passed as read, still signed.
		header.setResolution(buff[20]);
		header.m_AVFrameRate = buff[21] & 0xFF;
		header.m_FrameNum = PacketCodec.bytesToShort(slice(buff, 22, 2)) & 0xFFFF;
		return header;
	}

	/** Reads a legacy 16-byte video frame header: one frame, one packet. */
	public static AVStreamHeader parseFrameHeader(byte[] buff) {
		// bytesToShort is signed, but 23205 is below 32767, so the comparison with the int
		// constant can match.
		if (buff == null || buff.length < 16 || PacketCodec.bytesToShort(buff) != SIGN_LEGACY_STREAM) {
			return null;
		}
		AVStreamHeader header = new AVStreamHeader();
		header.m_Sign = SIGN_LEGACY_STREAM;
		header.m_FrameType = buff[2] & 0xFF;
		header.setResolution(buff[3]);
		header.m_PacketDataSize = PacketCodec.bytesToInt(slice(buff, 4, 4));
		header.m_TimeStamp = PacketCodec.bytesToInt(slice(buff, 8, 4));
		header.m_AVFrameRate = buff[12] & 0xFF;
		// A legacy frame arrives whole, so frame model 1 and packet count 1 are fixed here rather
		// than read; the packet number is not set.
		header.m_VideoFrameModel = 1;
		header.m_PacketCnt = 1;
		return header;
	}

	/**
	 * Every packed command is a single packet: the packet count is written as 1, and the packet
	 * number (bytes 10 and 11) stays 0, as do bytes 6 and 7 and 20 and 21.
	 */
	private static byte[] header(int sign, int cmd, int size, int frameNum) {
		byte[] header = new byte[24];
		put(header, 0, PacketCodec.intToBytes(sign));
		put(header, 4, PacketCodec.shortToBytes(cmd));
		put(header, 8, PacketCodec.shortToBytes(1));
		put(header, 12, PacketCodec.intToBytes(size));
		// The int cast keeps the low 32 bits of the millisecond clock, so the value wraps and can
		// be negative.
		put(header, 16, PacketCodec.intToBytes((int) System.currentTimeMillis()));
		put(header, 22, PacketCodec.shortToBytes(frameNum));
		return header;
	}

	private static void put(byte[] to, int offset, byte[] value) {
		System.arraycopy(value, 0, to, offset, value.length);
	}

	/**
	 * System.arraycopy throws if offset plus length passes the end of from; the parse methods
	 * check the buffer length before calling this.
	 */
	private static byte[] slice(byte[] from, int offset, int length) {
		byte[] part = new byte[length];
		System.arraycopy(from, offset, part, 0, length);
		return part;
	}

	/**
	 * The room bytes after the data are left zero for the caller to fill.
	 */
	private static byte[] join(byte[] header, byte[] data, int room) {
		byte[] all = new byte[header.length + data.length + room];
		put(all, 0, header);
		put(all, header.length, data);
		return all;
	}

	/** The command's JSON from its names and values, with the camera's serial number. */
	private static byte[] json(Object... namesAndValues) {
		JSONObject obj = new JSONObject();
		try {
			// Names sit at even indexes and values at odd ones; an odd argument count makes
			// namesAndValues[i + 1] throw ArrayIndexOutOfBoundsException.
			for (int i = 0; i < namesAndValues.length; i += 2) {
				obj.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
			// Put last, so it replaces any camera_sn pair passed in.
			obj.put("camera_sn", cameraSn);
		} catch (JSONException e) {
			// On JSONException the body still holds the pairs put before the failure.
			e.printStackTrace();
		}
		// getBytes() with no argument uses the platform's default charset.
		return obj.toString().getBytes();
	}

	public static byte[] buildEmptyCmd() {
		// The body is just {} and carries no camera_sn, unlike json().
		return new JSONObject().toString().getBytes();
	}

	public static byte[] buildChannelCmd(int channel) {
		// With channel 2 and serial S1 set, the body holds channel 2 and camera_sn S1.
		return json("channel", channel);
	}

	public static byte[] buildPlanRecordCmd(int channel) {
		// Several getters below share this channel-only body; only the command code the caller
		// packs with it tells them apart.
		return buildChannelCmd(channel);
	}

	public static byte[] buildFrameRateCmd(int channel) {
		return buildChannelCmd(channel);
	}

	public static byte[] buildGetTamperAlarmCmd(int channel) {
		return buildChannelCmd(channel);
	}

	public static byte[] buildGetAutoAnswerCmd(int channel) {
		return buildChannelCmd(channel);
	}

	public static byte[] buildUSBStatusCmd(int cameraId) {
		// The cameraId is sent under the name channel.
		return buildChannelCmd(cameraId);
	}

	public static byte[] buildGetCameraToneCmd(int cameraId) {
		return buildChannelCmd(cameraId);
	}

	public static byte[] buildGetBaseStationToneCmd(int channel) {
		return buildChannelCmd(channel);
	}

	public static byte[] buildGatewayRegisterCmd(int channel) {
		// Sends the did stored by initDid or setDid, not a value passed in.
		return json("channel", channel, "did", did);
	}

	public static byte[] buildVideoResolutionCmd(int channel, int resolution) {
		return json("channel", channel, "resolution", resolution);
	}

	public static byte[] buildRecordFileListCmd(int type, String date, int isAllDay) {
		// isAllDay goes out as all_day.
		return json("type", type, "date", date, "all_day", isAllDay);
	}

	public static byte[] buildPlayRecordCmd(int channel, String fileName, String date, int msgFd) {
		// msgFd goes out as msg_fd, alongside the file name and date.
		return json("channel", channel, "file_name", fileName, "date", date, "msg_fd", msgFd);
	}

	public static byte[] buildPlayRecCtrlCmd(int channel, int ctrl, int offset) {
		return json("channel", channel, "ctrl", ctrl, "offset", offset);
	}

	public static byte[] buildPlayRecOffsetCmd(int channel, int playChannel, int offset) {
		return json("channel", channel, "play_channel", playChannel, "offset", offset);
	}

	public static byte[] buildLockCameraCmd(int channel, int isLock) {
		return json("channel", channel, "lock", isLock);
	}

	public static byte[] buildRecFileLengthCmd(int channel, int recTime, int overlap) {
		return json("channel", channel, "rec_time", recTime, "overlap", overlap);
	}

	public static byte[] buildDeleteRecFileCmd(String fileName, String recordPath) {
		return json("file_name", fileName, "record_path", recordPath);
	}

	public static byte[] buildDeleteRecFilesCmd(String recordPath, List fileList) {
		// new JSONArray copies the list's elements into the body as an array.
		return json("record_path", recordPath, "file_list", new JSONArray(fileList));
	}

	/**
	 * The signature takes end2 first, but the body writes it last; callers pass it by position, so
	 * the order in the signature must be kept.
	 */
	public static byte[] buildMotionDetectCmd(int end2, int channel, int sensitivity, int delay, int rate, int param4,
			int start1, int end1, int start2) {
		return json("channel", channel, "sensitivity", sensitivity, "delay", delay, "rate", rate, "param4", param4,
				"start1", start1, "end1", end1, "start2", start2, "end2", end2);
	}

	/**
	 * Built by hand so that camera_sn is the sn argument, not the stored cameraSn.
	 */
	public static byte[] buildMotionDetectAreaCmd(int channel, String sn, int sensitivity, int enable, JSONArray areas) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("channel", channel).put("camera_sn", sn).put("sensitivity", sensitivity).put("enable", enable)
					.put("areas", areas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString().getBytes();
	}

	public static byte[] buildArmingInfoCmd(int enabled, int channel, JSONArray timePeriods) {
		// The argument enabled goes out under the name enable.
		return json("channel", channel, "enable", enabled, "time_periods", timePeriods);
	}

	/**
	 * The arguments come mode first, then channel, the reverse of the body's order.
	 */
	public static byte[] buildMirrorModeCmd(int mode, int channel) {
		return json("channel", channel, "mirror_mode", mode);
	}

	public static byte[] buildIRModeCmd(int mode, int channel) {
		return json("channel", channel, "ir_mode", mode);
	}

	/**
	 * start1 comes before channel among the arguments.
	 */
	public static byte[] buildIRScheduleCmd(int start1, int channel, int end1, int delay) {
		return json("channel", channel, "start1", start1, "end1", end1, "delay", delay);
	}

	public static byte[] buildPIRSwitchCmd(int switchStatus, int channel) {
		return json("channel", channel, "pir_switch", switchStatus);
	}

	public static byte[] buildPIRSensitivityCmd(int sensitivity, int channel) {
		return json("channel", channel, "pir_sensitivity", sensitivity);
	}

	public static byte[] buildResolutionCmd(int resType, int channel) {
		// The resolution type goes out as res.
		return json("channel", channel, "res", resType);
	}

	public static byte[] buildBitRateCmd(int bitRate, int channel) {
		return json("channel", channel, "bit_rate", bitRate);
	}

	public static byte[] buildChangePasswordCmd(String userName, String random, String auth, String newPassword) {
		// No camera_sn is specific to this command; json() still adds the stored one.
		return json("username", userName, "random", random, "auth", auth, "new_password", newPassword);
	}

	public static byte[] buildWifiConfigCmd(String ssid, String password, int type, int channel) {
		return json("channel", channel, "ssid", ssid, "password", password, "type", type);
	}

	/**
	 * The first of three overloads, picked by argument types: a UTC time string with a zone string
	 * (as from UTCDate's getUTCTimeStr, getZone and getDst).
	 */
	public static byte[] buildSyncTimeCmd(String utcTime, int flag, String zone, int dst) {
		return json("utc_time", utcTime, "flag", flag, "zone", zone, "dst", dst);
	}

	/**
	 * The second overload takes a long time and an int zone.
	 */
	public static byte[] buildSyncTimeCmd(long time, int flag, int isLocal, int timeZone) {
		return json("time", time, "flag", flag, "is_local", isLocal, "time_zone", timeZone);
	}

	/**
	 * The third overload takes a long time and a string zone with an area number.
	 */
	public static byte[] buildSyncTimeCmd(long time, int isLocal, String timeZone, int timeZoneArea) {
		return json("time", time, "is_local", isLocal, "time_zone", timeZone, "time_zone_area", timeZoneArea);
	}

	public static byte[] buildRecordCtrlCmd(int channel, int param) {
		// param goes out under the name record.
		return json("channel", channel, "record", param);
	}

	public static byte[] buildVideoModeCmd(int channel, int mode) {
		return json("channel", channel, "video_mode", mode);
	}

	public static byte[] buildVideoQualityCmd(int quality, int channel) {
		return json("channel", channel, "quality", quality);
	}

	public static byte[] buildChannelStatusCmd(int deviceType) {
		// Carries device_type only, with no channel.
		return json("device_type", deviceType);
	}

	public static byte[] buildVideoAreaPtzCmd(int channel, int areaId, int ptzLeft, int ptzUp, int ptzLength, int ptzWidth) {
		return json("channel", channel, "area_id", areaId, "ptz_left", ptzLeft, "ptz_up", ptzUp, "ptz_length", ptzLength,
				"ptz_width", ptzWidth);
	}

	public static byte[] buildGetVideoAreaPtzCmd(int deviceType, int channel) {
		// The arguments come device type first, then channel.
		return json("channel", channel, "device_type", deviceType);
	}

	public static byte[] buildSnapshotCmd(int channel, int quality, int count, long interval, int delayMs, int index) {
		// interval is a long, and delayMs goes out as delay.
		return json("channel", channel, "quality", quality, "count", count, "interval", interval, "delay", delayMs,
				"index", index);
	}

	public static byte[] buildManualRecordCmd(int channel, int enable) {
		// enable is the only value besides channel.
		return json("channel", channel, "enable", enable);
	}

	public static byte[] buildRecThumbCmd(int deviceType, String fileName, String recordPath) {
		// The body names the file by file_name and record_path, with no channel.
		return json("device_type", deviceType, "file_name", fileName, "record_path", recordPath);
	}

	public static byte[] buildClearMatchCmd(int channel, int deviceType) {
		// device_type comes along with the channel.
		return json("channel", channel, "device_type", deviceType);
	}

	public static byte[] buildToneLanguageCmd(int langCode) {
		return json("language", langCode);
	}

	public static byte[] buildGatewayVersionCmd(String version, int channel, int deviceType) {
		return json("channel", channel, "version", version, "device_type", deviceType);
	}

	public static byte[] buildDomainCmd(String domainName) {
		return json("domain", domainName);
	}

	public static byte[] buildWifiListCmd(int channel, boolean networkMode) {
		// The boolean goes into the JSON as true or false, not as 0 or 1.
		return json("channel", channel, "network_mode", networkMode);
	}

	public static byte[] buildLightSwitchCmd(int channel, int switchStatus) {
		return json("channel", channel, "light_switch", switchStatus);
	}

	public static byte[] buildTamperAlarmCmd(int channel, int enabled) {
		return json("channel", channel, "tamper_alarm", enabled);
	}

	public static byte[] buildAlarmTimeCmd(int mode, int duration) {
		return json("mode", mode, "duration", duration);
	}

	public static byte[] buildAudioRecCalCmd(int channel, int flag) {
		// flag goes out as audio_rec.
		return json("channel", channel, "audio_rec", flag);
	}

	public static byte[] buildSDCardRecycleCmd(int channel, int flag) {
		// flag goes out as recycle.
		return json("channel", channel, "recycle", flag);
	}

	public static byte[] buildMotionLevelCmd(int channel, int level) {
		return json("channel", channel, "level", level);
	}

	public static byte[] buildRecFileTimeCmd(int channel, int fileTime) {
		return json("channel", channel, "file_time", fileTime);
	}

	public static byte[] buildVideoAttrCmd(int channel, int brightness, int contrast, int hue, int saturation) {
		// All four picture values go out in one body.
		return json("channel", channel, "brightness", brightness, "contrast", contrast, "hue", hue, "saturation",
				saturation);
	}

	public static byte[] buildRecModeCmd(int channel, int recMode) {
		return json("channel", channel, "rec_mode", recMode);
	}

	public static byte[] buildRecModeScheduleCmd(int channel, int recMode, int startHour, int endHour) {
		// The hours go out as start_hour and end_hour, next to rec_mode.
		return json("channel", channel, "rec_mode", recMode, "start_hour", startHour, "end_hour", endHour);
	}

	public static byte[] buildPlanAlarmCmd(int planId, int startHour, int endHour, int enable) {
		// Keyed by plan_id and carrying no channel.
		return json("plan_id", planId, "start_hour", startHour, "end_hour", endHour, "enable", enable);
	}

	public static byte[] buildOSDDisplayCmd(int display, int channel) {
		// The arguments come display first, then channel; display goes out as osd.
		return json("channel", channel, "osd", display);
	}

	public static byte[] buildCorridorLightsModeCmd(int channel, int mode, int workTime) {
		return json("channel", channel, "mode", mode, "work_time", workTime);
	}

	public static byte[] buildCorridorLightsSwitchCmd(int channel, int switchStatus) {
		return json("channel", channel, "switch", switchStatus);
	}

	public static byte[] buildAlarmSoundCmd(int channel, int status, int volumeLevel) {
		// The volume goes out as volume_level, unlike buildAlarmSoundVolumeCmd's volume.
		return json("channel", channel, "status", status, "volume_level", volumeLevel);
	}

	public static byte[] buildAlarmSoundVolumeCmd(int channel, int status, int sound, int volume) {
		return json("channel", channel, "status", status, "sound", sound, "volume", volume);
	}

	public static byte[] buildVolumeCmd(int channel, int volume) {
		return json("channel", channel, "volume", volume);
	}

	public static byte[] buildButtonLedCmd(int channel, int onEnabled, int blinkEnabled) {
		// The two flags go out as led_on and led_blink.
		return json("channel", channel, "led_on", onEnabled, "led_blink", blinkEnabled);
	}

	public static byte[] buildGetButtonLedCmd(int channel, int ledType) {
		return json("channel", channel, "led_type", ledType);
	}

	public static byte[] buildScreenBrightnessCmd(int brightness) {
		// Brightness alone, with no channel.
		return json("brightness", brightness);
	}

	public static byte[] buildCameraVolumeCmd(int cameraId, int volume) {
		// Delegates, so the cameraId goes out under the name channel.
		return buildVolumeCmd(cameraId, volume);
	}

	public static byte[] buildAutoAnswerCmd(int status) {
		return json("auto_answer", status);
	}

	public static byte[] buildCameraToneCmd(int cameraId, int tone) {
		// Camera tone and base station tone build identical bodies; only the command code packed
		// with them differs.
		return buildBaseStationToneCmd(cameraId, tone);
	}

	public static byte[] buildBaseStationToneCmd(int channel, int tone) {
		return json("channel", channel, "tone", tone);
	}
}
