package com.galretec.buckle.beans;

/**
 * A tile of the home shortcuts or of the me tab's tools: its label and icon.
 */
public class HomeColumn {

    private String columnName;
    private int iconId;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
