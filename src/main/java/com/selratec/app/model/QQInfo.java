package com.selratec.app.model;

import java.io.Serializable;

/**
 * The QQ login answer; expires_in comes as a string.
 */
public class QQInfo implements Serializable {

	private String openid;
	private String access_token;
	private String expires_in;

	public String getOpenid() {
		return openid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}
}
