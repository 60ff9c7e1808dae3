/*
 * Plain serializable holder for three strings (an app type, a latest version and a download URL),
 * each set and read through its own getter and setter with no checks or parsing.
 */
package com.selratec.app.model;

import java.io.Serializable;

public class AppVersion implements Serializable {

	private String app_type;
	private String last_version;
	private String download_url;
	
	public String getApp_type() {
		return app_type;
	}
	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}
	public String getLast_version() {
		return last_version;
	}
	public void setLast_version(String last_version) {
		this.last_version = last_version;
	}
	public String getDownload_url() {
		return download_url;
	}
	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}
	
}
