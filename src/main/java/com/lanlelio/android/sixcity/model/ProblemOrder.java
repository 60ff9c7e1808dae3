/*
 * Groups a list of ShipList entries and a list of OrderList entries as Serializable state. The
 * getters return the stored lists as is, with no empty-list fallback of the kind
 * OrderList.getGrabAttrs uses.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.List;

public class ProblemOrder implements Serializable {

	private List<ShipList> Shippings;

	private List<OrderList> Orders;

	public List<ShipList> getShippings() {
		return Shippings;
	}

	public void setShippings(List<ShipList> shippings) {
		Shippings = shippings;
	}

	public List<OrderList> getOrders() {
		return Orders;
	}

	public void setOrders(List<OrderList> orders) {
		Orders = orders;
	}

	

}
