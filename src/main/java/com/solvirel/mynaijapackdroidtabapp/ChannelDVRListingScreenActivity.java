/*
 * Shows the recorded items (DVR list) of the channel picked on the previous screen in a grid, and
 * opens the media player for a tapped item. onCreate reads the logged-in user and the selected
 * channel index from GlobalSettings, which is shared static state. If either the user or its
 * channel list is missing, the screen finishes at once. A tap stores the item position and a
 * DVR-playing flag in GlobalSettings before starting MediaPlayerActivity; the Intent carries no
 * extras, so those values are all that is handed over. The Back key, the back button and the error
 * dialog all end in activityCleanup, which dismisses any progress dialog and finishes.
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
import android.widget.GridView;
import android.widget.TextView;

import com.solvirel.mynaijapackdroidtabapp.dto.DVRDTO;
import com.solvirel.mynaijapackdroidtabapp.manager.MessagesHandlerManager;
import com.solvirel.mynaijapackdroidtabapp.util.Dialogs;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

import java.util.ArrayList;

public class ChannelDVRListingScreenActivity extends Activity 
				implements IErrorHandler, IAsyncCommandHandler{
	private Handler handler;		
	private TextView firstNameText;
	private GridView dvrGridView;
	private ArrayList<DVRDTO> selectedChannelsDVRList;
	private DVRListingAdapter dvrAdapter;
	/**
	 * Nothing in this class assigns it. dismissDialog and activityCleanup dismiss it and reset it
	 * to null, so a repeat call finds null and does nothing.
	 */
	protected ProgressDialog initializingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_dvr_listing);
		
		// Records in shared static state which screen is in front, before any other setup.
		GlobalSettings.setScreenLevel(GlobalSettings.DVR_LISTING_SCREEN);
		handler = new MessagesHandlerManager(ChannelDVRListingScreenActivity.this);
		
		firstNameText = (TextView) findViewById(R.id.txtFirstName);
		
		dvrGridView   = (GridView) findViewById(R.id.dvr_list_view);
		
		
		// Both the user and its subscribed-channel list must be present; otherwise the screen
		// finishes without showing anything.
		if (GlobalSettings.getUser() != null && GlobalSettings.getUser()
				.getUserSubscribedChannels() != null){
			
			// getSelectedChannel is used as an index into the subscribed list, so it must be
			// within that list's range or get throws IndexOutOfBoundsException. The adapter
			// receives this same list object, and click handling later indexes it by the tapped
			// position.
			selectedChannelsDVRList = GlobalSettings.getUser().getUserSubscribedChannels().get(
					GlobalSettings.getSelectedChannel()).getDvrList();
			
			dvrAdapter = new DVRListingAdapter(ChannelDVRListingScreenActivity.this, selectedChannelsDVRList);
			
			firstNameText.setText(GlobalSettings.getUser().getFirstName());	
			dvrGridView.setAdapter(dvrAdapter);
			dvrGridView.setFocusable(true);		
			// Giving the grid focus lets key navigation start in it without a touch first.
			dvrGridView.requestFocus();
			dvrGridView.setOnItemClickListener(new HandleChannelPlayClickSelectionListener());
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
	 * Sets the screen level to this screen's own constant, not the previous one, then closes the
	 * activity.
	 */
	public void onBackClick(View view){
		Log.i("ChannelListingScreenActivity::onBackClick()", "Exiting");
		GlobalSettings.setScreenLevel(GlobalSettings.DVR_LISTING_SCREEN);	
		activityCleanup();
		

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		// Back closes the screen through activityCleanup but does not consume the key; it still
		// goes on to the superclass handling below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("ChannelListingScreenActivity::onKeyDown()", "Back key pressed Exiting");	
			GlobalSettings.setScreenLevel(GlobalSettings.DVR_LISTING_SCREEN);			
			activityCleanup();
			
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
				new ServerConnectionDialogListener(),context);
		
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

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("HandleChannelPlayClickSelectionListener::onItemClick()", " Playing Item at Position " + position);
			// Position and the DVR flag are stored before the URL check, so they change even when
			// nothing is played.
			GlobalSettings.setSelectedDVRItem(position);
			GlobalSettings.setPlayingDVR(true);

			// The position indexes the same list the adapter draws, so it matches the tapped cell;
			// for example, the third cell is position 2, which is dvrList index 2.
			DVRDTO selectedDVRItem = selectedChannelsDVRList.get(position);
			
			// An item that is null, or whose HLS URL is null or empty, is ignored: no activity
			// starts and the grid stays.
			if (null != selectedDVRItem && null != selectedDVRItem.getDvrHLSStreamURL() &&
					!selectedDVRItem.getDvrHLSStreamURL().isEmpty()) {
				
				Log.i("HandleChannelPlayClickSelectionListener::onItemClick()", " Playing URL " + 
						selectedDVRItem.getDvrHLSStreamURL());
				Intent intent=new Intent(ChannelDVRListingScreenActivity.this,MediaPlayerActivity.class);        
				startActivity(intent);
			}
		}
		
	}

	/**
	 * A success notice causes no action on this screen.
	 */
	@Override
	public void successMessage(String actionSuccessful) {
		
	}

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
