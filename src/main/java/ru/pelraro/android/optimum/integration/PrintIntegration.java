/*
 * Gives the printing service the application-wide Android context.
 */
package ru.pelraro.android.optimum.integration;

import android.content.Context;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.printing.PrintService;

public class PrintIntegration implements PrintService.IIntegration
{
	@Override
	public Context getContext()
	{
		return OptimumApplication.app();
	}
}
