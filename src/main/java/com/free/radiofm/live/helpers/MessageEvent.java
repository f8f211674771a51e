package com.free.radiofm.live.helpers;

/**
 * Event flag telling receivers to reload data, optionally scoped by a category string that stays
 * null with the one-argument constructor.
 */
public class MessageEvent {

    boolean isRefreshData;
    String isCategory;

    public boolean isRefreshData() {
        return isRefreshData;
    }

    public void setRefreshData(boolean refreshData) {
        isRefreshData = refreshData;
    }

    public String getIsCategory() {
        return isCategory;
    }

    public void setIsCategory(String isCategory) {
        this.isCategory = isCategory;
    }

    public MessageEvent(boolean isRefreshData) {
        this.isRefreshData = isRefreshData;
    }
    public MessageEvent(boolean isRefreshData, String isCategory) {
        this.isRefreshData = isRefreshData;
        this.isCategory = isCategory;
    }
}
