/*
 * Carries a refresh flag and an optional category as a plain value object, with a getter and
 * setter for each field.
 */
package com.free.radiofm.live.helpers;

public class MessageEvent {

    boolean isRefreshData;
    String category;

    public boolean isRefreshData() {
        return isRefreshData;
    }

    public void setRefreshData(boolean refreshData) {
        isRefreshData = refreshData;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * With this constructor the category stays null until setCategory is called.
     */
    public MessageEvent(boolean isRefreshData) {
        this.isRefreshData = isRefreshData;
    }
    public MessageEvent(boolean isRefreshData, String category) {
        this.isRefreshData = isRefreshData;
        this.category = category;
    }
}
