/*
 * Holds the three strings of the update notice as plain getters and setters. Each field starts
 * null and stays null when the parsed XML lacks its element, so readers must check before use.
 */
package kr.co.selrifen.hybrid.util;

/**
 * Update notice from the settings XML (elements result, message, return_url).
 */
public class UpdateInfo {

	private String result = null;
	private String message = null;
	private String return_url = null;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReturn_url() {
		return return_url;
	}

	public void setReturn_url(String return_url) {
		this.return_url = return_url;
	}
}
