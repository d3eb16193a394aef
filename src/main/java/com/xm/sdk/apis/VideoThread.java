/*
 * Polls P2P channel 1 for video on its own thread. Each pass asks PPCS_Check_Buffer how many bytes
 * are readable; once a whole frame header is waiting, it reads the header and hands it to the
 * connection's legacy or current handler, and otherwise it sleeps 20 ms. The loop ends when all
 * three connection flags are off.
 */
package com.xm.sdk.apis;

import com.p2p.pppp_api.PPCS_APIs;

/**
 * Polls P2P channel 1 while videoRunning, recordPlaying or thumbFetching is set.
 */
final class VideoThread extends Thread{
	private CameraConnection comCtrl;
	
	VideoThread(CameraConnection conn){
		comCtrl = conn;
	}

	@Override
	public final void run() {
		super.run();
		int[] size = new int[1];
		int[] write = new int[1];
		int[] read = new int[1];
		byte[] videoBuffer;
		while(comCtrl.videoRunning || comCtrl.recordPlaying || comCtrl.thumbFetching){
			if(comCtrl.sessionHandle != -1){
				int checkResult = PPCS_APIs.PPCS_Check_Buffer(comCtrl.sessionHandle, (byte) 1, write, read);
				// A frame header is 16 bytes in legacy mode and 24 otherwise.
				videoBuffer = new byte[comCtrl.legacyProtocol ? 16 : 24];
				size[0] = videoBuffer.length;
				// The continue skips the sleep, so headers that are already queued are read back
				// to back.
				if(checkResult >= 0 && read[0] >= videoBuffer.length){
					if(PPCS_APIs.PPCS_Read(comCtrl.sessionHandle, (byte) 1, videoBuffer, size, 10000) >= 0){
						if(comCtrl.legacyProtocol) comCtrl.readVideoFrame(videoBuffer, (byte) 1);
						else comCtrl.handleVideoPacket(videoBuffer, (byte) 1);
					}
					continue;
				}
			}
			try {
				sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Clears the connection's reference once the loop has ended.
		comCtrl.videoThread = null;
	}
}
