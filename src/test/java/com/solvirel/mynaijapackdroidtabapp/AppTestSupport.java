package com.solvirel.mynaijapackdroidtabapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.solvirel.mynaijapackdroidtabapp.dao.UserSessionManager;
import com.solvirel.mynaijapackdroidtabapp.dto.UserSession;
import com.solvirel.mynaijapackdroidtabapp.util.AppPreferencesSolvirel;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in TV service (stubs/TvService.java) once for the test JVM, gives each test
 * the app's static state as a fresh start has it, and waits for the app's worker threads.
 */
public final class AppTestSupport {
	static final String EMAIL = "ada@example.com";
	static final String PASSWORD = "ada-secret";

	private AppTestSupport() {}

	/** Starts the service as a child process, stopped when the test JVM exits. */
	static synchronized void startService() throws Exception {
		// A service already answering on port 80 is reused, whether an earlier test class or
		// something else started it.
		if (serviceListening()) {
			return;
		}
		// The single-file source runs with the same Java installation as the tests.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process service = new ProcessBuilder(java, "stubs/TvService.java")
				.redirectErrorStream(true).redirectOutput(new File("target/tv-service.log")).start();
		// The child is destroyed when the test JVM exits, so no run leaves it behind.
		Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
		// Polls up to 300 times, 100 ms apart, so about 30 seconds before failing.
		for (int i = 0; i < 300 && !serviceListening(); i++) {
			Thread.sleep(100);
		}
		if (!serviceListening()) {
			fail("the stand-in TV service did not start; see target/tv-service.log");
		}
	}

	/** Stops the service that this JVM started, so that it cannot be reached; startService starts it again. */
	public static synchronized void stopService() {
		// Children are matched by a command line containing "TvService". The join waits until each
		// has exited, so the port is closed on return.
		ProcessHandle.current().children()
				.filter(process -> process.info().commandLine().orElse("").contains("TvService"))
				.forEach(process -> {
					process.destroy();
					process.onExit().join();
				});
	}

	private static boolean serviceListening() {
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Ends the last test's session and resets what a new process would start with. */
	static void resetApp() throws Exception {
		// The thread is taken before it is stopped, so it can still be joined here.
		Thread keepAlive = GlobalSettings.getUserKeepAliveThread();
		// Logging-out is on while the keep-alive stops and the session ends, and is cleared
		// afterwards.
		GlobalSettings.setLoggingOut(true);
		GlobalSettings.stopUserKeepAliveThread();
		if (keepAlive != null) {
			keepAlive.join(5000);
		}
		UserSession user = GlobalSettings.getUser();
		// Only a user with a session id is logged out at the service. A default UserSession has an
		// empty id.
		if (user != null && !user.getSessionID().isEmpty()) {
			UserSessionManager.getInstance().doUserLogout(user);
		}
		GlobalSettings.setUser(null);
		GlobalSettings.setLoggingOut(false);
		GlobalSettings.setChannelListingLoadedFromSplashScreen(false);
		GlobalSettings.setPlayingDVR(false);
		GlobalSettings.setSelectedChannel(0);
		GlobalSettings.setSelectedDVRItem(0);
		GlobalSettings.setErrMessage("");
		// The static appPrefs field is cleared by reflection, as a new process would have it.
		Field prefs = AppPreferencesSolvirel.class.getDeclaredField("appPrefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	/** Runs the main looper until the condition holds, while the app's threads do their part. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds at 20 ms or more each, about 20 seconds. Idling the main looper runs
		// what the app's threads posted to it.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static Intent waitForStartedActivity(Activity activity, Class<? extends Activity> expected)
			throws InterruptedException {
		// peek leaves the intent queued; getNextStartedActivity then takes it.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static UserLoginScreenActivity fillLoginScreen(String email, String password) {
		// setup runs create, start and resume.
		UserLoginScreenActivity login = Robolectric.buildActivity(UserLoginScreenActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtEmail)).setText(email);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		return login;
	}

	/** Logs in through the login screen and opens the channel list that it starts. */
	static ChannelListingScreenActivity loginToChannelList() throws InterruptedException {
		UserLoginScreenActivity login = fillLoginScreen(EMAIL, PASSWORD);
		login.findViewById(R.id.buttonLogIn).performClick();
		Intent next = waitForStartedActivity(login, ChannelListingScreenActivity.class);
		return Robolectric.buildActivity(ChannelListingScreenActivity.class, next).setup().get();
	}


	/** Taps the first channel, which has recordings, and opens the DVR screen that it starts. */
	static ChannelDVRListingScreenActivity openRecordings(ChannelListingScreenActivity list)
			throws InterruptedException {
		// Row 0 is the channel that has recordings.
		shadowOf((ListView) list.findViewById(R.id.channelsList)).performItemClick(0);
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading instanceof ProgressDialog);
		assertEquals("Loading DVR List ", shadowOf(loading).getTitle());
		Intent next = waitForStartedActivity(list, ChannelDVRListingScreenActivity.class);
		assertFalse(loading.isShowing());
		return Robolectric.buildActivity(ChannelDVRListingScreenActivity.class, next).setup().get();
	}

	/** Starts the app with remember-me, the test email and this password saved, and lets its delay pass. */
	static LaunchSplashScreenActivity startSplashWithSavedLogin(String password) {
		AppPreferencesSolvirel.initializeAppPreference(RuntimeEnvironment.getApplication());
		AppPreferencesSolvirel.setRememberMe(true);
		AppPreferencesSolvirel.setEmail(EMAIL);
		AppPreferencesSolvirel.setPassword(password);
		LaunchSplashScreenActivity splash = Robolectric.buildActivity(LaunchSplashScreenActivity.class)
				.setup().get();
		// 2100 ms passes the splash delay. The splash test shows nothing started at 2000 ms and
		// the login screen at 2150 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return splash;
	}
}
