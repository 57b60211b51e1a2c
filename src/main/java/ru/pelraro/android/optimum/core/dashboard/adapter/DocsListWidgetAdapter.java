/*
 * Fills rows of a document card from prepared document items. setData replaces the backing list
 * and triggers a redraw. getView writes each item's title, client, positive profit and relative
 * date into a reused or newly inflated row.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.data.DocsListWidgetData;

public class DocsListWidgetAdapter extends BaseAdapter {

    private List<DocsListWidgetData.DocumentItem> _documents;
    private final Context _context;

    public DocsListWidgetAdapter(Context context) {
        _documents = new ArrayList<>();
        _context = context;
    }

    @Override
    public int getCount() {
        return _documents.size();
    }

    @Override
    public DocsListWidgetData.DocumentItem getItem(int position) {
        return _documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each item's own getId, so a handler that receives the id can tell
        // which document was picked.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocsListWidgetData.DocumentItem item = getItem(position);

        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            itemView = inflater.inflate(R.layout.card_item_docs_list, null);
        }

        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView client = (TextView) itemView.findViewById(R.id.client);
        TextView profit = (TextView) itemView.findViewById(R.id.profit);
        TextView date = (TextView) itemView.findViewById(R.id.date);

        title.setText(item.getTitle());
        client.setText(item.getClient());
        double profitValue = item.getProfit();
        // Zero or negative profit hides the field; showing it again is needed because recycled
        // rows may still be GONE from an earlier item.
        if (profitValue > 0) {
            profit.setVisibility(View.VISIBLE);
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
            symbols.setGroupingSeparator(' ');
            // For example, 98765.432 prints as "98 765.43" and 10.5 as "10.5". Fraction digits are
            // optional, and the decimal mark follows the default locale.
            DecimalFormat decimalFormat = new DecimalFormat("###,###.##", symbols);
            profit.setText(decimalFormat.format(profitValue));
        } else {
            profit.setVisibility(View.GONE);
        }
        // The time is relative to the moment of binding, in units no finer than a minute.
        date.setText(DateUtils.getRelativeTimeSpanString(item.getDate().getTime(),
                new Date().getTime(), DateUtils.MINUTE_IN_MILLIS));

        return itemView;
    }

    public void setData(List<DocsListWidgetData.DocumentItem> data) {
        // The given list becomes the backing list itself and must not be null, since getCount
        // reads its size.
        _documents = data;
        notifyDataSetChanged();
    }
}
