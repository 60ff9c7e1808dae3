/*
 * Pages a fixed list of prebuilt views in a ViewPager, and each page's key object is the view
 * itself, so isViewFromObject matches pages by identity.
 */
package com.lanlelio.android.sixcity.ui.commen;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AdapterViewPager extends PagerAdapter {

	private List<View> views;
	
	public AdapterViewPager(List<View> list){
		views = list;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {  
        View view = views.get(position);  
        container.addView(view);  
        return view;  
    }
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object)   
    {   
		// The view is looked up again by position instead of being taken from object, and for this
		// adapter both are the same view.
		View view = views.get(position);  
		container.removeView(view); 
    } 

}
