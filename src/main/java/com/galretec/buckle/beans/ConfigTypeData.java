package com.galretec.buckle.beans;

/**
 * Answer of index/config_type.html: the code-to-label maps.
 */
public class ConfigTypeData {

    private String status;
    private String message;
    private ConfigTypeInfo info;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ConfigTypeInfo getInfo() {
        return info;
    }

    public void setInfo(ConfigTypeInfo info) {
        this.info = info;
    }
}
