package com.galretec.buckle.beans;

/**
 * One day of the store's business week: its name ("周一") and whether it is chosen.
 */
public class WeekInfo {

    private String weekName;
    private boolean selected;

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
