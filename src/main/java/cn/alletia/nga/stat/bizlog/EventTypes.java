/*
 * Classifies the action names of stat lines: flushCounts stores lines whose action is in the fixed
 * table at priority TYPE_STAT_DEFALT (2) and all other lines at TYPE_STAT_LONG (3).
 */
package cn.alletia.nga.stat.bizlog;

import java.util.HashMap;
import java.util.Map;

/**
 * 不同的事件打上不同的标签
 */

@SuppressWarnings("unused")

public final class EventTypes {
    /**
     * 固定
     */
    public static final int TYPE_STAT_DEFALT = 2;
    /**
     * 长期
     */
    public static final int TYPE_STAT_LONG = 3;
    private static final Map<String, Integer> knownEvents = new HashMap<>();

    static {
        knownEvents.put("active", TYPE_STAT_DEFALT);
        knownEvents.put("setup", TYPE_STAT_DEFALT);
        knownEvents.put("fetch_fail", TYPE_STAT_DEFALT);
        knownEvents.put("fetch_success", TYPE_STAT_DEFALT);
        knownEvents.put("imp", TYPE_STAT_DEFALT);
        knownEvents.put("click", TYPE_STAT_DEFALT);

        knownEvents.put("download", TYPE_STAT_DEFALT);
        knownEvents.put("close", TYPE_STAT_DEFALT);
        knownEvents.put("click", TYPE_STAT_DEFALT);
        knownEvents.put("load_ad_success", TYPE_STAT_DEFALT);
        knownEvents.put("load_ad_fail", TYPE_STAT_DEFALT);

        knownEvents.put("download_fail", TYPE_STAT_DEFALT);
        knownEvents.put("download_success", TYPE_STAT_DEFALT);
        knownEvents.put("download_start", TYPE_STAT_DEFALT);
        knownEvents.put("init_fail", TYPE_STAT_DEFALT);
        knownEvents.put("init_success", TYPE_STAT_DEFALT);
    }

    /**
     * 映射表中是否有此事件
     *
     * @param event event标签
     * @return true/false
     */
    public static boolean isKnownEvent(final String event) {
        // A null or unlisted event gives false, because HashMap.get returns null for a missing
        // key, including null; only the presence of the mapped value is checked, never the value
        // itself.
        return knownEvents.get(event) != null;
    }
}
