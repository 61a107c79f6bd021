/*
 * Tests, under Robolectric, leaving the recordings screen and the app's two players:
 * MediaPlayerActivity, which drives a MediaPlayer on a SurfaceView, and VideoPlayerActivity, built
 * on a VideoView. ShadowMediaPlayer takes the place of real playback. Each test first registers,
 * for a stream address, either a MediaInfo (length, preparation delay, scheduled info or error
 * events) or an exception, then advances the main looper's clock so those events fire. The create
 * listener set in setUp keeps the shadow of the latest player, so a test that causes a new player
 * reads it from the same field.
 */
package com.solvirel.mynaijapackdroidtabapp;

import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.loginToChannelList;
import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.openRecordings;
import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** Leaving the recordings, and both players: MediaPlayerActivity and VideoPlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class DvrAndPlayersTest {
	/**
	 * Addresses the service gives for the second channel and for the second recording of the first
	 * channel; ShadowMediaPlayer matches registered MediaInfo to a player by address.
	 */
	private static final String LIVE_MOVIES = "http://tv-service.example/live/movies.m3u8";
	private static final String EVENING_NEWS = "http://tv-service.example/dvr/news-pm.m3u8";

	/**
	 * Shadow of the most recently created MediaPlayer, replaced each time the app creates another
	 * one.
	 */
	private ShadowMediaPlayer player;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startService();
		AppTestSupport.resetApp();
		// Set before each test, so players from an earlier test do not overwrite the field.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
	}

	@Test
	public void backButtonAndBackKeyLeaveTheRecordingsForTheChannelList() throws Exception {
		ChannelListingScreenActivity list = loginToChannelList();

		ChannelDVRListingScreenActivity dvr = openRecordings(list);
		dvr.findViewById(R.id.backBtn).performClick();
		assertTrue(dvr.isFinishing());

		dvr = openRecordings(list);
		// onKeyDown is called directly, so only the activity's own back handling is exercised.
		dvr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dvr.isFinishing());
		// Leaving the recordings must not close the list beneath them.
		assertFalse(list.isFinishing());
	}

	@Test
	public void liveChannelPreparesOffTheUiThreadPlaysItsHlsAddressAndTheStreamsEndClosesThePlayer()
			throws Exception {
		// MediaInfo(1000, 300): a stream 1 s long that takes 300 ms to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE_MOVIES), new MediaInfo(1000, 300));
		MediaPlayerActivity media = playLiveMovies();

		assertEquals(DataSource.toDataSource(LIVE_MOVIES), player.getDataSource());
		// Still PREPARING right after the surface is created, so prepare was started
		// asynchronously and did not block the UI thread.
		assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
		// Once the 300 ms of preparation pass, the app starts playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// 1100 ms more runs past the 1000 ms length, and the end of the stream finishes the
		// activity and releases the player, which shows as END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(media.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void recordingPlaysWithControlsOnATouchForEveryRecordingAndASeekShowsBuffering() throws Exception {
		// A 60 s recording with no preparation delay that reports the start of rendering 100 ms
		// in.
		MediaInfo evening = new MediaInfo(60000, 0);
		evening.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EVENING_NEWS), evening);
		ChannelListingScreenActivity list = loginToChannelList();
		ChannelDVRListingScreenActivity dvr = openRecordings(list);

		shadowOf((GridView) dvr.findViewById(R.id.dvr_list_view)).performItemClick(1);
		MediaPlayerActivity media = startPlayer(waitForStartedActivity(dvr, MediaPlayerActivity.class));
		assertEquals(DataSource.toDataSource(EVENING_NEWS), player.getDataSource());
		// After rendering starts, the buffering spinner is hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View buffering = media.findViewById(R.id.progressBar1);
		assertEquals(View.INVISIBLE, buffering.getVisibility());

		// The media controller appears as one extra window in the window manager, so the window
		// count shows whether the touch opened it.
		int windows = windowCount(media);
		touch(media);
		assertEquals(windows + 1, windowCount(media));

		// A seek brings the buffering spinner back.
		media.seekTo(30000);
		assertEquals(View.VISIBLE, buffering.getVisibility());

		media.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(media.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		// The controls that the touch showed update no more once the player is released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// The first recording's address needs its own MediaInfo before its player prepares.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://tv-service.example/dvr/news-am.m3u8"),
				new MediaInfo(60000, 0));
		// A second player, for a different recording, must also show its controls on a touch.
		shadowOf((GridView) dvr.findViewById(R.id.dvr_list_view)).performItemClick(0);
		MediaPlayerActivity first = startPlayer(waitForStartedActivity(dvr, MediaPlayerActivity.class));
		windows = windowCount(first);
		touch(first);
		assertEquals(windows + 1, windowCount(first));
	}

	@Test
	public void anErrorDuringPlaybackShowsPlaybackErrorWhoseOkClosesThePlayer() throws Exception {
		MediaInfo failing = new MediaInfo(60000, 0);
		// A generic error 500 ms into playback, which the 600 ms idle below passes.
		failing.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE_MOVIES), failing);
		MediaPlayerActivity media = playLiveMovies();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Until OK is pressed, the error only shows a dialog and the player stays open.
		assertFalse(media.isFinishing());
		okOnPlaybackErrorCloses(media);
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void aStreamThatCannotBeOpenedShowsPlaybackErrorWhoseOkClosesThePlayer() throws Exception {
		// setDataSource throws this exception, so the stream cannot be opened at all, and the same
		// Playback Error dialog must appear.
		ShadowMediaPlayer.addException(DataSource.toDataSource(LIVE_MOVIES), new IOException("unreachable"));
		MediaPlayerActivity media = playLiveMovies();

		okOnPlaybackErrorCloses(media);
	}

	@Test
	public void aDestroyedSurfaceReleasesThePlayerAndASurfaceCreatedAgainPlaysTheStreamOnce() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE_MOVIES), new MediaInfo(60000, 0));
		MediaPlayerActivity media = playLiveMovies();
		// Kept aside, because recreating the surface makes a new player and the field is replaced.
		ShadowMediaPlayer earlier = player;

		ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder(media);
		// Calls the app's surface callbacks as the system would when the surface goes away.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		// The old player is released as soon as its surface is destroyed.
		assertEquals(ShadowMediaPlayer.State.END, earlier.getState());
		createSurface(media);

		// The new player, made for the new surface, is started on the same address.
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(LIVE_MOVIES), player.getDataSource());
	}

	@Test
	public void videoViewPlayerPlaysSelectedChannelAndAnErrorShowsPlaybackErrorWhoseOkClosesIt()
			throws Exception {
		ChannelListingScreenActivity list = loginToChannelList();
		// Selects the movies channel; the intent below carries no extras, so the player must take
		// the address from the selection this tap stores.
		shadowOf((ListView) list.findViewById(R.id.channelsList)).performItemClick(1);

		VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(list, VideoPlayerActivity.class)).setup().get();
		VideoView view = video.findViewById(R.id.player);
		assertEquals(LIVE_MOVIES, shadowOf(view).getVideoURIString());

		// No real playback happens, so the error is raised by calling the listener the activity
		// set.
		shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		okOnPlaybackErrorCloses(video);
	}

	@Test
	public void videoViewPlayersEndClosesItWithNoErrorDialog() throws Exception {
		loginToChannelList();
		// Opened without a tap, so the channel is selection 0, as resetApp left it.
		VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
		// The dialog the player shows as it opens.
		AlertDialog buffering = ShadowAlertDialog.getLatestAlertDialog();

		shadowOf((VideoView) video.findViewById(R.id.player)).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isFinishing());
		// The end of the stream opens no other dialog: the latest one is still the same, now
		// closed.
		assertSame(buffering, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(buffering.isShowing());
	}

	/** Logs in, taps the live movies channel and opens its player. */
	private MediaPlayerActivity playLiveMovies() throws Exception {
		ChannelListingScreenActivity list = loginToChannelList();
		shadowOf((ListView) list.findViewById(R.id.channelsList)).performItemClick(1);
		return startPlayer(waitForStartedActivity(list, MediaPlayerActivity.class));
	}

	/** Opens the player and, as the device would, creates its surface. */
	private MediaPlayerActivity startPlayer(Intent intent) {
		// setup takes the activity through create, start and resume, but no surface gets created,
		// so createSurface follows.
		MediaPlayerActivity media = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
		createSurface(media);
		return media;
	}

	private static void createSurface(MediaPlayerActivity media) {
		ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder(media);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Idling runs whatever the callbacks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowSurfaceView.FakeSurfaceHolder surfaceHolder(MediaPlayerActivity media) {
		return shadowOf((SurfaceView) media.findViewById(R.id.surface)).getFakeSurfaceHolder();
	}

	/** Checks that the latest dialog is the playback error, and that its OK closes the activity. */
	private static void okOnPlaybackErrorCloses(Activity activity) {
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Playback Error", shadowOf(error).getTitle());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	private static void touch(Activity activity) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int windowCount(Activity activity) {
		// Counts each view added through the activity's window manager, popups such as the media
		// controller included.
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size();
	}
}
