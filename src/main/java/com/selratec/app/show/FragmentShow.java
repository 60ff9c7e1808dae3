/*
 * Shows a paged, pull-to-refresh list of experiences and opens the show detail for a tapped row.
 * onCreateView builds the list with an AdapterShow and a DataManager that reports back to this
 * fragment, then schedules a pull-down load of page 1. Pull-down resets page to 1 and pull-up
 * increments it before loadData requests that page. onResult then replaces or appends rows,
 * toggles pull-up, and on failure steps the page back. The page field links each request to how
 * its result is applied.
 */
package com.selratec.app.show;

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

public class FragmentShow extends BaseFragment implements
		AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2, DataManager.DataCallback,
        EmptyPullToRefreshListView.OnErrorClickListener{

	private AdapterShow showAdapter;
	private EmptyPullToRefreshListView shareListView;
	/**
	 * Initialised to 1, though every load sets or increments it first through the refresh
	 * callbacks.
	 */
	private int page = 1;
    private DataManager dataManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup runs only while contentView is null, so a later call with it already set skips
		// re-inflation, a new adapter and the first load.
		if (contentView == null) {
			inflateContent(R.layout.fragment_share);

            dataManager = new DataManager(getActivity(), this, TabMainActivity.class.getSimpleName());

            setTitleResource(R.string.show_title);

			initListView();

			// Bound to the current thread's looper; any message shows the refresh spinner and
			// loads page 1 as a user pull-down would.
			final Handler refreshHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					shareListView.setRefreshing(true);
					onPullDownToRefresh(shareListView);
				}
			};

			// Start the first load shortly after the view is created
			shareListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshHandler.sendMessage(refreshHandler.obtainMessage());
				}
			}, 200);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

    private void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", String.valueOf(page));
        // The page is sent as a string, and the TypeToken tells DataManager to deliver a List of
        // BaseItem to onResult.
        dataManager.requestPlain("v1/experiences.json?", params, new TypeToken<List<BaseItem>>() {
        }.getType());
    }

	private void initListView() {
		shareListView = (EmptyPullToRefreshListView) findView(R.id.share_listview);
        shareListView.setMode(PullToRefreshBase.Mode.BOTH);
		showAdapter = new AdapterShow(getActivity());

		shareListView.setAdapter(showAdapter);
		bindListeners();
	}

	private void bindListeners() {
		shareListView.setOnItemClickListener(this);
		shareListView.setOnRefreshListener(this);
        shareListView.setErrorClickListenr(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BaseItem experienceItem = (BaseItem) parent
				.getItemAtPosition(position);
		if (experienceItem != null) {
			// Opens the detail through LinkRouter with the experiences path, the item's id and the
			// type string experience; rows with no item are skipped.
			LinkRouter.openShowDetail(getActivity(), "v1/experiences/", experienceItem.getId(),
					"experience");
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

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(ResponseBase responseBase, String requestUrl) {

        // The spinner is stopped for any result reaching this callback, before the path check; the
        // rest of the handling runs only for the experiences path.
        shareListView.onRefreshComplete();

        if ("v1/experiences.json?".equals(requestUrl)) {
            if (responseBase.isSuccess()) {
                List<BaseItem> items = (List<BaseItem>) responseBase.getData();
                // A first-page result replaces the rows, while a later page appends; for example,
                // page 3 adds its rows after those of pages 1 and 2.
                if (page == 1) {
                    showAdapter.clear();
                }

                // An empty page shows the empty view and leaves only pull-down enabled, which
                // stops further paging; any non-empty page turns pull-up back on.
                if (CollectionUtils.isEmpty(items)) {
                    shareListView.showEmptyView();
                    shareListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    shareListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                showAdapter.addAll(items);

            } else {
                shareListView.showNetworkError();
                // Only a failed first page turns off pull-up. A later one steps the page back, so
                // the next pull-up asks for the failed page again.
                if (page == 1) {
                    shareListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    // For example, if page 3 fails, page drops to 2, and the next pull-up
                    // increments it back to 3.
                    page--;
                }
            }
        }
    }

    @Override
    public void onErrorClick() {
        // Retrying after an error shows the spinner and reloads from page 1.
        shareListView.setRefreshing(true);
        onPullDownToRefresh(shareListView);
    }
}
