/*
 * Carries one top-up payment record: the user, the business id and type it belongs to, an amount
 * and a reason, on top of what BaseModel holds. Every member is a plain accessor except the amount
 * getter, which reshapes the value on each read.
 */
package com.lanlelio.android.sixcity.model;

import unnamed.NumberUtils;

/**
 * 补款信息
 */

public class Replenishment extends BaseModel {

    private int UserId;

    private int BusinessId;

    private int BusinessType;

    private double Money;

    private String Reason;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getBusinessId() {
        return BusinessId;
    }

    public void setBusinessId(int businessId) {
        BusinessId = businessId;
    }

    public int getBusinessType() {
        return BusinessType;
    }

    public void setBusinessType(int businessType) {
        BusinessType = businessType;
    }

    public double getMoney() {
        // The field keeps the exact double passed to setMoney; NumberUtils.roundTwoDecimals is
        // applied only to the returned value.
        return NumberUtils.roundTwoDecimals(Money);
    }

    public void setMoney(double money) {
        Money = money;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }
}
