/*
 * Holds an array of check-in date strings; the setter keeps the reference it receives and the
 * getter returns that same array.
 */
package com.selratec.app.model;

import java.io.Serializable;

public class SignErr implements Serializable{
	private String[] checkin_date;

	public String[] getCheckin_date() {
		return checkin_date;
	}

	public void setCheckin_date(String[] checkin_date) {
		this.checkin_date = checkin_date;
	}
}
