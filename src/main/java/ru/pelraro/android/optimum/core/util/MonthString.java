/*
 * Formats a Date as its full month name and year, taking the month names from an app string array.
 * The formatter is static and shared, so each new instance replaces the month names for every user
 * of it.
 */
package ru.pelraro.android.optimum.core.util;

import android.content.Context;
import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.pelraro.android.optimum.core.R;

public class MonthString  {
    private final static DateFormat MONTH_YEAR = new SimpleDateFormat("MMMM yyyy");

    public MonthString(Context context) {

        final DateFormatSymbols symbols = new DateFormatSymbols();
        final String[] months = context.getResources().getStringArray(R.array.months_array);
        symbols.setMonths(months);
        ((SimpleDateFormat)MONTH_YEAR).setDateFormatSymbols(symbols);
    }

    @NonNull
    public String dateMonth(Date date) {
        // A null date gives an empty string instead of throwing.
        return date != null ? MONTH_YEAR.format(date) : "";
    }


}
