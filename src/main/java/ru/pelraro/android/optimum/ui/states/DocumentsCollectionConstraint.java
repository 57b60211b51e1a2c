/*
 * Validates the documents of a collection one at a time and can resume after a failure. check
 * walks the collection from its end backwards, builds a composite constraint for each document and
 * runs it. When a BusinessLogicException escapes, the iterator, document and constraint stay in
 * place. The caller can then read getDocument and later call check again, which rechecks the
 * failed document before moving on. reset makes the next check start over.
 */
package ru.pelraro.android.optimum.ui.states;

import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.DocumentAttributesManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.MerchandisingFieldsAccessDirector;
import ru.pelraro.android.optimum.logic.PaymentTypesManager;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.constraints.AttrConditionConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.docs.constraints.NotFullConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.RequiredObjectConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.UncompleteSaleActionConstraint;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;

public class DocumentsCollectionConstraint {
	private Iterator<Document> _docsIterator;
	private Constraint _currentConstraint;
	private Document _currentDocument;
	private final MerchandisingFieldsAccessDirector _mfad;
	private final List<ProductTreeItem> _requiredObjects;
	private final SessionContext _sc;
	private boolean _isScriptSupported;
	private IProductFilter _filter;
	
	public DocumentsCollectionConstraint(SessionContext sc, boolean isScriptSupported, MerchandisingFieldsAccessDirector mfad,
			List<ProductTreeItem> requiredObjects, IProductFilter filter) {
		_mfad = mfad;
		_requiredObjects = requiredObjects;
		_sc = sc;
		_isScriptSupported = isScriptSupported;
		_filter = filter;
		reset();
	}
	
	public void check(IDocumentsCollection collection) throws BusinessLogicException {
		// The iterator comes from the collection passed to the first check after reset. Later
		// calls keep using it whatever collection they receive.
		if (_docsIterator == null) {
			_docsIterator = collection.reverseIterator();
		}
		
		// Re-runs the constraint of the document that failed last time, so a still-invalid
		// document throws again before any later one is reached.
		if (_currentDocument != null) {
			checkCurrentDocument();
		}
		
		while (_docsIterator.hasNext()) {
			// Both fields are set before checking, so on failure they identify the failing
			// document.
			_currentDocument = _docsIterator.next();
			_currentConstraint = createConstraintForDocument(_currentDocument);
			checkCurrentDocument();
		}
	}
	
	/**
	 * Final because the constructor calls it.
	 */
	public final void reset() {
		_docsIterator = null;
		_currentConstraint = null;
		_currentDocument = null;
	}
	
	public Document getDocument() {
		return _currentDocument;
	}
	
	private void checkCurrentDocument() throws BusinessLogicException {
		if (_currentConstraint != null) {
			_currentConstraint.check(_currentDocument);
		}
	}
	
	/**
	 * Every document gets the validation, items, amount, restriction and trimming checks. The
	 * remaining checks depend on the document type. The start time only feeds the timing log.
	 */
	private Constraint createConstraintForDocument(Document document) {
		long startTime = System.currentTimeMillis();
		DocumentAttributesManager attributesManager =
				new DocumentAttributesManager(document);
		Constraint c = new Constraint();
		c.add(Constraints.validation(document,
				attributesManager.getAttributes()));
		c.add(Constraints.noItems(document, _isScriptSupported));
		c.add(Constraints.amount(document));
		c.add(Constraints.restriction(document));
		
		c.add(Constraints.trimming(document));
		
		// Added only when the document type can create a sale action.
		if (document.type().canCreateSaleAction()) {
			c.add(new UncompleteSaleActionConstraint(_sc.getSaleActionsManager()));
		}
		
		// A pricing document is treated as an ItemsDocument. It gets a balance check and the mml
		// and powerPeriod filter checks against the product hierarchy, with the price manager
		// first set for the document's payment type.
		if (document.isPricing()) {
			ItemsDocument doc = (ItemsDocument)document;
			c.add(Constraints.balance(doc));
			
			final ProductsTree productTree = Products.getProductHierarchy();
			IProductFilter mmlChecker = ProductFilters.mmlFilter(document.getClient());
			IProductFilter powerPeriodChecker = ProductFilters.powerPeriodFilter(document.getClient());
			PriceManager plm = new PriceManager();
			PaymentTypesManager ptm = new PaymentTypesManager(doc);
			plm.onPaymentTypeChanged(ptm, doc);
				
			c.add(Constraints.mml(doc, mmlChecker, productTree, plm));
			c.add(Constraints.powerPeriod(doc, powerPeriodChecker, productTree, plm));			
		}
		
	    DocumentType type = document.type();
		// Merchandising types that do not use the camera get the fullness and attribute-condition
		// checks, plus the required-objects check when a non-empty list was given.
		if (type.isMerchandising() && !type.isCameraUses()) {
			c.add(new NotFullConstraint(document, _filter));
			c.add(new AttrConditionConstraint());
			if (_requiredObjects != null && !_requiredObjects.isEmpty()) {
				c.add(new RequiredObjectConstraint(_requiredObjects, _mfad));
			}
		}
    
		Logger.info(getClass().getSimpleName(), "Constraint generation time %d ms",
				(System.currentTimeMillis() - startTime));
		return c;
	}
}
