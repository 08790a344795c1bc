/*
 * Stores stat records in a single "stat" SQLite table. BizLogManager inserts encoded count
 * batches, reads them back all at once or by priority, and deletes them by id list after an upload
 * or by age. The insert, query and delete methods catch their exceptions, log them and return -1,
 * 0, or an empty or partial list instead of throwing.
 */
package cn.alletia.nga.stat.bizlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.stat.model.StatRecord;

@SuppressWarnings("unused")

public class StatDao {

    private static final Logger logger = Logger.getLogger(StatDao.class.getName());
    private SQLiteDatabase db;
    private Context context;

    public StatDao(Context cont, String dbName) {
        // A null context or an empty name is rejected at once; the writable database opened here
        // is kept for the whole life of the object.
        if (cont == null || TextUtils.isEmpty(dbName)) {
            throw new IllegalArgumentException("parameter error.");
        }
        this.context = cont;
        db = new StatDbHelper(this, context, dbName, null, 1).getWritableDatabase();
    }

    public final long insert(final StatRecord record) {
        try {
            ContentValues cv = new ContentValues();
            // The record's id is not written, so the table supplies it; the return value is the
            // new row id, or -1 on any error.
            cv.put("data", record.data);
            cv.put("priority", record.priority);
            cv.put("insert_time", record.insertTime);
            cv.put("extend1", record.extend1);
            cv.put("extend2", record.extend2);
            long result = db.insert("stat", null, cv);
            logger.debug("Stat# result: " + result);
            return result;
        } catch (Exception e) {
            logger.error(e);
        } catch (OutOfMemoryError e) {
            logger.error(e);
        }
        return -1;
    }

    private List<StatRecord> query(String selection, String[] args) {
        Cursor cursor = null;
        StatRecord item;
        List<StatRecord> list = new ArrayList<>();

        String orderBy = null;
        try {
            cursor = db.query("stat", null, selection, args, null, null, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Columns are read by position, so the table order must be id, data, priority,
                    // insert_time, extend1, extend2; an error partway returns the rows read so
                    // far, and the cursor is closed in every case.
                    int cid = cursor.getInt(0);
                    byte[] data = cursor.getBlob(1);
                    int priority = cursor.getInt(2);
                    long insertTime = cursor.getLong(3);
                    int extend1 = cursor.getInt(4);
                    String extend2 = cursor.getString(5);
                    item = new StatRecord(cid, data, priority, insertTime, extend1, extend2);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public final List<StatRecord> queryByPriority(int priority) {
        // Urgency 1 returns every row of any priority; any other value returns only rows with
        // exactly that priority, in no set order because orderBy is null.
        if (priority == 1) {
            // 全取
            return query(null, null);
        } else {
            String selection = "priority=?";
            String[] args = {String.valueOf(priority)};
            return query(selection, args);
        }
    }

    public final int deleteByIds(final String ids) {
        int res = 0;
        try {
            // ids must already be a parenthesized list such as "(3,8)", as built by
            // BizLogManager.joinIds; the result is the number of rows removed.
            String where = "_id in " + ids;
            String[] args = null;
            res = db.delete("stat", where, args);
            logger.debug("Stat# result: " + res);
        } catch (Exception e) {
            logger.error(e);
        }
        return res;
    }

    public final int deleteBefore(final long insertTime) {
        int res = 0;
        try {
            StringBuilder where = new StringBuilder();
            where.append("insert_time<").append(insertTime);
            // Removes rows whose insert_time is strictly below the cutoff.
            res = db.delete("stat", where.toString(), null);
        } catch (Exception e) {
            logger.error(e);
        }
        return res;
    }
}
