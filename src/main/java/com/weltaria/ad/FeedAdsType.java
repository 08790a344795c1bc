/*
 * Lists the feed ad kinds and compares them by ordinal through an equals overload.
 */
package com.weltaria.ad;

public enum  FeedAdsType{
    DATA, DATA_VIEW, DATA_VIEW_ADMOB;
    public boolean equals(FeedAdsType type) {
        return this.ordinal() == type.ordinal();
    }
}
