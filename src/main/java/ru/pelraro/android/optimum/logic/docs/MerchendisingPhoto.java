/*
 * Photo report for merchandising whose items are the document's attachments rather than a separate
 * collection. Content attributes are kept in their own lazily created
 * MerchendisingItemsCollection. A sample copy is flagged with the sample-document attribute.
 * Realogram and planogram types never report changes, and the document always identifies itself as
 * a merchandising photo.
 */
package ru.pelraro.android.optimum.logic.docs;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс для фотоотчета по мерчендайзингу.
 */
public class MerchendisingPhoto extends
		BaseMerchandising<DocumentAttachmentsCollection> {

	private static final long serialVersionUID = 1L;

	// #region public functions

	@Override
	public DocumentAttachmentsCollection getItems() {
		// Items and attachments are the same collection, so adding an attachment changes what
		// isEmpty and getItems see.
		return super.getAttachments();
	}

	@Override
	public boolean isEmpty() {
		return (getItems().size() == 0);
	}

	@Override
	public MerchendisingPhoto sample(Person agent, Person firm) {
		MerchendisingPhoto doc = (MerchendisingPhoto) super.sample(agent, firm);

		doc.getAttributes().setValue(
				new AttributeKey(Attributes.ID.ATTR_SAMPLE_DOC),
				new AttributeValue(true));
		return doc;
	}

	/**
	 * If setContentAttributes stored null, the next call here replaces it with a new empty
	 * collection.
	 */
	public MerchendisingItemsCollection getContentAttributes() {
		if (_contentAttrs == null) {
			_contentAttrs = new MerchendisingItemsCollection();
		}
		return _contentAttrs;
	}

	public void setContentAttributes(MerchendisingItemsCollection attrs) {
		_contentAttrs = attrs;
	}

	@Override
	public boolean isChanged() {

		// For realogram and planogram types the base change tracking is bypassed and false is
		// returned regardless of edits.
		if (type().isRealogram() || type().isPlanogram()) {
			return false;
		} else {
			return super.isChanged();
		}
	}

	@Override
	public boolean isMerchandisingPhoto() {
		return true;
	}

	// #endregion

	// #region private fields

	private MerchendisingItemsCollection _contentAttrs;

	// #endregion

}
