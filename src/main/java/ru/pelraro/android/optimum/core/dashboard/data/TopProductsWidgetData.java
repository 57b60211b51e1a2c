/*
 * Loads the agent's top products for the period chosen for dashboard card 5013. A boolean card
 * preference decides the ratingByCost flag passed to the query. init builds a single
 * TopProductsQuery from the period start, the end passed through DateUtils.dateEnd and that flag,
 * runs it through PersistentFacade, and keeps the collected ProductItem list. The list is null
 * until init runs, and isEmpty treats that as empty.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class TopProductsWidgetData extends InitableImpl {

    /**
     * Preference key for the ratingByCost flag. init reads it from the card 5013 preferences and
     * falls back to false when it is unset.
     */
    public static final String KEY_RATING_BY_COST = "key_rating_by_cost";

    private List<ProductItem> _products;

    public TopProductsWidgetData() {
    }

    @Override
    public void init(Bundle extras) {
        DashboardCardPrefs prefs = new DashboardCardPrefs(5013);
        int dateType = prefs.getInt("period");
        DatePeriod period = DatePeriod.create(dateType);
        boolean showByCost = prefs.getBoolean(KEY_RATING_BY_COST, false);
        int agentId = Persons.getAgentId();
        TopProductsQuery query =
                new TopProductsQuery(agentId, period.getStart(), DateUtils.dateEnd(period.getEnd()), showByCost);
        PersistentFacade.getInstance().execQuery(query);
        _products = query.getProducts();
    }

    public List<ProductItem> getProducts() {
        return _products;
    }

    public boolean isEmpty() {
        return _products == null || _products.isEmpty();
    }

    /**
     * The query is built once in the constructor. handleRecord then appends one ProductItem per
     * row, keeping the order the query returns.
     */
    private static class TopProductsQuery extends QueryMapper {

        private final DbOperation query;
        private final List<ProductItem> products;

        TopProductsQuery(int agentId, Date start, Date end, boolean ratingByCost) {
            query = DbOperations.getTopProducts(agentId, start, end, ratingByCost);
            products = new ArrayList<>();
        }

        @Override
        protected DbOperation getQuery() {
            return query;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
            // Columns: id, short name, name, cost total, quantity total
            int id = cursor.getInt(0);
            // The name columns may be null. ProductItem stores them unchanged, and its getters
            // substitute empty strings.
            String shortName = cursor.getString(1);
            String name = cursor.getString(2);
            double costTotal = cursor.getDouble(3);
            int quantityTotal = cursor.getInt(4);
            products.add(new ProductItem(id, shortName, name, costTotal, quantityTotal));
            return true;
        }

        List<ProductItem> getProducts() {
            return products;
        }
    }

    public static class ProductItem {
        private final int _id;
        private final String _shortName;
        private final String _name;
        private final double _costTotal;
        private final int _quantityTotal;

        ProductItem(int id, String shortName, String name, double costTotal, int quantityTotal) {
            _id = id;
            _shortName = shortName;
            _name = name;
            _costTotal = costTotal;
            _quantityTotal = quantityTotal;
        }

        public int getId() {
            return _id;
        }

        @NonNull
        public String getShortName() {
            return _shortName != null ? _shortName : "";
        }

        @NonNull
        public String getName() {
            return _name != null ? _name : "";
        }

        @NonNull
        public String getTitle() {
            // Chooses the full or the short name according to the ProductTreeItem.isShowFullName
            // setting.
            return ProductTreeItem.isShowFullName() ? getName() : getShortName();
        }

        public double getCostTotal() {
            return _costTotal;
        }

        public int getQuantityTotal() {
            return _quantityTotal;
        }

    }
}
