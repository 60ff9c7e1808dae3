/*
 * Per-website rate data. ShopingCart.getGroupPrice looks up an entry by the domain of a product
 * URL and, on a hit, prices that item with a Rate built from this entry's rate, country id and
 * USA-card flag. Currency sign, currency code, description, URL and website id are only stored and
 * returned.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

public class WebSiteRate implements Serializable {

    private int WebSiteId;
    private int CountryId;
    private String CurrencySign;
    private String CurrencyCode;
    private double Rate;
    private String RateDescription;
    private String Url;
    private boolean IsUSACard;

    /**
     * Also chooses the service coefficient in getGroupPrice when this entry is the last site
     * matched there.
     */
    public boolean isUSACard() {
        return IsUSACard;
    }

    public void setUSACard(boolean USACard) {
        IsUSACard = USACard;
    }

    public int getWebSiteId() {
        return WebSiteId;
    }

    public void setWebSiteId(int webSiteId) {
        WebSiteId = webSiteId;
    }

    public int getCountryId() {
        return CountryId;
    }

    public void setCountryId(int countryId) {
        this.CountryId = countryId;
    }


    public String getCurrencySign() {
        return CurrencySign;
    }

    public void setCurrencySign(String currencySign) {
        CurrencySign = currencySign;
    }

    public String getCurrencyCode() {
        return CurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        CurrencyCode = currencyCode;
    }

    public double getRate() {
        return Rate;
    }

    public void setRate(double rate) {
        this.Rate = rate;
    }

    public String getRateDescription() {
        return RateDescription;
    }

    public void setRateDescription(String rateDescription) {
        RateDescription = rateDescription;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

}
