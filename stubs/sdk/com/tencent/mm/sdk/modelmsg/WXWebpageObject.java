package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject.
 */
public class WXWebpageObject implements IMediaObject {

    public String webpageUrl;
}
