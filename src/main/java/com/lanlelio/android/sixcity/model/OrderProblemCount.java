/*
 * Carries four integer counters as Serializable state with plain accessors. Nothing here derives
 * ProblemCount from the other three, so the total is whatever was stored and each count defaults
 * to 0 if never set.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

public class OrderProblemCount implements Serializable
{
	private int OrderCount;
	
	/**
	 * 待发运包裹数
	 */
	private int PackageCount;
	
	/**
	 * 未认领的包裹
	 */
	private int ShippingCount;
	
	/**
	 * 异常订单/包裹合计数
	 */
	private int ProblemCount;

	public int getOrderCount() {
		return OrderCount;
	}

	public void setOrderCount(int orderCount) {
		OrderCount = orderCount;
	}

	public int getPackageCount() {
		return PackageCount;
	}

	public void setPackageCount(int packageCount) {
		PackageCount = packageCount;
	}

	public int getShippingCount() {
		return ShippingCount;
	}

	public void setShippingCount(int shippingCount) {
		ShippingCount = shippingCount;
	}

	public int getProblemCount() {
		return ProblemCount;
	}

	public void setProblemCount(int problemCount) {
		ProblemCount = problemCount;
	}	
	
	
}
