/*
 * Serializable holder for a nickname and a numeric id, set and read through plain accessors; the
 * id reads 0 until set.
 */
package com.selratec.app.model;

import java.io.Serializable;

public class SixCityUser implements Serializable {

	private String NickName;
	private long Id;

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}
	
}
