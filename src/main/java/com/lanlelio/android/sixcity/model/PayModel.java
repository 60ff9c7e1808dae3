/*
 * Bundles what a purchase payment step needs into one Serializable object built through a single
 * constructor. That is two string parameter maps, a request URL, a quantity, a unit price, freight
 * and a coupon flag. The class only stores these values and computes no total from price, quantity
 * and freight. Because it is serialized whole, both HashMaps and their String entries travel with
 * it.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 购买支付参数对象
 */
public class PayModel implements Serializable {
	
	public static final String TAG = "PayModel";
	
	
	/**
	 * Fixed so that serialized instances are matched by this id rather than by a computed one; it
	 * needs changing only if the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private HashMap<String, String> buyParams;
	private HashMap<String, String> voucherParams;
	private String requestUrl;
	private int buyNum;  //购买数量
	private double productPrice;  //单品 / product price
	private double freight;        //运费 / pay freight
	
	private boolean isCanVoucher; //是否可使用优惠券 / Coupon is handy

	public HashMap<String, String> getBuyParams() {
		return buyParams;
	}

	public void setBuyParams(HashMap<String, String> buyParams) {
		this.buyParams = buyParams;
	}
	
	public HashMap<String, String> getVoucherParams() {
		return voucherParams;
	}

	public void setVoucherParams(HashMap<String, String> voucherParams) {
		this.voucherParams = voucherParams;
	}
	
	public boolean isCanVoucher(){
		return isCanVoucher;
	}
	
	public void setCanVoucher(boolean isCanVoucher){
		this.isCanVoucher = isCanVoucher;
	}
	
	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}


	/**
	 *  构造器
	 */
	public PayModel(HashMap<String, String> buyParams, String requestUrl, double productPrice, double freight , int buyNum , boolean isCanVoucher ,HashMap<String, String> voucherParams) {
		// The parameter order differs from the field order: buyNum and isCanVoucher come after
		// freight, and voucherParams comes last. Both maps are assigned by reference, so the
		// caller's later changes to them show up here.
		super();
		this.buyParams = buyParams;
		this.buyNum = buyNum;
		this.requestUrl = requestUrl;
		this.productPrice = productPrice;
		this.freight = freight;
		this.isCanVoucher = isCanVoucher;
		this.voucherParams = voucherParams;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}



	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}
	
	  

}
