/*
 * Binds document records to rows of a document card, one row per record. A caller passes records
 * through setData, which swaps the backing list and asks the attached list view to redraw. getView
 * then fills a reused or freshly inflated row with the document's title, client, positive sum and
 * relative date.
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
import ru.pelraro.android.optimum.logic.DocumentInfo;

public class ClientDocumentsWidgetAdapter extends BaseAdapter {

    private static final String TITLE_DELIMITER = " #";
    /**
     * Starts empty and is replaced wholesale by setData; it must not be null, because getCount and
     * getItem use it directly.
     */
    private List<DocumentInfo> _documents;
    private Context _context;

    public ClientDocumentsWidgetAdapter(Context context) {
        _context = context;
        _documents = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return _documents.size();
    }

    @Override
    public DocumentInfo getItem(int position) {
        return _documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentInfo item = getItem(position);

        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            itemView = inflater.inflate(R.layout.card_item_docs_list, null);
        }

        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView client = (TextView) itemView.findViewById(R.id.client);
        TextView profit = (TextView) itemView.findViewById(R.id.profit);
        TextView date = (TextView) itemView.findViewById(R.id.date);

        // Type and number are joined by the delimiter, so type "Invoice" and number 42 give
        // "Invoice #42".
        title.setText(item.getTypeDoc() + TITLE_DELIMITER + item.getNumberDoc());
        client.setText(item.getClient());
        double profitValue = item.getSumm();
        // A zero or negative sum hides the field; setting VISIBLE again is needed because a
        // recycled row may have been hidden for an earlier item.
        if (profitValue > 0) {
            profit.setVisibility(View.VISIBLE);
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
            symbols.setGroupingSeparator(' ');
            // Digits are grouped by three with a space, with up to two optional fraction digits:
            // 1234567.891 becomes "1 234 567.89" and 1500.0 becomes "1 500". The decimal mark
            // follows the default locale.
            DecimalFormat decimalFormat = new DecimalFormat("###,###.##", symbols);
            profit.setText(decimalFormat.format(profitValue));
        } else {
            profit.setVisibility(View.GONE);
        }
        // The time is measured against the clock at bind time, with minutes as the finest unit, so
        // the text changes only when the row is bound again.
        date.setText(DateUtils.getRelativeTimeSpanString(item.getDate().getTime(),
                new Date().getTime(), DateUtils.MINUTE_IN_MILLIS));

        return itemView;
    }

    public void setData(List<DocumentInfo> data) {
        _documents = data;
        notifyDataSetChanged();
    }
}
