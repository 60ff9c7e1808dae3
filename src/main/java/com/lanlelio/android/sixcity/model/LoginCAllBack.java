/*
 * Callback with a single Success method that receives a ResponseBase.
 */
package com.lanlelio.android.sixcity.model;

/**
 * 
 * 类说明: 接口参数
 * 
 * 
 */

public interface LoginCAllBack {
	void Success(ResponseBase dr);
}
