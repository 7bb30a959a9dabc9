/*
 * Status and message of an address add, edit or delete answer, both read-only once the answer is
 * parsed.
 */
package com.galretec.buckle.beans;

/**
 * Answer of address/add.html, address/edit.html and address/del.html.
 */
public class AddGoodsAddressData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
