/*
 * Adapts a Document to IConditionSubject so conditions can query it: ids and attribute collections
 * of the payment type, price list, document type, client, owner firm, agent and juridical person,
 * plus item and merchandising lines. When the document lacks a part, id getters return -1 and
 * collection getters return null, so callers must check both. Payment type and price list
 * attributes are loaded through the persistence facade by ObjId. getSession and getActions split
 * the document's session into other documents wrapped as subjects and SaleAction documents
 * returned as used conditions.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionUsed;

public class ConditionSubject implements IConditionSubject {

	/**
	 * Every getter reads this document on each call; nothing is cached.
	 */
	private Document _doc;

	public ConditionSubject(Document doc) {
		_doc = doc;
	}

	@Override
	@Deprecated
	public Document doc() {
		return _doc;
	}

	@Override
	public int getPaymentTypeId() {
		// Only items documents carry a payment type; any other document yields -1.
		if (_doc.isItemsDocument())
			return ((ItemsDocument) _doc).getPaymentTypeId();

		return -1;
	}

	@Override
	public IAttributesCollection<AttributeKey> getPaymentTypeAttributes() {
		final int id = getPaymentTypeId();

		// Ids of 0 or below, including the -1 fallback, load nothing and give null.
		if (id > 0)
			return PersistentFacade.getInstance().get(
					EntityAttributesCollection.class,
					new ObjId(13, id));

		return null;
	}

	@Override
	public int getDocumentTypeId() {
		return _doc.getType();
	}

	@Override
	public IAttributesCollection<AttributeKey> getDocumentTypeAttributes() {
		return _doc.type().attributes();
	}

	@Override
	public int getPriceListId() {
		// Same rule as the payment type: non-items documents yield -1, which
		// getPriceListAttributes then turns into null.
		if (_doc.isItemsDocument())
			return ((ItemsDocument) _doc).getPriceListId();

		return -1;
	}

	@Override
	public IAttributesCollection<AttributeKey> getPriceListAttributes() {
		final int id = getPriceListId();

		if (id > 0)
			return PersistentFacade.getInstance().get(
					EntityAttributesCollection.class,
					new ObjId(12, id));

		return null;
	}

	@Override
	public int getClientId() {
		// A document with no client gives -1 here and null from getClientAttributes; owner, agent
		// and juridical getters below follow the same pattern.
		Person person = _doc.getClient();

		return person != null ? person.id() : -1;
	}

	@Override
	public IAttributesCollection<AttributeKey> getClientAttributes() {
		Person person = _doc.getClient();

		return person != null ? person.attributes() : null;
	}

	@Override
	public int getOwnerId() {
		Person person = _doc.getOwnFirm();

		return person != null ? person.id() : -1;
	}

	@Override
	public IAttributesCollection<AttributeKey> getOwnerAttributes() {
		Person person = _doc.getOwnFirm();

		return person != null ? person.attributes() : null;
	}

	@Override
	public int getAgentId() {
		Person person = _doc.getAgent();

		return person != null ? person.id() : -1;
	}

	@Override
	public IAttributesCollection<AttributeKey> getAgentAttributes() {
		Person person = _doc.getAgent();

		return person != null ? person.attributes() : null;
	}

	@Override
	public int getJuridicalId() {
		Person person = _doc.getJuridicalPerson();

		return person != null ? person.id() : -1;
	}

	@Override
	public IAttributesCollection<AttributeKey> getJuridicalAttributes() {
		Person person = _doc.getJuridicalPerson();

		return person != null ? person.attributes() : null;
	}

	@Override
	public IAttributesCollection<AttributeKey> getDocumentAttributes() {
		return _doc.getAttributes();
	}

	@Override
	public DocumentItemsCollection getItems() {
		if (_doc.isItemsDocument())
			return ((ItemsDocument) _doc).getItems();

		return null;
	}

	@Override
	public MerchendisingItemsCollection getMerch() {
		// Merchandising is tested first; an items document supplies its merch() collection
		// instead, and any other document gets null.
		if (_doc.isMerchandising())
			return ((Merchandising) _doc).getItems();
		else if (_doc.isItemsDocument())
			return ((ItemsDocument) _doc).merch();

		return null;
	}

	@Override
	public ArrayList<IConditionSubject> getSession() {
		final ArrayList<IConditionSubject> result = new ArrayList<IConditionSubject>();
		// The subject itself always comes first, so the list is never empty even without a
		// session.
		result.add(this);

		if (_doc.session() != null) {
			for (Document doc : _doc.session()) {
				// Identity comparison skips the wrapped document if the session also holds it;
				// sale actions are left for getActions.
				if (doc != _doc && !(doc instanceof SaleAction))
					result.add(new ConditionSubject(doc));
			}
		}

		return result;
	}

	@Override
	public ArrayList<IConditionUsed> getActions() {
		final ArrayList<IConditionUsed> result = new ArrayList<IConditionUsed>();

		// A null session gives an empty list, not null.
		if (_doc.session() != null) {
			for (Document doc : _doc.session()) {
				// Keeps only sale actions other than this document, converted through
				// SaleAction.cast.
				if (doc != _doc && doc instanceof SaleAction)
					result.add(SaleAction.cast(doc));
			}
		}

		return result;
	}

}
