package cn.alletia.nga.util;

import cn.alletia.nga.net.NetworkSender;
import cn.brivovia.library.task.TaskExecutor;

import org.json.JSONArray;

/**
 * Calls an ad's tracker URLs (GET, answers ignored) in the background.
 */
public final class StatReporter {

    private StatReporter() {
    }

    /**
     * A null array reports nothing. Each "http" or "https" entry gets its own background job, so
     * one slow tracker never holds up the others.
     */
    public static void report(final JSONArray urls) {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length(); i++) {
            // optString gives "" for a missing entry, which fails the prefix check and is skipped.
            final String url = urls.optString(i);
            if (url.startsWith("http")) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any failure is dropped; there is no retry and nothing is logged.
                            NetworkSender.get(url);
                        } catch (Exception ignore) {
                        }
                    }
                });
            }
        }
    }

    public static void reportUrls(JSONArray urls) {
        report(urls);
    }
}
