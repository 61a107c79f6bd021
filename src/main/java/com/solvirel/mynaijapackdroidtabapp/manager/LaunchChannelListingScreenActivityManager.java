/*
 * Closes an optional progress dialog, starts an optional screen from the parent activity, and
 * finishes that parent when GlobalSettings says the channel listing was opened from the splash
 * screen. Each step runs only when its object was supplied, so the choice of constructor decides
 * which steps happen.
 */
package com.solvirel.mynaijapackdroidtabapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

public class LaunchChannelListingScreenActivityManager implements Runnable {

	private Activity parentActivity;
	private Intent intentActivity;
	private ProgressDialog initializingDialog;

	public LaunchChannelListingScreenActivityManager(Activity pActivity) {
		this.parentActivity = pActivity;
		this.intentActivity = null;
		this.initializingDialog = null;
	}

	public LaunchChannelListingScreenActivityManager(Activity pActivity,
														ProgressDialog dialog) {
		this.parentActivity = pActivity;
		this.initializingDialog = dialog;
		this.intentActivity = null;
	}

	/**
	 * With no parent activity, run only dismisses the dialog and never starts the intent.
	 */
	public LaunchChannelListingScreenActivityManager(ProgressDialog dialog,
														Intent intArg) {
		this.parentActivity = null;
		this.intentActivity = intArg;
		this.initializingDialog = dialog;
	}

	public LaunchChannelListingScreenActivityManager(Activity pActivity,
														ProgressDialog dialog,
														Intent intArg) {
		this.parentActivity = pActivity;
		this.intentActivity = intArg;
		this.initializingDialog = dialog;
	}
	
	@Override
	public void run() {
		//Clean up the dialog if active
		if(initializingDialog != null) {
			initializingDialog.dismiss();
			// Clearing the reference makes a second run skip the dismiss.
			initializingDialog = null;
		}
		
		if (parentActivity != null) {
			if(intentActivity != null) {
				parentActivity.startActivity(intentActivity);
			}
			
			//Check to check whether we need to finish the parent activity.. For e.g. Splash has started this activity
			if(GlobalSettings.isChannelListingLoadedFromSplashScreen()) {
				Log.i("LaunchChannelListingScreenActivityManager::run()", "Finishing parent as started by Splash..");
				// Finishing happens even when no intent was given, as long as the parent is set
				// and the splash flag is on.
				parentActivity.finish();
			}	
		}
	}
	
	/**
	 * Builds a new object on every call, with nothing cached.
	 */
	public static LaunchChannelListingScreenActivityManager getInstance(Activity pActivity,
																		ProgressDialog dialog,
																		Intent intArg) {
		return (new LaunchChannelListingScreenActivityManager(pActivity, dialog, intArg));
	}

}
