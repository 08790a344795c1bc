/*
 * Keeps a local SQLite record of each payment order so that orders whose payment flow has not
 * finished can be found again. insertPayData writes an order row once. Later, modifyPayStatus
 * loads that row by order number through queryAll and rewrites its platform order number, client
 * status, server status and message. Three query methods pick out unfinished orders by the pair of
 * status columns, where 0 means not done, 1 done and 2 failed. modifyPayStatus and the three order
 * queries all lock on the helper, and exportDB copies the database file to external storage.
 */
package com.weltaria.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaySqliteHelper extends SQLiteOpenHelper {
    public static final String TAG = "PaySqlite";
    
    /**
     * Lazily creates one helper and returns it on every later call, so only the context from the
     * first call is used to build it. queryAll and modifyPayStatus read through this shared
     * instance, so it has to exist before they run.
     */
    public static synchronized PaySqliteHelper getInstance(Context context) {
        if (instence == null) {
            instence = new PaySqliteHelper(context);
        }
        return instence;
    }
    
    public PaySqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    public PaySqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    /**
     * Target state for modifyPayStatus. PAYFAIL sets both status columns to 2, PAYSUCCESS sets
     * serverStatus to 1 and PAYOVER sets status to 1. PAYSTART leaves both alone, so only the
     * platform order number and the message can change.
     */
    public enum PayStatus {
        // 初始状态
        PAYSTART,
        // 客户端支付失败
        PAYFAIL,
        // 客户端知道支付成功，但是没有获取到道具
        PAYSUCCESS,
        // 客户端获取道具成功
        PAYOVER,
        
    }
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; version 2 is the
     * first schema that has statusMsg.
     */
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "DobestPay.db";
    private static final String TABLE_NAME = "PayInfo";
    /**
     * Column names in table order. The SQL and the cursor reads below refer to them by index, so
     * reordering this array changes which column each index means.
     */
    private static final String pay_table_field[] = {
        // 订单号
        "orderNum",
        // 平台订单号
        "pltOrderNum",
        // 产品Id
        "productId",
        // 产品价格
        "productPrice",
        // 产品描述
        "productDesc",
        // 是否完成客户端支付流程
        "status",
        // 是否服务器完成
        "serverStatus",
        // 生成时间
        "createTime",
        // 错误信息
        "statusMsg",
    };
    
    /**
     * orderNum is the primary key, so a second row with the same order number is rejected. Both
     * status columns start at 0, the value every order query treats as not done; productPrice and
     * statusMsg may be null.
     */
    private static final String create_table = "create table " + TABLE_NAME+ "(" + 
            pay_table_field[0]  + " VARCHAR(128) PRIMARY KEY not null," +
            pay_table_field[1]  + " VARCHAR(128) not null, " +
            pay_table_field[2]  + " VARCHAR(128) not null, " +
            pay_table_field[3]  + " REAL, " +
            pay_table_field[4]  + " VARCHAR(256) not null, " +
            pay_table_field[5]  + " INTEGER default 0, " +
            pay_table_field[6]  + " INTEGER default 0, " +
            pay_table_field[7]  + " TEXT not null, " +
            pay_table_field[8]  + " VARCHAR(256) " +
            ");";
    
    private static PaySqliteHelper instence = null;
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        UserApp.LogD(TAG, "创建数据库");
        db.execSQL(create_table);
    }

    /**
     * Only an upgrade from version 1 does any work: it adds the statusMsg column that create_table
     * already has for fresh installs, and existing rows get null in it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        UserApp.LogD(TAG, String.format("数据库老版本:%d,新版本:%d", oldVersion, newVersion));
        if (oldVersion == 1 && newVersion > 1) {
        	String sql = String.format("ALTER TABLE '%s' ADD  '%s' VARCHAR(256) ", TABLE_NAME, pay_table_field[8]);
        	db.execSQL(sql);
        } 
    }

    /**
     * Stores a new order row, taking createTime from the clock at insert time rather than from
     * data.createTime. Unlike the methods below, it takes no lock and works through this helper
     * instead of the shared instance.
     */
    public void insertPayData(PayData data) {
        SQLiteDatabase dbBase = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(pay_table_field[0], data.orderNum);
        values.put(pay_table_field[1], data.pltOrderNum);
        values.put(pay_table_field[2], data.productId);
        values.put(pay_table_field[3], data.productPrice);
        values.put(pay_table_field[4], data.productDesc);
        values.put(pay_table_field[5], data.status);
        values.put(pay_table_field[6], data.serverStatus);
        String time = getNowDate().toString();
        values.put(pay_table_field[7], time);
        values.put(pay_table_field[8], data.statusMsg);
        // SQLiteDatabase.insert returns -1 instead of throwing when a constraint fails, for
        // example on a repeated orderNum. This method doesn't read that result, so a duplicate
        // leaves the first row as it was.
        dbBase.insert(TABLE_NAME, null, values);
    }
    
    /**
     * The short overloads pass empty strings, which the four-argument version treats as keep the
     * stored platform order number and message.
     */
    public boolean modifyPayStatus(String orderNum, PayStatus status) {
        return modifyPayStatus(orderNum, status, "", "");
    }

    public boolean modifyPayStatus(String orderNum, PayStatus status, String statusMsg) {
        return modifyPayStatus(orderNum, status, statusMsg, "");
    }
    
    /**
     * Read-modify-write of one order: loads the row, changes its status fields in memory according
     * to the requested state, then writes the platform order number, both statuses and the message
     * back in one UPDATE. It returns false only when no row has this order number. Being
     * synchronized keeps two updates through the same helper from interleaving between the read
     * and the write.
     */
    public synchronized boolean modifyPayStatus(String orderNum, PayStatus status, String statusMsg, String pltOrderNum) {
        List<PayData> dataList = queryAll(orderNum);
        if (dataList.size() == 0) {
            UserApp.LogD(TAG, String.format("查询订单号%s为空", orderNum));
            return false;
        }
        
        // orderNum is the primary key, so the list holds exactly one row here.
        PayData data = dataList.get(0);
        // Example: a row at status 0, serverStatus 1 given PAYOVER becomes status 1, serverStatus
        // 1, which takes it out of all three order queries.
        if (status.ordinal() == PayStatus.PAYFAIL.ordinal()) {
            data.status = 2;
            data.serverStatus = 2;
            UserApp.LogD(TAG, String.format("支付失败"));
        } else if (status.ordinal() == PayStatus.PAYSUCCESS.ordinal()) {
            data.serverStatus = 1;
            UserApp.LogD(TAG, String.format("服务器返回成功"));
        } else if (status.ordinal() == PayStatus.PAYOVER.ordinal()) {
            data.status = 1;
            UserApp.LogD(TAG, String.format("游戏回调获取道具成功，支付过程结束"));
        }
        
        // 如果平台订单号为空，则通过参数传进来
        if ((data.pltOrderNum == null || data.pltOrderNum.length() == 0)
                && (pltOrderNum != null && pltOrderNum.length() > 0)) {
            // A stored platform order number is never replaced, even when a different non-empty
            // one is passed.
            data.pltOrderNum = pltOrderNum;
        }
        
        // 通过状态码，更新信息
        if (statusMsg != null && statusMsg.length() > 0) {
            data.statusMsg = statusMsg;
        }
        
        // Uses the shared instance rather than this, so it depends on getInstance having created
        // it.
        SQLiteDatabase dbBase = instence.getWritableDatabase();
        String sql = "update " + TABLE_NAME + " set " + 
                pay_table_field[1] + " = ?, " +
                pay_table_field[5] + " = ?, " +
                pay_table_field[6] + " = ?, " +
                pay_table_field[8] + " = ? where " +
                pay_table_field[0] + " = ?";
        UserApp.LogD(TAG, String.format("数据库修改本地状态:%s", sql));
        // String.valueOf turns a null platform order number or message into the four-letter text
        // null. A row whose statusMsg was null and gets no new message therefore ends up storing
        // that text.
        dbBase.execSQL(sql, new Object[] {String.valueOf(data.pltOrderNum), data.status, data.serverStatus,
                String.valueOf(data.statusMsg), String.valueOf(data.orderNum)});
        return true;
    }
    
    /**
     * Returns the rows with this order number, at most one because orderNum is the primary key, or
     * an empty list when none match. It takes no lock of its own; modifyPayStatus calls it while
     * holding the helper's lock.
     */
    public List<PayData> queryAll(String orderNum) {
        SQLiteDatabase dbBase = instence.getReadableDatabase();
        dbBase.beginTransaction();
        Cursor cursor = dbBase.rawQuery("select * from " + TABLE_NAME + " where " +
                pay_table_field[0] + " = ?", new String[] {String.valueOf(orderNum)});
        List<PayData> dataList = new ArrayList<>();
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PayData data = new PayData();
            // Each column is looked up by name, so the reads don't depend on the order in which
            // select * returns columns.
            data.orderNum = cursor.getString(cursor.getColumnIndex(pay_table_field[0]));
            data.pltOrderNum = cursor.getString(cursor.getColumnIndex(pay_table_field[1]));
            data.productId = cursor.getString(cursor.getColumnIndex(pay_table_field[2]));
            data.productPrice = cursor.getFloat(cursor.getColumnIndex(pay_table_field[3]));
            data.productDesc = cursor.getString(cursor.getColumnIndex(pay_table_field[4]));
            data.status = cursor.getInt(cursor.getColumnIndex(pay_table_field[5]));
            data.serverStatus = cursor.getInt(cursor.getColumnIndex(pay_table_field[6]));
            data.createTime = cursor.getString(cursor.getColumnIndex(pay_table_field[7]));
            data.statusMsg = cursor.getString(cursor.getColumnIndex(pay_table_field[8]));
            dataList.add(data);
            cursor.moveToNext();
        }
        dbBase.setTransactionSuccessful();
        dbBase.endTransaction();
        cursor.close();
        return dataList;
    }

    /**
    * 查询"客户端未完成"的订单
    * @param productId
    */
    public List<PayData> queryFailureOrder(String productId) {
        // Orders for one product whose client side never finished (status 0), whatever their
        // server status; failed orders have status 2 and are left out. A null productId goes
        // through String.valueOf and so only matches the text null.
        synchronized (this) {
            UserApp.LogD(TAG, "开始查询\"客户端未完成\"订单.");
            SQLiteDatabase dbBase = this.getReadableDatabase();
            dbBase.beginTransaction();
            Cursor cursor = dbBase.rawQuery("select * from " + TABLE_NAME + " where " + 
                    pay_table_field[2] + " = ? and " +
                    pay_table_field[5] + " = 0", new String[] {String.valueOf(productId)});
            List<PayData> dataList = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PayData data = new PayData();
                data.orderNum = cursor.getString(cursor.getColumnIndex(pay_table_field[0]));
                data.pltOrderNum = cursor.getString(cursor.getColumnIndex(pay_table_field[1]));
                data.productId = cursor.getString(cursor.getColumnIndex(pay_table_field[2]));
                data.productPrice = cursor.getFloat(cursor.getColumnIndex(pay_table_field[3]));
                data.productDesc = cursor.getString(cursor.getColumnIndex(pay_table_field[4]));
                data.status = cursor.getInt(cursor.getColumnIndex(pay_table_field[5]));
                data.serverStatus = cursor.getInt(cursor.getColumnIndex(pay_table_field[6]));
                data.createTime = cursor.getString(cursor.getColumnIndex(pay_table_field[7]));
                data.statusMsg = cursor.getString(cursor.getColumnIndex(pay_table_field[8]));
                dataList.add(data);
                UserApp.LogD(TAG, "客户端未完成订单:" + data.toString());
                cursor.moveToNext();
            }
            dbBase.setTransactionSuccessful();
            dbBase.endTransaction();
            cursor.close();
            return dataList;
        }
    }
    
    /**
    * 查询"平台已完成，客户端未完成"的订单
    */
    public List<PayData> queryFailureAllOrder() {
        // Orders the server has confirmed (serverStatus 1) but whose items the client has not yet
        // received (status 0). This is the state PAYSUCCESS leaves until PAYOVER arrives.
        synchronized (this) {
            UserApp.LogD(TAG, "开始查询\"平台已完成，客户端未完成\"订单.");
            SQLiteDatabase dbBase = this.getReadableDatabase();
            dbBase.beginTransaction();
            Cursor cursor = dbBase.rawQuery("select * from " + TABLE_NAME + " where " + 
                    pay_table_field[5] + " = 0 and " + 
                    pay_table_field[6] + " = 1", null);
            List<PayData> dataList = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PayData data = new PayData();
                data.orderNum = cursor.getString(cursor.getColumnIndex(pay_table_field[0]));
                data.pltOrderNum = cursor.getString(cursor.getColumnIndex(pay_table_field[1]));
                data.productId = cursor.getString(cursor.getColumnIndex(pay_table_field[2]));
                data.productPrice = cursor.getFloat(cursor.getColumnIndex(pay_table_field[3]));
                data.productDesc = cursor.getString(cursor.getColumnIndex(pay_table_field[4]));
                data.status = cursor.getInt(cursor.getColumnIndex(pay_table_field[5]));
                data.serverStatus = cursor.getInt(cursor.getColumnIndex(pay_table_field[6]));
                data.createTime = cursor.getString(cursor.getColumnIndex(pay_table_field[7]));
                data.statusMsg = cursor.getString(cursor.getColumnIndex(pay_table_field[8]));
                dataList.add(data);
                UserApp.LogD(TAG, String.format("平台已完成，客户端未完成订单:%s", data.toString()));
                cursor.moveToNext();
            }
            dbBase.setTransactionSuccessful();
            dbBase.endTransaction();
            cursor.close();
            return dataList;
        }
    }
    
    /**
    * 查询"平台未完成"的订单
    */
    public List<PayData> queryFailureAllOrderUseToRestoreServer() {
        // Orders with both statuses at 0. These are rows inserted with zeros that no PAYSUCCESS,
        // PAYOVER or PAYFAIL has reached since.
        synchronized (this) {
            UserApp.LogD(TAG, "开始查询\"平台未完成\"订单.");
            SQLiteDatabase dbBase = this.getReadableDatabase();
            dbBase.beginTransaction();
            Cursor cursor = dbBase.rawQuery("select * from " + TABLE_NAME + " where " + 
                    pay_table_field[5] + " = 0 and " + 
                    pay_table_field[6] + " = 0", null);
            List<PayData> dataList = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PayData data = new PayData();
                data.orderNum = cursor.getString(cursor.getColumnIndex(pay_table_field[0]));
                data.pltOrderNum = cursor.getString(cursor.getColumnIndex(pay_table_field[1]));
                data.productId = cursor.getString(cursor.getColumnIndex(pay_table_field[2]));
                data.productPrice = cursor.getFloat(cursor.getColumnIndex(pay_table_field[3]));
                data.productDesc = cursor.getString(cursor.getColumnIndex(pay_table_field[4]));
                data.status = cursor.getInt(cursor.getColumnIndex(pay_table_field[5]));
                data.serverStatus = cursor.getInt(cursor.getColumnIndex(pay_table_field[6]));
                data.createTime = cursor.getString(cursor.getColumnIndex(pay_table_field[7]));
                data.statusMsg = cursor.getString(cursor.getColumnIndex(pay_table_field[8]));
                dataList.add(data);
                UserApp.LogD(TAG, "平台未完成订单：" + data.toString());
                cursor.moveToNext();
            }
            dbBase.setTransactionSuccessful();
            dbBase.endTransaction();
            cursor.close();
            return dataList;
        }
    }
    
    
    /**
     * Formats the current time in the device's default time zone with a four-digit year and a
     * 24-hour clock, so ten past two in the afternoon shows as 14:10:00.
     */
    public static String getNowDate() {  
        Date currentTime = new Date();  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String dateString = formatter.format(currentTime);
        return dateString;
    }  
    
    /**
     * Copies the database file byte for byte to a file of the same name in the Download folder of
     * external storage, overwriting any earlier copy. A null context or a missing database file
     * returns without doing anything. Any failure during the copy is printed and swallowed, so
     * callers get no signal.
     */
    public static void exportDB(Context context) {
        if (context == null) {
            return;
        }
        
        File sqliteFile = context.getDatabasePath(DB_NAME);
        if (sqliteFile.exists() == false) {
            return;
        }
        
        String dir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Download/";
        File exportFile = new File(dir, DB_NAME);
        FileChannel inChannel = null, outChannel = null;
        try {
            // createNewFile returns false when the file already exists, and the FileOutputStream
            // below then truncates it. It throws if the Download directory is missing, which lands
            // in the catch.
            exportFile.createNewFile();
            FileInputStream fin = new FileInputStream(sqliteFile);
            inChannel = fin.getChannel();
            FileOutputStream fout = new FileOutputStream(exportFile);
            outChannel = fout.getChannel();
            // 执行导出
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Each channel is checked for null, so a failure partway through still closes
                // whichever channels were opened.
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
