package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.List;

public class OrderCreate implements Serializable {

	private int DestinationCountryId;

	private int ShipComapnyId;

	/**
	 * Despite its name, holds Ids entries, not GrabAttrs models; the list is kept as passed.
	 */
	private List<Ids> GrabAttrs;

	private int DepartureCountryId;

	/**
	 * Leaves all ids at 0 and GrabAttrs null until the setters run.
	 */
	public OrderCreate() {
	}

	/**
	 * 构造方法
	 * 
	 * @param shipComapnyId
	 * @param grabAttrs
	 * @param departureCountryId
	 */
	public OrderCreate(int shipComapnyId, List<Ids> grabAttrs, int departureCountryId) {
		// DestinationCountryId is not a parameter and stays 0 until setDestinationCountryId is
		// called.
		ShipComapnyId = shipComapnyId;
		GrabAttrs = grabAttrs;
		DepartureCountryId = departureCountryId;
	}

	/**
	 * @return the departureCountryId
	 */
	public int getDepartureCountryId() {
		return DepartureCountryId;
	}

	/**
	 * @param departureCountryId
	 *            the departureCountryId to set
	 */
	public void setDepartureCountryId(int departureCountryId) {
		DepartureCountryId = departureCountryId;
	}

	/**
	 * @return the destinationCountryId
	 */
	public int getDestinationCountryId() {
		return DestinationCountryId;
	}

	/**
	 * @param destinationCountryId
	 *            the destinationCountryId to set
	 */
	public void setDestinationCountryId(int destinationCountryId) {
		DestinationCountryId = destinationCountryId;
	}

	/**
	 * @return the shipComapnyId
	 */
	public int getShipComapnyId() {
		return ShipComapnyId;
	}

	/**
	 * @param shipComapnyId
	 *            the shipComapnyId to set
	 */
	public void setShipComapnyId(int shipComapnyId) {
		ShipComapnyId = shipComapnyId;
	}

	/**
	 * @return the list
	 */
	public List<Ids> getGrabAttrs() {
		return GrabAttrs;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setGrabAttrs(List<Ids> list) {
		GrabAttrs = list;
	}

}
