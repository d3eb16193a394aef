/*
 * Exposes the camera connection API as a public class by extending CameraConnection; most methods
 * pass their arguments unchanged to the base method of the same name and return its int result. A
 * few add a step of their own: static initAPI and deInitAPI wrap PPCS initialization,
 * PPCS_Connect_Break ends the link through stopConnectDevice, talkback audio picks a stream
 * command code from the frame type, changeDevicePassword reorders its passwords, getCameraClarity
 * reads through queryChannelStatus and the three-argument syncDevicetime calls
 * syncDeviceTimeMillis. Session state and the worker threads are reached through the
 * CameraConnection fields.
 */
package com.xm.sdk.apis;

import com.p2p.pppp_api.PPCS_APIs;
import com.xm.sdk.bean.ParamConnectDev;
import com.xm.sdk.bean.ParamConnectP2P;
import com.xm.sdk.bean.ParamInitDev;
import com.xm.sdk.interfaces.av.StreamListener;
import com.xmitech.sdk.AudioFrame;

import java.util.List;

import org.json.JSONArray;

/**
 * 继承 {@link CameraConnection} 获取 Connention 的功能
 */
public class XMStreamComCtrl extends CameraConnection {

	/**
	 * Gives the listener to the CameraConnection constructor, so stream callbacks are in place
	 * from creation.
	 */
	public XMStreamComCtrl(StreamListener listener) {
		super(listener);
	}

	/**
	 * Runs the CameraConnection no-argument constructor implicitly; a listener can be attached
	 * afterwards with setStreamListener.
	 */
	public XMStreamComCtrl() {
	}
	
	/**
	 * 初始化 P2P 接口
	 * 
	 */
	public static int initAPI(String uid) {
		// Converts uid with String.getBytes(), which uses the platform default charset, and
		// returns the PPCS_Initialize code unchanged; a null uid throws NullPointerException
		// before the native call.
		return PPCS_APIs.PPCS_Initialize(uid.getBytes());
	}
	
	/**
	 * 释放资源
	 */
	public static int deInitAPI(){
		// Static like initAPI and needs no instance; it returns the PPCS_DeInitialize code as is.
		return PPCS_APIs.PPCS_DeInitialize();
	}

	@Override
	public void setStreamListener(StreamListener listener) {
		super.setStreamListener(listener);
	}
	
	@Override
	public void setComDefaultChannel(int defaultChannel) {
		super.setComDefaultChannel(defaultChannel);
	}
	
	@Override
	public int startConnectDevice(ParamConnectDev paramConnectDev, ParamConnectP2P paramConnectP2P,
			ParamInitDev paramInitDev) {
		// Five startConnectDevice overloads follow, ranging from parameter objects to a uid with
		// channel and credentials, plus an optional connect mode and media flags; each one calls
		// the base overload of the same shape and returns its result.
		return super.startConnectDevice(paramConnectDev, paramConnectP2P, paramInitDev);
	}
	
	@Override
	public int startConnectDevice(ParamConnectDev paramConnectDev, ParamConnectP2P paramConnectP2P) {
		return super.startConnectDevice(paramConnectDev, paramConnectP2P);
	}
	
	@Override
	public int startConnectDevice(String uid, int channel, String userName, String password) {
		return super.startConnectDevice(uid, channel, userName, password);
	}

	/**
	 * connectMode is passed through as the byte given.
	 */
	@Override
	public int startConnectDevice(String uid, int channel, byte connectMode, String userName, String password) {
		return super.startConnectDevice(uid, channel, connectMode, userName, password);
	}

	@Override
	public int startConnectDevice(String uid, int channel, byte connectMode, String userName, String password,
			int enableVideo, int enableMic, int res) {
		// enableVideo, enableMic and res are forwarded as plain ints in the order given.
		return super.startConnectDevice(uid, channel, connectMode, userName, password, enableVideo, enableMic, res);
	}

	@Override
	public int stopConnectDevice() {
		// Ends the connection through the base. When this class is in use, CheckBufferThread also
		// lands here when connected goes false or a buffer check fails.
		return super.stopConnectDevice();
	}

