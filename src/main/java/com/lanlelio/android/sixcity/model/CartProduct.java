/*
 * Shopping-cart entry that extends Product with quantity, category and shop names, creation date,
 * status flags, four VIP price tiers, a promotion price and expiry, and a SKU combination id. The
 * check state lives in the inherited isChecked field; the overrides here read and write it, and
 * changeChecked flips it through setChecked.
 */
package com.lanlelio.android.sixcity.model;

import java.util.Date;

public class CartProduct extends Product {
	private int BuyNum;
	private String CategoryName;
	/**
	 * Held as a java.util.Date, unlike the string timestamps in BaseModel.
	 */
	private Date DateCreated;
	private String ItemId;
	private boolean IsAction;
	private boolean IsBook;
	private boolean IsCombinationMeal;
	private boolean IsFreightFee;
	private String ShopName;
	private String SubCategoryName;
	private double VIPPrice1;
	private double VIPPrice2;
	private double VIPPrice3;
	private double VIPPrice4;
	private double finalPrice;
	private String SkuComsId;
	
/**
 * Backed by the PromotionExpriedSeconds field declared just below; the name keeps that spelling.
 */
public long getPromotionExpriedSeconds() {
	return PromotionExpriedSeconds;
}
public void setPromotionExpriedSeconds(long promotionExpriedSeconds) {
	PromotionExpriedSeconds = promotionExpriedSeconds;
}
public double getPromotionPrice() {
	return PromotionPrice;
}
public void setPromotionPrice(double promotionPice) {
	PromotionPrice = promotionPice;
}

	private long PromotionExpriedSeconds;
	private double PromotionPrice;

	public int getBuyNum() {
		return BuyNum;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public Date getDateCreated() {
		return DateCreated;
	}

	public String getItemId() {
		return ItemId;
	}

	public String getShopName() {
		return ShopName;
	}


	public String getSubCategoryName() {
		return SubCategoryName;
	}

	public double getVIPPrice1() {
		return VIPPrice1;
	}

	public double getVIPPrice2() {
		return VIPPrice2;
	}

	public double getVIPPrice3() {
		return VIPPrice3;
	}

	public double getVIPPrice4() {
		return VIPPrice4;
	}

	/**
	 * Boolean getters repeat the field name after "is", giving names such as isIsAction.
	 */
	public boolean isIsAction() {
		return IsAction;
	}

	public boolean isIsBook() {
		return IsBook;
	}

	public boolean isIsCombinationMeal() {
		return IsCombinationMeal;
	}

	public boolean isIsFreightFee() {
		return IsFreightFee;
	}

	public void setBuyNum(int buyNum) {
		BuyNum = buyNum;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}



	public void setDateCreated(Date dateCreated) {
		DateCreated = dateCreated;
	}

	public void setIsAction(boolean isAction) {
		IsAction = isAction;
	}

	public void setIsBook(boolean isBook) {
		IsBook = isBook;
	}

	public void setIsCombinationMeal(boolean isCombinationMeal) {
		IsCombinationMeal = isCombinationMeal;
	}

	public void setIsFreightFee(boolean isFreightFee) {
		IsFreightFee = isFreightFee;
	}

	public void setItemId(String itemId) {
		ItemId = itemId;
	}

	public void setShopName(String shopName) {
		ShopName = shopName;
	}



	public void setSubCategoryName(String subCategoryName) {
		SubCategoryName = subCategoryName;
	}

	public void setVIPPrice1(double vIPPrice1) {
		VIPPrice1 = vIPPrice1;
	}

	public void setVIPPrice2(double vIPPrice2) {
		VIPPrice2 = vIPPrice2;
	}

	public void setVIPPrice3(double vIPPrice3) {
		VIPPrice3 = vIPPrice3;
	}

	public void setVIPPrice4(double vIPPrice4) {
		VIPPrice4 = vIPPrice4;
	}

	/**
	 * The plural accessor names read and write the single SkuComsId string.
	 */
	public String getSkuComsIds() {
		return SkuComsId;
	}

	public void setSkuComsIds(String skuComsId) {
		SkuComsId = skuComsId;
	}

    /**
     * Reads the isChecked field inherited from Product, as this class declares none.
     */
    @Override
	public boolean isChecked() {
        return isChecked;
    }

    @Override
	public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
	 * 最终显示的价格
	 */
	public double getFinalPrice(){
		finalPrice=0;
		return finalPrice;
	}


	/**
	 * 切换选择状态
	 */
	public void changeChecked(){
		// Goes through setChecked rather than the field, so any override of setChecked also sees
		// the toggle.
		if(isChecked){
			setChecked(false);
		}else{
			setChecked(true);
		}
	}

}
