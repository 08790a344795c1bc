/*
 * Handles the result of one stat upload sent by BizLogManager.sendLogs. statKey holds the database
 * row ids when the logs came from storage and is null for a direct upload. On HTTP 200 those rows
 * are deleted by a background task. On any other status, or on a failure, direct logs are counted
 * again in memory, while stored rows are left for a later cycle.
 */
package cn.alletia.nga.stat.bizlog;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

import cn.brivovia.library.task.TaskExecutor;
import cn.brivovia.library.task.base.BaseTask;
import cn.brivovia.library.task.base.TaskPriority;
import cn.alletia.nga.net.ResponseCallback;
import cn.alletia.nga.net.http.HttpResponse;

@SuppressWarnings("unused")

final class UploadCallback implements ResponseCallback {

    private JSONArray logs;
    private String statKey;
    private BizLogManager owner;

    UploadCallback(BizLogManager owner, String statKey, JSONArray logs) {
        this.owner = owner;
        this.statKey = statKey;
        this.logs = logs;
    }

    @Override
    public final void onResponse(HttpResponse response) {
        // Only status 200 counts as success, and the response is closed afterwards whichever
        // branch runs.
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            // 删除
            if (!TextUtils.isEmpty(statKey)) {
                BaseTask task =
                        new DeleteStatTask(owner, TaskPriority.NORMAL,
                                statKey);
                TaskExecutor.execute(task);
            }
            BizLogManager.logger.debug("MyApp state onResponse OK");

        } else {
            // 来自DB的数据不处理，等下次机会发送
            // 直接上传的数据重新放入内存排队
            if (TextUtils.isEmpty(statKey)) {
                if (logs != null && logs.length() > 0) {
                    for (int i = 0; i < logs.length(); i++) {
                        try {
                            // Requeued lines enter pendingCounts, so they reach the server later
                            // through the database path, with a pv count.
                            owner.countStat(logs.getString(i));
                        } catch (JSONException e) {
                            BizLogManager.logger.error(e);
                        }
                    }
                }
            }
        }
        try {
            response.close();
        } catch (IOException e) {
            BizLogManager.logger.error(e);
        }

    }

    @Override
    public final void onFailure(Exception e) {
        // 直接上传的数据重新放入内存排队
        if (TextUtils.isEmpty(statKey)) {
            if (logs != null && logs.length() > 0) {
                for (int i = 0; i < logs.length(); i++) {
                    try {
                        owner.countStat(logs.getString(i));
                    } catch (JSONException e3) {
                        BizLogManager.logger.error(e3);
                    }
                }
            }
        }
        BizLogManager.logger.error(e);
    }
}
