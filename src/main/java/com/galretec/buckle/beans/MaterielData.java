/*
 * Wraps the materiel list answer: status, message and one page of goods in info; all three also
 * have setters.
 */
package com.galretec.buckle.beans;

/**
 * Answer of materielList: a page of materiel goods.
 */
public class MaterielData {

    private String status;
    private String message;
    private MaterielInfo info;

    public String getStatus() {
        return status;
    }

    /**
     * The setters let an instance be built or changed by hand, not only by parsing.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MaterielInfo getInfo() {
        return info;
    }

    public void setInfo(MaterielInfo info) {
        this.info = info;
    }
}
