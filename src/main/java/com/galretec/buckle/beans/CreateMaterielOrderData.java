package com.galretec.buckle.beans;

/**
 * Answer of shoper/materiel_buy.html: the order made for the goods.
 */
public class CreateMaterielOrderData {

    private String status;
    private String message;
    private CreateMaterielOrderInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CreateMaterielOrderInfo getInfo() {
        return info;
    }
}
