/*
 * Ranks clients in a top clients card. Each row shows the client's 1-based place, title, profit
 * with space-grouped thousands and share as a percentage. setData swaps in the data object's
 * client list and redraws, and getItemId returns each client's own id.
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
import java.util.Locale;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.data.TopClientsWidgetData;

public class TopClientsWidgetAdapter extends BaseAdapter {

    private List<TopClientsWidgetData.ClientItem> _clients;
    private final Context _context;

    public TopClientsWidgetAdapter(Context context) {
        _clients = new ArrayList<>();
        _context = context;
    }

    @Override
    public int getCount() {
        return _clients.size();
    }

    @Override
    public TopClientsWidgetData.ClientItem getItem(int position) {
        return _clients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopClientsWidgetData.ClientItem item = getItem(position);

        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            itemView = inflater.inflate(R.layout.card_item_top_clients_list, null);
        }

        TextView index = (TextView) itemView.findViewById(R.id.index);
        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView profit = (TextView) itemView.findViewById(R.id.profit);
        TextView percentage = (TextView) itemView.findViewById(R.id.percentage);

        // The rank comes from the position, so the order of the list given to setData is the
        // ranking; position 0 shows "1".
        index.setText(String.valueOf(position + 1));
        title.setText(item.getTitle());
        
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(' ');
        // Profit is shown for every row, zero included: 0 prints as "0" and 25300.75 as "25
        // 300.75".
        DecimalFormat decimalFormat = new DecimalFormat("###,###.##", symbols);
        profit.setText(decimalFormat.format(item.getProfit()));
        // One decimal place is shown in the default locale, so 12.34 gives "12.3%".
        percentage.setText(String.format(Locale.getDefault(), "%.1f%%", item.getPercent()));

        return itemView;
    }

    public void setData(TopClientsWidgetData data) {
        // The list is kept as the backing list directly and must not be null.
        _clients = data.getClients();
        notifyDataSetChanged();
    }

}
