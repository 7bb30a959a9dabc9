/*
 * Plain holder of one notice's id, title, description, thumb and time, all kept as strings and
 * exposed only through getters, with no setters or checks.
 */
package com.galretec.buckle.beans;

/**
 * 一条系统公告
 */
public class SystemNoticeItem {

    private String id;
    private String title;
    private String description;
    private String thumb;
    private String time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTime() {
        return time;
    }
}
