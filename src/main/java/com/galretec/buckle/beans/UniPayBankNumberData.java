package com.galretec.buckle.beans;

import java.util.List;

/**
 * Answer of uniPayBankNum: the bank branches (link number and name) that match the request.
 */
public class UniPayBankNumberData {

    private String status;
    private String message;
    private List<UniPayBankNumberInfo> info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<UniPayBankNumberInfo> getInfo() {
        return info;
    }
}
