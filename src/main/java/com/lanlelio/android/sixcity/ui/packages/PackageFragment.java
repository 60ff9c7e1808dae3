/*
 * Shows the user's packages on two swipeable pages, waiting (index 0) and arrived (index 1), each
 * a pull-to-refresh expandable list with its own adapter. attach must supply a DataManager and
 * user id before the view is created. Otherwise onCreateView binds no listeners and starts no
 * load, and requestDefaultAddress returns early. A single "package/list" request feeds both pages:
 * onResponse splits the result on status 200 into arrived and waiting lists, and showPackages
 * fills the adapters, expands every group and sets count badges capped at 99. A transport click
 * stores the package and requests the default address; that response then opens either the submit
 * screen or the address-add screen.
 */
package com.lanlelio.android.sixcity.ui.packages;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanlelio.android.sixcity.BaseFragment;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.AddressInfo;
import com.lanlelio.android.sixcity.model.Packages;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.ui.commen.AdapterViewPager;
import com.lanlelio.android.sixcity.ui.order.MyOrderActivity;
import com.lanlelio.android.sixcity.widget.EmptyPullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ActivityLauncher;
import unnamed.CollectionUtils;
import unnamed.PackageListAdapter;
import com.selratec.app.R;
import unnamed.StringUtils;

public class PackageFragment extends BaseFragment implements PackageListAdapter.PackageActionListener,
        View.OnClickListener, PullToRefreshBase.OnRefreshListener<ExpandableListView>, MyOrderActivity.PackageListener,
        EmptyPullToRefreshExpandableListView.OnErrorClickListener {
    private EmptyPullToRefreshExpandableListView arrivedList;
    private EmptyPullToRefreshExpandableListView waitList;
    /**
     * Both lists are replaced with new instances on every successful load, not cleared in place.
     */
    private List<Packages> arrivedPackages = new ArrayList<Packages>();
    private List<Packages> waitingPackages = new ArrayList<Packages>();
    private DataManager dataManager;
    private PackageListAdapter waitAdapter;
    private PackageListAdapter arrivedAdapter;
    /**
     * Set by the last transport click and read when the default-address response arrives.
     */
    private Packages selectedPackage;
    private long userId;

    private LinearLayout waitBtn;
    private LinearLayout arrivedBtn;
    private TextView waitTv;
    private TextView arrivedTv;
    private TextView waitNum;
    private TextView arrivedNum;
    private View waitLine;
    private View arrivedLine;

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView survives view recreation, so setup and the first load run once per fragment
        // instance.
        if (contentView == null) {
            inflateLayout(R.layout.fragment_depot);
            initViews();

            if (dataManager != null) {
                bindListeners();
                // A Handler built without a Looper binds to the calling thread, here the main
                // thread running onCreateView.
                final Handler uiHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        arrivedList.setRefreshing(true);
                        onRefresh(arrivedList);
                    }

                };
                // After a 200 ms delay the handler puts the arrived list into refreshing state.
                // setRefreshing(true) only shows the header (this PullToRefresh calls no
                // listener for it), so onRefresh requests the package list.
                arrivedList.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        uiHandler.sendMessage(uiHandler.obtainMessage());
                    }
                }, 200L);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        waitBtn = (LinearLayout) findChildView(R.id.package_btn_wait);
        arrivedBtn = (LinearLayout) findChildView(R.id.package_btn_arr);
        waitTv = (TextView) findChildView(R.id.package_tv_wait);
        arrivedTv = (TextView) findChildView(R.id.package_tv_arr);
        waitNum = (TextView) findChildView(R.id.package_num_wait);
        arrivedNum = (TextView) findChildView(R.id.package_num_arr);
        waitLine = findChildView(R.id.package_line_wait);
        arrivedLine = findChildView(R.id.package_line_arr);

        viewPager = (ViewPager) findChildView(R.id.package_viewpager);

        // The order in viewList fixes the page indexes: waitList is page 0 and arrivedList is page
        // 1, matching onPageSelected and onClick.
        arrivedList = new EmptyPullToRefreshExpandableListView(getActivity());
        arrivedList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        waitList = new EmptyPullToRefreshExpandableListView(getActivity());
        waitList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        waitAdapter = new PackageListAdapter(getActivity(), this);
        arrivedAdapter = new PackageListAdapter(getActivity(), this);

        waitList.getRefreshableView().setAdapter(waitAdapter);
        arrivedList.getRefreshableView().setAdapter(arrivedAdapter);

        List<View> viewList = new ArrayList<View>();
        viewList.add(waitList);
        viewList.add(arrivedList);

        AdapterViewPager mPagerAdapter = new AdapterViewPager(viewList);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                switch (index) {
                    case 0:
                        switchTab(false);
                        break;
                    case 1:
                        switchTab(true);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The fragment opens on the arrived page.
        viewPager.setCurrentItem(1);
    }

    private void requestPackageList() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("UserId", userId);
        data.put("Type", 2);
        // The second type argument makes the response carry a list of Packages, read later through
        // getList.
        dataManager.fetch("package/list", data, new TypeToken<ResponseBase<Object, Packages>>() {
        }.getType());
    }

    private void requestDefaultAddress() {
        // Skipped when attach has not run yet, so no loading dialog or request is started.
        if (dataManager == null) {
            return;
        }
        super.showLoading(false);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("UserId", userId);
        dataManager.fetch("user/address/default", data, new TypeToken<ResponseBase<AddressInfo, Object>>() {
        }.getType());
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Both lists share this listener, so pulling either page reloads both.
        requestPackageList();
    }

    private void bindListeners() {
        waitBtn.setOnClickListener(this);
        arrivedBtn.setOnClickListener(this);
        waitList.getRefreshableView().setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        return true; // This way the expander cannot be collapsed
                    }
                });
        arrivedList.getRefreshableView().setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        return true; // This way the expander cannot be
                        // collapsed
                    }
                });
        // Tapping either list's error view calls onErrorClick, which retries the list request.
        waitList.setErrorClickListenr(this);
        arrivedList.setErrorClickListenr(this);

        arrivedList.setOnRefreshListener(this);
        waitList.setOnRefreshListener(this);
    }

    @Override
    public void onPackageClick(Packages packages) {
        // The detail screen gets this list's Packages object and then fetches a fresh copy itself.
        ActivityLauncher.startPackageDetail(getActivity(), packages, userId);
    }

    @Override
    public void onTransportClick(Packages packages) {
        selectedPackage = packages;
        requestDefaultAddress();
    }

    @Override
    public void onExpressClick(Packages packages) {
        ActivityLauncher.startOrderExpress(getActivity(),packages.getExpressCompanyName(),packages.getExpressNumber(),packages.getPackageNo(),userId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.package_btn_wait) {
            switchTab(false);
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.package_btn_arr) {
            switchTab(true);
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * With isArrived true, the arrived tab gets white text, the circlebtn_bg badge and a visible
     * underline, while the waiting tab gets gray text, #333333 badge text and circle_grey; false
     * swaps them. Only styling changes here, and callers move the pager themselves.
     */
    private void switchTab(boolean isArrived) {
        int white = Color.parseColor("#ffffff");
        int gray = Color.parseColor("#bbbbbb");
        arrivedTv.setTextColor(isArrived ? white : gray);
        waitTv.setTextColor(isArrived ? gray : white);
        arrivedNum.setTextColor(isArrived ? white : Color.parseColor("#333333"));
        waitNum.setTextColor(isArrived ? Color.parseColor("#333333") : white);
        waitNum.setBackgroundResource(isArrived ? R.drawable.circle_grey
                : R.drawable.circlebtn_bg);
        arrivedNum.setBackgroundResource(isArrived ? R.drawable.circlebtn_bg
                : R.drawable.circle_grey);
        waitLine.setVisibility(isArrived ? View.INVISIBLE : View.VISIBLE);
        arrivedLine.setVisibility(isArrived ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onResponse(ResponseBase response, String apiName) {
        // Responses that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        // The loading dialog is dismissed only when dataManager.isIdle() returns true.
        if (dataManager != null && dataManager.isIdle()) {
            dismissLoadingDialog();
        }
        if ("package/list".equals(apiName)) {
            // One request serves both pages, so both refresh headers are stopped.
            arrivedList.onRefreshComplete();
            waitList.onRefreshComplete();
            if (response.isSuccess()) {
                // A raw List; each element is cast to Packages by the iterator below, which relies
                // on the TypeToken given in requestPackageList.
                List packages = response.getList();
                waitingPackages = new ArrayList<Packages>();
                arrivedPackages = new ArrayList<Packages>();
                if (!CollectionUtils.isEmpty(packages)) {
                    Packages packageInfo;
                    Iterator<Packages> it = packages.iterator();
                    while (it.hasNext()) {
                        packageInfo = it.next();
                        // For example, statuses 200, 150 and 200 give two arrived packages and one
                        // waiting package.
                        if (packageInfo.getPackageStauts() == 200) {
                            arrivedPackages.add(packageInfo);
                        } else {
                            waitingPackages.add(packageInfo);
                        }
                    }
                    showPackages();
                } else {
                    // An empty result hides both badges, clears both adapters and shows both empty
                    // views.
                    arrivedNum.setVisibility(View.GONE);
                    waitNum.setVisibility(View.GONE);
                    arrivedAdapter.clearPackages();
                    waitAdapter.clearPackages();
                    arrivedList.showEmpty();
                    waitList.showEmpty();
                }
            } else {
                // A failed request shows the error view on both pages, and tapping it retries
                // through onErrorClick.
                arrivedNum.setVisibility(View.GONE);
                waitNum.setVisibility(View.GONE);
                waitAdapter.clearPackages();
                arrivedAdapter.clearPackages();
                arrivedList.showError();
                waitList.showError();
            }
        } else if ("user/address/default".equals(apiName)) {
            if (response.isSuccess()) {
                AddressInfo address = (AddressInfo) response.getData();
                // An address id of 0 counts as having no default address.
                if (address != null && address.getId() != 0) {
                    ActivityLauncher.startSubmitDepot(getActivity(), selectedPackage, address, userId);
                } else {
                    // Opens address entry with request code 3004.
                    ActivityLauncher.startAddressAdd(getActivity(), true, null,
                            3004, userId);
                }
            } else {
                StringUtils.showToastResource(getActivity(), R.string.sixcity_error_request_address);
            }
        }
    }

    /**
     * The arrived badge is always made visible, so an empty arrived list shows "0". The waiting
     * page falls back to its empty view instead.
     */
    private void showPackages() {
        arrivedNum.setVisibility(View.VISIBLE);
        arrivedAdapter.setPackages(arrivedPackages);
        for (int i = 0; i < arrivedPackages.size(); i++) {
            // Each package is one group, and every group is expanded; the group click listeners
            // return true, so groups cannot be collapsed.
            arrivedList.getRefreshableView().expandGroup(i);
        }
        int packageCount = arrivedPackages.size();
        // Counts above 99 are shown as 99; for example, 150 arrived packages display "99".
        packageCount = packageCount > 99 ? 99 : packageCount;
        arrivedNum.setText(String.valueOf(packageCount));
        if (!CollectionUtils.isEmpty(waitingPackages)) {
            waitAdapter.setPackages(waitingPackages);
            for (int i = 0; i < waitingPackages.size(); i++) {
                waitList.getRefreshableView().expandGroup(i);
            }
            packageCount = waitingPackages.size();
            waitNum.setVisibility(View.VISIBLE);
            packageCount = packageCount > 99 ? 99 : packageCount;
            waitNum.setText(String.valueOf(packageCount));
        } else {
            waitNum.setVisibility(View.GONE);
            waitAdapter.clearPackages();
            waitList.showEmpty();
        }
    }

    @Override
    public void refresh() {
        // Requests the default address again, not the package list, and reuses selectedPackage
        // from the last transport click.
        requestDefaultAddress();
    }

    @Override
    public void attach(DataManager dataManager, long userId) {
        // Stores the data manager and user id used by every request. It must run before
        // onCreateView for the listeners and the first load to be set up.
        this.dataManager = dataManager;
        this.userId = userId;
    }

    @Override
    public void onErrorClick() {
        // Only the visible page shows the refreshing header, but the single request reloads both
        // pages.
        if (viewPager.getCurrentItem() == 0) {
            waitList.setRefreshing(true);
        } else {
            arrivedList.setRefreshing(true);
        }
        requestPackageList();
    }

}
