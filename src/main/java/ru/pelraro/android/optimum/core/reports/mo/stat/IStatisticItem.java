/*
 * Serializable base for statistics report rows, so row lists can pass through a Bundle.
 */
package ru.pelraro.android.optimum.core.reports.mo.stat;

import java.io.Serializable;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public abstract class IStatisticItem extends ReportItem implements Serializable {

}
