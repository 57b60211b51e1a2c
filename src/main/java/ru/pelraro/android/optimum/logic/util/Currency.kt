/*
 * Caches the currency short name from the database after the first lookup; clearCache makes the
 * next call query again.
 */
package ru.pelraro.android.optimum.logic.util

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.persistent.DbOperations

object Currency {

	private var currencyShortName : String? = null

	@JvmStatic
	fun getCurrencyShortName() : String? {
		if (currencyShortName == null) {
			// A missing row is cached as "-", so the query is not repeated until clearCache is
			// called.
			currencyShortName = PersistentFacade.getInstance().getSingle(String::class.java, DbOperations.getCurrencyShortName())?: "-"
		}

		return currencyShortName
	}

	@JvmStatic
	fun clearCache() {
		currencyShortName = null
	}
}
