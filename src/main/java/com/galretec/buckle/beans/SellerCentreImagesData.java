package com.galretec.buckle.beans;

import java.util.List;

/**
 * Answer of shoper/images.html: the shop's gallery.
 */
public class SellerCentreImagesData {

    private String status;
    private String message;
    private List<SellerCentreImagesItem> info;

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

    public List<SellerCentreImagesItem> getInfo() {
        return info;
    }

    public void setInfo(List<SellerCentreImagesItem> info) {
        this.info = info;
    }
}
