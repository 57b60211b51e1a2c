/*
 * Shared helpers for the perfect store reports: one formats numbers with at most two decimals and
 * a dot separator, and the other opens a report screen for one client. gotoReport packs the report
 * type and client id into a bundle whose shape depends on the type, then starts ReportViewActivity
 * with it.
 */
package ru.pelraro.android.optimum.core.reports.perfectstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import ru.pelraro.android.optimum.core.ReportViewActivity;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PerfectStoreReportUtils {
	
	/**
	 * Tolerance under which a value counts as whole, e.g. 12.0000001 prints as "12".
	 */
	private static final double MIN_AMOUNT = 0.000001;
	/**
	 * Configured once in the static block: English symbols with '.' as separator, grouping size 0,
	 * and 0 to 2 fraction digits.
	 */
	private static final DecimalFormat PERCENT = new DecimalFormat();
	
	static {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(
				Locale.ENGLISH);
		symbols.setDecimalSeparator('.');
		PERCENT.setGroupingSize(0);
		PERCENT.setDecimalFormatSymbols(symbols);
		
		PERCENT.setMinimumFractionDigits(0);
		PERCENT.setMaximumFractionDigits(2);
	}
	
	public static String percent(double amount) {
		long roundedAmount = Math.round(amount);
		if (Math.abs(amount - roundedAmount) < MIN_AMOUNT) {
			return Long.toString(roundedAmount);
		} else {
			// Rounds to hundredths before formatting, so 12.347 becomes 1235/100 and prints as
			// 12.35, while 12.5 prints as 12.5 because trailing zeros are not forced.
			long longAmount = Math.round(amount * 100);
			roundedAmount = longAmount;
			return PERCENT.format(roundedAmount
					/ 100.0);
		}
	}
	
	public static void gotoReport(Activity activity, int reportType, int id) {
		if (activity == null) return;
		
		Intent intentData = new Intent(activity, ReportViewActivity.class);
		
		Bundle reportBundle = new Bundle();
		reportBundle.putInt("key_report_type", reportType);
		
		// The total report takes a one-element list of client ids under "key_clients", the detail
		// report takes a single int under the same key, and any other type carries only the type.
		switch (reportType) {
		case Attributes.Value.REPORT_PERFECT_STORE_TOTAL:
			ArrayList<Integer> listOfClients = new ArrayList<Integer>(1);
			listOfClients.add(id);
			reportBundle.putIntegerArrayList("key_clients",
					listOfClients);
			break;
		case Attributes.Value.REPORT_PERFECT_STORE_DETAIL:
			reportBundle.putInt("key_clients", id);
			break;
		}
		intentData.putExtra("KEY_BUNDLE", reportBundle);

		activity.startActivity(intentData);
	}

}
