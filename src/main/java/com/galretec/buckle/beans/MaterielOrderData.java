package com.galretec.buckle.beans;

/**
 * Answer of shoper/materiel_order.html: a page of the merchant's materiel orders.
 */
public class MaterielOrderData {

    private String status;
    private String message;
    private MaterielOrderInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MaterielOrderInfo getInfo() {
        return info;
    }
}
