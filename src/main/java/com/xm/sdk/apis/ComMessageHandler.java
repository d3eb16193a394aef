/*
 * Runs on the Looper thread of this Handler. It unpacks valueType, cmdCode and DataBuff from each
 * Message's Bundle and forwards the payload as JSON to the connection's callbackHandler. Replies
 * go to onCommandResponse along with connectDid, and notifies go to onCommandNotify. Any
 * exception, such as text that is not valid JSON, is printed and the message is dropped.
 */
package com.xm.sdk.apis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xm.sdk.struct.CommandPacker;

import org.json.JSONObject;

final class ComMessageHandler extends Handler{
	private CameraConnection comCtrl;
	
	ComMessageHandler(CameraConnection conn){
		comCtrl = conn;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bdl = msg.getData();
		int valueType = bdl.getInt("valueType");
		int cmdCode = bdl.getInt("cmdCode");
		byte[] dataBuff =  bdl.getByteArray("DataBuff");
		
		try {
			if(valueType == CommandPacker.SIGN_REPLY){
				// A null buffer still produces a reply callback, carrying an empty object, while
				// an empty string below produces no callback at all.
				if(dataBuff == null){
					comCtrl.callbackHandler.onCommandResponse(comCtrl.connectDid, cmdCode, new JSONObject());
					return;
				}
				String resultString = new String(dataBuff, "utf-8");
				// 空内容不回调
				if(!resultString.equals("")){
					comCtrl.callbackHandler.onCommandResponse(comCtrl.connectDid, cmdCode, new JSONObject(resultString));
				}
			}else if(valueType == CommandPacker.SIGN_NOTIFY){
				// A null buffer becomes "{}", so every notify reaches onCommandNotify; an empty
				// string takes the else branch and is also sent as an empty object.
				String resultString = dataBuff ==  null?new JSONObject().toString():new String(dataBuff, "utf-8");
				
				if(resultString != null && !resultString.equals("")){
					comCtrl.callbackHandler.onCommandNotify(cmdCode, new JSONObject(resultString));
				}else{
					comCtrl.callbackHandler.onCommandNotify(cmdCode, new JSONObject());//下发命令为空处理。
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
