/*
 * Describes one band of a service fee table: an integer start and end of the range and the price
 * charged for that band. Nothing here checks that BeginRange is at most EndRange, or whether the
 * bounds are inclusive.
 */
package com.lanlelio.android.sixcity.model;

/**
 * 服务费区间价格
 */

public class ServiceValue extends BaseModel{
    private int BeginRange;

    public int getBeginRange() {
        return BeginRange;
    }

    public void setBeginRange(int beginRange) {
        BeginRange = beginRange;
    }

    private int EndRange;

    public int getEndRange() {
        return EndRange;
    }

    public void setEndRange(int endRange) {
        EndRange = endRange;
    }

    private double Price;

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }
}
