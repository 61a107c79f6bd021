/*
 * Holds the string keys that name a DVR item's properties: id, name, description, HD and SD logo
 * URLs and HLS stream URL.
 */
package com.solvirel.mynaijapackdroidtabapp.util;

public final class DVRPropertyNames {
	public DVRPropertyNames() {}
	
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String LOGO_HD_URL = "logoUrlHD";
	public static final String LOGO_SD_URL = "logoUrlSD";
	public static final String STREAM_URL_HLS = "HlsStreamURL";
}
