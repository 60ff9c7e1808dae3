package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.List;

public class ExpressModel implements Serializable {

	private int State;

	private String StatusName;

	private List<ExpressData> Datas;

	/**
	 * @return the state
	 */
	public int getState() {
		return State;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		State = state;
	}

	/**
	 * @return the statusName
	 */
	public String getStatusName() {
		return StatusName;
	}

	/**
	 * @param statusName
	 *            the statusName to set
	 */
	public void setStatusName(String statusName) {
		StatusName = statusName;
	}

	/**
	 * @return the datas
	 */
	public List<ExpressData> getDatas() {
		// Returned as stored; it may be null, unlike list getters elsewhere that substitute an
		// empty list.
		return Datas;
	}

	/**
	 * @param datas
	 *            the datas to set
	 */
	public void setDatas(List<ExpressData> datas) {
		Datas = datas;
	}
}
