package com.galretec.buckle.beans;

import java.util.List;

/**
 * Answer of unipay/banks.html: the bank types a card can have.
 */
public class RecommendBankListData {

    private String status;
    private String message;
    private List<RecommendBankListItem> info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<RecommendBankListItem> getInfo() {
        return info;
    }
}
