package com.galretec.buckle.beans;

/**
 * Answer of shoper/materiel_info.html: one materiel goods item.
 */
public class MaterielItemDetailsData {

    private String status;
    private String message;
    private MaterielItem info;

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

    public MaterielItem getInfo() {
        return info;
    }

    public void setInfo(MaterielItem info) {
        this.info = info;
    }
}
