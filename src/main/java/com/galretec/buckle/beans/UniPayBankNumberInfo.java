/*
 * Holds two String values, lbnk_no and lbnk_nm, which its getters and setters store and return
 * unchanged.
 */
package com.galretec.buckle.beans;

public class UniPayBankNumberInfo {


    private String lbnk_no;
    private String lbnk_nm;

    public String getLbnk_no() {
        return lbnk_no;
    }

    public void setLbnk_no(String lbnk_no) {
        this.lbnk_no = lbnk_no;
    }

    public String getLbnk_nm() {
        return lbnk_nm;
    }

    public void setLbnk_nm(String lbnk_nm) {
        this.lbnk_nm = lbnk_nm;
    }
}
