package com.weltaria.common.statistic2;

import com.weltaria.common.statistic.StatisticProperty;

/**
 * Column of the statistic2 table; the same shape as StatisticProperty.
 */
public class StatisticProperty2 extends StatisticProperty {

    /**
     * Adds nothing; it only keeps statistic2 columns a distinct type.
     */
    public StatisticProperty2(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }
}
