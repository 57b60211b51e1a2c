/*
 * Checks a scanned marking code against the current session and records it on a matching document
 * line. processCode looks up the candidate products for the code. For each candidate it checks
 * that marking is enabled, may reject a code already present in any document, and walks the
 * session's item documents to find a line for the product with room for one more unit. The first
 * line with room receives a marking attribute, and its product and document ids are returned.
 * Failures are raised only for the last candidate, so earlier candidates fall through to the next.
 */
package ru.pelraro.android.optimum.core.marking.logic;

import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.marking.other.MarkingScanException;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.common.LogicService;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.marking.MarkObjId;
import ru.pelraro.android.optimum.logic.marking.MarkingAttributeKey;
import ru.pelraro.android.optimum.logic.marking.MarkingHelper;
import ru.pelraro.android.optimum.logic.states.Session;

public class ScanHelper {

	/**
	 * Возвращает true, если код уже был отсканирован в указанном документе
	 */
	public static boolean findCodeInScanned(String code, ItemsDocument doc) {

		// Deleted entries are skipped, so a code whose attribute was deleted is no longer treated
		// as already scanned.
		Iterator<IAttributesCollection.Item<MarkingAttributeKey>> it = doc.getMarkingCollection().entries();
		IAttributesCollection.Item<MarkingAttributeKey> item;
		while (it.hasNext()) {
			item = it.next();
			if (!item.isDeleted() && item.value().getText().equals(code)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Обработка отсканированного кода маркировки.
	 * @param code код маркировки
	 * @param session текущая сессия (заявка)
	 * @return при успешной маркировке возвращает ключ (продукт и документ) позиции, маркировка которой изменилась
	 * @throws MarkingScanException
	 */
	public static ScanResultKey processCode(MarkingCode code, Session session)
			throws MarkingScanException {

		List<MarkingCodeProduct> products = MarkingCodeProduct.findProductByCodeAndMpr(code.getCode(),
				code.getMpr());
		if (products.isEmpty()) {
			//код не распознан
			throw new MarkingScanException(LogicService.getString(R.string.msg_marking_product_notfound), true, true);
		}

		Iterator<MarkingCodeProduct> iterator = products.iterator();
		while (iterator.hasNext()) {
			MarkingCodeProduct data = iterator.next();
			// Called at the start of every candidate, before isSTINLogic is read for that
			// candidate.
			code.resetLogic();
			if (!MarkingHelper.getInstance().isMarkingEnable(data.product().id())) {
				//товар из маркировки не разрешен
				if (!iterator.hasNext()) {
					//других вариантов быть не может
					throw new MarkingScanException(LogicService.getString(R.string.msg_marking_product_type_not_selected), true, true);
				}
				continue;
			}

			//проверка на отсутствие кода в любом документе заявки
			if (code.isSTINLogic()) {
				// The duplicate check uses the full code and covers every items document in the
				// session, not only the one that would receive the code.
				for (Document doc : session) {
					if (doc instanceof ItemsDocument) {
						ItemsDocument items = (ItemsDocument) doc;
						if (findCodeInScanned(code.getFullCode(), items)) {
							throw new MarkingScanException(LogicService.getString(R.string.msg_marking_code_already_scanned), true, true);
						}
					}
				}
			}
			// These flags summarise all documents for this candidate: docitemNotFound stays true
			// only if no document had a line for it, isMarkingFull stays true only if every
			// matching line was exactly full, and isUnitTypeFull is set when a line had room but
			// less than one unit at this rate.
			boolean docitemNotFound = true;
			boolean isMarkingFull = true;
			boolean isUnitTypeFull = false;
			for (Document doc : session) {

				if (!(doc instanceof ItemsDocument))
					continue;
				ItemsDocument items = (ItemsDocument) doc;
				DocumentItem item = null;

				for (DocumentItem i : items.getItems()) {
					// Only the first line with a matching product id is considered in each
					// document.
					if (i.getItemId() == data.getIid()) {
						item = i;
						break;
					}
				}
				if (item == null)
					continue;

				int scannedTotal = MarkingHelper.calculateScanned(data.product().id(), items);

				if (item.getAmount() == scannedTotal) {
					docitemNotFound = false;
				} else if (item.getAmount() < (scannedTotal + data.getRate())) {
					docitemNotFound = false;
					isMarkingFull = false;
					isUnitTypeFull = true;
				} else {

					// добавляем атрибут
					items.getMarkingCollection().addValue(
							4107,
							data.getUnitItemId(), data.getRate(),
							new MarkObjId(data.product().id()),
							new AttributeValue(code.getFullCode()));

					// Success returns immediately, so at most one document receives the attribute.
					return new ScanResultKey(data.getIid(), items.getId().id());
				}
			}			

			// The checks run in this order, so a missing line is reported before a full one, and a
			// full one before a unit mismatch.
			if (docitemNotFound) {
				if (!iterator.hasNext()) {
					throw new MarkingScanException(LogicService.getString(R.string.msg_docitem_not_found), true, true);
				}
			} else if (isMarkingFull) {
				if (!iterator.hasNext()) {
					throw new MarkingScanException(LogicService.getString(R.string.msg_marking_is_full), true, true);
				}
			} else if (isUnitTypeFull) {
				if (!iterator.hasNext()) {
					throw new MarkingScanException(LogicService.getString(R.string.msg_marking_scan_wrong_unit_type), true, true);
				}
			}
		}
		return null;
	}
}
