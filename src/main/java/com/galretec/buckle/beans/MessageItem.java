/*
 * Holds one message row; only status and the selected flag have setters, so they are the only
 * parts a screen can change after the row is filled.
 */
package com.galretec.buckle.beans;

/**
 * 一条消息: status "0" unread, "1" read; selected marks it in the list's edit mode.
 */
public class MessageItem {

    private String id;
    private String title;
    private String content;
    private String time;
    private String status;
    /**
     * selected starts false by Java default and changes only through setSelected.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    /**
     * setStatus replaces the text as given, so keep to the "0" and "1" values that readers compare
     * against.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
