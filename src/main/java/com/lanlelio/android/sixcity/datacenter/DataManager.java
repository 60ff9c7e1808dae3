/*
 * Front end for network requests that adds a response cache and an in-flight counter per manager
 * key. All instances share the static requestCounts map. Each cache miss raises the key's count
 * and hands the request to RequestManager, which reports back through onResponse or
 * onResponseWithCallback; these lower the count, cache successful entities under cacheKey and
 * invoke the callback. isIdle reports whether the count for the key is back to zero.
 */
package com.lanlelio.android.sixcity.datacenter;

import android.content.Context;
import android.text.TextUtils;

import com.example.commonlibrary.datacenter.cachemanager.CacheManager;
import com.lanlelio.android.sixcity.model.ResponseBase;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.RequestManager;

/**
 * 基本数据中心，包含网络数据交互，包含有缓存。
 * 因为一个Activity或Fragment中，可能有多个Manager，所以要区分每个。
 */
public class DataManager implements Serializable {

	// 每次请求，一旦获取这个key对应的成功值，用减1
	public static Map<String, Integer> requestCounts = new HashMap<String, Integer>();
	private String key;
	private ResponseCallback callback;
	private Context context;
	/**
	 * Resets the shared counter for this key to 0, even if another manager with the same key still
	 * has requests in flight.
	 */
	public DataManager(Context context,ResponseCallback callback, String key) {
		this.context=context;
		this.callback = callback;
		this.key = key;
		requestCounts.put(key, 0);
	}

	public Context getContext() {
		return context;
	}

	public String getKey(){
		return key;
	}
	/***
	 * 当前这个请求是否结束了，计数为0表示结束。
	 * @return
	 */
	public boolean isIdle() {
		// An unknown key returns false; the containsKey check also keeps get from unboxing a null.
		return requestCounts.containsKey(key)
				&& requestCounts.get(key) == 0;
	}

	public void fetch(String url, Map<String, Object> params, Type type) {
		// POST without caching, because the cacheKey is null and the expiry is 0.
		this.fetchWithCache(url, params, type, null, 0);
	}
	
	/***
	 * GET请求，不带缓存，tag用于回调时区分请求
	 */
	public void fetchGet(String url, Type type, String tag) {
		// Plain GET with no params or cache; the given tag is passed back to the callback to tell
		// results apart.
		dispatch(url, null, tag, type, null, 0, 0);
	}

	public void fetchWithCache(String url, Map<String, Object> params,
			Type type, String cacheKey, long expires) {
		// POST that uses the url itself as the callback tag.
		dispatch(url, params, url, type, cacheKey, expires, 1);
	}
	/***
	 * 分发，带缓存的
	 * @param url
	 * @param params
	 * @param tag
	 * @param type
	 * @param cacheKey
	 * @param expires
	 * @param methodType 0为GET，1为POST
	 */
	public void dispatch(String url, Map<String, Object> params, String tag,Type type,String cacheKey,long expires,int methodType){
		// 先读取缓存
		ResponseBase entity = null;
		// The cache is consulted only when a cacheKey is given; expires is passed through to
		// CacheManager.get.
		if (!TextUtils.isEmpty(cacheKey))
			entity = (ResponseBase) CacheManager.getInstance(context).get(cacheKey, expires);

		if (entity == null) {
			// The counter rises only on a cache miss, so cache hits never affect isIdle. For
			// example, two misses give 2, and after one response the count is 1, so isIdle stays
			// false.
			int value = requestCounts.get(key);
			value++;
			requestCounts.put(key, value);
			switch (methodType) {
			case 0:
				RequestManager.getInstance(context).getRequest(url, this, type,tag);
				break;
			case 1:
				// Ensures RequestManager always receives a map for POST bodies.
				if (params == null)
					params = new HashMap<String, Object>();
				RequestManager.getInstance(context).postRequest(
						url , this, type, params,tag,cacheKey);
				break;
			default:
				break;
			}
			
		} else {
			// 缓存结果
			notifyCallback(entity,tag);
		}
	}

	public void onResponse(ResponseBase entity,String tag,String cacheKey) {
		// The count is lowered before the null check, so a response carrying a null entity still
		// completes the request but reaches no callback.
		int value = requestCounts.get(key);
		value--;
		requestCounts.put(key, value);
		// 对于成功的请求，放到缓存里
		if(!TextUtils.isEmpty(cacheKey)&&entity!=null&&entity.isSuccess()) {
			CacheManager.getInstance(context).put(entity, cacheKey);
		}
		if (callback != null)
			if (entity != null) {
				callback.onResult(entity,tag);
			}
	}
	
	/**
	 * Used for cache hits, which are delivered immediately with the original tag and never touch
	 * the counter.
	 */
	private void notifyCallback(ResponseBase responseBase,String tag){
		if (callback != null)
			if (responseBase != null) {
				callback.onResult(responseBase,tag);
			}
	}
	
	public static interface ResponseCallback {
		public void onResult(ResponseBase entity,String tag);
	}

	/**
	 * Adds no methods to ResponseCallback.
	 */
	public static interface DataCallback extends ResponseCallback {}

	/**
	 * 获取缓存数据，参数为缓存的key
	 */
		public void fetchCachedWithCallback(String url, Type type, String cacheKey,long cacheTime, ResponseCallback callback) {
		ResponseBase entity = null;
		if (!TextUtils.isEmpty(cacheKey))
			entity = (ResponseBase) CacheManager.getInstance(getContext()).get(cacheKey, cacheTime);

		if (entity == null) {
			int value = requestCounts.get(key);
			value++;
			requestCounts.put(key, value);

			// A GET whose result goes to the per-call callback rather than the manager's own;
			// cache hits below are delivered with an empty tag.
			RequestManager.getInstance(getContext()).getRequestCallback(url, this,
					type, cacheKey, callback);
		} else {
			// 缓存结果
			if (callback != null)
				if (entity != null) {
					callback.onResult(entity, "");
				}
		}
	}
	/**
	 * 以回调的形式返回数据
	 *
	 * @param url
	 * @param params
	 * @param type
	 * @param callback
	 *            callback
	 */
	public void fetchWithCallback(String url, Map<String, Object> params,
			Type type, ResponseCallback callback) {
		// Always counts the request, since this path has no cache lookup.
		int value = requestCounts.get(key);
		value++;
		requestCounts.put(key, value);

		if (params == null) {
			params = new HashMap<String, Object>();
		}
		RequestManager.getInstance(getContext()).postRequestCallback(
				url, this, type, params, callback);
	}

	/**
	 * 当以回调形式请求完数据之后，进行回调处理
	 *
	 * @param entity
	 * @param callback
	 * @param cacheKey
	 *            cacheKey
	 */
	public void onResponseWithCallback(ResponseBase entity,
			ResponseCallback callback, String cacheKey) {
		// Counterpart of fetchWithCallback and fetchCachedWithCallback: it lowers the count,
		// caches a successful entity when a cacheKey is given, and delivers the result with an
		// empty tag.
		int value = requestCounts.get(key);
		value--;
		requestCounts.put(key, value);
		if (!TextUtils.isEmpty(cacheKey)) {
			if(entity!=null&&entity.isSuccess())
			{	CacheManager.getInstance(getContext()).put(entity, cacheKey);
			}
		}
		
		if (callback != null) {
			if (entity != null) {
				callback.onResult(entity,"");
			}
		}
	}

}
