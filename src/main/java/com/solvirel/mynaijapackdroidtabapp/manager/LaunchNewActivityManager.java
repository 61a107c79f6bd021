package com.solvirel.mynaijapackdroidtabapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.solvirel.mynaijapackdroidtabapp.IAsyncCommandHandler;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

/**
 * Closes the dialog and opens a new screen, then finishes the parent or, on the channel listing
 * screen, asks it to clean up instead.
 */
public class LaunchNewActivityManager implements Runnable {
	private ProgressDialog initializingDialog;
    private Activity parentActivity;
    private Intent intent;
	
    public LaunchNewActivityManager(Intent intArg, Activity pActivity, ProgressDialog dialog) {
    	this.intent = intArg;
    	this.parentActivity = pActivity;
    	this.initializingDialog = dialog;
    }
	
	@Override
	public void run() {		
		if(initializingDialog != null) {
			initializingDialog.dismiss();
			initializingDialog = null;
		}
				
		int activityScreen = GlobalSettings.getScreenLevel();
		if(parentActivity != null) {
			parentActivity.startActivity(intent);
			//On the channel listing screen the parent cleans up instead of finishing
			if(activityScreen == GlobalSettings.CHANNELS_LISTING_SCREEN)
			{
				// There the parent must implement IAsyncCommandHandler or this cast throws.
				IAsyncCommandHandler handler = (IAsyncCommandHandler) (parentActivity);
				handler.activityCleanup();
			}else{
				parentActivity.finish();
			}
		}
	}

}
