/*
 * Holds one package's record on a BaseModel subclass, mostly as fields passed straight through
 * getters and setters. Two date getters return text reformatted by TimeUtils rather than the
 * stored string. The attribute-list getter returns a new empty list when the stored one is empty.
 * A separate selection flag starts false and can be set directly or toggled. Dimensions and
 * weights are whole ints, while amounts and fees are doubles stored unrounded.
 */
package com.lanlelio.android.sixcity.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.TimeUtils;

/**
 * 包裹列表数据
 */
public class Packages extends BaseModel {
	private int UserId;

	/**
	 * 仓库包裹号
	 */
	private String PackageNo;

	/**
	 * 代理国家
	 */
	private int ShippingCompanyCountryId;
	/**
	 * 代理ID
	 */
	private int ShippingId;

	public int getShippingCompanyCountryId() {
		return ShippingCompanyCountryId;
	}

	public void setShippingCompanyCountryId(int shippingCompanyCountryId) {
		ShippingCompanyCountryId = shippingCompanyCountryId;
	}

	private int OrderId;

	/**
	 * 产品名
	 */
	private String Title;

	/**
	 * 店铺URL
	 */
	private String StoreUrl;

	private double PackageTotalAmount;

	private String AppName;

	private String AppKey;

	/**
	 * 入库时间
	 */
	private String StorageTime;

	/**
	 * 国内物流单号（物流号）
	 */
	private String ExpressNumber;

	private int ExpressCompanyId;

	/**
	 * 国内物流(专线)
	 */
	private String ExpressCompanyName;

	private int ShippingCompanyId;

	/**
	 * 跨境物流
	 */
	private String ShippingCompanyName;

	/**
	 * 状态
	 */
	private int PackageStauts;

	/**
	 * 状态名
	 */
	private String PackageStautsName;

	/**
	 * 体积重量
	 */
	private int VolumeWeight;

	/**
	 * 重量
	 */
	private int Weight;

	/**
	 * 长
	 */
	private int Length;

	private int Width;

	/**
	 * 高
	 */
	private int Height;

	/**
	 * 运费
	 */
	private double ShippingFee;

	private String PaymentDate;

	private String DisplayText;

	private boolean IsSensitive;

	/**
	 * 下单类型属性个数
	 */
	private int GrabAttributeCount;

	/**
	 * 下单类型属性
	 */
	private List<GrabAttrs> GrabAttrs;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getStoreUrl() {
		return StoreUrl;
	}

	public void setStoreUrl(String storeUrl) {
		StoreUrl = storeUrl;
	}

	public double getPackageTotalAmount() {
		return PackageTotalAmount;
	}

	public void setPackageTotalAmount(double packageTotalAmount) {
		PackageTotalAmount = packageTotalAmount;
	}

	/**
	 * Independent of the record fields; changeCheck flips it, so two calls in a row restore its
	 * previous value.
	 */
	private boolean isCheck = false;

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void changeCheck() {
		isCheck = !isCheck;
	}

	/**
	 * Formats the stored string on every read, while the setter stores its argument unchanged.
	 * Passing this result back into setStorageTime therefore replaces the raw value with formatted
	 * text, which is formatted again on the next read.
	 */
	public String getStorageTime() {
		return TimeUtils.formatDateTime(StorageTime);
	}

	public void setStorageTime(String storageTime) {
		StorageTime = storageTime;
	}

	public String getPackageNo() {
		return PackageNo;
	}

	public void setPackageNo(String packageNo) {
		PackageNo = packageNo;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getExpressNumber() {
		return ExpressNumber;
	}

	public void setExpressNumber(String expressNumber) {
		ExpressNumber = expressNumber;
	}

	public int getExpressCompanyId() {
		return ExpressCompanyId;
	}

	public void setExpressCompanyId(int expressCompanyId) {
		ExpressCompanyId = expressCompanyId;
	}

	public String getExpressCompanyName() {
		return ExpressCompanyName;
	}

	public void setExpressCompanyName(String expressCompanyName) {
		ExpressCompanyName = expressCompanyName;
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

	/**
	 * The status code and its display name are set separately; nothing here keeps
	 * PackageStautsName in step with PackageStauts.
	 */
	public int getPackageStauts() {
		return PackageStauts;
	}

	public void setPackageStauts(int packageStauts) {
		PackageStauts = packageStauts;
	}

	public String getPackageStautsName() {
		return PackageStautsName;
	}

	public void setPackageStautsName(String packageStautsName) {
		PackageStautsName = packageStautsName;
	}

	/**
	 * Stored as given and not derived from Length, Width and Height in this class. ShippingFee is
	 * likewise not computed from any weight.
	 */
	public int getVolumeWeight() {
		return VolumeWeight;
	}

	public void setVolumeWeight(int volumeWeight) {
		VolumeWeight = volumeWeight;
	}

	public int getWeight() {
		return Weight;
	}

	public void setWeight(int weight) {
		Weight = weight;
	}

	public int getLength() {
		return Length;
	}

	public void setLength(int length) {
		Length = length;
	}

	public int getWidth() {
		return Width;
	}

	public void setWidth(int width) {
		Width = width;
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int height) {
		Height = height;
	}

	public double getShippingFee() {
		return ShippingFee;
	}

	public void setShippingFee(double shippingFee) {
		ShippingFee = shippingFee;
	}

	/**
	 * Same read-time formatting as getStorageTime, so the getter and setter are not inverses.
	 */
	public String getPaymentDate() {
		return TimeUtils.formatDateTime(PaymentDate);
	}

	public void setPaymentDate(String paymentDate) {
		PaymentDate = paymentDate;
	}

	public String getDisplayText() {
		return DisplayText;
	}

	public void setDisplayText(String displayText) {
		DisplayText = displayText;
	}

	public boolean isSensitive() {
		return IsSensitive;
	}

	public void setIsSensitive(boolean isSensitive) {
		IsSensitive = isSensitive;
	}

	/**
	 * This count is stored apart from GrabAttrs and is not updated by setGrabAttrs, so it need not
	 * equal getGrabAttrs().size().
	 */
	public int getGrabAttributeCount() {
		return GrabAttributeCount;
	}

	public void setGrabAttributeCount(int grabAttributeCount) {
		GrabAttributeCount = grabAttributeCount;
	}

	public int getShippingId() {
		return ShippingId;
	}

	public void setShippingId(int shippingId) {
		ShippingId = shippingId;
	}

	public int getOrderId() {
		return OrderId;
	}

	public void setOrderId(int orderId) {
		OrderId = orderId;
	}

	public String getAppKey() {
		return AppKey;
	}

	public void setAppKey(String appKey) {
		AppKey = appKey;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	/**
	 * An empty stored list yields a new ArrayList on each call, so additions to it are lost. A
	 * non-empty list is returned by reference.
	 */
	public List<com.lanlelio.android.sixcity.model.GrabAttrs> getGrabAttrs() {
		return CollectionUtils.isEmpty(GrabAttrs) ? new ArrayList<com.lanlelio.android.sixcity.model.GrabAttrs>()
				: GrabAttrs;
	}

	/**
	 * Keeps the caller's list itself, so the caller and this package share later changes to it.
	 */
	public void setGrabAttrs(
			List<com.lanlelio.android.sixcity.model.GrabAttrs> grabAttrs) {
		GrabAttrs = grabAttrs;
	}

}
