/*
 * Builds the tab list for the current agent. Module rows from the database become tabs, then
 * visibility and editability are set from the agent's permission masks. The constructor runs these
 * three steps in that order, and the lookups below read the result kept in _tabs.
 */
package ru.pelraro.android.optimum.logic.tabs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.Reports;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TabsManager {
	
	private ArrayList<Tab> _tabs = new ArrayList<Tab>();
	
	/**
	 * A false argument removes every tab that needs the license, but only when the database
	 * returned module rows.
	 */
	public TabsManager(boolean tradeLicenseWithCurrentCompany){
		_tabs = loadTabs(tradeLicenseWithCurrentCompany);
		applyVisibility(_tabs);
		applyEditability(_tabs);
	}	
	
	private ArrayList<Tab> loadTabs(boolean tradeLicenseWithCurrentCompany) {
		TabsQueryMapper mapper = new TabsQueryMapper();
		PersistentFacade.getInstance().execQuery(mapper);
		ArrayList<Tab> list = mapper.getResult();
		// With no module rows, every type except Unknown gets a tab with both flags true, and the
		// license filter is skipped.
		if(list.isEmpty()) {
			for(TabType type : TabType.values()) {
				if(type != TabType.Unknown) {
					Tab tab = new Tab(type, null, true, true);
					list.add(tab);
				}
			}
		} else {
			// Reports is added before the license filter, so it is removed again when the license
			// does not match.
			if(Reports.isReportsAvailable()){
				list.add(new Tab(TabType.Reports, null));
			}

			/**
			 * При несоответствии лицензии пользователя с его текущей отменяем показ вкладок.
			 */
			if (!tradeLicenseWithCurrentCompany) {
				Iterator<Tab> iterator = list.iterator();

				while(iterator.hasNext()) {
					Tab tab = iterator.next();

					if(tab.getType().idTradeLicenseRequired()) {
						iterator.remove();
					}
				}
			}

			// Settings and Synchronization are appended after filtering, so they end every
			// non-empty list.
			Tab settings = new Tab(TabType.Settings, null, true, true);
			list.add(settings);
			Tab sync = new Tab(TabType.Synchronization, null, true, true);
			list.add(sync);
		}
		
		return list;
	}
	
	/**
	 * A tab is visible when its mask shares a bit with the agent's view mask. With no attribute
	 * the mask is 0, which hides everything except Settings, Synchronization and Reports. With no
	 * agent, the flags stay as the Tab constructor set them.
	 */
	private void applyVisibility(ArrayList<Tab> tabs){
		Person person = Persons.getAgent();
		if (person != null) {
			PersonAttributes personAttr = person.attributes();
			// атрибут 100 - маска доступных модулей
			AttributeValue val = personAttr.contains(Attributes.ID.OFID_FLAGSVIEW) ?
								personAttr.getFirstValue(Attributes.ID.OFID_FLAGSVIEW) :
								null;
			long mask = val != null ? val.getInteger() : 0;
			for(Tab tab : tabs){
				switch(tab.getType()){
					case Settings: 
					case Synchronization:
						tab.setVisibility(true);
						break;
					case Reports:
						tab.setVisibility(true);
						break;
					default:
						if((tab.getType().getMask() & mask) != 0) {
							tab.setVisibility(true);
						} else {
							tab.setVisibility(false);
						}
						break;
				}
			}
		}
	}
	
	/**
	 * Same rule with the edit mask; e.g. an edit mask of 16 makes Routes editable and leaves
	 * Clients (4096) read-only.
	 */
	private void applyEditability(ArrayList<Tab> tabs){
		Person person = Persons.getAgent();
		if (person != null) {
			PersonAttributes personAttr = person.attributes();
			// атрибут 99 - маска модулей, доступных для редактирования
			AttributeValue val = personAttr.contains(Attributes.ID.OFID_FLAGSEDIT) ? 
								personAttr.getFirstValue(Attributes.ID.OFID_FLAGSEDIT) : 
								null;
			long mask = val != null ? val.getInteger() : 0;
			for(Tab tab : tabs) {
				switch(tab.getType()) {
					case Settings:
					case Synchronization:
					case Reports:
						tab.setEditable(true);
						break;
					default:
						if((tab.getType().getMask() & mask) != 0)
							tab.setEditable(true);
						else
							tab.setEditable(false);
						break;
				}
			}
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller affect this manager.
	 */
	public List<Tab> getTabs(){
		return _tabs;
	}
	
	public List<Tab> getTabsVisible(){
		ArrayList<Tab> res = new ArrayList<Tab>();
		for(Tab t : _tabs)
			if(t.isVisible())
				res.add(t);
		
		return res;
	}
	
	/**
	 * Uses the first tab of that type; false when none exists.
	 */
	public boolean isTabVisible(TabType type){
		Tab tab;
		for (int i = 0; i < _tabs.size(); i++){
			tab = _tabs.get(i);
			if (tab.getType() == type)
				return tab.isVisible();
		}
		return false;
	}
	
	/**
	 * Empty string when no tab has that type.
	 */
	public String getTabTitle(TabType type){
		
		for (int i = 0; i < _tabs.size(); i++){
			Tab tab = _tabs.get(i);
			if (tab.getType() == type)
				return tab.getTitle();
		}
		
		return "";
	}
	
	private class TabsQueryMapper extends QueryMapper{
		
		private ArrayList<Tab> _result = new ArrayList<Tab>();
		
		@Override
		protected DbOperation getQuery() {
			return DbOperations.getModules();
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			// Column 0 holds the module mask, column 1 its title.
			long id = cursor.getLong(0);
			String title = cursor.getString(1);
			
			TabType type = TabType.getTypeForMask(id);
			Tab tab = new Tab(type, title);
			// Rows whose mask matches no type are skipped, and only the first row of each type is
			// kept, so when two modules map to one tab the first title wins.
			if(tab.getType() != TabType.Unknown && tab != null) {
				// проверка на наличие такого же типа
				boolean have = false;
				for(Tab t : _result) {
					if(t.getType() == tab.getType()) {
						have = true;
						break;
					}
				}
				if(!have)
					_result.add(tab);
			}
			
			return true;
		}
		
		public ArrayList<Tab> getResult(){
			return _result;
		}
	}

}
