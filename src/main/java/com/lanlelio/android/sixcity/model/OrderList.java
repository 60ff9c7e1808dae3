/*
 * Holds one order's fields as state on a BaseModel subclass, read and written through getters and
 * setters with no logic linking one field to another. Three getters shape what they return. The
 * cancel-reason getter falls back to a localized string resource. The attribute-list getter falls
 * back to a fresh empty list. The payable total is rounded through NumberUtils on every read. The
 * timeout flag starts false and changes only through its setter.
 */
package com.lanlelio.android.sixcity.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.selratec.app.R;
import unnamed.CollectionUtils;
import unnamed.NumberUtils;

public class OrderList extends BaseModel {

	private String AppKey;
	
	private int ServiceId;
	
	private String Title;
	
	private int OrderMoreId;
	
	private String OrderNo;
	
	private int UserId;
	
	private int OrderStatus;
	
	private String OrderStatusName;
	
	private double TotalAmount;
	
	private double PayableTotalAmount;
	
	private double ExpressFee;
	
	private String Note;
	
	private int ShippingCompanyId;
	
	private String ShippingCompanyName;
	
	/**
	 * 补款状态
	 */
	private int ReplenishmentStatus;
	
	/**
	 * 补款状态显示文本
	 */
	private String ReplenishmentStatusName;
	
	private Replenishment Replenishment;
	
	/**
	 * 赏金
	 */
	private double Bounty;
	
	public double getBounty() {
		return Bounty;
	}

	public void setBounty(double bounty) {
		Bounty = bounty;
	}

	
	private String OrderCancelReasonName;
	
	/**
	 * Needs a Context because TextUtils.isEmpty is true for both null and "", and in that case the
	 * result is context.getString of the no-reason string resource. There is no getter without a
	 * Context, so callers that lack one can't read the stored reason.
	 */
	public String getOrderCancelReasonName(Context context) {
		return TextUtils.isEmpty(OrderCancelReasonName)?context.getString(R.string.sixicity_cancel_noreason):OrderCancelReasonName;
	}

	public void setOrderCancelReasonName(String orderCancelReasonName) {
		OrderCancelReasonName = orderCancelReasonName;
	}

	/**
	 * 下单类型属性
	 */
	private List<GrabAttrs> GrabAttrs;
	/**
	 * When CollectionUtils.isEmpty reports the stored list empty, each call returns a new
	 * ArrayList, so items added to that result are not kept on the order. Only a non-empty stored
	 * list is returned by reference and shared with the caller.
	 */
	public List<com.lanlelio.android.sixcity.model.GrabAttrs> getGrabAttrs() {
		return CollectionUtils.isEmpty(GrabAttrs)?new ArrayList<com.lanlelio.android.sixcity.model.GrabAttrs>():GrabAttrs;
	}

	public int getOrderMoreId() {
		return OrderMoreId;
	}

	public void setOrderMoreId(int orderMoreId) {
		OrderMoreId = orderMoreId;
	}

	public String getAppKey() {
		return AppKey;
	}

	public void setAppKey(String appKey) {
		AppKey = appKey;
	}

	/**
	 * 订单超时标识[true超时]
	 */	
	private boolean isTimeOut=false;
   
	
	public int getServiceId() {
		return ServiceId;
	}

	public void setServiceId(int serviceId) {
		ServiceId = serviceId;
	}

	public String getTitle() {
		return Title;
	}

	/**
	 * Returns false until setIsTimeOut(true) is called, because the field is initialised to false.
	 */
	public boolean isTimeOut() {
		return isTimeOut;
	}

	public void setIsTimeOut(boolean isTimeOut) {
		this.isTimeOut = isTimeOut;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public int getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		OrderStatus = orderStatus;
	}

	public String getOrderStatusName() {
		return OrderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		OrderStatusName = orderStatusName;
	}

	public int getReplenishmentStatus() {
		return ReplenishmentStatus;
	}

	public void setReplenishmentStatus(int replenishmentStatus) {
		ReplenishmentStatus = replenishmentStatus;
	}

	public String getReplenishmentStatusName() {
		return ReplenishmentStatusName;
	}

	public void setReplenishmentStatusName(String replenishmentStatusName) {
		ReplenishmentStatusName = replenishmentStatusName;
	}

	/**
	 * Returned exactly as stored, unlike the payable total below, so the two can differ in decimal
	 * places.
	 */
	public double getTotalAmount() {
		return TotalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		TotalAmount = totalAmount;
	}

	/**
	 * The setter stores the raw value and rounding is applied on each read, so the field may hold
	 * more precision than this getter ever returns.
	 */
	public double getPayableTotalAmount() {
		 return NumberUtils.roundTwoDecimals(PayableTotalAmount);
	}

	public void setPayableTotalAmount(double payableTotalAmount) {
		PayableTotalAmount = payableTotalAmount;
	}

	public double getExpressFee() {
		return ExpressFee;
	}

	public void setExpressFee(double expressFee) {
		ExpressFee = expressFee;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public int getShippingCompanyId() {
		return ShippingCompanyId;
	}

	public void setShippingCompanyId(int shippingCompanyId) {
		ShippingCompanyId = shippingCompanyId;
	}

	public String getShippingCompanyName() {
		return ShippingCompanyName;
	}

	public void setShippingCompanyName(String shippingCompanyName) {
		ShippingCompanyName = shippingCompanyName;
	}

	public Replenishment getReplenishment() {
		return Replenishment;
	}

	public void setReplenishment(Replenishment replenishment) {
		Replenishment = replenishment;
	}

	/**
	 * Stores the caller's list by reference, so later changes to that list show up in getGrabAttrs
	 * while it is non-empty.
	 */
	public void setGrabAttrs(List<com.lanlelio.android.sixcity.model.GrabAttrs> grabAttrs) {
		GrabAttrs = grabAttrs;
	}
	
	
	
	
}
