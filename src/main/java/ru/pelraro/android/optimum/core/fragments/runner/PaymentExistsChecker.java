/*
 * Blocks a payment run when the document holds items and its payment sum for the client context
 * comes back null, showing a one-button "already all paid" dialog (request 1012). Any document
 * that is not an ItemsDocument passes.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;

public class PaymentExistsChecker implements DocumentRunnerFragment.IChecker {
	
	private Document _doc;
	private ClientContext _context;
	
	private Fragment _fragment;

	public PaymentExistsChecker(Fragment fragment, Document doc, ClientContext context) {
		_doc = doc;
		_fragment = fragment;
		_context = context;
	}
	@Override
	public boolean check() {
		// Here a null sum, not a zero one, marks that nothing is left to pay; a sum of zero lets
		// the run continue.
		if (_doc instanceof ItemsDocument && (((ItemsDocument) _doc).calcPaymentSum(_context) == null)) {
			Bundle args = new Bundle();
			args.putInt("message_resid",
					R.string.MSG_ALREADY_ALL_PAYED);
			DialogsFragment
					.oneButtonDialog(_fragment, 1012, args);

			return false;
		}
		return true;
	}

}
