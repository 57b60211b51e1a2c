/*
 * Lets a moneyback run continue only when the source document is an Invoice and a moneyback order
 * built from it has something in its storage. A document of any other type is logged as a warning
 * and blocked without a dialog. An Invoice whose order comes out empty shows a one-button "nothing
 * to moneyback" dialog (request 1011). Both of those cases return false.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;

public class MoneybackAmountChecker implements DocumentRunnerFragment.IChecker {

	private static final String TAG = "MoneybackAmountChecker";

	private Document _doc = null;
	private Fragment _fragment = null;

	public MoneybackAmountChecker(Fragment fragment, Document doc) {
		_doc = doc;
		_fragment = fragment;
	}

	@Override
	public boolean check() {
		// ret starts false, so every path except a non-empty Invoice blocks the run.
		boolean ret = false;
		if (_doc instanceof Invoice)
		{
			if (!isDocumentEmpty((Invoice)_doc))
			{
				ret = true;
			}
			else
			{
				Bundle args = new Bundle();
				args.putInt("message_resid", R.string.MSG_NOTHING_TO_MONEYBACK);
				DialogsFragment.oneButtonDialog(_fragment, 1011, args);
			}
		}
		else
		{
			Logger.warn(TAG, "Could not make Moneyback based on document %s. It has inproper type. Must be Invoice.", _doc);
		}
		return ret;
	}

	private boolean isDocumentEmpty (Invoice invoice)
	{
		// A whole moneyback order is built only to test whether its storage is empty, and the
		// object is dropped after the test.
		return Documents.createMoneybackOrder(invoice).storage().isEmpty();
	}
}
