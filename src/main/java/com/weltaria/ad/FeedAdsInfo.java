/*
 * Holds one feed ad's content map together with its index and gives string access to its entries.
 * getContentValue turns a missing map or key into an empty string and any other value into its
 * toString text.
 */
package com.weltaria.ad;

import java.util.HashMap;

public class FeedAdsInfo {
    public int index = 0;
    public HashMap<String, Object> content;

    public void setContent(HashMap<String, Object> content) {
        this.content = content;
    }

    public String getContentValue(String key) {
        String value = "";
        if (null != this.content) {
            Object obj = this.content.get(key);
            if (null != obj) {
                value = obj.toString();
            }
        }
        return value;
    }

    public HashMap<String, Object> getContent() {
        return content;
    }
}
