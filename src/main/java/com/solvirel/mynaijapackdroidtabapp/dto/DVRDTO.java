package com.solvirel.mynaijapackdroidtabapp.dto;

/**
 * Plain holder for one recorded program of a channel, with its logos, description and stream
 * address.
 */
public class DVRDTO {

	private String dvrId;
	private String dvrName;
	private String dvrHDLogoURL;
	private String dvrSDLogoURL;
	private String dvrDescription;
	private String dvrHLSStreamURL;
	
	/**
	 * @return the dvrId
	 */
	public String getDvrId() {
		return dvrId;
	}
	/**
	 * @param dvrId the dvrId to set
	 */
	public void setDvrId(String dvrId) {
		this.dvrId = dvrId;
	}
	/**
	 * @return the dvrName
	 */
	public String getDvrName() {
		return dvrName;
	}
	/**
	 * @param dvrName the dvrName to set
	 */
	public void setDvrName(String dvrName) {
		this.dvrName = dvrName;
	}
	/**
	 * @return the dvrHDLogoURL
	 */
	public String getDvrHDLogoURL() {
		return dvrHDLogoURL;
	}
	/**
	 * @param dvrHDLogoURL the dvrHDLogoURL to set
	 */
	public void setDvrHDLogoURL(String dvrHDLogoURL) {
		this.dvrHDLogoURL = dvrHDLogoURL;
	}
	/**
	 * @return the dvrSDLogoURL
	 */
	public String getDvrSDLogoURL() {
		return dvrSDLogoURL;
	}
	/**
	 * @param dvrSDLogoURL the dvrSDLogoURL to set
	 */
	public void setDvrSDLogoURL(String dvrSDLogoURL) {
		this.dvrSDLogoURL = dvrSDLogoURL;
	}
	/**
	 * @return the dvrDescription
	 */
	public String getDvrDescription() {
		return dvrDescription;
	}
	/**
	 * @param dvrDescription the dvrDescription to set
	 */
	public void setDvrDescription(String dvrDescription) {
		this.dvrDescription = dvrDescription;
	}
	/**
	 * @return the dvrHLSStreamURL
	 */
	public String getDvrHLSStreamURL() {
		return dvrHLSStreamURL;
	}
	/**
	 * @param dvrHLSStreamURL the dvrHLSStreamURL to set
	 */
	public void setDvrHLSStreamURL(String dvrHLSStreamURL) {
		this.dvrHLSStreamURL = dvrHLSStreamURL;
	}
	
	/**
	 * Lists every field, so the text can be written to the log.
	 */
	@Override
	public String toString() {
		return "DVRDTO [dvrId=" + dvrId + ", dvrName=" + dvrName
				+ ", dvrHDLogoURL=" + dvrHDLogoURL + ", dvrSDLogoURL="
				+ dvrSDLogoURL + ", dvrDescription=" + dvrDescription
				+ ", dvrHLSStreamURL=" + dvrHLSStreamURL + "]";
	}
	
}
