/*
 * Result of deleting a gallery image. Only status and message come back, with nothing that echoes
 * the image.
 */
package com.galretec.buckle.beans;

/**
 * Answer of shoper/images_del.html.
 */
public class SellerCentreImageDelData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
