package com.lanlelio.android.sixcity.model;

public class CountryFirm extends BaseModel {

	private int CountryId;

	/**
	 * Holds a single FirmModel and stays null until setShippingCompany is called.
	 */
	private FirmModel ShippingCompany;

	/**
	 * @return the countryId
	 */
	public int getCountryId() {
		return CountryId;
	}

	/**
	 * @param countryId
	 *            the countryId to set
	 */
	public void setCountryId(int countryId) {
		this.CountryId = countryId;
	}

	/**
	 * @return the shippingCompany
	 */
	public FirmModel getShippingCompany() {
		return ShippingCompany;
	}

	/**
	 * @param shippingCompany
	 *            the shippingCompany to set
	 */
	public void setShippingCompany(FirmModel shippingCompany) {
		this.ShippingCompany = shippingCompany;
	}

}
