package com.selratec.app.model;

import java.io.Serializable;

/**
 * One answer of the app's server: data is the parsed body, result the raw body, message the error
 * text when success is false.
 */
public class ResponseBase<T> implements Serializable {

	private boolean success;
	private String message;
	private T data;
	private String result;

	public ResponseBase() {
	}

	public ResponseBase(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
