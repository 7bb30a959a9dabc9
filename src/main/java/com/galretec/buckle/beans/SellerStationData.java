package com.galretec.buckle.beans;

/**
 * Answer of submitSeller: status and message only.
 */
public class SellerStationData {

    private String status;
    private String message;
}
