/*
 * Applies agent-level settings to many static configuration holders each time a database finishes
 * loading. The single instance from getInstance serves as the database-loaded listener. For each
 * non-null database it reads values from Persons by attribute id and pushes them into static
 * setters of document, context, UI, pricing and sync classes. Because every target is static, the
 * values persist until the next load replaces them.
 */
package ru.pelraro.android.optimum.logic;

import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.database.IDatabaseLoadedListener;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.productfilter.AssortmentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.ExcludingAssortmentPredicate;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.recommended.allocation.SNSAllocationAlgorithm;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.ui.data.ActionContext;
import ru.pelraro.android.optimum.ui.data.AttributeColumn;
import ru.pelraro.android.optimum.ui.data.DocumentContentDataController;
import ru.pelraro.android.optimum.ui.states.AbstractEditingManager;
import ru.pelraro.android.optimum.ui.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Instances carry no fields; the class serves only as the target of the load callback.
 */
public class StaticSettings implements IDatabaseLoadedListener {
	/**
	 * Created lazily by getInstance and reused for every later call.
	 */
	private static StaticSettings _instance = null;
	@Override
	public void OnDatabaseLoaded(SQLiteDatabase database) {
		// With a null database nothing is applied, so every static setting keeps whatever the
		// previous load set.
		if (database != null) {
			// Cleared first, so predicate results cached while the previous database was active
			// are not reused with the new one.
			AssortmentPredicate.clearCache();
			
			Person.setEditMode(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CLIENT_EDIT));
			// Both trade-restriction attributes are passed in one call, so they are applied
			// together.
			Person.setTradeRestriction(Persons.getAgentAttributeInteger(Attributes.ID.OFID_SALEONEMPTYEXID),
					Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PERSONAL_TRADE_RESTRICTION_CHECK_TYPE));
			Merchandising.setEditMode(Persons.getAgentAttribute(Attributes.ID.ATTR_CAN_EDIT_MERCH_DOCS));
			// The trimming mode is read once and handed to both SyncParameters and Order, so sync
			// and order editing get the same value.
			int mode = Persons.getAgentAttributeInteger(Attributes.ID.OFID_USE_TRIM_ORDERS);
			SyncParameters.setTrimmingMode(mode);
			Order.setTrimmingMode(mode);
			Order.useDiscounts(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_ORDERDISCOUNT));
			Order.useAmountLimitation(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_CHECKWAREAMOUNT));
			// The enumerable attribute yields a value id, which BalanceChecking.toEnum maps to the
			// enum that Order takes; Invoice repeats this with its own attribute.
			Order.setBalanceChecking(ItemsDocument.BalanceChecking.toEnum(Persons.getAgentEnumerableAttributeValueId(Attributes.ID.OFID_ORDER_CHECK_LIMIT)));
			Order.enableCleanDocumentOnWarehouseChange(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_CLEARORDER_ONCHANGE_WH));
			Order.useOos(Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOC_SHOW_OOS));
			Invoice.useDiscounts(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_NAKLDISCOUNT));
			Invoice.setBalanceChecking(ItemsDocument.BalanceChecking.toEnum(Persons.getAgentEnumerableAttributeValueId(Attributes.ID.OFID_INVOICE_CHECK_LIMIT)));
			Invoice.setFiscalSign(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_FISCAL_SIGN));
			HistoryCleaner.setPeriod(Persons.getAgentAttributeInteger(Attributes.ID.OFID_DAYS_TO_STORE_DATA));
			ClientContext.denyCreateMoneyback(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_RET_ORDER_PROHIBITED));
			ClientContext.enableUnfulfilledTasksNotification(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CHECK_UNFULFILLED_TASK));
			// Here and at the tobacco license lines the attribute is addressed by a raw numeric id
			// rather than an Attributes.ID constant.
			ClientContext.enableLicenseChecking(Persons.getAgentAttributeBoolean(1422));
			BaseMerchandising.enableOneDocumentPerDay(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_ONE_MERCH_A_DAY));
			ActionContext.setDebtCheckingType(Persons.getAgentAttributeInteger(Attributes.ID.OFID_CHECK_DEBT));
			ActionContext.setCheckMileage(Persons.getAgentAttributeInteger(Attributes.ID.OFID_MUST_INPUT_KM));
			ActionLog.setLogOption(Persons.getAgentAttributeInteger(Attributes.ID.OFID_ACTIONLOG));
			PriceManager.setPriceOwnerType(Persons.getAgentAttributeInteger(Attributes.ID.OFID_POINTPRICELIST));
			SNSAllocationAlgorithm.setMultiplicity(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_BASEPRODUCT_MULTIPLICITY));
			FocusMarkPredicate.setCriteria(Persons.getAgentAttributeInteger(Attributes.ID.ASSIGN_RECOMMENDED_AMOUNT_CRITERIA));
			ExcludingAssortmentPredicate.setAttribute(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EXCLUDING_ASSORT_ID));
			VisitController.enableVisitControl(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CONTROL_VISIT_START));	
			// The attribute asks to hide the column while the setter asks whether to show it,
			// hence the negation: true from the attribute turns the column off.
			DocumentContentDataController.setShowItemPriceColumn(!Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_HIDE_DOC_ITEM_PRICE_COLUMN));
			TobacoLicense.ID.setId(Persons.getAgentAttributeInteger(1067));
			TobacoLicense.setDeferDays(Persons.getAgentAttributeInteger(1066));
			// Unlike the other reads, this uses the overload that also takes the field's current
			// value, and the result is assigned straight to the public static field rather than
			// through a setter.
			MathUtils.OFID_TRIMPRICE = Persons.getAgentAttributeInteger(Attributes.ID.OFID_TRIMPRICE, MathUtils.OFID_TRIMPRICE);
			Session.setCommonShippingDate(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_SAME_SHIPPING_DATE_IN_MDI));
			AbstractEditingManager.enableMultiDocuments(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_CAN_CREATE_MULTI_DOC));
			AttributeColumn.setMoneyAttributes(Persons.getAgentAttributeString(Attributes.ID.ATTR_MERCH_COST_IDS));
			RecommendedAmounts.setDefaultCoefficient(Persons.getAgentAttributeDouble(Attributes.ID.OFID_RECOM_ORDER_1_5));
			RecommendedAmounts.setCoefficientRequirementMode(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_REQUIRE_RECOM_COEFFICIENT));
			RecommendedAmounts.setCalculationDays(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOM_ORDER_CALC_DAYS));
			Payment.setAvailabilityCreationType(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PAYMENT_CREATION_TYPE));
		}
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards; the return
	 * type is the listener interface, so callers can only register it.
	 */
	public static IDatabaseLoadedListener getInstance() {
		if (_instance == null) {
			_instance = new StaticSettings();
		}
		return _instance;
	}
	

}
