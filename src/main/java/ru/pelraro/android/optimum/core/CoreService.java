/*
 * Static access point to the integration supplied through init. Both queries call through
 * _integration, so calling them before init throws NullPointerException.
 */
package ru.pelraro.android.optimum.core;

public class CoreService {

	public interface IIntegration {
		boolean isSynchronizationStarted();
		String getSearchProvider();
	}
	
	private static IIntegration _integration;
	
	public static void init(IIntegration integration) {

		_integration = integration;
	}
	
	public static boolean isSynchronizationStarted() {
		return _integration.isSynchronizationStarted();
	}
	
	public static String getSearchProvider() {
		return _integration.getSearchProvider();
	}
}
