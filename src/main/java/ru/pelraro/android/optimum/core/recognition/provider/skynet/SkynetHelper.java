/*
 * Reads planograms and product codes through PersistentFacade and turns them into the engine's
 * model objects. getPlanograms runs one content query per planogram id and turns each row into a
 * planogram SKU. getSku reads one product's code. Both map a code to an engine SKU through
 * findSku, which never asks the engine for a null or empty code.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrodex.optimum.skynet.retail.model.in.OSEPlanogram;
import com.syrodex.optimum.skynet.retail.model.in.OSEPlanogramSKU;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;

/**
 * Builds the recognition engine's input objects (planograms, SKUs) from the app's own tables.
 * An engine SKU is found by its ExID, which is the product's code attribute.
 */
public class SkynetHelper {

	/**
	 * Ids of the planograms linked to the showcase attribute value.
	 */
	public static ArrayList<Integer> getPlanogramsIds(int showcaseValueId) {
		return PersistentFacade.getInstance().getCollection(Integer.class,
				RecognitionDbOperations.getPlanograms(showcaseValueId));
	}

	/**
	 * Engine planograms for the given ids, each with its products in product order; products the
	 * engine has no SKU for are left out. Null ids give null (no planograms).
	 */
	public static List<OSEPlanogram> getPlanograms(List<Integer> planogramsIds) {
		// Null ids give null, while an empty list gives an empty list.
		if (planogramsIds == null) {
			return null;
		}
		final List<OSEPlanogram> planograms = new ArrayList<>();
		for (final Integer planogramId : planogramsIds) {
			final List<OSEPlanogramSKU> skus = new ArrayList<>();
			// One query per planogram, so n ids cost n queries.
			PersistentFacade.getInstance().execQuery(new QueryMapper() {
				@Override
				protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
					// columns: 4 rack_index, 5 shelf_index, 6 facing_x, 7 facing_y, 11 code
					final OSESKU sku = findSku(cursor.getString(11));
					if (sku != null) {
						// Shelf index (column 5) is passed before rack index (column 4), followed
						// by the two facing values.
						skus.add(new OSEPlanogramSKU(sku, cursor.getInt(5), cursor.getInt(4),
								cursor.getInt(6), cursor.getInt(7)));
					}
					return true;
				}

				@Override
				protected DbOperation getQuery() {
					return RecognitionDbOperations.getPlanogramContent(0, planogramId);
				}
			});
			// A planogram is kept even when none of its products were found, and it then has an
			// empty SKU list.
			planograms.add(new OSEPlanogram(skus));
		}
		return planograms;
	}

	/**
	 * Engine SKU of the product, or null if the product has no code or the engine does not know it.
	 */
	public static OSESKU getSku(int iid) {
		// Whatever code comes back goes to findSku, which returns null for a null or empty code.
		final String code = PersistentFacade.getInstance().getSingle(String.class,
				RecognitionDbOperations.getSKU(0, iid));
		return findSku(code);
	}

	private static OSESKU findSku(String code) {
		if (code == null || code.isEmpty()) {
			return null;
		}
		return OSESKU.findByExID(code);
	}
}
