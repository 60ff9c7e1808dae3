/*
 * Shows a paged, pull-to-refresh list of pushed deals and opens an article when a row is tapped.
 * onCreateView builds the list, an AdapterPush and a DataManager whose callback is this fragment,
 * then schedules the first pull-down load. Pull-down sets page to 1 and pull-up increments it.
 * Both then call loadData, which requests that page. onResult later clears or appends rows,
 * switches pull-up on or off, and rolls the page back on failure. The page field is the shared
 * state that ties each request to how its result is applied.
 */
package com.selratec.app.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selratec.app.BaseFragment;
import com.selratec.app.R;
import com.selratec.app.TabMainActivity;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.model.BaseItem;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.widget.EmptyPullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.LinkRouter;

public class FragmentPush extends BaseFragment implements
		AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2, DataManager.DataCallback,
        EmptyPullToRefreshListView.OnErrorClickListener{

	private AdapterPush pushAdapter;
	private EmptyPullToRefreshListView pushListView;
	/**
	 * Starts at 0, but every load goes through onPullDownToRefresh or onPullUpToRefresh first, and
	 * the first scheduled load is a pull-down that sets it to 1.
	 */
	private int page;
	private DataManager dataManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup runs only while contentView is null, so a later call with it already set skips
		// re-inflation, a new adapter and the first load.
		if (contentView == null) {
			inflateContent(R.layout.fragment_push);

            dataManager = new DataManager(getActivity(), this, TabMainActivity.class.getSimpleName());

            setTitleResource(R.string.push_title);

	        initListView();

	        // Bound to the current thread's looper; handling any message shows the refresh spinner
	        // and loads page 1 the same way a user pull-down does.
	        final Handler refreshHandler = new Handler() {
	        	public void handleMessage(Message msg) {
	        		super.handleMessage(msg);
	        		
	        		pushListView.setRefreshing(true);
	        		onPullDownToRefresh(pushListView);
	        	}
	        };

	        // Start the first load shortly after the view is created
	        pushListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refreshHandler.sendMessage(refreshHandler.obtainMessage());
				}
			}, 200);
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private void initListView() {
		pushListView = (EmptyPullToRefreshListView) findView(R.id.push_listview);
		pushListView.setMode(PullToRefreshBase.Mode.BOTH);
		pushAdapter = new AdapterPush(getActivity());
		
		pushListView.setAdapter(pushAdapter);
		bindListeners();
	}

	private void bindListeners() {
		pushListView.setOnRefreshListener(this);
		pushListView.setOnItemClickListener(this);
        pushListView.setErrorClickListenr(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(ResponseBase responseBase, String requestUrl) {

        // Only responses for the pushed-deals path are handled, and the spinner is stopped only
        // for that path; other results reaching this callback are ignored.
        if ("v1/deals/pushed.json?".equals(requestUrl)) {
            pushListView.onRefreshComplete();
            if (responseBase.isSuccess()) {
                List<BaseItem> data = (List<BaseItem>) responseBase.getData();

                // A first-page result replaces the list, while later pages append; for example,
                // page 2 adds its rows below those of page 1.
                if (page == 1) {
                    pushAdapter.clear();
                }

                // An empty page shows the empty view and allows only pull-down, so no further page
                // is requested. A non-empty page re-enables pull-up.
                if (CollectionUtils.isEmpty(data)) {
                    pushListView.showEmptyView();
                    pushListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pushListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                pushAdapter.addAll(data);
            } else {
                pushListView.showNetworkError();
                // Only a failed first page turns off pull-up. A later failure keeps both directions
                // and steps the page back, so the next pull-up asks for the failed page again.
                if (page == 1) {
                    pushListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    page--;
                }
            }
        }


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the parent at the clicked position, and the null check skips rows
		// that have no item.
		BaseItem dealItem = (BaseItem) parent
				.getItemAtPosition(position);
		if (dealItem != null) {
            LinkRouter.openArticleDetail(getActivity(), dealItem.getId());
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		this.page = 1;
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		this.page++;
		loadData();
	}

    private void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The page is sent as a string, and the TypeToken tells DataManager to hand onResult a
        // List of BaseItem.
        params.put("page", String.valueOf(page));
        dataManager.requestPlain("v1/deals/pushed.json?", params, new TypeToken<List<BaseItem>>() {
        }.getType());
    }

    @Override
    public void onErrorClick() {
        // Retrying after an error restarts from page 1 with the spinner shown.
        pushListView.setRefreshing(true);
        onPullDownToRefresh(pushListView);
    }
}
