import com.xm.sdk.apis.XMStreamComCtrl;
import com.xm.sdk.interfaces.av.StreamListener;
import com.xm.sdk.struct.stream.AVStreamHeader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/**
 * The SDK as an app uses it, against the camera stand-in on 127.0.0.1, with Robolectric as the
 * Android host: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		String did = "XMCAM-000001-ABCDE";
		try (CameraStandIn camera = new CameraStandIn(did, "secret")) {
			XMStreamComCtrl.initAPI(camera.address());
			XMStreamComCtrl ctrl = new XMStreamComCtrl(new StreamListener() {
				@Override public void onCommandResponse(String from, int cmd, JSONObject result) {
					System.out.println("reply " + cmd + " from " + from + ": " + result);
				}
				@Override public void onCommandNotify(int cmd, JSONObject result) {
					System.out.println("notify " + cmd + ": " + result);
				}
				@Override public void onVideoDataAVStreamHeader(byte[] data, int length, AVStreamHeader header) {
					System.out.println("video frame of " + length + " bytes, " + header.m_VideoResolution[0] + "x" + header.m_VideoResolution[1]);
				}
				@Override public void onAudioData(byte[] data, int length, long timeStamp) {
					System.out.println("audio of " + length + " bytes");
				}
				@Override public void onPhotoDataRet(int page, int serial, int size, byte[] data, int type, String info, String fileName) {
					System.out.println("picture " + fileName + " of " + data.length + " bytes");
				}
				@Override public void onConnectfailed(int errorCode) {
					System.out.println("connect failed: " + errorCode);
				}
			});
			ctrl.startConnectDevice(did, 0, "admin", "secret");
			ctrl.getDeviceInformation();
			ctrl.getCameraBattery(0);
			ctrl.setMirrorMode(0, 1);
			ctrl.startVideoStream();
			// The 300 ms is the only window in which the listener can print video frames.
			Thread.sleep(300);
			ctrl.stopVideoStream();
			Thread.sleep(200);
			ctrl.stopConnectDevice();
			// Undoes initAPI only after the session has been stopped.
			XMStreamComCtrl.deInitAPI();
		}
	}
}
