/*
 * Wraps one server response, generic over T for single payloads (ExtraData, Body, Data) and R for
 * list items. Success is tracked separately by Code/Success and by StatusCode, which starts at -1
 * and counts as success only at 0. SKU presence and crawl failure are read from the integer codes
 * SkuCode and BusinessCode, which their setters keep in step with booleans.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;

public class ResponseBase<T, R> implements Serializable {
    public ResponseBase() {
    }

    /**
     * Sets only Code, Success and Message; StatusCode keeps -1, so isGetSuccess returns false for
     * a response built this way unless setStatusCode(0) follows.
     */
    public ResponseBase(int code, boolean isSuccess, String msg) {
        Code = code;
        Success = isSuccess;
        Message = msg;
    }

    private T ExtraData;

    public T getExtraData() {
        return ExtraData;
    }

    public void setExtraData(T extraData) {
        ExtraData = extraData;
    }

    /**
     * 总记录数
     */
    private int Total;

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    /**
     * 总页数
     */
    private int TotalPage;

    public int getTotalPage() {
        return TotalPage;
    }

    public void setTotalPage(int totalPage) {
        TotalPage = totalPage;
    }

    /**
     * 状态码，为0时表示成功
     */
    private int StatusCode = -1;

    public int getStatusCode() {
        return StatusCode;
    }

    private boolean isHasSku = false;

    /**
     * 是否有Sku
     */
    public boolean isHasSku() {
        // Derived from SkuCode, which starts at 1, so the result is true until setHasSku(false) or
        // a payload sets SkuCode to something else; for example, SkuCode 0 gives false.
        return SkuCode == 1;
    }

    public void setHasSku(boolean hasSku) {
        isHasSku = hasSku;
        SkuCode = hasSku ? 1 : 0;
    }

    private boolean isCrawlFail = false;

    public boolean isCrawlFail() {
        // Reads BusinessCode, which defaults to -1, so this is false unless a payload (or setCrawlFail)
        // sets it to 10004.
        return BusinessCode == 10004;
    }

    public void setCrawlFail(boolean crawlFail) {
        isCrawlFail = crawlFail;
        // Keeps BusinessCode in step with the flag: true writes 10004, while false writes 0, not
        // the initial -1. Either way, isCrawlFail then agrees with the argument.
        BusinessCode = crawlFail ? 10004 : 0;
    }

    public boolean isGetSuccess() {
        return StatusCode == 0;
    }

    public void setStatusCode(int statusCode) {
        StatusCode = statusCode;
    }

    private T Body;

    public T getBody() {
        return Body;
    }

    public void setBody(T body) {
        Body = body;
    }

    /**
     * 数据
     */
    private T Data;
    /**
     * 业务码，为10004时表示抓取失败
     */
    private int BusinessCode = -1;
    /**
     * 为1时表示有Sku
     */
    private int SkuCode = 1;

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }

    /**
     * 列表
     */
    private List<R> List;

    public List<R> getList() {
        // When CollectionUtils.isEmpty(List) holds, a new ArrayList is returned on each call, so
        // items added to it are not stored. Otherwise the field's own list is returned, and
        // changes to it show in the model.
        return CollectionUtils.isEmpty(List) ? new ArrayList<R>() : List;
    }

    public void setList(List<R> list) {
        List = list;
    }

    /**
     * 返回信息
     */
    private String Message;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * 响应编码
     */
    private int Code;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    /**
     * 是否成功
     */
    private boolean Success;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

}
