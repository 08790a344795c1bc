/*
 * Opens statistic2.db at schema version 1. Once init supplies a database handle and a
 * StatisticsDao2, the helper runs batch writes and filtered reads on STATISTICS_BEAN. Inserts
 * build one INSERT OR REPLACE statement from the DAO's column list and execute it per bean inside
 * a transaction. Deletes remove each bean by the DAO's key column, also within one transaction.
 * Queries select by STATUS, optionally with UPID or VER conditions and a LIMIT, and fill a new
 * StatisticsBean2 per row through the DAO.
 */
package com.weltaria.common.statistic2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatisticSQLiteHelper2 extends SQLiteOpenHelper {
	
	private static final int VERSION = 1;
	private static final String DB_NAME = "statistic2.db";

    public StatisticSQLiteHelper2(Context context,  SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, VERSION);
    }

    /** 
     * Called when the database is created for the first time.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passes ifNotExists as true to the DAO's createTable.
        createTable(db, true);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }

    /** 
     * @param db
     * @param ifNotExists If true, the table is only created when it does not exist yet
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        StatisticsDao2.createTable(db, ifNotExists);
    }
    
    
    //开始操作
    private SQLiteDatabase db;
	private StatisticsDao2 statisticsDao;

	/**
	 * Must be called before any insert, query or delete. Each of them checks db for null and skips
	 * its work otherwise, and all of them use statisticsDao for columns, values and keys.
	 */
	public void init(SQLiteDatabase db, StatisticsDao2 statisticsDao) {
		this.db = db;
		this.statisticsDao = statisticsDao;
	}
	
	
	/**
	 * 执行事务操作
	 */
	public void insertOrReplaceInTx(Collection<StatisticsBean2> entities) {
		// If init has not set db, nothing is written and no error is reported.
		if (db != null) {
			// Built once per batch and reused for every entity; its placeholder count equals the
			// DAO column count, so getValues must supply that many values in the same order.
			String statement = StatisticSQLiteHelper2.createSqlInsert("INSERT OR REPLACE INTO ", "STATISTICS_BEAN",
					statisticsDao.getAllColumns());
			UserApp.LogD("DBT-Statistics2", "插入和替换sq:" + statement);
			try {
				// An exception anywhere in the loop skips setTransactionSuccessful, so
				// endTransaction rolls back the whole batch; the failure is only logged, not
				// rethrown.
				db.beginTransaction();
				// The lock is taken inside the transaction, so other code synchronizing on the
				// same db object waits until the loop ends.
				synchronized (db) {
					for (StatisticsBean2 entity : entities) {
						db.execSQL(statement, getValues(entity));
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				UserApp.LogD("DBT-Statistics2", "数据库操作失败insertOrReplaceInTx" + e.getMessage());
			} finally {
				try {
					// Always runs: it commits if the transaction was marked successful and rolls
					// back otherwise, and any exception it throws is also logged.
					db.endTransaction();
				} catch (Exception e) {
					UserApp.LogD("DBT-Statistics2", "数据库操作失败insertOrReplaceInTx" + e.getMessage());
				}
			}
			
		}
	}
	/**
	 * 获取StatisticsBean对象数据
	 */
	private Object[] getValues(StatisticsBean2 entity){
		return statisticsDao.bindValues(entity);
	}

	/**
	 * Example: start "INSERT OR REPLACE INTO ", table STATISTICS_BEAN and columns {A, B} give
	 * INSERT OR REPLACE INTO "STATISTICS_BEAN" ("A","B") VALUES (?,?).
	 */
	public static String createSqlInsert(String start, String tableName, String[] columns) {
		StringBuilder sb = new StringBuilder(start);
		sb.append('"').append(tableName).append('"');
		sb.append(" (");

		// 添加列
		appendColumns(sb, columns);
		// 插入值
		sb.append(") VALUES (");
		appendPlaceholders(sb, columns.length);

		return sb.append(')').toString();
	}

	/**
	 * Each name is quoted, and commas go only between names; an empty array appends nothing.
	 */
	public static StringBuilder appendColumns(StringBuilder builder, String[] columns) {
		int length = columns.length;
		for (int i = 0; i < length; i++) {
			builder.append('"').append(columns[i]).append('"');
			if (i < length - 1) {
				builder.append(',');
			}
		}
		return builder;
	}
	
	/**
	 * A count of 3 appends ?,?,? and a count of 0 appends nothing.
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
	
	/**
	 * Returns rows whose STATUS equals upused and whose UPID is not NULL. The status is bound as
	 * text, and SQLite converts it for comparison through the column's INTEGER affinity.
	 */
	public List<StatisticsBean2> queryBuilderUpFail(int upused) {
		ArrayList<StatisticsBean2> sList = new ArrayList<StatisticsBean2>();
		if (db != null) {
			Cursor cursor = db.rawQuery(" select * from STATISTICS_BEAN where STATUS=? and UPID is not NULL",
					new String[] { ""+upused });
			StatisticsBean2 bean = null;
			// On an empty result, the cursor is already after the last row, so the loop never runs
			// and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				bean = new StatisticsBean2();
				// Offset 0 is used with select *, so column n of the row is read as the DAO's
				// index n.
				statisticsDao.readEntity(cursor, bean, 0);
				sList.add(bean);
			cursor.moveToNext();
			}
			cursor.close();
		}
		return sList;
	}
	
	/**
	 * Returns at most LIMIT rows with status s whose VER is set and differs from ver. A null ver
	 * becomes the text "null" through string concatenation.
	 */
	public List<StatisticsBean2> queryBuilderLastVer(int s,int LIMIT,String ver) {
		ArrayList<StatisticsBean2> sList = new ArrayList<StatisticsBean2>();
		if (db != null) {
			Cursor cursor = db.rawQuery(" select * from STATISTICS_BEAN where STATUS=? and VER is not NULL and VER <> ?  LIMIT ? ",
					new String[] { ""+s,""+ver,""+LIMIT });
			StatisticsBean2 bean = null;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				bean = new StatisticsBean2();
				statisticsDao.readEntity(cursor, bean, 0);
				sList.add(bean);
			cursor.moveToNext();
			}
			cursor.close();
		}
		return sList;
	}
	

	/**
	 * Reads at most LIMIT rows with the given status.
	 */
	public List<StatisticsBean2> queryBuilder(int s,int LIMIT) {
		ArrayList<StatisticsBean2> sList = new ArrayList<StatisticsBean2>();
		if (db != null) {
			// LIMIT takes the bound text as its number; in SQLite, a negative LIMIT means no upper
			// bound.
			Cursor cursor = db.rawQuery(" select * from STATISTICS_BEAN where STATUS=? LIMIT ? ",
					new String[] { ""+s,""+LIMIT });
			StatisticsBean2 bean = null;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				bean = new StatisticsBean2();
				statisticsDao.readEntity(cursor, bean, 0);
				sList.add(bean);
			cursor.moveToNext();
			}
			cursor.close();
		}
		return sList;
	}
	
	/**
	 * 事务删除数据
	 */
	public void deleteInTx(List<StatisticsBean2> dbts) {
		if (db != null) {
            try {
                db.beginTransaction();
                synchronized (db) {
                	for (StatisticsBean2 statisticsBean : dbts) {
						db.delete("STATISTICS_BEAN", statisticsDao.getKeyCloumName()+" = ?", new String[] { statisticsDao.getKey(statisticsBean) }); 
					}
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
            	UserApp.LogD("DBT-Statistics2", "数据库操作失败deleteInTx" + e.getMessage());
            } finally {
				try {
					db.endTransaction();
				} catch (Exception e) {
					UserApp.LogD("DBT-Statistics2", "数据库操作失败deleteInTx" + e.getMessage());
				}
			}
		}
	}

}
