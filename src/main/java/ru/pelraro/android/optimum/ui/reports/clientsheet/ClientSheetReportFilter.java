/*
 * Wraps a single client choice as a composite filter. The constructor builds one EnumerableFilter
 * from the caption and client list in Parameters and registers it first, so getClient reads it at
 * position FILTER_CLIENT. That filter has setAlwaysNoDefault(true) applied.
 */
package ru.pelraro.android.optimum.ui.reports.clientsheet;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;

public class ClientSheetReportFilter extends CompositeFilter {

	public static class Parameters {

		private String _captionClient;
		
		private ArrayList<Person> _clients;
		
		public Parameters(String captionClient, 
				ArrayList<Person> clients, EnumerableFilter.Value defaultValueClient){
			
			_captionClient = captionClient;

			_clients = clients;
		}
		
		public String getCaptionClient(){
			return _captionClient;
		}
		
		public ArrayList<Person> getClients(){
			return _clients;
		}
	}

	private static final int FILTER_CLIENT = 0;

	public ClientSheetReportFilter(Parameters param){
		
		EnumerableFilter clientFilter = new EnumerableFilter(param.getCaptionClient(), param.getClients());		
		clientFilter.setAlwaysNoDefault(true);
		super.addFilter(clientFilter);
	}
	
	/**
	 * The current value is dereferenced directly, so the filter must hold a selection when this is
	 * called.
	 */
	public final int getClient(){
		return ((EnumerableFilter) getFilterAt(FILTER_CLIENT)).getValue().id();
	}
}
