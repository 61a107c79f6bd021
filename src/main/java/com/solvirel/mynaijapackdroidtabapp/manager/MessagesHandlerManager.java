/*
 * Reads a command code from each message's Bundle and forwards it to the owning activity. Errors
 * go to its IErrorHandler as an error dialog, while success text, dialog dismissal and cleanup go
 * to its IAsyncCommandHandler. The activity must implement whichever interface the received code
 * needs, or the cast throws ClassCastException.
 */
package com.solvirel.mynaijapackdroidtabapp.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvirel.mynaijapackdroidtabapp.IAsyncCommandHandler;
import com.solvirel.mynaijapackdroidtabapp.IErrorHandler;

//Default Android Messages Handler Class
public class MessagesHandlerManager extends Handler {
	
	/**
	 * Bundle keys for the command code, the success text and the error text. ERR_KEY matches the
	 * "error_msg" key that ChannelDVRManager and UserKeepAliveManager put in their messages.
	 */
	public static final String CMD_KEY = "CMD_MSG";
	public static final String CMD_RESPONSE = "CMD_RESPONSE";
	public static final String ERR_KEY = "error_msg";
	
	public static final int ERROR = -1;
	public static final int SUCCESS = 1; 
	public static final int DISMISS = 2;
	public static final int CLEANUP = 3;
	
	private Activity parentActivity;
	
	
	public MessagesHandlerManager(Activity activity) {
        super();
        this.parentActivity = activity;
     }
	
	@Override
	 public void handleMessage(Message msg) {
        if( msg != null ) {
            Bundle data = msg.getData();
            if(data != null) {
            	// A Bundle without CMD_MSG counts as ERROR, which is how those error-only messages
            	// reach the dialog.
            	int cmdCode = data.getInt(CMD_KEY, ERROR);
            	switch(cmdCode) {
            	case ERROR: 
            		String errMsg = data.getString(ERR_KEY, "");
            		Log.i("MessagesHandlerManager::handleMessage(): ", "ERR_KEY " +  errMsg);
            		IErrorHandler errHandler = ((IErrorHandler)(this.parentActivity));
            		errHandler.showErrorDialog("Error", errMsg , "OK", null, this.parentActivity);
            		break;
            		
            	case SUCCESS: 
            		IAsyncCommandHandler cmdHandler = ((IAsyncCommandHandler)(this.parentActivity));
            		// There is no default here, so a SUCCESS message without CMD_RESPONSE passes
            		// null.
            		String msgStr = data.getString(CMD_RESPONSE);
            		cmdHandler.successMessage(msgStr);
            		break;
            	case DISMISS: 
            		cmdHandler = ((IAsyncCommandHandler)(this.parentActivity));
            		cmdHandler.dismissDialog();
            		break;
            	case CLEANUP: 
            		cmdHandler = ((IAsyncCommandHandler)(this.parentActivity));
            		cmdHandler.activityCleanup();
            		break;
            	// Any unknown code, for example 0, is shown as an error just like ERROR.
            	default: 
            		errMsg = data.getString(ERR_KEY, "");
            		Log.i("MessagesHandlerManager::handleMessage(): ", "ERR_KEY " +  errMsg);
            		errHandler = ((IErrorHandler)(this.parentActivity));
            		errHandler.showErrorDialog("Error", errMsg , "OK", null, this.parentActivity);
            		
            	}
            	
            }
        }        
    }
}
