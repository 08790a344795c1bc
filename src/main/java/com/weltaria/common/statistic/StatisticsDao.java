/*
 * Maps StatisticsBean to the STATISTICS_BEAN SQLite table. Static methods create and drop the
 * table, and each instance keeps a ten-entry property list whose positions match the column order.
 * bindValues turns a bean into an Object array in that order for a parameterized statement, and
 * the readEntity overloads turn a cursor row back into a bean. All of them rely on the same 0 to 9
 * index mapping that the CREATE TABLE statement defines.
 */
package com.weltaria.common.statistic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Keep;

import java.util.ArrayList;

/** 
 * 统计数据表操作类
*/
@Keep
public class StatisticsDao {

    public static final String TABLENAME = "STATISTICS_BEAN";
    /**
     * Ordered column metadata: a property's position in this list is the column index used by
     * bindValues, readEntity and getAllColumns, so entries must stay in CREATE TABLE order.
     */
    private ArrayList<StatisticProperty> propertis = new ArrayList<StatisticProperty>();
    /**
     * One array is reused by every bindValues call, and each call overwrites and returns that same
     * instance, so a caller must finish with the values before binding the next bean.
     */
    private Object[] beanValues;

    public StatisticsDao() {
        propertis.add(new StatisticProperty(0, String.class, "uuid", true, "UUID"));
        propertis.add(new StatisticProperty(1, String.class, "event", false, "EVENT"));
        propertis.add(new StatisticProperty(2, String.class, "label", false, "LABEL"));
        propertis.add(new StatisticProperty(3, Integer.class, "times", false, "TIMES"));
        propertis.add(new StatisticProperty(4, Long.class, "du", false, "DU"));
        propertis.add(new StatisticProperty(5, String.class, "date", false, "DATE"));
        propertis.add(new StatisticProperty(6, Long.class, "tstamp", false, "TSTAMP"));
        propertis.add(new StatisticProperty(7, Integer.class, "status", false, "STATUS"));
        propertis.add(new StatisticProperty(8, String.class, "upid", false, "UPID"));
        propertis.add(new StatisticProperty(9, String.class, "ver", false, "VER"));
        // Sized after all ten properties are added, so bindValues can write indices 0 to 9.
        beanValues = new Object[propertis.size()];
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling
        // it on a database that already has the table does nothing instead of throwing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"STATISTICS_BEAN\" (" + //
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uuid
                "\"EVENT\" TEXT," + // 1: event
                "\"LABEL\" TEXT," + // 2: label
                "\"TIMES\" INTEGER," + // 3: times
                "\"DU\" INTEGER," + // 4: du
                "\"DATE\" TEXT," + // 5: date
                "\"TSTAMP\" INTEGER," + // 6: tstamp
                "\"STATUS\" INTEGER," + // 7: status
                "\"UPID\" TEXT," + // 8: upid
                "\"VER\" TEXT);"); // 9: ver
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATISTICS_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Null getters stay null in the array, so execSQL binds them as SQL NULL.
     */
    protected Object[] bindValues(StatisticsBean entity) {
    	String uuid = entity.getUuid();
    	beanValues[0] = uuid;
        String event = entity.getEvent();
        beanValues[1] = event;
        String label = entity.getLabel();
        beanValues[2] = label;
        Integer times = entity.getTimes();
        beanValues[3] = times;
        Long du = entity.getDu();
        beanValues[4] = du;
        String date = entity.getDate();
        beanValues[5] = date;
        Long tstamp = entity.getTstamp();
        beanValues[6] = tstamp;
        Integer status = entity.getStatus();
        beanValues[7] = status;
        String upid = entity.getUpid();
        beanValues[8] = upid;
        String ver = entity.getVer();
        beanValues[9] = ver;
        return beanValues;
    }

    /**
     * i stays 0, so the key is read from column offset itself, the UUID position.
     */
    public String readKey(Cursor cursor, int offset) {
    	int i = 0;
        return cursor.isNull(offset + i) ? null : cursor.getString(offset + i);
    }

    /**
     * i starts at offset and is post-incremented in each isNull test, so getX(i - 1) reads the
     * column just tested; with offset 0, uuid comes from column 0 and ver from column 9. Java's
     * left-to-right argument evaluation keeps this index sequence in step with the constructor
     * parameters.
     */
    public StatisticsBean readEntity(Cursor cursor, int offset) {
    	int i = offset + 0;
    	StatisticsBean entity = new StatisticsBean( //
    	cursor.isNull(i++) ? null : cursor.getString(offset + 0), // uuid
                cursor.isNull(i++) ? null : cursor.getString(i - 1), // event
                cursor.isNull(i++) ? null : cursor.getString(i - 1), // label
                cursor.isNull(i++) ? null : cursor.getInt(i - 1), // times
                cursor.isNull(i++) ? null : cursor.getLong(i - 1), // du
                cursor.isNull(i++) ? null : cursor.getString(i - 1), // date
                cursor.isNull(i++) ? null : cursor.getLong(i - 1), // tstamp
                cursor.isNull(i++) ? null : cursor.getInt(i - 1), // status
                cursor.isNull(i++) ? null : cursor.getString(i - 1), // upid
                cursor.isNull(i++) ? null : cursor.getString(i - 1)// ver
        );
        return entity;
    }

    /**
     * A NULL column sets the field to null rather than keeping the bean's earlier value, so a
     * reused bean carries nothing over from a previous row.
     */
    public void readEntity(Cursor cursor, StatisticsBean entity, int offset) {
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEvent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimes(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDu(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTstamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVer(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }

    /**
     * The key is the caller-supplied UUID, not the SQLite row id, so rowId is ignored.
     */
    protected final String updateKeyAfterInsert(StatisticsBean entity, long rowId) {
    	return entity.getUuid();
    }

    /**
     * A null entity gives a null key here, while hasKey has no null check on its argument.
     */
    public String getKey(StatisticsBean entity) {
        if(entity != null) {
            return entity.getUuid();
        } else {
            return null;
        }
    }

    public boolean hasKey(StatisticsBean entity) {
        return entity.getUuid() != null;
    }

    /**
     * For the ten properties, this yields UUID, EVENT, LABEL, TIMES, DU, DATE, TSTAMP, STATUS,
     * UPID, VER, which is the same order bindValues fills.
     */
    public String[] getAllColumns() {
    	int s = propertis.size();
    	String[] columns = new String[s];
      for (int i = 0; i < propertis.size(); ++i) {
    		columns[i] = propertis.get(i).columnName;
    	}
    	return columns;
    }
    
    /**
     * Returns the live list, so a caller's changes alter later getAllColumns results.
     */
    public ArrayList<StatisticProperty> getPropertis() {
        return propertis;
    }
    
    /**
     * This literal must match the primary key column in createTable, because callers build WHERE
     * clauses with it.
     */
    public String getKeyCloumName(){
    	return "UUID";
    }

    protected final boolean isEntityUpdateable() {
        return true;
    }

}
