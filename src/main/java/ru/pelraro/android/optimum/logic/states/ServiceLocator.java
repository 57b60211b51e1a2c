/*
 * Holds a process-wide map from string id to service object behind a lazily created singleton;
 * loading an id again replaces the earlier service, and unknown ids return null.
 */
package ru.pelraro.android.optimum.logic.states;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {
	
	private Map<String, Object> _services = new HashMap<String, Object>();
	
	private ServiceLocator() {
	}

	public void loadService(String id, Object service) {
		_services.put(id, service);
	}
	
	public Object getService(String id) {
		return _services.get(id);
	}
	
	private static ServiceLocator _instance;
	public static ServiceLocator getInstance() {
		if (_instance == null) {
			_instance = new ServiceLocator();
		}
		return _instance;
	}
}
