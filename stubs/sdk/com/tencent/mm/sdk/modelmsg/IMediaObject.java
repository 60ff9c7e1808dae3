package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's IMediaObject.
 */
public interface IMediaObject {
}
