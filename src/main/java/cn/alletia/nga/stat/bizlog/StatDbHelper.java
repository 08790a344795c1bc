package cn.alletia.nga.stat.bizlog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stat database: one table of encoded log rows (StatDao reads its columns by position).
 */
final class StatDbHelper extends SQLiteOpenHelper {

    StatDbHelper(StatDao dao, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because StatDao reads by position, so any new column goes at the
        // end. extend1 and extend2 match StatRecord's spare fields.
        db.execSQL("CREATE TABLE stat (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB,"
                + " priority INTEGER, insert_time INTEGER, extend1 INTEGER, extend2 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
