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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<InviteImageItem> getInfo() {
        return info;
    }

    public void setInfo(List<InviteImageItem> info) {
        this.info = info;
    }
}
