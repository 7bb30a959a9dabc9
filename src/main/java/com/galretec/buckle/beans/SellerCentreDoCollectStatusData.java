/*
 * Wraps a collection-order poll. status describes the call, while info carries the order's own
 * state as a separate code.
 */
package com.galretec.buckle.beans;

/**
 * Answer of shoper/collect_order_status.html.
 */
public class SellerCentreDoCollectStatusData {

    private String status;
    private SellerCentreDoCollectStatusInfo info;

    public String getStatus() {
        return status;
    }

    public SellerCentreDoCollectStatusInfo getInfo() {
        return info;
    }
}