	@Override
	public int PPCS_Connect_Break(){
		// Calls the base stopConnectDevice rather than the base PPCS_Connect_Break, so both public
		// calls end the connection the same way.
		return super.stopConnectDevice();
	}
	
	@Override
	public void stopStreamComCtrlBuffer() {
		super.stopStreamComCtrlBuffer();
	}

	@Override
	public int startVideoStream() {
		// The video, audio, mic, speaker and talkback start and stop calls from here to
		// stopTalkback each return the base call's code unchanged.
		return super.startVideoStream();
	}

	@Override
	public int stopVideoStream() {
		return super.stopVideoStream();
	}
	
	@Override
	public int openCameraMic() {
		return super.openCameraMic();
	}

	@Override
	public int closeCameraMic() {
		return super.closeCameraMic();
	}

	@Override
	public int openCameraSpeaker() {
		return super.openCameraSpeaker();
	}

	@Override
	public int closeCameraSpeaker() {
		return super.closeCameraSpeaker();
	}

	@Override
	public int startAudioStream() {
		return super.startAudioStream();
	}

	@Override
	public int stopAudioStream() {
		return super.stopAudioStream();
	}

	@Override
	public int startTalkback() {
		return super.startTalkback();
	}

	@Override
	public int stopTalkback() {
		return super.stopTalkback();
	}

	@Override
	public int getCameraSignal(int channel) {
		return super.getCameraSignal(channel);
	}

	@Override
	public int setxMP2P_CMD_SET_OPT_CHANNEL(int channel) {
		// The method name is kept as the base defines it; the channel is forwarded unchanged.
		return super.setxMP2P_CMD_SET_OPT_CHANNEL(channel);
	}

	@Override
	public int setVideoResolution(int resolution, int channel) {
		// Takes resolution before channel, the reverse of setResolution further down, which takes
		// channel first. Because both are int, swapping the arguments compiles without error and
		// sends the wrong values.
		return super.setVideoResolution(resolution, channel);
	}

	public int sendTalkbackAudioData(byte[] data, int a, int b) {
		// Added by this class rather than overridden. It sends data through sendStreamCommand with
		// code 16, the same code sendTalkBackAudioData uses for frames of any type except 3; the
		// two names differ only in the capital B.
		return super.sendStreamCommand(data, 16);
	}
	
	
	public int sendTalkBackAudioData(AudioFrame audioData) {  
		  	// Chooses the command code from the frame type: a frame of type 3 goes out with code
		  	// 18, and any other type, for example 1, goes out with code 16. A null audioData
		  	// throws NullPointerException here.
		  	if(audioData.getFrameType() == 3){
		  		return super.sendStreamCommand(audioData.getAudioBuff(), 18);
		  	}
	        return super.sendStreamCommand(audioData.getAudioBuff(), 16);
	}
	 
	@Override
	public int searchRecordDateList() {
		return super.searchRecordDateList();
	}
	
	@Override
	public int searchRecordFileList(int channel,  String date, int beginNumber) {
		// Record search and playback pass the channel, date string, file name, start number and
		// offsets through unchanged, and return the base code.
		return super.searchRecordFileList(channel,  date, beginNumber);
	}
	
	@Override
	public int playDeviceRecordVideo(String fileName, String date, int msgFd, int channel) {
		// msgFd is forwarded alongside fileName, date and channel, in the base's parameter order.
		return super.playDeviceRecordVideo(fileName,  date, msgFd, channel);
	}

	@Override
	public int playRecViewCtrl(int channel, int ctrl, int offset) {
		return super.playRecViewCtrl(channel, ctrl, offset);
	}

	@Override
	public int getDeviceInformation() {
		return super.getDeviceInformation();
	}

	@Override
	public int getCameraInfo(int channel) {
		return super.getCameraInfo(channel);
	}

	@Override
	public int getCameraBattery(int channel) {
		return super.getCameraBattery(channel);
	}

	@Override
	public int getCameraLockStatus(int channel) {
		return super.getCameraLockStatus(channel);
	}

	@Override
	public int lockCamera(int channel, int lockStatus) {
		return super.lockCamera(channel, lockStatus);
	}

