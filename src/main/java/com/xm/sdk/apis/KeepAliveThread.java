/*
 * Resets retryCount, then, while heartbeatStarted holds, waits 3000 ms, increments the count and
 * sends a heartbeat. It clears heartbeatThread when the loop ends.
 */
package com.xm.sdk.apis;

final class KeepAliveThread extends Thread{
	private CameraConnection comCtrl;
	
	KeepAliveThread(CameraConnection conn){
		comCtrl = conn;
	}
	
	@Override
	public final void run() {
		super.run();
		comCtrl.retryCount = 0;
		while(comCtrl.heartbeatStarted){
			comCtrl.retryCount++;
			try {
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			comCtrl.sendHeartbeat(0, 3000);
		}
		comCtrl.heartbeatThread = null;
	}
}
