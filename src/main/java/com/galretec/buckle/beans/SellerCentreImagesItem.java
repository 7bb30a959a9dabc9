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

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
