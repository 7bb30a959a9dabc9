package com.galretec.buckle.beans;

/**
 * The id of a new materiel order.
 */
public class CreateMaterielOrderInfo {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
