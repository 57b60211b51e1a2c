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

/**
 * Listener that copies agent attributes from the loaded database into static settings of many
 * logic classes. These settings stay in effect until the next database load.
 */
public class StaticSettings implements IDatabaseLoadedListener {

	private static StaticSettings _instance;
	
	@Override
	public void OnDatabaseLoaded(SQLiteDatabase db) {
		// A null database means nothing was loaded, so every static setting keeps its previous
		// value.
		if (db == null) {
			return;
		}
		
		// Caches are cleared before any attribute is read, so the reads below cannot return values
		// cached from a previously loaded database.
		Persons.clearCache();
		AssortmentPredicate.clearCache();
		
		Person.setEditMode(Persons.getAgentAttributeInteger(1053));
		Person.setShowFullName(Persons.getAgentAttributeBoolean(1929, false));
		Person.setShowExId(Persons.getAgentAttributeBoolean(1983, false));
		TradeRestrictionManager.setTradeRestriction(
				Persons.getAgentAttributeInteger(738),
				Persons.getAgentAttributeInteger(1431));
		Merchandising.setEditMode(Persons.getAgentAttribute(106));
		Order.setTrimmingMode(Persons.getAgentAttributeInteger(274));
		Order.useDiscounts(Persons.getAgentAttributeBoolean(147));
		Order.useAmountLimitation(Persons.getAgentAttributeBoolean(136));
		Order.setBalanceChecking(ItemsDocument.BalanceChecking.toEnum(Persons.getAgentEnumerableAttributeValueId(132)));
		Order.enableCleanDocumentOnWarehouseChange(Persons.getAgentAttributeBoolean(1034));
		Order.useOos(Persons.getAgentAttributeInteger(1470));
        Invoice.useDiscounts(Persons.getAgentAttributeBoolean(148));
		Invoice.setBalanceChecking(ItemsDocument.BalanceChecking.toEnum(Persons.getAgentEnumerableAttributeValueId(142)));
		Invoice.setFiscalSign(Persons.getAgentAttributeInteger(814));
		ProductTreeItem.setShowFullName(Persons.getAgentAttributeBoolean(1982, false));
		ClientContext.denyCreateMoneyback(Persons.getAgentAttributeBoolean(1054));
		ClientContext.enableUnfulfilledTasksNotification(Persons.getAgentAttributeBoolean(1112));
		BaseMerchandising.enableOneDocumentPerDay(Persons.getAgentAttributeBoolean(1090));
		ActionLog.setLogOption(Persons.getAgentAttributeInteger(183));
		PriceManager.setPriceOwnerType(Persons.getAgentAttributeInteger(22));
		SNSAllocationAlgorithm.setMultiplicity(Persons.getAgentAttributeInteger(937));
		FocusMarkPredicate.setCriteria(Persons.getAgentAttributeInteger(1342));
		ExcludingAssortmentPredicate.setAttribute(Persons.getAgentAttributeInteger(1060));
		VisitController.enableVisitControl(Persons.getAgentAttributeBoolean(1424));
		// Visit-in-point is enabled only when attribute 4107 is exactly 1. Any other integer
		// disables it.
		VisitController.enableVisitInPoint(Persons.getAgentAttributeInteger(4107) == 1);
		Route.setUnplannedLimit(Persons.getAgentAttributeInteger(170));
		RounderUtils.setRoundingType(Persons.getAgentAttributeInteger(134, 0));
		
		Session.setCommonShippingDate(Persons.getAgentAttributeBoolean(1041));
		
		AttributeColumn.setMoneyAttributes(Persons.getAgentAttributeString(1458));
		
		RecommendedAmounts.setDefaultCoefficient(Persons.getAgentAttributeDouble(182));		
		RecommendedAmounts.setCoefficientRequirementMode(
				Persons.getAgentAttributeInteger(1121));
		RecommendedAmounts.setCalculationDays(
				Persons.getAgentAttributeInteger(1138));
		Payment.setAvailabilityCreationType(
				Persons.getAgentAttributeInteger(1668));
		
		FaithfulTimeManager.setTimeDivergence(
				Persons.getAgentAttributeInteger(1997));
		DayManager.setUseWorkTimeBlocking(Persons.getAgentAttributeBoolean(1998));
		// An empty string is passed as the default here, so a missing attribute never reaches the
		// setter as null.
		Target.setHidingOverflow(Persons.getAgentAttributeString(755, ""));
        Report.setOption1044(Persons.getAgentAttributeInteger(1044));
		// The tracking mode is read once and passed to both GPS setters, so the two always see the
		// same value.
		int gpsTracking = Persons.getAgentAttributeInteger(1025);
		ClientLocationManager.setGPSTracking(gpsTracking, Options.getInstance().get("Licence Type").getText());
		ClientLocationManager.setLogCoordinates(Persons.getAgentAttribute(4040), gpsTracking);
		ClientLocationManager.setBlockMocking(Persons.getAgentAttributeBoolean(1961));

		// The licence option is read again here, apart from the GPS call above. Both reads go
		// through the same Options key.
		String licenseData = Options.getInstance().get("Licence Type").getText();
		LicenseBundle licenseBundle = new LicenseBundle(licenseData);
		RecognitionHelper.setLicense(licenseBundle);
		// The cache is cleared after the new licence is set, so cached recognition data is not
		// kept from the previous licence.
		RecognitionHelper.clearCache();
	}
	
	/**
	 * Lazy singleton with no synchronization. It assumes first access comes from a single thread.
	 */
	public static IDatabaseLoadedListener getInstance() {
		if (_instance == null) {
			_instance = new StaticSettings();
		}
		return _instance;
	}
}
