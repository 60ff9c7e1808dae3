/*
 * Models one grabbed product line with its store, size, shipping and order data, and prices it in
 * a chosen currency. getPrice(Rate, AppInfo) converts OriginalPrice by the given rate, adds a
 * per-unit fee from AppInfo and stores that rate, which getTotalPrice then reuses without the fee.
 * A disable flag gates the check flag: while disabled, checking is refused and isCheck reads
 * false, though isCannotCheck and setIsCannotCheck bypass the gate.
 */
package com.lanlelio.android.sixcity.model;

import unnamed.NumberUtils;

/**
 * 抓取属性
 */
public class GrabAttrs extends BaseModel {

	private String AttributeDescription;

	private int CountryId;

	private String Cover;

	private String CurrencyCode;

	private String CurrencySign;

	private double ExpressFee;

	private String GrabAttributeNo;

	private int Height;

	private boolean IsSensitive;

	private int Length;

	private String Name;

	private String Note;

	private int Operation;

	private int OrderId;

	private String OriginalCurrencyCode;

	private String OriginalCurrencySign;

	private double OriginalPrice;

	private int PackageId;

	private String Pictures;

	private double Price;

	private String ProductStautName;

	private int ProductStauts;

	private int Quantity;

	private int ReplenishmentStatus;

	private String Sku;

	private String SkuId;

	private String StoreLogo;

	private String StoreName;

	private String StoreUrl;

	private double UnitPrice;

	private String Url;

	private int WebSiteId;

	private int Weight;

	private int Width;
	/**
	 * Starts as Normal; setState takes any int, not only GrabAttrs_State values.
	 */
	private int State = GrabAttrs_State.Normal; // 保存商品状态

	/**
	 * Example: original 10, rate 6.5, fee 2, quantity 3 gives 65 per unit, 195 for the goods and
	 * 201 in all.
	 */
	public double getPrice(Rate chooseCountry, AppInfo appInfo) {
		// Stored first, so a later getTotalPrice call uses this same rate.
		this.setProductRate(chooseCountry);
		double rateofCurrenty = NumberUtils.multiplyRounded(this.getOriginalPrice(), chooseCountry.getRate());
		// The fee is fetched for one unit's converted price, then scaled by quantity below,
		// outside the rounding.
		double FeePrice = appInfo.getFee(rateofCurrenty, chooseCountry.isUSACard());
		return NumberUtils.multiplyRounded(rateofCurrenty, this.getQuantity()) + FeePrice * this.getQuantity();
	}

	public double getTotalPrice() {
		// Uses the stored ProductRate and adds no fee; with 10, 6.5 and quantity 3 it gives 195.
		// If no rate was set, a new Rate is created whose rate this class never sets.
		return NumberUtils.multiplyRounded(NumberUtils.multiplyRounded(getOriginalPrice(), getProductRate().getRate()), getQuantity());
	}

	public static final class GrabAttrs_State {
		public static final int Normal = 1; // 正常
		public static final int NotEnough = 2; // 库存不足
		public static final int TimeOut = 3; // 超时下架
		public static final int Reput = 4; // 从下架状态重新恢复上架
	}

	public void setState(int state) {
		State = state;
	}

	public int getState() {
		return State;
	}

	/**
	 * isDisable gates the check flag below; isOutTime and isHasPrice are only stored here.
	 */
	private boolean isOutTime = false;
	private boolean isHasPrice = true;
	private boolean isDisable = false;

	public boolean isOutTime() {
		return isOutTime;
	}

	public void setIsOutTime(boolean isOutTime) {
		this.isOutTime = isOutTime;
	}

	public boolean isHasPrice() {
		return isHasPrice;
	}

	public void setHasPrice(boolean isHasPrice) {
		this.isHasPrice = isHasPrice;
	}

	public boolean isDisable() {
		return isDisable;
	}

	public void setDisable(boolean isDisable) {
		this.isDisable = isDisable;
	}

	private String PackageNo;

	public String getPackageNo() {
		return PackageNo;
	}

	public void setPackageNo(String packageNo) {
		PackageNo = packageNo;
	}

	private String ExpressNumber;
	private String ExpressCompanyName;

	public String getExpressNumber() {
		return ExpressNumber;
	}

	public void setExpressNumber(String expressNumber) {
		ExpressNumber = expressNumber;
	}

	public String getExpressCompanyName() {
		return ExpressCompanyName;
	}

	public void setExpressCompanyName(String expressCompanyName) {
		ExpressCompanyName = expressCompanyName;
	}

	// 是否已购买
	private boolean IsBuy;

	public boolean isBuy() {
		return IsBuy;
	}

	public void setIsBuy(boolean isBuy) {
		IsBuy = isBuy;
	}

	private String Coupon;

	public String getCoupon() {
		return Coupon;
	}

	public void setCoupon(String coupon) {
		Coupon = coupon;
	}

	/**
	 * Raw check flag; read it through isCheck to honour the disable flag.
	 */
	private boolean isCheck = false;

	/**
	 * Does nothing while disabled, so a disabled item keeps its current raw flag.
	 */
	public void changeCheck() {
		if (!isDisable)
			this.isCheck = !isCheck;
	}

	public boolean isCheck() {
		// A disabled item reads as unchecked even if the raw flag is true.
		return isCheck && (!isDisable());
	}

	/**
	 * Silently ignored while disabled.
	 */
	public void setIsCheck(boolean isCheck) {
		if (!isDisable)
			this.isCheck = isCheck;
	}

