/*
 * Background task queued by NewUserInitializer that starts statistics scheduling, decides whether
 * this launch is the first one and uploads business log records for it. It stores the
 * SharedPreferences and editor on its owner, so those fields are filled only after run() has
 * executed.
 */
package cn.alletia.nga.init;

import android.content.Context;

import cn.brivovia.library.task.base.BaseTask;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.stat.bizlog.BizLogManager;
import cn.alletia.nga.stat.bizlog.StatScheduler;

import java.text.SimpleDateFormat;
import java.util.Date;

final class BusinessStatTask extends BaseTask {
    private NewUserInitializer owner;

    BusinessStatTask(NewUserInitializer owner, int priority) {
        super(priority);
        this.owner = owner;
    }

    @Override
    public final void run() {
        NewUserInitializer.logger.debug("init BusinessState");
        StatScheduler.start(AdConfig2.getInstance().getContext());
        NewUserInitializer.logger.debug(
                "MyApp init StatService.startStat");
        this.owner.prefs = AdConfig2.getInstance().getContext()
                .getSharedPreferences("newUser", Context.MODE_PRIVATE);
        // The flag defaults to true, so an install with no stored value counts as new; it is
        // cleared at once so later launches read false.
        Boolean isNewUser = this.owner.prefs.getBoolean("isNewUser",
                true);
        if (isNewUser.booleanValue()) {
            this.owner.editor = this.owner.prefs.edit();
            this.owner.editor.putBoolean("isNewUser", false);
            // commit() writes synchronously, which fits running on this background task.
            this.owner.editor.commit();
        }
        NewUserInitializer.logger.debug(
                "MyApp init isNewUser:  " + isNewUser);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        // Both records share one date string built from the device clock in the default time zone.
        String curDate = simpleDateFormat.format(new Date());
        // An "active" record is uploaded only on the first launch; a "setup" record follows on
        // every run.
        if (isNewUser) {
            BizLogManager.getInstance().logStatAndUpload("active",
                    AdConfig2.getInstance().getClientInfo().getAppId(),
                    AdConfig2.getInstance().getClientInfo().getChannel(),
                    AdConfig2.getInstance().getClientInfo().getVersion(), curDate);
        }
        BizLogManager.getInstance().logStatAndUpload("setup",
                AdConfig2.getInstance().getClientInfo().getAppId(),
                AdConfig2.getInstance().getClientInfo().getChannel(),
                AdConfig2.getInstance().getClientInfo().getVersion(), curDate);
    }
}
