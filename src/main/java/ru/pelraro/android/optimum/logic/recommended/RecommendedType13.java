/*
 * Computes recommended quantities for merchandising-based items loaded through the type 13 query
 * with distribution fields. Each item's text holds '#'-separated parameters. An explicit positive
 * quantity is used as is. Otherwise the recommendation covers the item's days plus the days to a
 * stored date, minus stock. Items without usable parameters get a fixed quantum taken from the
 * agent's base-product multiplicity attribute.
 */
package ru.pelraro.android.optimum.logic.recommended;

import android.text.TextUtils;
import android.util.Pair;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;
import ru.pelraro.android.optimum.logic.common.Attributes;

public final class RecommendedType13 extends MerchandisingBasedRecommendedAmounts {

    /**
     * Holds the quantity from the first '#' part and the date from the second; at least three
     * parts are required even though only two are read.
     */
    private static class ItemParameters extends Pair<Double, Date> {
        static ItemParameters parse(String text) {

            String p[] = TextUtils.split(text, "#");
            if (p != null && p.length > 2) {
                Date d = null;
                try {
                    // An unparsable date leaves the date null instead of rejecting the whole text.
                    d = DateUtils.dbDate(p[1]);
                } catch (ParseException ignored) {
                }

                return new ItemParameters(Convert.toDouble(p[0]), d);
            }

            return null;
        }

        private ItemParameters(Double first, Date second) {
            super(first, second);
        }
    }

    public final static class Item extends RecommendedItem {

        @DatabaseField(name = "Days")
        private int _days;

        public int days() {
            return _days;
        }
    }

    /**
     * Fallback recommendation for items without parameters; 0 when the agent attribute is absent.
     */
    private double _quantum;

    RecommendedType13(Properties p, AllocationAlgorithm a) {
        super(p, a, false, distributionFields(true));

        _quantum = Persons.getAgentAttributeDouble(Attributes.ID.ATTR_BASEPRODUCT_MULTIPLICITY, 0);
    }

    @Override
    List<? extends RecommendedItem> getRecommendedItems(int agentId, int clientId) {
        return PersistentFacade
                .getInstance().getCollection(Item.class,
                        DbOperations.getItemsForRecommendedType13(agentId, clientId, distributionFields(true)));
    }

    @Override
    double doCalculation(RecommendedItem item) {
        Item e = (Item) item;
        if (e.text() == null) {
            return _quantum;
        }

        // parse returns null when the text has fewer than three '#'-separated parts; such items
        // are treated like items with no text.
        ItemParameters params = ItemParameters.parse(e.text());
        if (params == null) {
            return _quantum;
        }

        // A positive quantity in the text wins over every date-based calculation.
        if (params.first > 0) {
            return params.first;
        }

        int days;
        if (DateUtils.isEmpty(params.second)) {
            // assume a week
            days = 7;
        } else {
            // Days from today to the stored date.
            days = DateUtils.daysBetween(DateUtils.nowDate(), params.second);
        }
        // Example: amount 2 per day, item days 10, date 4 days away, stock 5 gives 2 * (10 + 4) -
        // 5 = 23; large stock can make the result negative.
        return e.amount() * (e.days() + days) - e.stock();
    }

    @Override
    public boolean isCoefficientUsed() {
        return false;
    }

    @Override
    public boolean isDaysToNextVisitUsed() {
        return false;
    }
}
