/*
 * Status and message of a bank card delete answer; the class holds nothing else.
 */
package com.galretec.buckle.beans;

/**
 * Answer of bank/del.html.
 */
public class BankCardDelData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
