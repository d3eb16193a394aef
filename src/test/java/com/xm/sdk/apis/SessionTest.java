/*
 * Drives XMStreamComCtrl through session-level behaviour against CameraStandIn. It covers:
 * connecting only between initAPI and deInitAPI, password checks and changes, taking over a
 * session opened directly through PPCS, delivering replies directly or through the main thread,
 * replies spread over several packets, the heartbeat and reporting of a lost link, and legacy
 * DIDs. Results are checked through the Recorder's events, the commands the camera received, and a
 * few controller fields.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.p2p.pppp_api.PPCS_APIs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.CameraStandIn;

/** Jobs 1-3, 9 and 10's commands. */
public class SessionTest extends CameraTestBase {
	@Test
	public void connectNeedsInitAndEndsWithDeInit() throws Exception {
		// Before initAPI the connect call returns a negative value, and the listener also gets
		// onConnectfailed with the not-initialised code.
		assertTrue(ctrl.startConnectDevice(DID, 0, "admin", "secret") < 0);
		listener.await("failed", PPCS_APIs.ERROR_PPCS_NOT_INITIALIZED);
		login();
		ctrl.stopConnectDevice();
		assertEquals(0, XMStreamComCtrl.deInitAPI());
		// Once deInitAPI has run, connecting fails again until initAPI is called anew.
		assertTrue(ctrl.startConnectDevice(DID, 0, "admin", "secret") < 0);
	}

	@Test
	public void loginChecksPasswordAndUnknownDeviceFails() throws Exception {
		XMStreamComCtrl.initAPI(camera.address());
		// This overload takes an extra byte argument. A wrong password still produces reply 1,
		// with result -1 and the user name echoed back.
		ctrl.startConnectDevice(DID, 0, (byte) 0, "admin", "wrong");
		JSONObject refused = listener.reply(1);
		assertEquals(-1, refused.getInt("result"));
		assertEquals("admin", refused.getString("username"));
		ctrl.stopConnectDevice();

		// A DID the camera does not answer to fails at once and reports the invalid-ID code.
		assertTrue(ctrl.startConnectDevice("XMCAM-999999-ZZZZZ", 0, "admin", "secret") < 0);
		listener.await("failed", PPCS_APIs.ERROR_PPCS_INVALID_ID);
	}

	@Test
	public void changedPasswordIsTheOneLoginNeeds() throws Exception {
		login();
		// The logins that follow show that the second argument becomes the new password and the
		// third is the current one.
		ctrl.changeDevicePassword("admin", "pw-two", "secret");
		assertEquals(0, listener.reply(301).getInt("result"));
		ctrl.stopConnectDevice();
		ctrl.startConnectDevice(DID, 0, "admin", "secret");
		assertEquals(-1, listener.reply(1).getInt("result"));
		ctrl.stopConnectDevice();
		ctrl.startConnectDevice(DID, 0, "admin", "pw-two");
		assertEquals(0, listener.reply(1).getInt("result"));
		ctrl.configWIFI("home", "wifi-pass");
		listener.reply(312);
		// Any XMLog line that carries the send marker "----->" must not contain the new password,
		// the Wi-Fi password or the word auth.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XMLog")) {
			assertFalse(item.msg, item.msg.contains("----->") && item.msg.matches("(?s).*(pw-two|wifi-pass|auth).*"));
		}
	}

	@Test
	public void openSessionIsAdoptedAndStops() throws Exception {
		XMStreamComCtrl.initAPI(camera.address());
		// The session is opened straight through PPCS_Connect, not through startConnectDevice. The
		// test expects isConnected with that handle to let the controller use it for later
		// commands and for stopConnectDevice.
		int handle = PPCS_APIs.PPCS_Connect(DID, (byte) 0, 0);
		assertTrue(ctrl.isConnected(handle));
		assertEquals(DID, ctrl.getSeesionInfo().DID);
		ctrl.getCameraBattery(0);
		assertEquals(0, listener.reply(101).getInt("channel"));
		assertEquals(0, ctrl.stopConnectDevice());
		assertFalse(ctrl.isConnected(handle));
	}

	@Test
	public void commandRepliesReachListenerDirectly() throws Exception {
		login();
		ctrl.getDeviceInformation();
		// Index 3 of a reply event is the DID passed to onCommandResponse.
		assertEquals(DID, listener.await("reply", 100)[3]);
		ctrl.setMirrorMode(0, 3);
		assertEquals(3, listener.reply(307).getInt("mirror_mode"));
		ctrl.setSpotlight(1);
		assertEquals(1, listener.reply(27).getInt("ctrl"));
		// A notify sent by the camera reaches onCommandNotify without any request from the app.
		camera.sendNotify(50, "{\"alarm\":1}");
		assertEquals(1, ((JSONObject) listener.await("notify", 50)[2]).getInt("alarm"));
	}

	@Test
	public void repliesGoThroughHandlerWhenCalledFromMainThread() throws Exception {
		String name = Thread.currentThread().getName();
		// With the test thread named main, the test expects the reply to be delivered on the main
		// looper, which index 4 confirms after Recorder.await idles it.
		Thread.currentThread().setName("main");
		try {
			login();
			ctrl.syncDevicetime();
			Object[] reply = listener.await("reply", 313);
			assertEquals(500, ((JSONObject) reply[2]).getInt("flag"));
			assertEquals("main", reply[4]);
			camera.sendNotify(51, "");
			// An empty notify body arrives as an empty JSONObject, not as null.
			assertEquals(0, ((JSONObject) listener.await("notify", 51)[2]).length());
		} finally {
			Thread.currentThread().setName(name);
		}
	}

	@Test
	public void replySpanningPacketsArrivesWhole() throws Exception {
		login();
		ctrl.searchRecordFileList(1, "20261216", 0);
		// Index 99 is the hundredth file name. The test expects it intact, which needs the
		// controller to join a reply spread over several packets before parsing it.
		assertEquals("20261216_099.mp4", listener.reply(117).getJSONArray("files").getString(99));
	}

	@Test
	public void heartbeatReachesCameraAndLostLinkIsReported() throws Exception {
		login();
		// Polls for up to 5 seconds until command 2001 appears among the commands the camera
		// received.
		for (long end = System.currentTimeMillis() + 5000; !camera.commands.contains(2001); Thread.sleep(50)) {
			assertTrue("no heartbeat", System.currentTimeMillis() < end);
		}
		// When the camera side closes, this must show up as onConnectfailed with the remote-closed
		// code, and ctrl.connected must be cleared.
		camera.close();
		listener.await("failed", PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE);
		assertFalse(ctrl.connected);
	}

	@Test
	public void legacyDeviceCommandsUseShortHeader() throws Exception {
		// For this legacy DID, the answer to getDeviceInformation arrives as command 10 rather
		// than 100.
		loginLegacy("ZTZF-000123-LEGACY");
		ctrl.getDeviceInformation();
		assertEquals(0, listener.reply(10).getInt("result"));
		ctrl.getCameraBattery(5);
		assertEquals(5, listener.reply(101).getInt("channel"));
		ctrl.stopConnectDevice();
		// After a legacy session, the normal DID must still log in with the same controller.
		camera.close();
		camera = new CameraStandIn(DID, "secret");
		login();
	}
}
