/*
 * Lists the app's main tabs, each with a bit mask, the data controller class it opens, and a
 * caption and icon loaded from resources. Module masks read from the database are mapped to a tab
 * through getTypeForMask. TabsManager tests the same masks against the agent's view and edit
 * permission masks.
 */
package ru.pelraro.android.optimum.logic.tabs;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.ui.data.BalanceDataController;
import ru.pelraro.android.optimum.ui.data.ClientsDataController;
import ru.pelraro.android.optimum.ui.data.DayResultsDataController;
import ru.pelraro.android.optimum.ui.data.DocumentsDataController;
import ru.pelraro.android.optimum.ui.data.EventsDataController;
import ru.pelraro.android.optimum.ui.data.ItemAmountsDataController;
import ru.pelraro.android.optimum.ui.data.MessagesDataController;
import ru.pelraro.android.optimum.ui.data.ReportsDataController;
import ru.pelraro.android.optimum.ui.data.RoutesDataController;
import ru.pelraro.android.optimum.ui.data.TargetsDataController;

public enum TabType {

	Routes(			16L,			RoutesDataController.class,			R.string.btn_route, 		R.drawable.icon_routes),
	Balances(		32L,			BalanceDataController.class,		R.string.btn_balance, 		R.drawable.icon_balance),
	Clients(		4096L,			ClientsDataController.class,		R.string.btn_client, 		R.drawable.icon_clients),
	Documents(		1073930240L,	DocumentsDataController.class,		R.string.btn_doc, 			R.drawable.icon_documents),
	ItemAmounts(	65536L,			ItemAmountsDataController.class,	R.string.btn_rest, 			R.drawable.icon_products),
	Additional(		262144L, 		DayResultsDataController.class,			R.string.btn_additional,	R.drawable.icon_additional),
	Messages(		524288L, 		MessagesDataController.class,		R.string.btn_messages,		R.drawable.icon_messages),
	Targets(		1048576L,		TargetsDataController.class,		R.string.btn_targets, 		R.drawable.icon_targets),
	Events(			8388608L,		EventsDataController.class,			R.string.btn_events, 		R.drawable.icon_events),
	/**
	 * Only bit 31 is set.
	 */
	Reports(		2147483648L,	ReportsDataController.class,		R.string.btn_reports,		R.drawable.icon_reports),
	/**
	 * Settings and Synchronization have no data controller, so getDataController returns null for
	 * them and for Unknown.
	 */
	Settings(		4294967296L, null, R.string.btn_setting, R.drawable.icon_settings),
	Synchronization(8589934592L, null, R.string.btn_sync, R.drawable.icon_sync),
	Unknown(0, null, R.string.btn_setting, R.drawable.icon_settings);
	
	private final long _mask;
	private final String _defaultText;
	private final Drawable _icon;
	private final Class<?> _dataControllerClass;

	/**
	 * Captions and icons are resolved once, when the enum class first loads. The application
	 * object and its resources must therefore be ready before any TabType is used, and a later
	 * resource change does not update them.
	 */
	TabType(long mask, Class<?> dataControllerClass, int resIdText, int resIdDrawable){
		_mask = mask;
		_dataControllerClass = dataControllerClass;
		Resources res = OptimumApplication.app().getResources();
		_defaultText = res.getString(resIdText);
		_icon = res.getDrawable(resIdDrawable);
	}
	
	public long getMask(){
		return _mask;
	}
	
	public Class<?> getDataController(){
		return _dataControllerClass;
	}
	
	public String getDefaultText() {
		return _defaultText;
	}

	public Drawable getIcon() {
		return _icon;
	}
	
	/**
	 * Returns the first constant in declaration order whose mask shares any bit with val, e.g. val
	 * 48 (16|32) gives Routes, not Balances. Unknown's mask is 0 and never matches, so it comes
	 * back only from the fallthrough, as for val 0.
	 */
	public static TabType getTypeForMask(long val) {
		for(TabType type : TabType.values()) {
			if((type.getMask() & val) != 0) {
				return type;
			}
		}
		return Unknown;
	}
	
	/**
	 * Вкладки, которые не соответствуют лицензии пользователя требуется скрыть.
	 */
	public boolean idTradeLicenseRequired() {
		// Every tab needs the license except Settings, Synchronization and Additional.
		boolean result = true;
		
		switch (this) {
		case Settings:
		case Synchronization:
		case Additional:
			result = false;		
			break;
		}		
		
		return result;
	}
}
