/*
 * Runs each time a database finishes loading: it reads the agent's attributes through Persons and
 * pushes each value into a static setter on the logic classes, so documents, visits, prices, GPS
 * and recognition follow the loaded agent's configuration. The Persons and assortment caches are
 * cleared first, and the recognition license and cache are set last. Values stay in static fields
 * until the next load replaces them. getInstance hands out one lazily created instance, typed as
 * an IDatabaseLoadedListener.
 */
package ru.pelraro.android.optimum.core.app;

import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.core.common.FaithfulTimeManager;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.database.IDatabaseLoadedListener;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.FocusMarkPredicate;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.document.AttributeColumn;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.productfilter.AssortmentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.ExcludingAssortmentPredicate;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.recommended.allocation.SNSAllocationAlgorithm;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.traderestrictions.TradeRestrictionManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class StaticSettings implements IDatabaseLoadedListener {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static StaticSettings _instance;
	
	@Override
	public void OnDatabaseLoaded(SQLiteDatabase db) {
		// With no database, the early return leaves every static setting with whatever value an
		// earlier load gave it.
		if (db == null) {
			return;
		}
		
		// Cleared before any attribute read below, so the reads and later assortment filtering do
		// not use entries cached from a previously loaded database.
		Persons.clearCache();
		AssortmentPredicate.clearCache();
		
		// Calls with a second argument, such as false here, pass an explicit fallback for a
		// missing attribute; the one-argument forms use whatever default Persons applies.
		Person.setEditMode(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CLIENT_EDIT));
		Person.setShowFullName(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CLIENT_SHOW_FULL_NAME, false));
		Person.setShowExId(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CLIENT_SHOW_EXID, false));
		// Two separate attributes feed this one setter, in this order.
		TradeRestrictionManager.setTradeRestriction(
				Persons.getAgentAttributeInteger(Attributes.ID.OFID_SALEONEMPTYEXID),
				Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PERSONAL_TRADE_RESTRICTION_CHECK_TYPE));
		Merchandising.setEditMode(Persons.getAgentAttribute(Attributes.ID.ATTR_CAN_EDIT_MERCH_DOCS));
		Order.setTrimmingMode(Persons.getAgentAttributeInteger(Attributes.ID.OFID_USE_TRIM_ORDERS));
		Order.useDiscounts(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_ORDERDISCOUNT));
		Order.useAmountLimitation(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_CHECKWAREAMOUNT));
		// An enumerable attribute yields a value id, which BalanceChecking.toEnum maps to a mode;
		// Invoice takes the same path below with its own attribute.
		Order.setBalanceChecking(ItemsDocument.BalanceChecking.toEnum(Persons.getAgentEnumerableAttributeValueId(Attributes.ID.OFID_ORDER_CHECK_LIMIT)));
		Order.enableCleanDocumentOnWarehouseChange(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_CLEARORDER_ONCHANGE_WH));
		Order.useOos(Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOC_SHOW_OOS));
        Invoice.useDiscounts(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_NAKLDISCOUNT));
		Invoice.setBalanceChecking(ItemsDocument.BalanceChecking.toEnum(Persons.getAgentEnumerableAttributeValueId(Attributes.ID.OFID_INVOICE_CHECK_LIMIT)));
		Invoice.setFiscalSign(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_FISCAL_SIGN));
		ProductTreeItem.setShowFullName(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_SHOW_PRODUCT_FULL_NAME, false));
		ClientContext.denyCreateMoneyback(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_RET_ORDER_PROHIBITED));
		ClientContext.enableUnfulfilledTasksNotification(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CHECK_UNFULFILLED_TASK));
		BaseMerchandising.enableOneDocumentPerDay(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_ONE_MERCH_A_DAY));
		ActionLog.setLogOption(Persons.getAgentAttributeInteger(Attributes.ID.OFID_ACTIONLOG));
		PriceManager.setPriceOwnerType(Persons.getAgentAttributeInteger(Attributes.ID.OFID_POINTPRICELIST));
		SNSAllocationAlgorithm.setMultiplicity(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_BASEPRODUCT_MULTIPLICITY));
		FocusMarkPredicate.setCriteria(Persons.getAgentAttributeInteger(Attributes.ID.ASSIGN_RECOMMENDED_AMOUNT_CRITERIA));
		ExcludingAssortmentPredicate.setAttribute(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EXCLUDING_ASSORT_ID));
		VisitController.enableVisitControl(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CONTROL_VISIT_START));
		// The integer attribute becomes a flag by comparing it with 1, so 0, 2 or any other value
		// turns visit-in-point fixing off.
		VisitController.enableVisitInPoint(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_FIX_VISIT_IN_POINT) == 1);
		Route.setUnplannedLimit(Persons.getAgentAttributeInteger(Attributes.ID.OFID_CAN_CREATE_VISITS));
		// A fallback of 0 is passed explicitly.
		RounderUtils.setRoundingType(Persons.getAgentAttributeInteger(Attributes.ID.OFID_TRIMPRICE, 0));
		
		Session.setCommonShippingDate(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_SAME_SHIPPING_DATE_IN_MDI));
		
		AttributeColumn.setMoneyAttributes(Persons.getAgentAttributeString(Attributes.ID.ATTR_MERCH_COST_IDS));
		
		RecommendedAmounts.setDefaultCoefficient(Persons.getAgentAttributeDouble(Attributes.ID.OFID_RECOM_ORDER_1_5));		
		RecommendedAmounts.setCoefficientRequirementMode(
				Persons.getAgentAttributeInteger(Attributes.ID.ATTR_REQUIRE_RECOM_COEFFICIENT));
		RecommendedAmounts.setCalculationDays(
				Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOM_ORDER_CALC_DAYS));
		Payment.setAvailabilityCreationType(
				Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PAYMENT_CREATION_TYPE));
		
		FaithfulTimeManager.setTimeDivergence(
				Persons.getAgentAttributeInteger(Attributes.ID.ATTR_FAITHFUL_TIME_DIVERGENCE));
		DayManager.setUseWorkTimeBlocking(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_BLOCK_IN_NOT_WORKTIME));
		// An empty string is the fallback when the attribute is absent.
		Target.setHidingOverflow(Persons.getAgentAttributeString(Attributes.ID.ATTR_HIDE_TARGET_OVERFLOW, ""));
        Report.setOption1044(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_FINAL_PRESALE));
		// Attribute 1025 is read once and the same value goes to both setGPSTracking and
		// setLogCoordinates, so the two settings always see one tracking value.
		int gpsTracking = Persons.getAgentAttributeInteger(1025);
		// Tracking also receives the raw text of the "Licence Type" option.
		ClientLocationManager.setGPSTracking(gpsTracking, Options.getInstance().get("Licence Type").getText());
		ClientLocationManager.setLogCoordinates(Persons.getAgentAttribute(Attributes.ID.ATTR_GPS_LOG_COORDINATES), gpsTracking);
		ClientLocationManager.setBlockMocking(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_GPS_BLOCK_MOCKING));

		// The same option is read again and parsed into a LicenseBundle; the recognition cache is
		// cleared only after the new license is set, as the last step of the load.
		String licenseData = Options.getInstance().get("Licence Type").getText();
		LicenseBundle licenseBundle = new LicenseBundle(licenseData);
		RecognitionHelper.setLicense(licenseBundle);
		RecognitionHelper.clearCache();
	}
	
	/**
	 * Returns the interface type, so callers see only OnDatabaseLoaded.
	 */
	public static IDatabaseLoadedListener getInstance() {
		if (_instance == null) {
			_instance = new StaticSettings();
		}
		return _instance;
	}
}
