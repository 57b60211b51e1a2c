/*
 * Shows the balance details of a legal person under its own header layout. Left navigation returns
 * to the previous screen through the data controller.
 */
package ru.pelraro.android.optimum.ui;

import android.os.Bundle;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.data.JurPersonBalanceDataController;
import ru.pelraro.android.optimum.ui.listitems.JurPersonBalanceListAdapter;

public class JurPersonBalanceActivity extends BalanceDetailActivity {
	private JurPersonBalanceDataController dc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createActivityCaption(
				getString(R.string.balance_jur_activity), 0, 2);

		dc = (JurPersonBalanceDataController)getDataController();

		setListAdapter(new JurPersonBalanceListAdapter(this, dc));
	}

	/**
	 * Hook that places the header layout as the content view.
	 */
	@Override
	protected void setContent() {
		setContentView(R.layout.balance_jurperson_header);
	}

	@Override
	protected boolean onNavigationLeft() {
		dc.goBack();
		return true;
	}

}
