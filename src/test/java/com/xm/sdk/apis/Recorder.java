/*
 * Turns every StreamListener callback into an Object array in one list, which test threads search
 * and take events from. add, count and the scan inside await all lock the Recorder, because
 * callbacks can arrive on other threads while a test reads the list. await polls every 20 ms for
 * up to 8 seconds and idles Robolectric's main looper on each turn, so callbacks posted to the
 * main thread get delivered. reply is await limited to command replies.
 */
package com.xm.sdk.apis;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xm.sdk.interfaces.av.StreamListener;
import com.xm.sdk.struct.stream.AVStreamHeader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Records what reaches the listener: each event is its kind, its code, then its values. */
class Recorder implements StreamListener {
	/**
	 * Tests also call events.clear() directly to drop everything received so far.
	 */
	final List<Object[]> events = new ArrayList<>();

	private synchronized void add(Object... event) {
		events.add(event);
	}

	/**
	 * Index 3 holds the DID and index 4 the name of the thread that delivered the reply, so tests
	 * can check which thread the callback ran on.
	 */
	@Override public void onCommandResponse(String did, int cmd, JSONObject result) { add("reply", cmd, result, did, Thread.currentThread().getName()); }
	@Override public void onCommandNotify(int cmd, JSONObject result) { add("notify", cmd, result); }
	@Override public void onVideoDataAVStreamHeader(byte[] data, int length, AVStreamHeader header) { add("video", header.m_FrameType, data, header); }
	@Override public void onAudioData(byte[] data, int length, long timeStamp) { add("audio", length, data); }
	@Override public void onConnectfailed(int errorCode) { add("failed", errorCode); }
	@Override public void onPhotoDataRet(int page, int serial, int size, byte[] data, int type, String info, String fileName) {
		add("photo", type, data, page, serial, info, fileName);
	}

	/** Waits for, and takes, the first event of this kind (and code, unless null), idling the main looper meanwhile. */
	Object[] await(String kind, Integer code) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Runs whatever is queued on the main looper; without this, replies posted through a
			// Handler would stay queued and await would time out.
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (this) {
				for (Object[] event : events) {
					// event[1] is a boxed Integer, so equals compares by value. A null code
					// matches any event of that kind, as in await("audio", null).
					if (event[0].equals(kind) && (code == null || event[1].equals(code))) {
						// The event is removed so a later await for the same kind finds a newer
						// one. Returning right after the removal means the iterator is not used
						// again.
						events.remove(event);
						return event;
					}
				}
			}
		}
		throw new AssertionError("nothing like " + kind + " " + code + " in " + events.size() + " events");
	}

	JSONObject reply(int cmd) throws InterruptedException {
		return (JSONObject) await("reply", cmd)[2];
	}

	synchronized int count(String kind) {
		int n = 0;
		for (Object[] event : events) n += event[0].equals(kind) ? 1 : 0;
		return n;
	}
}
