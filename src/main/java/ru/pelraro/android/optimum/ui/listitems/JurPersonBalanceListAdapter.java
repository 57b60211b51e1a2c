/*
 * Shows a client's balance history: each JurPersonBalanceItem becomes a row with its date,
 * balance, debt and limit, formatted by ToString. Rows reuse a ViewHolder stored in the view's
 * tag. Debt and limit are colored red when the debt is over the limit and green otherwise.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

/**
 * Адаптер для отображения истории баланса клиента.
 *
 */
public class JurPersonBalanceListAdapter extends ItemListAdapter {
    private final Context _context;

    public JurPersonBalanceListAdapter(Context context, IDataSource datasource) {
        super(context, datasource);
        
        this._context = context;
    }

    /**
     * Holds the text views of one row, looked up once per inflated row.
     */
    class ViewHolder {
        TextView bDate;
        TextView bValue;
        TextView bDebt;
        TextView bLimit;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;
        
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.balance_jurperson, null);
            
            holder = new ViewHolder();
            
            holder.bDate = (TextView)convertView.findViewById(R.id.balanceDate);
            holder.bValue = (TextView)convertView.findViewById(R.id.balanceValue);
            holder.bDebt = (TextView)convertView.findViewById(R.id.balanceDebt);
            holder.bLimit = (TextView)convertView.findViewById(R.id.balanceLimit);
            
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Items from the data source must be JurPersonBalanceItem.
        JurPersonBalanceItem balance = (JurPersonBalanceItem) getItem(position);
        
        holder.bDate.setText(ToString.date(balance.date));
        holder.bValue.setText(ToString.money(balance.balance));
        holder.bDebt.setText(ToString.money(balance.debt));
        holder.bLimit.setText(ToString.money(balance.limit));
        
        int color = 0;
        
        // Only a debt strictly above the limit is red: debt 150 with limit 100 is red, while debt
        // 100 with limit 100 is green. The color is set on every bind, so a recycled row never
        // keeps the previous row's color.
        if (balance.debt > balance.limit) {
            color = ThemeResources.getColor(R.attr.redColor);
        }
        else {
            color = ThemeResources.getColor(R.attr.greenColor);
        }

        holder.bDebt.setTextColor(color);
        holder.bLimit.setTextColor(color);

        return convertView;
    }

}
