/*
 * Closes an optional progress dialog and then starts an optional screen from the parent activity;
 * unlike the channel-listing launcher, it never finishes the parent. ChannelDVRManager creates it
 * with all three arguments and hands it to runOnUiThread once the DVR list is ready.
 */
package com.solvirel.mynaijapackdroidtabapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

public class LaunchChannelsDVRListingScreenActivityManager implements Runnable {

	private Activity parentActivity;
	private Intent intentActivity;
	private ProgressDialog initializingDialog;

	public LaunchChannelsDVRListingScreenActivityManager(Activity pActivity) {
		this.parentActivity = pActivity;
		this.intentActivity = null;
		this.initializingDialog = null;
	}

	public LaunchChannelsDVRListingScreenActivityManager(Activity pActivity,
														ProgressDialog dialog) {
		this.parentActivity = pActivity;
		this.initializingDialog = dialog;
		this.intentActivity = null;
	}

	/**
	 * With no parent activity, run only dismisses the dialog.
	 */
	public LaunchChannelsDVRListingScreenActivityManager(ProgressDialog dialog,
														Intent intArg) {
		this.parentActivity = null;
		this.intentActivity = intArg;
		this.initializingDialog = dialog;
	}

	public LaunchChannelsDVRListingScreenActivityManager(Activity pActivity,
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
		}
	}
	
	/**
	 * Returns a new object on every call.
	 */
	public static LaunchChannelsDVRListingScreenActivityManager getInstance(Activity pActivity,
																		ProgressDialog dialog,
																		Intent intArg) {
		return (new LaunchChannelsDVRListingScreenActivityManager(pActivity, dialog, intArg));
	}

}
