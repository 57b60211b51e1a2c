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

/**
 * Listener that copies agent attributes from a freshly loaded database into static settings of
 * many classes, so those settings change on every database load.
 */
public class StaticSettings implements IDatabaseLoadedListener {
	private static StaticSettings _instance = null;
	@Override
	public void OnDatabaseLoaded(SQLiteDatabase database) {
		// A null database leaves every static setting as it was before.
		if (database != null) {
			// Cached assortment results come from the previous database, so they are dropped
			// before settings are reapplied.
			AssortmentPredicate.clearCache();
			
			Person.setEditMode(Persons.getAgentAttributeInteger(1053));
			Person.setTradeRestriction(Persons.getAgentAttributeInteger(738),
					Persons.getAgentAttributeInteger(1431));
			Merchandising.setEditMode(Persons.getAgentAttribute(106));
			// The same trimming mode feeds both sync parameters and orders, so the two always
			// agree.
			int mode = Persons.getAgentAttributeInteger(274);
			SyncParameters.setTrimmingMode(mode);
			Order.setTrimmingMode(mode);
			Order.useDiscounts(Persons.getAgentAttributeBoolean(147));
			Order.useAmountLimitation(Persons.getAgentAttributeBoolean(136));
			Order.setBalanceChecking(ItemsDocument.BalanceChecking.toEnum(Persons.getAgentEnumerableAttributeValueId(132)));
			Order.enableCleanDocumentOnWarehouseChange(Persons.getAgentAttributeBoolean(1034));
			Order.useOos(Persons.getAgentAttributeInteger(1470));
			Invoice.useDiscounts(Persons.getAgentAttributeBoolean(148));
			Invoice.setBalanceChecking(ItemsDocument.BalanceChecking.toEnum(Persons.getAgentEnumerableAttributeValueId(142)));
			Invoice.setFiscalSign(Persons.getAgentAttributeInteger(814));
			HistoryCleaner.setPeriod(Persons.getAgentAttributeInteger(18));
			ClientContext.denyCreateMoneyback(Persons.getAgentAttributeBoolean(1054));
			ClientContext.enableUnfulfilledTasksNotification(Persons.getAgentAttributeBoolean(1112));
			ClientContext.enableLicenseChecking(Persons.getAgentAttributeBoolean(1422));
			BaseMerchandising.enableOneDocumentPerDay(Persons.getAgentAttributeBoolean(1090));
			ActionContext.setDebtCheckingType(Persons.getAgentAttributeInteger(177));
			ActionContext.setCheckMileage(Persons.getAgentAttributeInteger(173));
			ActionLog.setLogOption(Persons.getAgentAttributeInteger(183));
			PriceManager.setPriceOwnerType(Persons.getAgentAttributeInteger(22));
			SNSAllocationAlgorithm.setMultiplicity(Persons.getAgentAttributeInteger(937));
			FocusMarkPredicate.setCriteria(Persons.getAgentAttributeInteger(1342));
			ExcludingAssortmentPredicate.setAttribute(Persons.getAgentAttributeInteger(1060));
			VisitController.enableVisitControl(Persons.getAgentAttributeBoolean(1424));	
			// The attribute is read as a flag that hides the price column, hence the negation.
			DocumentContentDataController.setShowItemPriceColumn(!Persons.getAgentAttributeBoolean(1599));
			TobacoLicense.ID.setId(Persons.getAgentAttributeInteger(1067));
			TobacoLicense.setDeferDays(Persons.getAgentAttributeInteger(1066));
			// The current value is passed as the fallback, so a missing attribute keeps whatever
			// was set before.
			MathUtils.OFID_TRIMPRICE = Persons.getAgentAttributeInteger(134, MathUtils.OFID_TRIMPRICE);
			Session.setCommonShippingDate(Persons.getAgentAttributeBoolean(1041));
			AbstractEditingManager.enableMultiDocuments(Persons.getAgentAttributeBoolean(194));
			AttributeColumn.setMoneyAttributes(Persons.getAgentAttributeString(1458));
			RecommendedAmounts.setDefaultCoefficient(Persons.getAgentAttributeDouble(182));
			RecommendedAmounts.setCoefficientRequirementMode(Persons.getAgentAttributeInteger(1121));
			RecommendedAmounts.setCalculationDays(Persons.getAgentAttributeInteger(1138));
			Payment.setAvailabilityCreationType(Persons.getAgentAttributeInteger(1668));
		}
	}
	
	/**
	 * Lazy singleton with no locking; the instance is created on first call.
	 */
	public static IDatabaseLoadedListener getInstance() {
		if (_instance == null) {
			_instance = new StaticSettings();
		}
		return _instance;
	}
	

}
