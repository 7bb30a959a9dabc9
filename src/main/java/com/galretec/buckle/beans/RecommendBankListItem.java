package com.galretec.buckle.beans;

/**
 * A bank type a card can have: id and name.
 */
public class RecommendBankListItem {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
