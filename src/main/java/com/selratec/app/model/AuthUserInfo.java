/*
 * Serializable holder for a third-party sign-in user's unionid, nickname and head image url. All
 * three are set in the constructor and only read afterward.
 */
package com.selratec.app.model;

import java.io.Serializable;

/**
 * The user a third-party sign-in returns.
 */
public class AuthUserInfo implements Serializable {

	private String unionid;
	private String nickname;
	private String headimgurl;

	public AuthUserInfo(String unionid, String nickname, String headimgurl) {
		this.unionid = unionid;
		this.nickname = nickname;
		this.headimgurl = headimgurl;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
