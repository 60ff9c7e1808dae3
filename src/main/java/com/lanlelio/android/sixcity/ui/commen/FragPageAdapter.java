/*
 * Pages a list of fragments in a ViewPager by adding each fragment to the FragmentManager the
 * first time it is needed and then parenting its view into the pager, and the page key is that
 * view. The constructor installs the adapter on the pager, so creating one is enough to wire it
 * up. Destroying a page only detaches the view and leaves the fragment added, so a later
 * instantiation can skip the transaction.
 */
package com.lanlelio.android.sixcity.ui.commen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragPageAdapter extends PagerAdapter {
	private FragmentManager fm = null;
	private ViewPager vp = null;
	private ArrayList<Fragment> fragments = null;
	private int currentPosition = 0;

	public FragPageAdapter(FragmentManager fm, ViewPager vp,
			ArrayList<Fragment> fragments) {
		this.fm = fm;
		this.vp = vp;
		this.fragments = fragments;
		this.vp.setAdapter(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment item = fragments.get(position);
		container.removeView(item.getView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment item = fragments.get(position);
		// Attach the fragment first so that its view exists
		if (!item.isAdded()) {
			// The fragment is added without a container and tagged by its class name. Because
			// commit on its own is asynchronous, executePendingTransactions runs it at once so
			// that getView can be used on the next lines.
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(item, item.getClass().getSimpleName());
			ft.commit();
			fm.executePendingTransactions();
		}
		// The view can still be attached when the pager asks again for a page it has not
		// destroyed, and since a view can have only one parent it is added only when it has none.
		if (item.getView().getParent() == null) {
			container.addView(item.getView());
		}
		return item.getView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
