/*
 * Describes one currency rate entry: the numeric rate, currency code and sign, name, description,
 * id, creation and update times as strings, a USA-card flag and the shipping companies tied to it.
 * Each constructor fills a different subset, and anything it skips stays null, 0 or false. The
 * shipping company list has two accessor pairs that read and write the same field.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.List;

public class Rate implements Serializable {

    private boolean isUSACard;

    private String Description;

    private List<ShipCompany> ShipCompanys;

    public Rate() {

    }

    /**
     * Leaves Description, CurrencyCode, CurrencySign, Name, both times and ShipCompanys null.
     */
    public Rate(double rate, int id, boolean isUSACard) {
        Rate = rate;
        Id = id;
        this.isUSACard = isUSACard;
    }

    /**
     * Does not touch isUSACard, so it stays false, and Name, both times and ShipCompanys stay
     * null.
     */
    public Rate(String description, String currencyCode, String currencySign, double rate, int id) {
        Description = description;
        CurrencyCode = currencyCode;
        CurrencySign = currencySign;
        Rate = rate;
        Id = id;
    }

    public boolean isUSACard() {
        return isUSACard;
    }

    public void setUSACard(boolean USACard) {
        isUSACard = USACard;
    }

    public List<ShipCompany> getShipCompanys() {
        return ShipCompanys;
    }

    public void setShipCompanys(List<ShipCompany> shipCompanys) {
        ShipCompanys = shipCompanys;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * 获取运输方式
     */
    public List<ShipCompany> getShipWay() {
        // Reads the same ShipCompanys field as getShipCompanys, so setting through either pair
        // changes what both getters return.
        return ShipCompanys;
    }

    public void setShipWay(List<ShipCompany> shipWay) {
        ShipCompanys = shipWay;
    }

    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    private String CurrencyCode;

    /**
     * 货币编码
     */
    public String getCurrencyCode() {
        return CurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        CurrencyCode = currencyCode;
    }

    private String CurrencySign;

    public String getCurrencySign() {
        return CurrencySign;
    }

    public void setCurrencySign(String currencySign) {
        CurrencySign = currencySign;
    }

    /**
     * This field shares the class's name; inside the class, the bare name in an expression
     * resolves to this variable, not the type.
     */
    private double Rate;

    public double getRate() {
        return Rate;
    }

    public void setRate(double rate) {
        Rate = rate;
    }

    private int Id;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    private String CreateTime;

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    private String UpdateTime;

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }
}
