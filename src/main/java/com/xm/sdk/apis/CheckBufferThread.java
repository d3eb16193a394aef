/*
 * Polls the session's command channel (channel 0) for as long as the connection's
 * connectThreadStarted flag is set, and passes the buffered read size to readCommandResponse. It
 * ends the connection and returns if connected goes false, and also if PPCS_Check_Buffer returns a
 * negative code, which is then reported through notifyConnectFailed.
 */
package com.xm.sdk.apis;

import com.p2p.pppp_api.PPCS_APIs;
import com.xm.sdk.log.XMLog;

final class CheckBufferThread extends Thread{
	private int[] writeSize = new int[1];
	private int[] readSize = new int[1];
	private CameraConnection comCtrl;
	
	CheckBufferThread(CameraConnection conn){
		comCtrl = conn;
	}

	@Override
	public final void run() {
		while(comCtrl.connectThreadStarted){
			if(!comCtrl.connected){
				comCtrl.stopConnectDevice();
				return;
			}
			int primaryResult = PPCS_APIs.PPCS_Check_Buffer(comCtrl.sessionHandle, (byte) 0, writeSize, readSize);
			if(primaryResult < 0){
				XMLog.log("check buffer :" + primaryResult);
				comCtrl.stopConnectDevice();
				comCtrl.notifyConnectFailed(primaryResult);
				return;
			}
			comCtrl.readCommandResponse(readSize[0], primaryResult);
		}
	}
}
