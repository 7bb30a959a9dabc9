/*
 * Wraps the invite poster answer: status, message and the list of poster images.
 */
package com.galretec.buckle.beans;

import java.util.List;

/**
 * 邀请海报接口解析类
 */

public class InviteImageData {

    private String status;
    private String message;
    private List<InviteImageItem> info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<InviteImageItem> getInfo() {
        return info;
    }
}
