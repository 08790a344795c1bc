/*
 * Background task, queued after a successful upload, that deletes the uploaded database rows;
 * statKey is the parenthesized id list from joinIds, such as "(4,7)", and is used in an IN clause.
 */
package cn.alletia.nga.stat.bizlog;

import cn.brivovia.library.task.base.BaseTask;

/**
 * 删除的task
 */

final class DeleteStatTask extends BaseTask {
    private String statKey;
    private BizLogManager owner;

    DeleteStatTask(BizLogManager owner, int priority, String statKey) {
        super(priority);
        this.owner = owner;
        this.statKey = statKey;
    }

    @Override
    public final void run() {
        int result = owner.dao.deleteByIds(statKey);
        BizLogManager.logger.debug(
                "Stat# stat deleteStatFromDB ids: %s %s deleted" + statKey
                        + result);
    }
}
