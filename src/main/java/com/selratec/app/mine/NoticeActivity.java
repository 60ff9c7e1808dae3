/*
 * Shows the device's notices as a paged, pull-to-refresh list and marks all notices read when it
 * opens. markAllRead runs at once in onCreate, while the first page loads after a 200ms delay
 * through onPullDownToRefresh. onResult handles two tags. The notice list follows the same page
 * handling as the favorites screen: clear on page 1, turn pull-up off when a page is empty, roll
 * back a failed later page. The read_all callback zeroes the stored user's unread count. Tapping a
 * notice opens the item it refers to.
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
import com.selratec.app.model.Device;
import com.selratec.app.model.Notice;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.model.User;
import com.selratec.app.widget.EmptyPullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.LinkRouter;
import unnamed.PrefStore;

public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2,
        DataManager.DataCallback, EmptyPullToRefreshListView.OnErrorClickListener {
	
	/**
	 * Unset until a refresh runs; onPullDownToRefresh sets it to 1 before the first request.
	 */
	private int page;
	private DataManager dataManager;

	private AdapterNotice adapter;
	private EmptyPullToRefreshListView listView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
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
        
        // Sent before the delayed list load starts; its callback is handled in onResult under the
        // "v2/notices/read_all" tag.
        markAllRead();
    }
    
    private void markAllRead() {
		// No parameters are sent with this request.
		dataManager.requestAlternate("v2/notices/read_all", null, new TypeToken<Object>() {}.getType());
	}
    
    private void initViews() {
        setTitleResource(R.string.notice_title);
        listView = (EmptyPullToRefreshListView) findViewById(R.id.notice_listview);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setErrorClickListenr(this);
        
    	adapter = new AdapterNotice(this);
    	listView.setAdapter(adapter);
    }
    
    private void loadNotices() {
    	Device device = PrefStore.loadDevice();
    	// Without a stored device no request is sent, so onResult is never called for the list.
    	if (device == null) {
    		return;
    	}
    	Map<String,Object> params = new HashMap<String, Object>();
    	// Notices are fetched per device, not per user, together with the page number.
    	params.put("device_id", String.valueOf(device.getId()));
        params.put("page", String.valueOf(page));
        dataManager.requestPlain("v2/notices.json?", params, new TypeToken<List<Notice>>() {
        }.getType());
    }
	
	@Override
	public void onResult(ResponseBase responseBase, String tag) {
		if ("v2/notices.json?".equals(tag)) {
            listView.onRefreshComplete();
            if (responseBase.isSuccess()) {
                 List<Notice> list = (List<Notice>) responseBase.getData();
                if (page == 1) {
                	adapter.clear();
                }
                // An empty page turns off pull-up; the next non-empty page restores BOTH.
                if (CollectionUtils.isEmpty(list)) {
                	listView.showEmptyView();
                	listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
                } else {
                	listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                
                adapter.addAll(list);
            } else {
                listView.showNetworkError();
                // A failed first page keeps only pull-down; a failed later page rolls back, so
                // page 3 failing returns page to 2.
                if (page == 1) {
                	listView.showNetworkError();
                	listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                	page--;
                }
            }
		} else if ("v2/notices/read_all".equals(tag)) {
			// Saving a zero count means FragmentMine's onResume, which reloads the user, shows no
			// unread badge.
			User user = PrefStore.loadUser();
			user.setUnread_notices_count(0);
			PrefStore.saveUser(user);
		}
	}
	
	@Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        loadNotices();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        page++;
        loadNotices();
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Notice item = (Notice) parent.getItemAtPosition(position);
		// A notice with noticeable id 0 points at nothing and is not opened.
		if (item != null && 
				item.getNoticeable_id() != 0) {
			// Notice types are singular ("deal", "discovery", "experience"), and a fixed type
			// string is passed on. Other types open nothing.
			if ("deal".equals(item.getNoticeable_type())) {
                LinkRouter.openArticleDetail(NoticeActivity.this, item.getNoticeable_id());
            } else if ("discovery".equals(item.getNoticeable_type())) {
                LinkRouter.openShowDetail(NoticeActivity.this, "v1/discoveries/", item.getNoticeable_id(), "discovery");
            } else if ("experience".equals(item.getNoticeable_type())) {
                LinkRouter.openShowDetail(NoticeActivity.this, "v1/experiences/", item.getNoticeable_id(), "experience");
            }
		}
	}

	@Override
	public void onErrorClick() {
		// Runs the pull-down load, which reloads from page 1.
		listView.setRefreshing(true);
		onPullDownToRefresh(listView);
	}
	
}
