/*
 * Receives statistics maps from the player library, which initApollo hooks it into, and writes
 * each key-value pair to the debug log. It returns false for a null map and true otherwise.
 */
package cn.alletia.nga.plugin.tit.video;

import com.uc.apollo.Statistic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class VideoStatistic implements Statistic.IVideoViewStatistic {

    @Override
    public boolean upload(HashMap hashMap) {
        if (hashMap == null) {
            return false;
        }
        VideoPreloader.LOG.debug("IVideoViewStatistic.upload()");
        Set set = hashMap.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            VideoPreloader.LOG.debug("IVideoViewStatistic.upload() %s=%s", entry.getKey(), entry.getValue());
        }

        return true;
    }
}
