package com.galretec.buckle.beans;

import java.util.List;

/**
 * One page of withdrawals; page is the page count.
 */
public class WithdrawRecordInfo {

    private String page;
    private List<WithdrawRecord> list;

    public String getPage() {
        return page;
    }

    public List<WithdrawRecord> getList() {
        return list;
    }
}
