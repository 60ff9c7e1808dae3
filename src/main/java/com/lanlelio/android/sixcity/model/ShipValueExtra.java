/*
 * Describes one optional extra service for a shipment: its name, description, fee and weight
 * coefficient, plus a selection flag. All members are plain accessors with no derived values or
 * checks.
 */
package com.lanlelio.android.sixcity.model;

public class ShipValueExtra extends BaseModel {
    private String Description;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    private double Fee;

    public double getFee() {
        return Fee;
    }

    public void setFee(double fee) {
        Fee = fee;
    }

    private String ServiceName;

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    private double WeightCoefficients;

    public double getWeightCoefficients() {
        return WeightCoefficients;
    }

    public void setWeightCoefficients(double weightCoefficients) {
        WeightCoefficients = weightCoefficients;
    }

    /**
     * Starts false, so each new instance is unselected until setIsCheck(true) runs or a payload
     * sets it; unlike the other fields, it holds selection state.
     */
    private boolean isCheck;

    /**
     * 是否被选中
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
