package com.zennotec.callernameannoucer.callername;

/**
 * Holds a caller's name and number.
 */
public class CallerInfo {

	/**
	 * Both fields stay null until their setters are called.
	 */
	private String callerName;

	public String getCallerNumber() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	private String callerNumber;

	public String getCallerName() {
		return callerNumber;
	}

	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}
}
