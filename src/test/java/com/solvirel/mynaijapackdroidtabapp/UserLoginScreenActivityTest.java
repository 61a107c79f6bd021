/*
 * Drives UserLoginScreenActivity under Robolectric. Each test fills the email and password fields
 * through AppTestSupport and clicks the log-in button. It then checks which activity was started,
 * which dialogs are showing and what AppPreferencesSolvirel holds afterwards. setUp calls
 * AppTestSupport.startService and then resetApp before every test, so each test begins from the
 * state those two calls set up.
 */
package com.solvirel.mynaijapackdroidtabapp;

import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.EMAIL;
import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.PASSWORD;
import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.fillLoginScreen;
import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.waitForStartedActivity;
import static com.solvirel.mynaijapackdroidtabapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.CheckBox;

import com.solvirel.mynaijapackdroidtabapp.util.AppPreferencesSolvirel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Logging in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginScreenActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startService();
		AppTestSupport.resetApp();
	}

	@Test
	public void loginWithRememberMeOpensChannelListAndSavesDetailsForNextStart() throws Exception {
		UserLoginScreenActivity login = fillLoginScreen(EMAIL, PASSWORD);
		((CheckBox) login.findViewById(R.id.chkRememberPassword)).setChecked(true);

		login.findViewById(R.id.buttonLogIn).performClick();

		// The started ChannelListingScreenActivity is waited for rather than checked right after
		// the click. The login screen must also stay unfinished, and with the box ticked the
		// email, password and remember-me flag must all be stored.
		waitForStartedActivity(login, ChannelListingScreenActivity.class);
		assertFalse(login.isFinishing());
		assertTrue(AppPreferencesSolvirel.getRememberMe(false));
		assertEquals(EMAIL, AppPreferencesSolvirel.getEmail(""));
		assertEquals(PASSWORD, AppPreferencesSolvirel.getPassword(""));
	}

	@Test
	public void aPasswordWithUrlReservedCharactersLogsIn() throws Exception {
		// If sent unencoded in a query string, '&' would split the value and '+' would read as a
		// space. The test only requires that the channel list still opens with such a password.
		UserLoginScreenActivity login = fillLoginScreen("ben@example.com", "b&n+secret");

		login.findViewById(R.id.buttonLogIn).performClick();

		waitForStartedActivity(login, ChannelListingScreenActivity.class);
	}

	@Test
	public void wrongPasswordShowsServiceMessage() throws Exception {
		UserLoginScreenActivity login = fillLoginScreen(EMAIL, "wrong-password");

		login.findViewById(R.id.buttonLogIn).performClick();

		// The latest dialog right after the click is taken to be the progress dialog. The wait
		// ends when a newer dialog replaces it, and that dialog must carry the service's error
		// text. By then the progress dialog must be hidden and no activity started.
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		assertEquals("Error: Invalid email or password",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(progress.isShowing());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void emptyPasswordShowsMessageAndSendsNothing() {
		UserLoginScreenActivity login = fillLoginScreen(EMAIL, "");

		login.findViewById(R.id.buttonLogIn).performClick();

		// Nothing is awaited here. The click must show exactly one dialog, a plain AlertDialog
		// rather than a ProgressDialog, and remember-me must stay false.
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(message instanceof ProgressDialog);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(AppPreferencesSolvirel.getRememberMe(false));
	}
}
