/*
 * Carries a payment method's name, which has only a getter, and its integer pay type, which
 * callers read and may overwrite.
 */
package com.lanlelio.android.sixcity.model;

/**
 * 支付方式：PaymentMethodName为"alipay"或"weixinpay"；PayType由客户端设置（支付宝为30）
 */
public class PayMethod extends BaseModel {
    private String PaymentMethodName;
    private int PayType;

    public String getPaymentMethodName() {
        return PaymentMethodName;
    }

    public int getPayType() {
        return PayType;
    }

    public void setPayType(int payType) {
        PayType = payType;
    }
}
