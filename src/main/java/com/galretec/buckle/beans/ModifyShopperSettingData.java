/*
 * Keeps just the answer's status and message text, both read-only, with no body for the switch
 * result.
 */
package com.galretec.buckle.beans;

/**
 * Answer of shoper/setting.html (open/closed switch).
 */
public class ModifyShopperSettingData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
