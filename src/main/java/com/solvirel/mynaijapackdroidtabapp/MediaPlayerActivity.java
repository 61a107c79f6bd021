/*
 * Plays the HLS stream of the user's selected live channel or recorded DVR item with a MediaPlayer
 * drawn on a SurfaceView. The surface lifecycle drives the player: surfaceCreated builds and
 * prepares a new player through playVideo, and surfaceDestroyed and onDestroy release it. Player
 * callbacks start playback, hide the buffering progress bar, show the error dialog or finish the
 * activity. Which stream plays comes from GlobalSettings: the selected channel index, the DVR item
 * index and the DVR flag. For DVR playback, a MediaController bound to this activity through
 * MediaPlayerControl forwards its transport calls to the current player.
 */
package com.solvirel.mynaijapackdroidtabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.solvirel.mynaijapackdroidtabapp.dto.ChannelDTO;
import com.solvirel.mynaijapackdroidtabapp.dto.DVRDTO;
import com.solvirel.mynaijapackdroidtabapp.manager.MessagesHandlerManager;
import com.solvirel.mynaijapackdroidtabapp.util.Dialogs;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

import java.util.ArrayList;

public class MediaPlayerActivity extends Activity implements IErrorHandler,
		IAsyncCommandHandler, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
		MediaController.MediaPlayerControl {

	private static final String TAG = "MediaPlayer";
	private SurfaceView mPreview;
	/**
	 * Captured once in onCreate and given to each new player as its display.
	 */
	private SurfaceHolder holder;
	/**
	 * Current player; null before the first surface is created and after releaseMediaPlayer.
	 */
	private MediaPlayer mMediaPlayer;
	private ArrayList<ChannelDTO> channelsList;
	/**
	 * Kept as a field, so when the chosen channel or DVR item is null it still holds the value an
	 * earlier playVideo call left, or null on the first call.
	 */
	private String path;
	private Handler handler;
	/**
	 * Created only on the DVR path and stays null for live channels; onTouchEvent checks the DVR
	 * flag before using it.
	 */
	private MediaController mcontroller;
	/**
	 * Buffering indicator: set to 0 here and in seekTo, set to 100 by onInfo, and hidden through
	 * dismissDialog.
	 */
	private ProgressBar bufferProgBar = null;
	protected ProgressDialog initializingDialog = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.videoplayer_surface);
		mPreview = (SurfaceView) findViewById(R.id.surface);
		holder = mPreview.getHolder();
		// Playback does not begin in onCreate; it waits for the surfaceCreated callback registered
		// here.
		holder.addCallback(this);

		GlobalSettings.setScreenLevel(GlobalSettings.VIDEO_PLAYER_SCREEN);
		handler = new MessagesHandlerManager(this);
		channelsList = GlobalSettings.getUser().getUserSubscribedChannels();
		bufferProgBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Keeps the progress bar drawn above the SurfaceView.
		bufferProgBar.bringToFront();
		bufferProgBar.setProgress(0);
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called");

	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
		// surfaceCreated plays the stream again with a new player.
		releaseMediaPlayer();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		playVideo();

	}

	/**
	 * Builds a fresh MediaPlayer each time the surface is created, releasing the earlier one first.
	 */
	private void playVideo() {

		// Both indexes are read again on every surface creation, so the stream follows whatever
		// GlobalSettings holds at that moment.
		int selectedChannelIndex = GlobalSettings.getSelectedChannel();
		int selectedChannelDVRItem = GlobalSettings.getSelectedDVRItem();

		Log.i("MediaPlayerActivity::playVideo()", " selectedChannelIndex "
				+ selectedChannelIndex + " selectedChannelDVRItem "
				+ selectedChannelDVRItem);

		try {
			Log.i("MediaPlayerActivity::playVideo()", " SCREEN LEVEL IS "
					+ GlobalSettings.getScreenLevel());
			// Drops any player left from an earlier surface before a new one is bound to holder.
			releaseMediaPlayer();
			mMediaPlayer = new MediaPlayer();
			// The display is set before prepareAsync so that frames go to this surface.
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			// The DVR path looks the channel up from the user's list again, not from channelsList.
			// Both indexes come from GlobalSettings, and an out-of-range index throws inside the
			// try and shows the playback error dialog.
			if (GlobalSettings.isPlayingDVR()) {
				Log.i("MediaPlayerActivity::playVideo()", " DVR_LISTING_SCREEN ");
				ChannelDTO channel = GlobalSettings.getUser()
						.getUserSubscribedChannels().get(selectedChannelIndex);
				DVRDTO dvrItem = channel.getDvrList().get(
						selectedChannelDVRItem);
				if (dvrItem != null) {
					path = dvrItem.getDvrHLSStreamURL();
				}
				// A new controller is built on each DVR playVideo call and anchored to the preview
				// so it appears over the video.
				mcontroller = new MediaController(this);
				mcontroller.setMediaPlayer(this);
				mcontroller.setAnchorView(mPreview);

				mcontroller.setEnabled(true);
			} else {
				Log.i("MediaPlayerActivity::playVideo()", " CHANNELS_LISTING_SCREEN ");
				ChannelDTO selectedChannel = channelsList
						.get(selectedChannelIndex);
				if (selectedChannel != null) {
					path = selectedChannel.getChannelHLSStreamURL();
				}
			}

			Log.d(TAG, "URL to play is " + path);
			mMediaPlayer.setDataSource(path);
			// The stream is prepared off the UI thread; onPrepared starts playback once it is ready.
			mMediaPlayer.prepareAsync();
			// Every exception, including a null path when the channel or DVR item was null, is
			// caught below and shows the playback error dialog.
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		} catch (Exception e) {
			Log.e(TAG, "CAUGHT EXCEPTION error: " + e.getMessage(), e);
			// The arguments are ignored; the dialog's OK button runs activityCleanup, which
			// finishes the activity.
			showErrorDialog("", "", "", null, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// the playback controls are only shown for DVR media
		if (GlobalSettings.isPlayingDVR()) {
			Log.i("MediaPlayerActivity::playVideo()", " DVR PLAYING SO SHOWING CONTROLS ");
			mcontroller.show();
		}
		// Returning false leaves the touch event unconsumed.
		return false;
	}

	public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");

		// A zero width or height means no usable size yet, so the surface and the progress bar are
		// left as they are.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height("
					+ height + ")");
			return;
		}

		// Only in portrait does the surface buffer take the video's size, for example 1280x720 for
		// a 1280x720 stream, and playback is started here as well as in onPrepared; in landscape
		// the surface keeps its layout size.
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPortrait) {
			holder.setFixedSize(width, height);
			startVideoPlayback();
		}

		dismissDialog();
	}

	/**
	 * playVideo registers this listener on the MediaPlayer. The arguments are ignored by
	 * showErrorDialog.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showErrorDialog("", "", "", null, this);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, " onInfo " + what + " " + extra);
		// Buffering start leaves the bar unchanged; buffering end or the first rendered frame
		// fills the bar and hides it.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			bufferProgBar.setProgress(100);
			dismissDialog();
			break;
		}
		return false;
	}

	@Override
	public void showErrorDialog(String title, String message,
			String btn1Text, DialogInterface.OnClickListener listener,
			Context c) {
		Log.i("VideoPlayerActivity::showErrorDialog()", " showing Error Dialog");

		// The title, message and button text passed in are replaced by fixed strings; only the
		// context c is used.
		AlertDialog errorDialog = Dialogs.errorDialogOneButton(
				"Playback Error", "Error in playing video", "OK",
				new ServerConnectionDialogListener(), c);
		errorDialog.show();
	}

	/**
	 * OK-button handler of the error dialog; it cleans up and finishes this activity.
	 */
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
		bufferProgBar.setVisibility(View.INVISIBLE);
		bufferProgBar.setEnabled(false);
	}

	/**
	 * The player, and with it the controls, is released before finish().
	 */
	@Override
	public void activityCleanup() {
		dismissDialog();
		releaseMediaPlayer();
		finish();
	}

	@Override
	public void successMessage(String msg) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs cleanup first, and the default key handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activityCleanup();
		}
		return super.onKeyDown(keyCode, event);
	}

	/******************* BEGIN METHODS FROM MEDIACONTROLLER.MEDIAPLAYERCONTROL ***************/

	@Override
	public void start() {
		// Transport calls act on the current player; the controller that makes them exists only on
		// the DVR path.
		mMediaPlayer.start();
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
	}

	@Override
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		Log.i("MediaPlayerActivity::seekTo()", " Starting Buffering again...");
		// A seek shows the progress bar again from 0; onInfo hides it when buffering ends or
		// rendering starts.
		bufferProgBar.setProgress(0);
		bufferProgBar.setEnabled(true);
		bufferProgBar.setVisibility(View.VISIBLE);
		mMediaPlayer.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// The controller is given 0 as the buffered percentage.
		return 0;
	}

	@Override
	public boolean canPause() {
		// Pause and both seek directions are always offered to the controller.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mMediaPlayer.getAudioSessionId();
	}

	/******************* END METHODS FROM MEDIACONTROLLER.MEDIAPLAYERCONTROL ***************/

	/*************** BEGIN MEDIAPLAYER.ONCOMPLETIONLISTENER **************/

	@Override
	public void onCompletion(MediaPlayer mplayer) {
		Log.i("MediaPlayerActivity::onCompletion()", " Exiting Player completed...");
		// The end of the stream finishes the activity.
		activityCleanup();
	}

	/*************** END MEDIAPLAYER.ONCOMPLETIONLISTENER **************/

	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
		// Starts as soon as preparation finishes, in any orientation.
		startVideoPlayback();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// A second release point after surfaceDestroyed; releaseMediaPlayer does nothing when the
		// player is already null.
		releaseMediaPlayer();
	}

	private void releaseMediaPlayer() {
		// The controls are hidden with the player, so that their updates never reach a released one.
		if (mcontroller != null) {
			mcontroller.hide();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Nulling the field turns repeated release calls into no-ops.
			mMediaPlayer = null;
		}
	}

	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// Called from onPrepared and, in portrait, from onVideoSizeChanged, so start can run twice
		// for one player.
		mMediaPlayer.start();
	}
}
