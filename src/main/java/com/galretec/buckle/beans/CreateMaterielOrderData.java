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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CreateMaterielOrderInfo getInfo() {
        return info;
    }

    public void setInfo(CreateMaterielOrderInfo info) {
        this.info = info;
    }
}
