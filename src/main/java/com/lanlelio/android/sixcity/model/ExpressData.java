package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

import unnamed.TimeUtils;

public class ExpressData implements Serializable {

	private String Content;

	private String CurrentTime;

	/**
	 * @return the content
	 */
	public String getContent() {
		return Content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		Content = content;
	}

	/**
	 * @return the currentTime
	 */
	public String getCurrentTime() {
		// Returns the value after TimeUtils.formatDateTime, so it can differ from what
		// setCurrentTime stored.
		return TimeUtils.formatDateTime(CurrentTime);
	}

	/**
	 * @param currentTime
	 *            the currentTime to set
	 */
	public void setCurrentTime(String currentTime) {
		CurrentTime = currentTime;
	}
}
