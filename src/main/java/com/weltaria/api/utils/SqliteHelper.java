/*
 * Owns one SQLite database file with two tables. One table stores ad payloads per api id and ad
 * type, each handed out once. The other counts tracking events per api id, ad type, track type and
 * calendar day. Callers get the shared helper from getInstance; every data method opens the
 * database through that shared field, so getInstance must run first, and releaseInstance closes
 * the helper and clears the field. insertTrackData uses queryAll to either bump today's matching
 * count or insert a new row, and exportDB copies the database file to the app's external Downloads
 * directory.
 */
package com.weltaria.api.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqliteHelper extends SQLiteOpenHelper {

    /**
     * Table that holds the per-day tracking counts.
     */
    private static final String LOCAL_TRACK_DATA = "track_data";

    private static final String DB_NAME = "api.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_API = "api_data";

    /**
     * Column order matters: getAdData reads _id at index 0 and ad_data at the last index of this
     * array.
     */
    private static final String[] api_table_field = {"_id", "api_id", "ad_type", "ad_data"};

    /**
     * Columns are addressed by index throughout; day holds the yyyy-MM-dd string produced by
     * getDay.
     */
    private static final String[] track_table_field = {"_id", "api_id", "ad_type", "track_type", "count", "day"};

    private static final String sql_create_table_api = "create table " + TABLE_API + "(" +
            api_table_field[0] + " INTEGER PRIMARY KEY autoincrement," +
            api_table_field[1] + " INTEGER not null, " +
            api_table_field[2] + " VARCHAR(40) not null, " +
            api_table_field[3] + " TEXT);";

    /**
     * count defaults to 1, matching the value insertTrackData writes for a new row.
     */
    private static final String sql_create_table_track = "create table " + LOCAL_TRACK_DATA + "("
            + track_table_field[0] + " INTEGER PRIMARY KEY autoincrement," +
            track_table_field[1] + " INTEGER not null, " +
            track_table_field[2] + " VARCHAR(40) not null, " +
            track_table_field[3] + " VARCHAR(40) not null," +
            track_table_field[4] + " INTEGER DEFAULT 1, " +
            track_table_field[5] + " VARCHAR(40) );";

    /**
     * Shared instance created by getInstance and cleared by releaseInstance; the data methods use
     * this field rather than the receiver.
     */
    private static SqliteHelper instence = null;

    /**
     * Both the method and the inner block lock the class, so only one helper is built; once it
     * exists, later calls ignore their context argument.
     */
    public static synchronized SqliteHelper getInstance(Context context) {
        if (instence == null) {
            synchronized (SqliteHelper.class) {
                // 双重检查
                if (instence == null) {
                    instence = new SqliteHelper(context);
                }
            }
        }
        return instence;
    }

    /**
     * Errors during close are ignored; after a successful close the field is cleared, so the next
     * getInstance builds a new helper.
     */
    public static void releaseInstance(){
        try {
            if(null != instence){
                instence.close();
                instence = null;
            }
        }catch (Exception e){

        }
    }

    public SqliteHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created together the first time the database file is opened.
        db.execSQL(sql_create_table_api);
        db.execSQL(sql_create_table_track);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public String getAdData(int api_id, String _type) {
        String where = api_table_field[1] + "=? and " + api_table_field[2] + "=?";
        // The placeholders take strings, so the api id is bound as its decimal text.
        String[] selectionArg = {Integer.toString(api_id), _type};
        String ad_data = null;
        try {
            SQLiteDatabase db = instence.getReadableDatabase();
            Cursor c = db.query(TABLE_API, api_table_field,
                    where, selectionArg, null, null, null);
            // Only the first match is read; other rows with the same api id and type remain for
            // later calls.
            if (c.moveToFirst()) {
                ad_data = c.getString(api_table_field.length - 1);
                int _id = c.getInt(0);
                // The cursor is closed before the matched row is deleted.
                c.close();
                // Deleting by primary key makes each stored payload come back only once. The
                // result is null when no row matches or when the query fails before a row is read.
                db.delete(TABLE_API, api_table_field[0] + "=?", new String[]{Integer.toString(_id)});
            } else {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.LogD("API", "getAdData e:" + e.getMessage());
        }

        return ad_data;
    }

    public void insertAdData(int api_id, String _type, String adData) {

        try {
            SQLiteDatabase db = instence.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(api_table_field[1], api_id);
            values.put(api_table_field[2], _type);
            values.put(api_table_field[3], adData);
            // Each call adds a new row, even for an api id and type already stored, and getAdData
            // consumes them one per call.
            db.insert(TABLE_API, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.LogD("API", "insertAdData e:" + e.getMessage());
        }

    }

    public void insertTrackData(int api_id, String _type, String track_type){
        try {
            SQLiteDatabase db = instence.getReadableDatabase();
            // The lookup is limited to today's day string, so on a new day a fresh row starts at
            // count 1.
            List<Track> list = queryAll(api_id, _type, track_type);
            if(list.size() > 0){
                // 更新
                Track track = list.get(0);
                db.beginTransaction();
                ContentValues values = new ContentValues();
                // The count read by queryAll is incremented in memory and written back by _id, for
                // example 4 becomes 5.
                track.count = track.count + 1;
                values.put(track_table_field[4], track.count);
                db.update(LOCAL_TRACK_DATA, values, track_table_field[0] + "=?", new String[]{Integer.toString(track._id)});
                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                // 插入
                db.beginTransaction();
                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put(track_table_field[1], api_id);
                values.put(track_table_field[2], _type);
                values.put(track_table_field[3], track_type);
                values.put(track_table_field[4], 1);
                // The day stamp must match the one queryAll filters on, or the next call would
                // insert a new row instead of updating this one.
                values.put(track_table_field[5], getDay(System.currentTimeMillis()));
                db.insert(LOCAL_TRACK_DATA, "", values);
                db.setTransactionSuccessful();
                db.endTransaction();
                Logger.LogD("API", "插入" + "上报数据成功。");
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.LogD("API", "insertTrackData e:" + e.getMessage());
        }
    }

    /**
     * Returns today's rows that match api id, ad type and track type; the list is empty when
     * nothing matches or an exception occurs.
     */
    public List<Track> queryAll(int api_id, String type, String track_type){
        List<Track> list = new ArrayList<Track>();
        try {
            SQLiteDatabase db = instence.getReadableDatabase();
            db.beginTransaction();
            // api_id is an int and is concatenated directly; type and track_type are bound through
            // '?', and the day string comes from getDay.
            String sql = "select * from " + LOCAL_TRACK_DATA
                    + " where " + track_table_field[1] + " = " + api_id
                    + " and " + track_table_field[2] + " = ?"
                    + " and " + track_table_field[3] + " = ?"
                    + " and " + track_table_field[5] + "= '" + getDay(System.currentTimeMillis()) + "'";
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(type), String.valueOf(track_type)});

            // When the cursor is empty, moveToFirst fails and isAfterLast is true at once, so the
            // loop body never runs.
            for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
                Track track = new Track();
                // Columns are found by name, so the column order of select * does not matter.
                track._id = c.getInt(c.getColumnIndex(track_table_field[0]));
                track.api_id = c.getInt(c.getColumnIndex(track_table_field[1]));
                track.ad_type = c.getString(c.getColumnIndex(track_table_field[2]));
                track.track_type = c.getString(c.getColumnIndex(track_table_field[3]));
                track.count = c.getInt(c.getColumnIndex(track_table_field[4]));
                track.day = c.getString(c.getColumnIndex(track_table_field[5]));
                list.add(track);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            c.close();
            return list;
        }catch (Exception e){
            e.printStackTrace();
            Logger.LogD("API", "queryAll e:" + e.getMessage());
        }
        return list;
    }

    /**
     * Returns silently when the context is null or when the database file has not been created
     * yet.
     */
    public static void exportDB(Context context){
        if(context == null)return;

         File db = context.getDatabasePath(DB_NAME);

        if(!db.exists()){
            return;
        }

        // The target is api.db in the app-specific external Downloads directory; opening the
        // output stream truncates any file already there.
        File dstFile =  new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DB_NAME);
        FileChannel src = null;
        FileChannel dst = null;

        try{
            dstFile.createNewFile();
            src = new FileInputStream(db).getChannel();
            dst = new FileOutputStream(dstFile).getChannel();
            // Copies from offset 0 for the full size of the source channel.
            src.transferTo(0, src.size(), dst);
            SDKCommonFunc.showToast(context, String.format("广告数据库导出成功:%s", dstFile.getAbsoluteFile()));
        }catch (Exception e){
            e.printStackTrace();
            return;
        } finally {
            // Both channels are closed here, including after a failed copy.
            try {
                if (src != null) src.close();
                if (dst != null) dst.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    private String getDay(long time){
        // SimpleDateFormat uses the default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
