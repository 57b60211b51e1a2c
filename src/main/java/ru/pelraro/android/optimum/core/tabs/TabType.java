/*
 * Enumerates the kinds of tab, giving each a numeric id, a permission bitmask, and title and icon
 * resources. getTypeForId matches ids exactly. getTypeForMask returns the first constant, in
 * declaration order, whose mask shares any bit with the given value, so declaration order decides
 * overlaps. The predicate methods group the constants by the license each one needs, and
 * TabsManager uses them to filter tabs.
 */
package ru.pelraro.android.optimum.core.tabs;

import ru.pelraro.android.optimum.core.R;

/**
 * Тип вкладки.
 */
public enum TabType
{
	/**
	 * Тип вкладки не определен.
	 */
	Unknown (0, 0, R.string.btn_setting, R.drawable.tab_settings),	
	/**
	 * Настройки приложения.
	 */
	Settings (1, 1, R.string.btn_setting, R.drawable.tab_settings),
	/**
	 * Синхронизация.
	 */
	Synchronization (2, 2, R.string.btn_sync, R.drawable.tab_sync),
	
	/**
	 * Маршруты.
	 */
	Routes (3, 0x00000010, R.string.btn_route, R.drawable.tab_route),
	/**
	 * Балансы.
	 */
	Balances (4, 0x00000020, R.string.btn_balance, R.drawable.tab_balance),
	/**
	 * Контрагенты.
	 */
	Clients (5, 0x00001000, R.string.btn_client, R.drawable.tab_client),
	/**
	 * Документы.
	 */
	Documents (6, 0x6802E000, R.string.btn_doc, R.drawable.tab_document),
	/**
	 * Остатки.
	 */
	Products (7, 0x00010000, R.string.btn_rest, R.drawable.tab_product),	
	/**
	 * Дополнительно.
	 */
	Additional (8, 0x00040000, R.string.btn_additional, R.drawable.tab_additional),  
	/**
	 * Сообщения.
	 */
	Messages (9, 0x00080000, R.string.btn_messages, R.drawable.tab_message),
	/**
	 * Цели.
	 */
	Targets (10, 0x00100000, R.string.btn_targets, R.drawable.tab_target),
	/**
	 * Мероприятия.
	 */
	Events (11, 0x00800000, R.string.btn_events, R.drawable.tab_event),	
	/**
	 * Отчеты.
	 */
	Reports (12, 0x80000000L, R.string.btn_reports, R.drawable.tab_report),	
	/**
	 * Анкеты.
	 */
	Surveys (13, 0x01000000, R.string.btn_surveys, R.drawable.tab_surveys),
	
	/**
	 * Курсы.
	 */
	Courses (100, 0x00000100, R.string.btn_courses, R.drawable.tab_courses),
	/**
	 * Тесты.
	 */
	Tests (101,0x00000200, R.string.btn_tests, R.drawable.tab_tests),
	
	/**
	 * Отчеты руководителя.
	 */
	SupervisorReports (200, 0x400000000L, R.string.btn_supervisor_reports, R.drawable.tab_sv_reports),
	/**
	 * Аудит.
	 */
	SupervisorAudit (201, 0x800000000L, R.string.btn_supervisor_audit, R.drawable.tab_audit),
	/**
	 * Редактор территории.
	 */
	SupervisorTerritoryEditor (202, 0x1000000000L, R.string.btn_supervisor_territory_editor, R.drawable.tab_editor_territory),
	/**
	 * Редактор маршрута.
	 */
	SupervisorRoutesEditor (203, 0x2000000000L, R.string.btn_supervisor_routes_editor, R.drawable.tab_editor_route),	
	/**
	 * Расписание.
	 */
	SupervisorSchedule (204, 0x4000000000L, R.string.btn_supervisor_schedule, R.drawable.tab_editor_schedule),
	/**
	 * Агенты.
	 */
	SupervisorAgents (205, 0x00000040, R.string.btn_supervisor_agents, R.drawable.tab_agents),
	/**
	 * Замещение сотрудников.
	 */
	SupervisorEmployeeReplacement (206, 0x00044444, R.string.btn_supervisor_employee_replacement, R.drawable.tab_agents),

	/**
	 * A zero mask can never match in getTypeForMask, so this type is reached only through its id.
	 */
	MainPage (1000, 0x000000000, R.string.btn_main, R.drawable.tab_main);
	
	private final int _id;
	/**
	 * Stored as a long because several masks use bits above 32. Reports carries the L suffix so
	 * its top-bit value stays positive instead of sign-extending to a negative long.
	 */
	private final long _mask;
	private final int _titleResId;
	private final int _iconResId;
	
	private TabType (int id, long mask, int titleResId, int iconResId)
	{
		_id = id;
		_mask = mask;
		_titleResId = titleResId;
		_iconResId = iconResId;
	}

	public int id()
	{
		return _id;
	}
	
	public long getMask()
	{
		return _mask;
	}
	
	public int getTitleResourceId()
	{
		return _titleResId;
	}
	
	public int getIconResourceId()
	{
		return _iconResId;
	}	
	
	/**
	 * TabsManager drops these types when no supervisor license is present.
	 */
	public boolean isSupervisor()
	{
		switch (this)
		{
		case SupervisorAgents:
		case SupervisorAudit:
		case SupervisorReports:
		case SupervisorRoutesEditor:
		case SupervisorSchedule:
		case SupervisorTerritoryEditor:
		case SupervisorEmployeeReplacement:
			return true;
		
		default:
			return false;
		}
	}
	
	public boolean isSettings()
	{
		switch (this)
		{
		case Settings:
		case Synchronization:
			return true;
		
		default:
			return false;
		}
	}	
	
	/**
	 * Surveys, MainPage and the service, education and supervisor types are not in this list, so
	 * they pass the trade-license check.
	 */
	public boolean isTradeLicenseRequired()
	{
		switch (this)
		{
		case Routes:	
		case Balances:			
		case Clients:
		case Documents:
		case Products:
		case Additional:	
		case Messages:
		case Targets:
		case Events:	
		case Reports:
			return true;
		
		default:
			return false;
		}
	}
	
	public boolean isEducationLicenseRequired()
	{
		switch (this)
		{
		case Courses:
		case Tests:
			return true;

		default:
			return false;
		}
	}
	
	/**
	 * Searches linearly over all constants; an unmatched id gives Unknown, the same result as id
	 * 0.
	 */
	public static TabType getTypeForId(int id)
	{
		for (TabType type : values())
		{
			if (type.id() == id)
				return type;
		}
		
		return Unknown;
	}
	
	/**
	 * Example: mask 0x00040000 matches Additional rather than SupervisorEmployeeReplacement
	 * (0x00044444), because Additional is declared first. Mask 0x400 reaches
	 * SupervisorEmployeeReplacement, since no earlier type has that bit. A mask of 0 gives
	 * Unknown.
	 */
	public static TabType getTypeForMask(long mask)
	{
		for (TabType type : values())
		{
			if ((type.getMask() & mask) != 0)
				return type;
		}
		
		return Unknown;
	}
}
