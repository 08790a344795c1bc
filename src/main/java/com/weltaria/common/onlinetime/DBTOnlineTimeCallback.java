/*
 * Receives each save: the new total in seconds and the seconds just added to it.
 */
package com.weltaria.common.onlinetime;

public interface DBTOnlineTimeCallback {
    void onLiveTimeSave(Long liveTimeSecond,int duInt);
}
