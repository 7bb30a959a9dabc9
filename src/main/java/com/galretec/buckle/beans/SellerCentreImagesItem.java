package com.galretec.buckle.beans;

/**
 * One image of the shop's gallery.
 */
public class SellerCentreImagesItem {

    private String id;
    private String image;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
