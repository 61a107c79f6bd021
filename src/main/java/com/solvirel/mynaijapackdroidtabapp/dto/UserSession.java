package com.solvirel.mynaijapackdroidtabapp.dto;

import java.util.ArrayList;

/**
 * Plain holder for the logged-in user: credentials, the session id (or an "Error: ..." text when
 * the login failed), the first name and the subscribed channels.
 */
public class UserSession {

	private String email;
	private String password;
	private String sessionID;
	private String firstName;
	private ArrayList<ChannelDTO> userSubscribedChannels;

	/**
	 * Fields start as empty strings, not null, so getSessionID().isEmpty() needs no null check.
	 * The channel list stays null until it is set.
	 */
	public UserSession() {
		this("", "", "");
	}

	public UserSession(String email, String password, String sessionID) {
		this.email = email;
		this.password = password;
		this.sessionID = sessionID;
		// Only the email, password and session id come from the caller. The first name starts
		// empty.
		this.firstName = "";
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public ArrayList<ChannelDTO> getUserSubscribedChannels() {
		return userSubscribedChannels;
	}

	public void setUserSubscribedChannels(ArrayList<ChannelDTO> userSubscribedChannels) {
		this.userSubscribedChannels = userSubscribedChannels;
	}

	/**
	 * Lists the fields, so the text can be written to the log.
	 */
	@Override
	public String toString() {
		// The subscribed channels are left out of the text.
		return "UserSession [email=" + email + ", password=" + password
				+ ", sessionID=" + sessionID + ", firstName=" + firstName + "]";
	}
}
