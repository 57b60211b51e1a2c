/*
 * Ranks products in a top products card. Each row shows the product's 1-based place, its title,
 * and either its total cost or its total quantity. A saved card preference picks cost or quantity
 * for each row, so changing the setting changes the rows on their next bind without new data.
 * setData swaps in the data's product list and redraws.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.data.TopProductsWidgetData;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public class TopProductsWidgetAdapter extends BaseAdapter {

    private List<TopProductsWidgetData.ProductItem> _products;
    private final Context _context;

    public TopProductsWidgetAdapter(Context context) {
        _products = new ArrayList<>();
        _context = context;
    }

    @Override
    public int getCount() {
        return _products.size();
    }

    @Override
    public TopProductsWidgetData.ProductItem getItem(int position) {
        return _products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopProductsWidgetData.ProductItem item = getItem(position);

        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            itemView = inflater.inflate(R.layout.card_item_top_products_list, null);
        }

        TextView index = (TextView) itemView.findViewById(R.id.index);
        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView rate = (TextView) itemView.findViewById(R.id.rate);

        // Position 0 shows "1"; the order of the list from setData is the ranking.
        index.setText(String.valueOf(position + 1));
        title.setText(item.getTitle());
        
        // 5013 is the id of the top products card
        DashboardCardPrefs prefs = new DashboardCardPrefs(5013);
        // The preference is read on every bind rather than cached, so the choice is current
        // whenever a row is drawn. A missing setting means quantity.
        boolean isRatingByCost = prefs.getBoolean("key_rating_by_cost", false);
        if (isRatingByCost) {
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
            symbols.setGroupingSeparator(' ');
            // A cost of 1250000.5 prints as "1 250 000.5", and the decimal mark follows the
            // default locale.
            DecimalFormat decimalFormat = new DecimalFormat("###,###.##", symbols);
            rate.setText(decimalFormat.format(item.getCostTotal()));
        } else {
            // The quantity total fills the placeholder of the quantity string resource.
            rate.setText(_context.getString(R.string.quantity, item.getQuantityTotal()));
        }

        return itemView;
    }

    public void setData(TopProductsWidgetData data) {
        // The data's list becomes the backing list directly and must not be null.
        _products = data.getProducts();
        notifyDataSetChanged();
    }

}
