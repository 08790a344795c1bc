/*
 * Singleton bridge that forwards media-layer statistic writes to the host's IVideoViewStatistic
 * callback, registered as an outputter only while a listener is set.
 */
package com.uc.apollo;

import com.uc.apollo.util.ApolloUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频统计数据输出
 */

public final class VideoStatisticOutputter implements com.uc.apollo.media.base.Statistic.Outputter {
    private static VideoStatisticOutputter instance;
    private Statistic.IVideoViewStatistic listener;

    private VideoStatisticOutputter() {
    }

    public static VideoStatisticOutputter getInstance() {
        if (instance == null) {
            instance = new VideoStatisticOutputter();
        }
        return instance;
    }

    public final void setListener(Statistic.IVideoViewStatistic listener) {

        // Unregisters when the listener changes, including to null; passing null after a listener
        // removes the outputter and skips adding it back.
        if (this.listener != null) {

            if (!this.listener.equals(listener)) {

                com.uc.apollo.media.base.Statistic.removeOutputter(this);
            }

        }
        this.listener = listener;
        if (this.listener != null) {
            com.uc.apollo.media.base.Statistic.addOutputter(this);
        }
    }

    @Override
    public final void write(int contentID, Map<String, String> content) {
        if (this.listener != null) {
            ApolloUtils.prepareStatistics(content);
            // This cast requires the map to be a HashMap at runtime, and the map is uploaded after
            // prepareStatistics has run on it.
            listener.upload((HashMap<String, String>) content);
        }
    }
}
