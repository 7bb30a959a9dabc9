package com.galretec.buckle.beans;

/**
 * A collection order's state: 0 waiting for the customer, 1 paid, 2 failed (deal_info tells why).
 */
public class SellerCentreDoCollectStatusInfo {

    private String status;
    private String deal_info;

    public String getStatus() {
        return status;
    }

    public String getDeal_info() {
        return deal_info;
    }
}
