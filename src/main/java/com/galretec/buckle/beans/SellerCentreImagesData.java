/*
 * Wraps the shop gallery. info is a plain list of images with no page object around it, and it
 * stays null when absent.
 */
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

    public String getMessage() {
        return message;
    }

    public List<SellerCentreImagesItem> getInfo() {
        return info;
    }
}