	@Override
	public int getRecordFileCfgLen() {
		return super.getRecordFileCfgLen();
	}

	@Override
	public int setRecFileLengthByTime(int channel, int time, int isCycleRec) {
		return super.setRecFileLengthByTime(channel, time, isCycleRec);
	}
	@Override
	public int deleteRecFileOfStorage(String deviceId, String xmfileName) {
		// One of two deleteRecFileOfStorage overloads for the given deviceId: this one takes a
		// single file name, and the next takes a raw List of names, which is passed on with no
		// element checks.
		return super.deleteRecFileOfStorage(deviceId,xmfileName);
	}
	
	@Override
	public int deleteRecFileOfStorage(String deviceId, List fileNames) {
		return super.deleteRecFileOfStorage(deviceId,fileNames);
	}
	
	@Override
	public int getMotionDetectParam(int channelNo) {
		return super.getMotionDetectParam(channelNo);
	}

	@Override
	public int setMotionDetectParam(int channel, int enable, int period,int mode,int sensitivity, int alarmInterval,int stableTime, int isSnap, int noCheckInfo){
		// The nine ints follow the base's order; the overload below instead takes an enable flag,
		// a range and a JSONArray of regions.
		return super.setMotionDetectParam(channel, enable, period, mode, sensitivity, alarmInterval, stableTime, isSnap, noCheckInfo);
	}

	@Override
	public int setMotionDetectParam(int channel, int isEnable, int range, JSONArray jsonArray) {
		return super.setMotionDetectParam(channel, isEnable, range, jsonArray);
	}

	@Override
	public int getMotionDetectStatus( int channel ) {
		return super.getMotionDetectStatus(channel);
	}

	@Override
	public int getArmingInfo( int channel ) {
		return super.getArmingInfo(channel);
	}

	@Override
	public int setArmingInfo( int channel, JSONArray timePeriods, int manualStatus) {
		// timePeriods is a JSONArray handed through as is, with manualStatus last.
		return super.setArmingInfo(channel, timePeriods, manualStatus);
	}

	@Override
	public int getArmStatus( int channel ) {
		return super.getArmStatus(channel);
	}

	@Override
	public int getMirrorMode(int channel) {
		return super.getMirrorMode(channel);
	}

	@Override
	public int setMirrorMode(int channel, int mirrorMode) {
		return super.setMirrorMode(channel, mirrorMode);
	}

	@Override
	public int getIRMode(int channel) {
		return super.getIRMode(channel);
	}
	
	/**
	 * Two forms: a single value (mode) here, or mode with startTime and endTime below.
	 */
	@Override
	public int setIRMode(int channel, int mode) {
		return super.setIRMode(channel, mode);
	}

	@Override
	public int setIRMode(int channel, int mode, int startTime, int endTime) {
		return super.setIRMode(channel, mode, startTime, endTime);
	}

	@Override
	public int getPIRSwitch(int channel) {
		// The PIR switch and sensitivity getters and setters take the channel first, then the
		// value.
		return super.getPIRSwitch(channel);
	}
	
	@Override
	public int setPIRSwitch(int channel, int switchStatus) {
		return super.setPIRSwitch(channel, switchStatus);
	}
	
	@Override
	public int getPIRSensitivity(int channel) {
		return super.getPIRSensitivity(channel);
	}

	@Override
	public int setPIRSensitivity(int channel, int sensitivity) {
		return super.setPIRSensitivity(channel, sensitivity);
	}

	@Override
	public int setResolution(int channel, int resolution) {
		// Channel comes first here, unlike setVideoResolution above.
		return super.setResolution(channel, resolution);
	}

	@Override
	public int setBitRate(int channel, int bitRate) {
		return super.setBitRate(channel, bitRate);
	}
	
	/**
	 * newPassword comes before oldPassword here; the base takes oldPassword first.
	 */
	@Override
	public int changeDevicePassword( String id, String newPassword, String oldPassword) {
		// Calling with (id, "b", "a") reaches the base as (id, "a", "b"), so "a" is treated as the
		// old password.
		return super.changeDevicePassword(id, oldPassword, newPassword);
	}

