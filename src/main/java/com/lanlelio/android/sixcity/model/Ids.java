package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

public class Ids implements Serializable {

	private double Rate;

	/**
	 * Stored and returned as the same array; it is null until setIds is called.
	 */
	private Integer[] Ids;

	/**
	 * @return the rate
	 */
	public double getRate() {
		return Rate;
	}

	/**
	 * @param rate
	 *            the rate to set
	 */
	public void setRate(double rate) {
		Rate = rate;
	}

	/**
	 * @return the ids
	 */
	public Integer[] getIds() {
		return Ids;
	}

	/**
	 * @param list
	 *            the ids to set
	 */
	public void setIds(Integer[] list) {
		Ids = list;
	}
}
