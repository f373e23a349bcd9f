package com.zennotec.callernameannoucer.callername;

/**
 * Holds a caller's name and number.
 */
public class CallerInfo {

	/**
	 * Both fields stay null until their setters are called.
	 */
	private String callerName;

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	private String callerNumber;

	public String getCallerNumber() {
		return callerNumber;
	}

	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}

	/**
	 * A promoted app's link and image address, as SettingsActivity's PromoLoader reads them.
	 */
	private String url;
	private String image;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
