/*
 * Builds Volley requests against the shop API or an arbitrary URL, adds them to the application's
 * shared request queue, and hands results back as ResponseBase objects. The doRequestNew and
 * doRequestGet paths deserialize the JSON body with Gson into the caller's Type and keep the raw
 * text in result. They pass both to DataManager.onResponse with the tag. On failure they translate
 * the VolleyError through VolleyErrorHelper into a failed ResponseBase with a readable message.
 * Those two paths also send the cached user's authorization token when one is stored, and tag each
 * request with the manager's tag.
 */
package com.selratec.app.datacenter.requestmanager;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.selratec.app.SelratecApp;
import com.selratec.app.R;
import com.selratec.app.datacenter.DataManager;
import unnamed.GsonUtil;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.model.User;
import com.selratec.app.util.CacheHelper;
import unnamed.Logger;
import unnamed.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络管理
 * 
 */
public class RequestManager {

	private static String TAG = "RequestManager";
	/**
	 * Lazily created shared instance returned by getRequestManager; the class keeps no per-request
	 * state, so every call builds an independent request.
	 */
	private static RequestManager instance;

	public static RequestManager getRequestManager() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/**
	 * 直接请求一个URL接口，并将结果返回
	 */
	public void requestUrl(String requestUrl,
			final DataManager.DataCallback responseListener,
			final String tag) {

		// 请求返回监听
		final Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String string) {
				Logger.printDebug("onResponse" + "==>" + string);
				// An empty body produces no callback at all; otherwise the raw string is handed
				// over as data without JSON parsing, and the success flag is set.
				if (!TextUtils.isEmpty(string)) {
					ResponseBase<Object> response = new ResponseBase<Object>(
							true, "");
					response.setData(string);
					if (responseListener != null) {
						responseListener.onResult(response, tag);
					}
				}
			}
		};

		// 请求错误监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures never reach responseListener; the only feedback is a network-error
				// toast through the application context.
				StringUtils.showToastResource(SelratecApp.getInstance(), R.string.sixcity_err_network);
			}
		};

		Logger.logDebug("Request Url===", requestUrl);
		// 发起请求
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				requestUrl, listener, errorListener) {
		    @Override
		    protected Response<String> parseNetworkResponse(NetworkResponse response) {
		    	String parsed;
				try {
					 // Decodes the body as UTF-8 regardless of the charset in the response
					 // headers, while the cache entry is still derived from the headers.
					 parsed = new String(response.data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					parsed = null;
					e.printStackTrace();
				}
		        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		    }
		};
		// 不设超时，不重试
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				0, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelratecApp.getApplication().getRequestQueue().add(stringRequest);
	}
	
	/**
	 * 新版访问API接口的JSON
	 */
	public void doRequestNew(final String url, final DataManager manager, final Type type,
			final Map<String, Object> params, final String tag,
			final String cacheKey, int requestMethod) {
		// Fixed API base for the shop; url is appended to it exactly as given.
		doRequestNew("https://www.shop.example/api/", url, manager,
				type, params, tag, cacheKey, requestMethod);
	}

	/**
	 * 访问特定Host的接口
	 */
	public void doRequestNew(final String host, final String url, final DataManager manager, final Type type,
			final Map<String, Object> params, final String tag,
			final String cacheKey, final int requestMethod) {
		// Plain concatenation: host "base/" plus url "user/info" gives "base/user/info", so any
		// separator must already be in one of the two parts.
		final String urlString = host + url;

		Logger.logDebug("Request Url==", urlString);

		// 请求返回监听
		final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (!TextUtils.isEmpty(response.toString())) {
					Logger.logDebug("onResponse TAG==", tag);
					Logger.logDebug("onResponse==>", response.toString());
					ResponseBase<Object> entity = new ResponseBase<Object>();
					// GsonUtil maps the JSON text to the caller's Type, so data holds a typed
					// object while result keeps the raw JSON for the manager.
					entity.setData(GsonUtil.fromJson(response.toString(), type));
					entity.setResult(response.toString());
					entity.setSuccess(true);
					if (manager != null) {
						manager.onResponse(entity, tag, cacheKey);
					}
				}
			}
		};

		// 请求错误监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (manager != null) {
					// Falls back to the application context when the manager has none, so the
					// error strings can still be loaded.
					Context context = manager.getContext();
					if (context == null) {
						context = SelratecApp.getApplication();
					}
					String errMsg = context.getString(R.string.sixcity_err_request);
					// The default request-error text is kept only when error is null; otherwise
					// VolleyErrorHelper chooses the message by error type.
					if (error != null) {
						VolleyErrorHelper err = VolleyErrorHelper.getMessage(
								error, context);
						errMsg = err.content;
					}
					ResponseBase<Object> entity = new ResponseBase<Object>(
							false, errMsg);
					manager.onResponse(entity, tag, cacheKey);
				}
			}
		};

		Logger.logDebug("PARAMS===", StringUtils.toJson(params));
		// 发起请求
		final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(requestMethod, urlString, new JSONObject(params), listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The token is read from the cache each time Volley asks for headers while
				// sending, not when the request is built.
				User user = CacheHelper.getUserInfo();
				if (user != null) {
					headers.put("Authorization", user.getAuthorize_token());
				}
				return headers;
			}
		};
		if (manager != null) {
			// Tagging with the manager's tag lets a cancelAll on the queue for that tag drop these
			// requests together.
			jsonObjectRequest.setTag(manager.getTag());
		}
		// 不设超时，不重试
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				0, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelratecApp.getApplication().getRequestQueue().add(jsonObjectRequest);

	}

	/**
	 * GET方式访问接口
	 */
	public void doRequestGet(final String requestUrl, final DataManager manager,
					  final Map<String, Object> params, final Type type, final String tag) {
		// The query string built from params is concatenated directly after the path, with nothing
		// inserted between them.
		String paramString = StringUtils.toQueryString(params);
		String url = "https://www.shop.example/api/" + requestUrl + paramString;

		Logger.logDebug("Request Params===", url);

		// 请求返回监听
		final Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String string) {
				if (!TextUtils.isEmpty(string)) {
					Logger.logDebug("onResponse TAG===", tag);
					Logger.logDebug("onResponse==>", string);
					ResponseBase<Object> entity = new ResponseBase<Object>();
					entity.setResult(string);
					entity.setData(GsonUtil.fromJson(string, type));
					entity.setSuccess(true);
						if (manager != null) {
							// The GET path always passes a null cache key, unlike doRequestNew.
							manager.onResponse(entity, tag, null);
						}
				}

			}
		};

		// 请求错误监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (manager != null) {
					Context context = manager.getContext();
					if (context == null) {
						context = SelratecApp.getApplication();
					}
					String errMsg = context.getString(R.string.sixcity_err_request);
					if (error != null) {
						VolleyErrorHelper err = VolleyErrorHelper.getMessage(
								error, context);
						errMsg = err.content;
					}
					ResponseBase<Object> entity = new ResponseBase<Object>(
							false, errMsg);
					manager.onResponse(entity, tag, null);

				}
			}
		};


		// 发起请求
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Accept asks the server for JSON, since the body is decoded with Gson in the
				// listener.
				headers.put("Accept", "application/json");

				User user = CacheHelper.getUserInfo();
				if (user != null) {
					headers.put("Authorization", user.getAuthorize_token());
				}
				return headers;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Delegates to StringRequest's own decoding, which uses the charset named in the
				// response headers instead of the forced UTF-8 used by requestUrl.
				return super.parseNetworkResponse(response);
			}
		};
		if (manager != null) {
			stringRequest.setTag(manager.getTag());
		}
		// 不设超时，不重试
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				0, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelratecApp.getApplication().getRequestQueue().add(stringRequest);
	}
}
