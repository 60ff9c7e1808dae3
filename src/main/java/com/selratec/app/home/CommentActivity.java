/*
 * Lists and posts comments for one target given by the NAME, ID and TYPE extras. Reading is paged:
 * pull-down resets the page to 1, pull-up advances it, and onResult uses the page to decide
 * whether to clear the adapter and which pull directions stay enabled. The first load starts 200
 * ms after onCreate through postDelayed and a Handler. A post goes to "v1/comments.json" and the
 * returned comment is inserted at the top; reads use "v1/comments.json?", and that trailing "?" is
 * how onResult tells the two replies apart.
 */
package com.selratec.app.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selratec.app.BaseActivity;
import com.selratec.app.R;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.model.Comment;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.widget.EmptyPullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.StringUtils;

/**
 * 评价相关
 */
public class CommentActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2,
        DataManager.DataCallback, EmptyPullToRefreshListView.OnErrorClickListener {
    private EmptyPullToRefreshListView listView;
    private EditText editView;
    private TextView sendButton;
    private AdapterComment adapter;

    private DataManager dataManager;
    /**
     * A missing ID extra leaves this 0.
     */
    private long targetId;
    private String targetType;
    /**
     * One-based number of the page most recently requested.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = new DataManager(this, this, getClassName());
        setContentView(R.layout.activity_comment);
        setTitleText(getIntent().getStringExtra("NAME"));
        targetId = getIntent().getLongExtra("ID", 0);
        targetType = getIntent().getStringExtra("TYPE");
        initViews();

        // 延迟触发下拉刷新以加载评论
        Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // setRefreshing(true) only shows the header; onPullDownToRefresh makes the first
                // load. Nothing else loads comments at start.
                listView.setRefreshing(true);
                onPullDownToRefresh(listView);
            }
        };
        // The Runnable only forwards to the Handler, whose handleMessage starts the first load 200
        // ms after onCreate.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage());
            }
        }, 200);
    }

    private void initViews() {
        showBackButton();
        listView = (EmptyPullToRefreshListView) findViewById(R.id.comment_list);
        editView = (EditText) findViewById(R.id.comment_edit);
        sendButton = (TextView) findViewById(R.id.comment_btn);
        adapter = new AdapterComment(this);
        listView.setAdapter(adapter);
        bindListeners();
    }

    private void bindListeners() {
        listView.setOnRefreshListener(this);
        sendButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setErrorClickListenr(this);
    }

    // 加载评论
    private void loadComments() {
        // Without a target type no request is made; the refresh indicator is stopped and the empty
        // view shown instead.
        if (!TextUtils.isEmpty(targetType)) {
            Map<String, Object> params = new HashMap<>();
            params.put("page", String.valueOf(page));
            params.put("commentable_type", targetType);
            params.put("commentable_id", String.valueOf(targetId));
            dataManager.requestPlain("v1/comments.json?", params,
                new TypeToken<List<Comment>>() {}.getType());
        } else {
            listView.onRefreshComplete();
            listView.showEmptyView();
        }
    }

    @Override
    public void onResult(ResponseBase result, String url) {
        if ("v1/comments.json?".equals(url)) {
            // Stops the refresh indicator for success and failure alike.
            listView.onRefreshComplete();
            if (result.isSuccess()) {
                List<Comment> comments = (List<Comment>) result.getData();
                // Page 1 replaces the old list; later pages are appended.
                if (page == 1) adapter.clear();
                // An empty page shows the empty view and disables pull-up, so paging stops there.
                // Any non-empty page enables both directions. For example, if page 3 comes back
                // empty, page stays 3 until the next pull-down resets it to 1.
                if (CollectionUtils.isEmpty(comments)) {
                    listView.showEmptyView();
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                adapter.addAll(comments);
            } else {
                listView.showNetworkError();
                // Only a failed first page disables pull-up. Later pages keep their mode and step
                // back, so the next pull-up asks for the failed page again.
                if (page == 1)
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                else
                    page--;
            }
        } else if ("v1/comments.json".equals(url)) {
            // Closes the loading dialog shown by sendComment.
            dismissProgress();
            if (result.isSuccess()) {
                // The input is cleared only on success, so text from a failed post is kept.
                editView.setText("");
                Comment comment = (Comment) result.getData();
                // The new comment appears at the top of the list without reloading.
                adapter.addComment(comment);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_btn:
                sendComment();
                break;
        }
    }

    // 发表评论
    private void sendComment() {
        String content = editView.getText().toString();
        // Only an empty string is rejected: a toast is shown and no request is sent.
        if (TextUtils.isEmpty(content)) {
            StringUtils.showToastResource(this, R.string.comment_content_null);
            return;
        }

        showLoading(false);
        Map<String, Object> params = new HashMap<>();
        params.put("commentable_type", targetType);
        params.put("commentable_id", String.valueOf(targetId));
        params.put("content", content);
        // Marks the comment as sent from this client.
        params.put("source", "android");
        dataManager.requestWithParams("v1/comments.json", params,
            new TypeToken<Comment>() {}.getType());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always restarts from the first page.
        page = 1;
        loadComments();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the request; a failure in onResult steps it back.
        page++;
        loadComments();
    }

    @Override
    public void onErrorClick() {
        // Tapping the error view shows the refresh header and runs the same load as a pull-down.
        page = 1;
        listView.setRefreshing();
        onPullDownToRefresh(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Comment comment = (Comment) parent.getItemAtPosition(position);
        if (comment != null) {
            // Tapping a comment prefills the input with a reply line built from its floor, then
            // moves the caret to the end so typing continues after it.
            String text = getString(R.string.comment_edit_reply, comment.getFloor());
            editView.setText(text);
            focusAndShowInput(editView);
            editView.setSelection(text.length());
        }
    }


}
