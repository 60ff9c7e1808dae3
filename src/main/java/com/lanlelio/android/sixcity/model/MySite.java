package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

public class MySite implements Serializable {

	/**
	 * Fields are stored as given; no getter substitutes a default.
	 */
	private String Logo;

	private String Name;

	/**
	 * SiteId is a String, not an int, so compare it with equals rather than ==.
	 */
	private String SiteId;

	private String Url;

	/**
	 * @return the logo
	 */
	public String getLogo() {
		return Logo;
	}

	/**
	 * @param logo
	 *            the logo to set
	 */
	public void setLogo(String logo) {
		this.Logo = logo;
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
	 * @return the siteId
	 */
	public String getSiteId() {
		return SiteId;
	}

	/**
	 * @param siteId
	 *            the siteId to set
	 */
	public void setSiteId(String siteId) {
		this.SiteId = siteId;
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
		this.Url = url;
	}
}
