package com.galretec.buckle.beans;

/**
 * One choice of a merchant-entry list (a category, a rate, a type): its code, its name, and
 * whether it is the chosen one in its list.
 */
public class UniPayCategoryItem {

    private String code;
    private String name;
    private boolean selected;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
