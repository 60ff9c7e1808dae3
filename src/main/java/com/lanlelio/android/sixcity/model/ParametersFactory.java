/*
 * Two static helpers: one nests paging values under "Page" in a request map, and the other infers
 * login state from a stored user id.
 */
package com.lanlelio.android.sixcity.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数生产工厂
 */
public class ParametersFactory {

	/**
	 * Mutates and returns the same map, which must be non-null. For example, pageIndex 1 and
	 * pageSize 20 put Page = {PageIndex=1, PageSize=20}, replacing any earlier "Page" entry.
	 */
	public static Map<String, Object> getPageParams(
			Map<String, Object> params, int pageIndex, int pageSize) {
		Map<String, Integer> pageParams = new HashMap<String, Integer>();
		pageParams.put("PageIndex", pageIndex);
		pageParams.put("PageSize", pageSize);
		params.put("Page", pageParams);
		return params;
	}
	
	/**
	 * 判断用户是否已登录
	 * @param context
	 */
	public static boolean isLoggedIn(Context context){
		boolean loggedIn=true;
		SharedPreferences user= context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
		// A missing "Id" key yields the default "", which counts as logged out.
		String userid=user.getString("Id", "");
		Log.e("TAG", "userId"+userid);
        if(!"".equals(userid)){
        	Log.e("TAG","不为空-----");
        }else{
           loggedIn=false;
        }
			return loggedIn;
		}
}
