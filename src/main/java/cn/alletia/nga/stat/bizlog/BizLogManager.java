/*
 * Builds stat lines of the form ct=...`action=...`key=value`, counts identical lines in memory,
 * and either uploads a line at once or stores batched counts in SQLite for a later upload. logStat
 * and buildBizStat add lines to pendingCounts through countStat, while logStatAndUpload and the
 * map form of logBizStat send a line straight through sendLogs. StatScheduler calls flushCounts,
 * which drains pendingCounts into one encoded JSON record per priority. It then calls uploadStats,
 * which merges the stored records, appends a pv count to each line and sends the lines with their
 * row ids. UploadCallback deletes those rows on HTTP 200 or puts failed direct lines back into
 * pendingCounts.
 */
package cn.alletia.nga.stat.bizlog;

import android.content.Context;
import android.text.TextUtils;

import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.config.SdkUrls;
import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.net.NetworkSender;
import cn.alletia.nga.net.http.codec.StatCodec;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.model.StatRecord;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是业务日志的管理器，负责整个生命周期
 */

public class BizLogManager extends StatWorker {
    static final Logger logger = Logger.getLogger(BizLogManager.class.getName());
    private static BizLogManager instance;

    /**
     * Database of encoded count records; DeleteStatTask also uses it to remove rows after a
     * successful upload.
     */
    StatDao dao;

    /**
     * 临时统计数据
     */
    private final ConcurrentHashMap<String, Integer> pendingCounts = new ConcurrentHashMap<>(
            16, 0.9f, 1);

    private BizLogManager(Context context) {
        super(context);
        dao = new StatDao(context, "bizlog_dao.db");
    }

