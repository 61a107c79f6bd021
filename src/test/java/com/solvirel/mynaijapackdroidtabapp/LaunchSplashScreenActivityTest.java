package com.solvirel.mynaijapackdroidtabapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchSplashScreenActivityTest {

	@Test
	public void withNothingSavedOpensLoginScreenAboutTwoSecondsAfterStart() {
		LaunchSplashScreenActivity splash = Robolectric.buildActivity(LaunchSplashScreenActivity.class)
				.setup().get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(UserLoginScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		UserLoginScreenActivity login = Robolectric.buildActivity(UserLoginScreenActivity.class, next)
				.setup().get();
		assertNotNull(login.findViewById(R.id.txtEmail));
		assertNotNull(login.findViewById(R.id.txtPassword));
		assertNotNull(login.findViewById(R.id.chkRememberPassword));
		assertNotNull(login.findViewById(R.id.buttonLogIn));
	}
}
