/*
 * Static entry points that pack launch parameters into a Bundle under the KEY_* constants and open
 * a DocumentRunnerFragment with it as a temporary fragment on the given activity. Each public
 * method writes a distinct combination of keys, and DocumentRunnerFragment.parseArguments uses
 * that combination to choose its mode. Every path ends in startDocument, which drops a request
 * that arrives less than DELAY milliseconds after the last accepted one. The time of the last
 * accepted start is static state shared by all callers, and invalidateLastOpenTime clears it.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.baseui.activity.BaseActivity;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DocumentRunner {
	/**
	 * Minimum gap in milliseconds between two accepted starts, compared against
	 * System.currentTimeMillis differences.
	 */
	private static final long DELAY = 3000;

	public static final String KEY_CLIENT_ID = "key_client_id";
	public static final String KEY_DOCUMENT_ID = "key_document_id";
	public static final String KEY_DOCUMENT_TYPE = "key_document_type";
	public static final String KEY_ROUTE_DATE = "key_route_date";
	/**
	 * No method here writes this key; the fragment reads it with a default of true for client and
	 * sample documents and false for agent documents.
	 */
	public static final String KEY_NEED_MILLAGE = "key_need_millage";

	public static final String KEY_PAYMENT_DOCUMENT_ID = "key_payment_document_id";
	public static final String KEY_PAYMENT_MASTERFID = "key_payment_masterfid";
	public static final String KEY_PAYMENT_SUMMA = "key_payment_summa";
	public static final String KEY_PAYMENT_DOCUMENTS = "key_payment_documents";
	
	public static final String KEY_MONEYBACK_DOCUMENT_ID = "key_moneyback_document_id";
	public static final String KEY_MONEYBACK_MASTERFID = "key_moneyback_masterfid";

	public static final String KEY_INNER_DOCUMENT_TYPE = "key_inner_document_type";

	public static final String KEY_SAMPLE_CLIENT_ID = "key_sample_client_id";
	public static final String KEY_SAMPLE_DOCUMENT_ID = "key_sample_document_id";
	public static final String KEY_SAMPLE_MASTERFID = "key_sample_masterfid";
	public static final String KEY_SAMPLE_DOCUMENT_TYPE = "key_sample_document_type";

	public static final String KEY_RECOMMENDED = "key_recommended";
	public static final String KEY_MASTERFID = "key_masterfid";
	public static final String KEY_READONLY = "key_readonly";
	public static final String KEY_AGENT_ID = "key_agent_id";
	public static final String KEY_SCRIPT_ID = "key_script_id";
	public static final String KEY_PROMOTION_ID = "key_promotion_id";

	public static final String KEY_RESTORING = "key_restoring";
	public static final String KEY_RESTORE_EXIST = "key_restore_exist";

	/**
	 * Wall-clock time of the last accepted start, 0 until the first one; read and written only
	 * inside the synchronized startDocument, apart from the reset below.
	 */
	private static long _lastOpen;

	/**
	 * With _lastOpen at 0 the measured gap equals the current epoch time, so the next start is
	 * accepted.
	 */
	public static void invalidateLastOpenTime() {
		_lastOpen = 0;
	}

	public static void create(BaseActivity activity, int clientId, int docType,
			boolean recommended) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_CLIENT_ID, clientId);
		arguments.putInt(KEY_DOCUMENT_TYPE, docType);
		// Stamps the creation moment so the fragment builds the route for this date rather than
		// for the moment it parses the arguments.
		arguments.putLong(KEY_ROUTE_DATE, DateUtils.now().getTime());
		arguments.putBoolean(KEY_RECOMMENDED, recommended);
		startDocument(activity, arguments);
	}

	public static void createInner(BaseActivity activity, int docType) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_INNER_DOCUMENT_TYPE, docType);
		startDocument(activity, arguments);
	}

	public static void createPayment(BaseActivity activity, Document.ID docId,
			int clientId, Double summa) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_PAYMENT_DOCUMENT_ID, docId.id());
		arguments.putInt(KEY_PAYMENT_MASTERFID, docId.agentId());
		arguments.putInt(KEY_CLIENT_ID, clientId);
		// With a null summa the key is left out, so the fragment cannot tell an omitted amount
		// from any other.
		if (summa != null) {
			arguments.putDouble(KEY_PAYMENT_SUMMA, summa.doubleValue());
		}
		startDocument(activity, arguments);
	}

	public static void createSeveralPayments(BaseActivity activity,
			int clientId, ArrayList<DocumentDebt> debts) {
		Bundle arguments = new Bundle();
		// Only debts whose canPay() is true go into the map, keyed by document id. If none
		// qualify, an empty map is still sent, and the fragment only checks that the key is
		// present.
		HashMap<Document.ID, Double> debtsMap = new HashMap<Document.ID, Double>();
		for (DocumentDebt debt : debts) {
			if (debt.canPay()) {
				debtsMap.put(debt.getId(), debt.debt());
			}
		}
		arguments.putSerializable(KEY_PAYMENT_DOCUMENTS, debtsMap);
		arguments.putInt(KEY_CLIENT_ID, clientId);
		startDocument(activity, arguments);
	}
	
	public static void createMoneyback(BaseActivity activity,
			Document doc) {
		Bundle arguments = new Bundle();
		// The client comes from the source document itself, not from a separate argument.
		arguments.putInt(KEY_MONEYBACK_DOCUMENT_ID, doc.getId().id());
		arguments.putInt(KEY_MONEYBACK_MASTERFID, doc.getId().agentId());
		arguments.putInt(KEY_CLIENT_ID, doc.getClient().id());
		startDocument(activity, arguments);
	}

	public static void createAgentRelated(BaseActivity activity, int agentId,
			int docType) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_DOCUMENT_TYPE, docType);
		arguments.putInt(KEY_AGENT_ID, agentId);
		startDocument(activity, arguments);
	}

	public static void createByPromotion(BaseActivity activity, int clientId,
			int docType, int promotionId) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_DOCUMENT_TYPE, docType);
		arguments.putInt(KEY_CLIENT_ID, clientId);
		arguments.putInt(KEY_PROMOTION_ID, promotionId);
		startDocument(activity, arguments);
	}

	public static void view(BaseActivity activity, Document.ID docId) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_DOCUMENT_ID, docId.id());
		arguments.putInt(KEY_MASTERFID, docId.agentId());
		// A read-only request makes the fragment skip every checker and go straight to the
		// document view.
		arguments.putBoolean(KEY_READONLY, true);
		startDocument(activity, arguments);
	}

	public static void edit(BaseActivity activity, Document.ID docId) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_DOCUMENT_ID, docId.id());
		arguments.putInt(KEY_MASTERFID, docId.agentId());
		arguments.putBoolean(KEY_READONLY, false);
		// Editing always clears the recommended flag.
		arguments.putBoolean(KEY_RECOMMENDED, false);
		startDocument(activity, arguments);
	}

	public static void sample(BaseActivity activity, Document.ID docId, int clientId,
			int documentType) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_SAMPLE_DOCUMENT_ID, docId.id());
		arguments.putInt(KEY_SAMPLE_MASTERFID, docId.agentId());
		arguments.putInt(KEY_SAMPLE_CLIENT_ID, clientId);
		arguments.putInt(KEY_SAMPLE_DOCUMENT_TYPE, documentType);
		startDocument(activity, arguments);
	}

	public static void script(BaseActivity activity, int clientId,
			int scriptId) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_CLIENT_ID, clientId);
		arguments.putInt(KEY_SCRIPT_ID, scriptId);
		startDocument(activity, arguments);
	}

	public static void restore(BaseActivity activity) {
		Bundle arguments = new Bundle();
		// KEY_RESTORING is the first key parseArguments tests, so no other key could change the
		// mode.
		arguments.putBoolean(KEY_RESTORING, true);
		startDocument(activity, arguments);
	}

	private synchronized static void startDocument(BaseActivity activity,
			Bundle arguments) {

		// Example: the last accepted start was at 10000 ms. A call at 12000 gives a delay of 2000,
		// which is dropped and logged. A call at 13000 gives a delay of 3000, which is accepted. A
		// negative delay, from a clock moved backwards, is also accepted.
		long now = System.currentTimeMillis();
		long delay = now - _lastOpen;
		if (delay >= 0 && delay < DELAY) {
			Logger.error("DocumentRunner",
					"Prevent double start DocumentViewActivity");
			return;
		}

		// Only accepted starts move the window, so repeated rejected taps do not extend it.
		_lastOpen = now;

		activity.openTemporaryFragment(
				DocumentRunnerFragment.getInstance(arguments));
	}

}
