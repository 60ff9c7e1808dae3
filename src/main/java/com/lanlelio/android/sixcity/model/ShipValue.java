/*
 * Pairs a shipment's Box details with a list of extra service fees as plain accessors; both stay
 * null until set, and the list is shared by reference.
 */
package com.lanlelio.android.sixcity.model;

import java.util.List;

/**
 * 服务费与包裹详情
 */

public class ShipValue extends BaseModel {

    private Box Box;

    public Box getBox() {
        return Box;
    }

    public void setBox(Box box) {
        Box = box;
    }

    private List<ShipValueExtra> Extra;

    public List<ShipValueExtra> getExtra() {
        return Extra;
    }

    public void setExtra(List<ShipValueExtra> extra) {
        Extra = extra;
    }
}
