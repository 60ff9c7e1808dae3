/*
 * Shows the user's favorites as a paged, pull-to-refresh list. The first load starts 200ms after
 * onCreate by calling onPullDownToRefresh, which sets page to 1. A pull-up advances the page, and
 * loadData sends it as the only parameter. onResult clears the rows on page 1 and appends
 * otherwise. An empty or failed first page restricts the list to pull-from-start, and a non-empty
 * page turns pull-up back on. Each row opens a detail screen chosen by the type stored in the item
 * itself.
 */
package com.selratec.app.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selratec.app.BaseActivity;
import com.selratec.app.R;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.home.search.AdapterSearch;
import com.selratec.app.model.BaseItem;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.widget.EmptyPullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.LinkRouter;

public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2,
        DataManager.DataCallback, EmptyPullToRefreshListView.OnErrorClickListener {
    private EmptyPullToRefreshListView listView;

    /**
     * Starts at 0, but every load path sets or advances it first, so the first request sends page
     * 1.
     */
    private int page;
    private DataManager dataManager;

    private AdapterSearch adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        dataManager = new DataManager(this, this, getClassName());

        initViews();
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listView.setRefreshing(true);
                onPullDownToRefresh(listView);
            }
        };
        // Start the first refresh after 200ms
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                h.sendMessage(h.obtainMessage());
            }
        }, 200);
    }

    private void initViews() {
        setTitleResource(R.string.favorite_title);
        listView = (EmptyPullToRefreshListView) findViewById(R.id.favorite_listview);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setErrorClickListenr(this);

        adapter = new AdapterSearch(this);
        listView.setAdapter(adapter);
    }

    private void loadData() {
        // A fresh map each time, holding only the page number.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", String.valueOf(page));
        dataManager.requestPlain("v1/favorites.json?", params, new TypeToken<List<BaseItem>>() {
        }.getType());
    }

    @Override
    public void onResult(ResponseBase responseBase, String tag) {
        // Matches the endpoint string used in loadData; other callbacks are ignored.
        if ("v1/favorites.json?".equals(tag)) {
            listView.onRefreshComplete();
            if (responseBase.isSuccess()) {
                List<BaseItem> list = (List<BaseItem>) responseBase.getData();
                // Clearing before addAll makes a pull-down replace the rows, not append to them.
                if (page == 1) {
                    adapter.clear();
                }
                // An empty page turns off pull-up. For example, if page 3 comes back empty, the
                // list switches to PULL_FROM_START and page 4 is never requested until a later
                // page returns items.
                if (CollectionUtils.isEmpty(list)) {
                    listView.showEmptyView();
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                adapter.addAll(list);
            } else {
                listView.showNetworkError();
                // A failed first page leaves only pull-down available. A failed later page steps
                // back, so page 4 failing returns page to 3 and the next pull-up retries 4.
                if (page == 1) {
                    listView.showNetworkError();
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    page--;
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        page++;
        loadData();
    }

    @Override
    public void onErrorClick() {
        // Resets the page before the pull-down load.
        page = 1;
        listView.setRefreshing();
        onPullDownToRefresh(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        BaseItem item = (BaseItem) listView.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // The item's own type is used here, in plural form ("deals", "discoveries",
        // "experiences"). Any other value opens nothing.
        String type = item.getType();
        if ("deals".equals(type)) {
            LinkRouter.openArticleDetail(FavoriteActivity.this, item.getId());
        } else if ("discoveries".equals(type)) {
            LinkRouter.openShowDetail(FavoriteActivity.this, "v1/discoveries/", item.getId(), type);
        } else if ("experiences".equals(type)) {
            LinkRouter.openShowDetail(FavoriteActivity.this, "v1/experiences/", item.getId(), type);
        }
    }
}
