/*
 * Background task that fetches remote configuration using the server URL, app info and client
 * info, copies selected fields into the AdConfig2 settings and the AdManager switches, and reports
 * onSuccess or onFail to the chain listener.
 */
package cn.alletia.nga.init;

import cn.brivovia.library.common.AdManager;
import cn.brivovia.library.task.base.BaseTask;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.net.NetworkSender;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigInitTask extends BaseTask {
    private InitListener callback;
    /**
     * The owner is not kept; only the listener is stored.
     */
    ConfigInitTask(ConfigInitializer owner, int priority, InitListener callback) {
        super(priority);
        this.callback = callback;
    }

    @Override
    public final void run() {
        ConfigInitializer.logger.debug("init config");
        JSONObject jObject = null;
        try {
            // templateVer is reset to "0" before the request, so a failed or empty response leaves
            // it at that value.
            AdConfig2.getInstance().getSettings().put("templateVer", "0");
            jObject = NetworkSender.fetchConfig(AdConfig2.getInstance()
                    .getServerUrl(), AdConfig2.getInstance()
                    .getAppInfo(), AdConfig2.getInstance().getClientInfo());
        } catch (Exception e) {
            ConfigInitializer.logger.error(e);
            this.callback.onFail(e.getMessage());
            // Returning here keeps a fetch error from also reaching the null branch below and
            // failing a second time.
            return;
        }
        ConfigInitializer.logger.debug("  initConfig: " + jObject);
        if (jObject != null) {
            long serverTime = jObject.optLong("st");
            // timeDiff is server time minus local time; with st 1000500 and a local clock of
            // 1000000 it is 500. A missing st makes optLong return 0, so the difference is
            // negative.
            long timeDiff = serverTime - System.currentTimeMillis();
            try {
                // getString throws JSONException on a missing key, so rk, t_url, templateVer and
                // apolloLibUrl must all be present for success; keys written before the missing
                // one stay set.
                AdConfig2.getInstance().getSettings().put("rk",
                        jObject.getString("rsaPublicKey"));
                AdConfig2.getInstance().getSettings()
                        .put("t_url", jObject.getString("templateUrl"));
                AdConfig2.getInstance().getSettings()
                        .put("templateVer", jObject.getString("templateVer"));
                AdConfig2
                        .getInstance()
                        .getSettings()
                        .put("apolloLibUrl",
                                jObject.getString("apolloLibUrl"));
                AdConfig2.getInstance().getSettings().put("st", Long.valueOf(serverTime));
                AdConfig2.getInstance().getSettings().put("td", Long.valueOf(timeDiff));

                // 读取开关
                AdManager.getInstance().setConfig(
                        jObject.optJSONObject("systemConfig"));

                this.callback.onSuccess();
            } catch (JSONException e2) {
                ConfigInitializer.logger.error(e2);
                this.callback.onFail(e2.getMessage());
            }
            // The client time difference is set even when parsing failed, after the listener has
            // already been called.
            AdConfig2.getInstance().getClientInfo().setTimeDiff(timeDiff);
        } else {
            this.callback.onFail("initConfig null");
        }
    }
}
