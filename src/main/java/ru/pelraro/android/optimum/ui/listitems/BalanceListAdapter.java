/*
 * Fills balance_row rows from BalanceItem entries with the client name, the balance with a
 * currency suffix on a date, the debt, the limit and the days left. A color set on the item
 * overrides both the default name color and the light green used for debt and limit. If the item
 * is null, the view is returned without being filled.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.db.Null;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

public class BalanceListAdapter extends ItemListAdapter {

	public BalanceListAdapter(Context context, IDataSource datasource) {
		super(context, datasource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.balance_row, null);

			holder = new ViewHolder();
			holder.bClient = (TextView) convertView
					.findViewById(R.id.balanceClient);
			holder.bValue = (TextView) convertView
					.findViewById(R.id.balanceValue);
			holder.bDebt = (TextView) convertView.findViewById(R.id.balanceDebt);
			holder.bLimit = (TextView) convertView.findViewById(R.id.balanceLimit);
			holder.daysLeft = (TextView) convertView.findViewById(R.id.daysLeft);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BalanceItem balance = (BalanceItem)getItem(position);

		if (balance != null) {
			// For example, a balance of 1500 becomes the formatted money text, a space and the
			// currency_short string. This is then placed with the date into the
			// balance_value_on_date format.
			StringBuilder sbValue = new StringBuilder();
			sbValue.append(ToString.money(balance.balance)).append(" ")
					.append(getContext().getString(R.string.currency_short));

			// A date equal to the Null.Time marker is shown as today's date instead.
			String s = balance.date.equals(Null.Time) ? ToString
					.date(DateUtil.nowDate()) : ToString.date(balance.date);

			String value = getContext().getString(R.string.balance_value_on_date,
					sbValue.toString(), s);

			holder.daysLeft.setText(String.valueOf(balance.daysLeft));

			// The name starts from the adapter's default text color unless the item carries its
			// own.
			int color = getDefaultTextColor();
			if (balance.color != null) {
				color = balance.color;
			}
			holder.bClient.setText(balance.clientName);
			holder.bClient.setTextColor(color);
			holder.bValue.setText(value);
			holder.bDebt.setText(ToString.money(balance.debt));
			holder.bLimit.setText(ToString.money(balance.limit));

			// Debt and limit have their own default, light green from the theme, which the item
			// color also replaces.
			color = ThemeResources.getColor(R.attr.lightGreenColor);
			if (balance.color != null) {
				color = balance.color;
			}

			holder.bDebt.setTextColor(color);
			holder.bLimit.setTextColor(color);
		}

		return convertView;
	}

	private final class ViewHolder {
		TextView bClient;
		TextView bValue;
		TextView bDebt;
		TextView bLimit;
		TextView daysLeft;
	}
}
