/*
 * Shows a paged list of search results whose endpoint, query parameters, title and item type all
 * come from the launching intent. onCreate reads the extras, builds the list, and after a 200ms
 * delay starts a pull-down refresh. A pull-down resets the page to 1 and a pull-up advances it;
 * both go through loadData, which writes the page into the shared params map and hands the request
 * to DataManager. onResult handles only callbacks tagged with the endpoint: page 1 replaces the
 * rows, later pages append, and a failed later page is rolled back. Tapping a row opens a detail
 * screen chosen by the intent's type.
 */
package com.selratec.app.home.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selratec.app.BaseActivity;
import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;
import com.selratec.app.R;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.home.AdapterArticle;
import com.selratec.app.model.BaseItem;
import com.selratec.app.model.CategoryResult;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.show.AdapterShow;
import com.selratec.app.widget.EmptyPullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.LinkRouter;

/**
 * 此Activity显示搜索结果，包括全部，文章，晒货等搜索结果显示列表
 */
public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2, DataManager.DataCallback, EmptyPullToRefreshListView.OnErrorClickListener {

    // 分页请求页码
    private int page = 1;
    /**
     * Endpoint from the intent; "v1/search.json?" means the response is a plain BaseItem list, and
     * any other value means a CategoryResult whose deals are shown.
     */
    private String requestUrl;
    /**
     * Picks both the row adapter ("experience" uses AdapterShow) and the detail screen opened on
     * click.
     */
    private String type;
    private EmptyPullToRefreshListView listView;
    private BaseArrayAdapter adapter;
    private DataManager dataManager;
    /**
     * Kept across requests, so every page sends the same query and only the "page" entry changes.
     */
    private Map<String, Object> params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        dataManager = new DataManager(this, this, getClassName());
        // Null when the intent has no "PARAMS" extra; loadData then creates an empty map.
        params = (HashMap<String, Object>) getIntent().getSerializableExtra("PARAMS");
        requestUrl = getIntent().getStringExtra("REQUEST_URL");
        type = getIntent().getStringExtra("TYPE");
        initViews();
        // The first load shows the header through setRefreshing, and the pull-down listener loads
        // page 1.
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
        showBackButton();
        setTitleText(getIntent().getStringExtra("TITLE"));
        listView = (EmptyPullToRefreshListView) findViewById(R.id.search_result_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Only "experience" gets the show adapter; every other type, including null, is listed
        // with the article adapter.
        if ("experience".equals(type)) {
            adapter = new AdapterShow(this);
        } else {
            adapter = new AdapterArticle(this);
        }
        listView.setAdapter(adapter);
        listView.setErrorClickListenr(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        // Covers a launch without "PARAMS", so the put below has a map to write into.
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put("page", String.valueOf(page));
        // The response type must match the shape onResult later casts to, so both methods test the
        // same URL.
        if ("v1/search.json?".equals(requestUrl)) {
            dataManager.requestPlain(requestUrl, params,
                    new TypeToken<List<BaseItem>>() {
                    }.getType());
        } else {
            dataManager.requestPlain(requestUrl, params,
                    new TypeToken<CategoryResult>() {
                    }.getType());
        }

    }

    @Override
    public void onResult(ResponseBase responseBase, String tag) {
        // Callbacks for other tags are ignored.
        if (requestUrl.equals(tag)) {
            // Stops the header or footer spinner whether the request succeeded or failed.
            listView.onRefreshComplete();
            if (responseBase.isSuccess()) {
                // Stays empty when a CategoryResult comes back null, so addAll below adds nothing.
                List<?> list = new ArrayList<BaseItem>();
                if ("v1/search.json?".equals(requestUrl)) {
                    list = (List<BaseItem>) responseBase.getData();
                } else {
                    CategoryResult result = (CategoryResult) responseBase.getData();
                    if (result != null) {
                        list = result.getDeals();
                    }
                }
                // A pull-down replaces the rows. For example, after paging to 3, a pull-down sets
                // page to 1, and this response clears all three pages before adding the new rows.
                if (page == 1) {
                    if (CollectionUtils.isEmpty(list)) {
                        listView.showEmptyView();
                    }
                    adapter.clear();
                }
                adapter.addAll(list);
            } else {
                listView.showNetworkError();
                // Example: a pull-up from page 2 asks for page 3; if that fails, page returns to
                // 2, so the next pull-up asks for 3 again. A failed page 1 leaves page at 1.
                if (page > 1) {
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
        // Runs the pull-down load, which reloads from page 1.
        listView.setRefreshing(true);
        onPullDownToRefresh(listView);
    }

    /**
     * 点击item，跳转到商品详情或者晒货详情
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // Null when the position falls on a header or footer, which the check below skips.
        BaseItem item = (BaseItem) listView.getItemAtPosition(position);
        if (item != null) {
            // Types other than these three open nothing.
            if ("deal".equals(type)) {
                LinkRouter.openArticleDetail(this, item.getId());
            } else if ("discovery".equals(type)) {
                LinkRouter.openShowDetail(SearchResultActivity.this, "v1/discoveries/", item.getId(), type);
            } else if ("experience".equals(type)) {
                LinkRouter.openShowDetail(SearchResultActivity.this, "v1/experiences/", item.getId(), type);
            }
        }
    }
}
