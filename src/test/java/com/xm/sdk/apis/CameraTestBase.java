/*
 * Base for the session and stream tests, which extend it. Each test gets a fresh CameraStandIn
 * under DID, one Recorder and one XMStreamComCtrl that reports to that Recorder. Tests call login
 * or loginLegacy before anything else. After each test the connection is stopped, the API is
 * de-initialised, the camera is closed and SdkConfig.audioType is set back to 0, so a test that
 * changes it does not affect the next one.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xm.sdk.struct.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/** A session with the camera stand-in, through XMStreamComCtrl as an app calls it. */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
	static final String DID = "XMCAM-000001-ABCDE";
	CameraStandIn camera;
	final Recorder listener = new Recorder();
	/**
	 * JUnit builds a new instance for each test, so every test starts with an empty Recorder and
	 * its own controller.
	 */
	final XMStreamComCtrl ctrl = new XMStreamComCtrl(listener);

	@Before
	public void startCamera() throws Exception {
		camera = new CameraStandIn(DID, "secret");
	}

	@After
	public void stop() throws Exception {
		// Teardown runs in the reverse order of login: end the connection, then de-initialise the
		// API, then close the camera.
		ctrl.stopConnectDevice();
		XMStreamComCtrl.deInitAPI();
		camera.close();
		SdkConfig.audioType = 0;
	}

	/**
	 * initAPI is given the camera's address. A non-negative return from startConnectDevice only
	 * means the attempt started; the login result comes later, as the reply to command 1 with
	 * result 0.
	 */
	void login() throws Exception {
		assertEquals(0, XMStreamComCtrl.initAPI(camera.address()));
		assertTrue(ctrl.startConnectDevice(DID, 0, "admin", "secret") >= 0);
		assertEquals(0, listener.reply(1).getInt("result"));
	}

	/** Logs in to a legacy camera in place of the usual one. */
	void loginLegacy(String did) throws Exception {
		// The camera made in startCamera is closed and a new one is made under the given DID.
		// Unlike login, the return values of initAPI and startConnectDevice are not checked here,
		// only the reply to command 1.
		camera.close();
		camera = new CameraStandIn(did, "secret");
		XMStreamComCtrl.initAPI(camera.address());
		ctrl.startConnectDevice(did, 0, "admin", "secret");
		assertEquals(0, listener.reply(1).getInt("result"));
	}
}
