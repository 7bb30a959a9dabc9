/*
 * Holds a payment-code response: the qrcode string, a status, a validity_time and a nested
 * HomePayCodeOrder. The sample shows an empty qrcode, a status and validity of "0", and an empty
 * order object. toString prints every field and includes the order through that class's own
 * toString.
 */
package com.galretec.buckle.beans;

public class HomePayCodeInfo {

    /**
     * qrcode :
     * status : 0
     * validity_time : 0
     * order : {}
     */

    private String qrcode;
    private String status;
    /**
     * Kept as a string, with "0" in the sample; it needs parsing before use as a number.
     */
    private String validity_time;
    private HomePayCodeOrder order;

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getValidity_time() {
        return validity_time;
    }

    public void setValidity_time(String validity_time) {
        this.validity_time = validity_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HomePayCodeOrder getOrder() {
        return order;
    }

    public void setOrder(HomePayCodeOrder order) {
        this.order = order;
    }

    /**
     * A null order prints as "null" because of string concatenation.
     */
    @Override
    public String toString() {
        return "HomePayCodeInfo{" +
                "qrcode='" + qrcode + '\'' +
                ", status='" + status + '\'' +
                ", validity_time='" + validity_time + '\'' +
                ", order=" + order +
                '}';
    }
}
