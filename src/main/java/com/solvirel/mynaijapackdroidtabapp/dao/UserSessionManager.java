/*
 * Keeps one process-wide holder of login credentials, device id and the last used session id, and
 * turns each account call (login, logout, channel list, channel DVR list, keep-alive) into a
 * SolvirelClient request whose response stream XMLParserSolvirelService parses. A null stream from
 * the client means the server could not be reached: login and logout then return error text, and
 * the two list calls return null. Methods that take a UserSession first copy its session id into
 * the shared sessionId field, so that field holds whichever session id was used last.
 */
package com.solvirel.mynaijapackdroidtabapp.dao;

import android.util.Log;

import com.solvirel.mynaijapackdroidtabapp.dto.ChannelDTO;
import com.solvirel.mynaijapackdroidtabapp.dto.DVRDTO;
import com.solvirel.mynaijapackdroidtabapp.dto.UserSession;
import com.solvirel.mynaijapackdroidtabapp.service_access_layer.SolvirelClient;
import com.solvirel.mynaijapackdroidtabapp.util.XMLParserSolvirelService;

import java.io.InputStream;
import java.util.ArrayList;

public class UserSessionManager {
	private String email;
	private String password;
	private String sessionId;
	private String deviceUDID;
	/**
	 * Created lazily by whichever getInstance overload is called first, and both overloads return
	 * this same object afterwards.
	 */
	private static UserSessionManager instance = null;
	
	/**
	 * deviceUDID stays null here, so a login through an instance built by the no-argument
	 * getInstance sends a null device id unless setDeviceUDID is called first.
	 */
	private UserSessionManager() {
		email = "";
		password = "";
		sessionId = "";
	}

	private UserSessionManager(String email, String password) {
		this.email = email;
		this.password = password;
		this.sessionId = "";
		
	}
	
	private UserSessionManager(String email, String password, String udid) {
		this.email = email;
		this.password = password;
		this.sessionId = "";
		this.deviceUDID = udid;
		
	}

	static public UserSessionManager getInstance() {
		if (instance == null) {
			instance = new UserSessionManager();
		}

		return instance;
	}

	/**
	 * On an existing instance the new email, password and udid overwrite the stored ones, so the
	 * last caller's credentials are used for later logins.
	 */
	static public UserSessionManager getInstance(String email, String password,
			String udid) {
		if (instance == null) {
			instance = new UserSessionManager(email, password, udid);
		} else {
			instance.setEmail(email);
			instance.setDeviceUDID(udid);
			instance.setPassword(password);
		}
		return instance;
	}

	
	/**
	 * Sends the stored credentials. On a reply, the parsed session gets the email and password
	 * copied in; otherwise a new UserSession carries the connection-error text, so the result is
	 * never null.
	 */
	public UserSession doUserLogin() {
		InputStream is = SolvirelClient.loginUser(email, password, deviceUDID);
		UserSession usObj = null;
		if (is != null) {
			usObj = XMLParserSolvirelService.parseUserSessionServerResponse(is);
			usObj.setEmail(this.email);
			usObj.setPassword(this.password);
			Log.i("UserSessionManager",usObj.toString());
		} else {
			usObj = new UserSession(this.email, this.password,
					"Error: Error in connecting to Server");
		}
		return (usObj);
	}

	
	/**
	 * A failed logout leaves the UserSession still holding its id, because the id is blanked only
	 * after the server replies.
	 */
	public String doUserLogout(UserSession usObj) {
		String sessionLogoutResponse = "";
		if (usObj == null) {
			sessionLogoutResponse = "Error:: No User logged in";
		} else {
			sessionId = usObj.getSessionID();
			InputStream is = SolvirelClient.logoutUser(sessionId);
			if (is != null) {
				sessionLogoutResponse = XMLParserSolvirelService
						.parseUserLogoutServerResponse(is);
				usObj.setSessionID("");
				Log.i("UserSessionManager",usObj.toString());
			} else {
				sessionLogoutResponse = "Error: Error in connecting to Server";
			}
		}

		return sessionLogoutResponse;
	}

	/**
	 * This method is used to get the User's Subscribed Channel List
	 * */
	public ArrayList<ChannelDTO> getUserSubscribedChannels(UserSession usObj) {
		// The list is null when the server gave no reply.
		sessionId = usObj.getSessionID();
		ArrayList<ChannelDTO> userChannelsList = null;
		InputStream is = SolvirelClient.getUserChannels(sessionId);
		if (is != null) {
			userChannelsList = XMLParserSolvirelService
					.parseUserSubscribedChanelsServerResponse(is);
			
		} 

		return (userChannelsList);
	}
	
	/**
	 * This method is used to get the Selected ChannelDVR List from the service
	 * */
	public ArrayList<DVRDTO> getChannelsDVRList(UserSession usObj, String channelURL) {
		sessionId = usObj.getSessionID();
		ArrayList<DVRDTO> userChannelDVRList = null;
		InputStream is = SolvirelClient.getDVRListForChannel(sessionId, channelURL);
		if(is != null) {
			userChannelDVRList = XMLParserSolvirelService
					.parseChannelsDvrListServerResponse(is);
			if (userChannelDVRList != null) // null when the service refused the list
				Log.i("UserSessionManager::getChannelsDVRList():", String.valueOf(userChannelDVRList.size()));
		}
		return userChannelDVRList;
	}
	
	/**
	 * Uses the id passed in, not the stored sessionId field. A connection failure yields text
	 * containing "Error", which ends UserKeepAliveManager's loop.
	 */
	public String sendKeepAlive(String sessionId) {
		String sessionKeepAliveResponse = "";
		InputStream is = SolvirelClient.keepAliveUser(sessionId);
		if (is != null) {
			sessionKeepAliveResponse = XMLParserSolvirelService
					.parseUserKeepAliveServerResponse(is);
			Log.i("sendKeepAlive(): response", sessionKeepAliveResponse);
		} else {
			sessionKeepAliveResponse = "Error: Error in connecting to Server";
		}
		return sessionKeepAliveResponse;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	
	public String getDeviceUDID() {
		return deviceUDID;
	}

	
	public void setDeviceUDID(String deviceUDID) {
		this.deviceUDID = deviceUDID;
	}

	
	/**
	 * deviceUDID is left out of this text.
	 */
	@Override
	public String toString() {
		return "UserSessionManager [email=" + email + ", password=" + password
				+ ", sessionId=" + sessionId + "]";
	}
	

}
