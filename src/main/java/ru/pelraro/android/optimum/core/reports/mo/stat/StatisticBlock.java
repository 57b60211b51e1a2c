/*
 * Section-header row of the statistics report, holding only the block name shown across the row.
 */
package ru.pelraro.android.optimum.core.reports.mo.stat;

public class StatisticBlock extends IStatisticItem {
    private String _name;

    public StatisticBlock(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
