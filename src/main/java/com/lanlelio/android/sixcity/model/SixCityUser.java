/*
 * Serializable holder for a user's nickname and numeric id, set and read through plain accessors
 * with no further logic.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

public class SixCityUser implements Serializable {
    private String NickName;
    private long Id;

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }


    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }
}
