/*
 * Static helpers around reports. createReport maps a report id to its view class and falls back to
 * a sectional report when the server report attribute marks that id. isReportImplemented tells
 * which ids are supported, and isReportsAvailable checks whether the agent's report list, or else
 * the server list, holds at least one of them. The class also keeps the USD rate in Options,
 * builds the client-sheet printable and hands printables to PrintingManager.
 */
package ru.pelraro.android.optimum.ui.reports;

import android.app.Activity;

import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.printing.PrintingManager;
import ru.pelraro.android.optimum.ui.reports.alcoholdaysummary.AlcoholDaySummaryReport;
import ru.pelraro.android.optimum.ui.reports.cash.CashReportView;
import ru.pelraro.android.optimum.ui.reports.clientsheet.ClientSheetReportData;
import ru.pelraro.android.optimum.ui.reports.clientsheet.ClientSheetReportPrintable;
import ru.pelraro.android.optimum.ui.reports.clientsheet.ClientSheetReportView;
import ru.pelraro.android.optimum.ui.reports.custom.CustomReport;
import ru.pelraro.android.optimum.ui.reports.daysummary.DaySummaryReport;
import ru.pelraro.android.optimum.ui.reports.doccategory.DocCategoryReportView;
import ru.pelraro.android.optimum.ui.reports.docgroup.DocGroupingReportView;
import ru.pelraro.android.optimum.ui.reports.docs.DocumentsReportView;
import ru.pelraro.android.optimum.ui.reports.docweight.DocWeightReportView;
import ru.pelraro.android.optimum.ui.reports.finalreport.FinalReportView;
import ru.pelraro.android.optimum.ui.reports.productsales.ProductSalesReportView;
import ru.pelraro.android.optimum.ui.reports.registry.RegistryReportView;
import ru.pelraro.android.optimum.ui.reports.salessummary.SalesSummaryReport;
import ru.pelraro.android.optimum.ui.reports.sectional.CustomSectionalReport;
import ru.pelraro.android.optimum.ui.reports.ttn.TtnReportView;
import ru.pelraro.android.optimum.ui.reports.vanremainder.VanRemainderReportView;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Reports
{
	/**
	 * Returns null for an id that has no case and is not sectional, so callers must check the
	 * result.
	 */
	public static IReport createReport(int reportId)
	{
        Report result = null;

        switch(reportId)
        {
            case Attributes.Value.REPORT_DOC:
                result = new DocumentsReportView();
                break;

            case Attributes.Value.REPORT_OST_VAN:
                result = new VanRemainderReportView(false);
                break;

            case Attributes.Value.REPORT_OST_VAN_SHORT:
                result = new VanRemainderReportView(true);
                break;

			case Attributes.Value.REPORT_TTN:
				result = new TtnReportView();
				break;

            case Attributes.Value.REPORT_SALES:
                result = new ProductSalesReportView();
                break;

            case Attributes.Value.REPORT_KASSA:
                result = new CashReportView();
                break;

            case Attributes.Value.REPORT_REGISTRY_REPORT:
                result = new RegistryReportView();
                break;
                
            case Attributes.Value.REPORT_ITOGO_DAY:
                result = new DaySummaryReport();
                break;
                
            case Attributes.Value.REPORT_FINAL:
                result = new FinalReportView();
                break;
                
            case Attributes.Value.REPORT_DOC_WEIGHT:
                result = new DocWeightReportView();
                break;

            case Attributes.Value.REPORT_CUSTOM:
                result = new CustomReport();
                break;

            case Attributes.Value.REPORT_DOCS_GROUPING:
                result = new DocGroupingReportView();
                break;

            case Attributes.Value.REPORT_DOCS_CATEGORY:
                result = new DocCategoryReportView();
                break;

            case Attributes.Value.REPORT_CLIENT_KARTA:
                result = new ClientSheetReportView();
                break;

            case Attributes.Value.REPORT_ALCOHOL_ITOGO_DAY:
                result = new AlcoholDaySummaryReport();
                break;

            case Attributes.Value.REPORT_SALES_SUMMARY:
            	result = new SalesSummaryReport();
            	break;

            default:
                // An id without a case becomes a sectional report only when the server report
                // attribute lists it with the sectional flag.
                if (isReportSectional(reportId)) {
                    result = new CustomSectionalReport(reportId);
                }
                break;
        }

        return result;
	}
	
	public static boolean isReportImplemented(int reportId)
	{
	    boolean result = false;
	    switch (reportId) {
	        // createReport has no case for -1 or the numeric ids below, so for these it builds a
	        // report only when isReportSectional holds.
	        case -1:
            case Attributes.Value.REPORT_DOC:
            case Attributes.Value.REPORT_OST_VAN:
            case Attributes.Value.REPORT_TTN:
            case Attributes.Value.REPORT_OST_VAN_SHORT:
            case Attributes.Value.REPORT_SALES:
            case Attributes.Value.REPORT_KASSA:
            case Attributes.Value.REPORT_REGISTRY_REPORT:
            case Attributes.Value.REPORT_ITOGO_DAY:
            case Attributes.Value.REPORT_FINAL:
            case Attributes.Value.REPORT_DOC_WEIGHT:
            case Attributes.Value.REPORT_CUSTOM:
            case Attributes.Value.REPORT_DOCS_GROUPING:
            case Attributes.Value.REPORT_DOCS_CATEGORY:
            case Attributes.Value.REPORT_CLIENT_KARTA:
            case 40000257:
            case 40000258:
            case 40000259:
            case 40000260:
            case 40000279:
            case 40000280:
            case Attributes.Value.REPORT_ALCOHOL_ITOGO_DAY:
            case Attributes.Value.REPORT_SALES_SUMMARY:
                result = true;
	            break;
	        default:
	            // Any other id counts as implemented only when it is sectional.
	            result = isReportSectional(reportId);
	    }
	    return result;
	}
	
	private static boolean isReportSectional(int reportID) {
        boolean retVal = false;

        // 1048 - server reports attribute, 1760 - sectional report flag
        Attribute serverReportsAttr = PersistentFacade.getInstance().get(Attribute.class, 1048);
        // Without the server report attribute, no id is sectional.
        if (serverReportsAttr == null) return false;
        List<AttributeValue> serverReports = serverReportsAttr.values();
        Iterator<AttributeValue> iter = serverReports.iterator(); 
        // The scan stops at the first value with a matching id, and that value's own attributes
        // decide; an id that is not found gives false.
        while (iter.hasNext()) {
            AttributeValue attribute = iter.next();
            if (attribute.id() == reportID) {
                retVal = attribute.attributes().contains(Attributes.ID.ATTR_SECTIONAL_REPORT);
                break;
            }
        }
        return retVal;
    }

	public static boolean isReportsAvailable()
	{
		boolean result = false;
		// Without an agent, no reports are available.
		Person agent = Persons.getAgent();
		
		if (agent != null)
		{
			List<AttributeValue> reports;
			PersonAttributes attrs = agent.attributes();
			// The agent's own list of available reports takes precedence; the server report
			// attribute is used only when the agent has none.
			if (attrs.contains(Attributes.ID.ATTR_AVAILABLE_REPORTS))
				reports = attrs.valuesOf(Attributes.ID.ATTR_AVAILABLE_REPORTS);
			else 
			{
				Attribute attr = PersistentFacade.getInstance().get(Attribute.class, 1048);
				reports = attr.values();
			}

			boolean builtInReportFound = false;
			// One implemented id is enough; an empty list gives false.
			for (AttributeValue report : reports)
			{
				if (Reports.isReportImplemented(report.id()))
				{
					builtInReportFound = true;
					break;
				}
			}

			result = builtInReportFound;
		}
		
		return result;
	}


	public static double getUSDRate()
	{
		// Used both as the Options default when nothing is stored and as the fallback passed to
		// the conversion.
		final double defaultRate = 27.85;

		String result = Options.get("CashReport_UsdRate", ToString.real(defaultRate));
		return Convert.toDouble(result, defaultRate);
	}

	public static void setUSDRate(double rate)
	{
		// Written with ToString.real, the same form getUSDRate reads back.
		Options.set("CashReport_UsdRate", ToString.real(rate));
	}

    public static IPrintableReport getClientSheetPrintable(int clientID) {
        // Loads the report data for the given client id and pairs it with the localized caption
        // for printing.
        ClientSheetReportData data = new ClientSheetReportData(clientID);
        String reportCaption = OptimumApplication.app().getString(R.string.REPORT_CLIENT_KARTA);
        return new ClientSheetReportPrintable(reportCaption, data);
    }

    public static void printReport(IPrintableReport printableReport, Activity parent) {
        PrintingManager printingManager = PrintingManager.getInstance();
        // The parent activity travels with the report in the task info; PrintingManager carries
        // out the print.
        PrintingManager.PrintingTaskInfo pti = new PrintingManager.PrintingTaskInfo(parent, printableReport);
        printingManager.print(pti);
    }

}
