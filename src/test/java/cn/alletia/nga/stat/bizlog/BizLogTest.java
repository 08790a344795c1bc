package cn.alletia.nga.stat.bizlog;

import static org.junit.Assert.assertTrue;

import cn.alletia.nga.NgaTesting;
import cn.alletia.nga.net.http.codec.StatCodec;
import cn.alletia.nga.stat.model.StatRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.NgaEndpoints;
import testsupport.AppTestRunner;

/**
 * Event log: counted lines go to SQLite, are uploaded, and leave the table only on the
 * server's OK.
 */
@RunWith(AppTestRunner.class)
public class BizLogTest {

    /**
     * Resets the shared switch, so a failed assertion cannot leave later uploads failing.
     */
    @After
    public void serverBack() {
        NgaEndpoints.failLogs = false;
    }

    private static boolean stored(BizLogManager log, String text) {
        // Rows are stored encoded, so each is decoded with StatCodec.key before matching.
        for (StatRecord row : log.dao.queryByPriority(1)) {
            if (StatCodec.decode(row.data, StatCodec.key).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rowsStayOnFailedUploadAndGoOnSuccess() {
        NgaTesting.init(NgaTesting.activity(), NgaTesting.APP_ID);
        BizLogManager log = BizLogManager.getInstance();
        // A unique a1 keeps rows from earlier runs from matching.
        String a1 = "t" + System.nanoTime();
        log.logStat("fetch_success", a1);
        log.logStat("fetch_success", a1);
        // Two identical calls are counted and written as one row, which later shows up with pv=2.
        log.flushCounts();
        assertTrue(stored(log, a1));

        NgaEndpoints.failLogs = true;
        log.uploadStats(1);
        NgaTesting.settle();
        // A failed upload leaves the row in the table.
        assertTrue(stored(log, a1));

        NgaEndpoints.failLogs = false;
        log.uploadStats(1);
        NgaTesting.waitFor(() -> !stored(log, a1));
        // Fields are joined by backticks, and the empty a2 to a4 stay as keys with no value.
        assertTrue(NgaEndpoints.logLines.contains("ct=techStat`action=fetch_success`a1=" + a1 + "`a2=`a3=`a4=`pv=2"));
    }
}
