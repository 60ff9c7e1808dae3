/*
 * Model of a shipping box tied to an app key and a shipping company. It holds limits on weight,
 * item count and money, two flags selecting the kind of count, and a list of Value entries. The
 * class stores these values only; no rule here applies the limits or links the flags to them.
 */
package com.lanlelio.android.sixcity.model;

import java.util.List;

public class Box extends BaseModel {

    private String AppKey;

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey){
        this.AppKey = appKey;
    }

    private int ShippingCompanyId;

    public int getShippingCompanyId() {
        return ShippingCompanyId;
    }

    public void setShippingCompanyId(int shippingCompanyId){
        this.ShippingCompanyId = shippingCompanyId;
    }

    /**
     * 计算件数
     */
    private boolean IsNumber;

    /**
     * Getter follows the isX boolean pattern while the setter keeps the full setIsNumber name; the
     * same split applies to IsWeight.
     */
    public boolean isNumber() {
        return IsNumber;
    }

    public void setIsNumber(boolean isNumber){
        this.IsNumber = isNumber;
    }

    /**
     * 是否是公斤
     */
    private boolean IsWeight;

    public boolean isWeight() {
        return IsWeight;
    }

    public void setIsWeight(boolean isWeight){
        this.IsWeight = isWeight;
    }

    /**
     * 公斤上限
     */
    private int LimitWeight;

    public int getLimitWeight() {
        return LimitWeight;
    }

    public void setLimitWeight(int limitWeight){
        this.LimitWeight = limitWeight;
    }

    /**
     * 件数上限
     */
    private int LimitNumber;

    public int getLimitNumber() {
        return LimitNumber;
    }

    public void setLimitNumber(int limitNumber){
        this.LimitNumber = limitNumber;
    }

    /**
     * 金额上限
     */
    private double LimitMoney;

    public double getLimitMoney() {
        return LimitMoney;
    }

    public void setLimitMoney(double limitMoney){
        this.LimitMoney = limitMoney;
    }

    /**
     * May be null until set; the getter returns the stored list itself.
     */
    private List<Value> Values;

    public List<Value> getValues() {
        return Values;
    }

    public void setValues(List<Value> values){
        this.Values = values;
    }
}
