/*
 * Runs on a worker thread to sign a user in. It asks UserSessionManager for a session, fetches
 * that session's subscribed channels and stores the session in GlobalSettings. On success it posts
 * a channel-listing launcher to the parent activity's UI thread. Each failure after the email
 * check is reported only as a Message to the supplied Handler, with the text under the "error_msg"
 * key of its Bundle. An empty email ends run with no network call and no message.
 */
package com.solvirel.mynaijapackdroidtabapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvirel.mynaijapackdroidtabapp.ChannelListingScreenActivity;
import com.solvirel.mynaijapackdroidtabapp.dao.UserSessionManager;
import com.solvirel.mynaijapackdroidtabapp.dto.ChannelDTO;
import com.solvirel.mynaijapackdroidtabapp.dto.UserSession;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

import java.util.ArrayList;

/**
 * Logs the user in on the web server and retrieves the subscribed channels
 */
public class UserLoginManager  implements Runnable {
	private Handler handler = null;
	private Activity parentActivity = null;
	
	private String email;
	private String password;
	private String deviceUDID;
	/**
	 * Not used here directly; it is handed to the channel-listing launcher on success and is not
	 * touched on failure.
	 */
	private ProgressDialog initializingDialog;
	
	public UserLoginManager(Activity activity, Handler msgHandler, String email, 
			String password, String deviceUDID, ProgressDialog initializingDialog){
		this.parentActivity = activity;
		this.handler = msgHandler;
		this.email = email;
		this.password = password;
		this.initializingDialog = initializingDialog;
		this.deviceUDID = deviceUDID;
	}
	
	public String getDeviceUDID() {
		return deviceUDID;
	}

	public void setDeviceUDID(String deviceUDID) {
		this.deviceUDID = deviceUDID;
	}

	@Override
	public void run() {
		System.out.println("UserLoginManager::run(): logging...");
		// Nothing is sent to the handler on this path, so a caller waiting for a reply gets none.
		if (email.isEmpty() || email.equals("")){
			System.out.println("LaunchLoginActivity::run(): Exiting after Login Screen Activity Launched...");
		}
		else{
			Log.i("LaunchLoginActivity::run()", " Proceeding with login");
			// Starts empty, so a null session from a failed login takes the error branch below
			// with an empty message.
			String sessionId = "";
			
			UserSessionManager usm = UserSessionManager.getInstance(email, password, deviceUDID);
			UserSession userLoginSession = usm.doUserLogin();
			if (userLoginSession != null) // null if logging in failed
				sessionId = userLoginSession.getSessionID();
			
			Log.i("LaunchLoginActivity::run()", " sessionId " + sessionId);	
			
			// A server reply such as "Error: bad token" is forwarded verbatim as the message text.
			if (sessionId.isEmpty() || sessionId.equals("") || sessionId.startsWith("Error")){
				sendServerErrorToParentThreadHandler(sessionId);
			}
			else {
				ArrayList<ChannelDTO> userChannelsList = usm.getUserSubscribedChannels(userLoginSession);
				userLoginSession.setUserSubscribedChannels(userChannelsList);
				
				// Stored before the null check, so GlobalSettings keeps this session even when the
				// channel fetch fails and the session is logged out below.
				GlobalSettings.setUser(userLoginSession);
				if(userChannelsList != null){
					GlobalSettings.setLoggingOut(false);
					// No error occured - So launch Channels activity
					Intent intentLoc = new Intent(parentActivity, ChannelListingScreenActivity.class);
					LaunchChannelListingScreenActivityManager launchChannelListingActivityManager = new 
					LaunchChannelListingScreenActivityManager(parentActivity, initializingDialog, intentLoc);
					// The launcher runs on the UI thread; this worker thread continues without
					// waiting for it.
					parentActivity.runOnUiThread(launchChannelListingActivityManager);
				}
				else{
					usm.doUserLogout(userLoginSession);
					sendServerErrorToParentThreadHandler(GlobalSettings.getErrMessage());
				}
			}
			System.out.println("LaunchLoginActivity::run(): Exiting after Auto Login...");
		}
	}
	
	/**
	 * Sends http error message back to parent thread handler
	 * @param messageStr Error message string
	 */
	private void sendServerErrorToParentThreadHandler(String messageStr){
		Bundle data = new Bundle();
		data.putString("error_msg", messageStr); 
		Message errMsg = new Message();
		errMsg.setData(data);
		handler.sendMessage(errMsg);
	}
}
