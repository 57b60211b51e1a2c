/*
 * Adapter for the documents dashboard card. Each row shows the document type and number, the
 * client, the sum grouped in thousands by spaces, and the date as time relative to now. The sum is
 * hidden when it is not positive. setData swaps in a new list and triggers a redraw.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.adapter;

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

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.DocumentInfo;

public class DocumentsWidgetAdapter extends BaseAdapter
{
    /**
     * Joins type and number in the title: a type "Invoice" and number "42" give "Invoice #42".
     */
    private static final String TITLE_DELIMITER = " #";

    private Context _context;
    private List<DocumentInfo> _documents;

    public DocumentsWidgetAdapter(Context context)
    {
        _context = context;
        _documents = new ArrayList<>();
    }

    @Override
    public int getCount()
    {
        return _documents.size();
    }

    @Override
    public DocumentInfo getItem(int position)
    {
        return _documents.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container)
    {
        DocumentInfo doc = getItem(position);

        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(_context);
            convertView = inflater.inflate(R.layout.card_item_docs_list, null);
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
        TextView clientTextView = (TextView) convertView.findViewById(R.id.client);
        TextView profitTextView = (TextView) convertView.findViewById(R.id.profit);
        TextView dateTextView = (TextView) convertView.findViewById(R.id.date);

        titleTextView.setText(doc.getTypeDoc() + TITLE_DELIMITER + doc.getNumberDoc());
        clientTextView.setText(doc.getClient());

        // A zero or negative sum hides the sum field. Visibility is set in both branches because a
        // recycled row may still hold the state of the previous row.
        double profitValue = doc.getSumm();
        DecimalFormat df;
        if (profitValue > 0)
        {
            profitTextView.setVisibility(View.VISIBLE);
            // The pattern gives at most two fraction digits, drops trailing zeros, and groups by
            // three with a space, using the locale's decimal separator: 1234567.891 becomes "1 234
            // 567.89" and 1500.5 becomes "1 500.5".
            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
            decimalFormatSymbols.setGroupingSeparator(' ');
            df = new DecimalFormat("###,###.##", decimalFormatSymbols);
            profitTextView.setText(df.format(profitValue));
        }
        else
            profitTextView.setVisibility(View.GONE);

        // A minimum resolution of one minute means spans under a minute are reported in minutes,
        // not seconds. Longer spans move to hours or days. getDate must not return null.
        dateTextView.setText(DateUtils.getRelativeTimeSpanString(doc.getDate().getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS));

        return convertView;
    }

    public void setData(List<DocumentInfo> documents)
    {
        // Keeps the caller's list, not a copy, so it must not be null when getCount is called.
        _documents = documents;
        notifyDataSetChanged();
    }
}
