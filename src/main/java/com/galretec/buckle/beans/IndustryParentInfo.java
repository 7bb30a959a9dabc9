package com.galretec.buckle.beans;

import java.util.List;

/**
 * 经营行业 (shoper/config.html): id, name and its sub-categories (child); selected marks the chosen row.
 */
public class IndustryParentInfo {

    private String id;
    private String name;
    private List<IndustryChildInfo> child;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<IndustryChildInfo> getChild() {
        return child;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
