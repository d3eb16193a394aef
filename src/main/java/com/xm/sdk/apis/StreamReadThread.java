package com.xm.sdk.apis;

import com.p2p.pppp_api.PPCS_APIs;

/**
 * Polls P2P channel 2 while audioRunning or recordAudioActive is set.
 */
final class StreamReadThread extends Thread{
	private CameraConnection comCtrl;
	
	StreamReadThread(CameraConnection conn){
		comCtrl = conn;
	}

	@Override
	public final void run() {
		super.run();
		int[] size = new int[] { 1024 };
		int[] write = new int[1];
		int[] read = new int[1];
		byte[] audioBuffer;
		while(comCtrl.audioRunning || comCtrl.recordAudioActive){
			if(comCtrl.sessionHandle != -1){
				int checkResult = PPCS_APIs.PPCS_Check_Buffer(comCtrl.sessionHandle, (byte) 2, write, read);
				// A packet is 12 bytes in legacy mode and 24 otherwise. The channel is read only
				// once its check succeeds and it holds a whole packet.
				if(comCtrl.legacyProtocol) audioBuffer = new byte[12];
				else audioBuffer = new byte[24];
				
				size[0] = audioBuffer.length;
				if(checkResult >= 0 && read[0] >= audioBuffer.length){
					int rResult = PPCS_APIs.PPCS_Read(comCtrl.sessionHandle, (byte) 2, audioBuffer, size, 10000);
					if(rResult >= 0){
						if(comCtrl.legacyProtocol) comCtrl.handleAudioPacket(audioBuffer);
						else comCtrl.handleStreamPacket(audioBuffer, (byte) 2);
					}
				}else{
					// Waits 100 ms while fewer bytes are buffered or the check fails.
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		comCtrl.audioThread = null;
	}
}
