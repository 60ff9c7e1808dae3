/*
 * Per-app configuration model carrying currency, contact details, supported currencies and the
 * service-fee settings used to price transactions. getFee multiplies an amount by the plain or
 * card-specific coefficient, rounds it through NumberUtils, then clamps it between LowerLimitFee
 * and UpperLimitFee. The percentage strings and getPriceStr format these values for display with
 * the currency code.
 */
package com.lanlelio.android.sixcity.model;

import android.text.TextUtils;

import java.util.List;

import unnamed.NumberUtils;

public class AppInfo extends BaseModel{
	private String AppName;
	private String AppKey;
	private String CurrencyCode;
	private String CurrencySign;
	private String Description;
	private int CountryId;
	private double ServiceCoefficient;
	private double USACardCoefficient;
	private String ServicesDescription;
	private String WorkTime;
	private List<String> ConsumerHotline;
	

	/**
	 * 上限手续费
	 */
	private double UpperLimitFee;
	
	/**
	 * 下限手续费
	 */
	private double LowerLimitFee;
	
	
	public String getWorkTime() {
		return WorkTime;
	}
	public void setWorkTime(String workTime) {
		WorkTime = workTime;
	}
	
	public List<String> getConsumerHotline() {
		return ConsumerHotline;
	}
	public void setConsumerHotline(List<String> consumerHotline) {
		ConsumerHotline = consumerHotline;
	}
	
	
	/**
	 * A negative stored coefficient is reported as 0, and the card coefficient and fee below build
	 * on this clamped value.
	 */
	public double getServiceCoefficient() {
		if(ServiceCoefficient<0)
			return 0;
		return ServiceCoefficient;
	}
	public void setServiceCoefficient(double serviceCoefficient) {
		ServiceCoefficient = serviceCoefficient;
	}
	
	public String getSeriviceFeeStr()
	{
		// Multiplies the coefficient by 100 before formatting, then appends "%"; for example, 0.03
		// becomes a value of 3 followed by the sign.
		return NumberUtils.stripTrailingZeros(NumberUtils.formatTwoDecimals(getServiceCoefficient()*100))+"%";
	}
	
	public double getFee(double money,boolean isUSACard)
	{
		// For example, money 100 with coefficient 0.03 gives 3.0 for a plain card, or 4.0 with a
		// card extra of 0.01.
		double fee = NumberUtils.roundTwoDecimals(money*getServiceCoefficient(isUSACard));
		// The lower limit is applied first, so a 3.0 fee with LowerLimitFee 5 becomes 5.
		if(fee<getLowerLimitFee())
		{ 
          fee = getLowerLimitFee();
		}
		// An upper limit of 0 or less means no cap. When both limits are set, the upper check runs
		// last and wins, so lower 5 with upper 3 yields 3.
		if(getUpperLimitFee()>0){
			if(fee>getUpperLimitFee())
				fee = getUpperLimitFee();
		}
		
		return fee;
	}
	
	public double getServiceCoefficient(boolean isUSACard){
		if(isUSACard)
		{
			return getUSACardCoefficient();
		}
		else
		{
			return getServiceCoefficient();
		}
	}
	private List<Currency> Currencies;
	
	public List<Currency> getCurrencies() {
		return Currencies;
	}
	public void setCurrencies(List<Currency> currencies) {
		Currencies = currencies;
	}
	private int WorldAddress;
	
	public int getWorldAddress() {
		return WorldAddress;
	}
	
	public void setWorldAddress(int worldAddress) {
		this.WorldAddress = worldAddress;
	}
	
	/**
	 *  美国卡服务率 = 服务率+USACardCoefficient
	 */
	public double getUSACardCoefficient() {
		// The stored USACardCoefficient is an addition, not a rate on its own, and is not clamped;
		// only the base part is.
		return USACardCoefficient+getServiceCoefficient();
	}
	
	public String getUSACardFeeStr()
	{
		return NumberUtils.stripTrailingZeros(NumberUtils.formatTwoDecimals(getUSACardCoefficient()*100))+"%";
	}

	public void setUSACardCoefficient(double uSACardCoefficient) {
		USACardCoefficient = uSACardCoefficient;
	}
	
	
	public double getUpperLimitFee() {
		return UpperLimitFee;
	}
	public void setUpperLimitFee(double upperLimitFee) {
		UpperLimitFee = upperLimitFee;
	}
	public double getLowerLimitFee() {
		return LowerLimitFee;
	}
	public void setLowerLimitFee(double lowerLimitFee) {
		LowerLimitFee = lowerLimitFee;
	}
	public String getServicesDescription()
	{
		return ServicesDescription;
	}
	public void setServicesDescription(String servicesDescription)
	{
		ServicesDescription = servicesDescription;
	}
	
	/**
	 * @return 一个国家或地区的ID
	 */
	public int getCountryId() {
		return CountryId;
	}
	public void setCountryId(int countryId) {
		CountryId = countryId;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getAppKey() {
		return AppKey;
	}
	public void setAppKey(String appKey) {
		AppKey = appKey;
	}
	public String getCurrencyCode() {
		// Null or empty codes become "", so price strings never contain "null".
		return TextUtils.isEmpty(CurrencyCode)?"":CurrencyCode;
	}
	public String getPriceStr(String price){
		StringBuilder sb=new StringBuilder();
		// For example, code "USD" and price "12" give "USD 12"; with no code the result starts
		// with a single space.
		sb.append(getCurrencyCode()).append(" ").append(price);
		return sb.toString();
	}
	public String getPriceStr(double price){
		StringBuilder sb=new StringBuilder();
		// The numeric overload formats the price through NumberUtils before joining it with the
		// code.
		sb.append(getCurrencyCode()).append(" ").append(NumberUtils.formatTwoDecimals(price));
		return sb.toString();
	}
	public void setCurrencyCode(String currencyCode) {
		CurrencyCode = currencyCode;
	}
	public String getCurrencySign() {
		return CurrencySign;
	}
	public void setCurrencySign(String currencySign) {
		CurrencySign = currencySign;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	
	
	
	
}
