/*
 * Computes each item's recommended quantity as its amount times a day count times a coefficient
 * chosen by the item's status. getRecommendedItems loads the items, filtered by the agent's
 * rest-state attribute. The day count comes from daysToNextVisit when it has been set to a
 * positive value. Otherwise it is computed from the item's text as a date. The status coefficients
 * are parsed once in the constructor from another agent attribute and kept in a sparse map for all
 * later calculations.
 */
package ru.pelraro.android.optimum.logic.recommended;

import android.util.SparseArray;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Расчёт рекомендаций:  N * dT * Nd
 * N - количество позиции,
 * dT - количество дней до следующего визита либо до даты, указанной для позиции,
 * Nd - коэффициент для соответствующего текущего статуса позиции
 *
 */

public class RecommendedType10 extends RecommendedAmounts {

    private final static String TAG = "RecommendedType10";

    /**
     * Row of DS_FacesItems that adds the item's status to the common fields, used to look up its
     * coefficient.
     */
    @PersistentObject(table = "DS_FacesItems")
    public static class Item extends RecommendedItem{

        @DatabaseField(name = "StatusID")
        private int _statusID = 0;

        public int statusId() {
            return _statusID;
        }
    }


    /**
     * Status id to coefficient, filled once by loadStatusCoefficients and only read afterwards.
     */
    private final SparseArray<Double> _statusCoefficients;
    /**
     * Days until the next visit as passed to daysToNextVisit; zero or negative makes doCalculation
     * fall back to the item's own date.
     */
    private int _dT;

    /**
     * Builds a new formatter on every call, so no formatter instance is shared between calls; item
     * dates must look like 2020-01-31.
     */
    private DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    RecommendedType10(RecommendedAmounts.Properties p, AllocationAlgorithm a) {
        super(p, a, false);

        _statusCoefficients = loadStatusCoefficients();
    }

    @Override
    List<? extends RecommendedItem> getRecommendedItems(int agentId, int clientId) {
        int criteria = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_ITEM_REST_STATE);

        return PersistentFacade.getInstance().getCollection(
                Item.class, DbOperations.getItemsForRecommendedType10(agentId, clientId, criteria));
    }

    @Override
    void daysToNextVisit(int days) {
        _dT = days;
    }

    @Override
    double doCalculation(RecommendedItem entry) {
        Item e = (Item) entry;
        // A positive visit interval overrides the per-item date for every item.
        int dT = _dT > 0 ? _dT : getTimeInterval(e.text());

        if (dT > 0) {
            double N = e.amount();

            // Example: amount 3, dT 5, status coefficient 1.5 gives 3 * 5 * 1.5 = 22.5; a status
            // with no configured coefficient gives 0.
            return N * dT * getStatusCoefficient(e.statusId());
        }

        return 0;
    }

    /**
     * Returns the day count from today to the date in the item text; an unparsable text is logged
     * and yields 0, which makes doCalculation return 0.
     */
    private int getTimeInterval(String d2) {
        int dT = 0;
        try {
            Date now = DateUtils.nowDate();

            Date dPrev = getDateFormat().parse(d2);

            dT = DateUtils.daysBetween(now, dPrev);

        } catch (ParseException e) {
            Logger.warn(TAG, "getTimeInterval(" + d2 + ")", e);
        }

        return dT;
    }


    private double getStatusCoefficient(int statusId) {
        // Statuses missing from the attribute default to a coefficient of 0 rather than being
        // skipped.
        return _statusCoefficients.get(statusId, (double) 0);
    }

    /**
     * Parses a definition such as "1:0.5;2:1.5" into {1 → 0.5, 2 → 1.5}: pairs split on ';' and id
     * and value split on ':'.
     */
    private SparseArray<Double> loadStatusCoefficients() {

        SparseArray<Double> result = new SparseArray<Double>();

        String def = Persons.getAgentAttributeString(Attributes.ID.ATTR_ITEM_REST_STATE_VALUES);
        try {

            StringTokenizer t = new StringTokenizer(def, ";", false);
            while (t.hasMoreTokens()) {

                String pair = t.nextToken();
                StringTokenizer pt = new StringTokenizer(pair, ":", false);

                // A pair without ':' or with a non-integer id throws here; a later id equal to an
                // earlier one replaces its value.
                result.put(Integer.parseInt(pt.nextToken()), Convert.toDouble(pt.nextToken()));
            }
        } catch (Exception e) {
            // Any parse failure is logged and the entries put before it are kept, so a bad
            // definition gives a partial or empty map.
            Logger.warn(TAG, "loadStatusCoefficients(" + def + ")", e);
        }

        return result;
    }

    @Override
    public boolean isCoefficientUsed() {
        return false;
    }

    @Override
    public boolean isDaysToNextVisitUsed() {
        return true;
    }
}
