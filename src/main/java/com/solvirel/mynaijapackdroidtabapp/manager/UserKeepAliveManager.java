/*
 * Runs on a background thread and wakes every 60 seconds to send a keep-alive for one session id,
 * until a reply contains "Error" or GlobalSettings reports a logout; it then clears the stored
 * keep-alive thread reference. An empty session id skips the loop and sends "Error:" to the
 * handler instead.
 */
package com.solvirel.mynaijapackdroidtabapp.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvirel.mynaijapackdroidtabapp.dao.UserSessionManager;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

public class UserKeepAliveManager implements Runnable {
	private Activity parentActivity;
	private Handler handler;
	private String sessionId;
	
	public UserKeepAliveManager(Activity pActivity, Handler hand, String sid) {
		this.parentActivity = pActivity;
		this.handler = hand;
		this.sessionId = sid;
	}
	
	@Override
	public void run() {
		String serverResponse = "Error:";		
		UserSessionManager usm = UserSessionManager.getInstance();
		System.out.println("UserKeepAliveManager::run(): starting...");
		if(!sessionId.isEmpty() && !sessionId.equals("")) {
			do {
				try {
					// The check comes after the wait, so the first keep-alive goes out 60 seconds
					// after start.
					Thread.sleep(60000L);//Wait for 60 seconds before checking
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt outside logout just sends at once; returning here skips
					// clearing the thread reference below.
					if(GlobalSettings.isLoggingOut()) {
						return;
					}
				}
				Log.i("UserKeepAliveManager::run()", " Sending/Checking... ");
				serverResponse = usm.sendKeepAlive(sessionId);
				Log.i("UserKeepAliveManager::run()", " serverResponse " + serverResponse);					
			} while (!(serverResponse.contains("Error")) && !GlobalSettings.isLoggingOut());
		} else {
			sendServerErrorToParentThreadHandler(serverResponse);
		}
		
		//Clear the keep-alive thread reference
		GlobalSettings.setUserKeepAliveThread(null);
		System.out.println("LaunchLoginActivity::run(): Exiting after Auto Login...");
	}
	
	private void sendServerErrorToParentThreadHandler(String messageStr) {
		Bundle data = new Bundle();
	    data.putString("error_msg", messageStr);
	    Message errMsg = new Message();
	    errMsg.setData(data);
	    handler.sendMessage(errMsg);
	}

}
