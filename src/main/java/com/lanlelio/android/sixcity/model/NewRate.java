package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

/**
 * 汇率
 * 
 */
public class NewRate implements Serializable {

	/**
	 * Read through getCountryId, which may return Id instead when this is 0.
	 */
	private int CountryId;

	private String Name;

	private int Id;

	/**
	 * Create and update times are kept as raw strings; nothing here parses them.
	 */
	private String CreateTime;

	private String UpdateTime;

	private String CurrencyCode;

	private double Rate;

	private String CurrencySign;
	private int WebSiteId;

	private String Description;

	private boolean IsUSACard;

	private String RateDescription;

	private String Url;

	/**
	 * @return the description
	 */
	public String getDescription() {
		return Description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * @return the currencySign
	 */
	public String getCurrencySign() {
		return CurrencySign;
	}

	/**
	 * @param currencySign
	 *            the currencySign to set
	 */
	public void setCurrencySign(String currencySign) {
		CurrencySign = currencySign;
	}

	/**
	 * @return the currencyCode
	 */
	public String getCurrencyCode() {
		return CurrencyCode;
	}

	/**
	 * @param currencyCode
	 *            the currencyCode to set
	 */
	public void setCurrencyCode(String currencyCode) {
		CurrencyCode = currencyCode;
	}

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
	 * @return the isUSACard
	 */
	public boolean isUSACard() {
		return IsUSACard;
	}

	/**
	 * @param isUSACard
	 *            the isUSACard to set
	 */
	public void setUSACard(boolean isUSACard) {
		IsUSACard = isUSACard;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return Name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.Name = name;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return Id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.Id = id;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return CreateTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	/**
	 * @return the updateTime
	 */
	public String getUpdateTime() {
		return UpdateTime;
	}

	/**
	 * @param updateTime
	 *            the updateTime to set
	 */
	public void setUpdateTime(String updateTime) {
		this.UpdateTime = updateTime;
	}

	/**
	 * @return the webSiteId
	 */
	public int getWebSiteId() {
		return WebSiteId;
	}

	/**
	 * @param webSiteId
	 *            the webSiteId to set
	 */
	public void setWebSiteId(int webSiteId) {
		this.WebSiteId = webSiteId;
	}

	/**
	 * @return the countryId
	 */
	public int getCountryId() {
		// A CountryId of 0 falls back to Id. Example: CountryId 0 and Id 7 give 7; CountryId 3
		// gives 3. A country id of 0 therefore can never be returned.
		return CountryId == 0 ? Id : CountryId;
	}

	/**
	 * @param countryId
	 *            the countryId to set
	 */
	public void setCountryId(int countryId) {
		this.CountryId = countryId;
	}

	public String getCountryIdStr() {
		// Uses the fallback above, so this is Id's text whenever CountryId is 0.
		return String.valueOf(getCountryId());
	}

	/**
	 * @return the rateDescription
	 */
	public String getRateDescription() {
		return RateDescription;
	}

	/**
	 * @param rateDescription
	 *            the rateDescription to set
	 */
	public void setRateDescription(String rateDescription) {
		RateDescription = rateDescription;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return Url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		Url = url;
	}
}
