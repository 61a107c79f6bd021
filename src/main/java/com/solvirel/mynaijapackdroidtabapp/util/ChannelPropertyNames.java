/*
 * Holds the string keys that name a channel's properties: id, name, HD and SD logo URLs, DVR list
 * URL, and HLS and RTSP stream URLs.
 */
package com.solvirel.mynaijapackdroidtabapp.util;

public final class ChannelPropertyNames {
	public ChannelPropertyNames() {}
	
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String LOGO_HD_URL = "logoUrlHD";
	public static final String LOGO_SD_URL = "logoUrlSD";
	public static final String DVR_LIST_URL = "XMLURL";
	public static final String STREAM_URL_HLS = "HlsStreamURL";
	public static final String STREAM_URL_RTSP = "RtspStreamURL";
	
}
