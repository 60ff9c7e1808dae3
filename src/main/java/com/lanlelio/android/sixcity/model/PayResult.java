/*
 * Pairs a payment number with a total amount as Serializable state. Unlike OrderList's payable
 * total, this amount is returned exactly as stored, without rounding.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

public class PayResult implements Serializable
{
	/**
	 * 支付单号
	 */
	private String PaymentNo;
	private double TotalAmount;
	public String getPaymentNo() {
		return PaymentNo;
	}
	public void setPaymentNo(String paymentNo) {
		PaymentNo = paymentNo;
	}
	public double getTotalAmount() {
		return TotalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		TotalAmount = totalAmount;
	}
	
	
}
