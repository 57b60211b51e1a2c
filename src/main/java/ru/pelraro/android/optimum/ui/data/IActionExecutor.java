/*
 * Callbacks a caller raises while running an action: a client debt found (with the data for the
 * next action and whether it may continue), a move to a script or document, a range error, and
 * document-type blocks or license warnings.
 */
package ru.pelraro.android.optimum.ui.data;

import java.util.List;

import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.scripts.Script;

	public interface IActionExecutor {
		void onClientHaveDebt(List<DocumentDebt> debts, ActionContext.Data nextActionData, boolean canContinue);
		void gotoScript(Script script);
		void gotoDocument(SessionContext document);
		void onRangeException(RangeException ex);
		void onDocumentTypeBlocked();
		void onDocumentTypeBlockedByLicense();
		void onDocumentTypeWarningByLicense(boolean canPass);
	}
