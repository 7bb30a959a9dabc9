package com.galretec.buckle.beans;

/**
 * Answer of index/config_type.html: the code-to-label maps.
 */
public class ConfigTypeData {

    private String status;
    private ConfigTypeInfo info;

    public String getStatus() {
        return status;
    }

    public ConfigTypeInfo getInfo() {
        return info;
    }
}
