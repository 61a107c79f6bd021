/*
 * Holds process-wide static state shared by activities and worker threads. This covers the
 * signed-in UserSession, screen level constants and the current level, and the selected channel
 * and DVR values. It also keeps an error message, the keep-alive thread, the device UDID, and
 * flags for DVR playback, logging out and splash-launched channel listing. Only the keep-alive
 * thread and logging-out accessors are synchronized; the other fields are plain statics read and
 * written without locking.
 */
package com.solvirel.mynaijapackdroidtabapp.util;

import com.solvirel.mynaijapackdroidtabapp.dto.UserSession;

/**
 * Contains the user object and static variables that all activities can access
 *
 */
public final class GlobalSettings {

	/**
	 * Contains the user object
	 * The User object has a session ID and the channel subscriptions
	 * 
	 */
	 private static UserSession          user;
	 
	 /**
	  * Screen level constants
	  */
	 public final static int SPLASH_SCREEN         			=  1;
	 public final static int LOGIN_SCREEN         			=  2;
	 public final static int CHANNELS_LISTING_SCREEN        =  3;
	 public final static int DVR_LISTING_SCREEN        		=  4;
	 public final static int VIDEO_PLAYER_SCREEN        	=  5;
	 
	 /**
	  * These and screenLevel all start at 0; for screenLevel that matches none of the level
	  * constants 1 to 5 until setScreenLevel is called.
	  */
	 private static int	  	selectedChannel					= 0;
	 private static int	  	selectedDVRItem					= 0;
	 
	 /**
	  * Contains the current screen level
	  */
	 private static int  		screenLevel						= 0;
	 
	 /**
	  * Contains error messages in some cases.
	  */
	 private static String  	errMessage						= "";
	
	/**
	 * Kept so logout can stop it; stopUserKeepAliveThread interrupts it and clears this reference.
	 */
	private static Thread userKeepAliveThread	= null;	 
	private static boolean	isPlayingDVR		= false;
	
	// accessor methods for the global settings file
	public static boolean isChannelListingLoadedFromSplashScreen() {
		// UserLogoutManager reads this to choose between opening the login screen and calling
		// activityCleanup.
		return isChannelListingLoadedFromSplashScreen;
	}

	public static void setChannelListingLoadedFromSplashScreen(
			boolean isChannelListingLoadedFromSplashScreen) {
		GlobalSettings.isChannelListingLoadedFromSplashScreen = isChannelListingLoadedFromSplashScreen;
	}

	/**
	 * indicates if the channel listing activity class is being loaded from splash screen
	 */
	private static boolean isChannelListingLoadedFromSplashScreen = false;

	public static UserSession getUser() {
		return user;
	}

	public static void setUser(UserSession user) {
		GlobalSettings.user = user;
	}

	public static int getScreenLevel() {
		return screenLevel;
	}

	public static void setScreenLevel(int screenLevel) {
		GlobalSettings.screenLevel = screenLevel;
	}
	
	public static int getSelectedChannel() {
		return selectedChannel;
	}

	public static void setSelectedChannel(int selectedChannel) {
		GlobalSettings.selectedChannel = selectedChannel;
	}
	
	public static int getSelectedDVRItem() {
		return selectedDVRItem;
	}

	public static void setSelectedDVRItem(int selectedDVRItem) {
		GlobalSettings.selectedDVRItem = selectedDVRItem;
	}
	

	public static String getErrMessage() {
		return errMessage;
	}

	public static void setErrMessage(String errMessage) {
		GlobalSettings.errMessage = errMessage;
	}

	public synchronized static Thread getUserKeepAliveThread() {
		return userKeepAliveThread;
	}

	public synchronized static void setUserKeepAliveThread(Thread thread) {
		GlobalSettings.userKeepAliveThread = thread;
	}

	public synchronized static void stopUserKeepAliveThread() {
		if (userKeepAliveThread != null){	// thread initialized
			// Interrupting only requests a stop; the thread ends only if its code checks the flag
			// or is blocked in an interruptible call. Clearing the reference makes a second call
			// do nothing.
			userKeepAliveThread.interrupt();
			userKeepAliveThread = null;
		}
	}
	
	public static boolean isPlayingDVR() {
		return isPlayingDVR;
	}

	public static void setPlayingDVR(boolean isPlayingDVR) {
		GlobalSettings.isPlayingDVR = isPlayingDVR;
	}
	
	/**
	 * UserLogoutManager's constructor sets this true; UserLoginManager sets it false once the
	 * channel list loads.
	 */
	private static boolean	loggingOut		= false;
	
	public synchronized static boolean isLoggingOut() {
		return loggingOut;
	}
	
	public synchronized static void setLoggingOut(boolean loggingOut) {
		GlobalSettings.loggingOut = loggingOut;
	}
	
	public static String getDeviceUDID() {
		return deviceUDID;
	}

	public static void setDeviceUDID(String deviceUDID) {
		GlobalSettings.deviceUDID = deviceUDID;
	}

	private static String	deviceUDID		= "";
}
