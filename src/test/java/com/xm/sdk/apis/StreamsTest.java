/*
 * Checks the media paths of XMStreamComCtrl against CameraStandIn: live video and audio, the
 * audioType 8 limit, talkback byte counts, record playback, thumbnail fetch, legacy DIDs, and the
 * connect overloads that start streams at once. frame takes one video event from the Recorder. For
 * normal frames it checks the full length and that the first and last bytes match, which is taken
 * as the sign that the frame arrived whole.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xm.sdk.bean.ParamConnectDev;
import com.xm.sdk.bean.ParamConnectP2P;
import com.xm.sdk.bean.ParamInitDev;
import com.xm.sdk.struct.SdkConfig;
import com.xm.sdk.struct.stream.AVStreamHeader;
import com.xmitech.sdk.AudioFrame;

import org.junit.Test;

import java.util.Arrays;

import standin.CameraStandIn;

/** Jobs 4-8 and 10's streams. */
public class StreamsTest extends CameraTestBase {
	/** Takes the next video frame of this type, checks it whole, and returns its header. */
	private AVStreamHeader frame(int type) throws Exception {
		Object[] frame = listener.await("video", type);
		byte[] data = (byte[]) frame[2];
		// Type 10 marks the end of playback and is not checked as a full frame.
		if (type != 10) {
			assertEquals(CameraStandIn.FRAME_SIZE, data.length);
			assertEquals(data[0], data[data.length - 1]);
		}
		return (AVStreamHeader) frame[3];
	}

	@Test
	public void liveVideoFramesComeWholeWithResolutionUntilStopped() throws Exception {
		login();
		ctrl.startVideoStream();
		assertArrayEquals(new int[]{1280, 960}, frame(1).m_VideoResolution);
		ctrl.setResolution(0, 5);
		listener.reply(305);
		// Frames sent before setResolution took effect still report 1280 wide. The loop drains
		// them until a 640-wide frame arrives, or await fails after 8 seconds.
		while (frame(1).m_VideoResolution[0] != 640) {
			// frames sent before the change
		}
		ctrl.stopVideoStream();
		listener.reply(3);
		// The first sleep lets frames already on their way arrive before the list is cleared. Then
		// 300 ms with no new video shows the stream has stopped.
		Thread.sleep(200);
		listener.events.clear();
		Thread.sleep(300);
		assertEquals(0, listener.count("video"));
	}

	@Test
	public void liveAudioReachesListenerAndType8ClampsIt() throws Exception {
		login();
		ctrl.startAudioStream();
		assertEquals(CameraStandIn.AUDIO_SIZE, listener.await("audio", null)[1]);
		ctrl.stopAudioStream();
		listener.reply(9);
		Thread.sleep(200);
		// With audioType 8, the same stream reaches the listener in packets of 320 bytes.
		SdkConfig.audioType = 8;
		listener.events.clear();
		ctrl.startAudioStream();
		assertEquals(320, listener.await("audio", null)[1]);
	}

	@Test
	public void talkbackBytesReachCamera() throws Exception {
		login();
		ctrl.openCameraSpeaker();
		listener.reply(6);
		ctrl.startTalkback();
		listener.reply(10);
		ctrl.sendTalkBackAudioData(new AudioFrame(new byte[100], 3));
		ctrl.sendTalkBackAudioData(new AudioFrame(new byte[50], 1));
		// 100 + 50 + 30 = 180: both sendTalkBackAudioData and sendTalkbackAudioData must pass on
		// all their bytes, whatever the frame type, and reply 11 reports the total.
		ctrl.sendTalkbackAudioData(new byte[30], 0, 0);
		ctrl.stopTalkback();
		assertEquals(180, listener.reply(11).getInt("talkback_bytes"));
	}

	@Test
	public void playbackEndsWithFrameType10AndNotify101() throws Exception {
		login();
		ctrl.playDeviceRecordVideo("rec1.mp4", "20261216", 0, 0);
		listener.reply(200);
		for (int i = 0; i < 3; i++) frame(1);
		// Three normal frames are followed by one frame of type 10. Notify 101 then ends playback,
		// and both record flags must be false.
		frame(10);
		listener.await("notify", 101);
		assertTrue(!ctrl.recordPlaying && !ctrl.recordAudioActive);
	}

	@Test
	public void thumbnailReachesListener() throws Exception {
		login();
		ctrl.startFetchRecThumb("A0001.jpg", "/sd/rec/001", 0);
		Object[] photo = listener.await("photo", 1);
		byte[] picture = (byte[]) photo[2];
		// A 1500-byte picture whose last byte is (byte) 1499 shows it arrived whole. Indexes 3 to
		// 6 are page 1, serial 7, the info path and the file name.
		assertEquals(1500, picture.length);
		assertEquals((byte) 1499, picture[1499]);
		assertEquals(Arrays.asList(1, 7, "/sd/rec/001", "A0001.jpg"), Arrays.asList(photo).subList(3, 7));
	}

	@Test
	public void legacyDeviceAudioAndVideo() throws Exception {
		loginLegacy("DMS-000042-LEGACY");
		ctrl.startAudioStream();
		// On this legacy DID, startAudioStream is answered as command 4.
		listener.reply(4);
		assertEquals(CameraStandIn.AUDIO_SIZE, listener.await("audio", null)[1]);
		ctrl.startVideoStream();
		assertEquals(960, frame(1).m_VideoResolution[1]);
	}

	@Test
	public void connectOverloadsStartStreams() throws Exception {
		// initAPI is given port 1 on loopback, where nothing answers, so a successful login shows
		// the address inside ParamConnectP2P was used.
		XMStreamComCtrl.initAPI("127.0.0.1:1");
		ctrl.startConnectDevice(new ParamConnectDev(DID, 0, "admin", "secret", "u1", "SN1"),
				new ParamConnectP2P((byte) 0, 0, camera.address()), new ParamInitDev(1, 1, 2));
		assertEquals(0, listener.reply(1).getInt("result"));
		// Video and audio arrive without startVideoStream or startAudioStream being called, so the
		// ParamInitDev values start both streams. The camera_sn in reply 101 is the SN1 given in
		// ParamConnectDev.
		assertEquals(720, frame(1).m_VideoResolution[1]);
		listener.await("audio", null);
		ctrl.getCameraBattery(0);
		assertEquals("SN1", listener.reply(101).getString("camera_sn"));
		ctrl.stopConnectDevice();
		// Waits before clearing so that late events from the first session cannot satisfy the
		// checks on the second.
		Thread.sleep(200);
		listener.events.clear();

		XMStreamComCtrl.initAPI(camera.address());
		// With the positional overload, video likewise starts without a separate call, here at 360
		// lines.
		ctrl.startConnectDevice(DID, 0, (byte) 0, "admin", "secret", 1, 0, 5);
		assertEquals(0, listener.reply(1).getInt("result"));
		assertEquals(360, frame(1).m_VideoResolution[1]);
	}
}
