/*
 * Ends the current session from a worker thread. Constructing this object already marks
 * GlobalSettings as logging out. run then stops the keep-alive thread and logs out the session
 * held in GlobalSettings. It either posts the login screen to the UI thread or calls
 * activityCleanup, depending on whether channel listing was opened from the splash screen. An
 * empty session id only produces an "error_msg" Message.
 */
package com.solvirel.mynaijapackdroidtabapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvirel.mynaijapackdroidtabapp.IAsyncCommandHandler;
import com.solvirel.mynaijapackdroidtabapp.UserLoginScreenActivity;
import com.solvirel.mynaijapackdroidtabapp.dao.UserSessionManager;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

/**
 * Logs the user out on the web server
 */
public class UserLogoutManager  implements Runnable {
	private Handler handler = null;
	private Activity parentActivity = null;
	
	private String sessionId;
	private ProgressDialog initializingDialog;
	
	public UserLogoutManager(Activity activity, Handler msgHandler, String sessionId, 
			ProgressDialog initializingDialog){
		this.parentActivity = activity;
		this.handler = msgHandler;
		this.sessionId = sessionId;
		this.initializingDialog = initializingDialog;
		// Set at construction, so the flag is true even if run is never called or takes the
		// empty-session path; UserLoginManager clears it after a successful channel load.
		GlobalSettings.setLoggingOut(true);
	}

	@Override
	public void run() {
		System.out.println("UserLogoutManager::run(): logging out... " + this.sessionId);
		if (this.sessionId.isEmpty() || this.sessionId.equals("")){
			Bundle data = new Bundle();
			data.putString("error_msg", "Error in logging user out!!!"); 
			Message errMsg = new Message();
			errMsg.setData(data);
			this.handler.sendMessage(errMsg);
			System.out.println("LaunchLoginActivity::run(): Exiting after Login Screen Activity Launched...");
		}
		else{
			Log.i("UserLogoutManager::run()", " Proceeding with logout/");
			GlobalSettings.stopUserKeepAliveThread();
			UserSessionManager usm = UserSessionManager.getInstance();
			// Logs out GlobalSettings.getUser(), not this.sessionId, which only decides the
			// branch; the server response is only logged.
			String logoutServerResponse = usm.doUserLogout(GlobalSettings.getUser());
			
			Log.i("UserLogoutManager::run()", " logoutServerResponse " + logoutServerResponse);
			
			if (GlobalSettings.isChannelListingLoadedFromSplashScreen()){
				// diplay user login screen
				Intent intentLoc = new Intent(parentActivity, UserLoginScreenActivity.class);
				LaunchNewActivityManager launchNewActivityManager = new 
					LaunchNewActivityManager(intentLoc, parentActivity, initializingDialog);
				parentActivity.runOnUiThread(launchNewActivityManager);
			}
			else{
				// Throws ClassCastException if the activity does not implement
				// IAsyncCommandHandler; activityCleanup runs on this worker thread, not the UI
				// thread.
				IAsyncCommandHandler cmdHandler = (IAsyncCommandHandler)parentActivity;
				cmdHandler.activityCleanup();
			}
			
			System.out.println("LaunchLoginActivity::run(): Exiting after Auto Login...");
		}
	}
}
