/*
 * Tests, under Robolectric, the launcher activity. With nothing saved, it opens the login screen a
 * little over 2 s after start, and leaving it during that delay cancels the start until it is
 * resumed. With remember-me details saved, it logs in by itself and opens the channel list, or
 * shows the service's error and then the login screen. Time is driven by idling the main looper
 * for set spans, so the delay is pinned to within 150 ms. Only the two saved-login tests start the
 * service.
 */
package com.solvirel.mynaijapackdroidtabapp;

import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.waitForStartedActivity;
import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Starting the app and logging in with saved details, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchSplashScreenActivityTest {

	@Before
	public void setUp() throws Exception {
		// Resets the app's static state, so a user or flags left by another test do not leak into
		// this one.
		AppTestSupport.resetApp();
	}

	@Test
	public void withNothingSavedOpensLoginScreenAboutTwoSecondsAfterStart() {
		LaunchSplashScreenActivity splash = Robolectric.buildActivity(LaunchSplashScreenActivity.class)
				.setup().get();

		// At 2000 ms nothing has started and the splash is still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());

		// By 2150 ms the login screen has started and the splash is finishing, so the delay lies
		// between 2000 and 2150 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(UserLoginScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Built from the splash's own intent, to check that the login layout has all four
		// controls.
		UserLoginScreenActivity login = Robolectric.buildActivity(UserLoginScreenActivity.class, next)
				.setup().get();
		assertNotNull(login.findViewById(R.id.txtEmail));
		assertNotNull(login.findViewById(R.id.txtPassword));
		assertNotNull(login.findViewById(R.id.chkRememberPassword));
		assertNotNull(login.findViewById(R.id.buttonLogIn));
	}

	@Test
	public void leavingTheSplashWithinItsDelayOpensNothingAndItsReturnOpensOneLoginScreen() {
		ActivityController<LaunchSplashScreenActivity> controller =
				Robolectric.buildActivity(LaunchSplashScreenActivity.class).setup();
		LaunchSplashScreenActivity splash = controller.get();

		// Paused 1 s into the delay; 3 s more is well past the 2 s mark, yet nothing starts, so
		// pausing cancels the pending start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// Resuming schedules the start again from zero: 2100 ms later exactly one login screen has
		// started, since a peek after the get finds no second one.
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertNotNull(shadowOf(splash).getNextStartedActivity());
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	@Test
	public void savedLoginOpensChannelListAndFinishesSplash() throws Exception {
		// Needed here for the automatic login with the saved details.
		AppTestSupport.startService();
		LaunchSplashScreenActivity splash = AppTestSupport.startSplashWithSavedLogin(AppTestSupport.PASSWORD);

		// The progress dialog the saved-login path shows while it logs in.
		AlertDialog initializing = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(initializing instanceof ProgressDialog);
		assertEquals("Initializing Application", shadowOf(initializing).getTitle());

		waitForStartedActivity(splash, ChannelListingScreenActivity.class);
		assertTrue(splash.isFinishing());
		// By the time the channel list opens, the splash is finishing and its dialog is closed.
		assertFalse(initializing.isShowing());
	}

	@Test
	public void wrongSavedPasswordShowsServiceMessageAndOkOpensLoginScreen() throws Exception {
		AppTestSupport.startService();
		// A password the service rejects.
		LaunchSplashScreenActivity splash = AppTestSupport.startSplashWithSavedLogin("wrong-password");

		// Waits until the progress dialog is replaced by the error.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the service's text as returned, with its Error: prefix.
		assertEquals("Error: Invalid email or password", shadowOf(error).getMessage());
		// Nothing opens until OK is pressed.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStartedActivity(splash, UserLoginScreenActivity.class);
		assertTrue(splash.isFinishing());
	}
}
