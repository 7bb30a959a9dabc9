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

    public void setPage(String page) {
        this.page = page;
    }

    public List<WithdrawRecord> getList() {
        return list;
    }

    public void setList(List<WithdrawRecord> list) {
        this.list = list;
    }
}
