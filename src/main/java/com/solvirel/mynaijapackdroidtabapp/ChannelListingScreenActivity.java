/*
 * Lists the logged-in user's subscribed channels. Tapping a channel starts either a background
 * DVR-list fetch or the media player. onCreate reads the user from GlobalSettings, fills the list,
 * and starts a keep-alive thread with the session ID, storing that thread in GlobalSettings;
 * without a user or channel list it finishes. The logout button and the Back key both show a
 * "Logging Out" progress dialog and start a UserLogoutManager thread, which is handed this
 * activity, the handler, the session ID and that dialog. The IErrorHandler and
 * IAsyncCommandHandler methods at the end show an error dialog that closes the screen, dismiss the
 * shared progress dialog, or dismiss it and finish.
 */
package com.solvirel.mynaijapackdroidtabapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvirel.mynaijapackdroidtabapp.dto.ChannelDTO;
import com.solvirel.mynaijapackdroidtabapp.manager.ChannelDVRManager;
import com.solvirel.mynaijapackdroidtabapp.manager.MessagesHandlerManager;
import com.solvirel.mynaijapackdroidtabapp.manager.UserKeepAliveManager;
import com.solvirel.mynaijapackdroidtabapp.manager.UserLogoutManager;
import com.solvirel.mynaijapackdroidtabapp.util.Dialogs;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

import java.util.ArrayList;

public class ChannelListingScreenActivity extends Activity 
				implements IErrorHandler, IAsyncCommandHandler{

	private Handler handler;		
	private TextView firstNameText;
	private ListView channelsList;
	private ArrayList<ChannelDTO> userSubscribedChannelsList;
	private ChannelsListAdapter chAdapter;
	/**
	 * One field is reused for both the logout and the DVR-loading dialogs. Showing a new one
	 * overwrites the reference, and each dialog is also passed to the worker thread started with
	 * it.
	 */
	protected ProgressDialog initializingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_listing_screen);
		
		GlobalSettings.setScreenLevel(GlobalSettings.CHANNELS_LISTING_SCREEN);
		// The handler created here is passed to every worker thread below, so it must exist before
		// any of them start.
		handler = new MessagesHandlerManager(ChannelListingScreenActivity.this);
		
		firstNameText = (TextView) findViewById(R.id.txtFirstName);
		channelsList   = (ListView) findViewById(R.id.channelsList);
		
		if (GlobalSettings.getUser() != null && GlobalSettings.getUser()
				.getUserSubscribedChannels() != null){
			
			userSubscribedChannelsList = GlobalSettings.getUser().getUserSubscribedChannels();
			chAdapter = new ChannelsListAdapter(ChannelListingScreenActivity.this,
					R.id.channel_list_item_rellayout, userSubscribedChannelsList);
			
			firstNameText.setText(GlobalSettings.getUser().getFirstName());
			channelsList.setAdapter(chAdapter);
			channelsList.setFocusable(true);		
			channelsList.requestFocus();
			channelsList.setOnItemClickListener(new HandleChannelPlayClickSelectionListener(ChannelListingScreenActivity.this));
			
			// A new keep-alive thread starts on every onCreate. Its reference is stored in
			// GlobalSettings, not in this activity.
			Thread userKeepAliveThread =  new Thread(
					new UserKeepAliveManager(this, 
											 this.handler,
											 GlobalSettings.getUser().getSessionID()));
			userKeepAliveThread.start();
			GlobalSettings.setUserKeepAliveThread(userKeepAliveThread);
			
		}
		else{
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Shows an indeterminate progress dialog and starts the logout in the background. This method
	 * does not itself finish the screen.
	 */
	public void onLogoutClick(View view){
		Log.i("ChannelListingScreenActivity::onLogoutClick()", "Exiting");
		GlobalSettings.setScreenLevel(GlobalSettings.CHANNELS_LISTING_SCREEN);	

		initializingDialog = ProgressDialog.show(this,
				"Logging Out",
				"Please wait...",
				true);
		
		// getUser is not null-checked here; the call relies on the user that onCreate found.
		String sessionId = GlobalSettings.getUser().getSessionID();
		
		Thread userLogoutThread =  new Thread(
				new UserLogoutManager(this, 
									  this.handler, 
									  sessionId,
									  initializingDialog));
		
		userLogoutThread.start();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		// Back starts the same logout as the logout button and consumes the key, so the screen
		// stays until the logout closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			
			initializingDialog = ProgressDialog.show(this,
					"Logging Out",
					"Please wait...",
					true);
			GlobalSettings.setScreenLevel(GlobalSettings.CHANNELS_LISTING_SCREEN);
			String sessionId = GlobalSettings.getUser().getSessionID();
			
			Thread userLogoutThread =  new Thread(
					new UserLogoutManager(this, 
										  this.handler, 
										  sessionId,
										  initializingDialog));
			
			userLogoutThread.start();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows a one-button error dialog that closes this screen;
	 * the passed button text and listener are not used
	 */
	@Override
	public void showErrorDialog(String titleMsg, String errorDescription,
			String btn1Text, DialogInterface.OnClickListener btn1Listener, Context context) {	
		
		Log.i("ChannelListingScreenActivity::showErrorDialog()", " showing Error Dialog");
		
		Dialogs.errorDialogOneButton(titleMsg, errorDescription, "OK",
				new ServerConnectionDialogListener(),context).show();
		
	}
	
	private class ServerConnectionDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{	
			Log.i("ChannelListingScreenActivity:ServerConnectionDialogListener::onClick()", " Exiting App...");
			activityCleanup();
			
		}
	}	
	
	private class HandleChannelPlayClickSelectionListener implements AdapterView.OnItemClickListener{
		
		private Activity parentActivity;
		
		public HandleChannelPlayClickSelectionListener(Activity pActivity){
			this.parentActivity = pActivity; 
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The index is stored first; the DVR screen reads it back as its index into the
			// subscribed-channel list.
			GlobalSettings.setSelectedChannel(position);
			Log.i("HandleChannelPlayClickSelectionListener::onItemClick()", " Selected Channel Position " + position);
			ChannelDTO selectedChannel = userSubscribedChannelsList.get(position);
			// A channel with a non-empty DVR list URL is fetched in the background by
			// ChannelDVRManager under a progress dialog. A null channel, or a missing or empty
			// URL, goes straight to the player with the DVR flag cleared.
			if (null != selectedChannel && null != selectedChannel.getChannelDVRListURL() && 
					!selectedChannel.getChannelDVRListURL().isEmpty()) {
				
				// parentActivity is this activity. It is passed in so the dialog and the worker
				// use it as their Context.
				initializingDialog = ProgressDialog.show(parentActivity,
						"Loading DVR List ",
						"Attempting to load channel's DVRs...",
						true);
				
				Log.i("HandleChannelPlayClickSelectionListener::onItemClick()", " Proceeding with pulling DVR");
				
				Thread channelDVRThread =  new Thread(
						new ChannelDVRManager(parentActivity, 
											  handler,
											  selectedChannel,
											  initializingDialog));

				channelDVRThread.start();
				
			}
			else{
				// Clearing the flag here undoes any value left from an earlier DVR tap on the grid
				// screen.
				GlobalSettings.setPlayingDVR(false);
				Intent intent=new Intent(ChannelListingScreenActivity.this,MediaPlayerActivity.class);        
            	startActivity(intent);
			}

		}
		
	}

	@Override
	public void successMessage(String actionSuccessful) {
		
	}

	/**
	 * The null check and reset make a second call, or a call with no dialog shown, do nothing.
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
}
