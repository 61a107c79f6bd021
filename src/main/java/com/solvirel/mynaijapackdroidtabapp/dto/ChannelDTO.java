/*
 * Holds one channel's name, logo and stream URLs, the URL its DVR entries are fetched from, and
 * those entries once fetched. ChannelDVRManager reads the DVR-list URL and fills dvrList.
 */
package com.solvirel.mynaijapackdroidtabapp.dto;

import java.util.ArrayList;

public class ChannelDTO {

	private String channelName;
	private String channelHDLogoURL;
	private String channelSDLogoURL;
	private String channelHLSStreamURL;
	private String channelRTSPStreamURL;
	private String channelId;
	/**
	 * ChannelDVRManager does nothing when this is null or empty; otherwise it passes it to
	 * UserSessionManager.getChannelsDVRList.
	 */
	private String channelDVRListURL;
	/**
	 * Null until fetched. ChannelDVRManager treats a non-null list, even an empty one, as already
	 * loaded and opens the listing screen without asking the server again.
	 */
	private ArrayList<DVRDTO> dvrList;
	
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	public String getChannelHDLogoURL() {
		return channelHDLogoURL;
	}
	public void setChannelHDLogoURL(String channelHDLogoURL) {
		this.channelHDLogoURL = channelHDLogoURL;
	}
	public String getChannelSDLogoURL() {
		return channelSDLogoURL;
	}
	public void setChannelSDLogoURL(String channelSDLogoURL) {
		this.channelSDLogoURL = channelSDLogoURL;
	}
	public String getChannelHLSStreamURL() {
		return channelHLSStreamURL;
	}
	public void setChannelHLSStreamURL(String channelHLSStreamURL) {
		this.channelHLSStreamURL = channelHLSStreamURL;
	}
	public String getChannelRTSPStreamURL() {
		return channelRTSPStreamURL;
	}
	public void setChannelRTSPStreamURL(String channelRTSPStreamURL) {
		this.channelRTSPStreamURL = channelRTSPStreamURL;
	}
	
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	/**
	 * @return the dvrList
	 */
	public ArrayList<DVRDTO> getDvrList() {
		return dvrList;
	}
	/**
	 * @param dvrList the dvrList to set
	 */
	public void setDvrList(ArrayList<DVRDTO> dvrList) {
		this.dvrList = dvrList;
	}
	/**
	 * @return the channelDVRListURL
	 */
	public String getChannelDVRListURL() {
		return channelDVRListURL;
	}
	/**
	 * @param channelDVRListURL the channelDVRListURL to set
	 */
	public void setChannelDVRListURL(String channelDVRListURL) {
		this.channelDVRListURL = channelDVRListURL;
	}
	
}