	/**
	 * Returns the raw flag with no disable check; e.g. disabled with raw true gives isCheck false
	 * but this true.
	 */
	public boolean isCannotCheck() {
		return isCheck;
	}

	/**
	 * Writes the raw flag even while disabled, the only method here that can change it then.
	 */
	public void setIsCannotCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getAttributeDescription() {
		return AttributeDescription;
	}

	public void setAttributeDescription(String attributeDescription) {
		AttributeDescription = attributeDescription;
	}

	public int getCountryId() {
		return CountryId;
	}

	public void setCountryId(int countryId) {
		CountryId = countryId;
	}

	public String getCover() {
		return Cover;
	}

	public void setCover(String cover) {
		Cover = cover;
	}

	public String getCurrencyCode() {
		return CurrencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		CurrencyCode = currencyCode;
	}

	public String getCurrencySign() {
		return CurrencySign;
	}

	public void setCurrencySign(String currencySign) {
		CurrencySign = currencySign;
	}

	public double getExpressFee() {
		return ExpressFee;
	}

	public void setExpressFee(double expressFee) {
		ExpressFee = expressFee;
	}

	public String getGrabAttributeNo() {
		return GrabAttributeNo;
	}

	public void setGrabAttributeNo(String grabAttributeNo) {
		GrabAttributeNo = grabAttributeNo;
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int height) {
		Height = height;
	}

	public boolean isSensitive() {
		return IsSensitive;
	}

	public void setIsSensitive(boolean isSensitive) {
		IsSensitive = isSensitive;
	}

	public int getLength() {
		return Length;
	}

	public void setLength(int length) {
		Length = length;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public int getOperation() {
		return Operation;
	}

	public void setOperation(int operation) {
		Operation = operation;
	}

	public int getOrderId() {
		return OrderId;
	}

	public void setOrderId(int orderId) {
		OrderId = orderId;
	}

	public String getOriginalCurrencyCode() {
		return OriginalCurrencyCode;
	}

	public void setOriginalCurrencyCode(String originalcurrencycode) {
		this.OriginalCurrencyCode = originalcurrencycode;
	}

	public String getOriginalCurrencySign() {
		return OriginalCurrencySign;
	}

	public void setOriginalCurrencySign(String originalCurrencySign) {
		OriginalCurrencySign = originalCurrencySign;
	}

	/**
	 * Amount in the original currency; both price methods multiply it by the rate before applying
	 * quantity.
	 */
	public double getOriginalPrice() {
		return OriginalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		OriginalPrice = originalPrice;
	}

	public int getPackageId() {
		return PackageId;
	}

	public void setPackageId(int packageId) {
		PackageId = packageId;
	}

	public String getPictures() {
		return Pictures;
	}

	public void setPictures(String pictures) {
		Pictures = pictures;
	}

	/**
	 * Returns the stored Price field only; it is unrelated to the value computed by getPrice(Rate,
	 * AppInfo).
	 */
	public double getPrice() {
		return Price;
	}

	public void setPrice(double price) {
		Price = price;
	}

	public String getProductStautName() {
		return ProductStautName;
	}

	public void setProductStautName(String productStautName) {
		ProductStautName = productStautName;
	}

	public int getProductStauts() {
		return ProductStauts;
	}

	public void setProductStauts(int productstauts) {
		this.ProductStauts = productstauts;
	}

	/**
	 * Multiplies both the converted goods price and the per-unit fee in getPrice(Rate, AppInfo).
	 */
	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

	public int getReplenishmentStatus() {
		return ReplenishmentStatus;
	}

	public void setReplenishmentStatus(int replenishmentStatus) {
		ReplenishmentStatus = replenishmentStatus;
	}

	public String getSku() {
		return Sku;
	}

	public void setSku(String sku) {
		Sku = sku;
	}

	public String getSkuId() {
		return SkuId;
	}

	public void setSkuId(String skuId) {
		SkuId = skuId;
	}

	public String getStoreLogo() {
		return StoreLogo;
	}

	public void setStoreLogo(String storeLogo) {
		StoreLogo = storeLogo;
	}

	public String getStoreName() {
		return StoreName;
	}

	public void setStoreName(String storeName) {
		StoreName = storeName;
	}

	public String getStoreUrl() {
		return StoreUrl;
	}

	public void setStoreUrl(String storeUrl) {
		StoreUrl = storeUrl;
	}

	public double getUnitPrice() {
		return UnitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		UnitPrice = unitPrice;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public int getWebSiteId() {
		return WebSiteId;
	}

	public void setWebSiteId(int webSiteId) {
		WebSiteId = webSiteId;
	}

	public int getWeight() {
		return Weight;
	}

	public void setWeight(int weight) {
		Weight = weight;
	}

	public int getWidth() {
		return Width;
	}

	public void setWidth(int width) {
		Width = width;
	}

	/**
	 * Written by getPrice(Rate, AppInfo) or setProductRate and read by getTotalPrice.
	 */
	private Rate ProductRate;

	/**
	 * Created lazily and kept, so this never returns null and repeated calls return the same
	 * instance until setProductRate replaces it.
	 */
	public Rate getProductRate() {
		if (ProductRate == null)
			ProductRate = new Rate();
		return ProductRate;
	}

	public void setProductRate(Rate productRate) {
		ProductRate = productRate;
	}

}
