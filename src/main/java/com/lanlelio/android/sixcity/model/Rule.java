/*
 * Describes one shipping fee rule: a minimum order amount, an expenses type, a limit price, an
 * expenses price, and the currency code and sign for showing them. The plain getters return raw
 * numbers. The two Str getters pass ExpensesPrice and LimitPrice through
 * NumberUtils.formatTwoDecimals for display and leave the fields unchanged.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

import unnamed.NumberUtils;

/**
 * 快递运费规则
 */

public class Rule implements Serializable {

    /**
     * 最低订单金额
     */
    private double MinimumOrderPrice;

    public double getMinimumOrderPrice() {
        return MinimumOrderPrice;
    }

    public void setMinimumOrderPrice(double minimumOrderPrice) {
        MinimumOrderPrice = minimumOrderPrice;
    }

    private int ExpensesType;

    public int getExpensesType() {
        return ExpensesType;
    }

    public void setExpensesType(int expensesType) {
        ExpensesType = expensesType;
    }

    private int LimitPrice;

    public int getLimitPrice() {
        return LimitPrice;
    }

    public void setLimitPrice(int limitPrice) {
        LimitPrice = limitPrice;
    }

    private double ExpensesPrice;

    public double getExpensesPrice() {
        return ExpensesPrice;
    }

    public String getExpensesPriceStr() {
        return NumberUtils.formatTwoDecimals(ExpensesPrice);
    }

    public String getLimitPriceStr() {
        // LimitPrice is stored as an int, unlike the other amounts, so the text produced can only
        // ever carry whole-number limits.
        return NumberUtils.formatTwoDecimals(LimitPrice);
    }

    public void setExpensesPrice(double expensesPrice) {
        ExpensesPrice = expensesPrice;
    }

    private String CurrencySign;

    public String getCurrencySign() {
        return CurrencySign;
    }

    public void setCurrencySign(String currencySign) {
        CurrencySign = currencySign;
    }

    private String CurrencyCode;

    public String getCurrencyCode() {
        return CurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        CurrencyCode = currencyCode;
    }

}
