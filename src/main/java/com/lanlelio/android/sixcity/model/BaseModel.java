/*
 * Serializable base for the model classes, holding the integer Id and the CreateTime and
 * UpdateTime values; the times are stored as plain strings, not parsed dates.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
	protected int Id;

    public int getId() {
        return Id;
    }

    public void setId(int id){
        this.Id = id;
    }

    protected String CreateTime;

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime){
        this.CreateTime = createTime;
    }

    protected String UpdateTime;

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime){
        this.UpdateTime = updateTime;
    }

}
