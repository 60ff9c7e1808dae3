package com.selratec.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A category with its deals.
 */
public class CategoryResult implements Serializable {

	private List<BaseItem> deals;

	public List<BaseItem> getDeals() {
		return deals;
	}
}
