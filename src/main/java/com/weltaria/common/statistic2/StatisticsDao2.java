/*
 * Maps StatisticsBean2 objects to and from rows of a SQLite table whose ten columns are created by
 * createTable. Each instance holds an ordered list of column properties, with position 0 as the
 * UUID primary key. getAllColumns, bindValues and both readEntity methods rely on that same column
 * order. bindValues fills one array owned by the instance, and readEntity reads cursor columns
 * starting from an offset the caller supplies.
 */
package com.weltaria.common.statistic2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class StatisticsDao2 {
    public static final String TABLENAME = "STATISTICS_BEAN";

    /**
     * One slot per column, refilled and returned by every bindValues call, so an earlier result is
     * overwritten by the next bind.
     */
    private Object[] beanValues;

    private ArrayList<StatisticProperty2> propertis = new ArrayList<>();

    {
        // Indexes 0 to 9 must match the column order in createTable and the offsets readEntity
        // reads; the uppercase names are the SQL column names.
        propertis.add(new StatisticProperty2(0,String.class,"uuid",true,"UUID"));
        propertis.add(new StatisticProperty2(1,String.class,"event",false,"EVENT"));
        propertis.add(new StatisticProperty2(2,String.class,"label",false,"LABEL"));
        propertis.add(new StatisticProperty2(3,Integer.class,"times",false,"TIMES"));
        propertis.add(new StatisticProperty2(4,Long.class,"du",false,"DU"));
        propertis.add(new StatisticProperty2(5,String.class,"date",false,"DATE"));
        propertis.add(new StatisticProperty2(6,Long.class,"tstamp",false,"TSTAMP"));
        propertis.add(new StatisticProperty2(7,Integer.class,"status",false,"STATUS"));
        propertis.add(new StatisticProperty2(8,String.class,"upid",false,"UPID"));
        propertis.add(new StatisticProperty2(9,String.class,"ver",false,"VER"));
        // Sized only after all ten properties are added, giving one slot per column.
        beanValues = new Object[propertis.size()];
    }

    /**
     * The rowId is ignored because the key is the uuid text, not the SQLite row id.
     */
    protected final String updateKeyAfterInsert(StatisticsBean2 bean, long rowId) {
        return bean.getUuid();
    }

    public String getKey(StatisticsBean2 bean) {
        if(bean != null) {
            return bean.getUuid();
        } else {
            return null;
        }
    }

    /**
     * Returns the names in property order, UUID first and VER last, so this array used as a query
     * projection lines up with readEntity at offset 0.
     */
    public String[] getAllColumns() {
        String[] columnNames = new String[propertis.size()];
        for(int i = 0; i < propertis.size(); i++) {
            columnNames[i] = propertis.get(i).columnName;
        }
        return columnNames;
    }

    public ArrayList<StatisticProperty2> getPropertis() {
        return propertis;
    }

    public String getKeyCloumName() {
        return "UUID";
    }

    /**
     * Unlike getKey, this reads the uuid without a null check, so the bean must not be null.
     */
    public boolean hasKey(StatisticsBean2 bean) {
        return bean.getUuid() != null;
    }

    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it when
     * the table exists is not an error. DU and TSTAMP hold Long values in INTEGER columns.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STATISTICS_BEAN\" (\"UUID\" TEXT PRIMARY KEY NOT NULL ,\"EVENT\" TEXT,\"LABEL\" TEXT,\"TIMES\" INTEGER,\"DU\" INTEGER,\"DATE\" TEXT,\"TSTAMP\" INTEGER,\"STATUS\" INTEGER,\"UPID\" TEXT,\"VER\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists? "IF EXISTS ": "") + "\"STATISTICS_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Copies each getter into its matching slot, nulls included; the entity must not be null.
     */
    protected Object[] bindValues(StatisticsBean2 entity) {
        String uuid = entity.getUuid();
        this.beanValues[0]= uuid;
        String e = entity.getEvent();
        this.beanValues[1]= e;
        String label = entity.getLabel();
        this.beanValues[2]= label;
        Integer t = entity.getTimes();
        this.beanValues[3]= t;
        Long du = entity.getDu();
        this.beanValues[4]= du;
        String d = entity.getDate();
        this.beanValues[5]= d;
        Long tstamp = entity.getTstamp();
        this.beanValues[6]= tstamp;
        Integer s = entity.getStatus();
        this.beanValues[7]= s;
        String u = entity.getUpid();
        this.beanValues[8]= u;
        String v = entity.getVer();
        this.beanValues[9]= v;
        return this.beanValues;
    }

    /**
     * Reads only the first of the entity's columns, giving null when that column is SQL NULL.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0)?null:cursor.getString(offset + 0);
    }

    /**
     * The offset lets the entity start partway through a wider row: offset 2 reads uuid from
     * column 2 and ver from column 11. isNull is checked before getInt or getLong, so NULL columns
     * become null instead of 0.
     */
    public StatisticsBean2 readEntity(Cursor cursor, int offset) {
        StatisticsBean2 entity = new StatisticsBean2(cursor.isNull(offset + 0)?null:cursor.getString(offset + 0), cursor.isNull(offset + 1)?null:cursor.getString(offset + 1), cursor.isNull(offset + 2)?null:cursor.getString(offset + 2), cursor.isNull(offset + 3)?null:Integer.valueOf(cursor.getInt(offset + 3)), cursor.isNull(offset + 4)?null:Long.valueOf(cursor.getLong(offset + 4)), cursor.isNull(offset + 5)?null:cursor.getString(offset + 5), cursor.isNull(offset + 6)?null:Long.valueOf(cursor.getLong(offset + 6)), cursor.isNull(offset + 7)?null:Integer.valueOf(cursor.getInt(offset + 7)), cursor.isNull(offset + 8)?null:cursor.getString(offset + 8), cursor.isNull(offset + 9)?null:cursor.getString(offset + 9));
        return entity;
    }

    /**
     * Same mapping as above, but it overwrites every field of an existing bean in place, uuid
     * included.
     */
    public void readEntity(Cursor cursor, StatisticsBean2 entity, int offset) {
        entity.setUuid(cursor.isNull(offset + 0)?null:cursor.getString(offset + 0));
        entity.setEvent(cursor.isNull(offset + 1)?null:cursor.getString(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2)?null:cursor.getString(offset + 2));
        entity.setTimes(cursor.isNull(offset + 3)?null:Integer.valueOf(cursor.getInt(offset + 3)));
        entity.setDu(cursor.isNull(offset + 4)?null:Long.valueOf(cursor.getLong(offset + 4)));
        entity.setDate(cursor.isNull(offset + 5)?null:cursor.getString(offset + 5));
        entity.setTstamp(cursor.isNull(offset + 6)?null:Long.valueOf(cursor.getLong(offset + 6)));
        entity.setStatus(cursor.isNull(offset + 7)?null:Integer.valueOf(cursor.getInt(offset + 7)));
        entity.setUpid(cursor.isNull(offset + 8)?null:cursor.getString(offset + 8));
        entity.setVer(cursor.isNull(offset + 9)?null:cursor.getString(offset + 9));
    }

}
