/*
 * Derives recommendations for items of the type 17 query by scaling each item's amount by
 * agent-configured pressure, season and TMA coefficients, divided by a count of days. The
 * constructor reads these coefficients once and remembers the last merchandising document of type
 * 201 from the properties' document collection. When an item is in the checker and the positive
 * code is found for it, the scaled amount is returned as is. When it is not, the amount is further
 * multiplied by the OOS2 coefficient. Whether the code is found is checked in that document, or in
 * the item's own flag when no such document exists.
 */
package ru.pelraro.android.optimum.logic.recommended;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Расчет рекомендаций с учетом сезонного коэффициента товара
 *
 */
public class RecommendedType17 extends RecommendedType9 {

    /**
     * Query row with flags for whether the item is in the checker and whether it is marked present
     * in the current point.
     */
    public static final class Item extends RecommendedItem {

        @DatabaseField(name = "InChecker")
        private int _inChecker;
        @DatabaseField(name = "InCurrent")
        private int _inCurrent;

        public boolean isInChecker() {
            return _inChecker > 0;
        }

        public boolean isInCurrent() {
            return _inCurrent > 0;
        }
    }

    /**
     * Attribute value id meaning a positive answer; -1 when the agent attribute is absent.
     */
    private int _positiveExID;
    private double _coefPressure;
    private double _coefSeason;
    private double _coefTMA;
    private double _coefCountDays;
    private double _coefOOS2;
    /**
     * Null when the collection is missing or holds no merchandising document of type 201.
     */
    private Merchandising _lastDistr;

    RecommendedType17(Properties p, AllocationAlgorithm a) {
        super(p, a);

        _positiveExID = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EXTERNAL_CODE_YES, -1);
        _coefPressure = Persons.getAgentAttributeDouble(Attributes.ID.ATTR_RECOM_COEF_PRESSURE, 1);
        _coefSeason = Persons.getAgentAttributeDouble(Attributes.ID.ATTR_RECOM_COEF_SEASON, 1);
        _coefTMA = Persons.getAgentAttributeDouble(Attributes.ID.ATTR_RECOM_COEF_TMA, 1);
        _coefCountDays = Persons.getAgentAttributeDouble(Attributes.ID.ATTR_RECOM_COUNT_DAYS, 1);
        _coefOOS2 = Persons.getAgentAttributeDouble(Attributes.ID.ATTR_RECOM_COEF_OSS2, 1);
        // последние сохраненные принятый товар
        IDocumentsCollection col = p.getDocumentCollection();
        if (col != null) {
            for (Document d : col) {
                // Keeps overwriting, so the last matching document in iteration order is the one
                // used.
                if (d instanceof Merchandising && d.getType() == 201) {
                    _lastDistr = (Merchandising) d;
                }
            }
        }
    }

    @Override
    double doCalculation(RecommendedItem item) {
        // Passing 0 makes the visit interval come from the item's first date instead of _dT;
        // unlike type 9, a null or non-positive interval is not filtered out here.
        return doCalculation(item, TimeIntervals.parse(item.text(), 0));
    }

    @Override
    List<? extends RecommendedItem> getRecommendedItems(int agentId, int clientId) {

        return PersistentFacade.getInstance().getCollection(
                Item.class, DbOperations.getItemsForRecommendedType17(agentId, clientId, _positiveExID));
    }

    @Override
    double doCalculation(RecommendedItem entry, TimeIntervals intervals) {

        // Only rows loaded as Item carry the checker flags; any other entry gets 0.
        if (entry instanceof Item) {

            Item e = (Item) entry;

            if (intervals == null) {
                // Text that TimeIntervals could not parse falls back to the raw amount.
                return e.amount();
            }

            // увеличиваем рекомендацию на заданный сезонный коэффициент товара
            double recomend = _coefPressure * _coefSeason * _coefTMA * (e.amount() / _coefCountDays);

            // если товар находится в чекере и позитивный товар есть в текущей точке,
            // рекомендация не изменится
            if (e.isInChecker() && checkItemInCurrent(e)) {
                return recomend;
            }

            // иначе рекомендуем * коэффициент oos2
            return recomend * _coefOOS2;
        }

        return 0;
    }

    /**
     * With a stored document, scans its items for an entry whose object id equals the item id and
     * whose value id is the positive code; without one, trusts the query's InCurrent flag.
     */
    private boolean checkItemInCurrent(Item item) {
        if (_lastDistr != null) {
            MerchendisingItemsCollection cl = _lastDistr.getItems();
            boolean inCurrent = false;
            if (cl != null) {
                Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> iter = cl.iterator();
                while (iter.hasNext()) {
                    Map.Entry<ObjAttributeKey, AttributeValue> entry = iter.next();
                    if (entry.getKey().getObjId().equals(item.id()) && entry.getValue().id() == _positiveExID) {
                        return true;
                    }
                }
            }
            // Reached only when no entry matched or the document has no items, so the result is
            // false.
            return inCurrent;
        } else {
            return item.isInCurrent();
        }
    }

    @Override
    public boolean isDaysToNextVisitUsed() {
        return false;
    }
}