	@Override
	public int configWIFI(String wifiName, String wifiPassword) {
		return super.configWIFI(wifiName, wifiPassword);
	}

	@Override
	public int configWIFI(String wifiName, String wifiPassword, int mask) {
		// Same as the two-argument form, plus a mask int passed through unchanged.
		return super.configWIFI(wifiName, wifiPassword, mask);
	}
	
	@Override
	public int getSDCardInformation( ) {
		return super.getSDCardInformation();
	}
	
	@Override
	public int formatSDCard( ) {
		return super.formatSDCard();
	}
	
	@Override
	public int optionSDCard(int option) {
		return super.optionSDCard(option);
	}

	@Override
	public int syncDevicetime() {
		// The no-argument syncDevicetime (lower-case t) shares its spelling with the added
		// three-argument form below, while syncDeviceTime with a capital T takes a String zone;
		// each of the three calls a different base method.
		return super.syncDevicetime();
	}
	
	public int syncDevicetime(long time, int isLocal, int timeZone) {
		// Not an override: it passes time, isLocal and timeZone to syncDeviceTimeMillis.
		return super.syncDeviceTimeMillis(time, isLocal, timeZone);
	}

	@Override
	public int syncDeviceTime(long time, int isLocal, String timeZone,
			int timeZoneArea) {
		return super.syncDeviceTime(time, isLocal, timeZone, timeZoneArea);
	}
	
	@Override
	public int rebootDevice() {
		return super.rebootDevice();
	}

	@Override
	public int ctrlRecord(int recParam, int recCtrl) {
		return super.ctrlRecord(recParam, recCtrl);
	}

	@Override
	public int xMP2P_CMD_SET_PLANRECORDINFO(int channel){
		return super.xMP2P_CMD_SET_PLANRECORDINFO(channel);
	}
	
	@Override
	public int xMP2P_CMD_GET_PLANRECORDINFO(int channel){
		return super.xMP2P_CMD_GET_PLANRECORDINFO(channel);
	}

	@Override
	public int setCameraVideoMode(int mode, int channel) {
		// Mode comes before channel here, while getCameraVideoMode takes only the channel.
		return super.setCameraVideoMode(mode, channel);
	}
	
	@Override
	public int getCameraVideoMode(int channel) {
		return super.getCameraVideoMode(channel);
	}

	@Override
	public int setVideoQuality(int videoQuality, int resetParam) {
		return super.setVideoQuality(videoQuality, resetParam);
	}

	/**
	 * Clarity is read through queryChannelStatus, with deviceType as its argument.
	 */
	public int getCameraClarity(int deviceType) {
		return super.queryChannelStatus(deviceType);
	}

	@Override
	public int xMP2P_CMD_SET_VIDEOAREAPTZ(int channel, int areaId, int ptzLeft, int ptzUp, int ptzLength,	int ptzWidth) {
		// The area geometry follows channel and areaId as ptzLeft, ptzUp, ptzLength, ptzWidth. All
		// are int, so swapping length and width is not caught by the compiler.
		return super.xMP2P_CMD_SET_VIDEOAREAPTZ(channel, areaId, ptzLeft, ptzUp, ptzLength, ptzWidth);
	}

	@Override
	public int xMP2P_CMD_GET_VIDEOAREAPTZ(int channel, int videoAreaPtzCfgLen) {
		return super.xMP2P_CMD_GET_VIDEOAREAPTZ(channel, videoAreaPtzCfgLen);
	}
	
	@Override
	public int factoryDevice() {
		return super.factoryDevice();
	}


	
	@Override
	public int manualSnapshot(int enable, int type,int channelNo, long period, int interval ,int number){
		// period is a long; the other five arguments are int and are passed in the same order.
		return super.manualSnapshot(enable, type, channelNo, period, interval, number);
	}
	
	@Override
	public int manualRecordVideo(int channelNo, int time) {
		return super.manualRecordVideo(channelNo, time);
	}
	
	
	@Override
	public int startFetchRecThumb(String fileName,String recordPath, int fetchFileType){
		// fileName, recordPath and fetchFileType go to the base unchanged; stopFetchRecThumb takes
		// no arguments.
		return super.startFetchRecThumb(fileName, recordPath, fetchFileType);
	}
	
