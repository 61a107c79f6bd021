package com.solvirel.mynaijapackdroidtabapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvirel.mynaijapackdroidtabapp.ChannelDVRListingScreenActivity;
import com.solvirel.mynaijapackdroidtabapp.dao.UserSessionManager;
import com.solvirel.mynaijapackdroidtabapp.dto.ChannelDTO;
import com.solvirel.mynaijapackdroidtabapp.dto.DVRDTO;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

import java.util.ArrayList;

/**
 * This Class is used to pull the List of DVRs belonging to a particular channel. It fetches them
 * off the UI thread, then opens the listing screen on the UI thread.
 * */
public class ChannelDVRManager implements Runnable {
	private Activity parentActivity;
	private Handler handler;
	private ChannelDTO channel;
	private ProgressDialog initializingDialog;
	
	public ChannelDVRManager(Activity pActivity, Handler hand, ChannelDTO ch, ProgressDialog dialog) {
		this.parentActivity = pActivity;
		this.handler = hand;
		this.channel = ch;
		this.initializingDialog = dialog;
	}
		
	@Override
	public void run() {
		System.out.println("ChannelDVRManager::run(): Pulling DVR list...");
		// No channel or no list address means nothing to fetch, so it returns without a message
		// and any dialog stays open.
		if((channel == null) || (channel.getChannelDVRListURL() == null) || (channel.getChannelDVRListURL().isEmpty()) ) {
			System.out.println("ChannelDVRManager::run(): Exiting after Login Screen Activity Launched...");
			return;
		} else { //Get the DVR List from the Server
			//First Check if we need to pull freshly or not
			if(channel.getDvrList() != null) {
				//Send this data to the called screen
				Log.i("ChannelDVRManager::run()", " Since we already have the list just exiting.. ");
				Intent intentLoc = new Intent(parentActivity, ChannelDVRListingScreenActivity.class);
				parentActivity.runOnUiThread(new LaunchChannelsDVRListingScreenActivityManager(parentActivity, initializingDialog, intentLoc));
				Log.i("ChannelDVRManager::run()", " Exiting after launch attempt");
			}else {
				Log.i("ChannelDVRManager::run()", " Proceeding with pulling DVR & URL " + channel.getChannelDVRListURL());
				// Uses the user from GlobalSettings, not the credentials held by the manager.
				UserSessionManager usm = UserSessionManager.getInstance();
				ArrayList<DVRDTO> dvrList = usm.getChannelsDVRList(GlobalSettings.getUser(), channel.getChannelDVRListURL());
				if(dvrList != null) {
					Log.i("ChannelDVRManager::run()", " dvrList size is " + dvrList.size());
					// Cached on the channel so later opens skip the request.
					channel.setDvrList(dvrList);
					//Send this data to the called screen
					Intent intentLoc = new Intent(parentActivity, ChannelDVRListingScreenActivity.class);
					parentActivity.runOnUiThread(new LaunchChannelsDVRListingScreenActivityManager(parentActivity, initializingDialog, intentLoc));
					Log.i("ChannelDVRManager::run()", " Exiting after launch attempt");
				} else {
					//Display the Error
					sendServerErrorToParentThreadHandler(GlobalSettings.getErrMessage());
				}
				
				System.out.println("ChannelDVRManager::run(): Exiting after pulling DVR list...");
			}
		}
	}
	
	/**
	 * No command code is set, so MessagesHandlerManager reads ERROR (-1) by default and shows the
	 * text in an error dialog.
	 */
	private void sendServerErrorToParentThreadHandler(String messageStr) {
		Bundle data = new Bundle();
	    data.putString("error_msg", messageStr);
	    Message errMsg = new Message();
	    errMsg.setData(data);
	    handler.sendMessage(errMsg);
	}

}
