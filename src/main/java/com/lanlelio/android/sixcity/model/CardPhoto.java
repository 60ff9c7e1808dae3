package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

/**
 * 卡片照片
 */
public class CardPhoto implements Serializable {
	
	/**
	 * File
	 */
	private String File;
	
	/**
	 * @return File
	 */
	public String getFile(){
		return File;
	}
	
	/**
	 * @param file File
	 */
	public void setFile(String file){
		this.File=file;
	}
	
	/**
	 * FilePath
	 */
	private String FilePath;
	
	/**
	 * @return FilePath
	 */
	public String getFilePath(){
		return FilePath;
	}
	
	/**
	 * @param filePath FilePath
	 */
    public void setFilePath(String filePath){
    	this.FilePath=filePath;
    }

}
