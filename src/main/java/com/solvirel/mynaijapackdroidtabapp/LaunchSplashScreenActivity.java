/*
 * Splash screen that, 2.1 seconds after each resume, either logs in automatically with saved
 * credentials or opens the login screen. onResume loads preferences, records the device's
 * ANDROID_ID in GlobalSettings, creates a fresh handler and posts the delayed Runnable. onPause
 * removes that Runnable, so leaving early cancels the launch. The Runnable shows a progress
 * dialog. When remember-me is set, it starts a UserLoginManager thread with the saved email,
 * password, device id and that dialog; otherwise it opens UserLoginScreenActivity through
 * LaunchNewActivityManager. Errors shown through showErrorDialog have an OK button that goes to
 * the login screen after an auto-login or a "logged in on another device" error, and otherwise
 * finishes.
 */
package com.solvirel.mynaijapackdroidtabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.solvirel.mynaijapackdroidtabapp.manager.LaunchNewActivityManager;
import com.solvirel.mynaijapackdroidtabapp.manager.MessagesHandlerManager;
import com.solvirel.mynaijapackdroidtabapp.manager.UserLoginManager;
import com.solvirel.mynaijapackdroidtabapp.util.AppPreferencesSolvirel;
import com.solvirel.mynaijapackdroidtabapp.util.Dialogs;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

public class LaunchSplashScreenActivity extends Activity 
						implements IErrorHandler,IAsyncCommandHandler{

	private MessagesHandlerManager handler;
	private String android_id;
	private Intent intent = null;
	private boolean isAutoLoginSet = false;
	private boolean isUserAlreadyLoggedIn = false;
	
	protected ProgressDialog initializingDialog = null;
	/**
	 * One Runnable instance is kept so that removeCallbacks in onPause matches the exact object
	 * that was posted.
	 */
	private final Runnable launchActivityBasedOnSavedPreferences = new LaunchActivityBasedOnSavedPreferences();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_splash_screen);
	}

	@Override
	protected void onResume() {
		// Setup happens in onResume, so each return to this screen posts the delayed launch again;
		// onPause takes back the one still waiting.
		super.onResume();
		// Set up in onResume, so each return to this screen posts the delayed launch again;
		// onPause takes back the one still waiting.
		AppPreferencesSolvirel.initializeAppPreference(this);
		GlobalSettings.setScreenLevel(GlobalSettings.SPLASH_SCREEN);
		android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		GlobalSettings.setDeviceUDID(android_id);
		handler = new MessagesHandlerManager(this);
		// 2100 ms after resume, the Runnable picks the next step.
		handler.postDelayed(launchActivityBasedOnSavedPreferences, 2100);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is created in onResume, which always runs before onPause, so it is set here.
		handler.removeCallbacks(launchActivityBasedOnSavedPreferences);
	}
	
	private class LaunchActivityBasedOnSavedPreferences implements Runnable {
	    public void run() {
	    	initializingDialog = ProgressDialog.show(LaunchSplashScreenActivity.this,
					"Initializing Application",
					"Please wait...",
					true);
	    	// Defaults apply when nothing is saved: false for remember-me, and empty strings for
	    	// email and password.
	    	isAutoLoginSet = AppPreferencesSolvirel.getRememberMe(false);
	        if (isAutoLoginSet){
	            String email = AppPreferencesSolvirel.getEmail("");
	            String password = AppPreferencesSolvirel.getPassword("");
	            
	            // The flag is set in GlobalSettings before the login thread starts.
	            GlobalSettings.setChannelListingLoadedFromSplashScreen(true);
	            Thread initAutoLoginThread =  new Thread(
						new UserLoginManager(LaunchSplashScreenActivity.this, 
											  LaunchSplashScreenActivity.this.handler,
											  email,
											  password,
											  android_id,
											  initializingDialog));

				initAutoLoginThread.start();    
				
			}
			else{
				intent = new Intent(LaunchSplashScreenActivity.this,UserLoginScreenActivity.class);
	        	// The progress dialog is handed along with the intent to LaunchNewActivityManager.
	        	LaunchSplashScreenActivity.this.runOnUiThread(new LaunchNewActivityManager(intent,
	        			         LaunchSplashScreenActivity.this, initializingDialog));
			}
	            Log.d("launchActivityBasedOnSavedPreferences()", "Exiting");
	    }
	}
	
	@Override
	public void showErrorDialog(String titleMsg,
			String errorDescription, String btn1Text,
			DialogInterface.OnClickListener btn1Listener, Context context) {
		Log.i("LaunchSplashScreenActivity::showErrorDialog()", " showing Error Dialog");
		
		// initializingDialog must be non-null here, meaning the launch Runnable has shown it and
		// dismissDialog has not cleared it.
		initializingDialog.dismiss();
		
		// The match is on message text: a description containing "logged in on another device"
		// marks the user as already logged in, which changes what OK does. errorDescription must
		// be non-null.
		if( errorDescription.contains("logged in on another device")){
			this.setUserAlreadyLoggedIn(true);
		}
		
		AlertDialog dialog = Dialogs.errorDialogOneButton(titleMsg,
				errorDescription, "OK", new ServerConnectionDialogListener(),
				context);
		
		dialog.show();
	}
	
	private class ServerConnectionDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{	
			Log.i("LaunchSplashScreenActivity:ServerConnectionDialogListener::onClick()", " Exiting App...");
			
			// Either flag sends the user to the login screen and clears only the already-logged-in
			// flag; isAutoLoginSet stays as read. A plain error with no auto-login finishes the
			// splash screen.
			if (LaunchSplashScreenActivity.this.isUserAlreadyLoggedIn() || LaunchSplashScreenActivity.this.isAutoLoginSet){
				LaunchSplashScreenActivity.this.setUserAlreadyLoggedIn(false);	
				intent = new Intent(LaunchSplashScreenActivity.this,UserLoginScreenActivity.class);
	        	LaunchSplashScreenActivity.this.runOnUiThread(new LaunchNewActivityManager(intent,
	        			         LaunchSplashScreenActivity.this, initializingDialog));
			}
			else{
				LaunchSplashScreenActivity.this.finish();	
			}
			
			
		}
	}

	@Override
	public void successMessage(String actionSuccessful) {
		
	}

	
	/**
	 * The null check and reset make repeat calls do nothing. A later showErrorDialog then finds
	 * the field null.
	 */
	@Override
	public void dismissDialog() {
		if (null != initializingDialog) {			
			initializingDialog.dismiss();
			initializingDialog = null;
		}		
	}

	/**
	 * The dialog is dismissed before finish so it is not left open on a finishing activity.
	 */
	@Override
	public void activityCleanup() {
		if (null != initializingDialog) {
			
			initializingDialog.dismiss();
			initializingDialog = null;
		}
		
		finish();	
	}

	public boolean isUserAlreadyLoggedIn() {
		return isUserAlreadyLoggedIn;
	}

	public void setUserAlreadyLoggedIn(boolean isUserAlreadyLoggedIn) {
		this.isUserAlreadyLoggedIn = isUserAlreadyLoggedIn;
	}
}
