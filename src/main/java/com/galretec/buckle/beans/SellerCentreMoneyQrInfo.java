package com.galretec.buckle.beans;

/**
 * The text the collect-money QR encodes, with the shop's name.
 */
public class SellerCentreMoneyQrInfo {

    private String qrcode;
    private String shop_nickname;

    public String getQrcode() {
        return qrcode;
    }

    public String getShop_nickname() {
        return shop_nickname;
    }
}
