package com.weltaria.common.statistic;

/**
 * One column of the statistics table: its position, Java type, bean field name, whether it is the
 * primary key, and the column name used in SQL.
 */
public class StatisticProperty {
    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    /**
     * name is the bean field and columnName is what appears in SQL; the two may differ.
     */
    public final String columnName;

    /**
     * All fields are final, so a property never changes after construction.
     */
    public StatisticProperty(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }
}
