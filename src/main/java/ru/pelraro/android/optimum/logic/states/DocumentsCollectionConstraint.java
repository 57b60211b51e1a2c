/*
 * Checks the documents of a collection in reverse order, building for each one a composite
 * Constraint whose parts depend on its type, the script, the required objects and agent
 * attributes. check can resume: when a constraint throws, the iterator, the current document and
 * its constraint are kept, so calling check again first rechecks the failed document and then goes
 * on with the rest. getDocument reports the document being checked, and reset clears the state so
 * the next check starts over on a new iterator.
 */
package ru.pelraro.android.optimum.logic.states;

import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.logic.DocumentAttributesManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.MerchandisingFieldsAccessDirector;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.constraints.AnketRequiredFieldsConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.AttrConditionConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.CalculatedNodesConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.docs.constraints.NotFullConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.ObligatoryConditionsConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.RequiredObjectConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.RestrictionConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.UncompleteSaleActionConstraint;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.recognition.RecognitionConstraint;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentsCollectionConstraint {

	private final Session _session;
	private final MerchandisingFieldsAccessDirector _mfad;
	/**
	 * May be null or empty, in which case merchandising documents get no RequiredObjectConstraint.
	 */
	private final List<ProductTreeItem> _requiredObjects;
	private Iterator<Document> _docsIterator;
	private Constraint _currentConstraint;
	private Document _currentDocument;
    private Script _script;
    /**
     * Passed with the script to Constraints.scriptRequired.
     */
    private int _index;
    private IProductFilter _filter;

	public DocumentsCollectionConstraint(final Session session, final Script script,
			final MerchandisingFieldsAccessDirector mfad,
			final List<ProductTreeItem> requiredObjects, final IProductFilter filter, final int index) {

		_mfad = mfad;
		_requiredObjects = requiredObjects;
		_session = session;
		_script = script;
		_index = index;
		_filter = filter;
		reset();
	}

	/**
	 * Проверяет список документов на валидность
	 * 
	 * @param docs
	 *            Список документов
	 * @throws BusinessLogicException
	 *             Исключение бизнес-логики (использовать getDocument() для
	 *             получения проверяемого документа)
	 */
	public void check(IDocumentsCollection docs) throws BusinessLogicException {
		// Created only when missing, so after an interrupted check a later call keeps walking the
		// old iterator even if a different collection is passed; call reset to switch collections.
		if (_docsIterator == null) {
			_docsIterator = docs.reverseIterator();
		}
		// Set only when an earlier call stopped with an exception; the stored constraint is reused
		// rather than rebuilt.
		if (_currentDocument != null) { // from resume
			checkCurrentDocument();
		}
		while (_docsIterator.hasNext()) {
			// Stored before checking so that when the constraint throws, getDocument returns this
			// document and the next check resumes with it.
			_currentDocument = _docsIterator.next();
			_currentConstraint = createConstraintForDocument(_currentDocument);
			checkCurrentDocument();
		}
	}

	/**
	 * Final because the constructor calls it, so subclasses cannot change what runs during
	 * construction.
	 */
	public final void reset() {
		_docsIterator = null;
		_currentConstraint = null;
		_currentDocument = null;
	}

	/**
	 * Информация о текущем документе, проверяемом Констрейнтом
	 * @return текущий проверяемый документ
	 */
	public Document getDocument() {
		return _currentDocument;
	}
	
	private void checkCurrentDocument() throws BusinessLogicException {
		if (_currentConstraint != null) {
			_currentConstraint.check(_currentDocument);
		}
	}

	private Constraint createConstraintForDocument(Document doc) {
		
		System.currentTimeMillis();
		Constraint constraint = new Constraint();
        
        // Документы, созданные по сценарию, проверяются на соответствие сценарию
        if (_script != null) {
            // Added before the type checks, so recognition, realogram and planogram documents are
            // still checked against the script.
            constraint.add(Constraints.scriptRequired(_script, _index));
        }
		
		// Рекогнишн завершаем отдельным констрейнтом, он далеко не такой
		// как все остальные
		if (doc.type().isRecognition() && RecognitionHelper.hasRecognitionLicense()) {
			constraint.add(new RecognitionConstraint(_script));
			return constraint;
		} else if (doc.type().isRealogram() || doc.type().isPlanogram()){
		    // Без дополнительных проверок
			return constraint;
        }
		
		constraint.add(Constraints.validation(doc));
		constraint.add(Constraints.noItems(doc, _script != null));
		constraint.add(Constraints.amount(doc));
		constraint.add(Constraints.restriction(doc));
		
		if (doc.type().canCreateSaleAction()) {
			constraint.add(new UncompleteSaleActionConstraint(
					_session.getSaleActionsManager()));
		}

		// Assumes every pricing document is an ItemsDocument; any other class makes this cast
		// throw ClassCastException.
		if (doc.isPricing()) {
			ItemsDocument itemsDoc = (ItemsDocument) doc;
			constraint.add(Constraints.balance(itemsDoc));
			ProductsTree productsHierarchy = Products.getProductHierarchy();
			IProductFilter mmlFilter = ProductFilters.mmlFilter(doc.getClient());
			IProductFilter powerPeriodFilter = ProductFilters.powerPeriodFilter(doc.getClient());
			PriceManager pm = itemsDoc.getPriceListManager();
			constraint.add(Constraints.mml(itemsDoc, mmlFilter,
					productsHierarchy, pm));
			constraint.add(Constraints.powerPeriod(itemsDoc,
					powerPeriodFilter, productsHierarchy, pm));
		}

		DocumentType dt = doc.type();
		// Merchandising documents that use the camera skip these checks; the cast to Merchandising
		// assumes every merchandising type yields that class.
		if (dt.isMerchandising() && !dt.isCameraUses()) {
			constraint.add(new ObligatoryConditionsConstraint(doc, _filter));
            constraint.add(new NotFullConstraint(doc, _filter));
			constraint.add(new AttrConditionConstraint());
			if (_requiredObjects != null && !_requiredObjects.isEmpty()){
				constraint.add(new RequiredObjectConstraint(_requiredObjects, _mfad));
			}
			constraint.add(new RestrictionConstraint((Merchandising) doc));
		}

		if (dt.isAnketSV()) {
			constraint.add(new AnketRequiredFieldsConstraint());
		}
		
        boolean isCalculatedNodeSelectionEnabled = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_USE_CALCULATED_NODE);
        DocumentAttributesManager attrs = doc.getDocumentAttributesManager();
        
        // Needs the agent flag plus both calculated-node attributes on the document; if either
        // attribute is missing, the check is skipped.
        if (isCalculatedNodeSelectionEnabled
                && attrs.contains(Attributes.ID.ATTR_CALCULATED_NODE_NUM)
                && attrs.contains(Attributes.ID.ATTR_CALCULATED_NODE_TYPE)) {
            
            constraint.add(new CalculatedNodesConstraint(doc));
        }
		
		return constraint;
	}
}
