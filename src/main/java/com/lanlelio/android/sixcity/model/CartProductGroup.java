/*
 * Groups cart products and derives group state from them: the group counts as checked only when
 * every product is checked, toggling sets every product at once, and the group price sums the
 * final prices of the checked products.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.CollectionUtils;

/**
 * 购物车商品分组
 * 
 */
public class CartProductGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<CartProduct> CartProductList;

	private double groupPrice;

	/**
	 * @return the cartProductList
	 */
	public ArrayList<CartProduct> getCartProductList() {
		// An empty list yields a fresh ArrayList, so items added to that result don't reach the
		// group.
		return CollectionUtils.isEmpty(CartProductList) ? new ArrayList<CartProduct>()
				: CartProductList;
	}

	/**
	 * @param cartProductList
	 *            the cartProductList to set
	 */
	public void setCartProductList(ArrayList<CartProduct> cartProductList) {
		CartProductList = cartProductList;
	}

	/**
	 * 购物车分店铺的商品 设计 是否选中 如果里面的每个商品都选中了那这个分组显示是选中的
	 * 
	 * @return
	 */
	public boolean isChecked() {
		// Reads the field directly, so the list must be set first, and returns true for an empty
		// list.
		for (CartProduct cartProduct : CartProductList) {
			if (!cartProduct.isChecked()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return 获取整个分组中的商品的选中的价格
	 */
	public double getGroupPrice() {
		ArrayList<CartProduct> cartProductList = getCartProductList();
		int size = cartProductList.size();
		double total = 0.00;

		if (size > 0) {
			for (CartProduct cartProduct : cartProductList) {
				if (!cartProduct.isChecked()) {
					continue;
				}
				total += cartProduct.getFinalPrice();
			}
		}

		// Recomputed on each call, overwriting any value from setGroupPrice; e.g. checked 10.5 and
		// 4.5 plus an unchecked 3 give 15.0.
		groupPrice = total;
		return groupPrice;
	}

	public String getShopName() {
		if (!CollectionUtils.isEmpty(getCartProductList()))
			return getCartProductList().get(0).getShopName();
		return null;
	}

	/**
	 * @param groupPrice
	 *            the groupPrice to set
	 */
	public void setGroupPrice(double groupPrice) {
		this.groupPrice = groupPrice;
	}

	public void setChecked(boolean checked) {
		for (CartProduct cartProduct : CartProductList) {
			cartProduct.setChecked(checked);
		}
	}

	/**
	 * With 2 of 3 checked, isChecked is false, so all three become checked; only a fully checked
	 * group is cleared.
	 */
	public void changeChecked() {
		setChecked(!isChecked());
	}
}
