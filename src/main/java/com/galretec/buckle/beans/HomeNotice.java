package com.galretec.buckle.beans;

/**
 * A system notice as the home ticker shows it.
 */
public class HomeNotice {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
