/*
 * Holds one kept store search word with its id and last search time, each with a getter and setter
 * so the list can be filled and updated by hand.
 */
package com.galretec.buckle.beans;

/**
 * A kept store search: the keyword and when it was last searched.
 */
public class SearchStoresWord {

    /**
     * wordID and updateTime are primitives, so an item not yet filled reads 0 for both, not null.
     */
    private int wordID;
    private String keyWord;
    /**
     * updateTime is a long, so kept words can be ordered by comparing their last search times.
     */
    private long updateTime;

    public int getWordID() {
        return wordID;
    }

    public void setWordID(int wordID) {
        this.wordID = wordID;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
