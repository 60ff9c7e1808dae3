/*
 * Serializable record of one SKU combination. It has the same fields as Sku but is a separate
 * type, so an instance of one cannot be passed where the other is expected. Id, quantity and
 * property ids come from the constructor and everything else is set later; getters return the
 * stored references without copying.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.List;

public class SkuCombination implements Serializable{

	/**
	 * Declared explicitly so that Java serialization does not derive the id from the shape of the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String Url;
	private String Title;
	private List<String> Pictures;
	private String SkuId;
    private int Quantity;
    private List<String> PropIds;
    private boolean Selected;
    private MyShop Shop;
    private double Freight;
    private double Price;
    private double ListPrice;

    /**
     * Quantity is stored as given, with no check for zero or negative values.
     */
    public SkuCombination(String skuId, int quantity, List<String> propIds){
    	this.SkuId = skuId;
    	this.Quantity = quantity;
    	this.PropIds = propIds;
    }

	public String getSkuId() {
		return SkuId;
	}

	public void setSkuId(String skuId) {
		SkuId = skuId;
	}

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

	public List<String> getPropIds() {
		return PropIds;
	}

	public void setPropIds(List<String> propIds) {
		PropIds = propIds;
	}

	public boolean isSelected() {
		return Selected;
	}

	public void setSelected(boolean selected) {
		Selected = selected;
	}

	public double getFreight() {
		return Freight;
	}

	public void setFreight(double freight) {
		Freight = freight;
	}

	public double getListPrice() {
		return ListPrice;
	}

	public void setListPrice(double listPrice) {
		ListPrice = listPrice;
	}

	public List<String> getPictures() {
		return Pictures;
	}

	public void setPictures(List<String> pictures) {
		Pictures = pictures;
	}

	public double getPrice() {
		return Price;
	}

	public void setPrice(double price) {
		Price = price;
	}

	public MyShop getShop() {
		return Shop;
	}

	public void setShop(MyShop shop) {
		Shop = shop;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}
    
    
}
