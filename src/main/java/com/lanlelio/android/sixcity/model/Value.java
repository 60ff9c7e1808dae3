/*
 * Extends BaseModel with three plain fields, a box service id, a price and a number, each read and
 * written through accessors without checks or derived values.
 */
package com.lanlelio.android.sixcity.model;

public class Value extends com.lanlelio.android.sixcity.model.BaseModel {

    private int BoxServiceId;
    private double Price;
    private int Number;

    public int getBoxServiceId() {
        return BoxServiceId;
    }

    public void setBoxServiceId(int boxServiceId) {
        this.BoxServiceId = boxServiceId;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        this.Price = price;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        this.Number = number;
    }
}
