package com.galretec.buckle.beans;

/**
 * One entry of a type filter: the code (keyName), its label (valueName) and whether it is chosen.
 */
public class ConfigTypeItem {

    private String keyName;
    private String valueName;
    private boolean selected;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
