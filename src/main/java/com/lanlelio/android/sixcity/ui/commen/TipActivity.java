/*
 * Shows tip pages in a NoScrollViewPager where the only way forward is a continue button. Each tap
 * moves one page on, and a tap on the last page closes the activity. Which pages are included
 * depends on the TIP_TYPE extra.
 */
package com.lanlelio.android.sixcity.ui.commen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import com.selratec.app.R;

public class TipActivity extends BaseActivity implements OnClickListener {
	
	private NoScrollViewPager viewPager; 
	private AdapterViewPager pagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tip);

        viewPager = (NoScrollViewPager) findViewById(R.id.tip_viewpager);

		initPages();
	}

	private void initPages() {
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();
		View view = inflater.inflate(R.layout.layout_tip_transfer, null);
		// The extra defaults to 7 when it is missing, so in that case no page is added.
		int type = getIntent().getIntExtra("TIP_TYPE", 7);
		// The transfer tip is only shown for tip type 6
		if (type == 6) {
			views.add(view);
		}

		pagerAdapter = new AdapterViewPager(views);
		viewPager.setAdapter(pagerAdapter);	
		// The listener is set on the inflated view whether or not that view was added as a page.
		view.findViewById(R.id.tip_continue).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tip_continue) {
			int current = viewPager.getCurrentItem();
			// With one page, the count minus one is 0, so a current page of 0 is not less than it
			// and the first tap finishes the activity.
			if(current < pagerAdapter.getCount()-1){
				viewPager.setCurrentItem(current+1);
			}else{
				finish();
			}
			
		}
	}
	
}
