package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

/**
 * 类说明:货币信息
 * 
 * 
 */
public class Currency implements Serializable {

	/**
	 * Name, code and sign are stored exactly as set; nothing here formats or validates them.
	 */
	private String Name;

	private String CurrencyCode;

	private String CurrencySign;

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
		Name = name;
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

}
