/*
 * Validates every document of a session, walking them through the session's reverse iterator and
 * building a fresh composite Constraint for each one. The walk state is kept across calls. When a
 * check throws BusinessLogicException, the failing document stays current and getDocument returns
 * it. The next call to check first re-checks that document and then continues with the remaining
 * ones. reset discards the position so the walk restarts.
 */
package ru.pelraro.android.optimum.ui.states;

import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.Logger;
import ru.pelraro.android.optimum.logic.DocumentAttributesManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.PaymentTypesManager;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.constraints.AttrConditionConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.docs.constraints.RequiredObjectConstraint;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;

public class SessionConstraint
{
	/**
	 * requiredObjects may be null or empty; either way no required-object constraint is added.
	 */
	public SessionConstraint(SessionContext sc, List<ProductTreeItem> requiredObjects)
	{
		_requiredObjects = requiredObjects;
		_sc = sc;
		// reset is final, so this call from the constructor cannot reach a subclass override.
		reset();
	}
	
	public void check(Session session) throws BusinessLogicException
	{
		// A null iterator means a fresh walk, either after construction or after reset.
		if (_docsIterator == null)
			_docsIterator = session.reverseIterator();
		
		// Resumes after an earlier failure by re-checking the document that threw. After a full
		// pass this re-checks the last document, because those fields are not cleared.
		if (_currentDocument != null && _currentConstraint != null)
			_currentConstraint.check(_currentDocument);
		
		while (_docsIterator.hasNext())
		{
			// The document is stored before its constraint is built and checked, so a thrown
			// exception leaves it available through getDocument.
			_currentDocument = _docsIterator.next();

			_currentConstraint = createConstraintForDocument(_currentDocument);
			if (_currentConstraint != null)
				_currentConstraint.check(_currentDocument);
		}		
	}
	
	public final void reset()
	{
		_docsIterator = null;
		_currentConstraint = null;
		_currentDocument = null;
	}
	
	public Document getDocument()
	{
		return _currentDocument;
	}
	
	/**
	 * Every document gets validation, non-empty, amount and restriction checks. Pricing documents
	 * also get balance, MML and power-period checks. Merchandising documents that do not use the
	 * camera get attribute-condition and possibly required-object checks. The build time is logged
	 * in milliseconds.
	 */
	private Constraint createConstraintForDocument(Document document)
	{
		long t = System.currentTimeMillis();
		// преобразуем список реквизитов
		DocumentAttributesManager attributesManager = new DocumentAttributesManager(document);
		Constraint c = new Constraint();
		// проверка введенных значений
		c.add(Constraints.validation(document, attributesManager.getAttributes()));
		// документ не должен быть пустым
		c.add(Constraints.noItems());
		// проверяем сумму документа
		c.add(Constraints.amount(document));
		// проверка ограничений (?)
		c.add(Constraints.restriction(document));
		
		if (document.isPricing())
		{
			// Assumes every pricing document is an ItemsDocument; otherwise this cast throws
			// ClassCastException.
			ItemsDocument doc =(ItemsDocument)document;
			// проверка запасов (?)
			c.add(Constraints.balance(doc));
			// проверка ML
			ProductsTree productTree = Products.getProductHierarchy();
			
			IProductFilter mmlChecker = ProductFilters.mmlFilter(document.getClient());
			IProductFilter powerPeriodChecker = ProductFilters.powerPeriodFilter(document.getClient());
			// проверка PowerPeriod
			PriceManager plm = new PriceManager();
			PaymentTypesManager ptm = new PaymentTypesManager(doc);
			// The price manager is given the document's payment types before being handed to both
			// the MML and the power-period constraints.
			plm.onPaymentTypeChanged(ptm, doc);
			c.add(Constraints.mml(doc, mmlChecker, productTree, plm));
			c.add(Constraints.powerPeriod(doc, powerPeriodChecker, productTree, plm));
		}
		
		DocumentType type = document.type();
		/*
		 * Проверяем сонтраинты для мерчендайзинга.
		 */
		if (type.isMerchandising() && !type.isCameraUses())
		{
			// Both merchandising constraints are added only when the document type is
			// merchandising and does not use the camera.
			c.add(new AttrConditionConstraint());
			if (_requiredObjects != null && !_requiredObjects.isEmpty())
			{
				c.add(new RequiredObjectConstraint(_requiredObjects));
			}
		}
		Logger.info(getClass().getSimpleName(), "Constraint generation time " + (System.currentTimeMillis() - t) + " ms");
		return c;
	}
	
	/**
	 * Holds the constraint and document of the step that last ran, so a failed check can be
	 * resumed.
	 */
	private Constraint _currentConstraint;
	private Document _currentDocument;	
	private final SessionContext _sc;
	private final List<ProductTreeItem> _requiredObjects;
	private Iterator<Document> _docsIterator;
}
