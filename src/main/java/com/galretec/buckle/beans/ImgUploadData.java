/*
 * Wraps an image upload answer: status, message and the stored image address.
 */
package com.galretec.buckle.beans;

/**
 * 图片上传 接口解析类: info 为图片在服务器上的地址
 */
public class ImgUploadData {

    private String status;
    private String message;
    /**
     * Holds a plain String, not an object: the uploaded image's address on the server.
     */
    private String info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getInfo() {
        return info;
    }
}