	@Override
	public int stopFetchRecThumb(){
		return super.stopFetchRecThumb();
	}

	@Override
	public int clearCameraMatchInfo(int channel, int deviceType) {
		return super.clearCameraMatchInfo(channel, deviceType);
	}

	@Override
	public int setToneLanguage(int language) {
		return super.setToneLanguage(language);
	}

	@Override
	public int getUpdateStatus() {
		return super.getUpdateStatus();
	}

	@Override
	public int xMP2P_CMD_GET_SESSION_NUM(int channel) {
		return super.xMP2P_CMD_GET_SESSION_NUM(channel);
	}

	@Override
	public int notifyGateWayNewVersion(String version, int isAutoUpdate, int deviceType) {
		// One of three notifyGateWayNewVersion overloads: version, auto-update flag and device
		// type here, the flag alone, or no arguments. Each maps to the base overload with the same
		// parameters.
		return super.notifyGateWayNewVersion(version,isAutoUpdate,deviceType);
	}

	@Override
	public int xMP2P_CMD_GET_DOMAN() {
		return super.xMP2P_CMD_GET_DOMAN();
	}

	@Override
	public int xMP2P_CMD_SET_DOMAN(String domainName){
		return super.xMP2P_CMD_SET_DOMAN(domainName);
	}

	@Override
	public int getWiFiListInfo(int channel, boolean networkMode) {
		// networkMode is the only boolean parameter in this class and is forwarded as is.
		return super.getWiFiListInfo(channel, networkMode);
	}

	@Override
	public int getLightSwitch(int channel) {
		return super.getLightSwitch(channel);
	}

	@Override
	public int setLightSwitch(int enable, int channel) {
		// The light switch and alarm time setters put the value first and the channel last, while
		// their getters take only the channel.
		return super.setLightSwitch(enable, channel);
	}

	@Override
	public int getAlarmTime(int channel) {
		return super.getAlarmTime(channel);
	}

	@Override
	public int setAlarmTime(int time, int channel) {
		return super.setAlarmTime(time, channel);
	}

	@Override
	public int setAlarmReTriggerTime(int time) {
		// Takes no channel, unlike setAlarmTime.
		return super.setAlarmReTriggerTime(time);
	}

	@Override
	public int getAudioRecCalFlag(int channel) {
		return super.getAudioRecCalFlag(channel);
	}

	@Override
	public int setAudioRecCalFlag(int channel, int flag) {
		// The audio calibration and SD card recycle flag setters take the channel first, then the
		// flag.
		return super.setAudioRecCalFlag(channel, flag);
	}

	@Override
	public int getSDCardRecycleFlag(int channel) {
		return super.getSDCardRecycleFlag(channel);
	}

	@Override
	public int setSDCardRecycleFlag(int channel, int flag) {
		return super.setSDCardRecycleFlag(channel, flag);
	}

	@Override
	public int getMotionDetectionLevel(int channel) {
		return super.getMotionDetectionLevel(channel);
	}

	@Override
	public int setMotionDetectionLevel(int sensitivity, int channel) {
		// Sensitivity comes before channel here, the opposite of setPIRSensitivity.
		return super.setMotionDetectionLevel(sensitivity, channel);
	}

	@Override
	public int getRecFileTime(int channel) {
		return super.getRecFileTime(channel);
	}

	@Override
	public int setRecFileTime(int channel, int fileTimeLen) {
		return super.setRecFileTime(channel, fileTimeLen);
	}

	@Override
	public int setCameraWorkMode(int mode, int duration, int reTrigger) {
		// Takes no channel; mode, duration and reTrigger are forwarded in order.
		return super.setCameraWorkMode(mode, duration, reTrigger);
	}

	@Override
	public int getVideoSCATTR(int channel) {
		return super.getVideoSCATTR(channel);
	}

