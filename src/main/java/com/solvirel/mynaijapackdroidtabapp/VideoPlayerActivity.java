/*
 * Plays the same selected channel or DVR stream as MediaPlayerActivity, but through a VideoView
 * that manages its own player. onCreate sets up the view and shows a blocking buffering dialog,
 * onResume picks the URL from GlobalSettings and starts playback, and onPrepared dismisses the
 * dialog. A player error shows a one-button dialog whose OK finishes the activity, and completion
 * and the back key finish it as well.
 */
package com.solvirel.mynaijapackdroidtabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solvirel.mynaijapackdroidtabapp.dto.ChannelDTO;
import com.solvirel.mynaijapackdroidtabapp.dto.DVRDTO;
import com.solvirel.mynaijapackdroidtabapp.manager.MessagesHandlerManager;
import com.solvirel.mynaijapackdroidtabapp.util.Dialogs;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

import java.util.ArrayList;

public class VideoPlayerActivity extends Activity implements IErrorHandler,
		IAsyncCommandHandler, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private VideoView videoPlayer;
	/**
	 * List reference taken in onCreate and used only for live channels.
	 */
	private ArrayList<ChannelDTO> channelsList;
	private Handler handler;
	/**
	 * Buffering dialog shown in onCreate; dismissDialog clears it and sets the field to null.
	 */
	protected ProgressDialog initializingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_activity);
		GlobalSettings.setScreenLevel(GlobalSettings.VIDEO_PLAYER_SCREEN);
		
		handler = new MessagesHandlerManager(this);
		channelsList = GlobalSettings.getUser().getUserSubscribedChannels();
		videoPlayer = (VideoView) findViewById(R.id.player);
		videoPlayer.setOnPreparedListener(this);
		// This controller is later replaced by null in configurePlayer.
		videoPlayer.setMediaController(new MediaController(this));
		// Indeterminate dialog that stays up until onPrepared or activityCleanup dismisses it.
		initializingDialog = ProgressDialog.show(this, "Buffering", "Please wait...", true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the stream is set and started again each time the activity
		// returns to the foreground.
		configurePlayer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showErrorDialog("", "", "", null, this);
		// Returning true keeps VideoView from showing its own error dialog and from calling
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activityCleanup();
	}

	private void configurePlayer() {
		String streamURL = "";
		int selectedChannelIndex = GlobalSettings.getSelectedChannel();
		int selectedChannelDVRItem = GlobalSettings.getSelectedDVRItem();
		Log.i("MediaPlayerActivity::playVideo()", " selectedChannelIndex "
				+ selectedChannelIndex + " selectedChannelDVRItem "
				+ selectedChannelDVRItem);
		Log.i("MediaPlayerActivity::playVideo()", " SCREEN LEVEL IS "
				+ GlobalSettings.getScreenLevel());
		// Same selection rule as MediaPlayerActivity: a DVR item is looked up from the user's
		// list, and a live channel from channelsList; an out-of-range index throws, and there is
		// no catch here.
		if (GlobalSettings.isPlayingDVR()) {
			Log.i("MediaPlayerActivity::playVideo()", " DVR_LISTING_SCREEN ");
			ChannelDTO channel = GlobalSettings.getUser()
					.getUserSubscribedChannels().get(selectedChannelIndex);
			DVRDTO dvrItem = channel.getDvrList().get(selectedChannelDVRItem);
			if (dvrItem != null) {
				streamURL = dvrItem.getDvrHLSStreamURL();
			}
		} else {
			Log.i("MediaPlayerActivity::playVideo()", " CHANNELS_LISTING_SCREEN ");
			ChannelDTO selectedChannel = channelsList
					.get(selectedChannelIndex);
			if (selectedChannel != null) {
				streamURL = selectedChannel.getChannelHLSStreamURL();
			}
		}
		videoPlayer.setVideoURI(Uri.parse(streamURL));
		// Removes the controller set in onCreate, so no on-screen controls are shown.
		videoPlayer.setMediaController(null);
		videoPlayer.setOnErrorListener(this);
		videoPlayer.setOnCompletionListener(this);
		// VideoView accepts start before preparation and begins playing once the stream is
		// prepared.
		videoPlayer.start();
		videoPlayer.requestFocus();
	}

	@Override
	public void showErrorDialog(String title, String message,
			String btn1Text, DialogInterface.OnClickListener listener,
			Context c) {
		Log.i("VideoPlayerActivity::showErrorDialog()", " showing Error Dialog");

		AlertDialog errorDialog = Dialogs.errorDialogOneButton(
				"Playback Error", "Error in playing video", "OK",
				new ServerConnectionDialogListener(), c);
		errorDialog.show();
	}

	private class ServerConnectionDialogListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.i("VideoPlayerActivity:ServerConnectionDialogListener::onClick()",
					" Exiting App...");
			activityCleanup();
		}
	}

	@Override
	public void dismissDialog() {
		// The null check and reset let both onPrepared and activityCleanup call this, with later
		// calls doing nothing.
		if (initializingDialog != null) {
			initializingDialog.dismiss();
			initializingDialog = null;
		}
	}

	@Override
	public void activityCleanup() {
		dismissDialog();
		finish();
	}

	@Override
	public void successMessage(String msg) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Playback stops before cleanup, and the default back handling still runs afterwards.
			videoPlayer.stopPlayback();
			activityCleanup();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		dismissDialog();
	}
}
