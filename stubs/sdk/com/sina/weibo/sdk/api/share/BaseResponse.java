package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's BaseResponse.
 */
public abstract class BaseResponse {

    public String errMsg;
}
