package com.alibaba.baichuan.android.trade.model;

/**
 * Stand-in for the Alibaba Baichuan trade SDK's AlibcTaokeParams (the code passes null).
 */
public class AlibcTaokeParams {
}
