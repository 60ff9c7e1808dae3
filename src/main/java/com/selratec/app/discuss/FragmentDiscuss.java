/*
 * Shows a paged list of discovery articles, loading page 1 on pull-down and the next page on
 * pull-up. currentPage is the shared state. The refresh handlers set it, loadDiscoveries sends it
 * as the "page" parameter, and onResult uses it to decide whether to replace the list and how to
 * roll back after a failure. The first load starts on its own shortly after the view is built, and
 * tapping an item opens its detail page.
 */
package com.selratec.app.discuss;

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
import com.selratec.app.home.AdapterArticle;
import com.selratec.app.model.BaseItem;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.widget.EmptyPullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.LinkRouter;

/**
 * 发现
 *
 */
public class FragmentDiscuss extends BaseFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, DataManager.DataCallback,
        EmptyPullToRefreshListView.OnErrorClickListener {

    private EmptyPullToRefreshListView listView;
    private DataManager dataManager;
    private AdapterArticle adapter;
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView survives view recreation, so the views, the DataManager and the automatic
        // first load are set up only once per fragment instance.
        if (contentView == null) {
            inflateContent(R.layout.fragment_discuss);
            // Uses the TabMainActivity class name as its tag, so it shares that pending-request
            // counter with any other DataManager made with the same tag.
            dataManager = new DataManager(getActivity(), this,
                    TabMainActivity.class.getSimpleName());

            initViews();

            // 页面设置完毕后，主动将其设置为刷新状态
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    listView.setRefreshing(true);
                    onPullDownToRefresh(listView);
                }
            };
            // After 200 ms the handler shows the refresh spinner and loads page 1 as if the user
            // had pulled down.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendMessage(handler.obtainMessage());
                }
            }, 200);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        setTitleResource(R.string.discuss_title);

        listView = (EmptyPullToRefreshListView) findView(R.id.discuss_listview);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setErrorClickListenr(this);

        adapter = new AdapterArticle(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    private void loadDiscoveries() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", String.valueOf(currentPage));
        // Sends a GET whose reply comes back tagged with this path, including the trailing "?",
        // and onResult matches that exact string.
        dataManager.requestPlain("v1/discoveries.json?", params,
                new TypeToken<List<BaseItem>>() {
                }.getType());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(ResponseBase response, String tag) {
        if ("v1/discoveries.json?".equals(tag)) {
            listView.onRefreshComplete();
            if (response.isSuccess()) {
                List<BaseItem> items = (List<BaseItem>) response.getData();
                // Page 1 replaces the list, while later pages are appended to it.
                if (currentPage == 1) {
                    adapter.clear();
                }
                // An empty page shows the empty view and turns off pull-up, so no further page is
                // requested until a later load returns items and restores both directions.
                if (CollectionUtils.isEmpty(items)) {
                    listView.showEmptyView();
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                adapter.addAll(items);
            } else {
                listView.showNetworkError();
                // A failed first page turns off pull-up. A failed later page steps currentPage
                // back: if page 3 fails, the value returns to 2, and the next pull-up asks for 3
                // again.
                if (currentPage == 1) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    currentPage--;
                }
            }
        }
    }

    @Override
    public void onErrorClick() {
        // Retrying after an error restarts from page 1, the same as a pull-down.
        listView.setRefreshing(true);
        onPullDownToRefresh(listView);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        currentPage = 1;
        loadDiscoveries();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        currentPage++;
        loadDiscoveries();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        BaseItem item = (BaseItem) parent.getItemAtPosition(position);
        // A tap on a position with no item is ignored.
        if (item != null) {
            LinkRouter.openShowDetail(getActivity(),
                    "v1/discoveries/", item.getId(),
                    "discovery");
        }
    }
}
