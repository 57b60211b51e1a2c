/*
 * Builds the list of tabs once, in the constructor, from one of three sources. With no agent, only
 * Synchronization and Settings are built. When the modules table has rows, the active modules are
 * used. Otherwise the legacy query is used, after which the agent's view and edit bitmasks set
 * each tab's flags. The trade, education and supervisor license flags decide, through
 * isTabAppropriate, which tab types may stay, and the lookup methods answer for the first tab of
 * the requested type.
 */
package ru.pelraro.android.optimum.core.tabs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TabsManager
{
	/**
	 * Filled once by the constructor; getTabs hands out this same list, so changes made by callers
	 * show up in every later query.
	 */
	private ArrayList<Tab> _tabs = new ArrayList<Tab>();
	private Context _context = null;
	private boolean _isTradeLicensePresent = false;
	private boolean _isSupervisorLicensePresent = false;
	private boolean _isEducationLicensePresent = false;

	public TabsManager(Context context, boolean isTradePresent, boolean isEducationPresent, boolean isSpvPresent)
	{
		_context = context;
		_isTradeLicensePresent = isTradePresent;
		_isSupervisorLicensePresent = isSpvPresent;
		_isEducationLicensePresent = isEducationPresent;
		// With no agent, the license flags play no part and only the two service tabs are built.
		Person person = Persons.getAgent();
		if (person == null)
		{
			_tabs = loadTabsForUnregistered();
		}
		else if (isModulesUsed())
		{
			_tabs = loadTabsFromModules();
		}
		else
		{
			_tabs = loadTabs();
			applyVisibility(_tabs);
			applyEditability(_tabs);
		}
	}

	/*
	 *	Источник контента: таблица активных модулей
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Tab> loadTabsFromModules(){
		ArrayList<ru.pelraro.android.optimum.logic.Module> tabs = PersistentFacade.getInstance()
				.getCollection(ru.pelraro.android.optimum.logic.Module.class, DbOperations.getActiveModules());
		
		ArrayList<Tab> result = new ArrayList<Tab>(tabs.size());
		for (ru.pelraro.android.optimum.logic.Module m : tabs) {

			// Module ids are matched against TabType ids, not masks; ids with no matching type are
			// skipped.
			TabType type = TabType.getTypeForId(m.id());
			if(type.equals(TabType.Unknown))
				continue;

			if(!isTabAppropriate(type))
				continue;

			// A null or blank module name falls back to the type's resource title.
			String title = (m.name() != null && !m.name().trim().isEmpty()) ? m.name() : _context.getString(type.getTitleResourceId());
			// Module tabs are always visible, and editability is the inverse of the module's
			// read-only flag; the agent bitmasks are not applied on this path.
			result.add(new Tab(_context,type,title,!m.isReadOnly(),true));
		}
		return result;
	}

	private boolean isModulesUsed(){
		Integer count = PersistentFacade.getInstance().get(Integer.class, DbOperations.getCountInModules());
		// True as soon as one module row exists, which switches the constructor to the module
		// path.
		return count>0;
	}
	
	private ArrayList<Tab> loadTabsForUnregistered()
	{
		ArrayList<Tab> tabs = new ArrayList<Tab>(2);
		// A null title makes each tab show its type's resource string.
		tabs.add(new Tab(_context, TabType.Synchronization, null, true, true));
		tabs.add(new Tab(_context, TabType.Settings, null, true, true));		
		return tabs;
	}
	
	@Deprecated 
	private ArrayList<Tab> loadTabs()
	{
		TabsQueryMapper mapper = new TabsQueryMapper();
		PersistentFacade.getInstance().execQuery(mapper);	
		ArrayList<Tab> tabs = mapper.getResult();		
		
		
		// With no rows and an agent present, every type except Unknown, Settings and
		// Synchronization is added, including supervisor types and MainPage; isTabAppropriate is
		// not applied on this branch.
		if (tabs.isEmpty())
		{
			// не нашли вкладкок, добавляем все, кроме настроек и синхронизации
			if (Persons.getAgent() != null) 
			{
				for (TabType type: TabType.values())
				{
					if (type == TabType.Unknown || type == TabType.Settings || type == TabType.Synchronization)
						continue;

					tabs.add(new Tab(_context, type, null, true, true));
				}
			}
		}
		else
		{
			// Reports is added neither editable nor visible; applyVisibility and applyEditability
			// later mark it visible and editable.
			if (Reports.isReportsAvailable())
				tabs.add(new Tab(_context, TabType.Reports, null));
				
			// Filtering runs after Reports is appended, so Reports is also checked against the
			// trade license.
			Iterator<Tab> it = tabs.iterator();
			while (it.hasNext())
			{	
				Tab tab = it.next();
				if (!isTabAppropriate(tab.getType()))
					it.remove();
			}
			
			// Supervisor tabs are placed at the front in a fixed order at positions 0 to 4, with
			// SupervisorReports at 5 when available. They are added after the filter and are not
			// rechecked.
			if (_isSupervisorLicensePresent)
			{
				tabs.add(0, new Tab(_context, TabType.SupervisorAudit, null, true, true));
				tabs.add(1, new Tab(_context, TabType.SupervisorSchedule, null, true, true));
				tabs.add(2, new Tab(_context, TabType.SupervisorTerritoryEditor, null, true, true));
				tabs.add(3, new Tab(_context, TabType.SupervisorRoutesEditor, null, true, true));
				tabs.add(4, new Tab(_context, TabType.SupervisorEmployeeReplacement, null, true, true));

				if (Reports.isSupervisorReportsAvailable())
					tabs.add(5, new Tab(_context, TabType.SupervisorReports, null, true, true));
			}
		}
			
		// добавляем вкладки "Синхронизация" и "Настройки"
		Tab tab = new Tab(_context, TabType.Synchronization, null, true, true);
		tab.setVisibility(true);
		// Synchronization and Settings always end the list, after every other tab from either
		// branch.
		tabs.add(tab);
			
		tabs.add(new Tab(_context, TabType.Settings, null, true, true));

		return tabs;
	}	
	
	/**
	 * Checks in order: service tabs always pass. Without a trade license, only the four trade
	 * types allowed in recognition mode pass. Without an education or supervisor license, those
	 * types fail.
	 */
	private boolean isTabAppropriate(TabType tabType)
	{
		if (tabType.isSettings())
			return true;
		
		if (!_isTradeLicensePresent && tabType.isTradeLicenseRequired())
		{
			// если в тренировочном режиме то оставляем все вкладки
			switch (tabType)
			{
				case Clients:
				case Routes:
				case Products:
				case Documents:
				{
					// When this is false, control falls through into default and the tab is
					// rejected.
					if (RecognitionHelper.isRecognitionWithoutSuperAndTrading())
						return true;
				}
				default:
					return false;
			}
		}
		
		if (!_isEducationLicensePresent && tabType.isEducationLicenseRequired())
			return false;
		
		if (!_isSupervisorLicensePresent && tabType.isSupervisor())
			return false;
		
		return true;
	}
	
	/**
	 * @param tabs
	 * Проставляем свойство видимости вкладки в зависимости от бит аттрибутов агента.
	 */
	@Deprecated
	private void applyVisibility(ArrayList<Tab> tabs)
	{
		long tabMask = 0;

		Person agent = Persons.getAgent();

		if (agent != null)
		{

			PersonAttributes _attributes = agent.attributes();

			AttributeValue avalue = null;
			if (_attributes.contains(Attributes.ID.OFID_FLAGSVIEW))
				avalue = _attributes.getFirstValue(Attributes.ID.OFID_FLAGSVIEW);

			// A missing attribute leaves the mask at 0, which hides every tab that reaches the bit
			// test below.
			tabMask = (avalue == null) ? 0 : avalue.getInteger();

			for (Tab tab: tabs)
			{
				switch (tab.getType())
				{
					case Clients:
					case Routes:
					case Products:
					case Documents:
					{
						// Outside recognition mode, these four break out of the switch and are
						// judged by the mask below.
						if (RecognitionHelper.isRecognitionWithoutSuperAndTrading())
						{
							tab.setVisibility(true);        
							continue;
						}
						break;
					}
	
					// These types are shown whatever the agent's mask holds.
					case Synchronization:
					case Settings:
					case Reports:					
					case SupervisorAudit:						
					case SupervisorSchedule:
					case SupervisorTerritoryEditor:
					case SupervisorRoutesEditor:
					case SupervisorReports:
					case SupervisorEmployeeReplacement:	
						tab.setVisibility(true);
						continue;
				}
				
				// Example: Clients has mask 0x1000, so an agent mask of 0x1010 shows it and 0x0010
				// hides it. Types not named above, such as SupervisorAgents and Surveys, are
				// always decided here.
				if ((tab.getType().getMask() & tabMask) != 0)
					tab.setVisibility(true);
				else
					tab.setVisibility(false);
			}
		}
	}
	
	@Deprecated
	private void applyEditability(ArrayList<Tab> tabs)
	{
		long tabMask = 0;

		Person agent = Persons.getAgent();

		if (agent != null)
		{
			PersonAttributes _attributes = agent.attributes();			

			AttributeValue avalue = null;
			if (_attributes.contains(Attributes.ID.OFID_FLAGSEDIT))
				avalue = _attributes.getFirstValue(Attributes.ID.OFID_FLAGSEDIT);
			
			tabMask = (avalue == null) ? 0 : avalue.getInteger();
						
			for (Tab tab: tabs)
			{
				switch (tab.getType())
				{
					case Clients:
					case Routes:
					case Products:
					case Documents:
					{
						if (RecognitionHelper.isRecognitionWithoutSuperAndTrading())
						{
							tab.setEditable(true);        
							continue;
						}
						break;
					}
	
					// Only these three are always editable. Supervisor tabs, unlike in
					// applyVisibility, get their editability from the mask.
					case Synchronization:
					case Settings:
					case Reports:
						tab.setEditable(true);
						continue;
				}
				
				// Same bit test as in applyVisibility, but using the edit attribute instead of the
				// view attribute.
				if ((tab.getType().getMask() & tabMask) != 0)
					tab.setEditable(true);
				else
					tab.setEditable(false);
			}
		}
	}
	
	public List<Tab> getTabs()
	{
		return _tabs;
	}
	
	public List<Tab> getTabsVisible()
	{
		// Builds a new list on each call and keeps the order of the full list.
		ArrayList<Tab> tabs = new ArrayList<Tab>();
		for (Tab tab : _tabs)
		{
			if (tab.isVisible())
				tabs.add(tab);
		}
		return tabs;
	}	
	
	public boolean isTabVisible(TabType type)
	{
		// Answers for the first tab of that type; a type that is not in the list counts as hidden.
		for (Tab tab : _tabs)
		{
			if (tab.getType() == type)
				return tab.isVisible();
		}
		
		return false;
	}
	
	public boolean isTabEditable(TabType type)
	{
		for (Tab tab : _tabs)
		{
			if (tab.getType() == type)
				return tab.isEditable();
		}
		
		return false;
	}
	
	/**
	 * Gives an empty string when no tab of that type exists.
	 */
	public String getTabTitle(TabType type)
	{
		for (Tab tab : _tabs)
		{
			if (tab.getType() == type)
				return tab.getTitle();
		}
		
		return "";
	}
	
	public boolean isEducationLicense()
	{
		return _isEducationLicensePresent;
	}
	
	public boolean isTradeLicensePresent()
	{
		return _isTradeLicensePresent;
	}
	
	public boolean isSupervisorLicensePresent()
	{
		return _isSupervisorLicensePresent;
	}
	
	/**
	 * An inner class, so it can pass the manager's context to each new Tab.
	 */
	private class TabsQueryMapper extends QueryMapper
	{
		private ArrayList<Tab> _result = new ArrayList<Tab>();

		@Override
		protected DbOperation getQuery()
		{
			return DbOperations.getModules();
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
		{
			// Column 0 holds a type mask and column 1 a title; the first type that shares any bit
			// with the mask is chosen.
			long typeMask = cursor.getLong(0);
			String tabTitle = cursor.getString(1);

			TabType type = TabType.getTypeForMask(typeMask);
			Tab tab = new Tab(_context, type, tabTitle);

			// Unknown and the service types are dropped because loadTabs appends Synchronization
			// and Settings itself. A later row of a type already collected is skipped.
			if (tab.getType() != TabType.Unknown && tab.getType() != TabType.Settings && tab.getType() != TabType.Synchronization)
			{
				for (Tab etalonTab: _result)
					if (etalonTab.getType() == tab.getType())
						return true;
				
				_result.add(tab);
			}
		
			// Returns true for every row, whether it was kept or skipped.
			return true;
		}
		
		public ArrayList<Tab> getResult()
		{
			return _result;
		}
	}
}