	@Override
	public int setVideoSCATTR(int channel, int brightness, int contrast,
			int saturation, int hue) {
		// The four picture values follow the channel in the order brightness, contrast,
		// saturation, hue.
		return super.setVideoSCATTR(channel, brightness, contrast, saturation, hue);
	}

	@Override
	public int getRecMode(int channel) {
		return super.getRecMode(channel);
	}

	@Override
	public int setRecMode(int channel, int audioSwitch) {
		return super.setRecMode(channel, audioSwitch);
	}

	@Override
	public int setRecMode(int channel, int timerRec, int timeM, int timeS) {
		// The two setRecMode overloads differ in arity: with two ints the second is audioSwitch,
		// and with four ints the values are timerRec, timeM and timeS.
		return super.setRecMode(channel, timerRec, timeM, timeS);
	}

	@Override
	public int getPlanAlarmSwitch(int channel) {
		return super.getPlanAlarmSwitch(channel);
	}

	@Override
	public int setPlanAlarmSwitch(int channel, int deviceWorkMode,
			int timerEventLen, int timerEventNum) {
		// deviceWorkMode, timerEventLen and timerEventNum follow the channel unchanged.
		return super.setPlanAlarmSwitch(channel, deviceWorkMode, timerEventLen, timerEventNum);
	}

	@Override
	public int getOSDDisplay(int channel) {
		return super.getOSDDisplay(channel);
	}

	@Override
	public int setOSDDisplay(int channel, int date) {
		return super.setOSDDisplay(channel, date);
	}

	@Override
	public int setCameraSwitch(int channel, int cameraOn) {
		return super.setCameraSwitch(channel, cameraOn);
	}

	@Override
	public int getCorridorLightsMode(int channel) {
		return super.getCorridorLightsMode(channel);
	}

	@Override
	public int setCorridorLightsMode(int channel, int onTime, int offTime) {
		// The corridor light setters and getters all take the channel first.
		return super.setCorridorLightsMode(channel, onTime, offTime);
	}

	@Override
	public int setCorridorLightsSwitch(int channel, int switchStatus) {
		return super.setCorridorLightsSwitch(channel, switchStatus);
	}

	@Override
	public int getCorridorLightsSwitch(int channel) {
		return super.getCorridorLightsSwitch(channel);
	}

	@Override
	public int getAlarmSoundStatus(int channel) {
		return super.getAlarmSoundStatus(channel);
	}

	@Override
	public int setAlarmSoundStatus(int channel, int mask, int alarmParam) {
		return super.setAlarmSoundStatus(channel, mask, alarmParam);
	}

	@Override
	public int setAlarmSoundStatus(int channel, int mask, int alarmParam,
			int defaultAlarm) {
		// The four-argument form adds defaultAlarm after mask and alarmParam; the three-argument
		// form above calls the base three-argument overload.
		return super.setAlarmSoundStatus(channel, mask, alarmParam, defaultAlarm);
	}
	
	@Override
	public int setCameraTone(final int channel, final int flag) {
		// The final modifiers on the parameters only stop reassignment inside this method; callers
		// see no difference.
		return super.setCameraTone(channel, flag);
	}
	
	@Override
	public int getCameraTone(final int channel) {
		return super.getCameraTone(channel);
	}
	
	@Override
	public int setBaseStationTone(int tone){
		// The base station tone calls take no channel, unlike setCameraTone and getCameraTone.
		return super.setBaseStationTone(tone);
	}
	
	@Override
	public int getBaseStationTone(){
		return super.getBaseStationTone();
	}

	@Override
	public int syncDeviceInfo() {
		return super.syncDeviceInfo();
	}

	@Override
	public int notifyGateWayNewVersion(int isAutoUpdate) {
		return super.notifyGateWayNewVersion(isAutoUpdate);
	}

	@Override
	public int notifyGateWayNewVersion() {
		return super.notifyGateWayNewVersion();
	}

	@Override
	public int setCameraBackgroundMode(int channel, int enable, int bgFlag) {
		return super.setCameraBackgroundMode(channel, enable, bgFlag);
	}
	@Override
	public int getDeviceConnectedSessionNum() {
		// Takes no channel, whereas xMP2P_CMD_GET_SESSION_NUM above takes one.
		return super.getDeviceConnectedSessionNum();
	}
	
