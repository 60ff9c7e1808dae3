/*
 * Holds an access token and an openid, each read through its own getter.
 */
package com.selratec.app.model;

import java.io.Serializable;

public class WXAccessToken implements Serializable {

	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
