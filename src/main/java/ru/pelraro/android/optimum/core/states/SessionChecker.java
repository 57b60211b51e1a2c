/*
 * Validates and saves the document session held by a SessionManager, and turns each business-rule
 * failure into a toast or dialog. save() and saveSessionSilently() both run saveSession(), which
 * checks the collection against a lazily built DocumentsCollectionConstraint, then accepts or
 * unaccepts every document and closes the session. The constraint is built from the merchandising
 * access director, the required products and the non-UI product filter, all of which the
 * constructor sets up first. After a failure, the constraint's reported document becomes the
 * current one. setCashPaymentType, createPayment and truncateDocument then act on that same
 * document.
 */
package ru.pelraro.android.optimum.core.states;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.MerchandisingFieldsAccessDirector;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.PaymentTypesManager;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.PosmDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.AmountException;
import ru.pelraro.android.optimum.logic.exception.AnketHasRequiredEmptyException;
import ru.pelraro.android.optimum.logic.exception.AttrConditionException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.CountCalculatedNodeException;
import ru.pelraro.android.optimum.logic.exception.DocumentRestrictionException;
import ru.pelraro.android.optimum.logic.exception.InvoiceOverPaidException;
import ru.pelraro.android.optimum.logic.exception.InvoicePaidException;
import ru.pelraro.android.optimum.logic.exception.LimitOverdraftException;
import ru.pelraro.android.optimum.logic.exception.MerchObligatoryFieldsException;
import ru.pelraro.android.optimum.logic.exception.MissingItemsException;
import ru.pelraro.android.optimum.logic.exception.NoItemsException;
import ru.pelraro.android.optimum.logic.exception.NoLegalPersonException;
import ru.pelraro.android.optimum.logic.exception.NoPaymentTypeException;
import ru.pelraro.android.optimum.logic.exception.NoPriceListException;
import ru.pelraro.android.optimum.logic.exception.NoRequiredAttribute;
import ru.pelraro.android.optimum.logic.exception.NoRequiredObject;
import ru.pelraro.android.optimum.logic.exception.NoShippingDateEndException;
import ru.pelraro.android.optimum.logic.exception.NoShippingDateException;
import ru.pelraro.android.optimum.logic.exception.NoVanWarehouseException;
import ru.pelraro.android.optimum.logic.exception.NotFullException;
import ru.pelraro.android.optimum.logic.exception.ObligatoryConditionException;
import ru.pelraro.android.optimum.logic.exception.OwnFirmMissingException;
import ru.pelraro.android.optimum.logic.exception.PersonalTradeRestrictionException;
import ru.pelraro.android.optimum.logic.exception.RemoveMeException;
import ru.pelraro.android.optimum.logic.exception.RestrictionConstraintException;
import ru.pelraro.android.optimum.logic.exception.ScriptRequiredException;
import ru.pelraro.android.optimum.logic.exception.SetException;
import ru.pelraro.android.optimum.logic.exception.UncompletedSaleActionsException;
import ru.pelraro.android.optimum.logic.exception.ZeroCostException;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionConstraintException;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.states.DocumentsCollectionConstraint;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.AmountEqualityCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.CountEqualityCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.DocumentSumCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.FirstUnitsAmountCondition;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SessionChecker
{
	public static final String	TAG	= "ru.pelraro.android.optimum.core.states.SessionChecker";

	/**
	 * Built on first use by constraint() and cleared through resetDocument(); it captures the
	 * current document index at the moment it is built.
	 */
	private DocumentsCollectionConstraint _constraint;
	private SessionManager _editManager;
	/**
	 * Filled once in the constructor; stays an empty list for read-only, non-complex or photo
	 * documents.
	 */
	private List<ProductTreeItem> _requiredObjects;
	private ProductsTree _productsTree;
	private CompositeProductFilter _notUIFilter = null;
	private IProductFilter _assortmentChecker;
	/**
	 * Decides in saveSession whether each document is accepted or unaccepted; setAccepted() sets
	 * it and reset() clears it.
	 */
	private boolean _isAccepted = false;

	private Context _context;

	private MerchandisingFieldsAccessDirector _mfad;

	public SessionChecker(Context _context,SessionManager ss)
	{
		// The fields must be assigned before the getters below run, because getDocument() reads
		// the session through _editManager.
		this._editManager = ss;
		this._context = _context;

		// _mfad is set before anything can call constraint(), which passes it on; for
		// non-Merchandising documents it stays null.
		if (getDocument() instanceof Merchandising)
			_mfad = ((Merchandising) getDocument())
					.getMerchandisingFieldsAccessDirector();

		// Both values are computed eagerly so the constraint built later gets the filters of the
		// document that was current at construction.
		_requiredObjects = getRequiredProducts();
		_notUIFilter = getFiltersNotUI();

		reset();
	}

	public void setAccepted()
	{
		_isAccepted = true;
	}

	private final void reset()
	{
		_isAccepted = false;
	}

	/**
	 * Returns true only when the session was saved, or when an ignorable violation is let through
	 * outside fixed-moving script mode. In every other case the matching message is shown through
	 * criticalError, noncriticalError or a limit-overdraft dialog, and false is returned.
	 */
	public boolean save(Fragment fr)
	{
		boolean b = false;
		try
		{
			b = saveSession();
		}
		catch (ScriptRequiredException e)
		{
			criticalError(fr, e, getString(R.string.miss_required_document));

		}
		catch (OwnFirmMissingException e)
		{
			criticalError(fr, e, getString(R.string.MSG_OWN_FIRM_MISSING));

		}
		catch (NoVanWarehouseException e)
		{
			criticalError(fr, e, getString(R.string.MSG_VAN_WAREHOUSE_MISSING));

		}
		catch (NoItemsException e)
		{
			// Outside fixed-moving script mode an empty document does not block the save and no
			// message is shown.
			if (!_editManager.isScriptFixedMoving())
			{
				b = true;
			}
			else
			{
			// An ignorable empty-document case asks whether to save anyway; otherwise errorNoItems
			// shows a blocking dialog.
			if (e.ignore())
			{
				noncriticalError(fr,e, getString(
										R.string.MSG_NO_ITEMS_IN_DOCUMENT));
			}
			else
			{
					errorNoItems(
							fr,
						e, getString(
							R.string.MSG_NO_ITEMS_IN_DOCUMENT));
			}
			}
		}
		catch (NoPriceListException e)
		{
			criticalError(
					fr,
					e,
					_context.getString(
							R.string.MSG_FIELD_VALUE_NOT_ASSIGNED,
							getString(R.string.price)));

		}
		catch (NoPaymentTypeException e)
		{
			criticalError(
					fr,
					e,
					_context.getString(
							R.string.MSG_FIELD_VALUE_NOT_ASSIGNED,
							getString(R.string.payment_type)));

		}
		catch (NoLegalPersonException e)
		{
			criticalError(
					fr,
					e,
					_context.getString(
							R.string.MSG_FIELD_VALUE_NOT_ASSIGNED,
							getString(R.string.legal_name)));

		}
		catch (NoShippingDateException e)
		{
			criticalError(
					fr,
					e,
					_context.getString(
							R.string.MSG_FIELD_VALUE_NOT_ASSIGNED,
							getString(R.string.shipment_date)));

		}
		catch (NoShippingDateEndException e)
		{
			criticalError(
					fr,
					e,
					_context.getString(
							R.string.MSG_FIELD_VALUE_NOT_ASSIGNED,
							getString(R.string.shipment_date_end)));

		}
		catch (NotFullException e)
		{
			criticalError(fr, e, getString(R.string.MSG_NOT_FULL));

		}
		catch (MerchObligatoryFieldsException e)
		{
			criticalError(
					fr,
					e,
					getString(
							R.string.MSG_NEED_FILL_OBLIGATORY_FIELDS,
							e.getAttrsListString()));

		}
		catch (RestrictionConstraintException e)
		{
			criticalError(fr, e,
					getString(R.string.MSG_RESTRICTION_FAILED));

		}
		catch (NoRequiredAttribute e)
		{
			criticalError(
					fr,
					e,
					_context.getString(
							R.string.MSG_FIELD_VALUE_NOT_ASSIGNED,
							e.getDocumentAttribute().getShortName()));

		}
		catch (NoRequiredObject e)
		{
			// With no attribute the message names only the item; otherwise it names both the
			// attribute and the item.
			criticalError(fr, e,
					e.attribute() == null ? _context.getString(
													R.string.MSG_REQUIRED_OBJECT_ABSENT,
													e.item().visibleName())
						: _context
							.getString(
								R.string.MSG_REQUIRED_OBJECT_ATTRIBUTE_ABSENT,
									e.attribute(), e.item().visibleName()));

		}
		catch (ZeroCostException e)
		{
			criticalError(
					fr,
					e,
					getString(R.string.MSG_ZERO_COST_EXCEPTION));

		}
		catch (AttrConditionException e)
		{
			if (e.ignore())
			{
				// The violation is let through only outside fixed-moving script mode, and
				// noncriticalError shows nothing in that mode.
				b = !_editManager.isScriptFixedMoving();
				noncriticalError(fr, e,
						getString(R.string.MSG_ATTR_CONDITION_ERROR));
			}
			else
			{
				criticalError(fr, e,
						getString(R.string.MSG_ATTR_CONDITION_ERROR));
			}
		}
		catch (LimitOverdraftException e)
		{
			limitOverdraftHandler(fr, e);
		}
		catch (MissingItemsException e)
		{
			// The message is formatted from the exception's action and count.
			String s = _context.getString(
					R.string.MSG_MISSING_ITEMS_EXCEPTION,
					e.action(), e.count());
			if (e.ignore())
			{
				b = !_editManager.isScriptFixedMoving();
				noncriticalError(fr, e,
						s);
			}
			else
			{
				criticalError(fr, e, s);
			}
		}
		catch (DocumentRestrictionException e)
		{
			documentRestrictionHandler(fr, e);
		}
		catch (AmountException e)
		{
			String message = null;

			// Only the two listed reasons produce a message; any other reason shows nothing and
			// leaves b false.
			switch (e.getReason())
			{
				case CIS_NOT_RESERVED :
					message = _context.getString(
							R.string.MSG_AMOUNT_NO_RESERVED, e.getProductName());
					criticalError(fr, e, message);
					break;
				case STORAGE_NOT_ENOUGH :
					message = _context.getString(
							R.string.MSG_AMOUNT_NO_ENOUGH, e.getProductName());
					criticalError(fr, e, message);
					break;
				default :
					break;
			}
		}
		catch (PersonalTradeRestrictionException e)
		{
			criticalError(
					fr,
					e,
					_context.getString(
							R.string.MSG_ONLY_CASH_ALLOWED,
							e.getDocument().getDocumentNumber().toString()));

		}
		catch (UncompletedSaleActionsException e)
		{
			// Same rule as for an empty document: outside fixed-moving script mode the save counts
			// as done and no message appears.
			if (!_editManager.isScriptFixedMoving())
			{
				b = true;
			}
			else
			{
				uncompletedSaleActionsHandler(fr, e);
			}
		}
		catch (InvoicePaidException e)
		{
			criticalError(
					fr,
					e,
					getString(R.string.invoice_already_paid));
		}
		catch (InvoiceOverPaidException e)
		{
			criticalError(
					fr,
					e,
					getString(R.string.invoice_over_paid));
		}
		catch (AcceptException e)
		{
			criticalError(
					fr,
					e,
					getString(R.string.MSG_ACCEPT_EXCEPTION));
		}
		catch (CountCalculatedNodeException e)
		{
			criticalError(
					fr,
					e,
					getString(R.string.MSG_COUNT_DOC_LIMIT, e.getClient(),
						e.getType()));
		}
		catch (AnketHasRequiredEmptyException e)
		{
			criticalError(
					fr,
					e,
					getString(R.string.anket_exception_required));
		}
		catch ( ObligatoryConditionException e) 
		{
			criticalError(
					fr,
					e,
					getString(R.string.obligatory_conditions_exception, e.getError()));
		}
		catch ( RecognitionConstraintException e)
		{
			criticalError(
					fr,
					e,
					RecognitionHelper.getConstraintErrorMessage(_context, e));
		}
		catch ( BusinessLogicException e) 
		{
			criticalError(
					fr,
					e,
					getString(R.string.MSG_ATTR_CONDITION_ERROR));
		}

		return b;
	}

	public interface Listener
	{
		void onSuccess(String message);

		void onError(BusinessLogicException e);
	}

	/**
	 * Saves as save() does, but shows nothing: a failure goes to listener.onError. Where save()
	 * treats the save as done in spite of an ignorable violation, onSuccess gets the message save()
	 * would show (null when there is none).
	 */
	public void saveSessionSilently(Listener listener)
	{
		String message = null;
		try
		{
			// Its result is ignored because saveSession returns true whenever it does not throw.
			saveSession();
		}
		catch (NoItemsException | UncompletedSaleActionsException e)
		{
			// Outside fixed-moving script mode these fall through to onSuccess with a null
			// message.
			if (_editManager.isScriptFixedMoving())
			{
				listener.onError(e);
				return;
			}
		}
		catch (AttrConditionException e)
		{
			// Mirrors save(): only an ignorable violation outside fixed-moving script mode counts
			// as success, and then it carries its message.
			if (!e.ignore() || _editManager.isScriptFixedMoving())
			{
				listener.onError(e);
				return;
			}
			message = getString(R.string.MSG_ATTR_CONDITION_ERROR);
		}
		catch (MissingItemsException e)
		{
			if (!e.ignore() || _editManager.isScriptFixedMoving())
			{
				listener.onError(e);
				return;
			}
			message = _context.getString(R.string.MSG_MISSING_ITEMS_EXCEPTION, e.action(), e.count());
		}
		catch (BusinessLogicException e)
		{
			listener.onError(e);
			return;
		}
		listener.onSuccess(message);
	}

	/**
	 * Builds one paragraph per rule, telling how far the document is from meeting it, and shows
	 * all paragraphs together as one non-critical message.
	 */
	private void uncompletedSaleActionsHandler(Fragment fr,UncompletedSaleActionsException e)
	{
		Document d = e.getDocument();
		List<SaleActionRule> rules = e.rules();

		StringBuilder sb = new StringBuilder();
		for (SaleActionRule rule : rules)
		{
			// For each value condition, the shortfall is value minus the document's current value,
			// and shortfalls are summed per rule. With targets 10 and 5 against current values 7
			// and 6, the shortfalls are 3 and -1. Only the 3 counts, so val is 3.
			double val = 0;
			StringBuilder detail = new StringBuilder(); 
			SparseArray<StringBuilder> objs = new SparseArray<>();
			objs.append(5, new StringBuilder());
			objs.append(1, new StringBuilder());
			objs.append(3, new StringBuilder());
			objs.append(4, new StringBuilder());

			boolean isMoney = false;
			for (Condition cond : rule.conditions())
			{

				if (cond.isValueCondition())
				{
					ValueCondition c = (ValueCondition) cond;
					// Assigned before the shortfall test, so the money or count wording follows
					// the last value condition seen, even one that is already met.
					isMoney = c.isMoneyCondition();

					double t = c.value()
							- c.valueFor(new ConditionSubject(d));
					// Zero, negative and tiny differences are treated as met, which keeps
					// floating-point noise out of the total.
					if (t < 0.0001)
						continue;

					val += t;

					IEntity element = c.object();
					if (element == null)
						continue;

					// attribute-valued conditions are grouped under key -1
					int key = c.isAttributeValue() ? -1
						: element.type();
					StringBuilder sba = objs.get(key);
					if (sba == null) {
						sba = new StringBuilder();
						objs.put(key, sba);
					}
					if (sba.length() > 0) {
						sba.append(", ");
					}
					sba.append(element.name());
				}
			}

			// Each rule object is listed as its maximum followed by its visible name.
			ProductsTree h = Products.getProductHierarchy();
			for (SaleActionObject obj : rule.objects())
			{
				// An object missing from the hierarchy is skipped.
				ProductTreeNode n = h.find(obj.object());
				if (n == null)
					continue;
				if (detail.length() > 0) {
					detail.append(", ");
				}
				detail.append(obj.max())
					.append(" ").append(n.getData().visibleName());

			}

			// Only the groups under keys -1, 1, 4 and 3 are printed, in that order, each as a
			// bulleted line.
			StringBuilder descr = new StringBuilder("\n");
			StringBuilder s = objs.get(-1);
			if (s != null && s.length() != 0)
			{
				descr.append("  \u2022 ");
				descr.append(
						getString(R.string.attribute_descritpion_template,
							s.toString()));
			}
			s = objs.get(1);
			if (s != null && s.length() != 0)
			{
				descr.append("  \u2022 ");
				descr.append(
						getString(R.string.product_descritpion_template,
								s.toString()));
			}
			s = objs.get(4);
			if (s != null && s.length() != 0)
			{
				descr.append("  \u2022 ");
				descr.append(
						getString(R.string.group_descritpion_template,
								s.toString()));
			}
			s = objs.get(3);
			if (s != null && s.length() != 0)
			{
				descr.append("  \u2022 ");
				descr.append(
						getString(R.string.category_descritpion_template,
								s.toString()));
			}
			descr.append("\n");

			String valType = getString(isMoney ? R.string.MSG_UNCOMPLETE_SUMMA
					: R.string.MSG_UNCOMPLETE_COUNT);
			String valStr = isMoney ? RounderUtils.money(val) : ToString
						.amount(val);

			sb.append(getString(R.string.MSG_UNCOMPLETE_SALE_ACTIONS,
					descr.toString(),
						valType,
						valStr, detail.toString()))
					.append("\n");
		}
		noncriticalError(fr, e, sb.toString());
	}

	/**
	 * Chooses the message template from the concrete condition class and its inverse flag, then
	 * shows it as critical or, when ignorable, as non-critical.
	 */
	private void documentRestrictionHandler(Fragment fr,DocumentRestrictionException e)
	{
		Document d = e.getDocument();
		ValueCondition c = e.getCondition();

		String obj = getConditionObject(d, c);
		String message;
		if (c instanceof DocumentSumCondition)
		{
			message = getString(c.isInverse() ? R.string.sum_not_more
							: R.string.sum_not_less,
					obj, RounderUtils.money(c.value()));
		}
		else if (c instanceof CountEqualityCondition)
		{
			message = getString(c.isInverse() ? R.string.document_items_count_not_more
							: R.string.document_items_count_not_less,
					obj, ToString.amount(c.value()));
		}
		else if (c instanceof AmountEqualityCondition)
		{
			message = getString(R.string.amount_must_be_equals,
							obj, ToString.amount(c.value()),
							units(c, 1));
		}
		else
		{
			// First-units conditions state the amount in level-1 units; every other amount
			// condition uses level 2.
			int level = (c instanceof FirstUnitsAmountCondition) ? 1 : 2;
			message = getString(c.isInverse() ? R.string.amount_not_more
							: R.string.amount_not_less,
							obj, ToString.amount(c.value()),
							units(c, level));
		}

		if (e.ignore())
		{
			// Ignorable restrictions outside fixed-moving script mode are dropped silently;
			// noncriticalError would also show nothing there.
			if (!_editManager.isScriptFixedMoving()) {
				return;
			}
			noncriticalError(fr, e, message);
		}
		else
		{
			criticalError(fr, e, message);
		}
	}

	/**
	 * Describes what a condition applies to. With no object, the description names the document
	 * number; types 1, 3 and 4 use the product, category and group templates; type 5 uses the
	 * object's own toString. Any other type yields null.
	 */
	private String getConditionObject(Document d, ValueCondition c)
	{
		String obj = null;
		if (c.object() == null)
		{

			obj = getString(R.string.document_descritpion_template,
					d.getDocumentNumber());
		}
		else
		{
			switch (c.object().type())
			{
				case 5 :
					obj = c.object().toString();
					break;
				case 3 :
					obj = getString(R.string.category_descritpion_template, c.object().name());
					break;
				case 4 :
					obj = getString(R.string.group_descritpion_template, c.object().name());
					break;
				case 1 :
					obj = getString(R.string.product_descritpion_template, c.object().name());
					break;
			}
		}
		return obj;
	}

	/**
	 * Uses the product's own unit signature at the given level when it has units; otherwise it
	 * falls back to a generic "measure in units" text with the level number.
	 */
	private String units(ValueCondition c, int level)
	{
		if (c.object() instanceof Product)
		{
			ProductUnits units = ((Product) c.object()).units();
			if (units != null)
			{
				return units.getSafeUnitByLevel(level).signature();
			}
		}
		return getString(R.string.measure_in_units, level);
	}

	/**
	 * Lazily created so the constructor can prepare its inputs first; after reset() the same
	 * instance checks again from scratch.
	 */
	private DocumentsCollectionConstraint constraint()
	{
		if (_constraint == null)
		{
			_constraint = new DocumentsCollectionConstraint(
					_editManager.getSession(), _editManager.getScript(),
					_mfad, _requiredObjects, _notUIFilter,
					_editManager.getCurrentDocumentIndex());
		}
		return _constraint;
	}

	private String getString(int resId, Object... formatArgs)
	{
		return _context.getString(resId, formatArgs);
	}

	/**
	 * Reads the first document of the session, not the current one. Merchandising and photo
	 * documents can always be unaccepted; any other type depends on its type attribute.
	 */
	private boolean isCanUnaccept()
	{
		Document d = _editManager.getSession().first();
		if (d instanceof Merchandising)
		{
			return true;
		}
		if (d instanceof MerchendisingPhoto)
		{
			return true;
		}
		return d.type().getAttributeValueBoolean(Attributes.ID.ATTR_CAN_UNACCEPT_DOCUMENT);

	}
	
	public boolean isDenyCreateUnaccepted()
	{
		Document d = _editManager.getSession().first();
		return d.type().getAttributeValueBoolean(Attributes.ID.ATTR_DENY_CREATE_UNACCEPT_DOCUMENT);
	}

	/**
	 * With script support the whole session is checked; otherwise the SessionManager itself serves
	 * as the document collection.
	 */
	private IDocumentsCollection collection()
	{
		return _editManager.isScriptSupported()
				? _editManager.getSession()
					: _editManager;
	}

	/**
	 * Returns true on success, otherwise throws a single BusinessLogicException, never a
	 * SetException. Before throwing, it moves the editor to the document that failed.
	 */
	private boolean saveSession() throws BusinessLogicException
	{
		IDocumentsCollection col = collection();
		try
		{
			constraint().check(col);
		}
		catch (RemoveMeException e)
		{
			// A document that asks to be removed is deleted, and the constraint is reset and run
			// once more. A second removal request is treated like any other failure.
			_editManager.deleteDocument(e.document());
			constraint().reset();
			try
			{
				constraint().check(col);
			}
			catch (BusinessLogicException e2)
			{
				_editManager.gotoDocument(constraint().getDocument());
				// A SetException is unwrapped to its first entry, so callers see only one concrete
				// exception type.
				throw (e2 instanceof SetException)
					? ((SetException) e2).getExceptions().get(0)
						: e2;
			}
		}
		catch (BusinessLogicException e)
		{
			Document invalidDocument = constraint().getDocument();
			_editManager.gotoDocument(invalidDocument);
			throw (e instanceof SetException) 
				? ((SetException) e).getExceptions().get(0) 
					: e;
		}

		// Acceptance runs only after every constraint check has passed. Each document is then
		// accepted under the payment constraint, or unaccepted when setAccepted was not called.
		for (Document d : col)
		{
			if (_isAccepted)
			{
				Constraint c = new Constraint();
				c.add(Constraints.payment(d));
				try
				{
					d.accept(c);
				}
				catch (BusinessLogicException e)
				{
					Document invalidDocument = constraint().getDocument();
					_editManager.gotoDocument(invalidDocument);
					throw e;
				}
			}
			else
			{
				d.unaccept(Constraints.EMPTY);
			}
		}

		return closeSession(true);
	}

	/**
	 * Always returns true. With save, every document is stored in history and the filter state and
	 * session are persisted; without it, the session is closed unsaved.
	 */
	public boolean closeSession(boolean save)
	{
		Session session = _editManager.getSession();
		for (Document document : session) 
		{
			if(document == null) 
			{
				continue;
			}
			// Recognition documents get their follower documents created when scripts are
			// supported and a recognition license exists. They are then marked unchanged.
			if(document.type().isRecognition() 
					&& _editManager.isScriptSupported()
					&& RecognitionHelper.hasRecognitionLicense()) 
			{
				int dst = Persons.getAgentOwnerDistId();
				Recognition source = (Recognition) document;
				RecognitionCoreHelper.createRecognitionFollowers(dst, source, session.getDocumentSessionID(), true, false, _editManager);
				source.setChanged(false);
			}
			if(save) 
			{
				RecognitionHelper.storeInHistory(document);
			}
		}
		if (save)
		{
			Logger.info("SessionChecker", "Close session with saving.");

			session.saveDocumentFilterState(_context);
			_editManager.saveSession();
		}
		else
		{
			Logger.info("SessionChecker", "Close session without saving.");
			_editManager.closeSessionWithoutSaving();
		}
		return true;
	}

	/**
	 * Outside fixed-moving script mode the message is only a long toast. If the session is
	 * required, a one-button dialog appears; otherwise a two-button dialog wraps the message in
	 * the script critical-error text.
	 */
	public void criticalError(Fragment f,BusinessLogicException e, String message)
	{
		if (!_editManager.isScriptFixedMoving())
			Toaster.showLongToast(_context, message);
		else if (_editManager.isSessionRequired())
		{
			Bundle b = new Bundle();
			b.putString("message", message);
			DialogsFragment.oneButtonDialog(f, 103,
					b);
		}
		else
		{
			Bundle b = new Bundle();
			b.putString("message", _context.getString(
					R.string.script_document_critical_error, message));
			DialogsFragment.twoButtonDialog(f, 105,
					b);
		}
	}

	/**
	 * Non-critical violations are shown only in fixed-moving script mode. A required session gets
	 * a save question; otherwise a three-button dialog asks whether to go back to editing, yes, no
	 * or skip.
	 */
	private void noncriticalError(Fragment f, BusinessLogicException e,String message)
	{
		if (!_editManager.isScriptFixedMoving())
			return;

		if (_editManager.isSessionRequired())
		{
			Bundle b = new Bundle();
			b.putString("message", message + "\n"
					+ getString(R.string.qst_save));
			DialogsFragment.twoButtonDialog(f, 104,
					b);
		}
		else
		{
			StringBuffer sb = new StringBuffer();
			// Uncompleted sale actions skip the generic header, since their message already
			// carries its own descriptive text.
			if (!(e instanceof UncompletedSaleActionsException))
				sb.append(
						getString(R.string.script_document_noncritical_error)).append(
						"\n");
			sb.append(message).append("\n")
					.append(getString(R.string.qst_back_to_editing));
			Bundle b = new Bundle();
			b.putString("message", sb.toString());
			b.putInt("button_positive_resid",
					R.string.btn_yes);
			b.putInt(
					"button_neutral_resid",
					R.string.btn_script_document_skip);
			b.putInt("button_negative_resid",
					R.string.btn_no);
			DialogsFragment.twoButtonDialog(f,
					106, b);
		}
	}

	/**
	 * Same routing as criticalError, except the one-button dialog sets its positive button label
	 * explicitly.
	 */
	private void errorNoItems(Fragment f,BusinessLogicException e, String message)
	{
		if (!_editManager.isScriptFixedMoving())
			Toaster.showLongToast(_context, message);
		else if (_editManager.isSessionRequired())
		{
			Bundle b = new Bundle();
			b.putString("message", message);
			b.putInt("button_positive_resid", R.string.btn_ok);
			DialogsFragment.oneButtonDialog(f, 103,
					b);
		}
		else
		{
			Bundle b = new Bundle();
			b.putString("message", _context.getString(
					R.string.script_document_critical_error, message));
			DialogsFragment.twoButtonDialog(f, 105,
					b);
		}
	}

	/**
	 * The dialog bundle carries the permissible sum and the ignore flag so the dialog's handler
	 * has both values.
	 */
	private void dialogAutoTruncate(Fragment fr,String message, LimitOverdraftException e)
	{
		Bundle b = new Bundle();
		b.putString("message", message + "\n"
					+ getString(R.string.dialog_use_autotruncation));
		b.putInt("button_positive_resid", R.string.btn_yes);
		b.putInt("button_negative_resid", R.string.btn_no);
		b.putDouble("KEY_AUTO_TRUNCATE_SUM",
					e.permissibleSum());
		b.putBoolean("KEY_AUTO_TRUNCATE_IGNORE", e.ignore());
		DialogsFragment.twoButtonDialog(fr,
					107, b);
	}

	private void dialogChangePaymentType(Fragment fr,String message, LimitOverdraftException e)
	{
		Bundle b = new Bundle();
		b.putString("message", message + "\n"
				+ getString(R.string.dialog_use_cash_payment_type));
		b.putInt("button_positive_resid", R.string.btn_yes);
		b.putInt("button_negative_resid", R.string.btn_no);
		DialogsFragment.twoButtonDialog(fr,
				109, b);
	}

	/**
	 * The bundle carries the required payment sum, the amount createPayment takes.
	 */
	private void dialogCreatePayment(Fragment fr,String message, LimitOverdraftException e)
	{
		StringBuilder sb = new StringBuilder(message);
		sb.append("\n").append(
				_context.getString(R.string.MSG_CREATE_PAYMENT_SUM,
					RounderUtils.money(e.requiredPaymentSum())));
		Bundle b = new Bundle();
		b.putString("message", sb.toString());
		b.putInt("button_positive_resid", R.string.btn_yes);
		b.putInt("button_negative_resid", R.string.btn_no);
		b.putDouble("KEY_PAYMENT_SUM", e.requiredPaymentSum());

		DialogsFragment.twoButtonDialog(fr,
					108, b);
	}

	/**
	 * The remedies are tried in a fixed order: change the payment type, create a payment,
	 * auto-truncate, and only then a plain non-critical or critical message. The first that
	 * applies wins.
	 */
	private void limitOverdraftHandler(Fragment f,LimitOverdraftException e)
	{
		String message = _context.getString(R.string.MSG_BALANCE_OVERDRAFT,
				RounderUtils.money(e.balance()), RounderUtils.money(e.limit()),
				RounderUtils.money(e.sum()), RounderUtils.money(e.permissibleSum()));
		if (e.applyPaymentTypeChange())
		{
			dialogChangePaymentType(f, message, e);
			return;
		}
		if (e.performPaymentCreation())
		{
			dialogCreatePayment(f, message, e);
			return;
		}
		if (isAutoTruncation())
		{
			dialogAutoTruncate(f, message, e);
		}
		else if (e.ignore())
		{
			noncriticalError(f, e, message);
		}
		else
		{
			criticalError(f, e, message);
		}
	}

	/**
	 * Acts only if the document's current payment type is among those allowed. It switches to the
	 * first cash type in the list and clears the price list (-1) if that list is no longer
	 * available under the new type. Returns false when the current type is not allowed or no cash
	 * type exists.
	 */
	public final boolean setCashPaymentType()
	{
		ItemsDocument document = (ItemsDocument)constraint().getDocument(); 
		PaymentTypesManager m = new PaymentTypesManager(document);
		if (m.getPaymentTypes().contains(document.paymentType()))
		{
			for (PaymentType pt : m.getPaymentTypes())
			{
				if (pt.isCash())
				{
					document.setPaymentTypeId(pt.id());
					
					PriceManager priceManager = new PriceManager(document);
					priceManager.onPaymentTypesChanged(m);
					if (!CollectionUtil.isExists(
							priceManager.getAllPriceLists(),
							document.getPriceListId())) {
						document.setPriceListId(-1);
					}
					
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Auto-truncation applies only to pricing documents whose type enables it.
	 */
	private boolean isAutoTruncation()
	{
		Document d = constraint().getDocument();
		if (d.isPricing())
			return d.type().getAttributeValueBoolean(Attributes.ID.ATTR_USE_ORDER_AUTOCUT);

		return false;
	}

	/**
	 * First tries removals that spare items matching the power-period filter for the document's
	 * client. If that cannot reach the limit, it runs again removing from all items.
	 */
	public void truncateDocument(double limit)
	{
		ItemsDocument doc = (ItemsDocument) constraint().getDocument();
		if (!truncateDocumentItems(doc,
				limit,
				ProductFilters.powerPeriodFilter(doc.getClient()))) {
			// fall back to removing items without the filter
			truncateDocumentItems(doc, limit, null);
		}
	}

	/**
	 * Walks items from last key to first and removes each whose product is in the hierarchy and
	 * does not match the filter. Returns true once the sum is at or below the limit. Example:
	 * limit 1000 and items A 400, B 300, C 500 (sum 1200). If C matches the filter it stays; B is
	 * removed, giving 900, and the method returns true.
	 */
	private boolean truncateDocumentItems(ItemsDocument doc,
			double limit,
			IProductFilter optionalFilter)
	{
		DocumentItemsCollection items = doc.getItems();
		// The keys are read into their own list so items can be removed while iterating.
		ArrayList<Integer> keys = doc.getItems().getKeys();
		ListIterator<Integer> iter = keys.listIterator(keys.size());
		while (iter.hasPrevious())
		{
			int id = iter.previous();
			ObjId item = new ObjId(1,
					items.getById(id).getItemId());
			ProductTreeNode pn = Products.getProductHierarchy().find(item);
			// Items whose product is missing from the hierarchy are neither removed nor counted as
			// kept; the sum is not checked for them.
			if (pn == null) {
				continue;
			}
			if (optionalFilter == null || !optionalFilter.match(pn)) {
				items.remove(id);
			}
			if (doc.getSumRoubles() <= limit) {
				return true;
			}
		}
		return false;
	}

	private Document getDocument()
	{
		return _editManager.getSession().getCurrentDocument();
	}

	/**
	 * Built only once. Read-only, non-complex and photo documents need no required products and
	 * get an empty list; others ask Products using the cached tree and assortment filter.
	 */
	private synchronized List<ProductTreeItem> getRequiredProducts()
	{
		if (_requiredObjects == null)
		{
			if (getDocument().isReadOnly()
					|| !(getDocument() instanceof ComplexDocument)
					|| getDocument() instanceof MerchendisingPhoto)
			{
				_requiredObjects = new ArrayList<ProductTreeItem>();
			}
			else
			{
				ComplexDocument o = (ComplexDocument) getDocument();
				_requiredObjects = Products.getRequiredProducts(
						getProductsTree(),
						o, getAssortmentChecker(o));
			}
		}

		return _requiredObjects;
	}

	public boolean canToggleViewMode()
	{
		return getDocument().type().isProductPartsUses()
				&& getProductsTree().isPartsExists();
	}

	private synchronized ProductsTree getProductsTree()
	{
		if (_productsTree == null)
		{
			_productsTree = Products.getProductHierarchy();
		}
		return _productsTree;
	}

	private synchronized IProductFilter getAssortmentChecker(ComplexDocument<IChangeable> doc)
	{
		if (_assortmentChecker == null)
		{
			_assortmentChecker = ProductFilters.assortimentFilter(doc);
		}
		return _assortmentChecker;
	}

	/**
	 * Collects the filters applied outside the UI: payment type, price list for editable pricing
	 * documents, partial-view restriction, sale-action amounts, assortment and POSM. Entries that
	 * are null are left out.
	 */
	private CompositeProductFilter getFiltersNotUI()
	{
		if (_notUIFilter == null)
		{
			_notUIFilter = new CompositeProductFilter();
			if (getDocument().isItemsDocument())
			{
				ItemsDocument doc = (ItemsDocument) getDocument();
				PriceManager plm = doc.getPriceListManager();
				PaymentTypesManager ptm = doc.getPaymentTypesManager();
				if (ptm != null)
				{
					IProductFilter filter = ptm.paymentTypeFilter(
											doc.paymentType());
					if (filter != null) {
						_notUIFilter.add(filter);
					}
				}

				if (getDocument().isPricing())
				{
					if (!getDocument().isReadOnly()) {
						_notUIFilter.add(plm);
					}

					if (canToggleViewMode())
					{
						IProductFilter filter = ProductFilters
								.partialTradeRestrictionFilter(
									_editManager.getSession().isPartialView());
						_notUIFilter.add(filter);
					}
				}

				SaleAction a = SaleAction.cast(getDocument());
				if (a != null)
				{
					_notUIFilter.add(a.amounts());
				}
			}

			if (getDocument() instanceof ComplexDocument)
			{
				// The getter builds the assortment filter if needed, so the field is filled once
				// the null check passes.
				if (getAssortmentChecker((ComplexDocument)getDocument()) != null)
					_notUIFilter.add(_assortmentChecker);
			}
			if (getDocument() instanceof PosmDocument)
			{
				IProductFilter filter = ProductFilters
						.posmFilter((PosmDocument) getDocument());
				_notUIFilter.add(filter);
			}
		}

		return _notUIFilter;
	}

	/**
	 * True only when the first document can't be unaccepted and its type does not deny creating
	 * unaccepted documents.
	 */
	public boolean isNeedToBeAccepted()
	{
		boolean canUnaccept = isCanUnaccept();
		boolean skipQuestion = isDenyCreateUnaccepted();
		
		return (!canUnaccept && !skipQuestion);
	}

	/**
	 * Clears the cached check state and the acceptance flag, so the next save runs all checks
	 * again.
	 */
	public void resetDocument()
	{
		constraint().reset();
		reset();
	}

	/**
	 * The payment is built for the document the constraint last reported and is added to the
	 * session in the background.
	 */
	public void createPayment(double sum)
	{
		Payment payment = Documents.createPaymentFor((ItemsDocument)constraint().getDocument(), sum);
		_editManager.getSession().addNewDocumentInBackground(payment, false);
	}
}
