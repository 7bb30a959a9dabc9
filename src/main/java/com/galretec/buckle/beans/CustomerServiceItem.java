/*
 * One contact entry: an int connectType paired with a connectValue string. The meaning of each
 * type number is not defined in this class.
 */
package com.galretec.buckle.beans;

public class CustomerServiceItem {

    private int connectType;
    private String connectValue;

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public String getConnectValue() {
        return connectValue;
    }

    public void setConnectValue(String connectValue) {
        this.connectValue = connectValue;
    }
}
