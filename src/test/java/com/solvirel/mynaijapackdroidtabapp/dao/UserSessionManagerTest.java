/*
 * Calls UserSessionManager's login, logout and keep-alive after AppTestSupport.stopService, and
 * checks the error text each one returns. Login reports the connection failure through its session
 * ID field, and logout with a null session gives its own no-user text.
 */
package com.solvirel.mynaijapackdroidtabapp.dao;

import static org.junit.Assert.assertEquals;

import com.solvirel.mynaijapackdroidtabapp.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {

	@Test
	public void unreachableServiceGivesErrorTextsThatFailLoginAndEndKeepAlive() {
		AppTestSupport.stopService();
		UserSessionManager usm = UserSessionManager.getInstance("ada@example.com", "ada-secret", "device");

		assertEquals("Error: Error in connecting to Server", usm.doUserLogin().getSessionID());
		assertEquals("Error:: No User logged in", usm.doUserLogout(null));
		assertEquals("Error: Error in connecting to Server", usm.sendKeepAlive("s1"));
	}
}
