package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Weibo SDK's WeiboParameters.
 */
public class WeiboParameters {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * The app key is dropped here, while the SDK's WeiboParameters keeps it.
     */
    public WeiboParameters(String appKey) {
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public Object get(String key) {
        return params.get(key);
    }
}
