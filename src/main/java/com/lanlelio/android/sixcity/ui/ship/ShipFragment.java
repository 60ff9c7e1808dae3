/*
 * Shows the user's shipments as a paged grouped list whose groups are kept expanded, with
 * pull-down refresh and pull-up paging, or shows a fixed list of problem shipments from the
 * arguments. Nothing loads until attach has supplied a DataManager and user id, which has to
 * happen before onCreateView. List requests carry pageIndex and a page size of 6. onResponse adds
 * each page, advances pageIndex and stops pull-up once the group count reaches the server total.
 * Row actions open ship details or replenishment, start payment or confirm receipt, and a
 * successful confirm, cancel or create reply reloads from page 1.
 */
package com.lanlelio.android.sixcity.ui.ship;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanlelio.android.sixcity.BaseFragment;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.ParametersFactory;
import com.lanlelio.android.sixcity.model.Replenishment;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.ShipList;
import com.lanlelio.android.sixcity.ui.order.MyOrderActivity;
import com.lanlelio.android.sixcity.widget.EmptyPullToRefreshExpandableListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityLauncher;
import com.selratec.app.R;
import unnamed.CollectionUtils;
import unnamed.DialogUtils;
import unnamed.ShipListAdapter;
import unnamed.StringUtils;

public class ShipFragment extends BaseFragment implements ShipListAdapter.ShipActionListener, PullToRefreshBase
        .OnRefreshListener2, MyOrderActivity.ShipListener, EmptyPullToRefreshExpandableListView.OnErrorClickListener{

    private ShipListAdapter adapter;
    /**
     * Supplied by attach; while it is null, onCreateView skips listeners and loading, and
     * loadShips sends nothing.
     */
    private DataManager dataManager;
    private long userId;
    private EmptyPullToRefreshExpandableListView listView;

    /**
     * One-based page to request next; every refresh resets it to 1, and each successful list reply
     * increments it.
     */
    private int pageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built once and kept in contentView, so a recreated view reuses the
        // existing list and adapter without a new load.
        if(contentView == null) {
            inflateLayout(R.layout.fragment_purchasing);
            listView = (EmptyPullToRefreshExpandableListView) findChildView(R.id.ptrListview);
            ExpandableListView view = listView.getRefreshableView();
            view.setGroupIndicator(null);
            view.setDivider(null);
            view.setSelector(android.R.color.transparent);
            // BOTH enables pull-down refresh and pull-up paging; onResponse narrows it to
            // pull-down once all ships are loaded.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            adapter = new ShipListAdapter(getActivity(), this);
            view.setAdapter(adapter);
            if(dataManager != null) {
                bindListeners();
                // Arguments must be present. IS_ERROR true shows the PROBLEM_MODEL list without
                // paging, through updateShips with isRefresh false.
                boolean isError = getArguments().getBoolean("IS_ERROR");
                if (isError) {
                    updateShips(!isError, (List<ShipList>) getArguments().getSerializable("PROBLEM_MODEL"));
                } else {
                    // The first load is triggered 300 ms after creation. setRefreshing(true) only
                    // shows the indicator (this PullToRefresh calls no listener for it), so
                    // onPullDownToRefresh sends the page-1 request.
                    final Handler refreshHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            listView.setRefreshing(true);
                            onPullDownToRefresh(listView);
                        }
                    };
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshHandler.sendMessage(refreshHandler.obtainMessage());
                        }
                    }, 300);
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void bindListeners() {
        listView.setOnRefreshListener(this);
        listView.setErrorClickListenr(this);
        // Consuming group clicks keeps groups from collapsing, and addShips expands every one of
        // them.
        listView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    private void addShips(List<ShipList> ships) {
        // Data arriving after the fragment has left its activity is ignored.
        if (!isAdded()) {
            return;
        }
        // Page 1 replaces the list and later pages append; then every group is expanded, including
        // earlier ones.
        if (pageIndex == 1) {
            adapter.clear();
        }
        adapter.addShipLists(ships);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.getRefreshableView().expandGroup(i);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the page pageIndex already points at, which is the one after the last page
        // loaded.
        loadShips();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Restores pull-up in case the last page turned it off, then reloads from page 1.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        pageIndex = 1;
        loadShips();
    }

    @Override
    public void onChildClick(ShipList ship) {
        ActivityLauncher.startShipDetails(getActivity(), ship, 3005, userId);
    }

    @Override
    public void onPayClick(final ShipList ship) {
        // Same choice as the pay button in ShipDetailsActivity: a replenishment first, then
        // payment for status 1, otherwise a confirm-receipt dialog.
        final Replenishment r = ship.getReplenishment();
        if(ship.getReplenishmentStatus() == 2 && r != null) {
            ActivityLauncher.startReplenishment(getActivity(), r,
                    3, ship.getShippingNo(),
                    3003, userId);
        } else {
            if (ship.getShippingStatus() == 1) {
                ActivityLauncher.startDepotPayForResult(getActivity(), ship, userId);
            } else {
                DialogUtils.showConfirmDialog(getActivity(), getString(R.string.sixcity_tip_ship_confirm), true, new DialogUtils.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmShip(ship);
                    }
                });
            }
        }
    }

    @Override
    public void onCancelClick(ShipList ship) {

    }

    /**
     * Success reloads the list from page 1 in onResponse.
     */
    private void confirmShip(ShipList ship) {
        showLoading(false);
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("ShipId", ship.getId());
        dataManager.fetch("ship/confirm", params, new TypeToken<ResponseBase>() {}.getType());
    }

    /**
     * Loads the current page of ships.
     */
    public void loadShips() {
        if (dataManager != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("UserId", userId);
            // Six ships per page; the reply's ShipList items come back through getList.
            dataManager.fetch("ship/list", ParametersFactory.getPageParams(params, pageIndex, 6), new
                    TypeToken<ResponseBase<Object, ShipList>>() {}.getType());
        }
    }

    @Override
    public void onResponse(ResponseBase model, String tag) {
        if (!isAdded()) {
            return;
        }
        // The loading dialog closes only once no request is pending.
        if (dataManager != null && dataManager.isIdle()) {
            dismissLoadingDialog();
        }
        if ("ship/list".equals(tag)) {
            // The indicator stops and both pull directions are restored before the result is
            // checked, so a failed page can be retried by pulling.
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            if (model.isSuccess()) {
                List<ShipList> ships = model.getList();
                if (pageIndex == 1) {
                    adapter.clear();
                    // An empty first page shows the empty view, while an empty later page just
                    // adds nothing.
                    if (CollectionUtils.isEmpty(ships)) {
                        listView.showEmpty();
                    }
                }
                addShips(ships);
                // The count is taken after this page is added. With a total of 12: page 1 sees 6,
                // and page 2 sees 12 and turns off pull-up.
                if (adapter.getGroupCount() >= model.getTotal()) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                pageIndex++;
            } else {
                // pageIndex is not advanced, so a pull-up retries the same page, and onErrorClick
                // reloads from page 1.
                listView.showError();
            }
        } else if ("ship/cancel".equals(tag)) {
            // Cancel, confirm and create successes all reload the first page with the loading
            // dialog shown.
            if (model.isSuccess()) {
                // Refresh ships.
                this.showLoading(false);
                pageIndex = 1;
                loadShips();
            } else {
                StringUtils.showToastMessage(getActivity(), model.getMessage());
            }
        } else if ("ship/confirm".equals(tag)) {
            if (model.isSuccess()) {
                // Refresh ships.
                this.showLoading(false);
                pageIndex = 1;
                loadShips();
            } else {
                StringUtils.showToastMessage(getActivity(), model.getMessage());
            }
        } else if ("ship/create".equals(tag)) {
            if (model.isSuccess()) {
                // Refresh ships.
                this.showLoading(false);
                pageIndex = 1;
                loadShips();
            } else {
                StringUtils.showToastMessage(getActivity(), model.getMessage());
            }
        }
    }

    @Override
    public void updateShips(boolean isRefresh, List<ShipList> ships) {
        // The list is emptied first either way. A refresh reloads page 1; otherwise the given
        // ships are shown with pulling disabled, or the empty view for a null or empty list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter.clear();
        if (isRefresh) {
            this.showLoading(false);
            pageIndex = 1;
            loadShips();
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            if (!CollectionUtils.isEmpty(ships)) {
                addShips(ships);
            } else {
                listView.showEmpty();
            }
        }
    }

    @Override
    public void attach(DataManager dataManager, long userId) {
        // Must run before onCreateView for listeners and the first load to be set up; later calls
        // only change what future requests send.
        this.dataManager = dataManager;
        this.userId = userId;
    }

    @Override
    public void onErrorClick() {
        // Retries from the error view by showing the indicator and reloading page 1, as a
        // pull-down would.
        listView.setRefreshing(true);
        onPullDownToRefresh(listView);
    }
}
