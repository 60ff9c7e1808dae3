package com.alibaba.baichuan.android.trade.model;

/**
 * Stand-in for the Alibaba Baichuan trade SDK's AlibcShowParams.
 */
public class AlibcShowParams {

    private String clientType;

    public AlibcShowParams(OpenType openType, boolean isClose) {
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
