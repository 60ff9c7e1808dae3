/*
 * Maps a Volley error to one of the codes declared here and a user-facing string from resources,
 * which RequestManager's error listeners place into failed responses. Server and auth failures try
 * the JSON error field of the response body first. Every other type gets a fixed resource message.
 */
package com.selratec.app.datacenter.requestmanager;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.selratec.app.R;
import unnamed.Logger;

import org.json.JSONObject;

/*
 *【请求库出错帮助类】
 */
public class VolleyErrorHelper {
	/** 常规错误 */
	public static final int GENERIC_ERROR = 0;
	/** 超时错误 */
	public static final int TIMEOUT_ERROR = -1;
	/** 服务器错误 */
	public static final int SERVER_PROBLEM = -2;
	/** 网络错误 */
	public static final int NETWORK_PROBLEM = -3;
	/** 认证错误 */
	public static final int CREDENTIALLESS = -4;
	/** JSON解析错误 */
	public static final int JSON_ERROR = -5;
	/** 数据解析错误 */
	public static final int PARSE_ERROR = -6;
	/** IO错误 */
	public static final int IO_ERROR = -7;

	/**
	 * code holds one of the constants above; content is the text shown to the user.
	 */
	public int code;
	public String content;

	private VolleyErrorHelper(int code, String content) {
		this.code = code;
		this.content = content;
	}

	/**
	 * 将错误状态转换为相对应的状态码和状态描述 @方法名 getMessage @描述 @param error @param context @return
	 * VolleyErrorHelper
	 */
	public static VolleyErrorHelper getMessage(Object error, Context context) {
		// The checks run in order and the first match wins; an object of none of these types,
		// including null, falls through to GENERIC_ERROR with the generic request-error text.
		if (error instanceof ParseError) {
			return new VolleyErrorHelper(PARSE_ERROR, context.getResources()
					.getString(R.string.sixcity_err_data));
		} else if (error instanceof TimeoutError) {
			return new VolleyErrorHelper(TIMEOUT_ERROR, context.getResources()
					.getString(R.string.sixcity_err_timeout));
		} else if (isServerProblem(error)) {
			return new VolleyErrorHelper(SERVER_PROBLEM, handleServerError(
					error, context));
		} else if (isNetworkProblem(error)) {
			return new VolleyErrorHelper(NETWORK_PROBLEM, context
					.getResources().getString(R.string.sixcity_err_network));
		}
		return new VolleyErrorHelper(GENERIC_ERROR,
				context.getResources().getString(R.string.sixcity_err_request));
	}

	/**
	 * 判断是否是网络问题 @方法名 isNetworkProblem @描述 @param error @return boolean
	 */
	private static boolean isNetworkProblem(Object error) {
		// In Volley, NoConnectionError is a subclass of NetworkError, so the second test matches
		// nothing the first misses.
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	/**
	 * 判断是否是服务器问题 @方法名 isServerProblem @描述 @param error @return boolean
	 */
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	/**
	 * 处理服务器错误 @方法名 handleServerError @描述 @param err @param context @return
	 * String
	 */
	private static String handleServerError(Object err, Context context) {
		// The cast holds because isServerProblem only passes ServerError or AuthFailureError, both
		// of which are VolleyError subtypes.
		VolleyError error = (VolleyError) err;
		NetworkResponse response = error.networkResponse;
		if (response != null) {
			Logger
					.logDebug("error===", new String(response.data));
			try {
				// A body of {"error":"token expired"} yields "token expired"; a body that is not
				// JSON or lacks that key throws, and the method falls through to the server error
				// message.
				JSONObject jsonObject = new JSONObject(new String(response.data));
				return jsonObject.getString("error");
			} catch (Exception e) {
			}
		}
		return context.getResources().getString(R.string.sixcity_err_server);
	}
}
