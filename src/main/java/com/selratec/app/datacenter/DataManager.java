/*
 * Sends API requests through RequestManager2, can answer them from CacheManager instead, and
 * routes each response to one DataCallback together with a result tag. The tag given to the
 * constructor names the owner and keys a static pending-request counter. The tag given to each
 * request method is the API path. Each public request method fixes the HTTP method: GET for
 * requestApi, requestApiWithTag and requestPlain; POST for requestCached and requestWithParams;
 * PUT for requestAlternate and requestWithTag.
 */
package com.selratec.app.datacenter;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.example.commonlibrary.datacenter.cachemanager.CacheManager;
import com.selratec.app.model.ResponseBase;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.RequestManager2;

public class DataManager implements Serializable {
    public interface DataCallback {
        void onResult(ResponseBase response, String tag);
    }

    /**
     * Shared by every instance: owners with the same tag share one count, and each constructor
     * call resets that count to 0.
     */
    public static Map<String, Integer> pendingCounts;
    static {
        pendingCounts = new HashMap<String, Integer>();
    }

    private Context context;
    private DataCallback listener;
    private String tag;

    public DataManager(Context context, DataCallback listener, String tag) {
        this.context = context;
        this.listener = listener;
        this.tag = tag;
        pendingCounts.put(tag, 0);
    }

    public Context getContext() {
        return this.context;
    }

    public String getTag() {
        return tag;
    }

    /************************* API Requests ******************************/

    /**
     * 请求数据
     * @param tag 接口路径
     * @param params 参数
     * @param type 返回数据类型
     */
    public void requestWithParams(String tag, Map<String, Object> params, Type type) {
        // Passes no cache key, so the cache is skipped and every call becomes a POST to the
        // server.
        requestCached(tag, params, type, null, 0);
    }

    /**
     * 请求接口数据
     */
    public void requestApi(String tag, Type type) {
        dispatchRequest("https://www.shop.example/api/", tag, null, tag, type, null, 0, Request.Method.GET);
    }

    /**
     * 请求接口数据，回调时以 resultTag 作为结果标识
     * @param tag 接口路径
     * @param type 返回数据类型
     * @param resultTag 回调结果标识
     */
    public void requestApiWithTag(String tag, Type type, String resultTag) {
        dispatchRequest("https://www.shop.example/api/", tag, null, resultTag, type, null, 0, Request.Method.GET);
    }

    public void requestPlain(String tag, Map<String, Object> params, Type type) {
        dispatchRequest("https://www.shop.example/api/", tag, params, tag, type, null, 0, Request.Method.GET);
    }

    public void requestCached(String tag, Map<String, Object> params, Type type, String cacheKey, long expiredMillisecond) {
        dispatchRequest("https://www.shop.example/api/", tag, params, tag, type, cacheKey, expiredMillisecond, Request.Method.POST);
    }

    public void requestAlternate(String tag, Map<String, Object> params, Type type) {
        dispatchRequest("https://www.shop.example/api/", tag, params, tag, type, null, 0, Request.Method.PUT);
    }

    public void requestWithTag(String tag, Map<String, Object> params, String resultTag, Type type) {
        dispatchRequest("https://www.shop.example/api/", tag, params, resultTag, type, null, 0, Request.Method.PUT);
    }

    public void dispatchRequest(String domain, String tag, Map<String, Object> params,
                                String resultTag, Type type, String cacheKey,
                                long expiredMillisecond, int method) {
        Object object = null;
        // The cache is read only when a key is given; expiredMillisecond is handed to CacheManager
        // along with it.
        if (!TextUtils.isEmpty(cacheKey)) {
            object = CacheManager.getInstance(context).get(cacheKey, expiredMillisecond);
        }

        if (object == null) {
            // Counts up per owner tag; for example, two outstanding requests leave 2, and one
            // onResponse brings it back to 1.
            int count = pendingCounts.get(this.tag) + 1;
            pendingCounts.put(this.tag, count);

            if (method != Request.Method.GET) {
                // Non-GET requests always get a params map, which is empty if none was passed.
                if (params == null) {
                    params = new HashMap<String, Object>();
                }
                RequestManager2.getInstance().requestJson(domain, tag, this, type, params, resultTag, cacheKey, method);
            } else {
                RequestManager2.getInstance().requestApi(tag, this, params, type, resultTag);
            }
        } else {
            // A cache hit is delivered at once under resultTag, with no network call and no change
            // to the counter.
            ResponseBase response = (ResponseBase) object;
            notifyListener(response, resultTag);
        }
    }

    public void onResponse(ResponseBase response, String tag, String cacheKey) {
        // Decrements the owner's counter for each response, mirroring the increment made when the
        // request was sent.
        int count = pendingCounts.get(this.tag) - 1;
        pendingCounts.put(this.tag, count);

        // Only successful responses with a non-empty cache key are stored, so a failure never
        // replaces a cached entry.
        if (!TextUtils.isEmpty(cacheKey) && response != null
                && response.isSuccess()) {
            CacheManager.getInstance(context).put(response, cacheKey);
        }
        // A null response is neither cached nor delivered, though the counter has already been
        // decremented.
        if (listener != null && response != null) {
            listener.onResult(response, tag);
        }
    }

    private void notifyListener(ResponseBase response, String tag) {
        if (listener != null && response != null) {
            listener.onResult(response, tag);
        }
    }
}
