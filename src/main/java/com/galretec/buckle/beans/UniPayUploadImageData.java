package com.galretec.buckle.beans;

/**
 * Answer of uniPaySellerImgUpload: info.file_path is where the server keeps the uploaded photo.
 */
public class UniPayUploadImageData {

    private String status;
    private String message;
    private InfoBean info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {

        private String file_path;

        public String getFile_path() {
            return file_path;
        }
    }
}
