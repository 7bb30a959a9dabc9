package com.galretec.buckle.beans;

/**
 * 付款码二维码内容 (the JSON string in HomePayCodeInfo.qrcode): type of code and the code itself.
 */

public class HomePayCodeQr {

    private String type;
    private String code;

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
