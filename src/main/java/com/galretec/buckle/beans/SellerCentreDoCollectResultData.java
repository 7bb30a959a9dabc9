package com.galretec.buckle.beans;

/**
 * Answer of shoper/do_collect_pay_code.html. Status 0000: paid at once; 9999: the order waits for the
 * customer, info carries its id; 8888: the pay code has expired.
 */
public class SellerCentreDoCollectResultData {

    private String status;
    private InfoBean info;

    public String getStatus() {
        return status;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
