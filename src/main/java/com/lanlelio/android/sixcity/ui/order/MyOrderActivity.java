/*
 * Hosts three pages, orders, packages and ships in that order, in a ViewPager kept in step with a
 * RadioGroup. One DataManager is shared with the fragments. Each fragment that implements one of
 * the listener interfaces gets the DataManager and user id in onAttachFragment. onResult then
 * handles the activity's own requests (problem count, problem list, app info) and forwards every
 * response to each attached listener. Tapping the error layout toggles showingProblems. When on,
 * it fetches the problem list and pushes problem orders and ships to the listeners. When off, it
 * asks them to reload normal data. A broadcast receiver, registered in onStart and removed in
 * onDestroy, fetches the count again.
 */
package com.lanlelio.android.sixcity.ui.order;

import com.selratec.app.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.AppInfo;
import com.lanlelio.android.sixcity.model.OrderList;
import com.lanlelio.android.sixcity.model.OrderProblemCount;
import com.lanlelio.android.sixcity.model.ProblemOrder;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.ShipList;
import com.lanlelio.android.sixcity.ui.commen.FragPageAdapter;
import com.lanlelio.android.sixcity.ui.packages.PackageFragment;
import com.lanlelio.android.sixcity.ui.ship.ShipFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PreferenceHelper;
import unnamed.StringUtils;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,DataManager.DataCallback {

	private ViewPager pager;
	private TextView backButton;
	private RadioGroup tabGroup;
	private RadioButton purchasingTab,transitTab;
	private TextView orderTypeText;
	private ImageView errorCountBadge;

	private LinearLayout errorLayout;

	private ArrayList<Fragment> fragments;
	private FragPageAdapter pagerAdapter;

	private OrderFragment orderFragment;
	private ShipFragment shipFragment;
	private PackageFragment packageFragment;

	private boolean showingProblems = false; // 是否显示异常订单

	private int tabIndex = 0;

	private ProblemOrder problemOrder;

	private int problemCount = 0; //异常订单数量

	private ProblemCountReceiver problemReceiver;

	private long userId;

	private DataManager dataManager;

	private OrderListener orderListener;
	private ShipListener shipListener;
	private PackageListener packageListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// INDEX picks the first page: 0 orders, 1 packages, 2 ships. It is read before initViews
		// because setupFragments selects that page.
		tabIndex = getIntent().getIntExtra("INDEX", 0);
		// Created before initViews adds the fragments, because onAttachFragment hands this
		// instance, and userId, to each of them.
		dataManager = new DataManager(this, this, getSimpleName());
		setContentView(R.layout.activity_myorder);
		userId = getIntent().getLongExtra("USER_ID", 0);
		initViews();


		AppInfo appInfo = PreferenceHelper.getAppInfo(this);
		// App info is fetched only when none is cached. onResult stores the fetched copy.
		if (appInfo == null) {
			requestAppInfo();
		}
		requestProblemCount();
	}

	private void requestAppInfo() {
		dataManager.fetch("app/info", null, new TypeToken<ResponseBase<AppInfo, Object>>() {
		}.getType());
	}



	@Override
	public void onStart() {
		super.onStart();
		// The null check stops a second onStart from registering another receiver. It stays
		// registered until onDestroy, so counts refresh while the screen is stopped too.
		if (problemReceiver == null) {
			problemReceiver = new ProblemCountReceiver();
			registerReceiver(problemReceiver, new IntentFilter("com.lanlelio.android.ui.MyOrder"));
		}
	}

	private void initViews() {
		backButton = (TextView) findViewById(R.id.myOrderLast);
		errorLayout = (LinearLayout) findViewById(R.id.layout_error);
		tabGroup = (RadioGroup) findViewById(R.id.myorderRg);
		purchasingTab = (RadioButton) findViewById(R.id.rb_purchasingOrder);
		transitTab = (RadioButton) findViewById(R.id.rb_transitOrder);
		orderTypeText = (TextView) findViewById(R.id.tv_orderType);

		errorCountBadge = (ImageView) findViewById(R.id.errorOrderCount);
		pager = (ViewPager) findViewById(R.id.purchasingViewPager);

		setupFragments();

		backButton.setOnClickListener(this);
		
		errorLayout.setOnClickListener(this);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Checks run in else-if order, so a fragment implementing several interfaces is attached
		// only as the first match: order, then package, then ship.
		if (fragment instanceof OrderListener) {
			orderListener = (OrderListener) fragment;
			orderListener.attach(dataManager, userId);
		} else if (fragment instanceof PackageListener) {
			packageListener = (PackageListener) fragment;
			packageListener.attach(dataManager, userId);
		} else if (fragment instanceof ShipListener) {
			shipListener = (ShipListener) fragment;
			shipListener.attach(dataManager, userId);
		}
	}

	private void passProblemModels() {
		// Arguments change only for fragments not yet added. Added ones get problem data through
		// the listeners instead. Each fragment has its own Bundle from setupFragments.
		if (shipFragment.isAdded() == false) {
			Bundle bundle = shipFragment.getArguments();
			bundle.putBoolean("IS_ERROR", showingProblems);
			// Both values are null until a problem list has loaded. Ships get the shipping list
			// and orders the order list, and the package page never gets problem data.
			bundle.putSerializable("PROBLEM_MODEL", (Serializable) (problemOrder == null ? null : problemOrder.getShippings()));
			shipFragment.setArguments(bundle);
		}
		if (orderFragment.isAdded() == false) {
			Bundle bundle = orderFragment.getArguments();
			bundle.putBoolean("IS_ERROR", showingProblems);
			bundle.putSerializable("PROBLEM_MODEL", (Serializable) (problemOrder == null ? null : problemOrder.getOrders()));
			orderFragment.setArguments(bundle);
		}
	}

	private void setupFragments() {
		// Builds new fragments and arguments on every call, including from onNewIntent, each
		// starting with IS_ERROR false.
		fragments = new ArrayList<Fragment>();
		orderFragment = new OrderFragment();
		packageFragment = new PackageFragment();
		shipFragment = new ShipFragment();

		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_ERROR", false);
		orderFragment.setArguments(bundle);
		packageFragment.setArguments(new Bundle(bundle));
		shipFragment.setArguments(new Bundle(bundle));

		fragments.add(orderFragment);
		fragments.add(packageFragment);
		fragments.add(shipFragment);

		pagerAdapter = new FragPageAdapter(this.getSupportFragmentManager(),
				pager, fragments);
		pager.setAdapter(pagerAdapter);
		// On the first call the checked and page listeners are not yet set, so this initial
		// selection fires neither of them.
		pager.setCurrentItem(tabIndex);
		selectTab(tabIndex);
		tabGroup.setOnCheckedChangeListener(this);
		pager.setOnPageChangeListener(new TabPageChangeListener());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only INDEX is read again. userId stays as taken from the first intent, and the fragments
		// are rebuilt before the count is fetched.
		tabIndex = intent.getIntExtra("INDEX", 0);
		setupFragments();
		requestProblemCount();

	}
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids map to pages 0, 1 and 2. Setting the page also fires the page listener, which
		// checks the same button again.
		if (checkedId == R.id.rb_purchasingOrder) {
			pager.setCurrentItem(0);
			tabIndex = 0;
			selectTab(tabIndex);
		} else if (checkedId == R.id.rb_transitDepot) {
			pager.setCurrentItem(1);
			tabIndex = 1;
		} else if (checkedId == R.id.rb_transitOrder) {
			pager.setCurrentItem(2);
			tabIndex = 2;
			selectTab(tabIndex);
		}
	}

	class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int location) {
			// Swipes keep tabIndex and the checked radio button in step with the visible page.
			tabIndex = location;
			selectTab(location);
		}
	}

	

	private void requestProblemCount() {
		//获取异常订单个数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", userId);
		dataManager.fetch("aggregate/problem/count", params, new TypeToken<ResponseBase<OrderProblemCount, Object>>() {
		}.getType());
	}
	
	
	/**
	 * An index outside 0 to 2 leaves the checked button unchanged.
	 */
	private void selectTab(int index) {
		switch (index) {
		case 0:
			tabGroup.check(R.id.rb_purchasingOrder);
			break;
		case 1:
			tabGroup.check(R.id.rb_transitDepot);
			break;
		case 2:
			tabGroup.check(R.id.rb_transitOrder);
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			// 3004 refreshes packages. 3001 and 3002 refresh orders and 3003 and 3005 refresh
			// ships, or all four reload the problem list while showingProblems is set.
			switch (requestCode) {
			case 3001:
				if (showingProblems) {
					requestProblemList();
				} else {
					if (orderListener != null) {
						orderListener.updateOrders(true, null);
					}
				}
				break;
			case 3002:
				if (showingProblems) {
					requestProblemList();
				} else {
					if (orderListener != null) {
						orderListener.updateOrders(true, null);
					}
				}
				break;
			case 3003:
				if (showingProblems) {
					requestProblemList();
				} else {
					if (shipListener != null) {
						shipListener.updateShips(true, null);
					}
				}
				break;
			case 3004:
				if (packageListener != null) {
					packageListener.refresh();
				}
				break;
			case 3005:
				if (showingProblems) {
					requestProblemList();
				} else {
					if (shipListener != null) {
						shipListener.updateShips(true, null);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.myOrderLast) {
			finish();
		} else if (view.getId() == R.id.layout_error) {//加载异常订单
			// Turning the mode off restores the normal label and text colours. The badge comes
			// back only if the count is positive. Both lists reload, and IS_ERROR false is written
			// into the arguments of fragments not yet added.
			if (showingProblems) {
				showingProblems = false;
				orderTypeText.setText(getString(R.string.sixcity_Order_pending));
				purchasingTab.setTextColor(Color.parseColor("#333333"));
				transitTab.setTextColor(Color.parseColor("#333333"));
				if (problemCount > 0) {
					errorCountBadge.setVisibility(View.VISIBLE);
				}
				if (orderListener != null) {
					orderListener.updateOrders(true, null);
				}
				if (shipListener != null) {
					shipListener.updateShips(true, null);
				}
				passProblemModels();
			} else {
				// Turning it on only starts the fetch. The listeners get the problem lists later,
				// in onResult.
				showingProblems = true;
				orderTypeText.setText(getString(R.string.sixcity_all_Order));
				purchasingTab.setTextColor(Color.parseColor("#ff4d6b"));
				transitTab.setTextColor(Color.parseColor("#ff4d6b"));
				errorCountBadge.setVisibility(View.GONE);
				requestProblemList();
			}
		}
	}
	
	private void requestProblemList() {
		// The dialog opened here is closed in onResult once the DataManager has no request
		// pending.
		showLoading(false);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", userId);
		dataManager.fetch("aggregate/problem/list", params, new TypeToken<ResponseBase<ProblemOrder, Object>>() {
		}.getType());
	}

	@Override
	public void onResult(ResponseBase response, String requestTag) {
		// The loading dialog closes only when no other request is still in flight, so parallel
		// fetches keep it up.
		if (dataManager.isIdle()) {
			dismissLoadingDialog();
		}
		if ("aggregate/problem/count".equals(requestTag)) {//count request

			if (response.isSuccess()) {
				// The cast matches the TypeToken used in requestProblemCount.
				OrderProblemCount problemCountResult = (OrderProblemCount) response.getData();
				problemCount = problemCountResult.getProblemCount();
				// The badge is shown on every successful count, even 0. A count of 0 or less hides
				// the whole error layout instead, and a later positive count shows it again.
				if (!showingProblems) {
					errorCountBadge.setVisibility(View.VISIBLE);
				}
				if (problemCount <= 0) {
					errorLayout.setVisibility(View.GONE);
				} else {
					errorLayout.setVisibility(View.VISIBLE);
				}
			} else {
				StringUtils.showToastMessage(this, response.getMessage());
			}

		} else if ("aggregate/problem/list".equals(requestTag)) {//list request
			if (response.isSuccess()) {
				// Each successful list replaces problemOrder. On failure the old value stays, and
				// passProblemModels still writes it into the arguments.
				problemOrder = (ProblemOrder) response.getData();
				if (orderListener != null) {
					// Passes false for displayLoading, since the activity's own dialog already
					// covers this request.
					orderListener.updateOrders(false, problemOrder.getOrders());
				}
				if (shipListener != null) {
					shipListener.updateShips(false, problemOrder.getShippings());
				}
			} else {
				StringUtils.showToastMessage(this, response.getMessage());
			}
			passProblemModels();
		} else if ("app/info".equals(requestTag)) {//app info request
			if (response.isSuccess()) {
				AppInfo appInfo = (AppInfo) response.getData();
				if (appInfo != null) {
					PreferenceHelper.saveAppInfo(this, appInfo);
				}
			}
		}

		// The list response for the visible page also closes the dialog, even if other requests
		// are pending. For example, on page 1 a "package/list" result closes it.
		switch (pager.getCurrentItem()) {
		case 0://order request
			if ("order/list".equals(requestTag)) {
				dismissLoadingDialog();
			}
			break;
		case 1://package request
			if ("package/list".equals(requestTag)) {
				dismissLoadingDialog();
			}
			break;
		case 2://ship request
			if ("ship/list".equals(requestTag)) {
				dismissLoadingDialog();
			}
			break;
		}
		// Every response, including the activity's own tags, reaches each attached listener, so
		// each one has to filter by tag itself.
		if (orderListener != null) {
			orderListener.onResponse(response, requestTag);
		}
		if (packageListener != null) {
			packageListener.onResponse(response, requestTag);
		}
		if (shipListener != null) {
			shipListener.onResponse(response, requestTag);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onStart.
		if (problemReceiver != null) {
			unregisterReceiver(problemReceiver);
			problemReceiver = null;
		}
	}

	class ProblemCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with action com.lanlelio.android.ui.MyOrder fetches the count again.
			requestProblemCount();
		}
	}

	/**
	 * Contract for the orders page. attach hands over the shared DataManager and user id.
	 * updateOrders is called with (true, null) to reload normal orders and with (false, list) to
	 * show problem orders. onResponse receives every DataManager result.
	 */
	public interface OrderListener {

		void attach(DataManager dataManager, long userId);

		void updateOrders(boolean displayLoading, List<OrderList> problemOrders);

		void onResponse(ResponseBase response, String requestTag);
	}

	/**
	 * Same contract for the ships page: updateShips gets (true, null) for a normal reload and
	 * (false, list) for problem ships.
	 */
	public interface ShipListener {

		void attach(DataManager dataManager, long userId);

		void updateShips(boolean displayLoading, List<ShipList> problemShips);

		void onResponse(ResponseBase response, String requestTag);
	}

	/**
	 * Contract for the packages page, which never shows problem data. refresh runs after a request
	 * 3004 result comes back OK.
	 */
	public interface PackageListener {

		void attach(DataManager dataManager, long userId);

		void refresh();

		void onResponse(ResponseBase response, String requestTag);
	}
}
