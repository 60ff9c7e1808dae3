/*
 * A base list adapter that holds items in a list along with one selected position, and each method
 * that changes the list calls notifyDataSetChanged so that attached list views redraw.
 */
package com.lanlelio.android.sixcity.ui.commen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;

public class BaseArrayAdapter<T> extends BaseAdapter {
	
	protected List<T> items = new ArrayList<T>();
	public Context context;
	/**
	 * The value -1 means nothing is selected, so removeSelected does nothing until
	 * setSelectedPosition stores a position of zero or more.
	 */
	protected int selectedPosition = -1;

	public BaseArrayAdapter(Context context) {
		this.context = context;
		items = new ArrayList<T>();
	}

	public void addAll(List<T> data) {
		// Input that CollectionUtils treats as empty is skipped, so it causes no redraw.
		if (!CollectionUtils.isEmpty(data)) {
			items.addAll(data);
			this.notifyDataSetChanged();
		}
	}
	
	public void setItems(List<T> data){
		// The caller's list becomes the backing list itself, so later changes to it show up here.
		// A null list is replaced by a new empty one so that getCount always has a list to size.
		items = data;
		if(null == items)
			items = new ArrayList<T>();
		this.notifyDataSetChanged();
	}
	
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	public void removeSelected(){
		if(selectedPosition >= 0){
			items.remove(selectedPosition);
			this.notifyDataSetChanged();
		}
	}
	
	public void setSelectedPosition(int id){
		selectedPosition = id;
	}
}
