package com.galretec.buckle.beans;

/**
 * 经营行业的子类别 (shoper/config.html): id and name; selected marks the chosen row in a filter list.
 */
public class IndustryChildInfo {

    private String id;
    private String name;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
