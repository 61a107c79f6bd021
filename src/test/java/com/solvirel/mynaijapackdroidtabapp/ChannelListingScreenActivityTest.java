/*
 * Tests, under Robolectric, the channel list reached by logging in against the local TV service.
 * They cover its greeting, its rows and fetched logos, the image cache after a download cut short,
 * the recordings screen and its reuse of a fetched list, an error from the service, logout, the
 * back key and the keep-alive thread. Before each test the service is started if needed and the
 * app's static state is reset, so no test sees another's session. Most tests drive the app through
 * the login screen, then idle the main looper while the app's worker threads run.
 */
package com.solvirel.mynaijapackdroidtabapp;

import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.loginToChannelList;
import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.openRecordings;
import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.waitForStartedActivity;
import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvirel.mynaijapackdroidtabapp.dao.UserSessionManager;
import com.solvirel.mynaijapackdroidtabapp.dto.ChannelDTO;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;
import com.solvirel.mynaijapackdroidtabapp.util.ImageLoader;
import com.solvirel.mynaijapackdroidtabapp.util.cachefactory.FileCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

/** The channel list, a channel's recordings, logout and keep-alive, from the channel list. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListingScreenActivityTest {

	@Before
	public void setUp() throws Exception {
		// Order matters: resetApp may log the last session out at the service, so the service must
		// be listening first.
		AppTestSupport.startService();
		AppTestSupport.resetApp();
	}

	@Test
	public void showsGreetingAndARowPerSubscribedChannelWithItsFetchedLogo() throws Exception {
		ChannelListingScreenActivity list = loginToChannelList();

		assertEquals("Hi Ada", ((TextView) list.findViewById(R.id.txtFirstName)).getText().toString());
		ListView channels = list.findViewById(R.id.channelsList);
		// The list view builds no row views until populated, so this is needed before counting its
		// children.
		shadowOf(channels).populateItems();
		// One row for each of the three channels the service returns for the test account.
		assertEquals(3, channels.getChildCount());
		String[] names = {"News 24", "Movie Time", "Sport One"};
		for (int i = 0; i < names.length; i++) {
			TextView name = channels.getChildAt(i).findViewById(R.id.channel_name);
			assertEquals(names[i], name.getText().toString());
		}
		// The service's logos are 64 px wide, no_logo 48 px.
		ImageView logo = channels.getChildAt(0).findViewById(R.id.channel_logo);
		// Logos load on ImageLoader's threads, so this waits; the 64 px width tells the fetched
		// logo apart from the 48 px no_logo image.
		waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
		// Once the logos are fetched and decoded, no file in the cache stays open.
		waitUntil(() -> noFileOpenIn(list.getCacheDir()));
	}

	@Test
	public void aLogoDownloadCutShortLeavesNoFileInTheCache() throws Exception {
		ChannelListingScreenActivity list = loginToChannelList();
		// Port 0 lets the system choose a free port, so this one-shot server does not clash with
		// the service on port 80.
		try (ServerSocket server = new ServerSocket(0)) {
			String url = "http://localhost:" + server.getLocalPort() + "/logo.png";
			// The file that ImageLoader's own FileCache picks for this address: the address's
			// string hash as the name, in the context's cache folder.
			File cached = new FileCache(list).getFile(url);
			// Sends a part of the logo, then, once the app has started its cache file, resets the connection.
			Thread cutShort = new Thread(() -> {
				// The request is read first, so the reply follows it.
				try (Socket client = server.accept()) {
					client.getInputStream().read(new byte[1024]);
					// The header promises 1000 bytes of body but only a few are sent, so the app's
					// read of the body ends early.
					client.getOutputStream().write(
							"HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n\u0089PNG".getBytes(StandardCharsets.ISO_8859_1));
					// Waits up to 250 × 20 ms = 5 s for the app to create the cache file, so the
					// reset lands during the write and not before the file exists.
					for (int i = 0; i < 250 && !cached.exists(); i++) {
						Thread.sleep(20);
					}
					// A linger time of zero makes close send a TCP reset instead of a normal end
					// of stream, so the app's read fails with an error.
					client.setSoLinger(true, 0);
				} catch (IOException | InterruptedException e) {
					throw new IllegalStateException(e);
				}
			});
			cutShort.start();
			ImageLoader loader = new ImageLoader(list);
			loader.DisplayImage(url, new ImageView(list));

			// A bounded join, so a hung server thread cannot stall the test.
			cutShort.join(5000);
			// Reads the loader's private executor by reflection, because its completed-task count
			// is the only sign that the download job has ended.
			Field workers = ImageLoader.class.getDeclaredField("executorService");
			workers.setAccessible(true);
			ThreadPoolExecutor executor = (ThreadPoolExecutor) workers.get(loader);
			// One completed task means the download attempt, with whatever cleanup it does, is
			// over, so the check below does not race it.
			waitUntil(() -> executor.getCompletedTaskCount() == 1);
			assertFalse(cached.exists());
		}
	}

	private static boolean noFileOpenIn(File folder) {
		// Each entry in /proc/self/fd is a symbolic link to a file this JVM holds open, so this
		// check works only on Linux.
		try (Stream<Path> openFiles = Files.list(Paths.get("/proc/self/fd"))) {
			return openFiles.map(ChannelListingScreenActivityTest::openedPath)
					.noneMatch(path -> path.startsWith(folder.getPath()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String openedPath(Path fd) {
		try {
			return Files.readSymbolicLink(fd).toString();
		} catch (IOException e) {
			// A descriptor can close between listing and reading it; such an entry counts as an
			// empty path and matches no folder.
			return "";
		}
	}

	@Test
	public void channelWithRecordingsOpensTheirGridAndASecondOpenFetchesNothing() throws Exception {
		ChannelListingScreenActivity list = loginToChannelList();

		ChannelDVRListingScreenActivity dvr = openRecordings(list);
		GridView grid = dvr.findViewById(R.id.dvr_list_view);
		shadowOf(grid).populateItems();
		// The first channel has two recordings at the service.
		assertEquals(2, grid.getChildCount());
		View first = grid.getChildAt(0);
		assertEquals("Morning News", ((TextView) first.findViewById(R.id.dvr_name)).getText().toString());
		assertEquals("The morning bulletin",
				((TextView) first.findViewById(R.id.dvr_description)).getText().toString());
		assertNotNull(((ImageView) first.findViewById(R.id.dvr_logo)).getDrawable());

		// The recordings list as first fetched; after a second open it must be the same object,
		// which shows the app did not fetch and replace it.
		ChannelDTO news = GlobalSettings.getUser().getUserSubscribedChannels().get(0);
		ArrayList<?> fetched = news.getDvrList();
		openRecordings(list);
		assertSame(fetched, news.getDvrList());
	}

	@Test
	public void refusedRecordingsListShowsServiceMessageAndOkClosesChannelList() throws Exception {
		ChannelListingScreenActivity list = loginToChannelList();
		// The session is ended at the service without the app knowing, so the recordings request
		// fails with the service's message.
		UserSessionManager.getInstance().doUserLogout(GlobalSettings.getUser());

		shadowOf((ListView) list.findViewById(R.id.channelsList)).performItemClick(0);
		ProgressDialog loading = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The error replaces the progress dialog as the latest dialog, so waiting for a different
		// latest dialog waits for the reply.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != loading);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("Session is not live", shadowOf(error).getMessage());

		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
		assertTrue(list.isFinishing());
		// OK closes the list without starting any other screen.
		assertNull(shadowOf(list).peekNextStartedActivity());
	}

	@Test
	public void logoutEndsSessionAndKeepAliveAndReturnsToLoginScreen() throws Exception {
		ChannelListingScreenActivity list = loginToChannelList();
		String sessionId = GlobalSettings.getUser().getSessionID();
		// Taken before logout, because the test later expects the shared field to be cleared.
		Thread keepAlive = GlobalSettings.getUserKeepAliveThread();

		list.findViewById(R.id.logoutBtn).performClick();

		waitUntil(list::isFinishing);
		// A bounded join, so a keep-alive thread that never stops fails the assertion below
		// instead of hanging the test.
		keepAlive.join(5000);
		assertFalse(keepAlive.isAlive());
		assertNull(GlobalSettings.getUserKeepAliveThread());
		// The old session id is refused afterwards, which shows the logout ended the session at
		// the service.
		assertTrue(UserSessionManager.getInstance().sendKeepAlive(sessionId).startsWith("Error"));
	}

	@Test
	public void backKeyOnAListOpenedBySplashLogsOutToANewLoginScreen() throws Exception {
		// Reached through the splash, unlike loginToChannelList, where the login screen marks the
		// list as not loaded from the splash.
		LaunchSplashScreenActivity splash = AppTestSupport.startSplashWithSavedLogin(AppTestSupport.PASSWORD);
		Intent opened = waitForStartedActivity(splash, ChannelListingScreenActivity.class);
		ChannelListingScreenActivity list = Robolectric.buildActivity(ChannelListingScreenActivity.class, opened)
				.setup().get();

		// Both the down and the up event are sent, as a real key press would send them.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog loggingOut = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Logging Out", shadowOf(loggingOut).getTitle());
		// The list stays open until the logout has finished.
		assertFalse(list.isFinishing());

		waitForStartedActivity(list, UserLoginScreenActivity.class);
		assertFalse(loggingOut.isShowing());
		assertTrue(list.isFinishing());
	}

	@Test
	public void keepAlivePingsAtOnceOnAnInterruptAndEndsWhenTheSessionIsDead() throws Exception {
		loginToChannelList();
		Thread keepAlive = GlobalSettings.getUserKeepAliveThread();

		// The interrupt wakes the keep-alive early; with the session live it pings and returns to
		// a timed wait, so it stays alive.
		keepAlive.interrupt();
		waitUntil(() -> keepAlive.getState() == Thread.State.TIMED_WAITING);
		assertTrue(keepAlive.isAlive());

		// With the session ended, the ping that the next interrupt triggers fails, and the thread
		// ends and clears the shared field.
		UserSessionManager.getInstance().doUserLogout(GlobalSettings.getUser());
		keepAlive.interrupt();
		keepAlive.join(5000);
		assertFalse(keepAlive.isAlive());
		assertNull(GlobalSettings.getUserKeepAliveThread());
	}
}
