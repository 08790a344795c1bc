package cn.alletia.nga.stat.bizlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.alletia.nga.NgaTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.NgaEndpoints;
import testsupport.AppTestRunner;

/**
 * Job 17, event log: counted lines go to SQLite, are uploaded, and leave the table only on the
 * server's OK.
 */
@RunWith(AppTestRunner.class)
public class BizLogTest {

    @After
    public void serverBack() {
        NgaEndpoints.failLogs = false;
    }

    @Test
    public void rowsStayOnFailedUploadAndGoOnSuccess() {
        NgaTesting.init(NgaTesting.activity(), NgaTesting.APP_ID);
        BizLogManager log = BizLogManager.getInstance();
        log.uploadStats(1);
        NgaTesting.waitFor(() -> log.dao.queryByPriority(1).isEmpty());

        String a1 = "t" + System.nanoTime();
        log.logStat("fetch_success", a1);
        log.logStat("fetch_success", a1);
        log.flushCounts();
        assertEquals(1, log.dao.queryByPriority(EventTypes.TYPE_STAT_DEFALT).size());

        NgaEndpoints.failLogs = true;
        log.uploadStats(1);
        NgaTesting.settle();
        assertEquals(1, log.dao.queryByPriority(1).size());

        NgaEndpoints.failLogs = false;
        log.uploadStats(1);
        NgaTesting.waitFor(() -> log.dao.queryByPriority(1).isEmpty());
        assertTrue(NgaEndpoints.logLines.contains("ct=techStat`action=fetch_success`a1=" + a1 + "`a2=`a3=`a4=`pv=2"));
    }
}
