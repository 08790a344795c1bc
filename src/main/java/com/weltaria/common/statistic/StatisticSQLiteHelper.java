/*
 * Stores statistics entries in a SQLite table, STATISTICS_BEAN, inside "statistic.db". It reads
 * and writes them through a StatisticsDao that supplies the columns, bound values, key and row
 * mapping. init must hand over an open database and the DAO before use. Until then, every instance
 * method is a no-op, and the queries return empty lists. Inserts and deletes each run as one
 * transaction.
 */
package com.weltaria.common.statistic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatisticSQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "statistic.db";
	/**
	 * Raising this triggers onUpgrade for existing databases.
	 */
	private static final int VERSION = 3;
	private StatisticsDao statisticsDao;
	private SQLiteDatabase db;

	public StatisticSQLiteHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db,true);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the upgrades 1→3 and 2→3 change anything. Version 1 gains UPID and VER, and version
		// 2 gains only VER. Any other pair of versions leaves the table as it is.
		if(oldVersion ==1&& newVersion == VERSION){
			db.execSQL("alter table STATISTICS_BEAN add UPID TEXT");
			db.execSQL("alter table STATISTICS_BEAN add VER TEXT");
		}else if(oldVersion == 2&& newVersion == VERSION){
			db.execSQL("alter table STATISTICS_BEAN add VER TEXT");
		}
	}
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		StatisticsDao.createTable(db, ifNotExists);
	}

	/**
	 * Must be called before the insert, query and delete methods, which all check db for null.
	 */
	public void init(SQLiteDatabase db, StatisticsDao statisticsDao) {
		this.db = db;
		this.statisticsDao = statisticsDao;
	}

	public void insertOrReplaceInTx(Collection<StatisticsBean> entities) {
		if (db != null) {
			// Builds one statement with a "?" for each DAO column and reuses it for every entity,
			// binding its values from statisticsDao.bindValues.
			String sql = createSqlInsert("INSERT OR REPLACE INTO ", "STATISTICS_BEAN", statisticsDao.getAllColumns());
			UserApp.LogD("DBT-StatisticsAgent","插入和替换sq:"+sql);
			try {
				db.beginTransaction();
				synchronized (db) {
					for (StatisticsBean entity : entities) {
						db.execSQL(sql, getValues(entity));
					}
				}
				// Reached only if every row was written. An exception skips it, so endTransaction
				// rolls the whole batch back and the error is only logged.
				db.setTransactionSuccessful();
			}catch(Exception e){
				UserApp.LogD("DBT-StatisticsAgent","数据库操作失败insertOrReplaceInTx"+e.getMessage());
			}finally {
				try {
					db.endTransaction();
				}catch(Exception e){
					UserApp.LogD("DBT-StatisticsAgent","数据库操作失败insertOrReplaceInTx"+e.getMessage());
				}
			}
		}
	}

	private Object[] getValues(StatisticsBean entity) {
		return statisticsDao.bindValues(entity);
	}

	/**
	 * For example, type "INSERT OR REPLACE INTO ", table "T" and columns {"A","B"} give INSERT OR
	 * REPLACE INTO "T" ("A","B") VALUES (?,?).
	 */
	public static String createSqlInsert(String type, String tablename, String[] columns) {
		StringBuilder builder = new StringBuilder(type);
		builder.append('"');
		builder.append(tablename);
		builder.append('"');
		builder.append(" (");
		StatisticSQLiteHelper.appendColumns(builder, columns);
		builder.append(") VALUES (");
		StatisticSQLiteHelper.appendPlaceholders(builder, columns.length);
		builder.append(')');
		return builder.toString();
	}

	/**
	 * Quotes each name and separates names with commas only, with no trailing comma. An empty
	 * array appends nothing.
	 */
	public static StringBuilder appendColumns(StringBuilder builder, String[] columns) {
		int length = columns.length;
		for (int i = 0; i < length; i++) {
			builder.append('"');
			builder.append(columns[i]);
			builder.append('"');
			if (i < length - 1) {
				builder.append(',');
			}
		}
		return builder;
	}

	/**
	 * A count of 3 appends "?,?,?", and a count of 0 appends nothing.
	 */
	public static StringBuilder appendPlaceholders(StringBuilder builder, int count) {
		for (int i = 0; i < count; i++) {
			if (i < count - 1) {
				builder.append("?,");

			} else {
				builder.append('?');
			}
		}

		return builder;
	}
	public List<StatisticsBean> queryBuilderUpFail(int status) {
		List<StatisticsBean> list = new ArrayList<StatisticsBean>();
		if(db != null){
			// Returns rows with the given status that have an UPID set. No limit applies.
			Cursor cursor=db.rawQuery(" select * from STATISTICS_BEAN where STATUS=? and UPID is not NULL",new String[] {status+""});
			// Each cursor is closed once its rows are read. On an empty result moveToFirst leaves the cursor
			// after the last row, so the loop does not run.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				StatisticsBean bean = new StatisticsBean();
				statisticsDao.readEntity(cursor,bean,0);
				list.add(bean);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	public List<StatisticsBean> queryBuilderLastVer(int status,int limt,String main_ver) {
		List<StatisticsBean> list = new ArrayList<StatisticsBean>();
		if(db != null){
			// Keeps rows whose VER is set and differs from main_ver, up to limt rows. A null
			// main_ver is sent as the text "null".
			Cursor cursor=db.rawQuery(" select * from STATISTICS_BEAN where STATUS=? and VER is not NULL and VER <> ?  LIMIT ? ",new String[] {status+"",main_ver+"",limt+""});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				StatisticsBean bean = new StatisticsBean();
				statisticsDao.readEntity(cursor,bean,0);
				list.add(bean);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	public List<StatisticsBean> queryBuilder(int status,int limt) {
		List<StatisticsBean> list = new ArrayList<StatisticsBean>();
		if(db != null){
			Cursor cursor=db.rawQuery(" select * from STATISTICS_BEAN where STATUS=? LIMIT ? ",new String[] {status+"",limt+""});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				StatisticsBean bean = new StatisticsBean();
				statisticsDao.readEntity(cursor,bean,0);
				list.add(bean);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	public void deleteInTx(List<StatisticsBean> datas) {
		if(db != null){
			try {
				db.beginTransaction();
				synchronized (db) {
					for (StatisticsBean entity : datas) {
						// Deletes each entity by the DAO's key column and key value. As with
						// inserts, one failure rolls back the whole batch.
						db.delete("STATISTICS_BEAN", statisticsDao.getKeyCloumName() + " = ?", new String[]{statisticsDao.getKey(entity)});
					}
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				UserApp.LogD("DBT-StatisticsAgent","数据库操作失败deleteInTx"+e.getMessage());
			}finally {
				try {
					db.endTransaction();
				}catch(Exception e){
					UserApp.LogD("DBT-StatisticsAgent","数据库操作失败deleteInTx"+e.getMessage());
				}
			}
		}
	}
}