    /**
     * Creates the single instance lazily from the context held by AdConfig2, so AdConfig2 must
     * have a context before the first call.
     */
    public static synchronized BizLogManager getInstance() {
        if (instance == null) {
            synchronized (BizLogManager.class) {
                if (instance == null) {
                    instance = new BizLogManager(AdConfig2.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 封装了 buildStatLine, 传入一个位置参数 a1
     */
    public final void logStat(final String action, final String param1) {
        buildStatLine(action, param1, null, null, null);
    }

    public final void logStat(final String action, final String param1,
            final String param2) {
        buildStatLine(action, param1, param2, null, null);
    }

    public final void logStat(final String action, final String param1,
            final String param2, final String param3) {
        buildStatLine(action, param1, param2, param3, null);
    }

    /**
     * 添加 countStat
     */
    private void buildStatLine(final String action, final String param1,
            final String param2, final String param3, final String param4) {
        // Null or empty params become empty values, so logStat("init", "ok") yields
        // "ct=techStat`action=init`a1=ok`a2=`a3=`a4=`", which ends in the backtick that
        // toJsonArray relies on before appending pv=.
        StringBuilder line = new StringBuilder();
        String a0Value = "";
        String a1Value = TextUtils.isEmpty(param1) ? "" : param1;
        String a2Value = TextUtils.isEmpty(param2) ? "" : param2;
        String a3Value = TextUtils.isEmpty(param3) ? "" : param3;
        String a4Value = TextUtils.isEmpty(param4) ? a0Value : param4;
        line.append("ct=techStat`action=").append(action).append('`')
                .append("a1=").append(a1Value).append('`')
                .append("a2=").append(a2Value).append('`')
                .append("a3=").append(a3Value).append('`')
                .append("a4=").append(a4Value).append('`');
        countStat(line.toString());
    }

    /**
     * 添加 countStat
     */
    public final void logStat(final String action, final String param1,
            final String param2, final String param3, final String param4,
            final String param5) {
        // Uses the same layout as buildStatLine with a fifth slot, so its lines never merge with
        // four-slot lines even when a1 to a4 match.
        StringBuilder line = new StringBuilder();
        String a1Value = TextUtils.isEmpty(param1) ? "" : param1;
        String a2Value = TextUtils.isEmpty(param2) ? "" : param2;
        String a3Value = TextUtils.isEmpty(param3) ? "" : param3;
        String a4Value = TextUtils.isEmpty(param4) ? "" : param4;
        String a5Value = TextUtils.isEmpty(param5) ? "" : param5;
        line.append("ct=techStat`action=").append(action).append('`')
                .append("a1=").append(a1Value).append('`')
                .append("a2=").append(a2Value).append('`')
                .append("a3=").append(a3Value).append('`')
                .append("a4=").append(a4Value).append('`')
                .append("a5=").append(a5Value).append('`');
        countStat(line.toString());
    }

    /**
     * 直接生成一条提交，而不经过内存缓存和DB
     */
    public final void logStatAndUpload(final String action, final String param1,
            final String param2, final String param3, final String param4) {
        // Builds a four-slot techStat line and sends it alone, with no pv count and no row ids;
        // any failure while building or sending is only logged.
        try {
            StringBuilder line = new StringBuilder();
            String a1Value = TextUtils.isEmpty(param1) ? "" : param1;
            String a2Value = TextUtils.isEmpty(param2) ? "" : param2;
            String a3Value = TextUtils.isEmpty(param3) ? "" : param3;
            String a4Value = TextUtils.isEmpty(param4) ? "" : param4;
            line.append("ct=techStat`action=").append(action).append('`')
                    .append("a1=").append(a1Value).append('`')
                    .append("a2=").append(a2Value).append('`')
                    .append("a3=").append(a3Value).append('`')
                    .append("a4=").append(a4Value).append('`');
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(line.toString());
            logger.debug("BizLog#Stat:【有一条日志直接上传】--> %s", line.toString());
            // A null payload tells UploadCallback that the line came from memory, so on failure
            // the line is requeued through countStat instead of waiting in the database.
            sendLogs(jsonArray, null);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public final <T extends NGAProperties> void logBizStat(final T properties,
            final String action) {
        logBizStat(properties, action, (Map<String, String>) null);
    }


    public final <T extends NGAProperties> void logBizStat(final T properties,
            final String action, Map<String, String> extra) {
        try {
            // Sends one bizStat line immediately; entries of extra are added after the standard
            // dimensions, so they replace any standard dimension with the same key, such as posId.
            AdConfig adConfig = AdConfig.from(properties);
            Map<String, String> dimensions = new HashMap<>();
            //位置id
            dimensions.put("posId", properties.getPositionId());
            //App id 
            dimensions.put("appId", properties.getAppId());
            dimensions.put("impId",
                    adConfig.getImpId()); //广告id
            dimensions.put("platformId",
                    adConfig.getPlatformId()); //平台id
            dimensions.put("adType",
                    String.valueOf(AdConfig.adType(properties, adConfig.getAdTypeCode()))); //广告类型

            dimensions.put("bid",
                    adConfig.getBid());//bid

            if (extra != null) {
                dimensions.putAll(extra);
            }

            StringBuilder line = new StringBuilder();
            line.append("ct=bizStat`action=").append(action);
            for (Map.Entry<String, String> dim : dimensions.entrySet()) {
                // Dimensions with null or empty values are left out, and the remaining ones appear
                // in HashMap iteration order, not in insertion order.
                if (!TextUtils.isEmpty(dim.getValue())) {
                    line.append("`").append(dim.getKey()).append("=").append(dim.getValue());
                }
            }
            line.append("`");
            final JSONArray jsonArray = new JSONArray();
            jsonArray.put(line.toString());
            logger.debug("BizLog#Stat:【有一条日志直接上传】--> %s", line.toString());
            sendLogs(jsonArray, null);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public final <T extends NGAProperties> void logBizStat(final T properties,
            final String action, final String extra) {
        buildBizStat(properties, action, extra, null);
    }

    public final <T extends NGAProperties> void logBizStatWithExtras(final T properties,
            final String action, Map<String, String> extra) {
        buildBizStat(properties, action, null, extra);
    }

    /**
     * 核心方法
     */
    public final <T extends NGAProperties> void buildBizStat(final T properties, final String action, final String extra, Map<String, String> extraMap) {

        // Builds the same dimension line as the map form of logBizStat but counts it in memory
        // instead of sending it, so repeated identical events are uploaded later as one line with
        // a pv count.
        try {
            AdConfig adConfig = AdConfig.from(properties);
            Map<String, String> dimensions = new HashMap<>();
            //位置id
            dimensions.put("posId", properties.getPositionId());
            dimensions.put("appId", properties.getAppId());
            dimensions.put("impId",
                    adConfig.getImpId()); //广告id
            dimensions.put("platformId",
                    adConfig.getPlatformId()); //平台id
            dimensions.put("adType",
                    String.valueOf(AdConfig.adType(properties, adConfig.getAdTypeCode()))); //广告类型

            dimensions.put("bid", adConfig.getBid());//bid

            if (extraMap != null) {
                dimensions.putAll(extraMap);
            }

            StringBuilder line = new StringBuilder();
            line.append("ct=bizStat`action=").append(action);
            for (Map.Entry<String, String> dim : dimensions.entrySet()) {
                if (!TextUtils.isEmpty(dim.getValue())) {
                    line.append("`").append(dim.getKey()).append("=").append(dim.getValue());
                }
            }
            line.append("`");
            // The extra text follows the closing backtick, as in "...`bid=7`extra=retry`", so the
            // line still ends in a backtick for the pv suffix.
            if (!TextUtils.isEmpty(extra)) {
                line.append("extra=").append(extra).append("`");
            }
            countStat(line.toString());
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 相同的日志合并计数
     */
    void countStat(final String line) {
        // Null lines are ignored, but an empty line is still counted.
        if (line == null) {
            return;
        }
        if (logger.isDebug()) {
            logger.debug("BizLog#Stat:【有一条新日志加入内存】--> %s", line);
        }

        // The first occurrence stores 1 and each repeat adds one, so three identical calls leave
        // the line mapped to 3 until flushCounts drains it.
        Integer count = pendingCounts.get(line);
        try {
            if (count == null) {
                pendingCounts.put(line, 1);
            } else {
                pendingCounts.put(line, count + 1);
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory drops every pending count instead of keeping a partial map.
            pendingCounts.clear();
        }
    }

    /**
     * 有一个线程进行定时的调用
     */
    @Override
    public final void flushCounts() {
        // Nothing is written to the database when no lines are pending, so quiet periods create no
        // records.
        if (pendingCounts.isEmpty()) {
            return;
        }

        try {
            JSONObject knowns = new JSONObject();
            JSONObject unknowns = new JSONObject();

            for (String line : ((AbstractMap<String, Integer>) pendingCounts).keySet()) {
                // 读出并删除,原子操作不卡
                int count = pendingCounts.remove(line);
                String event = null;
                if (!TextUtils.isEmpty(line)) {
                    // The event is the text between "`action=" and the next backtick, or the end
                    // of the line; for "ct=techStat`action=imp`a1=`" it is "imp", and a line with
                    // no action gives null, which counts as unknown.
                    int idx1 = line.indexOf("`action=");
                    if (idx1 != -1) {
                        idx1 += 8; // "`action=".length()
                        int idx2 = line.indexOf('`', idx1);
                        if (idx2 == -1) {
                            idx2 = line.length();
                        }
                        event = line.substring(idx1, idx2);
                    }
                }
                if (EventTypes.isKnownEvent(event)) {
                    knowns.put(line, count);
                } else {
                    unknowns.put(line, count);
                }
            }
            // Known events go to priority 2 and all others to priority 3, each stored as one
            // encoded JSON object that maps line to count; uploadStats(2) reads only priority 2,
            // so unknown events wait for a full upload with urgency 1.
            if (knowns.length() > 0) {
                saveToDb(EventTypes.TYPE_STAT_DEFALT,
                        StatCodec.encode(knowns.toString().getBytes(), StatCodec.key));
            }
            if (unknowns.length() > 0) {
                saveToDb(EventTypes.TYPE_STAT_LONG,
                        StatCodec.encode(unknowns.toString().getBytes(), StatCodec.key));
            }
        } catch (OutOfMemoryError e) {
            pendingCounts.clear();
            return;
        } catch (Exception e) {
            logger.debug(e);
            return;
        }

    }

    /**
     * 定时线程进行上传
     *
     * @param urgency 1表示全部记录，其余按优先级查询
     */
    @Override
    protected final void uploadStats(int urgency) {
        try {

            // 删除一星期以前的记录
            long removeBeforeTime =
                    System.currentTimeMillis() - 604800000L; // 7*24*60*60*1000L
            // Rows older than seven days (604800000 ms) are deleted before the query, whether or
            // not they were ever uploaded.
            dao.deleteBefore(removeBeforeTime);

            // 查询
            List<StatRecord> list = dao.queryByPriority(urgency);
            // An empty result sends nothing, and this check also keeps joinIds from receiving an
            // empty list.
            if (list != null && list.size() > 0) {
                logger.debug("list.size" + list.size());
                // Counts for the same line across records are summed, so 2 in one record and 3 in
                // another are sent as one line with pv=5.
                HashMap<String, Integer> combinedCounts = mergeCounts(list);
                if (combinedCounts.size() > 0) {
                    // The joined row ids go with the request so that UploadCallback can delete
                    // exactly these rows after HTTP 200; on any other outcome the rows stay and
                    // are sent again in a later cycle.
                    sendLogs(toJsonArray(combinedCounts), joinIds(list));
                }
            }
        } catch (OutOfMemoryError o) {
            logger.error(o);
            return;
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 合并同样的键
     */
    private static HashMap<String, Integer> mergeCounts(final List<StatRecord> list)
            throws JSONException {
        HashMap<String, Integer> itemMap = new HashMap<>();
        for (StatRecord item : list) {
            // Each record holds one encoded JSON object written by flushCounts; a record that
            // fails to parse throws out of this method and ends the whole upload cycle.
            String decodeString = StatCodec.decode(item.data, StatCodec.key);
            logger.debug(decodeString);
            JSONObject jsonObject =
                    new JSONObject(decodeString);

            for (Iterator<?> it = jsonObject.keys(); it.hasNext(); ) {
                String line = it.next().toString();
                int count = jsonObject.getInt(line);
                Integer saved = itemMap.get(line);
                if (saved == null) {
                    itemMap.put(line, count);
                } else {
                    itemMap.put(line, saved + count);
                }
            }
        }
        return itemMap;
    }

    /**
     * 将数据转换成jsonArray
     */
    private static JSONArray toJsonArray(final HashMap<String, Integer> itemMap) {
        JSONArray jsonArray = new JSONArray();
        StringBuilder merged = new StringBuilder(1024 * 64);
        for (HashMap.Entry<String, Integer> entry : itemMap.entrySet()) {
            // Lines end in a backtick, so the count becomes a final field, as in
            // "ct=techStat`action=imp`a1=`a2=`a3=`a4=`pv=3"; the builder is reused and emptied
            // after each entry.
            merged.append(entry.getKey()).append("pv=").append(entry.getValue());

            jsonArray.put(merged.toString());

            merged.delete(0, merged.length());
        }

        return jsonArray;
    }

    /**
     * 发送
     */
    private void sendLogs(final JSONArray jsonArray, final String payload) throws JSONException {
        // A null array is logged and dropped; otherwise the request body is {"logs": [...],
        // "appId": ...}.
        if (jsonArray == null) {
            logger.info("Stat# send no data");
            return;
        }
        JSONObject json = new JSONObject();
        json.put("logs", jsonArray);
        if (logger.isDebug()) {
            logger.debug("BizLog#upload:【有一条日志上传】--> %s", json.toString());
        }
        // If AdConfig2 is not ready, nothing is sent and no callback runs, so database rows remain
        // for the next cycle while a direct line is not requeued.
        if (AdConfig2.getInstance().isReady()) {
            json.put("appId", AdConfig2.getInstance().getAppId());
            NetworkSender.send(SdkUrls.statUploadUrl, json, new UploadCallback(this, payload, jsonArray));
        }
    }

    /*
     *保存到数据库
     *long :保存在低优先级
     *其余的保存在默认的，
     */
    private void saveToDb(int priority, byte[] data) {
        // The id is passed as 0 and StatDao.insert does not write it, so the database assigns the
        // row id; insert_time is the current time, which the seven-day cleanup compares against.
        StatRecord record = new StatRecord(0, data, priority,
                System.currentTimeMillis());
        dao.insert(record);
    }

    /**
     * 连接数据库id
     */
    private static String joinIds(List<StatRecord> list) {
        StringBuilder ids = new StringBuilder();
        ids.append('(');
        for (StatRecord record : list) {
            ids.append(record.id);
            ids.append(',');
        }
        // Replaces the trailing comma with a closing parenthesis, so ids 12 and 15 give "(12,15)",
        // the form StatDao.deleteByIds places after IN; an empty list would lose its opening
        // parenthesis, so callers pass a non-empty list.
        ids.deleteCharAt(ids.length() - 1).append(')');
        return ids.toString();
    }
}