	@Override
	public int getAllTimeRecordParam(int channel){
		return super.getAllTimeRecordParam(channel);
	}
	
	@Override
	public int getDeviceTime(){
		return super.getDeviceTime();
	}

	@Override
	public int setDeviceAudioVol(int volumeValue, int MainAudioStatus) {
		// Volume and main audio status go in that order, while getDeviceAudioVol takes a channel.
		return super.setDeviceAudioVol(volumeValue, MainAudioStatus);
	}
	
	@Override
	public int setPresButtonLed(int channel, int onEnabled, int blinkEnabled){
		return super.setPresButtonLed(channel, onEnabled, blinkEnabled);
	}
	
	@Override
	public int getPresButtonLed(int channel, int ledType){
		// ledType selects the LED that is read, alongside the channel.
		return super.getPresButtonLed(channel, ledType);
	}
	
	@Override
	public int getDeviceAudioVol(int channel){
		return super.getDeviceAudioVol(channel);
	}
	
	@Override
	public int setCameraAlarmVolume(int channel, int gain){
		return super.setCameraAlarmVolume(channel, gain);
	}

	public int getCameraAlarmVolume() {
		return 0;
	}
	
	@Override
	public int resetCameraParamWithChannel(int channel) {
		// Resets parameters for the given channel through the base and returns its code.
		return super.resetCameraParamWithChannel(channel);
	}
	
	@Override
	public int playRecOffsetCtrl(int channel, int playRecOffset){
		return super.playRecOffsetCtrl(channel, playRecOffset);
	}
	
	@Override
	public int getVideoFrameRate(int channel){
		return super.getVideoFrameRate(channel);
	}
	
	@Override
	public int addCamera(){
		return super.addCamera();
	}
	
	@Override
	public int gatewayRegister(int channel){
		return super.gatewayRegister(channel);
	}
	
	@Override
	public int setCameraScreenBrightness(int brightness){
		return super.setCameraScreenBrightness(brightness);
	}
	
	@Override
	public int setCameraVolume(int volume,int channel){
		// The volume comes before the channel here, while setCameraTamperAlarm below takes the
		// channel first.
		return super.setCameraVolume(volume, channel);
	}
	
	@Override
	public int getCameraVolume(int channel){
		return super.getCameraVolume(channel);
	}
	
	@Override
	public int setCameraTamperAlarm(int channel, int isOn){
		return super.setCameraTamperAlarm(channel, isOn);
	}
	
	@Override
	public int getCameraTamperAlarm(int channel){
		return super.getCameraTamperAlarm(channel);
	}
	
	@Override
	public int setCameraAutoAnswer(int isOn){
		// Takes only the on flag, while getCameraAutoAnswer takes a channel.
		return super.setCameraAutoAnswer(isOn);
	}
	
	@Override
	public int getCameraAutoAnswer(int channel){
		return super.getCameraAutoAnswer(channel);
	}
	
	@Override
	public int getCameraUSBStatus(int channel){
		return super.getCameraUSBStatus(channel);
	}

	@Override
	public int uploadDeviceLog(int channel) {
		return super.uploadDeviceLog(channel);
	}

	/**
	 * modeList is a raw List and is passed on without element checks.
	 */
	@Override
	public int setDeviceSceneMode(int sceneMode, List modeList) {
		return super.setDeviceSceneMode(sceneMode, modeList);
	}

	@Override
	public int debugMode(int recvChannel, int enable) {
		// recvChannel and enable are forwarded in order.
		return super.debugMode(recvChannel, enable);
	}


	@Override
	public int setSpotlight(int ctrl, int brightness) {
		// The two setSpotlight overloads take either a control value with a brightness or the
		// control value alone, and each calls the matching base overload.
		return super.setSpotlight(ctrl, brightness);
	}

	@Override
	public int setSpotlight(int ctrl) {
		return super.setSpotlight(ctrl);
	}

	@Override
	public int mqttCtrl(int ctrl) {
		// ctrl is forwarded unchanged and the base code is returned.
		return super.mqttCtrl(ctrl);
	}

}
