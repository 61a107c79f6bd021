/*
 * Tests two managers against RecordingActivity, a real Robolectric activity that implements both
 * callback interfaces and appends one string per callback to calls. That lets a test assert the
 * exact order of callbacks. MessagesHandlerManager is fed Messages built by message(), each with a
 * Bundle holding a command code, an error text and a response. LaunchNewActivityManager is run at
 * two screen levels set in GlobalSettings, and the test checks whether the screen was cleaned up
 * or finished.
 */
package com.solvirel.mynaijapackdroidtabapp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.solvirel.mynaijapackdroidtabapp.IAsyncCommandHandler;
import com.solvirel.mynaijapackdroidtabapp.IErrorHandler;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** MessagesHandlerManager's command codes and LaunchNewActivityManager's screen-level rule. */
@RunWith(RobolectricTestRunner.class)
public class ManagerRulesTest {

	/** A screen that records what the managers ask of it. */
	public static class RecordingActivity extends Activity implements IErrorHandler, IAsyncCommandHandler {
		/**
		 * Each entry is the callback's name, followed by a colon and its text for the two
		 * callbacks that take one, e.g. "error:Refused".
		 */
		final List<String> calls = new ArrayList<>();

		@Override
		public void showErrorDialog(String title, String errorDescription, String btn1Text,
				DialogInterface.OnClickListener btn1Listener, Context context) {
			calls.add("error:" + errorDescription);
		}

		@Override
		public void successMessage(String actionSuccessful) {
			calls.add("success:" + actionSuccessful);
		}

		@Override
		public void dismissDialog() {
			calls.add("dismiss");
		}

		@Override
		public void activityCleanup() {
			calls.add("cleanup");
		}
	}

	@Test
	public void handlerSendsEachCommandCodeToItsCallAndUnknownOrMissingCodesToTheErrorDialog() {
		RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		MessagesHandlerManager handler = new MessagesHandlerManager(screen);

		// A message with no command code must still reach the error dialog, carrying its ERR_KEY
		// text.
		handler.handleMessage(message(null, "Refused", null));
		handler.handleMessage(message(MessagesHandlerManager.SUCCESS, null, "done"));
		handler.handleMessage(message(MessagesHandlerManager.DISMISS, null, null));
		handler.handleMessage(message(MessagesHandlerManager.CLEANUP, null, null));
		handler.handleMessage(message(42, null, null));

		// String concatenation turns a null description into "error:null". The expected bare
		// "error:" for code 42 therefore means the handler passes an empty description for an
		// unknown code, not the null ERR_KEY value.
		assertEquals(List.of("error:Refused", "success:done", "dismiss", "cleanup", "error:"), screen.calls);
	}

	@Test
	public void launcherAsksAChannelListToCleanUpAndFinishesAnyOtherScreen() {
		RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		// The Intent's target plays no part in the assertions; only the recorded callbacks and
		// isFinishing are checked.
		Intent next = new Intent(screen, RecordingActivity.class);

		GlobalSettings.setScreenLevel(GlobalSettings.CHANNELS_LISTING_SCREEN);
		// At the channel-list level the launcher calls activityCleanup once and leaves the screen
		// running.
		new LaunchNewActivityManager(next, screen, null).run();
		assertEquals(List.of("cleanup"), screen.calls);
		assertFalse(screen.isFinishing());

		GlobalSettings.setScreenLevel(GlobalSettings.LOGIN_SCREEN);
		// At the login level no further callback is recorded, so the list still holds only the
		// first cleanup. The screen is finished instead.
		new LaunchNewActivityManager(next, screen, null).run();
		assertEquals(List.of("cleanup"), screen.calls);
		assertTrue(screen.isFinishing());
	}

	/**
	 * code is boxed so that null can mean "no CMD_KEY entry" rather than a real command code. The
	 * error and response strings are put even when null.
	 */
	private static Message message(Integer code, String error, String response) {
		Bundle data = new Bundle();
		if (code != null) {
			data.putInt(MessagesHandlerManager.CMD_KEY, code);
		}
		data.putString(MessagesHandlerManager.ERR_KEY, error);
		data.putString(MessagesHandlerManager.CMD_RESPONSE, response);
		Message msg = new Message();
		msg.setData(data);
		return msg;
	}
}
