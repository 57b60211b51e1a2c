/*
 * POSM document whose inventory amounts come either from its own items (type 234) or, for types
 * 231 to 233, from its master POSM document, which is cached after the first successful lookup.
 * The type group is always type 234, kept behind a soft reference so it can be reloaded after
 * garbage collection clears it. Column captions are chosen per type from string resources.
 */
package ru.pelraro.android.optimum.logic.docs;

import android.content.Context;

import java.lang.ref.SoftReference;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PosmDocument extends Merchandising {

	private static final long serialVersionUID = 1L;
	private SoftReference<DocumentType> _documentTypeGroup;
	private PosmDocument _masterPosmDocument;

	// ---------------------------------------------------------------------
	// Properties

	@Override
	public DocumentType documentTypeGroup() {
		DocumentType dt = null;
		if (_documentTypeGroup != null) {
			dt = _documentTypeGroup.get();
		}

		// Reached on the first call or after the soft reference was cleared; the looked-up type is
		// wrapped in a new reference each time.
		if (dt == null) {
			// TODO: remove hardcode
			int id = 234;
			dt = DocumentType.get(id);
			_documentTypeGroup = new SoftReference<DocumentType>(dt);
		}
		return dt;
	}

	public double getInventoryAmount(int itemId, int itemAgentId) {
		switch (getType()) {
		case 231: // установка
		case 232: // снятие
		case 233: // ввод остатков
			// for filling table
			PosmDocument masterDoc = getMasterPosmDocument();
			if (masterDoc != null) {
				return masterDoc
						.getInventoryAmount(itemId, itemAgentId);
			}
			return 0.0;

		case 234: // инвентаризация POSM
			// Looked up by item id together with agent id; a missing value yields 0.
			final AttributeValue value = getItems().getFirstValue(Attributes.ID.ATTR_INVENTORY_AMOUNT,
					new ObjId(itemId, itemAgentId));

			return value != null ? value.getDouble() : 0.0f;

		default:
			return 0.0;
		}
	}

	public String getInventoryAmountColumnCaption(Context context) {
		switch (getType()) {
		case 231:
			return context
					.getString(R.string.posm_amount_caption);
		case 233: // ввод остатков
			return context
					.getString(R.string.posm_accounting_amount_caption);
		case 232:
			return context
					.getString(R.string.posm_dismantling_amount_caption);
		// Types without a caption, including 234, get an empty string.
		default:
			return "";
		}
	}

	public PosmDocument getMasterPosmDocument() {
		if (_masterPosmDocument == null) {
			final Document masterDoc = master();
			if (masterDoc instanceof PosmDocument) {
				_masterPosmDocument = (PosmDocument) masterDoc;
			} else {
				// A non-POSM or absent master is not cached, so master() is asked again on the
				// next call; once a master is cached, it is kept even if the master changes later.
				return null;
			}
		}
		return _masterPosmDocument;
	}
}
