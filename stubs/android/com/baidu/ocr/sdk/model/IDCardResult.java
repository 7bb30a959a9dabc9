// Stand-in for the Baidu OCR SDK (an outside recognition service; not served by any registry): the fields read from an ID card.
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private Word name;
    private Word idNumber;
    private Word address;
    private Word signDate;
    private Word issueAuthority;

    public Word getName() {
        return name;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public Word getAddress() {
        return address;
    }

    public Word getSignDate() {
        return signDate;
    }

    public Word getIssueAuthority() {
        return issueAuthority;
    }
}
